/*
 * Holds the settings and display data for one scheduled backgammon table or tournament slot. The
 * full constructor fills the core game settings, while the date parts, player arrays and text
 * fields are assigned directly by callers. formatDateTime derives dateTimeText from the day,
 * month, year, hour and minute fields, so those must be set before calling it. getEloBackground
 * maps the elo value to a coloured badge drawable.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon;

import de.jaltavik.mobile.android.base.R;

public final class TableSchedule {

    public int id;

    public int seats;

    public String label;

    public int entryFee;

    public int prize;

    public float chance;

    public int startMinute;

    public int startHour;

    public int startDay;

    public int roundCount;

    public String dateTimeText;

    public int elo;

    public int rating;

    public String title;

    public String subtitle;

    /**
     * These arrays are sized for two entries when the object is created, so each holds data for
     * two players.
     */
    public String[] playerNames = new String[2];

    public int[] playerRankings = new int[2];

    public int[] playerElos = new int[2];

    public int[] playerMobile = new int[2];

    public int hour;

    public int minute;

    public int endMinute;

    public int year;

    public int month;

    public int day;

    public int slotCount;

    public boolean isActive;

    public TableSchedule(int _id, int _seats, String _label, int _entryFee, int _prize,
            float _chance, int _startMinute, int _startHour, int _startDay, int _roundCount,
            int _elo, int _rating) {
        super();
        this.id = _id;
        this.seats = _seats;
        this.label = _label;
        this.entryFee = _entryFee;
        this.prize = _prize;
        this.chance = _chance;
        this.startMinute = _startMinute;
        this.startHour = _startHour;
        this.startDay = _startDay;
        this.roundCount = _roundCount;
        this.elo = _elo;
        this.rating = _rating;
    }

    /**
     * Leaves every number at zero, every string null and the player arrays at their initial size;
     * callers fill the fields afterwards.
     */
    public TableSchedule() {
    }

    /**
     * Builds dateTimeText as "dd.MM.yy HH:mm".
     */
    public final void formatDateTime() {
        // Each part below 10 gets a leading zero, and the year is shortened by subtracting 2000
        // before padding. For example, hour 9 and minute 7 end the text with "09:07".
        StringBuffer sb = new StringBuffer();
        if (day < 10) {
            sb.append("0");
        }
        sb.append(day + ".");
        if (month < 10) {
            sb.append("0");
        }
        sb.append(month + ".");
        if ((year - 2000) < 10) {
            sb.append("0");
        }
        sb.append((year - 2000) + " ");
        if (hour < 10) {
            sb.append("0");
        }
        sb.append(hour + ":");
        if (minute < 10) {
            sb.append("0");
        }
        sb.append(minute);
        dateTimeText = sb.toString();
    }

    /**
     * @return Background ressource
     */
    public final int getEloBackground() {
        // Green is the default for elo below 1500. Each following hundred-point band moves to
        // yellow, orange and purple, and 1800 and above is red. For example, elo 1650 falls in the
        // 1600–1699 band and returns the orange background.
        int result = R.drawable.bg_elo_green;
        if (elo >= 1500 && elo < 1600) {
            result = R.drawable.bg_elo_yellow;
        } else if (elo >= 1600 && elo < 1700) {
            result = R.drawable.bg_elo_orange;
        } else if (elo >= 1700 && elo < 1800) {
            result = R.drawable.bg_elo_purple;
        } else if (elo >= 1800) {
            result = R.drawable.bg_elo_red;
        }
        return result;
    }
}
