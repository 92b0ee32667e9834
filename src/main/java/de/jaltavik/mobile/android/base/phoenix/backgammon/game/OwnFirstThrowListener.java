/*
 * Drives one of our own dice during the opening roll. At animation start it appends the rolled
 * face to the die's frame animation and starts it. At the end it removes the die view, records the
 * value in dice2, sends the int 100 and refreshes the controller's view. The send uses the
 * controller's shared buffer and writer, so it takes their lock.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon.game;

import android.graphics.drawable.AnimationDrawable;
import android.view.animation.Animation;
import android.widget.ImageView;

import de.jaltavik.mobile.android.base.R;

/**
 * Dice animation that shows diceValue, then sets dice2 and sends packet 100.
 */
final class OwnFirstThrowListener implements Animation.AnimationListener {
	final BackgammonGameActivity activity;
	final ImageView chipView;
	final int diceValue;

	OwnFirstThrowListener(BackgammonGameActivity activity, final ImageView chipView, final int diceValue) {
		this.activity = activity;
		this.chipView = chipView;
		this.diceValue = diceValue;
	}
	
	@Override
	public final void onAnimationStart(Animation a) {

		// The view's background must already be an AnimationDrawable, or this cast throws.
		AnimationDrawable ad = (AnimationDrawable) chipView.getBackground();
		int resId = -1;
		// diceValue must be 1 to 6; any other value leaves resId at -1 and getDrawable fails.
		switch (this.diceValue) {
			case 1: resId = R.drawable.bg_dice01; break;
			case 2: resId = R.drawable.bg_dice02; break;
			case 3: resId = R.drawable.bg_dice03; break;
			case 4: resId = R.drawable.bg_dice04; break;
			case 5: resId = R.drawable.bg_dice05; break;
			case 6: resId = R.drawable.bg_dice06; break;
		}
		// Appends the face as a 50 ms frame, so the rolling animation ends on this value.
		ad.addFrame(activity.getResources().getDrawable(resId), 50);
		ad.setVisible(true, true);
		ad.start();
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
		BackgammonGameController game = activity.game;
		// Set before sending, so refreshView sees the new value even when the send throws.
		game.dice2 = diceValue;
		try {
			// The shared buffer and writer are locked so no other packet is written between reset
			// and send; send errors are ignored and the view still refreshes.
			synchronized(game.packetWriter) {
				game.packetBuffer.reset();
				// After the reset, this int 100 is the only thing written before the send.
				game.packetWriter.writeInt(100);
				game.game.sendStreamRequest(game.packetBuffer);
			}
		} catch (Exception ex) {}
		game.refreshView();
	}

}
