/*
 * Holds the bidding and play state of one game in public fields, with four lists for names, bids,
 * trick cards and skat cards. getGameValue derives a game level from bidType plus the hand and
 * ouvert flags. containsGrandMarker combines that level with the bid list.
 */
package de.jaltavik.mobile.android.base.skat.bidding;

import java.util.Vector;

public final class GameState
{
    public int bidType;
    public int gameLevel;
    public int bidLevel;
    public int gameSuit;
    public boolean hand;
    public boolean ouvert;
    public boolean schneider;
    public boolean schwarz;
    public int declarer;
    
    public boolean started;
    public boolean played;
    public boolean locked;
    public boolean finished;
    public boolean won;
    public int points;
    public boolean announced;
    
    public int bid;
    
    public Vector<String> playerNames;
    public Vector<Integer> bidValues;
    public Vector<Integer> trickCards;
    public Vector<Integer> skatCards;
    
    public GameState()
    {
        playerNames = new Vector<String>();
        bidValues = new Vector<Integer>();
        trickCards = new Vector<Integer>();
        skatCards = new Vector<Integer>();
    }
    
    public int getGameValue()
    {
        // A local variable that hides the gameLevel field, which this method never changes.
        int gameLevel = 0;
        
        // Types 9 to 12 and 24 map to themselves, and any type not listed gives 0.
        if (bidType == 9) {
            gameLevel = 9;
        }
        else if (bidType == 10) {
            gameLevel = 10;
        }
        else if (bidType == 11) {
            gameLevel = 11;
        }
        else if (bidType == 12) {
            gameLevel = 12;
        }
        else if (bidType == 23) {
            // Type 23 gives 23 when plain, 46 with ouvert, 35 with hand, and 59 with both.
            if (hand) {
                gameLevel = 35;
                if (ouvert)
                    gameLevel = 59;
            }
            else {
                gameLevel = ouvert ? 46 : 23;
            }
        }
        else if (bidType == 24) {
            gameLevel = 24;
        }
        
        return gameLevel;
    }
    
    public boolean containsGrandMarker()
    {
        for (int i = 0, n = bidValues.size(); i < n; ++i)
        {
            // True only when some bid equals 120 and bidType gives level 0; the first such bid
            // decides the result.
            if (bidValues.get(i) == 120)
            {
                return getGameValue() == 0;
            }
        }
        
        return false;
    }
}
