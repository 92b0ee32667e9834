/*
 * Animation callback for a chip flying to the bar. It ignores start and repeat, and at the end it
 * posts removal of the flight chip from the board and from the layout to the root view's queue.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon.game;

import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Ends a chip flight to the bar (index 200) by removing the chip from the board's in-flight set
 * and from the layout.
 */
final class BarChipFlightListener implements Animation.AnimationListener {
	final BackgammonGameActivity activity;
	final int index;
	final boolean whiteSide;
	final ImageView chipView;

	BarChipFlightListener(BackgammonGameActivity activity, final boolean whiteSide, final ImageView chipView) {
		this.activity = activity;
		// Always 200 for every instance; it is the index passed to removeAnimatedChip.
		this.index = 200;
		this.whiteSide = whiteSide;
		this.chipView = chipView;
	}
	
	@Override
	public final void onAnimationStart(Animation a) {}
	
	@Override
	public final void onAnimationRepeat(Animation a) {}

	@Override
	public final void onAnimationEnd(Animation a) {
		// Removal is posted to the UI queue rather than done inside the animation callback.
		activity.rootLayout.post(new Runnable() {
		    public final void run() {
		        activity.boardView.removeAnimatedChip(index, whiteSide);
		        // Redraws the board without the chip before the flying view itself is detached.
		        activity.boardView.invalidate();
		        activity.rootLayout.removeView(chipView);
		    }
		});
	}

}
