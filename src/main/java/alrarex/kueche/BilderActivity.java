package alrarex.kueche;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BilderActivity extends Activity {

@Override
protected void onCreate(Bundle savedInstanceState) {
 super.onCreate(savedInstanceState);
 setContentView(R.layout.layoutbilder);
 // When no bitmap has been shared, the activity keeps the layoutbilder layout and shows no
 // picture.
 if (CommonResources.bmp!=null)
  {
   ImageView image = new ImageView(this);
   // The view is sized to the bitmap's own pixel width and height, so the picture is shown
   // unscaled.
   image.setLayoutParams(new LinearLayout.LayoutParams(CommonResources.bmp.getWidth(), CommonResources.bmp.getHeight()));
   // any touch on the picture closes the view
   image.setOnTouchListener(new View.OnTouchListener() { 
   @Override 
   public boolean onTouch(View v, MotionEvent event) 
   {
	  finish();
    return true;
   }
});
   image.setImageBitmap(CommonResources.bmp);
   // This replaces the layout set above; the image view becomes the whole content, at its own size.
   setContentView(image, image.getLayoutParams());
  }
 
}



}
