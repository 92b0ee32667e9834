/*
 * Collects a password and an email and sends them as credentials. After onFinish fires, it
 * requests the credits use tied to the SuperSonicButtonEntry passed in the 'ButtonEntry' extra.
 * The steps run through listener fields on ChatManager's shared event bus. send registers this
 * activity as the navigation listener, onFinish swaps it to login listener before the second
 * request, and each callback clears the field it came through. onLogin closes the activity, while
 * onNavigate and onLoginError only show the message they receive.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Dispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.SuperSonicButtonEntry;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class SuperSonicEnterPasswordAndBecomeInhabitantActivity extends Activity implements Dispatcher.NavigationListener, Dispatcher.LoginListener {

	private EditText passwordField;
	private EditText emailField;
	private static final String TAG = SuperSonicEnterPasswordAndBecomeInhabitantActivity.class.getName();
	private SuperSonicButtonEntry buttonEntry;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.become_inhabitant_by_supersonic);

		passwordField = (EditText) findViewById(R.id.select_payment_password_editText);
		emailField = (EditText) findViewById(R.id.select_payment_email_editText);

		buttonEntry = (SuperSonicButtonEntry)getIntent().getParcelableExtra("ButtonEntry");
	}

	@Override
	protected void onResume() {
		ChatManager.getInstance().currentActivity = this;

		if (ConnectionService.getInstance().shouldForceLogon())
			ChatManager.getInstance().openLogon();
		else
			if (ChatManager.getInstance().isSpecialHidden())
				ChatManager.getInstance().showPaymentActivity((Activity) this);

		LinearLayout LL = (LinearLayout) findViewById(R.id.linearLayout1);
		LL.setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));

		super.onResume();
	}

	public void onStart() {
		MainApplication application = (MainApplication) getApplication();
		application.sendScreenView("SuperSonicEnterPasswordAndBecomeInhabitantActivity");
		super.onStart();
	}

	public void send(View v) {
		String password = passwordField.getText().toString().trim();
		String email = emailField.getText().toString().trim();

		// Length is checked after trimming: ' abc ' has 3 characters and is refused, while 'abcd'
		// passes. The email is only trimmed, never checked.
		if (password.length() < 4) {
			Toast.makeText(this, getString(R.string.invalid_password), Toast.LENGTH_SHORT).show();
		} else {
			// The listener is set before the request goes out so the reply is delivered to this
			// activity.
			ChatManager.getInstance().eventBus.navigationListener = this;
			ConnectionService.getInstance().keepAliveSender.sendCredentials(password, email);
		}
	}

	@Override
	public final void onFinish() {
		// Cleared first so later navigation events no longer reach this activity. The login
		// listener is set before the second request for the same reason as in send.
		ChatManager.getInstance().eventBus.navigationListener = null;
		ChatManager.getInstance().eventBus.loginListener = this;
		ConnectionService.getInstance().keepAliveSender.sendSuperSonicCreditsUse(buttonEntry);
	}

	@Override
	public final void onNavigate(String s)
	{
		ChatManager.getInstance().eventBus.navigationListener = null;
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onLogin()
	{
		// The field is cleared before finishing so the bus no longer points at this activity once
		// it has closed.
		ChatManager.getInstance().eventBus.loginListener = null;
		this.finish();
	}

	@Override
	public final void onLoginError(String s)
	{
		ChatManager.getInstance().eventBus.loginListener = null;
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}

}
