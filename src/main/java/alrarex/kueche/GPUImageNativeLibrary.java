/*
 * Loads the native gpuimage-library once, when the class is first used, and declares two native
 * methods that take a YUV byte array with its width and height and fill an int array.
 */
package alrarex.kueche;

public class GPUImageNativeLibrary
{
    static {
        System.loadLibrary("gpuimage-library");
    }
    
    public static native void YUVtoARBG(byte[] yuv, int width, int height, int[] out);
    public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);
}
