/*
 * Shows the ranking entries of one user, found by the "username" intent extra, in a list built by
 * RankingListAdapter; the screen closes at once when that user or its entry list is missing. On
 * each resume it records itself as ChatManager's current activity, sends the user to logon or to
 * payment when required, and applies the shared backdrop.
 */
package de.jaltavik.mobile.android.base;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.LinearLayout;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class RankingListActivity extends ListActivity {

  private static final String TAG = RankingListActivity.class.getName();

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ranking_list);

    final String username = getIntent().getStringExtra("username");

    // ranking is whatever findUserByName returns for that name; a null result or null entries
    // finish the activity.
    ranking = ChatManager.getInstance().findUserByName(username);

    if ((ranking == null) || (ranking.entries == null)) {

      finish();
    } else {

      setListAdapter(new RankingListAdapter(this, R.layout.rankinglist_entry, ranking.entries));
    }
  }

  private Profile ranking;

  @Override
  protected void onResume() {
    ChatManager.getInstance().currentActivity = this;

    if (ConnectionService.getInstance().shouldForceLogon()) {
      ChatManager.getInstance().openLogon();
    } else {
      // Payment is only offered when no forced logon is pending.
      if (ChatManager.getInstance().isSpecialHidden() == true) {
        ChatManager.getInstance().showPaymentActivity(this);
      }
    }

    LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout1);
    layout.setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));

    super.onResume();
  }

  @Override
  public void onStart() {

    MainApplication app = (MainApplication) getApplication();
    app.sendScreenView("RankingListActivity");
    super.onStart();
  }
}
