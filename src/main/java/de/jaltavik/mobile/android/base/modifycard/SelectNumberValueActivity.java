/*
 * Edits one whole number of the own profile, chosen by the "mode" intent extra: height, weight or
 * age, each with its own range and profile field. onCreate loads the stored value and shows it
 * through applyValue. The OK button parses the input and applies it. onPause writes the value back
 * and saves the visiting card when it differs from the loaded one.
 */
package de.jaltavik.mobile.android.base.modifycard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class SelectNumberValueActivity extends Activity {
    private final static String TAG = SelectNumberValueActivity.class.getName();

    private int minValue;
    private int maxValue;
    private int value;
    /**
     * Value at load, used both to reset out-of-range input and to tell in onPause whether to save.
     */
    private int originalValue;
    private String mode;

    // ui components
    private Button okButton;
    private TextView headerText;
    private EditText valueInput;
    private Profile profile;

    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.number_select);

	profile = ChatManager.getInstance().findUserByName(ChatManager.getInstance().myNickname);
	if (profile == null) {
	    finish();
	    return;
	}

	mode = getIntent().getStringExtra("mode");

	headerText = (TextView) findViewById(R.id.number_select_header);
	valueInput = (EditText) findViewById(R.id.number_select_edit);
	okButton = (Button) findViewById(R.id.number_select_button);
	okButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public final void onClick(View v) {
		// Input that is not a number throws and is ignored, leaving value and the screen as they
		// were.
		try {
		    value = Integer.parseInt(valueInput.getText().toString());
		    applyValue(true);
		} catch (Exception e) {
		}
	    }
	});

	// Range and source field per mode; for example, height allows 100 to 210 and reads
	// hoversIndex.
	if (mode.equalsIgnoreCase("height")) {
	    this.minValue = 100;
	    this.maxValue = 210;
	    this.value = profile.hoversIndex;
	    headerText.setText(getString(R.string.height));
	}

	else if (mode.equalsIgnoreCase("weight")) {
	    this.minValue = 35;
	    this.maxValue = 150;
	    this.value = profile.lastIndex;
	    headerText.setText(getString(R.string.weight));
	}

	else if (mode.equalsIgnoreCase("age")) {
	    this.minValue = 16;
	    this.maxValue = 99;
	    this.value = profile.maxAge;
	    headerText.setText(getString(R.string.age));
	}

	originalValue = value;

	// Shows the stored value without a toast. A stored value out of range leaves the input empty.
	applyValue(false);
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

    /**
     * Accepts value when it lies between minValue and maxValue inclusive; otherwise it restores
     * originalValue and clears the input. showError is true only for the OK button: it adds the
     * range toast on failure and closes the screen on success. For example, age 25 finishes, while
     * age 12 shows the 16 to 99 toast.
     */
    private void applyValue(boolean showError) {
	if (value < minValue || value > maxValue) {
	    value = originalValue;
	    valueInput.setText("");
	    if (showError == true)
		Toast.makeText(this, getString(R.string.error_value_between, "" + minValue, "" + maxValue), Toast.LENGTH_SHORT).show();
	} else {
	    valueInput.setText("" + value);
	    if (showError == true)
		finish();
	}
    }

    @Override
    protected void onPause() {
	// value differs here only after applyValue accepted an input, so leaving without a valid OK
	// saves nothing.
	if (value != originalValue) {
	    if (mode.equalsIgnoreCase("height"))
		profile.hoversIndex = value;
	    else if (mode.equalsIgnoreCase("weight"))
		profile.lastIndex = value;
	    else if (mode.equalsIgnoreCase("age"))
		profile.maxAge = value;
	    ChatManager.getInstance().saveVisitingCard(profile);
	}
	super.onPause();
    }

    @Override
    protected void onStart() {
	((MainApplication) getApplication()).sendScreenView("SelectNumberValueActivity");
	super.onStart();
    }

}
