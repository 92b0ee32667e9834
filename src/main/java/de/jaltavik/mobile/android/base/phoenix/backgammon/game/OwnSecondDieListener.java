/*
 * Shows the final face of our second die. At animation start the face for diceValue is appended to
 * the die's frame animation and made visible. At the end the die view is removed from the layout
 * on the UI queue. Unlike OwnFirstThrowListener it never calls start on the drawable and sends
 * nothing.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon.game;

import android.graphics.drawable.AnimationDrawable;
import android.view.animation.Animation;
import android.widget.ImageView;

import de.jaltavik.mobile.android.base.R;

/**
 * Dice animation that only shows the value, with no state change at the end.
 */
final class OwnSecondDieListener implements Animation.AnimationListener {
	final BackgammonGameActivity activity;
	final ImageView chipView;
	final int diceValue;

	OwnSecondDieListener(BackgammonGameActivity activity, final ImageView chipView, final int diceValue) {
		this.activity = activity;
		this.chipView = chipView;
		this.diceValue = diceValue;
	}
	
	@Override
	public final void onAnimationStart(Animation a) {
		// Throws ClassCastException if the view's background is not an AnimationDrawable.
		AnimationDrawable ad = (AnimationDrawable) chipView.getBackground();
		int resId = -1;
		// Only 1 to 6 map to a face; other values make getDrawable fail.
		switch (diceValue) {
			case 1: resId = R.drawable.bg_dice01; break;
			case 2: resId = R.drawable.bg_dice02; break;
			case 3: resId = R.drawable.bg_dice03; break;
			case 4: resId = R.drawable.bg_dice04; break;
			case 5: resId = R.drawable.bg_dice05; break;
			case 6: resId = R.drawable.bg_dice06; break;
		}
		// Adds a 50 ms frame with the final face.
		ad.addFrame(activity.getResources().getDrawable(resId), 50);
		ad.setVisible(true, true);
	}
	
	@Override
	public final void onAnimationRepeat(Animation a) {}

	@Override
	public final void onAnimationEnd(Animation a) {
		activity.rootLayout.post(new Runnable() {
		    public final void run() {
		    	// Redraws the board first, then detaches the die view in the same queued task.
		    	activity.boardView.invalidate();
		        activity.rootLayout.removeView(chipView);
		    }
		});
	}

}
