/*
 * Maps integer card codes to shared Card objects that carry a drawable resource. The first getCard
 * call fills a static cache with 32 cards, eight ranks in each of four suits, and every later call
 * searches that cache. A code is a suit base (0, 100, 1000 or 10000) plus a rank offset from 0 to
 * 7, and level is the suit index from 0 to 3. getCard hands out the same instance each time, so
 * bounds and flagged set through one reference are seen through every other reference to that
 * code.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau.game;

import android.graphics.Rect;

import de.jaltavik.mobile.android.base.R;

import java.util.Vector;

public final class Card {
	
	public Rect bounds;
	
	public int drawableId;
	
	/**
	 * This flag is only read while the cache is built, and only diamonds and spades depend on it.
	 * Changing it after the first getCard call leaves the cached drawableIds as they are.
	 */
	public static boolean            useAlternateCards = true;

    public int               code;
    public boolean                   flagged    = false;
    public int							 level;
		
	private Card(int code, int level) {
		this.code = code;
		this.level = level;
	}
		
	private static Vector<Card>      cache = new Vector<Card>();

	public static Card getCard(int code) {
		
		if (cache.size() == 0) {
			int level = 0;
			// Worked trace: c=0 makes codes 0..7 at level 0, then c becomes 100 (0 is treated as
			// 10, times 10). Next come 100..107 at level 1, then c=1000, then 1000..1007 at level
			// 2, then c=10000, then 10000..10007 at level 3. c then reaches 100000 and the loop
			// stops.
			for (int c=0; c<100000;) {
				
				for (int i=0; i<8; i++) {
					Card card = new Card(c+i, level);
					
					// -1 stays only for codes the switch does not list. All 32 generated codes are
					// listed, so every cached card gets a real drawable.
					int drawable = -1;
					switch (card.code) {
						case 0: drawable = useAlternateCards ? R.drawable.card_07_diamond : R.drawable.card_07_diamond2; break;
						case 1: drawable = useAlternateCards ? R.drawable.card_08_diamond : R.drawable.card_08_diamond2; break;
						case 2: drawable = useAlternateCards ? R.drawable.card_09_diamond : R.drawable.card_09_diamond2; break;
						case 3: drawable = useAlternateCards ? R.drawable.card_10_diamond : R.drawable.card_10_diamond2; break;
						case 4: drawable = useAlternateCards ? R.drawable.card_jack_diamond : R.drawable.card_jack_diamond2; break;
						case 5: drawable = useAlternateCards ? R.drawable.card_queen_diamond : R.drawable.card_queen_diamond2; break;
						case 6: drawable = useAlternateCards ? R.drawable.card_king_diamond : R.drawable.card_king_diamond2; break;
						case 7: drawable = useAlternateCards ? R.drawable.card_ace_diamond : R.drawable.card_ace_diamond2; break;
	
						case 100: drawable = R.drawable.card_07_heart; break;
						case 101: drawable = R.drawable.card_08_heart; break;
						case 102: drawable = R.drawable.card_09_heart; break;
						case 103: drawable = R.drawable.card_10_heart; break;
						case 104: drawable = R.drawable.card_jack_heart; break;
						case 105: drawable = R.drawable.card_queen_heart; break;
						case 106: drawable = R.drawable.card_king_heart; break;
						case 107: drawable = R.drawable.card_ace_heart; break;
	
						case 1000: drawable = useAlternateCards ? R.drawable.card_07_spades : R.drawable.card_07_spades2; break;
						case 1001: drawable = useAlternateCards ? R.drawable.card_08_spades : R.drawable.card_08_spades2; break;
						case 1002: drawable = useAlternateCards ? R.drawable.card_09_spades : R.drawable.card_09_spades2; break;
						case 1003: drawable = useAlternateCards ? R.drawable.card_10_spades : R.drawable.card_10_spades2; break;
						case 1004: drawable = useAlternateCards ? R.drawable.card_jack_spades : R.drawable.card_jack_spades2; break;
						case 1005: drawable = useAlternateCards ? R.drawable.card_queen_spades : R.drawable.card_queen_spades2; break;
						case 1006: drawable = useAlternateCards ? R.drawable.card_king_spades : R.drawable.card_king_spades2; break;
						case 1007: drawable = useAlternateCards ? R.drawable.card_ace_spades : R.drawable.card_ace_spades2; break;
	
						case 10000: drawable = R.drawable.card_07_clubs; break;
						case 10001: drawable = R.drawable.card_08_clubs; break;
						case 10002: drawable = R.drawable.card_09_clubs; break;
						case 10003: drawable = R.drawable.card_10_clubs; break;
						case 10004: drawable = R.drawable.card_jack_clubs; break;
						case 10005: drawable = R.drawable.card_queen_clubs; break;
						case 10006: drawable = R.drawable.card_king_clubs; break;
						case 10007: drawable = R.drawable.card_ace_clubs; break;
					}
					card.drawableId = drawable;
					
					cache.add(card);
				}
				
				// suit base codes: 0, 100, 1000, 10000
				c = (c==0 ? 10 : c) * 10;
				level += 1;
			}
		}
		// Linear scan over the cache; a code outside the 32 generated values returns null.
		for (Card card : cache) {
			if (card.code == code) {
				return card;
			}
		}
		return null;
	}




@Override
public final String toString() {
    // The suit comes from ranges of the code and the rank from code % 10. For example, 1004 gives
    // "Pik Bube", and 8 gives "Karo Unknown 8".
    String code = "";
    if (this.code < 10)
        code += "Karo ";
    else if (this.code < 1000)
        code += "Herz ";
    else if (this.code < 10000)
        code += "Pik ";
    else code += "Kreuz ";
    
    switch (this.code % 10) {
        case 0: code += "Sieben"; break;
        case 1: code += "Acht"; break;
        case 2: code += "Neun"; break;
        case 3: code += "Zehn"; break;
        case 4: code += "Bube"; break;
        case 5: code += "Dame"; break;
        case 6: code += "K\u00f6nig"; break;
        case 7: code += "As"; break;
        
        default:
            code += "Unknown " + this.code; break;
    }
    
    return code;
}
}
