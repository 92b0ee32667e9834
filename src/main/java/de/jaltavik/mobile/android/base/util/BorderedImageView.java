/*
 * An ImageView that draws a white frame over its image after the normal drawing. With CENTER_CROP
 * scaling the frame traces the view edges as nested rectangles; with any other scale type it
 * traces the drawable's bounds through the image matrix, so the frame follows the scaled picture.
 * The smallBorder attribute is read only by the two-argument XML constructor and limits the
 * CENTER_CROP frame to two pixels.
 */
package de.jaltavik.mobile.android.base.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.jaltavik.mobile.android.base.R;

public class BorderedImageView extends ImageView {

   private static final String TAG = BorderedImageView.class.getName();
   private Paint paint;
   private Rect borderRect = new Rect();
   /**
    * Defaults to false, which is also what the code-only and defStyle constructors leave in place.
    */
   private boolean smallBorder = false;
   
   public BorderedImageView(Context context) {
      super(context);
      initPaint();
   }

   public BorderedImageView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      initPaint();
   }

   public BorderedImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
      
      // Reads smallBorder from the view's styleable set; the TypedArray is recycled in finally so
      // it is returned even if reading throws.
      TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.de_jaltavik_mobile_android_util_BorderedImageView, 0, 0); 
      try{
         smallBorder = a.getBoolean(R.styleable.de_jaltavik_mobile_android_util_BorderedImageView_smallBorder, false);
      }finally{
         a.recycle();
      }
      initPaint();
   }
   
   private void initPaint() {
      paint = new Paint();
      paint.setColor(Color.WHITE);
      // A stroke width of 0 draws hairlines, one device pixel wide whatever the canvas scale.
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(0f);
      
      paint.setAntiAlias(false);
      paint.setDither(false);
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      
      
      super.onSizeChanged(w, h, oldw, oldh);
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      Drawable drawable = getDrawable();
      // nothing to do
      if (drawable == null || canvas == null) {
         return;
      }
      // Each drawRect here outlines a rectangle inset by 0 and 1 pixels, and on screens with
      // density above 1 also by 2 and 3, giving a frame 2 or 4 pixels thick.
      if(getScaleType() == ScaleType.CENTER_CROP){
         Rect rect = new Rect();
         rect.left = 0;
         rect.top = 0;
         rect.right = getWidth();
         rect.bottom = getHeight();
         canvas.drawRect(rect, paint);
         rect.left = 1;
         rect.top = 1;
         rect.right = getWidth()-1;
         rect.bottom = getHeight()-1;
         canvas.drawRect(rect, paint);
         
         if(getResources().getDisplayMetrics().density > 1.00f && !smallBorder){
            rect.left = 2;
            rect.top = 2;
            rect.right = getWidth()-2;
            rect.bottom = getHeight()-2;
            canvas.drawRect(rect, paint);
            
            rect.left = 3;
            rect.top = 3;
            rect.right = getWidth()-3;
            rect.bottom = getHeight()-3;
            canvas.drawRect(rect, paint);
         }
      }else{
         paint.setStrokeWidth(0f);
         int saveCount = canvas.getSaveCount();
         canvas.save();
         // Concatenating the image matrix maps drawable coordinates to the view, so lines drawn
         // from 0 to the bounds land on the image's displayed edges.
         if (getImageMatrix() != null) {
            canvas.concat(getImageMatrix());
         }
         Rect rect = getDrawable().getBounds();
         canvas.drawLine(0, 0, rect.right, 0, paint);
         canvas.drawLine(0, 0, 0, rect.bottom, paint);
         canvas.drawLine(0, rect.bottom, rect.right, rect.bottom, paint);
         canvas.drawLine(rect.right, 0, rect.right, rect.bottom, paint);
         // The same four edges are drawn again with a 1-unit stroke, which scales with the image
         // matrix, on top of the hairline pass.
         paint.setStrokeWidth(1f);
         canvas.drawLine(0, 0, rect.right, 0, paint);
         canvas.drawLine(0, 0, 0, rect.bottom, paint);
         canvas.drawLine(0, rect.bottom, rect.right, rect.bottom, paint);
         canvas.drawLine(rect.right, 0, rect.right, rect.bottom, paint);
         canvas.restoreToCount(saveCount);
      }
   }
   
}
