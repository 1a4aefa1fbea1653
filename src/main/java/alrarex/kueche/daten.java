/*
 * Keeps the shared state of the 3D view: display flags, the camera offsets x0, y0 and z0, the
 * rotation angles and the light values. onTouchEvent turns a one-finger drag into rotation
 * (horizontal drags change mAngleY, vertical drags change mAngleX, held to 0..90) and a two-finger
 * move into either a pan or a zoom of z0. drehung and drehung2 set the angles from externally
 * supplied x/y/z values, and bewege shifts z0. The touch fields keep their values from one event
 * to the next, so events must arrive in order.
 */
package alrarex.kueche;

import android.graphics.Bitmap;
import android.view.MotionEvent;

public class daten  {

	public boolean waende=false;
	public boolean boden=false;
	public boolean front=false;
	public boolean korpus=false;
	public int menu=0;
	/** Previous x position of the touch event */
	public float mPreviousX;

	/** Previous y position of the touch event */
	public float mPreviousY;
	public int modus_3d=0;
	public boolean fertig_geladen=false;
	
	/**
	 * Depth offset; bewege and the pinch zoom change it, the pinch in steps of 0.05.
	 */
	public float z0=-2.0f;                                                      //  -2.0f normal 
	public float x0=0.0f;
	public float y0=0.0f; 
	/**
	 * Finger positions from the previous two-finger move; x1_alt stays 0 until the first one is
	 * stored, and panning is skipped while it is 0.
	 */
	public float x1_alt=0.0f;
	public float x2_alt=0.0f;
	public float y1_alt=0.0f;
	public float y2_alt=0.0f;
	
	/** Used to scale the touch input values to rotation angles */
	private final float TOUCH_SCALE_FACTOR = 180.0f / 300;

	/** The angle around the x-axis wanted by the user through touch input */
	public float mAngleX=0.0f;

	/** The angle around the y-axis wanted by the user through touch input */
	public float mAngleY=0.0f;
	public float mAngleZ=0.0f;
	
	/**
	 * Set true on a one-finger down and false during any two-finger move, so a finger left on the
	 * screen after a pinch does not rotate until a new down.
	 */
	public boolean bewegung_ok=false;
	public float zoom_laenge_alt=0;
	public Bitmap erstellteBitmap;
	public int augmented_reality=0;
	public String fehler_meldung="";
	
    public float [] lightPosition        = {0.0f, 2.0f, 0.0f, 2.0f };
	public float [] lightAmbient         = { 0.6f, 0.6f, 0.6f, .5f};
    public float [] lightDiffuse         = {1.0f, 1.0f, 1.0f, 2.0f};

    boolean render_shadows=false;
    
     public int ansicht=1;
     boolean erstelle_bitmap=false;
     public boolean bitmaperstellt=false;
	
	/**
	 * Only z is applied; x and y are ignored.
	 */
	public void bewege(float x, float y, float z) 
     {
		 z0=z0+z;
     }
	
	public void  drehung(float x, float y, float z) 
	{
	  // For example, y = 90π gives -90 + 180 = 90 degrees, and y = 0 gives 180.
	  if (augmented_reality>0) mAngleX=(float) -(y/Math.PI)+180;
	}
	
	
		public void  drehung2(float x, float y, float z) {
		
			// A value outside -8..8 nudges the angle by 0.1 per call; values inside that band
			// change nothing.
			if(modus_3d==1) {
			if (y>8)  mAngleY=(float) (mAngleY-0.1);
			    if (y<-8)  mAngleY=(float) (mAngleY+0.1);
			    if (x>8)  mAngleX=(float) (mAngleX+0.1);
			    if (x<-8)  mAngleX=(float) (mAngleX-0.1);
				};
			// Can run in addition to the block above, in half steps and on the y axis only.
			if (augmented_reality>0) {
				if (y>8)  mAngleY=(float) (mAngleY-0.05);
			    if (y<-8)  mAngleY=(float) (mAngleY+0.05);
			};
			
		}
	
	 /**
	  * Returns true for every event, so it always reports the event as handled.
	  */
	 public boolean onTouchEvent(MotionEvent event)
	 {
		  

			
		  if (event.getPointerCount()==1)
			  {
				   float x = event.getX();
			          float y = event.getY();
			          switch (event.getAction()) {
			          case MotionEvent.ACTION_MOVE:
			 
			              if (bewegung_ok==true) 
			         	  {     float dx = x - mPreviousX;
			                   float dy = y - mPreviousY;
			            if (Math.abs(dx)>Math.abs(dy)) 
			            {
			              // TOUCH_SCALE_FACTOR is 0.6, so a 100 pixel drag turns 60 degrees;
			              // adding 360 keeps a small negative step in the 0 to 360 range.
			              mAngleY=(mAngleY + dx * TOUCH_SCALE_FACTOR +360) % 360;
			         	   }	
			            else
			            { 
			              // Wraps the angle to 0..360 and then holds it to 0..90: with mAngleX 80
			              // and dy 50 it gives 110, which becomes 90; with mAngleX 10 and dy -50
			              // it gives 340, which is above 135 and becomes 0.
			              float mAngleX0=(mAngleX + dy * TOUCH_SCALE_FACTOR +360) % 360;
			             
			              if (mAngleX0>90 && mAngleX0<=135) mAngleX0=90;
			              if (mAngleX0<0 || mAngleX0>135) mAngleX0=0;
			              mAngleX= mAngleX0;
			            };
			          }
			              // Updated even while rotation is off, so the next allowed move measures
			              // from the latest point and does not jump.
			              mPreviousX = x;
			              mPreviousY = y;
			              break;
			             
			         
			         
			          case MotionEvent.ACTION_DOWN:
			              mPreviousX = x;
			              mPreviousY = y;
			              bewegung_ok=true;
			              break;
			              
			          }
			  };
			  
			  
			// Only move events are handled with two pointers; down and up of the second finger
			// fall through.
			if(event.getPointerCount()==2)
			{
				if(event.getAction()==MotionEvent.ACTION_MOVE)
				{

					bewegung_ok=false;

				            
					
				            // Points of first touch
				            float x1 = event.getX(0);
				            float y1 = event.getY(0);
				            
				            // points of second touch
				            float x2 = event.getX(1);
				            float y2 = event.getY(1);
				            
				            	// two fingers moving in the same direction pan the view
				            	boolean gestenerkannt=false;
				            	// Horizontal panning is tested first and vertical panning only if
				            	// it did not match; for example, both fingers moving left lower x0
				            	// by 0.035.
				            	if (x1_alt>0)
				            		{
				         if (x1<x1_alt && x2<x2_alt){ x0=x0-0.035f; gestenerkannt=true;};
				         if (x1>x1_alt && x2>x2_alt){ x0=x0+0.035f; gestenerkannt=true;};
				         
				         if (gestenerkannt==false)
				         {
				         if (y1<y1_alt && y2<y2_alt){ y0=y0+0.035f; gestenerkannt=true;};
				         if (y1>y1_alt && y2>y2_alt){ y0=y0-0.035f; gestenerkannt=true;};
				         }
				         
				            		};

				            	// otherwise a changed finger distance zooms
				            	float zoom_laenge=(float)Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1));
				            	// Zooms only when no pan matched and a previous distance exists;
				            	// an unchanged distance leaves z0 as it is.
				            	if (zoom_laenge_alt>0 && gestenerkannt==false)
				            	{
				            	  if (zoom_laenge>zoom_laenge_alt) 
				            	  {
				            	    z0=z0+0.05f;
				            	  } 
				            	  else
				            		  if (zoom_laenge<zoom_laenge_alt)
				            		  {
				            			  z0=z0-0.05f;
				            			  
				            		  }
				            	};
				            	// Stored on every two-finger move so that the next move compares
				            	// against this one.
				            	zoom_laenge_alt=zoom_laenge;
				            	x1_alt=x1;
				            	x2_alt=x2;
				            	y1_alt=y1;
				            	y2_alt=y2;

				      }; 		
			}; 
        

          return true;


	  }
}
