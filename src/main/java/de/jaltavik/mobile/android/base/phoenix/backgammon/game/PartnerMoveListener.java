/*
 * Animation callback for a partner chip's flight. At the end it posts removal of the chip from the
 * board's in-flight set and from the layout, then reports the move.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon.game;

import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Ends the partner's chip flight and reports the source and target indices to the controller.
 */
public final class PartnerMoveListener implements Animation.AnimationListener {
	final BackgammonGameActivity  activity;
	final int index;
	final ImageView chipView;
	final int toIndex;

	public PartnerMoveListener(BackgammonGameActivity activity, final int index, final ImageView chipView, final int toIndex) {
		this.activity = activity;
		this.index = index;
		this.chipView = chipView;
		// Target of the flight; index holds where the flight started.
		this.toIndex = toIndex;
	}
	
	@Override
	public final void onAnimationStart(Animation a) {}
	
	@Override
	public final void onAnimationRepeat(Animation a) {}

	@Override
	public final void onAnimationEnd(Animation a) {
		activity.rootLayout.post(new Runnable() {
		    public final void run() {
		        // The side flag is false here, whereas OwnMoveListener passes true.
		        activity.boardView.removeAnimatedChip(index, false);
		        activity.boardView.invalidate();
		        activity.rootLayout.removeView(chipView);
		    }
		});
		// The arguments are passed as toIndex first, then index.
		activity.game.animatePartnerMoveEnded(toIndex, index);
	}

}
