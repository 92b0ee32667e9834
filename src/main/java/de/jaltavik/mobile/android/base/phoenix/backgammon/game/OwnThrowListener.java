/*
 * Completes our own regular roll. The start callback appends the first die's face to its frame
 * animation. The end callback removes the die view, writes both dice into the controller and sends
 * the int 110 under the writer's lock. It then picks the next mode from whether the board allows a
 * move for the side to move with movesLeft. refreshView runs last, so the view shows the chosen
 * mode.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon.game;

import android.graphics.drawable.AnimationDrawable;
import android.view.animation.Animation;
import android.widget.ImageView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;

/**
 * Ends our own roll: stores both dice, sends packet 110, then enters move mode (6) if any legal
 * move exists, otherwise goes to mode 0.
 */
final class OwnThrowListener implements Animation.AnimationListener {
	final BackgammonGameActivity activity;
	final ImageView chipView;
	final int diceValue;
	final int secondDiceValue;

	OwnThrowListener(BackgammonGameActivity activity, final ImageView chipView, final int diceValue, final int secondDiceValue) {
		this.activity = activity;
		this.chipView = chipView;
		this.diceValue = diceValue;
		this.secondDiceValue = secondDiceValue;
	}
	
	@Override
	public final void onAnimationStart(Animation a) {
		// Only diceValue picks the face, and it must be 1 to 6, because otherwise resId stays -1
		// and getDrawable fails.
		AnimationDrawable ad = (AnimationDrawable) chipView.getBackground();
		int resId = -1;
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
		BackgammonGameController game = activity.game;
		final int diceValue = this.diceValue;
		final int secondDiceValue = this.secondDiceValue;
		game.dice1 = diceValue;
		game.dice2 = secondDiceValue;
		// Dice are stored before sending, so refreshView shows them even if the send fails, since
		// the error is ignored.
		try {
			synchronized(game.packetWriter) {
				game.packetBuffer.reset();
				game.packetWriter.writeInt(110);
				game.game.sendStreamRequest(game.packetBuffer);
			}
		} catch (Exception ex) {}
		
		// The side index is 0 when whiteToMove and 1 otherwise. For example, whiteToMove false
		// gives side 1; if canMove then returns false, mode becomes 0 and the status text and
		// movePlayed stay as they were.
		if (game.board.canMove(game.whiteToMove ? 0 : 1, game.movesLeft)) {
			// Falls back to the application context when no activity is attached.
			if (game.activity != null)
				game.setStatusText(game.activity.getString(R.string.player_turn));
			else
				game.setStatusText(ChatManager.getInstance().getContext().getString(R.string.player_turn));
			// Cleared so the new turn starts with no move played yet.
			game.movePlayed = false;
			// With checkers on the bar, the bar (200) is preselected as the source, since bar
			// checkers must be entered first.
			if (game.hasCheckersOnBar())
				game.selectedSource = 200;
			game.mode = 6;
		} else {
			game.mode = 0;
		}
		
		game.refreshView();
	}

}
