/*
 * Collects a problem description and a contact email and checks that both are non-empty after
 * trimming. It then sends them as one support mail through the keep-alive sender, together with
 * the user name, device hash and system info. The activity closes only after a successful send. A
 * failed check shows a toast and leaves the input in place.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class ReportProblemActivity extends Activity {

	private static final String logTag = ReportProblemActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_problem);
	}
	
	@Override
	protected void onResume() {
		ChatManager.getInstance().currentActivity = this;

		// If the connection requires a new logon, the logon screen is opened before the backdrop
		// is applied.
		if( ConnectionService.getInstance().shouldForceLogon() )
			ChatManager.getInstance().openLogon();
		
		ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView1);
		scrollView.setBackgroundDrawable( ChatManager.getInstance().getBackdrop(getResources()) );
		super.onResume();
	}
	
	public void send(View v) {
		TextView reportProblemText = (TextView)findViewById(R.id.report_problem_text);
		TextView reportProblemEmail = (TextView)findViewById(R.id.report_problem_email);
		String textMessage = reportProblemText.getText().toString().trim();
		String email = reportProblemEmail.getText().toString().trim();
		// Trimming makes whitespace-only input count as empty. The text is checked before the
		// email, so with both empty only the text error appears.
		if( 0 >= textMessage.length() ) {
			Toast.makeText(this, R.string.error_text_to_short, Toast.LENGTH_SHORT).show();
		}
		else if( 0 >= email.length() ) {
			Toast.makeText(this, R.string.error_no_email, Toast.LENGTH_SHORT).show();
		}
		else {
			String message;
			String deviceHash = ChatManager.getDeviceHash();
			String systemInfo = "systemVersion:"+Build.VERSION.RELEASE+" version: b150904_0 v3.218";
			
			// When no nickname is set, the logon name is reported in parentheses instead.
			if( ChatManager.getInstance().myNickname == null )
			{ message = "User: null ("+ChatManager.getInstance().logonName+"), "+deviceHash+" "+systemInfo; }
			else
			{ message = "User: "+ChatManager.getInstance().myNickname+", "+deviceHash+" "+systemInfo; }
			message += "\nEmail: " + email + "\n\n" + textMessage;
			
			ConnectionService.getInstance().keepAliveSender.sendSupportMail(message);
			finish();
		}
	}
	
	@Override
	public void onStart() {
		MainApplication application = (MainApplication) getApplication();
		application.sendScreenView("ReportProblemActivity");
		
	    super.onStart();
	  }
}
