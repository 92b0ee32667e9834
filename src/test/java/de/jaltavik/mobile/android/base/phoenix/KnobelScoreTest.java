/*
 * Checks KnobelTable.scoreCategory, which scores a category from the dice on the table plus the
 * kept dice and returns -1 for a number that is no category.
 */
package de.jaltavik.mobile.android.base.phoenix;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import de.jaltavik.mobile.android.base.phoenix.knobel.KnobelTable;

/** The score sheet's points per category, for the kept dice plus the dice on the table. */
public class KnobelScoreTest {

    /**
     * No kept dice are passed, so only the five given values count.
     */
    private static int score(int category, int... dots) {
        return KnobelTable.scoreCategory(category, dots, new Vector<Integer>());
    }

    @Test
    public void upperCategoriesCountTheirFaceAndKeptDiceCountToo() {
        // Category 0 counts ones and finds three, giving 3; category 1 counts twos and finds none.
        assertEquals(3, score(0, 1, 1, 3, 4, 1));
        assertEquals(0, score(1, 1, 1, 3, 4, 1));
        // two sixes kept, the rest on the table with empty (-1) slots between them
        Vector<Integer> kept = new Vector<Integer>(Arrays.asList(6, 6));
        // Slots holding -1 are skipped. Sixes are the 6 on the table plus the 6 and 6 kept, giving
        // 18; category 15 adds every die, 6 + 2 + 3 + 6 + 6 = 23.
        assertEquals(18, KnobelTable.scoreCategory(5, new int[] {6, -1, 2, -1, 3, -1}, kept));
        assertEquals(23, KnobelTable.scoreCategory(15, new int[] {6, -1, 2, -1, 3, -1}, kept));
    }

    @Test
    public void lowerCategoriesNeedTheirPattern() {
        assertEquals(15, score(9, 4, 4, 4, 1, 2));   // three of a kind: the sum
        assertEquals(0, score(10, 4, 4, 4, 1, 2));   // not four
        // 4 + 4 + 4 + 4 + 1 = 17.
        assertEquals(17, score(10, 4, 4, 4, 4, 1));
        assertEquals(25, score(11, 2, 3, 2, 3, 3));  // full house
        assertEquals(0, score(11, 2, 2, 2, 2, 3));
        // 2, 3, 4, 5 is a run of four even with a second 3, while 1, 2, 3, 5, 6 breaks at 4.
        assertEquals(30, score(12, 2, 3, 3, 4, 5));  // a run of four, a doubled die in it
        assertEquals(0, score(12, 1, 2, 3, 5, 6));
        assertEquals(40, score(13, 6, 2, 3, 4, 5));
        assertEquals(0, score(13, 2, 3, 3, 4, 5));
        assertEquals(50, score(14, 5, 5, 5, 5, 5));
        assertEquals(0, score(14, 5, 5, 5, 5, 4));
        assertEquals(-1, score(7, 5, 5, 5, 5, 4));   // no such category
    }
}
