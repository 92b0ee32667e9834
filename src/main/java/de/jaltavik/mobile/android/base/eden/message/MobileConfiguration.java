/*
 * Reads twenty configuration values for ads and special offers and passes them all to
 * onMobileConfiguration in one positional call. The wire format is twenty consecutive four-byte
 * big-endian ints, 80 bytes in total. Because every value is an int, a swapped or missing read
 * silently shifts every later value rather than failing.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class MobileConfiguration extends PacketTask {
	private static final String TAG = MobileConfiguration.class.getName();
	/**
	 * The first five counters are read as one block before the offer counters; this class only
	 * carries them, and their meaning is settled by the listener.
	 */
	private int fullScreenInitialCounter;
	private int fullScreenIntervalCounter;
	private int adIntervalA;
	private int adIntervalB;
	private int adIntervalC;
	private int messagesUntilSpecialActionOffer;
	private int gamesUntilSpecialActionOffer;
	private boolean advertizingEnabled;
	/**
	 * One ad counter per game, matched by a second set of five special offer counters below. Both
	 * sets are read in the same game order: knobel, skat, canasta, backgammon, maumau.
	 */
	private int knobelGamesUntilAd;
	private int skatGamesUntilAd;
	private int canastaGamesUntilAd;
	private int backgammonGamesUntilAd;
	private int maumauGamesUntilAd;
	/**
	 * These two values sit on the wire between the per-game ad counters and the per-game offer
	 * counters.
	 */
	private int specialActionAfterGameDuration;
	private int secondsUntilAdInSpecialActionAfterGame;

	private int knobelGamesUntilSpecialOffer;
	private int skatGamesUntilSpecialOffer;
	private int canastaGamesUntilSpecialOffer;
	private int backgammonGamesUntilSpecialOffer;
	private int maumauGamesUntilSpecialOffer;

	/**
	 * DataInputStream.readInt throws EOFException if the stream ends before all 80 bytes arrive,
	 * so a short packet fails construction instead of yielding partial values.
	 */
	public MobileConfiguration(DataInputStream in) throws Exception {
		this.fullScreenInitialCounter = in.readInt();
		this.fullScreenIntervalCounter = in.readInt();
		this.adIntervalA = in.readInt();
		this.adIntervalB = in.readInt();
		this.adIntervalC = in.readInt();
		this.messagesUntilSpecialActionOffer = in.readInt();

		this.gamesUntilSpecialActionOffer = in.readInt();
		// Any positive int enables advertising and zero or negative disables it; 1 gives true and
		// -1 gives false.
		this.advertizingEnabled = in.readInt() > 0;
		this.knobelGamesUntilAd = in.readInt();
		this.skatGamesUntilAd = in.readInt();
		this.canastaGamesUntilAd = in.readInt();
		this.backgammonGamesUntilAd = in.readInt();
		this.maumauGamesUntilAd = in.readInt();

		this.specialActionAfterGameDuration = in.readInt();
		this.secondsUntilAdInSpecialActionAfterGame = in.readInt();

		this.knobelGamesUntilSpecialOffer = in.readInt();
		this.skatGamesUntilSpecialOffer = in.readInt();
		this.canastaGamesUntilSpecialOffer = in.readInt();
		this.backgammonGamesUntilSpecialOffer = in.readInt();
		this.maumauGamesUntilSpecialOffer = in.readInt();

		new StringBuilder().append("received mobile configuration: advertizingEnabled: ").
		                    append(this.advertizingEnabled).
		                    append(", gamesUntilSpecialActionOffer: ").append(gamesUntilSpecialActionOffer).
		                    append(", advertizingEnabeled: ").append(advertizingEnabled).
		                    append(", knobelGamesUntiAd: ").append(knobelGamesUntilAd).
		                    append(", skatGamesUntilAd: ").append(skatGamesUntilAd).
		                    append(" + , canastaGamesUntilAd: ").append(canastaGamesUntilAd).
		                    append(", backgammonGamesUntilAd: ").append(backgammonGamesUntilAd).
		                    append(", maumauGamesUntilAd: ").append(maumauGamesUntilAd);

		new StringBuilder().append("received mobile configuration: specialActionAfterGameDuration: ").append(specialActionAfterGameDuration).
		                    append(", secondsUntilAdInSpecialActionAfterGame: ").append(secondsUntilAdInSpecialActionAfterGame).
		                    append(", knobelGamesUntilSpecialOffer: ").append(knobelGamesUntilSpecialOffer).
		                    append(", skatGamesUntilSpecialOffer: ").append(skatGamesUntilSpecialOffer).
		                    append(", canastaGamesUntilSpecialOffer: ").append(canastaGamesUntilSpecialOffer).
		                    append(", backgammonGamesUntilSpecialOffer: ").append(backgammonGamesUntilSpecialOffer).
		                    append(", maumauGamesUntilSpecialOffer: ").append(maumauGamesUntilSpecialOffer);
	}

	@Override
	public final void handle(EdenListener listener) {
		// The listener takes advertizingEnabled before messagesUntilSpecialActionOffer, unlike the read order, so
		// adding or moving a field needs both lists checked.
		listener.onMobileConfiguration(fullScreenInitialCounter, fullScreenIntervalCounter, adIntervalA, adIntervalB, adIntervalC, advertizingEnabled, messagesUntilSpecialActionOffer, gamesUntilSpecialActionOffer, knobelGamesUntilAd,
				skatGamesUntilAd, canastaGamesUntilAd, backgammonGamesUntilAd, maumauGamesUntilAd, specialActionAfterGameDuration, secondsUntilAdInSpecialActionAfterGame,
				knobelGamesUntilSpecialOffer, skatGamesUntilSpecialOffer, canastaGamesUntilSpecialOffer, backgammonGamesUntilSpecialOffer,
				maumauGamesUntilSpecialOffer);
	}

}
