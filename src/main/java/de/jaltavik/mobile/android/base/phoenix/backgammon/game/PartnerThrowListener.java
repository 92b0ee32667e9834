/*
 * Handles the partner's regular roll on one die view. At start it appends the first die's face as
 * a last 50 ms frame and shows the drawable. At the end it posts the board redraw and the removal
 * of the die view, then passes both values to setDiceValues.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon.game;

import android.graphics.drawable.AnimationDrawable;
import android.view.animation.Animation;
import android.widget.ImageView;

import de.jaltavik.mobile.android.base.R;

/**
 * Dice animation for the first die that, when it ends, sets both dice values at once.
 */
public final class PartnerThrowListener implements Animation.AnimationListener {
	final BackgammonGameActivity activity;
	final ImageView chipView;
	final int diceValue;
	/**
	 * Never shown on this view; it only reaches the controller.
	 */
	final int secondDiceValue;

	public PartnerThrowListener(BackgammonGameActivity activity, final ImageView chipView, final int diceValue, final int secondDiceValue) {
		this.activity = activity;
		this.chipView = chipView;
		this.diceValue = diceValue;
		this.secondDiceValue = secondDiceValue;
	}
	
	@Override
	public final void onAnimationStart(Animation a) {
		// The background must be an AnimationDrawable; the cast throws otherwise.
		AnimationDrawable ad = (AnimationDrawable) chipView.getBackground();
		// Stays -1 for values outside 1 to 6, which makes getDrawable fail; for example, diceValue
		// 4 selects bg_dice04.
		int resId = -1;
		// Only diceValue picks the face shown; secondDiceValue is used only when the animation
		// ends.
		switch (diceValue) {
			case 1: resId = R.drawable.bg_dice01; break;
			case 2: resId = R.drawable.bg_dice02; break;
			case 3: resId = R.drawable.bg_dice03; break;
			case 4: resId = R.drawable.bg_dice04; break;
			case 5: resId = R.drawable.bg_dice05; break;
			case 6: resId = R.drawable.bg_dice06; break;
		}
		ad.addFrame(activity.getResources().getDrawable(resId), 50);
		ad.setVisible(true, true);
	}
	
	@Override
	public final void onAnimationRepeat(Animation a) {}
	
	@Override
	public final void onAnimationEnd(Animation a) {
		activity.rootLayout.post(new Runnable() {
		    public final void run() {
		    	activity.boardView.invalidate();
		        activity.rootLayout.removeView(chipView);
		    }
		});
		// Called after the posted cleanup is queued, so the controller updates before the chip
		// view is removed.
		activity.game.setDiceValues(diceValue, secondDiceValue);
	}

}
