/*
 * Supplies the rows of the macro list: each entry string is placed in the name TextView of a
 * macro_select_entry row, and rows handed back by the list are reused.
 */
package de.jaltavik.mobile.android.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public final class MacroAdapter extends ArrayAdapter<String> {
    /**
     * Passes 0 as the layout resource because getView inflates its own row layout and never uses
     * the ArrayAdapter default.
     */
    public MacroAdapter(Context context, List<String> entries) {
        super(context, 0, entries);
    }

	@Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.macro_select_entry, parent,
                    false);

        final String text = getItem(position);

        TextView nameTextView = (TextView) convertView.findViewById(R.id.string_select_entry_name);
        nameTextView.setText(text);

        convertView.requestLayout();
        return convertView;
    }
}
