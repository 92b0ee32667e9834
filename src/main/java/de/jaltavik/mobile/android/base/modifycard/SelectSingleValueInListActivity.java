/*
 * Lets the user pick one entry of the string array named by ChatManager.listArrayResId and stores
 * its index in the profile field tied to that array. onCreate maps the array resource to a field
 * and loads its index. onListItemClick moves the single choice, and the adapter draws the check
 * mark on the chosen row. onPause writes the index back through the same mapping and saves the
 * visiting card when it changed.
 */
package de.jaltavik.mobile.android.base.modifycard;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.ArrayList;
import java.util.List;

public class SelectSingleValueInListActivity extends ListActivity {
    private final static String TAG = SelectSingleValueInListActivity.class.getName();

    private SingleChoiceAdapter adapter;
    /**
     * Index of the chosen row, or -1 when none is chosen.
     */
    private int selection;
    private int initialSelection;
    private Profile profile;

    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.string_select);

	profile = ChatManager.getInstance().findUserByName(ChatManager.getInstance().myNickname);
	if (profile == null) {
	    finish();
	    return;
	}

	String[] vals = getResources().getStringArray(ChatManager.getInstance().listArrayResId);
	// Starts at -1, so an unmapped array or a stored index outside 0 to length-1 shows no row
	// ticked.
	selection = -1;
	// Each selector array maps to one profile field; for example, genderList_selector maps to
	// minAge. The same chain in onPause must stay in step with this one.
	if (ChatManager.getInstance().listArrayResId == R.array.genderList_selector) {
	    // The stored index must lie inside the array; with 3 entries, only 0, 1 and 2 are taken.
	    if (profile.minAge >= 0 && profile.minAge < vals.length)
		selection = profile.minAge;
	} else if (ChatManager.getInstance().listArrayResId == R.array.familyList_selector) {
	    if (profile.selectedIndex >= 0 && profile.selectedIndex < vals.length)
		selection = profile.selectedIndex;
	} else if (ChatManager.getInstance().listArrayResId == R.array.eyeList_selector) {
	    if (profile.friendCount >= 0 && profile.friendCount < vals.length)
		selection = profile.friendCount;
	} else if (ChatManager.getInstance().listArrayResId == R.array.hairList_selector) {
	    if (profile.focusIndex >= 0 && profile.focusIndex < vals.length)
		selection = profile.focusIndex;
	} else if (ChatManager.getInstance().listArrayResId == R.array.searchList_selector) {
	    if (profile.dragIndex >= 0 && profile.dragIndex < vals.length)
		selection = profile.dragIndex;
	} else if (ChatManager.getInstance().listArrayResId == R.array.searchForList_selector) {
	    if (profile.dropIndex >= 0 && profile.dropIndex < vals.length)
		selection = profile.dropIndex;
	}
	// Kept so onPause saves only when the choice moved.
	initialSelection = selection;
	ArrayList<String> list = new ArrayList<String>(vals.length);
	for (int i = 0; i < vals.length; i++) {
	    list.add(vals[i]);
	}

	adapter = new SingleChoiceAdapter(this, list);
	setListAdapter(adapter);
    }

    @Override
    protected void onResume() {
	ChatManager.getInstance().currentActivity = this;
	if (ConnectionService.getInstance().shouldForceLogon() == true)
	    ChatManager.getInstance().openLogon();
	else {
	    if (ChatManager.getInstance().isSpecialHidden()) {
		ChatManager.getInstance().showPaymentActivity(this);
	    }
	}

	LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout1);
	layout.setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));

	super.onResume();
    }

    @Override
    protected void onPause() {
	// An untouched -1 stays equal to initialSelection, and clicks only set indexes of 0 or more,
	// so no field is set to -1 here.
	if (selection != initialSelection) {
	    if (ChatManager.getInstance().listArrayResId == R.array.genderList_selector) {
		profile.minAge = selection;
	    } else if (ChatManager.getInstance().listArrayResId == R.array.familyList_selector) {
		profile.selectedIndex = selection;
	    } else if (ChatManager.getInstance().listArrayResId == R.array.eyeList_selector) {
		profile.friendCount = selection;
	    } else if (ChatManager.getInstance().listArrayResId == R.array.hairList_selector) {
		profile.focusIndex = selection;
	    } else if (ChatManager.getInstance().listArrayResId == R.array.searchList_selector) {
		profile.dragIndex = selection;
	    } else if (ChatManager.getInstance().listArrayResId == R.array.searchForList_selector) {
		profile.dropIndex = selection;
	    }
	    // The save runs after any change, even when the array matches none of the mapped fields.
	    ChatManager.getInstance().saveVisitingCard(profile);
	}
	super.onPause();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
	super.onListItemClick(l, v, position, id);

	// Tapping the chosen row again keeps it, so a choice can be moved but not cleared.
	if (position != selection) {
	    selection = position;
	    adapter.notifyDataSetChanged();
	}
    }

    @Override
    protected void onStart() {
	((MainApplication) getApplication()).sendScreenView("SelectSingleValueInListActivity");
	super.onStart();
    }

    /**
     * Rows compare their position with the outer selection field, so notifyDataSetChanged redraws
     * the marks.
     */
    public final class SingleChoiceAdapter extends ArrayAdapter<String> {

	public SingleChoiceAdapter(Context context, List<String> objects) {
	    super(context, 0, objects);
	}

	@Override
	public final View getView(int position, View v, ViewGroup parent) {

	    // Reuses a recycled row view when the list hands one in.
	    if (v == null) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		v = inflater.inflate(R.layout.string_select_entry, parent, false);
	    }

	    String currentItem = getItem(position);

	    TextView tv = (TextView) v.findViewById(R.id.string_select_entry_name);
	    tv.setText(currentItem);

	    ImageView iv = (ImageView) v.findViewById(R.id.string_select_entry_check);
	    boolean isSet = position == selection;
	    iv.setVisibility(isSet == true ? View.VISIBLE : View.INVISIBLE);
	    v.requestLayout();
	    return v;
	}
    }
}
