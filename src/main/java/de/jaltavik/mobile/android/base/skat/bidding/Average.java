package de.jaltavik.mobile.android.base.skat.bidding;

public final class Average
{
    public String name;
    public int points;
    private int total;
    private int count;
    public float average;
    
    public Average()
    {
        name = "";
    }
    
    public Average(String name, int total, int count, int points)
    {
        this.name = name;
        this.total = total;
        this.count = count;
        this.points = points;
        // A count of 0 is treated as 1, so no division by zero occurs: total 7, count 0 gives 7.0.
        // Rounded to one decimal, as a ranking shows it.
        average = Math.round(10f*total/Math.max(count, 1))/10f;
    }
}
