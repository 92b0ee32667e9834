/*
 * Models one playing card: its suit, the game type it carries, an index from 0 to 31 that picks
 * its image, and a random sort key. isTrump and beats decide trump status and whether two cards
 * share a suit. getSortValue turns suit and game type into one number for ordering a hand. The
 * static alternateDeck flag is shared by every Card, so changing it switches the images of all
 * cards at once.
 */
package de.jaltavik.mobile.android.base.skat.bidding;

import de.jaltavik.mobile.android.base.R;

public final class Card
{
    public int suit;
    public int gameType;
    public int cardIndex;
    public int sortKey;
    public String description;
    
    /**
     * Static, so one setting applies to every card. True picks the unsuffixed diamond and spade
     * images, and false picks the variants ending in 2.
     */
    public static boolean alternateDeck = true;
    
    public Card()
    {
        // Random value from 0 to 9999, so sorting cards by this key gives a random order.
        sortKey = (int)(Math.random()*10000.0);
        
        description = "";
    }
    
    private boolean isTrump(int trump)
    {
        // With trump 0, no card is trump. A card with game type 212 is trump for any other trump.
        // With trump 10, only those 212 cards are trump; otherwise a card is also trump when its
        // suit equals trump.
        return trump != 0 && (gameType == 212 || (trump != 10 && suit == trump));
    }
    
    public boolean beats(Card card, int trump)
    {
        // Trump status is checked before suit. A trump card beats only another trump, a non-trump
        // never beats a trump, and two non-trumps need the same suit. Rank plays no part in the
        // result.
        if (isTrump(trump))
            return card.isTrump(trump);
        else
            if (card.isTrump(trump)) return false;
        return suit == card.suit;
    }
    
    public int getSortValue(int trump, boolean higher)
    {
        int value = suit;
        int type = gameType;
        // Suits are only remapped when higher is set and the card is not a 212 card under a
        // non-zero trump. On this path suit must lie from 1 to 4, or the array index fails.
        if (higher && (gameType != 212 || trump == 0))
        {
            // suit order depends on the trump
            int[] sortMap = new int[] {1, 3, 2, 4};
            
            // Trump 0, 10 and 99, and any trump not listed below, keep the default order {1, 3, 2,
            // 4}.
            if (trump == 0 || trump == 10 || trump == 99)
            {}
            else
                if (trump - 1 == 1)
                {
                    sortMap[0] = 3;
                    sortMap[1] = 1;
                    sortMap[2] = 2;
                    sortMap[3] = 4;
                }
            else
                if (trump - 1 == 2)
                {
                    sortMap[0] = 2;
                    sortMap[1] = 4;
                    sortMap[2] = 1;
                    sortMap[3] = 3;
                }
            else
                if (trump - 1 == 3)
                {
                    sortMap[0] = 2;
                    sortMap[1] = 4;
                    sortMap[2] = 3;
                    sortMap[3] = 1;
                }
            
            // Example: trump 3 uses {2, 4, 1, 3}, so a card of suit 2 gets value 4, and one of
            // suit 3 gets value 1.
            value = sortMap[value - 1];
        }
        // A card of the trump suit that is not type 212 gets 5 added to its value. Under trump 0,
        // types 212 and 15 are lowered by 200 and 10.
        if (suit != trump || gameType == 212)
        {
            if (trump == 0 && gameType == 212)
                type -= 200;
            else
                if (trump == 0 && gameType == 15)
                    type -= 10;
        }
        else
            value += 5;
        
        // Example: trump 3, suit 3, type 5 gives value 1+5=6, so the result is 5+6*20=125; suit 2
        // under the same trump gives 5+4*20=85.
        return type + value*20;
    }

    public int getImageResource()
    {
        // The index runs in groups of four per rank: 7, 8, 9, jack, queen, king, 10, ace. Within
        // each group the suits go diamond, heart, spades, clubs. For example, index 13 gives the
        // jack of hearts.
        switch(cardIndex)
        {
            case 0:
                return alternateDeck ? R.drawable.card_07_diamond : R.drawable.card_07_diamond2;
            case 1:
                return R.drawable.card_07_heart;
            case 2:
                return alternateDeck ? R.drawable.card_07_spades : R.drawable.card_07_spades2;
            case 3:
                return R.drawable.card_07_clubs;
            case 4:
                return alternateDeck ? R.drawable.card_08_diamond : R.drawable.card_08_diamond2;
            case 5:
                return R.drawable.card_08_heart;
            case 6:
                return alternateDeck ? R.drawable.card_08_spades : R.drawable.card_08_spades2;
            case 7:
                return R.drawable.card_08_clubs;
            case 8:
                return alternateDeck ? R.drawable.card_09_diamond : R.drawable.card_09_diamond2;
            case 9:
                return R.drawable.card_09_heart;
            case 10:
                return alternateDeck ? R.drawable.card_09_spades : R.drawable.card_09_spades2;
            case 11:
                return R.drawable.card_09_clubs;
            case 12:
                return alternateDeck ? R.drawable.card_jack_diamond : R.drawable.card_jack_diamond2;
            case 13:
                return R.drawable.card_jack_heart;
            case 14:
                return alternateDeck ? R.drawable.card_jack_spades : R.drawable.card_jack_spades2;
            case 15:
                return R.drawable.card_jack_clubs;
            case 16:
                return alternateDeck ? R.drawable.card_queen_diamond : R.drawable.card_queen_diamond2;
            case 17:
                return R.drawable.card_queen_heart;
            case 18:
                return alternateDeck ? R.drawable.card_queen_spades : R.drawable.card_queen_spades2;
            case 19:
                return R.drawable.card_queen_clubs;
            case 20:
                return alternateDeck ? R.drawable.card_king_diamond : R.drawable.card_king_diamond2;
            case 21:
                return R.drawable.card_king_heart;
            case 22:
                return alternateDeck ? R.drawable.card_king_spades : R.drawable.card_king_spades2;
            case 23:
                return R.drawable.card_king_clubs;
            case 24:
                return alternateDeck ? R.drawable.card_10_diamond : R.drawable.card_10_diamond2;
            case 25:
                return R.drawable.card_10_heart;
            case 26:
                return alternateDeck ? R.drawable.card_10_spades : R.drawable.card_10_spades2;
            case 27:
                return R.drawable.card_10_clubs;
            case 28:
                return alternateDeck ? R.drawable.card_ace_diamond : R.drawable.card_ace_diamond2;
            case 29:
                return R.drawable.card_ace_heart;
            case 30:
                return alternateDeck ? R.drawable.card_ace_spades : R.drawable.card_ace_spades2;
            case 31:
                return R.drawable.card_ace_clubs;
        }
        
        // Returned for any index outside 0 to 31.
        return -1;
    }
}
