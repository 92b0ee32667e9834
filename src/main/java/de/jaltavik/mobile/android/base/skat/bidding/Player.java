/*
 * Holds one seat's player: names, an optional user Profile, score and timing fields, and the cards
 * in hand. Its methods turn these fields into display values: text and status colours, a crown
 * icon, a countdown string and a capitalised title. removeCard edits the hand in place.
 */
package de.jaltavik.mobile.android.base.skat.bidding;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.Profile;

import java.util.Vector;

public final class Player
{
    public String name;
    public String nickname;
    private String seatName;
    public Profile user;
    
    public int seatIndex;
    
    public boolean isRegistered;
    public boolean isSpectator;
    public boolean isActive;
    public long startTime;
    public long durationMillis;
    
    public String title;
    public int points;
    public boolean isLeader;
    public int wins;
    public int rankPosition;
    public int losses;
    public int draws;
    
    public Vector<Card> cards;
    
    public String avatarUrl;

    
    public Player()
    {
        avatarUrl = "";
        name = "";
        nickname = "";
        seatName = "";
        title = "";
    }
    
    public int getTextColor()
    {
        // A linked user's own state colour comes first. Without one, unregistered non-spectators
        // get black and everyone else gets white.
        if(user != null)
        {
            return user.getStateColor();
        }
        else
        {
            return (!isRegistered && !isSpectator ? 0xff000000 : 0xffffffff);
        }
    }
    
    public int getStatusColor()
    {
        int statusColor = 0xffffffff;
        
        if(user != null)
        {
            // States 0, 2, 3 and 4 have their own colours, and any other state, such as 1, is
            // grey.
            switch(user.state)
            {
                case 0:
                    statusColor = 0xffffffff;
                    break;
                    
                case 2:
                    statusColor = 0xffffff00;
                    break;
                    
                case 3:
                    statusColor = 0xff0000ff;
                    break;
                    
                case 4:
                    statusColor = 0xff00ff00;
                    break;
                    
                default:
                    statusColor = 0xff888888;
                    break;
            }
        }
        else 
        {
            if (!isRegistered && !isSpectator)
                statusColor = 0xff888888;
        }
        
        return statusColor;
    }

    public int getCrownResource()
    {
        // Negative points give the red crown, 0 to 499 the plain crown, 500 to 999 the 500 crown,
        // and 1000 or more the 1000 crown.
        if(points < 0)
        {
            return R.drawable.icon_crownred_list;
        }
        else if(points < 500)
        {
            return R.drawable.icon_crown_list;
        }
        else if(points < 1000)
        {
            return R.drawable.icon_crown500_list;
        }
        else
        {
            return R.drawable.icon_crown1000_list;
        }
        
    }
    
    public String getRemainingTime()
    {
        // Clamped at 0, so an elapsed turn shows 0:00. Example: duration 90000 with 15500 elapsed
        // leaves 74500 ms, or 74 s, which shows as 1:14.
        long remaining = Math.max(durationMillis - (System.currentTimeMillis() - startTime), 0L);
        long seconds = remaining/1000;
        long remainingMinutes = seconds / 60;
        long remainingSeconds = seconds % 60;
        return remainingMinutes + (remainingSeconds < 10 ? ":0" : ":") + remainingSeconds;
    }
    
    public void setTitle(String title)
    {
        this.title = title;
        // Only titles longer than one character get an upper-case first letter, so a single
        // character is kept as given.
        if (this.title.length() > 1) {
            String titleFirstChar = this.title.substring(0,1);
            this.title = titleFirstChar.toUpperCase() + this.title.substring(1);
        }
    }
    
    public void removeCard(Card card)
    {
        if (cards != null)
        {
            for (Card c : cards)
            {
                if (c.cardIndex == card.cardIndex)
                {
                    // The loop stops right after the removal, because continuing a for-each loop
                    // over a changed Vector throws ConcurrentModificationException. Only the first
                    // card with a matching index is removed.
                    cards.remove(c);
                    break;
                }
            }
        }
    }
}
