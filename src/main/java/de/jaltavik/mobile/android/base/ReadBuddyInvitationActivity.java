/*
 * Displays a friend invitation taken from ChatManager.currentMessage, which must be set before
 * this activity starts. The visible buttons depend on whether the sender is already in
 * friendNames. New senders get accept and reject, which answer through sendAcceptBuddy, remove the
 * message and close. Existing friends get reply, which opens a DialogActivity for that user, and
 * delete. Each resume may redirect to logon or payment and applies the backdrop.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.Category;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class ReadBuddyInvitationActivity extends Activity {

  private static final String TAG = ReadBuddyInvitationActivity.class.getName();

  /**
   * The message being shown; read once in onCreate and used by every button handler.
   */
  private Category invitation;
  private Button acceptButton;
  private Button rejectButton;
  private Button replyButton;
  private Button deleteButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.read_buddy_invitation);

    invitation = ChatManager.getInstance().currentMessage;

    TextView textView = (TextView) findViewById(R.id.received_invitation_header_explanation);
    textView.setText(getString(R.string.friend_invitation_text, invitation.owner.name));

    acceptButton = (Button) findViewById(R.id.received_invitation_accept_button);
    rejectButton = (Button) findViewById(R.id.received_invitation_reject_button);
    replyButton = (Button) findViewById(R.id.received_invitation_reply_button);
    deleteButton = (Button) findViewById(R.id.received_invitation_delete_button);

    // Compares the sender's lowerName with friendNames; when present only reply and delete are
    // visible, otherwise only accept and reject.
    final boolean existing = ChatManager.getInstance().friendNames.contains(invitation.owner.lowerName);

    acceptButton.setVisibility(existing ? View.GONE : View.VISIBLE);
    rejectButton.setVisibility(existing ? View.GONE : View.VISIBLE);
    replyButton.setVisibility(existing ? View.VISIBLE : View.GONE);
    deleteButton.setVisibility(existing ? View.VISIBLE : View.GONE);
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

  public void accept(View view) {

    // Accepting only goes through for a hidden account or one with premium flags; otherwise the
    // tap does nothing and the invitation stays.
    if (ChatManager.getInstance().isHidden() || ChatManager.getInstance().hasPremiumFlags()) {

      ConnectionService.getInstance().keepAliveSender.sendAcceptBuddy(ChatManager.getInstance().myNickname,
          invitation.owner.name, true);

      removeInvitation();
    }
  }

  public void reject(View view) {

    // Rejecting has no such condition: it always sends false and then removes the invitation.
    ConnectionService.getInstance().keepAliveSender.sendAcceptBuddy(ChatManager.getInstance().myNickname,
        invitation.owner.name, false);

    removeInvitation();
  }

  /**
   * Shared by accept and reject: drops the message from ChatManager and closes the screen.
   */
  private void removeInvitation() {

    ChatManager.getInstance().removeMessage(invitation);

    finish();
  }

  public void reply(View view) {

    // Builds a new outgoing message addressed back to the sender, reusing the invitation's level
    // and children, and makes it ChatManager's current message before DialogActivity starts; the
    // invitation itself is kept.
    final Category category = new Category(ChatManager.getInstance().myId, 1,
        invitation.level, -1, ChatManager.getInstance().myNickname, "", invitation.owner, invitation.children);

    ChatManager.getInstance().currentMessage = category;

    Intent intent = new Intent(this, DialogActivity.class);
    intent.putExtra("username", invitation.owner.name);
    startActivity(intent);
  }

  public void delete(View view) {

    // Unlike reply, delete removes the invitation and closes the screen.
    ChatManager.getInstance().removeMessage(invitation);

    finish();
  }

  @Override
  public void onStart() {

    MainApplication app = (MainApplication) getApplication();
    app.sendScreenView("ReadBuddyInvitationActivity");
    super.onStart();
  }
}
