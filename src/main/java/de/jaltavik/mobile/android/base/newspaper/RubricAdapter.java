/*
 * Binds Rubric entries into rows showing name and icon; tapping a row opens
 * NewsPaperArticleListActivity for that rubric. Rows are built like those of ArticleAdapter, with
 * the Rubric kept as the view tag for the click handler.
 */
package de.jaltavik.mobile.android.base.newspaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;

import java.util.List;

public class RubricAdapter extends ArrayAdapter<Rubric> {
	private static final String TAG = RubricAdapter.class.getName();
	
	private int layoutId;
	
	public RubricAdapter(final Context context, final int textViewResourceId, final List<Rubric> entries) {
		super(context, textViewResourceId, entries);
		layoutId = textViewResourceId;
	}
	
	@Override
	public boolean areAllItemsEnabled() { return true; }
	
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View view;
		
		if(position >= getCount()) {
			view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
			view.setBackgroundResource(R.drawable.cell);
		}
		else {
			final Rubric entry = getItem(position);
			// A recycled view is reused only if it contains the rubric name view, so a row
			// inflated from another layout is replaced by a fresh one.
			view = convertView != null && convertView.findViewById(R.id.newspaper_rubric_name) != null? convertView : LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
			
			view.setTag(entry);
			view.setClickable(true);
			view.setFocusable(true);
			view.setBackgroundDrawable(ChatManager.getInstance().getCellDrawable());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(final View v) {
					final Rubric entry = (Rubric)v.getTag();
					final Intent intent = new Intent(getContext(), NewsPaperArticleListActivity.class);
			    	// The list receives the rubric id minus one: the entry with id 11 opens rubric
			    	// "10".
			    	intent.putExtra("rubric", (entry.id - 1) + "");
					getContext().startActivity(intent);
				}
			});
			
			TextView xView = (TextView)view.findViewById(R.id.newspaper_rubric_name);
			xView.setText(entry.name);
			xView.setTextColor(Color.WHITE);
			
			ImageButton xButton = (ImageButton)view.findViewById(R.id.newspaper_rubric_image);
			xButton.setImageResource(entry.iconResId);
			// The icon button drops its own click handling so taps on it are not consumed by the
			// button and reach the row's listener.
			xButton.setOnClickListener(null);
			xButton.setClickable(false);
		}		
		
		return view;
	}
}
