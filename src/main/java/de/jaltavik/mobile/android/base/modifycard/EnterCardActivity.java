/*
 * Lets the user edit the bio text of their own profile, which is looked up in ChatManager by the
 * current nickname. onCreate fills the field from the profile. onResume sends the user to logon or
 * to the payment screen when ChatManager calls for it, and sets the backdrop. onPause writes a
 * changed, trimmed and capped bio back and saves the visiting card.
 */
package de.jaltavik.mobile.android.base.modifycard;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class EnterCardActivity extends Activity {

    private final static String TAG = EnterCardActivity.class.getName();
    private Profile profile;
    private EditText aboutField;

    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.enter_text);

	profile = ChatManager.getInstance().findUserByName(ChatManager.getInstance().myNickname);
	// Finishing here keeps the later callbacks, all of which read profile, from running.
	if (profile == null) {
	    finish();
	    return;
	}

	TextView aboutHeader = (TextView) findViewById(R.id.enter_text_header);
	aboutHeader.setText(R.string.about_me);
	aboutField = (EditText) findViewById(R.id.enter_text_editText);
	aboutField.setText(profile.getBio());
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
	// The comparison ignores case, so an edit that changes only letter case is not saved.
	if (!aboutField.getText().toString().trim().equalsIgnoreCase(profile.getBio())) {
	    String about = aboutField.getText().toString().trim();
	    // Text over 1000 characters is cut and marked. For example, 1200 characters become the
	    // first 1000 plus " ..", 1003 in all.
	    if (about != null && about.length() > 1000) {
		about = about.substring(0, 1000) + " ..";
	    }
	    profile.bio = about;
	    ChatManager.getInstance().saveVisitingCard(profile);
	}
	super.onPause();
    }

    @Override
    public void onStart() {
	((MainApplication) getApplication()).sendScreenView("EnterCardActivity");
	super.onStart();
    }

}
