/*
 * A custom View inflated from XML that prepares a white Paint and records its current width and
 * height in fields each time onSizeChanged runs, before passing the change on to View; the drawing
 * itself is left entirely to the base class.
 */
package de.jaltavik.mobile.android.base.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BorderImageView extends View {

   private static final String TAG = BorderImageView.class.getName();
   private Paint paint;
   private int width;
   private int height;
   
   public BorderImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
      paint = new Paint();
      paint.setColor(Color.WHITE);
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      width = w;
      height = h;
      super.onSizeChanged(w, h, oldw, oldh);
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
   }
   
   
}
