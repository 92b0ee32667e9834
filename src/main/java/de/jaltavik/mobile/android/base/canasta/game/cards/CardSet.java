package de.jaltavik.mobile.android.base.canasta.game.cards;

import android.graphics.Rect;

import java.util.Vector;

/** A card set with all of its cards. */
public final class CardSet {
    public Vector<Card>  cards;
    public  Rect         bounds = new Rect();
    public boolean       frozen;
    public boolean       pickedUp;
    public boolean       fromTalon;
    public boolean       open;
    public int           order = 0;
    public boolean       hasWild;


    public CardSet() {
        cards = new Vector<Card>();
        open = true;
    }


    /**
     * Keeps the given vector itself, so the caller and the set share one list of cards.
     */
    public CardSet(Vector<Card> cards) {
        super();
        this.cards = cards;
        this.open = true;
    }
    
    
    /** Moves one chosen card of a set with more than 6 cards to its end */
    public final void reorderCards() {
        Card wildCard = null;
        if(cards.size()>6) {
            Card lastBlackNatural = null;
            Card lastRedNatural = null;
            int numNaturals = 0;
            for(int i=0; i<cards.size(); i++) {
                Card card = cards.elementAt(i);
                // Only rank 2 and 15 count as wild here, so threes count as naturals.
                if(card.rank != 2 && card.rank != 15) {
                    numNaturals++;
                    // Suits below 2 (diamonds, hearts) are tracked as lastRedNatural, as in isRedThree.
                    if(card.suit < 2) {
                        lastRedNatural = card;
                    }
                    else {
                        lastBlackNatural = card;
                    }
                }
                else if(card.rank == 15 || wildCard == null) {
                    // a joker replaces an earlier deuce, a deuce only counts if no wild card was found yet
                    wildCard = card;
                }
            }
            // In a set without wild cards the last card with suit below 2 moves to the end.
            if(numNaturals==cards.size() && lastRedNatural!=null) {
                cards.remove(lastRedNatural);
                cards.add(lastRedNatural);
            }
            else if(numNaturals>0) {
                if(lastBlackNatural!=null) {
                    cards.remove(lastBlackNatural);
                    cards.add(lastBlackNatural);
                }
                else {
                    cards.remove(lastRedNatural);
                    cards.add(lastRedNatural);
                }
            }
            else if(wildCard!=null) {
                cards.remove(wildCard);
                cards.add(wildCard);
            }
        }
    }
    
    
    /**
     * Criteria:
     * A meld needs at least 3 cards and consists either only of red threes, only of black threes,
     * of at least 7 wild cards, or of naturals of one rank that outnumber the wild cards.
     */
    public static boolean isValidMeld(Vector<Card> meld) {
        int size = meld.size();
        if (size < 3) {
            // at least 3 are required
            return false;
        }
        int numRedThree = 0, numBlackThree = 0, numNatural=0;
        int firstRank = -1;
        int numWild = 0;
        for (Card card : meld) {
            if (card.isWild()) {
                numWild++;
                continue;
            }
            if (card.isRedThree()) {
                numRedThree++;
                continue;
            }
            if (card.isBlackThree()) {
                numBlackThree++;
                continue;
            }
            if (firstRank == -1) {
                firstRank = card.rank;
                numNatural++;
            }
            else if (firstRank == card.rank) {
                numNatural++;
            }
            else {
                // not all cards of the same rank
                return false;
            }
        }
        // Any red three forces the whole meld to be red threes; the same rule follows for black
        // threes.
        if (numRedThree > 0) {
            // if it has a red three, then only red threes are allowed
            return numRedThree==size;
        }
        if(numBlackThree>0) {
            // only black threes
            return numBlackThree==size;
        }
        // Checked before the natural count, since a meld of only wild cards has no naturals.
        if (numWild == size) {
            // only wilds
            return numWild >= 7;
        }
        // the naturals have to outnumber the wild cards
        return numNatural > numWild;
    }

    
    /**
     * Returns -1 when the set holds only wild cards and threes.
     */
    private int firstNaturalRank() {
        for (Card card : cards) {
            if (!card.isWild() && !card.isRedThree() && !card.isBlackThree()) {
                return card.rank;
            }
        }
        return -1;
    }


    /** true if the cards of this set have the same rank as those of another set */
    public final boolean sameRankAs(CardSet other) {
        int firstRank = firstNaturalRank();
        int secondRank = other.firstNaturalRank();
        // Sets without a natural rank never match, not even each other.
        return firstRank > 0 && secondRank > 0 && firstRank == secondRank;
    }


    public final boolean isValid() {
        return isValidMeld(cards);
    }


    public final int getOrder() {
        return order;
    }
    
    
    public final Vector<Card> getCards() {
        return cards;
    }
}
