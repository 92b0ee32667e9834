/*
 * Shows the discard pile: the current top card repeated as a small offset stack, with an empty
 * placeholder drawn over it in game mode 2. setCard supplies the card, and onDraw completes a
 * pending drag hand-off with the game activity. getTopCardRect reports where the topmost layer was
 * last drawn.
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
import de.jaltavik.mobile.android.base.phoenix.maumau.game.Card;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGame;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGameActivity;

public class MauMauStackView extends View {
	private static final String TAG = MauMauStackView.class.getName();
	private Paint paint;
	private Rect bounds;
	private Card topCard;
	private volatile Bitmap topBitmap;
	private Bitmap emptyBitmap;
	private int stackDepth;
	public MauMauGameActivity activity;
	private MauMauGame gameState;
	
	
	public MauMauStackView(final Context context, final AttributeSet attrs) {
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
        topBitmap=null;
        emptyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.card_placer1);
        gameState=MauMauGame.getInstance();
	}
	
	/**
	 * Cards are compared by reference, so the bitmap is decoded only when a different Card object
	 * arrives; null clears the image.
	 */
	public void setCard(final Card c) {
		if (topCard!=c) {
			topCard=c;
			if (topCard!=null) {
				topBitmap = BitmapFactory.decodeResource(getResources(), topCard.drawableId);
			} else {
				topBitmap = null;
			}
		}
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
		// A non-null activity marks a pending drop. The dragged image is hidden and the own-cards
		// view shows every card again. The field is then cleared, so this runs once per
		// assignment.
		if (activity!=null) {
			activity.draggedCardImage.setVisibility(View.GONE);
			activity.ownCardsView.setInvisibleCard(null);
			activity=null;
		}
		// Up to four layers, one per scoring round, each 2 px further right and up; no layers are
		// drawn without a top card.
		stackDepth=Math.min(4, gameState.scoreRound);
		Rect topRect=new Rect(bounds.left,bounds.top,bounds.right,bounds.bottom);
        if (topBitmap != null) {
        	for (int i=0;i<stackDepth;i++) {
        		topRect=new Rect(bounds.left+2*i,bounds.top-2*i,bounds.right+2*i,bounds.bottom-2*i);
	        	canvas.drawBitmap(topBitmap, null, topRect, paint);
        	}
        }        
        // topRect is left at the last drawn layer, or at bounds when no layer was drawn.
        if (gameState.gameMode==2) {
        	canvas.drawBitmap(emptyBitmap, null, topRect, paint);        	
        }
	}
	
	public Rect getTopCardRect() {
		// Uses stackDepth from the last onDraw, so the result matches the rectangle of the topmost
		// drawn layer.
		final int offset=Math.max(0, stackDepth-1);
		return new Rect(bounds.left+2*offset,bounds.top-2*offset,bounds.right+2*offset,bounds.bottom-2*offset);
	}
}
