package alrarex.kueche;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The camera preview of the AR button; MainActivity only hides or shows it, and nothing creates it yet.
 */
public class CameraView extends SurfaceView {

    /**
     * Only this constructor exists, so the view cannot be inflated from XML.
     */
    public CameraView(Context context) {
        super(context);
    }
}
