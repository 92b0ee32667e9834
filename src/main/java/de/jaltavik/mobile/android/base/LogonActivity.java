/*
 * Runs the logon screen: it loads saved credentials into the name and password fields, restarts
 * the connection service and reacts to callbacks from the shared dispatcher. Typing a name
 * triggers a name check. The check is sent at once, or, when no connection exists, it waits until
 * onProgress reports the connection up. The logon button restarts the connection with
 * awaitingNameCheck cleared, so onProgress sends the logon instead. Results arrive in three
 * places: onResultText toggles the password field by name status, onResultCode handles errors and
 * shows password recovery, and onEmpty saves the credentials and opens the main drawer screen.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Dispatcher;
import de.jaltavik.mobile.android.base.application.Dispatcher.ProgressListener;
import de.jaltavik.mobile.android.base.application.Dispatcher.ResultListener;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.eden.EdenConnection;

public class LogonActivity extends Activity implements ProgressListener, ResultListener
{
  // Debugging
  private static final String TAG = LogonActivity.class.getName();

  /**
   * Set just before the saved name is appended so the text watcher skips the name check for that
   * change; the watcher resets it after every change.
   */
  private boolean loadingSavedName = false;

  /**
   * Captured trimmed from the fields in onProgress, then stored as credentials by onEmpty when the
   * name is non-empty.
   */
  private String  name;
  private String  password;

  private EditText nameEdit;
  private EditText passwordEdit;

  private TextView passwordHeader;

  private Button  requestPasswordButton;

  private EditText emailEdit;

  /**
   * Message body for the ERRORDIALOG dialog built in onCreateDialog.
   */
  private String  dialogMessage;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.logon);

    ChatManager.getInstance().fallbackContext = this;

    Button logonButton = (Button)findViewById(R.id.buttonLogon);
    logonButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          // Registering as connection listener routes the outcome of the restart to onProgress,
          // which sends the logon from the field contents because awaitingNameCheck is false.
          ChatManager.getInstance().eventBus.connectionListener = LogonActivity.this;
          ChatManager.getInstance().setCredentials("", "");
          awaitingNameCheck = false;
          // Starts the service, then restarts the connection held by its instance; onProgress is
          // told whether it came up.
          startService(new Intent(LogonActivity.this, ConnectionService.class));
          ConnectionService.getInstance().restart();
        }
      });

    Resources res = this.getResources();
    // Stores the language code of the device locale, for example "de".
    ChatManager.getInstance().myCountry = res.getConfiguration().locale.getLanguage();

    nameEdit = (EditText)findViewById(R.id.enterName);
    passwordEdit = (EditText)findViewById(R.id.enterPassword);
    passwordHeader = (TextView)findViewById(R.id.enterPassword_header);

    nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
      {
        public void onFocusChange(View view, boolean hasFocus)
        {
          // Leaving the name field clears the password, so a password typed for one name is not
          // sent with another.
          if (!hasFocus)
          {
            passwordEdit.setText("");
          }
        }
      });

    TextWatcher textWatcher = new TextWatcher()
      {
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        // Runs after every edit, so a check goes out per keystroke for the trimmed text;
        // whitespace-only text sends nothing.
        public void afterTextChanged(Editable s)
        {
          if (!loadingSavedName)
          {
            String p = s.toString().trim();
            if (p.length() > 0)
            {
              EdenConnection con = ConnectionService.getInstance();
              // With no usable connection, checkLogonName cannot be sent yet; the flag below makes
              // onProgress send the check once the connection is up instead of logging on.
              if ((con.status == con.STOPPED) || (con.status == con.IDLE))
              {
                ChatManager.getInstance().eventBus.connectionListener = LogonActivity.this;
                ChatManager.getInstance().setCredentials("", "");
                awaitingNameCheck = true;
                Intent intent = new Intent(LogonActivity.this, ConnectionService.class);
                startService(intent);
                ConnectionService.getInstance().restart();
              }
              else
              {
                ConnectionService.getInstance().keepAliveSender.checkLogonName(p);
              }
            }
          }
          // Reset after every change, so only the first change after loading the saved name is
          // skipped.
          loadingSavedName = false;
        }
      };
    nameEdit.addTextChangedListener(textWatcher);

    requestPasswordButton = (Button)findViewById(R.id.buttonRequestPassword);
    emailEdit = (EditText)findViewById(R.id.enterEmail);

    // Recovery controls stay hidden until onResultCode reports a result.
    requestPasswordButton.setVisibility(View.GONE);
    emailEdit.setVisibility(View.GONE);

    LinearLayout ll = ((LinearLayout)findViewById(R.id.linearLayout1));
    ChatManager chatMgr = ChatManager.getInstance();
    Drawable d = chatMgr.getBackdrop(getResources());
    ll.setBackgroundDrawable(d);

    // register for logon results
    Dispatcher eb = ChatManager.getInstance().eventBus;
    // Keeps this instance in the listener list at most once; onEmpty removes it again.
    if (!eb.resultListeners.contains((ResultListener)this))
    {
      eb.resultListeners.add((ResultListener)this);
    }

    // load saved logon settings
    SharedPreferences settings = chatMgr.getContext().getSharedPreferences("logonsettings", Context.MODE_PRIVATE);
    // Missing keys default to empty strings, so the first start shows empty fields.
    chatMgr.setCredentials(settings.getString("name", ""), settings.getString("password", ""));
    new StringBuilder("loaded user name & password :").append(chatMgr.logonPassword);
    // Set before append so the watcher does not send a check for the restored name.
    loadingSavedName = true;
    nameEdit.append(chatMgr.logonName);
    passwordEdit.setText(chatMgr.logonPassword);

    // With no saved password the password row is hidden; onResultText shows it again when the
    // name's status needs it.
    if (ChatManager.getInstance().logonPassword.trim().length() == 0)
    {
      passwordHeader.setVisibility(View.GONE);
      passwordEdit.setVisibility(View.GONE);
    }

    AppsFlyerLib.b("YOUR_APPSFLYER_DEV_KEY");
    AppsFlyerLib.a(getApplicationContext());
  }

  @Override
  protected void onResume()
  {
    // If already logged on, the form is skipped and finish removes it from the back stack.
    ChatManager.getInstance().currentActivity = this;
    if (ChatManager.getInstance().loggedOn)
    {
      Intent intent = new Intent(this, MainDrawerActivity.class);
      startActivity(intent);
      finish();
    }
    super.onResume();
  }

  /**
   * True when the connection was restarted by the name watcher, false when by the logon button;
   * onProgress reads it to choose between a name check and a logon.
   */
  boolean awaitingNameCheck = false;

  @Override
  public final void onProgress(boolean isInProgress)
  {
    // True is treated as a working connection; false only shows the no-connection toast.
    if (isInProgress)
    {
      // Clearing the listener means this activity handles only the first report after each
      // restart.
      ChatManager.getInstance().eventBus.connectionListener = null;
      ConnectionService.getInstance().connectRecognized = true;

      // Read now rather than at click time, so edits made while connecting are used.
      name = nameEdit.getText().toString().trim();
      password = passwordEdit.getText().toString().trim();

      if (awaitingNameCheck)
      {
        new StringBuilder("checking logon name avability: ").append(name).append(" after connection established");
        ConnectionService.getInstance().keepAliveSender.checkLogonName(name);
      }
      else
      {
        new StringBuilder("no logon name checking, name is (").append(name).append(")");
        try
        { // hide keyboard
          InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
          imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        }
        catch (Exception e)
        {} // if no keyboard, no problem

        // An empty name sends nothing and the form stays open for another attempt.
        if (name.length() > 0)
        {
          ConnectionService.getInstance().keepAliveSender.sendLogon(name, password, ChatManager.getInstance().getAppType(), ChatManager.getInstance().sessionActive,
                                                                32);
        }

        // don't move to next form now ... wait for result
      }
    }
    else
    // no connect
    {
      Toast.makeText(this, R.string.no_connection_to_host, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public final void onEmpty()
  {
    // Called as the successful logon result; both listener roles are dropped first so the finished
    // activity gets no further callbacks.
    ChatManager.getInstance().eventBus.resultListeners.remove((ResultListener)this);
    ChatManager.getInstance().eventBus.connectionListener = null;

    // An empty password is still stored; only the name must be non-empty.
    if ((name != null) && (name.length() > 0) && (password != null))
    {
      // store credentials
      ChatManager.getInstance().setCredentials(name, password);
      ChatManager.getInstance().saveLogonSettings();
    }

    Intent intent = new Intent(this, MainDrawerActivity.class);
    startActivity(intent);
    finish();
  }

  @Override
  public final void onResultCode(int resultCode, String text)
  {
    // Every result code shows the password-recovery controls, including code 19 just before the
    // screen closes.
    requestPasswordButton.setVisibility(View.VISIBLE);
    emailEdit.setVisibility(View.VISIBLE);

    switch (resultCode)
    {
    case 19: // already in
      Intent intent = new Intent(this, MainDrawerActivity.class);
      startActivity(intent);
      finish();
      break;
    default:
      Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
      // After an error the name is checked again, so onResultText can update the password field's
      // visibility.
      String nameFromEdit = this.nameEdit.getText().toString().trim();
      if (nameFromEdit.length() > 0)
      {
        // also check for password
        ConnectionService.getInstance().keepAliveSender.checkLogonName(nameFromEdit);
      }
    };
  }

  private static final int ERRORDIALOG    = 1;

  @Override
  public final void onResultText(String text, int i)
  {
    // Labels for status codes 0 to 5, used only to build the log text.
    String[] anwsers = new String[] { "", "Name verfügbar", "Passwortfeld immer anzeigen", "Einwohner", "Geschützter Gast", "Gast" };
    String nameFromEdit = this.nameEdit.getText().toString().trim();
    new StringBuilder("notifyCheckedLoginName: name=(").append(text).append(") nameEdit=(").append(nameFromEdit)
        .append("), status=").append(i).append(" ").append(anwsers[i]);

    // A case-insensitive match drops replies for a name the user has since changed; a reply for
    // "ann" while the field holds "anna" is ignored.
    if (nameFromEdit.equalsIgnoreCase(text)) // the right name
    {
      // Statuses 1 and 5 hide the password row; any other status shows it.
      if ((i == 1) || (i == 5)) // Name verfügbar || Gast
      {
        passwordHeader.setVisibility(View.GONE);
        passwordEdit.setVisibility(View.GONE);
      }
      else
      // 2 || 3 || 4
      {
        passwordHeader.setVisibility(View.VISIBLE);
        passwordEdit.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    switch (id)
    {
    // Built from dialogMessage when the dialog is first shown for this id; other ids fall back to
    // the base class.
    case ERRORDIALOG:
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.error);
      builder.setMessage(dialogMessage);
      return builder.create();
    default:
      return super.onCreateDialog(id);
    }
  }

  public void requestPassword(View view)
  {
    String email = emailEdit.getText().toString().trim();
    if (email.length() == 0)
    {
      Toast.makeText(this, getString(R.string.error_no_email), Toast.LENGTH_SHORT).show();
    }
    else if ((email.length() < 5) || (email.indexOf("@") <= 0))
    {
      Toast.makeText(this, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
    }
    else
    {

      // Hidden again once a request is sent; the next result code shows them again.
      requestPasswordButton.setVisibility(View.GONE);
      emailEdit.setVisibility(View.GONE);

      ConnectionService.getInstance().keepAliveSender.sendPasswordRequest(email);
    }
  }

  @Override
  public void onBackPressed()
  {
    // Back sends the whole task to the background instead of finishing this screen.
    moveTaskToBack(true);
  }

  @Override
  public void onStart()
  {
    // Send a screen view when the Activity is displayed to the user.
    ((MainApplication)getApplication()).sendScreenView("LogonActivity");
    
    final Activity a = this;
    final ChatManager ch = ChatManager.getInstance();
    // The advertising id is looked up on a separate thread so onStart returns without waiting for it.
    Thread runner = new Thread(new Runnable() {

      @Override
      public void run()
      {
        // Loads the advertising id with this activity passed to ChatManager as its argument.
        ch.loadAdvertisingId(a);
      }});
    runner.start();
    
    super.onStart(); // Call the Activity base class onStart()
  }
}
