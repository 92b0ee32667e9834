/*
 * Turns German game messages into English by plain substring replacement against a fixed phrase
 * table; MauMauGame.setMessage calls it when the country code is not German.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau.game;

public class Translator {

	private static final String TAG = Translator.class.getName();
	
	/**
	 * Order matters: entries are applied top to bottom on the already replaced text, so longer
	 * phrases must come before the shorter ones they contain, such as "hat 2 Karte gezogen" before
	 * "Karte" and "hat"; otherwise the short word would be replaced first and the long phrase
	 * would no longer match.
	 */
	private static String[][] TRANSLATIONS = {
	{ "hat eine Strafkarte erhalten da Mau gesagt wurde ohne abzulegen", "a penalty card was drawn because Mau was said without putting a card down" },
	{ "Karten aufnehmen oder eine weitere 7 ablegen", "draw cards or put down a 7" },
	{ "Bitte warten, das Spiel wird initialisiert", "Please wait, game is initializing" },
	{ "darf sich eine neue Farbe aussuchen", "may choose a new suit" },
	{ "möchte nicht noch einmal spielen", "doesn’t want to play again" },
	{ "Die Karten wurden neu gemischt", "The cards have been reshuffled" },
	{ "Die Richtung hat gewechselt", "The direction of play has changed" },
	{ "möchte noch einmal spielen", "wants to play again" },
	{ "darf jede Karte ausspielen", "can play any card" },
	{ "hat sich Kreuz gewünscht", "asked for clubs" },
	{ "hat gewonnen und hat nun", "won and has" },
	{ "hat sich Herz gewünscht", "asked for heart" },
	{ "hat sich Karo gewünscht", "asked for diamond" },
	{ "hat den Tisch verlassen", "left the table" },
	{ "hat sich Pik gewünscht", "asked for spades" },
	{ "hat das Spiel gewonnen", "won the match" },
	{ "gleich geht's weiter", "play will continue soon" },
	{ "hat nicht Mau gesagt", "didn’t say Mau" },
	{ "Zeit ist abgelaufen", "Time is up" },
	{ "hat 1 Karte gezogen", "drew 1 card" },
	{ "hat 2 Karte gezogen", "drew 2 card" },
	{ "hat 3 Karte gezogen", "drew 3 card" },
	{ "hat 4 Karte gezogen", "drew 4 card" },
	{ "hat 5 Karte gezogen", "drew 5 card" },
	{ "hat 6 Karte gezogen", "drew 6 card" },
	{ "hat 7 Karte gezogen", "drew 7 card" },
	{ "hat 8 Karte gezogen", "drew 8 card" },
	{ "ist weiterhin dran", "still has a turn" },
	{ "hat dies bestraft", "penalised it" },
	{ "hat Mau gesagt", "said Mau" },
	{ "muß aussetzen", "is being skipped" },
	{ "muß entweder", "needs to choose" },
	{ "kann nicht", "can’t go" },
	{ "gewünscht", "asked for" },
	{ "abgelegt", "played" },
	{ "ist dran", "‘s turn" },
	{ "hat sich", "did" },
	{ "gezogen", "drew" },
	{ "Punkte", "points" },
	{ "Karten", "cards" },
	{ "Karte", "card" },
	{ "hat", "has" }, };

	public Translator() {
		super();
	}

	/**
	 * Each matching pair replaces all its occurrences and later pairs see the result: "X hat 2
	 * Karte gezogen" matches the full phrase and becomes "X drew 2 card" before "hat" or "Karte"
	 * are tried. Text with no known phrase comes back unchanged.
	 */
	public static String translate(String input) {
		String back = input;
		new StringBuilder("replaceString: (").append(input).append(")");
		for (int i = 0; i < TRANSLATIONS.length; i++) {
			String[] aPair = TRANSLATIONS[i];
			if (back.indexOf(aPair[0]) >= 0) {
				back = back.replace(aPair[0], aPair[1]);
			}
		}
		return back;
	}

}
