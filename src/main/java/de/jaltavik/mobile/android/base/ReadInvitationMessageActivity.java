/*
 * Presents a day, week or month invitation taken from ChatManager.currentMessage, with texts
 * chosen from the invitation's parentId and enabled flag. When the account is neither hidden nor
 * premium and the invitation is for a week or month, the screen asks for a password and optional
 * email. register() sends these with sendSetPrePassword, and the LoginListener callbacks then
 * either save them and switch to the reply and delete buttons or show the error. Every resume also
 * drops 30 animated gift images down the screen, and onRestart closes the screen once
 * currentMessage no longer refers to this invitation.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.application.Category;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Dispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.Random;

public class ReadInvitationMessageActivity extends Activity implements Dispatcher.LoginListener {

  private static final String TAG = ReadInvitationMessageActivity.class.getName();

  /**
   * Compared by identity in onRestart with ChatManager's current message.
   */
  private Category invitation;
  private ProgressDialog progressDialog;
  /**
   * Seeded from the clock and used only for the gift positions.
   */
  private Random random = new Random(System.currentTimeMillis());

  /**
   * Set in onCreate only when an invitation exists; carries the backdrop and the temporary gift
   * views.
   */
  RelativeLayout rootLayout;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.received_invitation);

    invitation = ChatManager.getInstance().currentMessage;

    if (invitation == null) {
      finish();
    } else {

      // parentId 21 marks a month invitation and 23 a week one; any other value is treated as a
      // day invitation.
      final boolean isMonthInvitation = invitation.parentId == 21;
      final boolean isWeekInvitation = invitation.parentId == 23;

      rootLayout = (RelativeLayout) findViewById(R.id.linearLayout1);

      TextView textView = (TextView) findViewById(R.id.received_invitation_header);

      textView.setText(getString(
          isMonthInvitation ? R.string.month_invitation_from
              : isWeekInvitation ? R.string.week_invitation_from : R.string.day_invitation_from, invitation.owner.name));

      textView = (TextView) findViewById(R.id.received_invitation_header_explanation);

      // Enabled invitations use the inhabitant text, which also names an amount formatted as euros
      // from rowIndex; otherwise the guest text with only the sender's name is used.
      if (invitation.enabled) {

        textView.setText(getString(
            isMonthInvitation ? R.string.month_invitation_inhabitant_explanation
                : isWeekInvitation ? R.string.week_invitation_inhabitant_explanation
                    : R.string.day_invitation_inhabitant_explanation,
            invitation.owner.name, ChatManager.getInstance().formatMoneyEuro(invitation.rowIndex)));

      } else {

        textView.setText(getString(
            isMonthInvitation ? R.string.month_invitation_guest_explanation
                : isWeekInvitation ? R.string.week_invitation_guest_explanation : R.string.day_invitation_guest_explanation,
            invitation.owner.name));
      }

      textView = (TextView) findViewById(R.id.received_invitation_message_textView);
      textView.setText(invitation.description);

      // Example: a week invitation (parentId 23) to an account that is neither hidden nor premium
      // gives true, showing password, email and register and hiding reply and delete; a day
      // invitation gives false and the reverse.
      final boolean premium = !ChatManager.getInstance().isHidden() && (isWeekInvitation || isMonthInvitation)
          && !ChatManager.getInstance().hasPremiumFlags();

      EditText editText = (EditText) findViewById(R.id.received_invitation_password_editText);
      editText.setVisibility(premium ? View.VISIBLE : View.GONE);

      editText = (EditText) findViewById(R.id.received_invitation_email_editText);
      editText.setVisibility(premium ? View.VISIBLE : View.GONE);

      Button button = (Button) findViewById(R.id.received_invitation_register_button);
      button.setVisibility(premium ? View.VISIBLE : View.GONE);

      button = (Button) findViewById(R.id.received_invitation_reply_button);
      button.setVisibility(premium ? View.GONE : View.VISIBLE);

      button = (Button) findViewById(R.id.received_invitation_delete_button);
      button.setVisibility(premium ? View.GONE : View.VISIBLE);

      // editText here is the email field, whose window token is used to hide the keyboard.
      InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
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

    rootLayout.setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));

    super.onResume();

    // Runs on every resume, so each return to this screen starts another 30 gifts; finished ones
    // remove themselves.
    for (int i = 0; i < 30; i++) {

      Display display = getWindowManager().getDefaultDisplay();

      int screenWidth = display.getWidth();
      int screenHeight = display.getHeight();

      // Each gift is 80 by 80 pixels with x in [0, width - 80) so it fits horizontally, which
      // needs a display wider than 80 pixels because nextInt requires a positive bound; it starts
      // at most one screen height above the top. E.g. width 480 and height 800 give x from 0 to
      // 399 and start y from -799 to 0.
      int posX = random.nextInt(screenWidth - 80);
      int posY = -random.nextInt(screenHeight);

      final Rect start = new Rect(posX, posY, posX + 80, posY + 80);

      // The end lies one to two screen heights down, so with height 800 it is between 800 and
      // 1599, below the visible area; x is unchanged, so the gift falls straight down.
      posY = screenHeight + random.nextInt(screenHeight);

      final Rect end = new Rect(posX, posY, posX + 80, posY + 80);

      final ImageView gift = new ImageView(this);

      gift.setBackgroundResource(R.drawable.gift_animation);
      // Size comes from the start rectangle, 80 by 80.
      gift.setLayoutParams(new RelativeLayout.LayoutParams(start.right - start.left, start.bottom - start.top));

      rootLayout.addView(gift);

      AnimationSet animationSet = new AnimationSet(false);

      // Each fall lasts 8 seconds, and all 30 start together.
      animationSet.setDuration(8000);
      animationSet.setStartOffset(0);

      // ABSOLUTE values are pixel offsets from the gift's layout position, which with default
      // RelativeLayout params is the top-left corner of rootLayout.
      Animation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, start.left,
          TranslateAnimation.ABSOLUTE, end.left, TranslateAnimation.ABSOLUTE, start.top, TranslateAnimation.ABSOLUTE,
          end.top);

      translateAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public final void onAnimationStart(Animation animation) {

          // The gift_animation frames only start when the movement begins; the background is cast
          // to AnimationDrawable, so that drawable must be an animation list.
          AnimationDrawable frameAnimation = (AnimationDrawable) gift.getBackground();
          frameAnimation.setVisible(true, true);
          frameAnimation.start();
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {

          // Removal is posted to run after the end callback returns, so the view list changes
          // outside the animation notification.
          rootLayout.post(new Runnable() {

            @Override
            public final void run() {
              rootLayout.removeView(gift);
            }
          });

        }
      });

      animationSet.addAnimation(translateAnimation);

      gift.startAnimation(animationSet);
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();

    final Category category = ChatManager.getInstance().currentMessage;

    // After reply() the current message is the new outgoing Category, so coming back from the
    // dialog closes this screen; a null message also closes it.
    if ((category == null) || (category != invitation)) {

      finish();
    }
  }

  public void reply(View view) {

    // Builds a new message addressed back to the sender from the invitation's level and children
    // and makes it current before DialogActivity starts.
    final Category category = new Category(ChatManager.getInstance().myId, 1,
        invitation.level, -1, ChatManager.getInstance().myNickname, "", invitation.owner, invitation.children);

    ChatManager.getInstance().currentMessage = category;

    Intent intent = new Intent(this, DialogActivity.class);
    intent.putExtra("username", category.owner.name);
    startActivity(intent);
  }

  public void delete(View view) {

    // Drops the invitation from ChatManager and closes.
    ChatManager.getInstance().removeMessage(invitation);

    finish();
  }

  /**
   * Kept from register() until onLogin, which stores them in ChatManager.
   */
  private String password;
  private String email;

  public void register(View view) {

    EditText editText = (EditText) findViewById(R.id.received_invitation_password_editText);

    password = editText.getText().toString().trim();

    editText = (EditText) findViewById(R.id.received_invitation_email_editText);

    email = editText.getText().toString().trim();

    // Email is optional: empty passes, but 1 or 2 characters give invalid_email; the password
    // needs at least 4 characters, e.g. email "" with password "abc" shows invalid_password.
    if ((email.length() > 0) && (email.length() < 3)) {

      Toast.makeText(this, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
    } else if (password.length() < 4) {

      Toast.makeText(this, getString(R.string.invalid_password), Toast.LENGTH_SHORT).show();
    } else {

      progressDialog = ProgressDialog.show(this, "", getString(R.string.registering), true);

      // The listener must be set before sendSetPrePassword so the result is not missed; both callbacks
      // clear it again.
      ChatManager.getInstance().eventBus.loginListener = this;

      ConnectionService.getInstance().keepAliveSender.sendSetPrePassword(this.password, email);
    }
  }

  @Override
  public final void onLogin() {

    // Cleared first so later login results are no longer delivered to this screen.
    ChatManager.getInstance().eventBus.loginListener = null;

    // Stores the new password and email, sets the credentials to the current nickname with that
    // password, and persists the logon settings.
    ChatManager.getInstance().logonPassword = this.password;
    ChatManager.getInstance().email = this.email;

    ChatManager.getInstance().setCredentials(ChatManager.getInstance().myNickname, this.password);
    ChatManager.getInstance().saveLogonSettings();

    // The account now has a password, so the form switches to the other layout: registration
    // controls hidden, reply and delete shown.
    EditText editText = (EditText) findViewById(R.id.received_invitation_password_editText);
    editText.setVisibility(View.GONE);

    editText = (EditText) findViewById(R.id.received_invitation_email_editText);
    editText.setVisibility(View.GONE);

    Button button = (Button) findViewById(R.id.received_invitation_register_button);
    button.setVisibility(View.GONE);

    button = (Button) findViewById(R.id.received_invitation_reply_button);
    button.setVisibility(View.VISIBLE);

    button = (Button) findViewById(R.id.received_invitation_delete_button);
    button.setVisibility(View.VISIBLE);

    // Any exception from dismissing the dialog is ignored.
    try {
      progressDialog.dismiss();
    } catch (Exception x) {
    }
  }

  @Override
  public final void onLoginError(final String error) {

    // Closes the dialog, drops the listener and shows the server's error; the form stays so the
    // user can try again.
    try {
      progressDialog.dismiss();
    } catch (Exception x) {
    }

    ChatManager.getInstance().eventBus.loginListener = null;

    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onStart() {

    MainApplication app = (MainApplication) getApplication();
    // Reports this screen by name each time it becomes visible.
    app.sendScreenView("ReadInvitationMessageActivity");
    super.onStart();
  }
}
