/*
 * Holds Knobel table data in public fields, filled by whichever constructor suits the source, and
 * scores dice against a category. scoreCategory merges fixed values from a vector with the rolled
 * dice that are not negative into five face values. It then scores by category number: 0 to 5 sum
 * the faces equal to category + 1, 9 and 10 are three and four of a kind worth the sum of all
 * dice, 11 is a full house worth 25, 12 and 13 are runs worth 30 and 40, 14 is five of a kind
 * worth 50, 15 is the plain sum, and any other number gives -1. The merged values must come to
 * exactly five faces from 1 to 6; more than five overflows the array.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

import java.util.Vector;

public final class KnobelTable {
    public int kind;
    public String title;
    public int low;
    public float ratio;
    public int count;
    public boolean open;
    public String name;
    public int id;
    public String startTime;
    public String endTime;
    public Vector<String> players;
    public int minAmount;
    public int playerCount;
    public float factor;
    public int slots;
    public int[] dice;
    public Vector seats;
    public boolean full;

    public KnobelTable() {
    }

    public KnobelTable(int id) {
        this.id = id;
        // Nineteen slots start at -1, which marks them as empty, matching scoreCategory's rule of
        // skipping negative dice.
        dice = new int[19];
        for (int i = 0; i < dice.length; i++) {
            dice[i] = -1;
        }
    }

    public KnobelTable(int id, String name, int minAmount, int playerCount, float factor, int kind, int slots) {
        this.id = id;
        this.name = name;
        this.minAmount = minAmount;
        this.playerCount = playerCount;
        this.factor = factor;
        this.kind = kind;
        this.slots = slots;
    }

    public KnobelTable(int kind, String name, int id, int startYear, int startMonth, int startDay, int startHour, int startMinute, int endYear, int endMonth, int endDay, int endHour, int endMinute, Vector players, Vector seats, boolean full) {
        this.kind = kind;
        this.name = name;
        this.id = id;
        startTime = formatTime(startYear, startMonth, startDay, startHour, startMinute);
        endTime = formatTime(endYear, endMonth, endDay, endHour, endMinute);
        this.players = players;
        this.seats = seats;
        this.full = full;
    }

    private static String formatTime(int year, int month, int day, int hour, int minute) {
        StringBuffer sb = new StringBuffer();
        // Minute and month are zero-padded to two digits, while hour, day and year are not; for
        // example, hour 9 with minute 7 gives "9:07".
        sb.append(hour).append(minute < 10 ? ":0" : ":").append(minute).append(" ");
        return sb.append(day).append(month < 10 ? ".0" : ".").append(month).append(".").append(year).toString();
    }

    public static int scoreCategory(int category, int[] dices, Vector constants) {
        int points = 0;
        int[] dots = new int[5];
        int size = constants.size();
        int s = 0;
        // Fixed values fill the front of the array, and s carries on so the rolled dice follow
        // them.
        for (; s < size; s++) {
            dots[s] = (Integer) constants.elementAt(s);
        }
        for (int i = 0; i < dices.length; i++) {
            if (dices[i] >= 0) {
                dots[s] = dices[i];
                s++;
            }
        }
        // For example, category 2 scores threes: faces {3,3,5,1,3} give 9.
        if (category >= 0 && category <= 5) {
            category++;
            points = 0;
            for (s = 0; s < 5; s++) {
                if (dots[s] == category) {
                    points += category;
                }
            }
        } else if (category == 9) {
            points = scoreOfAKind(3, dots);
        } else if (category == 10) {
            points = scoreOfAKind(4, dots);
        } else if (category == 11) {
            // Index 0 stays unused for valid faces; a full house needs one face exactly twice and
            // another exactly three times, so five of a kind does not count.
            int[] histogram = new int[]{0, 0, 0, 0, 0, 0, 0};
            for (int i = 0; i < 5; i++) {
                histogram[dots[i]]++;
            }
            boolean pair = false;
            boolean threeOfAKind = false;
            for (int i = 1; i < 7; i++) {
                if (histogram[i] == 2) {
                    pair = true;
                } else if (histogram[i] == 3) {
                    threeOfAKind = true;
                }
            }
            if (pair && threeOfAKind) {
                points = 25;
            } else {
                points = 0;
            }
        } else if (category == 12) {
            points = scoreRun(4, dots);
        } else if (category == 13) {
            points = scoreRun(5, dots);
        } else if (category == 14) {
            if (scoreOfAKind(5, dots) > 0) {
                points = 50;
            }
        } else if (category == 15) {
            for (int i = 0; i < 5; i++) {
                points += dots[i];
            }
        } else {
            points = -1;
        }
        return points;
    }

    /**
     * If any face reaches x copies, the sum of all five faces is returned; for example,
     * {4,4,4,2,6} with x = 3 gives 20, otherwise 0.
     */
    private static int scoreOfAKind(int x, int[] dots) {
        int[] histogram = new int[]{0, 0, 0, 0, 0, 0, 0};
        int points = 0;
        boolean found = false;
        for (int i = 0; i < 5; i++) {
            points += dots[i];
            histogram[dots[i]]++;
            if (histogram[dots[i]] >= x) {
                found = true;
            }
        }
        return found ? points : 0;
    }

    /**
     * Counts consecutive faces present from 1 up to 6; for example, {1,2,3,4,6} reaches a run of 4
     * at face 4 and scores 30 when x is 4.
     */
    private static int scoreRun(int x, int[] dots) {
        int[] histogram = new int[]{0, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < 5; i++) {
            histogram[dots[i]]++;
        }
        int run = 0;
        for (int i = 1; i < 7; i++) {
            if (histogram[i] > 0) {
                run++;
                if (run >= x) {
                    return x == 4 ? 30 : 40;
                }
            } else {
                run = 0;
            }
        }
        return 0;
    }
}
