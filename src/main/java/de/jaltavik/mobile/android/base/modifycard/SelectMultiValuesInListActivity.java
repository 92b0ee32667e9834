/*
 * Lets the user tick up to five entries of the string array that ChatManager.listArrayResId names,
 * kept as a bit mask in the profile's anchorIndex. Bit i of selection stands for row i.
 * onListItemClick flips bits, and the adapter draws a check mark on each row whose bit is set.
 * onPause saves the mask only when it differs from the one loaded.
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
import android.widget.Toast;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.ArrayList;
import java.util.List;

public class SelectMultiValuesInListActivity extends ListActivity {
    private final static String TAG = SelectMultiValuesInListActivity.class.getName();

    private MultiChoiceAdapter adapter;
    /**
     * Bit mask of ticked rows; for example, 0b1011 ticks rows 0, 1 and 3.
     */
    private int selection;
    /**
     * Mask as loaded, so onPause saves only real changes.
     */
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
	selection = 0;
	selection = profile.anchorIndex;
	initialSelection = selection;
	ArrayList<String> list = new ArrayList<String>(vals.length);
	for (int i = 0; i < vals.length; i++) {
	    list.add(vals[i]);
	}

	adapter = new MultiChoiceAdapter(this, list);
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
	if (selection != initialSelection) {
	    profile.anchorIndex = selection;
	    ChatManager.getInstance().saveVisitingCard(profile);
	}
	super.onPause();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
	super.onListItemClick(l, v, position, id);
	String[] vals = getResources().getStringArray(ChatManager.getInstance().listArrayResId);
	int markedCent = 0;
	boolean isSet = false;
	// Counts ticked rows and stops early once the tapped row is found ticked. When the tapped row
	// is not ticked, the loop runs to the end, so markedCent holds the full count.
	for (int i = 0; i < vals.length; i++) {
	    int idx = 1 << i;
	    if ((idx & selection) > 0) {
		markedCent++;
		if (i == position) {
		    isSet = true;
		    break;
		}
	    }
	}

	if (isSet) {
	    // Clearing a bit needs no limit check. For example, 0b1011 with row 1 tapped becomes
	    // 0b1001.
	    selection = selection & ~(1 << position);

	    // Redraws the rows so getView shows the new check marks.
	    adapter.notifyDataSetChanged();
	} else {
	    // Adds the bit only while fewer than five are ticked. For example, 0b1011 with row 2
	    // tapped becomes 0b1111. A tap that would make a sixth shows a toast and changes nothing.
	    if (markedCent < 5) {
		selection = selection | (1 << position);
		adapter.notifyDataSetChanged();
	    } else {
		Toast.makeText(this, R.string.onlyfivehobbies, Toast.LENGTH_SHORT).show();
	    }
	}
    }

    @Override
    protected void onStart() {
	((MainApplication) getApplication()).sendScreenView("SelectMultiValuesInListActivity");
	super.onStart();
    }

    /**
     * Rows read the outer selection field directly, so notifyDataSetChanged is all a change needs.
     */
    public final class MultiChoiceAdapter extends ArrayAdapter<String> {

	public MultiChoiceAdapter(Context context, List<String> objects) {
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
	    // The bit at the row's position decides whether the check mark shows.
	    boolean isSet = ((1 << position) & selection) > 0;
	    iv.setVisibility(isSet == true ? View.VISIBLE : View.INVISIBLE);
	    v.requestLayout();
	    return v;
	}
    }
}
