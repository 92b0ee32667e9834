/*
 * Draws the draw pile as up to four card backs, each 2 px right of and above the previous one, and
 * reports the rectangle one step above that pile.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau.game.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGame;

public class MauMauTalonView extends View {
        private static final String TAG = MauMauTalonView.class.getName();
	private Rect bounds;
	/**
	 * onDraw caps the drawn layers at four; with the initial 7, four backs are drawn.
	 */
	private int cardCount=7;
	private Bitmap backsideBitmap;
	private Paint paint;
	private MauMauGame gameState;
	
	public MauMauTalonView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.YELLOW);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(10.0f);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        paint.setDither(true);
        backsideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_card_backside1v);
        gameState = MauMauGame.getInstance();
	}
	
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		Log.d(TAG, "onSizeChanged: width:" + w + ", height:" + h);
		// The card area starts 10 px down and keeps a 54:83 ratio; h 93 gives bounds from (0,10)
		// to (54,93).
		final int bH = h - 10;
		final int bW = bH * 54 / 83;
		bounds = new Rect(0, 10, bW, bH + 10);
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected void onDraw(final Canvas canvas) {
		final int count=Math.min(cardCount, 4);
		for (int i=0;i<count;i++) {
			final Rect cardRect=new Rect(bounds.left+2*i,bounds.top-2*i,bounds.right+2*i,bounds.bottom-2*i);
			canvas.drawBitmap(backsideBitmap, null, cardRect, paint);
		}
	}
	
	public Rect getTopCardRect() {
		// The offset is one step past the last drawn layer, which sits at count-1. With 7 cards
		// the result is shifted 8 px right and 8 px up from bounds.
		final int offset=Math.min(cardCount, 4);
		return new Rect(bounds.left+2*offset,bounds.top-2*offset,bounds.right+2*offset,bounds.bottom-2*offset);
	}
}
