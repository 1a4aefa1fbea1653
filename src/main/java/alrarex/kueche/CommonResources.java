/*
 * Holds one static bitmap shared across the process; BilderActivity displays it.
 */
package alrarex.kueche;

import android.graphics.Bitmap;

public class CommonResources {

	public CommonResources() {
	}
	
	public static Bitmap bmp=null;
}
