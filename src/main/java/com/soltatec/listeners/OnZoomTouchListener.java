/*
 * Lets one finger drag and two fingers pinch-scale the image in an ImageView by editing an image
 * Matrix. Each gesture stores its starting matrix in savedMatrix, and every move rebuilds matrix
 * from it plus the total change since the gesture began, so changes never compound across events.
 * The mode field carries the gesture state between calls: DOWN starts DRAG, a second finger starts
 * ZOOM, and any finger lifting returns to NONE.
 */
package com.soltatec.listeners;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class OnZoomTouchListener implements View.OnTouchListener {

	private static final String TAG = OnZoomTouchListener.class.getSimpleName();

	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	// we can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;

    // remember some things for zooming
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;
    private static final float MIN_ZOOM = 1f,MAX_ZOOM = 1f;
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Views that are not ImageViews are left alone and the event is not consumed; for
		// ImageViews true is always returned.
		if (! (view instanceof ImageView) )
			return false;
		
        ImageView target = (ImageView) view;
        
        
        // make the image scalable as a matrix
        target.setScaleType(ImageView.ScaleType.MATRIX);
        dumpEvent(event);
        // Handle touch events here...
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
               // Starts from the matrix the view currently shows, so a new drag continues from the
               // last position instead of jumping back.
               matrix.set(target.getImageMatrix());
               savedMatrix.set(matrix);
               start.set(event.getX(), event.getY());
               Log.d(TAG, "mode=DRAG" ); // write to LogCat
               mode = DRAG;
               break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
               // Lifting any finger ends the gesture; later moves do nothing until a new first
               // finger goes down.
               mode = NONE;
               Log.d(TAG, "mode=NONE" );
               break;
               
      case MotionEvent.ACTION_POINTER_DOWN:
          
           oldDist = spacing(event);
           Log.d(TAG, "oldDist=" + oldDist);
           // Fingers closer than 5 px are ignored so the later division by oldDist cannot blow up
           // the scale.
           if (oldDist > 5f) {
               savedMatrix.set(matrix);
               midPoint(mid, event);
               mode = ZOOM;
               Log.d(TAG, "mode=ZOOM" ); 
           }
           break;
           
       case MotionEvent.ACTION_MOVE:

           if (mode == DRAG) { 
               matrix.set(savedMatrix);
               // Example: start at (100,200), finger now at (130,180): the saved matrix is shifted
               // by (30,-20).
               matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // create the transformation in the matrix of points
           }
           else if (mode == ZOOM) { 
               float newDist = spacing(event);
               Log.d(TAG, "newDist=" + newDist);
               if (newDist > 5f) {
                  matrix.set(savedMatrix);
                  
                  // Example: fingers 100 px apart at the start and 150 px now give a scale of 1.5
                  // about the midpoint.
                  float scale = newDist / oldDist; //setting the scaling of the
                  // matrix...if scale > 1 means zoom in...if scale < 1 means zoom out
                  matrix.postScale(scale, scale, mid.x, mid.y);
               }
           }
           break;
        }
        
        // Applied on every event, including DOWN and UP, where matrix is left unchanged.
        target.setImageMatrix(matrix);
        return true;

	}

	/** determine the space between the first two fingers */
    private float spacing(MotionEvent event) {
       // Uses pointer indices 0 and 1, so the event must hold at least two pointers; for example,
       // (0,0) and (30,40) give 50.
       float x = event.getX(0) - event.getX(1);
       float y = event.getY(0) - event.getY(1);
       return (float)Math.sqrt(x * x + y * y);
    }
    
/** calculate the mid point of the first two fingers */
    private void midPoint(PointF point, MotionEvent event) {
       float x = event.getX(0) + event.getX(1);
       float y = event.getY(0) + event.getY(1);
       point.set(x / 2, y / 2);
    }

	
	/**
	 * Logs the action name, the pointer id for pointer down and up events, and each pointer's id
	 * and integer coordinates.
	 */
	private void dumpEvent(MotionEvent event)
	{
	   String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
	                    "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
	   StringBuilder sb = new StringBuilder();
	   int action = event.getAction();
	   int actionCode = action & MotionEvent.ACTION_MASK;
	   sb.append("event ACTION_" ).append(names[actionCode]);
	   if (actionCode == MotionEvent.ACTION_POINTER_DOWN
	         || actionCode == MotionEvent.ACTION_POINTER_UP) {
	      sb.append("(pid " ).append(
	      action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
	      sb.append(")" );
	   }
	   sb.append("[" );
	   for (int i = 0; i < event.getPointerCount(); i++) {
	      sb.append("#" ).append(i);
	      sb.append("(pid " ).append(event.getPointerId(i));
	      sb.append(")=" ).append((int) event.getX(i));
	      sb.append("," ).append((int) event.getY(i));
	      if (i + 1 < event.getPointerCount())
	      sb.append(";" );
	   }
	   sb.append("]" );
	   Log.d("Touch Events ---------" , sb.toString());
	}
}
