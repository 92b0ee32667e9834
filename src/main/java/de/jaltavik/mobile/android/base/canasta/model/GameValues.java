/*
 * Plain holder for an index, a label, a rank and a value. Only value and label have getters, so
 * rank can be set but not read from outside; index and label are also public fields.
 */
package de.jaltavik.mobile.android.base.canasta.model;

public final class GameValues {
    public int index;
    public String label;
    private int rank;
    private int value;

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setRank(int rank) {
        this.rank = rank;
    }

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }
}
