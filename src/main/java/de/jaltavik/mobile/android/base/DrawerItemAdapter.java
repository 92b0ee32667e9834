/*
 * Renders each drawer menu row by reusing or inflating the row layout and highlighting the entry
 * at the activity's current position. The title and icon come from two-element id arrays, choosing
 * between them by ChatManager.isHidden, and a counter badge shows for ranks 1 to 3. Kind 1 items
 * and items with an empty title show the header layout instead of the item layout.
 */
package de.jaltavik.mobile.android.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.ChatManager;

import java.util.List;

public class DrawerItemAdapter extends ArrayAdapter<MainDrawerActivity.DrawerItem> {

	private final static String TAG = DrawerItemAdapter.class.getName(); 

	private MainDrawerActivity drawerActivity;
	private int layoutResId;
	
	public DrawerItemAdapter(final Context context, final int textViewResourceId,
			final List<MainDrawerActivity.DrawerItem> objects, final MainDrawerActivity drawerActivity) {
		super(context, textViewResourceId, objects);
		this.layoutResId = textViewResourceId;
		this.drawerActivity = drawerActivity;
		
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View view;

		// A recycled row is reused as is, so every view state set below must be set on each call.
		if(convertView == null){
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            view = vi.inflate(layoutResId, parent, false);
        } else {
        	view = convertView;
        }
		
		final RelativeLayout headerView = (RelativeLayout) view.findViewById(R.id.main_drawer_header_layout);
		final RelativeLayout itemView = (RelativeLayout) view.findViewById(R.id.main_drawer_item_layout);
		// Only the row at drawerActivity.currentPosition gets the pressed background.
		itemView.setBackgroundResource(position == drawerActivity.currentPosition ? R.drawable.side_menu_button_pressed
				: R.drawable.side_menu_button);
		
		final MainDrawerActivity.DrawerItem item = getItem(position);
		
		// If the second title id is 0, the first id is always used. Otherwise hidden users get the
		// first title and all others get the second.
		final TextView name = (TextView) view.findViewById(R.id.main_drawer_item_name);
		// kind 1 is a section header without title or icon
		final String itemName = item.kind == 1 ? ""
				: (item.titleIds[1] == 0 ? drawerActivity.getString(item.titleIds[0])
						: drawerActivity.getString(ChatManager.getInstance().isHidden() ? item.titleIds[0] : item.titleIds[1]));
		name.setText(itemName);

		final ImageView iconView = (ImageView) view.findViewById(R.id.main_drawer_item_image);
		// The icon follows the same two-id rule as the title, and a result of 0 clears the image.
		// Expanded items are indented by a left margin of 50 instead of 10.
		final int imageResource = item.kind == 1 ? 0
				: (item.iconIds[1] == 0 ? item.iconIds[0]
						: (ChatManager.getInstance().isHidden() ? item.iconIds[0] : item.iconIds[1]));
		if (imageResource > 0) {
			iconView.setImageResource(imageResource);
		} else {
			iconView.setImageBitmap(null);
		}
		((RelativeLayout.LayoutParams) iconView.getLayoutParams()).leftMargin = item.expanded ? 50 : 10;

		final RelativeLayout counterView = (RelativeLayout) view.findViewById(R.id.main_drawer_item_counter);
		// Ranks 2 and 3 use the alternate bullet background.
		final int counterImageKind = item.rank == 2 || item.rank == 3 ? R.drawable.app_icon_tabbar_messagebullet01 : R.drawable.app_icon_tabbar_messagebullet;
		counterView.setBackgroundResource(counterImageKind);
		final TextView counterText = (TextView) view.findViewById(R.id.main_drawer_item_counter_text);
		// Ranks other than 1 to 3 keep -1, and values of 0 or below hide the badge.
		int counter = -1;
		switch(item.rank) {
			case 1:
				counter = ChatManager.getInstance().countOpenChats();
				break;
			case 2:
				counter = ChatManager.getInstance().blockedNames.size();
				break;
			case 3:
				counter = ChatManager.getInstance().requestUsers.size();
				break;
		}
		counterView.setVisibility(counter <= 0 ? View.INVISIBLE : View.VISIBLE);

		// Single-digit counts are padded with a space on each side, so 7 becomes " 7 " while 12
		// stays "12".
		final String counterTextString = (counter < 10 ? " " : "") + counter + (counter < 10 ? " " : "");
		counterText.setText(counterTextString);
		
		// An empty title shows the header layout and hides the item layout.
		headerView.setVisibility(itemName.length() == 0 ? View.VISIBLE : View.GONE);
		itemView.setVisibility(itemName.length() != 0 ? View.VISIBLE : View.GONE);

		return(view);
	}
	
}
