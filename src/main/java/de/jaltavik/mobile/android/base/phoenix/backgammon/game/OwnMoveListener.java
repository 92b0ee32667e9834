/*
 * Finishes the flight of one of our own chips. The end callback posts removal of the chip from the
 * board's in-flight set and from the layout, then passes the stored moveMode flag to the
 * controller.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon.game;

import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Ends a chip flight; besides cleanup it switches the controller into move mode once the chip has
 * landed.
 */
final class OwnMoveListener implements Animation.AnimationListener {
	final BackgammonGameActivity  activity;
	final int index;
	final ImageView chipView;
	final int secondIndex;
	/**
	 * Chosen by whoever creates the listener and forwarded unchanged to enterMoveMode.
	 */
	final boolean moveMode;

	OwnMoveListener(BackgammonGameActivity activity, final int index, final ImageView chipView, final int secondIndex, final boolean moveMode) {
		this.activity = activity;
		this.index = index;
		this.chipView = chipView;
		this.secondIndex = secondIndex;
		this.moveMode = moveMode;
	}
	
	@Override
	public final void onAnimationStart(Animation a) {}
	
	@Override
	public final void onAnimationRepeat(Animation a) {}

	@Override
	public final void onAnimationEnd(Animation a) {
		activity.rootLayout.post(new Runnable() {
		    public final void run() {
		        // Always the white side here, whereas PartnerMoveListener passes false.
		        activity.boardView.removeAnimatedChip(index, true);
		        activity.boardView.invalidate();
		        activity.rootLayout.removeView(chipView);
		    }
		});
		// Runs right away, while the view cleanup above is only posted and so happens later.
		activity.game.enterMoveMode(moveMode);
	}

}
