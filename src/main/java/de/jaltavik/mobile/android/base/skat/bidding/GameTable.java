/*
 * Holds the data of one game table and derives its stake and display title from it. computeStake
 * reads the stake from the label text for tournament tables, otherwise from kind and seat, with
 * fallbackValue as the default for some seats. formatValue and getTableTitle turn the stake and
 * title into display text through ChatManager's context and money formatter, so ChatManager must
 * be usable before either is called.
 */
package de.jaltavik.mobile.android.base.skat.bidding;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.skat.SkatConstants;

import java.util.Vector;

public final class GameTable {
    public String stakeLabel;
    public int tournamentRound;
    public int scoreBase;
    public int maxPlayers;
    public int roundType;
    public int tableNumber;
    public int seat;
    public int seatIndex;
    public int startTime;
    public int pointLimit;
    public int fallbackValue;
    public int phase;
    public String title;
    public Player[] players = new Player[3];
    public boolean isOpen;
    public boolean isFinal;
    public boolean isAutomatic;
    public boolean isSpecial;
    public boolean isPaused;
    public boolean isTournament;
    public boolean finished;
    public Vector<String> names;
    public int kind;
    public long timestamp;

    public final int computeStake() {
        if (isTournament) {
            // Labels are matched by substring in this order, so a label containing "2.5" wins over
            // later patterns; a tournament label matching none falls through to the kind and seat
            // rules below.
            if (stakeLabel.indexOf("2.5") >= 0)
                return 250;
            else if (stakeLabel.indexOf("5 ") >= 0)
                return 500;
            else if (stakeLabel.indexOf("10 ") >= 0)
                return 1000;
            else if (stakeLabel.indexOf("20 ") >= 0)
                return 2000;
            else if (stakeLabel.indexOf("Jackpot") >= 0) {
                return 500;
            }
        } else if (kind == SkatConstants.optionThird && seat == 2) {
            return fallbackValue;
        }

        // Outside tournaments, optionSecond gives 0; optionThird maps seats 0, 1, 6 to 250, 500,
        // 1000 and any other seat to fallbackValue; every other kind maps seats 0, 3, 4 to 0, 5, 1
        // and any other seat to 2. E.g. optionThird with seat 6 gives 1000.
        return (kind == SkatConstants.optionSecond ? 0 : (kind == SkatConstants.optionThird ? (seat == 0 ? 250 : (seat == 1 ? 500 : (seat == 6 ? 1000 : fallbackValue))) : (seat == 0 ? 0 : (seat == 3 ? 5 : (seat == 4 ? 1 : 2)))));
    }

    public final String formatValue() {
        // 0 shows as dashes, 5 gets a fixed text, and any other stake goes through ChatManager's
        // money formatter.
        if (computeStake() == 0)
            return "---";

        else if (computeStake() == 5)
            return "0,5 Cent";
        else {
            return ChatManager.getInstance().formatMoneyCr(
                    computeStake());
        }
    }

    public final int countPlayers() {
        int count = 0;

        for (int i = 0; i < 3; i++) {
            if (players[i] != null) {
                count++;
            }
        }

        return count;
    }

    public GameTable() {
        // a simple game table constructor
        java.util.Arrays.fill(players, null);

        // An empty label matches none of the tournament patterns, so a labelless tournament table
        // falls through to the kind and seat rules.
        stakeLabel = "";
    }

    /**
     * Precedence is automatic first, then tournament with the round appended, then kind; under
     * optionThird the seats with fixed stakes (0, 1, 6) get the table number appended.
     */
    public final String getTableTitle() {
        if (isAutomatic) {
            return ChatManager.getInstance().getContext().getString(R.string.automatic_game_table_header);
        } else if (isTournament) {
            return ChatManager.getInstance().getContext().getString(R.string.tournament) + tournamentRound;
        } else {
            if (kind == SkatConstants.optionSecond) {
                return ChatManager.getInstance().getContext().getString(R.string.DSKV);
            } else if (kind == SkatConstants.optionThird) {
                if (seat == 0 || seat == 1 || seat == 6) {
                    return ChatManager.getInstance().getContext().getString(R.string.DSKV) + tableNumber;
                } else {
                    return ChatManager.getInstance().getContext().getString(R.string.tournament);
                }

            } else {
                return ChatManager.getInstance().getContext().getString(R.string.KNEIPE);
            }
        }
    }
}
