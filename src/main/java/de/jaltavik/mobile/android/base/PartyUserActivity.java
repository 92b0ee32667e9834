/*
 * Shows the visitors in ChatManager's party log as a list and keeps that list current. onCreate
 * binds the adapter to partyLog.items, and the activity observes partyLog from onStart to onStop,
 * so each notification through update redraws the rows. onResume registers the activity as
 * ChatManager's current activity, may open the logon or a payment screen, and reapplies the
 * backdrop.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Notifier;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class PartyUserActivity extends Activity implements Notifier.Observer
{
    @SuppressWarnings("unused")
	private static final String TAG = PartyUserActivity.class.getName();
    private VisitorListAdapter userAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.party_user);
        ListView listView = (ListView)findViewById(R.id.party_user_listView);
        // The adapter wraps the shared partyLog.items list directly, so changes to it appear after
        // notifyDataSetChanged.
        userAdapter = new VisitorListAdapter(this, R.layout.userlist_entry, ChatManager.getInstance().partyLog.items, false, false, null);
        listView.setAdapter(userAdapter);
    }
    @Override protected void onResume()
    {
        // Set on every resume so ChatManager works with whichever activity is in front.
        ChatManager.getInstance().currentActivity = this;
        // Without a forced logon a payment screen opens only for users with gold; otherwise
        // the logon is opened.
        if (!ConnectionService.getInstance().shouldForceLogon())
        {
        	if(ChatManager.getInstance().isSpecialHidden())
        	{
        		ChatManager.getInstance().showPaymentActivity(this);
        	} 
        }
        else
        {
            ChatManager.getInstance().openLogon();
        }
        // The backdrop is fetched again from ChatManager on each resume.
        LinearLayout backdropView = (LinearLayout)findViewById(R.id.linearLayout1);
        backdropView.setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));
        super.onResume();
    }
    /**
     * Observer callback from the party log; redraws the rows from the shared list.
     */
    @Override public final void update()
    {
        this.userAdapter.notifyDataSetChanged();
    }
    
    @Override
	public void onStart() {
    	MainApplication application = (MainApplication) PartyUserActivity.this.getApplication();
    	application.sendScreenView("PartyUserActivity");
		// Paired with the removal in onStop, so updates arrive only between onStart and onStop.
		ChatManager.getInstance().partyLog.addObserver(this);
		super.onStart();
	}
    @Override
	protected void onStop() {
    	ChatManager.getInstance().partyLog.observers.remove(this);
		super.onStop();
	}
    
}
