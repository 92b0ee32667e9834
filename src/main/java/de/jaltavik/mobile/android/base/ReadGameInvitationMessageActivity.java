/*
 * Shows a game invitation from ChatManager.currentMessage and picks its icon from the invitation's
 * weight. toGameTable closes the screen, records in the main drawer which section should show that
 * game, and removes the message. delete only removes the message and closes. Resume handling
 * redirects to logon or payment when required and applies the backdrop.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.Category;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class ReadGameInvitationMessageActivity extends Activity {

  private static final String TAG = ReadGameInvitationMessageActivity.class.getName();

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.read_game_invitation);

    invitation = ChatManager.getInstance().currentMessage;

    TextView textView = (TextView) findViewById(R.id.received_game_invitation_text);
    textView.setText(invitation.description);

    ImageView image = (ImageView) findViewById(R.id.received_game_invitation_icon);

    // weight picks the icon: 4 knobel, 3 canasta, 7 backgammon, 9 maumau; any other value,
    // including 1, keeps the skat icon.
    int draw = R.drawable.icon_playskat;

    if (invitation.weight == 4)
      draw = R.drawable.icon_playknobel;
    else if (invitation.weight == 3)
      draw = R.drawable.icon_playcanasta;
    else if (invitation.weight == 7) {
      draw = R.drawable.bg_icon_playbackgammon;
    } else if (invitation.weight == 9) {
      draw = R.drawable.maumau_icon_playmaumau;
    }

    image.setBackgroundResource(draw);
  }

  @Override
  protected void onResume() {
    ChatManager.getInstance().currentActivity = this;

    if (ConnectionService.getInstance().shouldForceLogon()) {
      ChatManager.getInstance().openLogon();
    } else {
      if (ChatManager.getInstance().isSpecialHidden() == true) {
        ChatManager.getInstance().showPaymentActivity(this);
      }
    }

    LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout1);
    layout.setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));

    super.onResume();
  }

  /**
   * Set in onCreate from currentMessage and read by both button handlers.
   */
  private Category invitation;

  public void toGameTable(View view) {

    // finish() only schedules the close, so the drawer update and message removal below still run.
    finish();

    final ChatManager chatManager = ChatManager.getInstance();
    // The same weight values that chose the icon select the drawer section; e.g. weight 3 in the
    // eden app sets pendingPosition to 9.
    final int game = invitation.weight;

    // select the drawer section that shows the game table of the invitation
    if (chatManager.mainDrawer != null) {
      MainDrawerActivity drawer = chatManager.mainDrawer;

      // In the "eden" app each game has its own section (skat 7, knobel 8, canasta 9, backgammon
      // 10, maumau 11), and 0 for any other id. A single-game app uses section 0 only when the
      // invitation is for its own game; otherwise pendingPosition is left as it was.
      if (drawer.getString(R.string.app_typ).equalsIgnoreCase("eden")) {
        drawer.pendingPosition = 0;
        if (game == 1) {
          drawer.pendingPosition = 7;
        } else if (game == 4) {
          drawer.pendingPosition = 8;
        } else if (game == 3) {
          drawer.pendingPosition = 9;
        } else if (game == 7) {
          drawer.pendingPosition = 10;
        } else if (game == 9) {
          drawer.pendingPosition = 11;
        }
      } else if (drawer.getString(R.string.app_typ).equalsIgnoreCase("knobel") && game == 4) {
        drawer.pendingPosition = 0;
      } else if (drawer.getString(R.string.app_typ).equalsIgnoreCase("skat") && game == 1) {
        drawer.pendingPosition = 0;
      } else if (drawer.getString(R.string.app_typ).equalsIgnoreCase("canasta") && game == 3) {
        drawer.pendingPosition = 0;
      } else if (drawer.getString(R.string.app_typ).equalsIgnoreCase("backgammon") && game == 7) {
        drawer.pendingPosition = 0;
      } else if (drawer.getString(R.string.app_typ).equalsIgnoreCase("maumau") && game == 9) {
        drawer.pendingPosition = 0;
      }
    }

    // Removal happens in every case, whether or not a section was chosen.
    ChatManager.getInstance().removeMessage(invitation);
  }

  public void delete(View view) {

    // Drops the invitation without touching the drawer.
    ChatManager.getInstance().removeMessage(invitation);
    finish();
  }

  @Override
  public void onStart() {

    MainApplication app = (MainApplication) getApplication();
    // Reports this screen by name each time it becomes visible.
    app.sendScreenView("ReadGameInvitationMessageActivity");
    super.onStart();
  }
}
