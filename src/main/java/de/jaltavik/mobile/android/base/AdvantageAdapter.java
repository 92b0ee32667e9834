/*
 * Shows a list of strings, one row per entry. A row layout is inflated only when no recycled row
 * is offered. The single row whose position equals highlightIndex gets yellow text and a yellow
 * rounded border; every other row gets white text and a white border.
 */
package de.jaltavik.mobile.android.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AdvantageAdapter extends ArrayAdapter<String> {
	private static final String TAG = AdvantageAdapter.class.getName();
	/**
	 * highlightIndex is compared with the row position only, so a value outside the list range,
	 * such as -1, leaves every row white.
	 */
	private int layoutResId, highlightIndex;
	private Context context;

    public AdvantageAdapter(Context context, int textViewResourceId, List<String> entries, int highlightIndex) {
        super(context, textViewResourceId, entries);
        this.layoutResId = textViewResourceId;
        this.highlightIndex = highlightIndex;
        this.context = context;
    }
    
    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if (convertView == null) {
    		// Inflating against the parent with attachToRoot false keeps the parent's layout
    		// params but leaves adding the row to the list.
    		convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        }
    	String advantage = this.getItem(position);

    	TextView textView = (TextView)convertView.findViewById(R.id.advantages_text);
    	textView.setText(advantage);
    	textView.setTextColor(position == highlightIndex ? Color.YELLOW : Color.WHITE);

    	LinearLayout cl = (LinearLayout)convertView.findViewById(R.id.advantages_border);
    	cl.setBackgroundDrawable(position == highlightIndex ? context.getResources().getDrawable(R.drawable.round_yellow_border) : context.getResources().getDrawable(R.drawable.round_white_border));
  	  
    	return convertView;
    }
}
