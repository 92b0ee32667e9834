/*
 * Plain holder for one player's score values: public fields, with every int starting at zero and
 * both strings empty, and setters for most fields.
 */
package de.jaltavik.mobile.android.base.canasta.game.cards;

public final class PlayerScore {
    /**
     * Neither name nor start has a setter, so both are set only through the public field.
     */
    public String name = "";
    public String description = "";
    public int round;
    public int total;
    public int bonus;
    public int penalty;
    public int count;
    public int start;
    public int limit;
    public int minimum;
    /**
     * Only name, description and count have getters; the other fields are read directly.
     */
    public final String getName() {
        return name;
    }
    public final String getDescription() {
        return description;
    }
    public final void setDescription(String description) {
        this.description = description;
    }
    public final void setRound(int round) {
        this.round = round;
    }
    public final void setTotal(int total) {
        this.total = total;
    }
    public final void setBonus(int bonus) {
        this.bonus = bonus;
    }
    public final void setPenalty(int penalty) {
        this.penalty = penalty;
    }
    public final void setMinimum(int minimum) {
        this.minimum = minimum;
    }
    public final int getCount() {
        return count;
    }
    public final void setCount(int count) {
        this.count = count;
    }
    public final void setLimit(int limit) {
        this.limit = limit;
    }
}
