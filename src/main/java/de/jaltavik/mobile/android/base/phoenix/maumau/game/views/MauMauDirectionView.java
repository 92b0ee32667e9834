/*
 * Draws one turn-direction arrow for one side of the table, stretched over the whole view. The
 * orientation attribute from the layout decides which arrow images are loaded, the game's
 * clockwise flag picks index 0 or 1 of each pair, and the active flag together with the game mode,
 * drawCount and hasPendingAction picks among the primary, secondary and, where loaded, tertiary
 * set.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau.game.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGame;

public class MauMauDirectionView extends View {

	private static final String TAG = MauMauDirectionView.class.getName();
	
	/**
	 * Index 0 is drawn when play is clockwise, index 1 otherwise.
	 */
	private Bitmap[] primaryArrows = new Bitmap[2];
	private Bitmap[] secondaryArrows = new Bitmap[2];
	private Bitmap[] tertiaryArrows = new Bitmap[2];
	private boolean active;
	private Paint paint;

	public int orientation;
	private Rect bounds;

	private MauMauGame game;

	public MauMauDirectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.de_jaltavik_mobile_android_phoenix_maumau_game_MauMauDirectionView, 0, 0);
		try {
			// Defaults to 0 when the attribute is absent; 1 and 3 load horizontal arrows, 0 and 2
			// vertical ones.
			orientation = a.getInteger(R.styleable.de_jaltavik_mobile_android_phoenix_maumau_game_MauMauDirectionView_direction_orientation, 0);
		} finally {
			a.recycle();
		}
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.YELLOW);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(10);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setDither(true);
		// Opposite sides load the same images with each pair swapped, so when clockwise
		// orientation 1 shows the right arrow and 3 the left one, and 0 shows up while 2 shows
		// down; only orientation 3 loads the tertiary set.
		if (orientation == 1) {
			primaryArrows[0] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_pfeil_r1);
			primaryArrows[1] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_pfeil_l1);
			secondaryArrows[0] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_pfeil_r2);
			secondaryArrows[1] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_pfeil_l2);
		} else if (orientation == 3) {
			primaryArrows[0] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_pfeil_l1);
			primaryArrows[1] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_pfeil_r1);
			secondaryArrows[0] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_pfeil_l2);
			secondaryArrows[1] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_pfeil_r2);
			tertiaryArrows[0] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_pfeil_l0);
			tertiaryArrows[1] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_pfeil_r0);
		} else if (orientation == 0) {
			primaryArrows[0] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_pfeil_u1);
			primaryArrows[1] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_pfeil_d1);
			secondaryArrows[0] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_pfeil_u2);
			secondaryArrows[1] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_pfeil_d2);
		} else if (orientation == 2) {
			primaryArrows[0] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_pfeil_d1);
			primaryArrows[1] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_pfeil_u1);
			secondaryArrows[0] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_pfeil_d2);
			secondaryArrows[1] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_pfeil_u2);
		}
		game = MauMauGame.getInstance();
	}

	public void setActive(boolean active) {
		if (this.active != active) {
			this.active = active;
			// Redraws only on a real change; postInvalidate also works when called off the UI
			// thread.
			super.postInvalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		new StringBuilder("onSizeChanged: width:").append(w).append(", height:").append(h);
		// Target rectangle for the bitmap, so the arrow fills the view; onDraw needs a layout pass
		// to have set it first.
		bounds = new Rect(0, 0, w, h);
		super.onSizeChanged(w, h, ow, oh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int i = game.clockwise ? 0 : 1;
		Bitmap bitmap;
		boolean secondary = false;
		if (this.active) {
			secondary = game.gameMode == 3 
					|| game.gameMode == 7 
					|| game.gameMode == 4 
					|| game.gameMode == 2
					|| game.gameMode == 1;
			// The tertiary arrow replaces the secondary one only while active, in modes 1, 2, 3, 4
			// or 7, with drawCount at 0 or an action pending, and only where it was loaded; other
			// active cases use the secondary arrow and an inactive view the primary one.
			if (secondary && (game.drawCount == 0 || game.hasPendingAction) && this.tertiaryArrows[i] != null) {
				bitmap = this.tertiaryArrows[i];
			} else {
				bitmap = secondaryArrows[i];
			}
		} else {
			bitmap = this.primaryArrows[i];
		}
		canvas.drawBitmap(bitmap, null, bounds, paint);
	}
}
