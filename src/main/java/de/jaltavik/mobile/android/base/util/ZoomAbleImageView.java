/*
 * An ImageView that supports pinch zoom and panning by drawing its content through a translation
 * and a scale about the view centre. A ScaleGestureDetector sees every touch first and updates
 * scaleFactor, kept between 1 and 3; single-finger moves and pinch focus movement shift posX and
 * posY, which are clamped so the enlarged image cannot be pulled past the view's edges.
 * Single-pointer events are also passed to a parent set by the ViewGroup constructor, except drags
 * that still have horizontal room to pan.
 */
package de.jaltavik.mobile.android.base.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ZoomAbleImageView extends ImageView {
   
   private static final String TAG = ZoomAbleImageView.class.getName();
   /**
    * Last position of the active pointer, the baseline for each drag step.
    */
   private float lastTouchX;
   private float lastTouchY;
   /**
    * Last focus point of the pinch, the baseline for panning while scaling.
    */
   private float lastGestureX;
   private float lastGestureY;

   /**
    * Current pan offset in view pixels, applied before the scale in onDraw.
    */
   private float posX;
   private float posY;
   
   private ScaleGestureDetector scaleDetector;
   private float scaleFactor = 1.f;
   /**
    * -1 means no pointer is being tracked.
    */
   private int activePointerId = -1;
   
   public ZoomAbleImageView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);

      scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
      setupTouchListener();
   }

   public ZoomAbleImageView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);

      scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
      setupTouchListener();
   }
   
   public ZoomAbleImageView(Context context, ViewGroup parent) {
      this(context, null, 0);
      // Only this constructor sets parent, so events are forwarded only for views built this way.
      this.parent = parent;
      scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
      setupTouchListener();
   }

   private void setupTouchListener() {
      setOnTouchListener(new OnTouchListener() {

         @Override
         public boolean onTouch(View view, MotionEvent motionEvent) {
            // Let the ScaleGestureDetector inspect all events.
            scaleDetector.onTouchEvent(motionEvent);
            
            boolean forwardEvent = true;

            // Masking strips the pointer index bits so multi-touch actions match their base
            // constants.
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                  if (scaleDetector.isInProgress()) {
                     break;
                  }
               final float x = motionEvent.getX();
               final float y = motionEvent.getY();

               lastTouchX = x;
               lastTouchY = y;
               activePointerId = motionEvent.getPointerId(0);
               forwardEvent = true;
               break;
            }
            case MotionEvent.ACTION_MOVE: {
                  if (scaleDetector.isInProgress()) {
                     float gx = scaleDetector.getFocusX();
                     float gy = scaleDetector.getFocusY();

                      
                      // While pinching, panning follows how far the gesture's focus point moved
                      // since the last recorded focus.
                      float gdx = gx - lastGestureX;
                     float gdy = gy - lastGestureY;

                     posX += gdx;
                     posY += gdy;
                     
                     // Margin is how far the scaled image overhangs each side: with width 400 and
                     // scale 1.5 it is (600 - 400) / 2 = 100, so posX is held within -100 to 100;
                     // at scale 1 it is 0 and any pan snaps back.
                     float marginX = (getWidth() * scaleFactor - getWidth()) /2f;
                     float marginY = (getHeight() * scaleFactor - getHeight()) /2f;
                     // Within one pixel of the limit, or past it, the offset is snapped exactly
                     // onto the limit.
                     if((marginX - Math.abs(posX)) < 1f){
                        forwardEvent = true;
                        if(posX < 0){
                           posX = -marginX;
                        }else{
                           posX = marginX;
                        }
                     }
                     if((marginY - Math.abs(posY)) < 1f){
                        if(posY < 0){
                           posY = -marginY;
                        }else{
                           posY = marginY;
                        }
                     }
                     
                     
                     invalidate();

                     lastGestureX = gx;
                     lastGestureY = gy;
                     break;
                  }
                  final int pointerIndex = motionEvent.findPointerIndex(activePointerId);
                  final float x = motionEvent.getX(pointerIndex);
                  final float y = motionEvent.getY(pointerIndex);

                  // Only move if the ScaleGestureDetector isn't processing a
                  // gesture.
                  {
                     final float dx = x - lastTouchX;
                     final float dy = y - lastTouchY;

                     posX += dx;
                     posY += dy;
                     
                     // a drag is only passed on to the parent once it hits the horizontal limit
                     forwardEvent = false;
                     float marginX = (getWidth() * scaleFactor - getWidth()) /2f;
                     float marginY = (getHeight() * scaleFactor - getHeight()) /2f;
                     if((marginX - Math.abs(posX)) < 1f){
                        forwardEvent = true;
                        if(posX < 0){
                           posX = -marginX;
                        }else{
                           posX = marginX;
                        }
                     }
                     if((marginY - Math.abs(posY)) < 1f){
                        if(posY < 0){
                           posY = -marginY;
                        }else{
                           posY = marginY;
                        }
                     }
                     
                     
                     invalidate();
                  }

                  // The baseline moves even when the offset was clamped, so dragging back responds
                  // immediately.
                  lastTouchX = x;
                  lastTouchY = y;
                  break;
               }
            case MotionEvent.ACTION_UP: {
               activePointerId = -1;
               break;
            }
            case MotionEvent.ACTION_CANCEL: {
               activePointerId = -1;
               break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                  // Extracts which pointer left from the action's index bits.
                  final int pointerIndex = (motionEvent.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
               final int pointerId = motionEvent.getPointerId(pointerIndex);
               if (pointerId == activePointerId) {
                  // This was our active pointer going up. Choose a new
                  // active pointer and adjust accordingly.
                  final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                  // The next move's delta is measured from the replacement pointer's current
                  // position, so the image does not jump.
                  lastTouchX = motionEvent.getX(newPointerIndex);
                  lastTouchY = motionEvent.getY(newPointerIndex);
                  activePointerId = motionEvent.getPointerId(newPointerIndex);
               }else{
                  // Another finger left; re-reading the tracked pointer's position keeps the next
                  // move's delta relative to where it is now.
                  final int tempPointerIndex = motionEvent.findPointerIndex(activePointerId);
                  lastTouchX = motionEvent.getX(tempPointerIndex);
                  lastTouchY = motionEvent.getY(tempPointerIndex);
               }
               break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                  if (scaleDetector.isInProgress()) {
                     final float gx = scaleDetector.getFocusX();
                     final float gy = scaleDetector.getFocusY();
                     lastGestureX = gx;
                     lastGestureY = gy;
                  }
                  break;
               }
            }
            
            // Only single-pointer events reach the parent, so pinches are never forwarded.
            if(forwardEvent && parent != null && motionEvent.getPointerCount() <= 1){
               parent.onTouchEvent(motionEvent);
            }
            
            return true;
         }
      });
}

   private ViewGroup parent;

   @Override
   public void onDraw(Canvas canvas) {
      canvas.save();

      // Translating first means the pan offset is in screen pixels, unaffected by the zoom about
      // the centre.
      canvas.translate(posX, posY);
      if (scaleDetector.isInProgress()) {
         canvas.scale(scaleFactor, scaleFactor, getWidth() /2, getHeight() /2);
      }else{
         canvas.scale(scaleFactor, scaleFactor, getWidth() /2, getHeight() /2);
      }
      try {
         // Drawing errors are swallowed so the restore below still balances the save.
         super.onDraw(canvas);
      } catch (Exception e) {
      }
      
      canvas.restore();
   }

   
   private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

      @Override
      public boolean onScale(ScaleGestureDetector detector) {
         // The detector reports the change since the previous callback, so factors multiply: 2.5
         // times 1.4 gives 3.5, clamped to 3.0.
         scaleFactor *= detector.getScaleFactor();

         // Don't let the object get too small or too large.
         scaleFactor = Math.max(1.0f, Math.min(scaleFactor, 3.0f));

         // Storing the focus here sets the baseline that the ACTION_MOVE branch subtracts from.
         lastGestureX = scaleDetector.getFocusX();
         lastGestureY = scaleDetector.getFocusY();
         
         invalidate();
         return true;
      }
   }
   
}
