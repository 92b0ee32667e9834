/*
 * Binds Article entries into list rows and opens the sender's card when a row is tapped. getView
 * fills the sender, creation time and text views and stores the Article as the row's tag for the
 * click handler. It also reports each bound position to the Callback, which the owning list uses
 * to decide when to request more articles. The Callback also supplies the current rubric, which
 * only affects the sender's text color.
 */
package de.jaltavik.mobile.android.base.newspaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.ReadCardActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Profile;

import java.util.List;

public class ArticleAdapter extends ArrayAdapter<Article> {
	private static final String TAG = ArticleAdapter.class.getName();
	
	private int layoutId;
	private Callback listener;
	
	/**
	 * onItemShown is invoked on every bind, including rebinds of rows scrolled back into view.
	 */
	public static interface Callback {
		public void onItemShown(int itemIndex);
		public int getRubric();
	}
	
	public ArticleAdapter(final Context context, final int textViewResourceId, final List<Article> entries, final Callback listener) {
		super(context, textViewResourceId, entries);
		layoutId = textViewResourceId;
		this.listener = listener;
	}
	
	@Override
	public boolean areAllItemsEnabled() { return true; }
	
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View view;
		
		// Only reached for a position past the item count; such a row gets a plain cell background
		// and no data, click handler or callback.
		if(position >= getCount()) {
			view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
			view.setBackgroundResource(R.drawable.cell);
		}
		else {
			final Article entry = getItem(position);
			view = convertView != null? convertView : LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
			
			// The click handler reads the Article from this tag, so the tag must be set on every
			// bind, recycled views included.
			view.setTag(entry);
			view.setClickable(true);
			view.setFocusable(true);
			view.setBackgroundDrawable(ChatManager.getInstance().getCellDrawable());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(final View v) {
					final Article entry = (Article)v.getTag();
					// A sender with no known profile gets one created before the card is opened.
					Profile profile = ChatManager.getInstance().findUserByName(entry.sender);
					if(profile == null) profile = ChatManager.getInstance().createUser(entry.sender);
					
					final Intent intent = new Intent(getContext(), ReadCardActivity.class);
					intent.putExtra("username", profile.name);
					if(!ChatManager.getInstance().isHidden()) intent.putExtra("disable_write_button", "disable_write_button");
					
					// The chosen profile is stored on the shared ChatManager before the card
					// activity starts.
					ChatManager.getInstance().myUser = profile;
					getContext().startActivity(intent);
				}
			});
			
			TextView xView = (TextView)view.findViewById(R.id.newspaper_article_list_sender);
			xView.setText(entry.sender);
			xView.setTextColor(listener.getRubric() == 10? Color.YELLOW : Color.WHITE);
			
			xView = (TextView)view.findViewById(R.id.newspaper_article_list_created);
			xView.setText(entry.created);
			xView.setTextColor(Color.WHITE);
			
			xView = (TextView)view.findViewById(R.id.newspaper_article_list_text);
			xView.setText(entry.text);xView.setTextColor(Color.BLACK);
			
			// Called after the row is filled; the list activity uses this index to fetch the next
			// page as the user nears the end.
			listener.onItemShown(position);
		}		
		
		return view;
	}
}
