/*
 * Builds a flat square floor of two triangles lying at y = -5 and spanning -25 to 25 in x and z,
 * with an upward normal and a mid-grey color at every vertex. The constructor copies the three
 * arrays once into direct float buffers. render then binds those buffers to the attribute
 * locations the caller passes in and draws six vertices; in picking mode it binds only the
 * positions.
 */
package alrarex.kueche;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Plane {
    int translateY=0;
int translateZ=0;

    public Plane() {
        // Four bytes per float; the buffer is direct and in native byte order so that OpenGL can
        // read the floats straight from native memory.
        ByteBuffer bb = ByteBuffer.allocateDirect(planePositionData.length * 4);
        bb.order(ByteOrder.nativeOrder());
        planePosition = bb.asFloatBuffer();
        bb = ByteBuffer.allocateDirect(planeNormalData.length * 4);
        bb.order(ByteOrder.nativeOrder());
        planeNormal = bb.asFloatBuffer();
        bb = ByteBuffer.allocateDirect(planeColorData.length * 4);
        bb.order(ByteOrder.nativeOrder());
        planeColor = bb.asFloatBuffer();

        ((Buffer) planePosition.put(planePositionData)).position(0);
        ((Buffer) planeNormal.put(planeNormalData)).position(0);
        ((Buffer) planeColor.put(planeColorData)).position(0);
    }

    /**
     * Needs a current GL context and a program in use whose attribute locations are the ones
     * passed in.
     */
    public void render(int positionAttrib, int normalAttrib, int colorAttrib,
            boolean isPicking) {
        // Pass in the position information
        ((Buffer) planePosition).position(0);
        // Stride 0 means the data is tightly packed, three floats per vertex.
        GLES20.glVertexAttribPointer(positionAttrib, POSITION_ELEMENT_COUNT,
                GLES20.GL_FLOAT, false, 0, planePosition);

        GLES20.glEnableVertexAttribArray(positionAttrib);

        // When picking, the normal and color arrays are neither pointed nor enabled here, so only
        // positions are supplied for that draw.
        if (!isPicking) {

        // Pass in the normal information
        ((Buffer) planeNormal).position(0);
        GLES20.glVertexAttribPointer(normalAttrib, NORMAL_ELEMENT_COUNT,
                GLES20.GL_FLOAT, false, 0, planeNormal);

        GLES20.glEnableVertexAttribArray(normalAttrib);

        // Pass in the color information
        ((Buffer) planeColor).position(0);
        GLES20.glVertexAttribPointer(colorAttrib, COLOR_ELEMENT_COUNT,
                GLES20.GL_FLOAT, false, 0, planeColor);

        GLES20.glEnableVertexAttribArray(colorAttrib);

        }

        // Draw the triangles
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0,
                VERTEX_COUNT);
    }

    private final FloatBuffer planePosition;
    private final FloatBuffer planeNormal;
    private final FloatBuffer planeColor;

    

    /**
     * Field initializers run in declaration order, so translateZ is still 0 when this array is
     * built; the values are fixed before the constructor copies them, and a later change to
     * translateZ does not move the buffer data.
     */
    float[] planePositionData = {
    // Order of coordinates: X, Y, Z

	-25.0f, -5.0f,  -25.0f+ translateZ,
	-25.0f, -5.0f,   25.0f+ translateZ,
	 25.0f, -5.0f,  -25.0f+ translateZ,
    
	-25.0f, -5.0f,   25.0f+ translateZ,
	 25.0f, -5.0f,   25.0f+ translateZ,
	 25.0f, -5.0f,  -25.0f+ translateZ,
    };

    

    float[] planeNormalData = {
            // X, Y, Z
            // The normal is used in light calculations and is a vector which is perpendicular
            // to the plane
    		0.0f, 1.0f, 0.0f,
    		0.0f, 1.0f, 0.0f,
    		0.0f, 1.0f, 0.0f,
    		
    		0.0f, 1.0f, 0.0f,
    		0.0f, 1.0f, 0.0f,
    		0.0f, 1.0f, 0.0f};

   

    float[] planeColorData = {
            // R, G, B, A
            0.5f, 0.5f, 0.5f, 1.0f,
            0.5f, 0.5f, 0.5f, 1.0f,
            0.5f, 0.5f, 0.5f, 1.0f,
            0.5f, 0.5f, 0.5f, 1.0f,
            0.5f, 0.5f, 0.5f, 1.0f,
            0.5f, 0.5f, 0.5f, 1.0f};

    private static final int POSITION_ELEMENT_COUNT = 3;
    private static final int NORMAL_ELEMENT_COUNT = 3;
    private static final int COLOR_ELEMENT_COUNT = 4;

    /**
     * Two triangles of three vertices each; this must match the arrays: 18 position floats / 3 = 6
     * and 24 color floats / 4 = 6.
     */
    static final int VERTEX_COUNT = 6;
}
