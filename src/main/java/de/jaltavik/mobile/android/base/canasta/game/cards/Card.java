/*
 * Holds one playing card: deck, suit, rank, two point values and display flags, and maps rank and
 * suit to a drawable. The image tables are indexed [rank][suit]: ranks 2 to 14 have four suits,
 * and rank 15, the joker row, has five entries. getImageTable picks a table from the ChatManager
 * country code on every lookup. getBitmap decodes the drawable once and keeps it, while
 * getResourceId looks the id up anew on each call.
 */
package de.jaltavik.mobile.android.base.canasta.game.cards;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;

public final class Card {
    public int                   deck;
    public int                   suit;
    public int                   rank;
    public int                   points;
    public int                   altPoints;
    /**
     * Marks the card that CanastaTalonView draws rotated across the stack.
     */
    public boolean               openStart;
    /**
     * CanastaTalonView skips drawing a hidden card and may draw the card below it instead.
     */
    public boolean               hidden;
    public boolean               selectable;
    public boolean               locked;
    /**
     * Filled on the first getBitmap call and never cleared.
     */
    private Bitmap               cachedBitmap;
    /**
     * Rows 0 and 1 are empty, so a rank below 2 throws on lookup; only the joker row accepts suit
     * 4.
     */
    private static int[][]       defaultImages = {
                      {},// index 0
                      {},// index 1
                      { R.drawable.canasta_card_02_diamond, R.drawable.canasta_card_02_heart, R.drawable.canasta_card_02_spades, R.drawable.canasta_card_02_clubs},// index 2
                      {R.drawable.canasta_card_03_diamond, R.drawable.canasta_card_03_heart, R.drawable.canasta_card_03_spades, R.drawable.canasta_card_03_clubs},
                      {R.drawable.canasta_card_04_diamond, R.drawable.canasta_card_04_heart, R.drawable.canasta_card_04_spades, R.drawable.canasta_card_04_clubs},
                      {R.drawable.canasta_card_05_diamond, R.drawable.canasta_card_05_heart, R.drawable.canasta_card_05_spades, R.drawable.canasta_card_05_clubs},
                      {R.drawable.canasta_card_06_diamond, R.drawable.canasta_card_06_heart, R.drawable.canasta_card_06_spades, R.drawable.canasta_card_06_clubs},
                      {R.drawable.canasta_card_07_diamond, R.drawable.canasta_card_07_heart, R.drawable.canasta_card_07_spades, R.drawable.canasta_card_07_clubs},
                      {R.drawable.canasta_card_08_diamond, R.drawable.canasta_card_08_heart, R.drawable.canasta_card_08_spades, R.drawable.canasta_card_08_clubs},
                      {R.drawable.canasta_card_09_diamond, R.drawable.canasta_card_09_heart, R.drawable.canasta_card_09_spades, R.drawable.canasta_card_09_clubs},
                      {R.drawable.canasta_card_10_diamond, R.drawable.canasta_card_10_heart, R.drawable.canasta_card_10_spades, R.drawable.canasta_card_10_clubs},
                      {R.drawable.en_canasta_card_jack_diamond, R.drawable.en_canasta_card_jack_heart, R.drawable.en_canasta_card_jack_spades,
                              R.drawable.en_canasta_card_jack_clubs},
                      {R.drawable.en_canasta_card_queen_diamond, R.drawable.en_canasta_card_queen_heart, R.drawable.en_canasta_card_queen_spades,
                              R.drawable.en_canasta_card_queen_clubs},
                      {R.drawable.canasta_card_king_diamond, R.drawable.canasta_card_king_heart, R.drawable.canasta_card_king_spades,
                              R.drawable.canasta_card_king_clubs},
                      {R.drawable.canasta_card_ace_diamond, R.drawable.canasta_card_ace_heart, R.drawable.canasta_card_ace_spades,
                              R.drawable.canasta_card_ace_clubs},
                      {R.drawable.canasta_card_joker, R.drawable.canasta_card_joker, R.drawable.canasta_card_joker, R.drawable.canasta_card_joker,
                    R.drawable.canasta_card_joker}};
    /**
     * Differs from defaultImages only in the jack and queen rows.
     */
    private static int[][]       germanImages  = {
                      {},// index 0
                      {},// index 1
                      { R.drawable.canasta_card_02_diamond, R.drawable.canasta_card_02_heart, R.drawable.canasta_card_02_spades, R.drawable.canasta_card_02_clubs},// index 2
                      {R.drawable.canasta_card_03_diamond, R.drawable.canasta_card_03_heart, R.drawable.canasta_card_03_spades, R.drawable.canasta_card_03_clubs},
                      {R.drawable.canasta_card_04_diamond, R.drawable.canasta_card_04_heart, R.drawable.canasta_card_04_spades, R.drawable.canasta_card_04_clubs},
                      {R.drawable.canasta_card_05_diamond, R.drawable.canasta_card_05_heart, R.drawable.canasta_card_05_spades, R.drawable.canasta_card_05_clubs},
                      {R.drawable.canasta_card_06_diamond, R.drawable.canasta_card_06_heart, R.drawable.canasta_card_06_spades, R.drawable.canasta_card_06_clubs},
                      {R.drawable.canasta_card_07_diamond, R.drawable.canasta_card_07_heart, R.drawable.canasta_card_07_spades, R.drawable.canasta_card_07_clubs},
                      {R.drawable.canasta_card_08_diamond, R.drawable.canasta_card_08_heart, R.drawable.canasta_card_08_spades, R.drawable.canasta_card_08_clubs},
                      {R.drawable.canasta_card_09_diamond, R.drawable.canasta_card_09_heart, R.drawable.canasta_card_09_spades, R.drawable.canasta_card_09_clubs},
                      {R.drawable.canasta_card_10_diamond, R.drawable.canasta_card_10_heart, R.drawable.canasta_card_10_spades, R.drawable.canasta_card_10_clubs},
                      {R.drawable.canasta_card_jack_diamond, R.drawable.canasta_card_jack_heart, R.drawable.canasta_card_jack_spades,
                              R.drawable.canasta_card_jack_clubs},
                      {R.drawable.canasta_card_queen_diamond, R.drawable.canasta_card_queen_heart, R.drawable.canasta_card_queen_spades,
                              R.drawable.canasta_card_queen_clubs},
                      {R.drawable.canasta_card_king_diamond, R.drawable.canasta_card_king_heart, R.drawable.canasta_card_king_spades,
                              R.drawable.canasta_card_king_clubs},
                      {R.drawable.canasta_card_ace_diamond, R.drawable.canasta_card_ace_heart, R.drawable.canasta_card_ace_spades,
                              R.drawable.canasta_card_ace_clubs},
                      {R.drawable.canasta_card_joker, R.drawable.canasta_card_joker, R.drawable.canasta_card_joker, R.drawable.canasta_card_joker,
                    R.drawable.canasta_card_joker}};


    /**
     * Only the values are set; every flag starts false and no bitmap is loaded.
     */
    public Card(int deck, int suit, int rank, int points, int altPoints) {
        this.deck = deck;
        this.suit = suit;
        this.rank = rank;
        this.points = points;
        this.altPoints = altPoints;
    }
    
    
    @Override
    public final String toString() {
        // Suit order matches the image tables; index 4 gives an empty suit name for the joker.
        String[] suits = { "Karo", "Herz", "Pik", "Kreuz", ""}; // 4=joker
        String[] ranks = { "", "", "Zwei", "Drei", "Vier", "Fünf", "Sechs", "Sieben", "Acht", "Neun", "Zehn", "Bube", "Dame", "König",
                "As", "Joker" };
        // A suit outside 0..4 or a rank outside 0..15 throws ArrayIndexOutOfBoundsException.
        return suits[suit] + " " + ranks[rank];
    }

    /** Returns the same card back resource for all cards. */
    public static int getCardBackResource() {
        return R.drawable.canasta_card_backside2;
    }


    /**
     * Only the first call decodes, using that view's resources; later calls return the same bitmap
     * even if rank, suit or the country code have changed since.
     */
    public final Bitmap getBitmap(View view) {
        if (cachedBitmap == null) {
            cachedBitmap = BitmapFactory.decodeResource(view.getResources(), getImageTable()[rank][suit]);
        }
        return cachedBitmap;
    }

    public final int getResourceId() {
        return getImageTable()[rank][suit];        
    }

    public final boolean isWild() {
        // Deuces and jokers are wild.
        return rank == 2 || rank == 15;
    }


    /** true for all natural cards, including red threes */
    public final boolean isNatural() {
        // Threes of both colors count as natural here; isRedThree and isBlackThree single them
        // out.
        return !isWild();
    }


    public final boolean isRedThree() {
        // Suits 0 and 1 are diamond and heart in the image tables' order.
        return rank == 3 && suit < 2;
    }


    public final boolean isBlackThree() {
        // Any suit of 2 or more counts as black, so suit 4 does too.
        return rank == 3 && suit >= 2;
    }
    
    
    private static int[][] getImageTable() {
        // Compared ignoring case; any country code other than "de" selects defaultImages.
        return ChatManager.getInstance().getCountryCode().equalsIgnoreCase("de") ? germanImages : defaultImages;
    }


    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
