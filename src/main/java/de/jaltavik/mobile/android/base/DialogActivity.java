package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.application.Category;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.ChatResources;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.util.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DialogActivity extends Activity implements MediaRecorder.OnInfoListener
{
	static final String TAG = DialogActivity.class.getName();
	/**
	 * Fixed once in onCreate from ChatManager flags and the partner's data. While false,
	 * updateSendVisibility always shows the send button and the voice button never appears.
	 */
	private boolean voiceEnabled;	

	private GridView smileyView;
	/**
	 * Thread on screen, shared with ChatManager through currentMessage. Its children are the
	 * history shown in the page and its owner is the partner. Both upload paths and send() change
	 * its parentId, slug, notes, position or description before handing it on.
	 */
	Category message;
	private Button sendButton;	
	private EditText messageEdit;
	private WebView webView;
	private ScrollView scrollView;
	private ImageButton smileyButton;
	private ImageButton optionButton;
	private ImageButton voiceButton;
	private String bodyFont;
	private String headerFont;
	private TextWatcher textWatcher;
	/**
	 * Read by both fade listeners when each half of the blink ends. Clearing it stops the
	 * alternation after the half that is running.
	 */
	boolean isAnimating;
	ImageView recordImage;
	private TextView countdownView;
	/**
	 * Whole seconds since the recorder really started, raised by countdownTask and capped at 20.
	 * stop(true) uploads only when it has reached 2.
	 */
	private int countdown;
	private AudioLoadTask audioLoadTask;

	/**
	 * One ImageView per row of ChatResources.emoticonImages, in array order. Grid position
	 * therefore equals the array index that the item click handler reads.
	 */
	private List<ImageView> smileyViews = new Vector<ImageView>();
	private ImageListAdapter smileyAdapter;
	
	private AudioManager audioManager;
	
	private Button usernameButton;
	private Button deleteButton;
	ImageButton attachmentButton;
	
    /**
     * A single fixed file under external storage. Each recording overwrites the last one, and
     * play(), stop() and uploadAudioMessage all read this same path.
     */
    String audioFilePath = null;
    private MediaRecorder recorder = null;
    private MediaPlayer playbackPlayer = null;

    private final int stateIdle = 0;
    private final int stateRecording = 1;
    private final int statePlaying = 2; 

	/**
	 * record() is the only place that sets stateRecording, stop() and its error paths return to
	 * idle, and play() sets statePlaying. The touch handler starts a recording only from idle, so
	 * a second finger-down during a take is ignored.
	 */
	private int state = stateIdle;
	private String mediaHost = "files.messenger.example"; 

	private Hashtable<String, MediaPlayer> players = new Hashtable<String, MediaPlayer>();
	/**
	 * File names of the form id + ".mp4" downloaded into the external storage root.
	 * downloadAndPrepare skips the download for a listed name, and onStop deletes the files and
	 * empties the list.
	 */
	private Vector<String> cachedAudioFiles = new Vector<String>();
	
    /**
     * True when attachmentId came from uploadMailAttachment and false after
     * uploadMessageAttachment. deleteAttachement picks its branch from this flag.
     */
    private boolean attachmentIsMail;

	/**
	 * First response line of the last successful image upload, or "" when there is none. A
	 * non-empty value shows the send button and lets send() go ahead with empty text.
	 */
	String attachmentId = "";
	
	/**
	 * Created while the activity is constructed on the main thread, so everything posted here runs
	 * on the UI thread. Worker threads use it to show toasts and play sounds.
	 */
	Handler handler = new Handler();

	/**
	 * Gate for countdownTask. Once it is false, the next tick neither counts nor reschedules
	 * itself, which ends the loop.
	 */
	private boolean timerRunning = true;
	
	/**
	 * Wird aufgerufen, wenn der der juengste Text in der EditBox editiert wird, um
	 * den Senden-Button bzw. den Audioauzunahme-Button anzuzeigen
	 */
	private void updateSendVisibility() 
	{
		// Send wins when there is real text, voice is off, or an attachment is pending. For
		// example, text of three spaces trims to empty, so with voice enabled and no attachment
		// the voice button shows.
		if ((messageEdit.getText().toString().trim().length() > 0) || (!voiceEnabled) || ((attachmentId != null) && (attachmentId.length() > 0))) 
		{
			voiceButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		}
		else
		{
			sendButton.setVisibility(View.GONE);
			voiceButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the screen only when ChatManager holds a thread, and wires the edit field, emoticon
	 * grid, push-to-talk button and WebView. It finishes by loading the generated page.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog);
		// The recording path is set before the thread check, so it is always defined for onPause
		// and the other methods.
		audioFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		audioFilePath += "/Aufnahme.3gp";		

        message = ChatManager.getInstance().currentMessage;
        
        // Without a current thread there is nothing to show, so the activity closes before any
        // view is looked up.
        if (message == null)
        {
        	finish();
        }
        else
        {
			scrollView = (ScrollView) findViewById(R.id.scrollView1);
	    	messageEdit = (EditText)findViewById(R.id.dialog_message_edit);
	        // Tapping the field forces the keyboard open and, through toggleKeyboard, scrolls the
	        // history to its end.
	        messageEdit.setOnClickListener(new View.OnClickListener()
			{
					@Override
				    public void onClick(View v) 
					{
						toggleKeyboard(true);
					}
			});
	        
	        // Only afterTextChanged does work. The button swap therefore follows every edit,
	        // including the setText calls made when an emoticon is inserted.
	        textWatcher = new TextWatcher()
			{
		 			@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) 
					{
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) 
					{ 
					}

				@Override
				public void afterTextChanged(Editable arg0)
				{
					updateSendVisibility();
				}
			};	        
	        
	        messageEdit.addTextChangedListener(textWatcher);
	        
	        optionButton = (ImageButton)findViewById(R.id.dialog_option_button);	       
	        smileyButton = (ImageButton)findViewById(R.id.dialog_smilies_button);
	        sendButton = (Button)findViewById(R.id.dialog_send_button);  
	        countdownView = (TextView)findViewById(R.id.dialog_countdown_view); 
	        countdownView.setVisibility(View.GONE); 
	        recordImage = (ImageView)findViewById(R.id.dialog_record_image);
	        recordImage.setVisibility(View.GONE);
	        
	        voiceButton = (ImageButton)findViewById(R.id.dialog_voice_button);  
	        // Parent ids 100, 37 and 101 are grouped under this flag, and send(), stop() and the
	        // image result handling test the same three.
	        boolean isMail = (message.parentId == 100) || (message.parentId == 37) || (message.parentId == 101); 
	        ChatManager.getInstance().isHidden();
	        optionButton.setVisibility(View.VISIBLE);
	        
	        smileyButton.setVisibility(View.GONE);
			    
	    	// True only when ChatManager.isHidden() holds and at least one of these does: the
	    	// thread has one of the isMail ids, the partner hasNoBalance(), or the partner's
	    	// balance is -1. stop() uses the same formula to choose the mail upload.
	    	boolean allowMessage = (isMail || message.owner.hasNoBalance() || (message.owner.balance == -1)) && ChatManager.getInstance().isHidden();
	        // Example: with audioMessagesEnabled true, a partner index of 3200 enables voice on
	        // its own, while an index of 3000 also needs allowMessage.
	        voiceEnabled = ChatManager.getInstance().audioMessagesEnabled && ((message.owner.index >= 3190) || allowMessage); 

			voiceButton.setVisibility(voiceEnabled ? View.VISIBLE : View.GONE);
	        sendButton.setVisibility(voiceEnabled ? View.GONE : View.VISIBLE);  
			smileyView = (GridView)findViewById(R.id.dialog_smiley_view); 
	        smileyView.setVisibility(View.GONE);
	        
			usernameButton = (Button)findViewById(R.id.dialog_username);
			usernameButton.setText(getIntent().getStringExtra("username"));
			usernameButton.setTextColor(message.owner.getStateColor());
			
			attachmentButton = (ImageButton)findViewById(R.id.dialog_attachement_image_button); 
			attachmentButton.setVisibility(View.GONE); 	
			
			deleteButton = (Button)findViewById(R.id.dialog_delete_button);
			// INVISIBLE rather than GONE keeps the button's space in the layout when the thread
			// has no children list.
			deleteButton.setVisibility(message.children != null ? View.VISIBLE : View.INVISIBLE);
	
			RelativeLayout imageBorder = (RelativeLayout)findViewById(R.id.dialog_user_image_border);
			ImageButton imageButton = (ImageButton)findViewById(R.id.dialog_user_image);		
			// The partner object travels on the view as its tag.
			imageButton.setTag(message.owner);
	
			// The avatar is shown only for an owner where isOwner() holds. A cached bitmap is used
			// when present; otherwise a placeholder shows while ImageLoader fetches a thumbnail,
			// and the random query value makes the request URL differ each time.
			if (message.owner.isOwner())
			{
				imageBorder.setVisibility(View.VISIBLE);
				imageButton.setVisibility(View.VISIBLE);	
				
				Bitmap avatarBitmap = message.owner.avatar;	
					    
				if (avatarBitmap != null)
				{
					imageButton.setImageBitmap(avatarBitmap);				
				}
				else
				{	
					imageButton.setImageResource(R.drawable.app_imageloader01);
					String url = "http://pictures.messenger.example/upload/skins/get_image.php?gallery=eden&android=1&user_name=" + ChatManager.urlEncode(message.owner.name) + "&g=1&thumb50=true&random=" + Math.abs(ChatManager.getInstance().random.nextInt());
					new ImageLoader(imageButton).load(url);
				}
			}
			else
			{
				imageBorder.setVisibility(View.INVISIBLE);
				imageButton.setVisibility(View.INVISIBLE);
			}
			
	        // The drawable name is the file name in column 2 cut at its first dot, so "smile.png"
	        // would become "smile", and getIdentifier resolves it in this package. Column 0, the
	        // emoticon code, goes in the tag.
	        for (int i = 0; i < ChatResources.emoticonImages.length; i++)
	        {
	        	ImageView img = new ImageView(this); 
	        	
	        	String fileName = ChatResources.emoticonImages[i][2];
	        	String drawableName = fileName.substring(0, fileName.indexOf("."));
	        	int resource = 0;
	        		        	
	        	resource = getResources().getIdentifier(drawableName, "drawable", getPackageName());
	        	
	            img.setImageResource(resource);
	            img.setTag(ChatResources.emoticonImages[i][0]);        
	            img.setLayoutParams(new AbsListView.LayoutParams(100, 100));
	            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	            img.setPadding(0, 0, 0, 0);
	            smileyViews.add(img);
	        }        
	
			smileyView = (GridView)findViewById(R.id.dialog_smiley_view);
			// The adapter shares smileyViews, so the clicked position indexes
			// ChatResources.emoticonImages directly.
			smileyAdapter = new ImageListAdapter(this, smileyViews);
			smileyView.setAdapter(smileyAdapter);
			smileyView.setVisibility(View.GONE);

	        smileyView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	        {
				@Override
	      	    public void onItemClick(AdapterView<?> arg0, View v, int position, long id)
				{
					// Only hidden or free users may insert emoticons. For anyone else the keyboard
					// and grid close and the advantages screen for emoticons and images opens.
					if (ChatManager.getInstance().isHidden() || ChatManager.getInstance().isFreeUser())
					{
						String oldText = messageEdit.getText().toString();
						// A missing selection is reported as -1, so both ends are clamped to 0,
						// and min and max handle a backwards selection. Example: "hi" with the
						// cursor at 2 and code "x" becomes "hi :x: " with the cursor at 2 + 5 = 7.
						int start = Math.max(messageEdit.getSelectionStart(), 0);
						int end = Math.max(messageEdit.getSelectionEnd(), 0);
											
						String smiley = " :" + ChatResources.emoticonImages[position][0] + ": ";
			
						messageEdit.getText().replace(Math.min(start, end), Math.max(start, end), 
							smiley, 0, smiley.length());			
			
						int newCursorPos = Math.min(start, end) + smiley.length();	
						
						// If the insertion reaches 1000 characters the previous text is restored,
						// which keeps the field within the limit that send() truncates to.
						if (messageEdit.getText().toString().length() >= 1000)
						{
							messageEdit.setText(oldText);
						}
						else
						{
							// The whole text is re-spanned because setText replaces the content,
							// and with it any image spans from earlier insertions.
							Spanned smiledText = applySmileys(messageEdit.getText().toString());
							messageEdit.setText(smiledText);
							messageEdit.setSelection(newCursorPos);					
						}
						
						// The click came from the visible grid, so this toggle hides it again
						// before the keyboard is reopened.
						toggleSmileyView();
						toggleKeyboard(true);
					}
					else
					{
						toggleKeyboard(false);
			            smileyView.setVisibility(View.GONE);
						ChatManager.getInstance().showAdvantages(R.string.Advantage_SmileysAndImages, DialogActivity.this);
					}	
	            }
	        });	        
	        
	        ImageButton button = (ImageButton)findViewById(R.id.dialog_voice_button);
	        
	        // Push-to-talk: finger-down starts a take only from idle, lifting the finger sends it,
	        // and leaving the button cancels it. Returning false leaves the button's normal press
	        // handling in place.
	        button.setOnTouchListener(new View.OnTouchListener()
	        {
				@Override
				public boolean onTouch(View v, MotionEvent e)
				{
					if (e.getAction() == MotionEvent.ACTION_DOWN)
					{
						if (state == stateIdle)
						{
							record();
						}
					}
					else if (e.getAction() == MotionEvent.ACTION_MOVE)
					{
						// The rect is in parent coordinates while the event's x and y are relative
						// to the view, so adding left and top puts both in the same space.
						Rect rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
						
						// Dragging the finger off the button cancels the recording
						if (!rect.contains(v.getLeft() + (int)e.getX(), v.getTop() + (int)e.getY()))
						{
							if (state == stateRecording)
							{
								stop(false);
							}						
						}
					}
					else if (e.getAction() == MotionEvent.ACTION_UP)
					{
						if (state == stateRecording)
						{
							stop(true);
						}
					}
					
					return false;
				}
			});
	        
	        Display display = getWindowManager().getDefaultDisplay(); 
	        int width = display.getWidth();
	        int height = display.getHeight();
	        
	        bodyFont = "Normal 11pt Verdana";
	        headerFont = "Normal 8pt Verdana";
	        
	        // Landscape gets larger fonts, but bodyFont is overwritten just below, so only
	        // headerFont keeps its orientation-based size.
	        if (width > height)
	        {
	        	bodyFont = "Normal 15pt Verdana";
	        	headerFont = "Normal 12pt Verdana";
	        }
	        
	        DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
	         
	        // The body size comes from the font_height dimension in pixels divided by
	        // scaledDensity. For example, 33 px at a scaledDensity of 3 gives 11, so bodyFont
	        // becomes "Normal 11pt Verdana".
	        int fontSize = (int)(getResources().getDimension(R.dimen.font_height) / metrics.scaledDensity);
	        bodyFont = "Normal " + fontSize + "pt Verdana";
	          
	        webView = (WebView)findViewById(R.id.dialog_webview);          
	        webView.setVerticalScrollBarEnabled(false);
	        webView.setHorizontalScrollBarEnabled(false);
	        
	        WebSettings webSettings = webView.getSettings();
	        webSettings.setJavaScriptEnabled(true);

	        webView.setWebViewClient(new WebViewClient()
	        {
	        	@Override
	        	public void onPageFinished(WebView view, String url)
	        	{
                    // Each finished load scrolls to the newest message, 500 ms later through
                    // scrollToBottom.
                    scrollToBottom(false);          		
                    super.onPageFinished(view, url);
	        	}
				@Override
				public boolean shouldOverrideUrlLoading(WebView webView, String url)
				{
					// Voice message commands issued by the page script
					if (url.indexOf("btn://") == 0)
					{
						final String audioId = url.substring(url.lastIndexOf("/") + 1);
						String command = url.substring(6, url.lastIndexOf("/"));
						
						String audioUrl = "http://" + mediaHost + "/download_audio_msg.php?type=mp4&sessionID=" + Integer.toString(ChatManager.getInstance().sessionId) + 
							"&mediaID=" + audioId +"&username=" + ChatManager.urlEncode(ChatManager.getInstance().myNickname.toLowerCase(Locale.GERMANY));
						
						// An id that starts with "1" is fetched from the attachment download
						// script with that digit removed, so "1457" requests id "457". Other ids
						// use the audio message script.
						if (audioId.indexOf("1") == 0)
						{
							String id = audioId.substring(1);
							audioUrl = "http://" + mediaHost + "/download_mail_attachement.php?android=1&type=1&id=" + id + "&sessionID=" +
								Integer.toString(ChatManager.getInstance().sessionId) + "&username=" +
								ChatManager.urlEncode(ChatManager.getInstance().myNickname.toLowerCase(Locale.GERMANY));
						}
						
						if (command.equals("play"))
						{
							// A player is created only if this id has none yet. A second play for
							// the same id while it is still loading does nothing.
							MediaPlayer player = players.get(audioId);
							
							if (player == null)
							{
								player = new MediaPlayer();
								player.setAudioStreamType(AudioManager.STREAM_MUSIC);								
								players.put(audioId, player);

								player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
								{
									@Override
									public void onCompletion(MediaPlayer mp)
									{
				    					// On completion the player leaves the table and is
				    					// released. Once the table is empty, audio focus is given
				    					// back.
				    					players.remove(audioId);
										mp.release();
										
										if (players.values().size() == 0)
										{
											audioManager.abandonAudioFocus(audioFocusListener);
										}
									}
								});

								player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
								{
									@Override
									public void onPrepared(MediaPlayer mp)
									{
										mp.start();
									}
								});
								
								// Download and prepare run off the UI thread. Parameter 0 is the
								// URL and parameter 1 the id; the task's onPostExecute then starts
								// the page's progress animation.
								audioLoadTask = new AudioLoadTask();
								audioLoadTask.player = player;
								audioLoadTask.execute(new String[] { audioUrl, audioId });
							}
						}
						else if (command.equals("pause"))
						{
							MediaPlayer player = players.get(audioId);
							
							if (player != null)
							{
								player.pause();
							}						
						}
						else if (command.equals("continue"))
						{
							MediaPlayer player = players.get(audioId);
							
							if (player != null)
							{
								player.start();
							}						
						}
						
						return true;
					}

					return false;
				}
	        });

	        // The asset base URL makes relative image names in the page, such as
	        // app_icon_play.png, resolve to the app's assets.
	        webView.loadDataWithBaseURL("file:///android_asset/", buildHtmlPage(), "text/html", "UTF8", null);	
        }	
	}	

	/**
	 * Registers this activity with ChatManager, then lets a forced logon or the payment screen
	 * take over. Otherwise it refreshes the block buttons and routes audio through call mode with
	 * the speakerphone, which onPause undoes.
	 */
	@Override
	protected void onResume()
	{
		ChatManager.getInstance().currentActivity = this;  
		
		if (ConnectionService.getInstance().shouldForceLogon())
		{
			ChatManager.getInstance().openLogon();
		}
		else
		{
			if (ChatManager.getInstance().isSpecialHidden())
			{
				ChatManager.getInstance().showPaymentActivity(this);			
			}	
			else
			{
			    updateIgnoreButtons();

				audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);  	
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(true);				
			}
		}  			
		
		super.onResume();
	}
	
	/**
	 * The owner's verified flag is what ignore() sets and removeIgnore() clears. The remove button
	 * shows when it is set; the ignore button is invisible for special users and for oneself,
	 * otherwise visible only while the flag is clear.
	 */
	private void updateIgnoreButtons()
	{			  
		Button removeButton = (Button)findViewById(R.id.dialog_remove_ignore_button);		
		removeButton.setVisibility(message.owner.verified ? View.VISIBLE : View.GONE);
		
		Button ignoreButton = (Button)findViewById(R.id.dialog_ignore_button);		
		ignoreButton.setVisibility(message.owner.isSpecial() || (message.owner == ChatManager.getInstance().getMyUser()) ? View.INVISIBLE : (message.owner.verified ? View.GONE : View.VISIBLE));
	}

	/**
	 * Renders at most the last 20 children as chat bubbles, voice players and images, followed by
	 * CSS and the player script. Example: 25 children start at index 5 and show 5 through 24; with
	 * no children list the body is empty.
	 */
	private String buildHtmlPage()
	{	
		ArrayList<Category> messageList = null;
		
		if ((message != null) && (message.children != null))
		{
			messageList = message.children;
		}
		else
		{
			messageList = new ArrayList<Category>();
		}
		
		StringBuffer buffer = new StringBuffer();

		// Only the most recent 20 messages should be shown
		for (int i = messageList.size() > 20 ? (messageList.size() - 20) : 0; i < messageList.size(); i++)
		{
			Category message = messageList.get((int)i);

			String messageText = message.description;
			// A child counts as one's own when its id equals ChatManager.myId, which decides
			// alignment, colors and escaping.
			boolean owner = message.id == ChatManager.getInstance().myId;
			// A partner's invitations (5, 17, 21, 23) and mails of type 37 are kept as typed, without
			// the escaping and markup that replaceSmileys gives the other messages.
			if (!owner && ((message.parentId == 5) || (message.parentId == 17) || (message.parentId == 21) || (message.parentId == 23) || (message.parentId == 37)))
			{
				messageText = ChatManager.escapeHtml(messageText);
			}
			String messageCaption = "";
			
			// Caption of the message dependent on message type
			if (message.parentId == 16)
			{
				messageCaption = getString(R.string.circular_message);
			}
			else if (message.parentId == 17) 
			{
				messageCaption = getString(R.string.day_invitation);
			}
			else if (message.parentId == 21) 
			{
				messageCaption = getString(R.string.month_invitation);
			}
			else if (message.parentId == 23) 
			{
				messageCaption = getString(R.string.week_invitation);
			}				
			else if (message.parentId == 100) 
			{
				messageCaption = getString(R.string.mail) + " " + getString(R.string.from);
			}
			else if (message.parentId == 41) 
			{
				messageCaption = getString(R.string.voice_message) + " " + getString(R.string.from);
			}
			else
			{
				messageCaption = getString(R.string.message) + " " + getString(R.string.from);
			}
			
			// Owner = my message
			String cssName = "";
			String cssContent = "";
			String cssColor = "";
			
			// Own bubbles use the right-aligned owner header and the ownMessage div floated right.
			// Partner bubbles go left, with a color class from the owner's state: 0, 2, 3 and 4
			// map to named classes and anything else to guest.
			if (owner)
			{
				cssName = " class=\"owner\"";
				cssContent = "ownMessage";
				cssColor = !ChatManager.getInstance().isHidden() && !ChatManager.getInstance().isFreeUser() ? " class=\"guest\"" : " class=\"inhabitant\""; 
			}
			else
			{
				cssName = " class=\"partner\"";
				cssContent = "partnerMessage";	
				
				cssColor = message.owner.state == 0 ? " class=\"inhabitant\""
							:
							message.owner.state == 2 ? " class=\"crew\"" 
							:
							message.owner.state == 3 ? " class=\"favorite\"" 
							:
							message.owner.state == 4 ? " class=\"friend\"" 
							:
							" class=\"guest\"";
			}
										
			String currentHourMinutes = null;		
									
			currentHourMinutes = message.name.replace(">", "&gt;");
			currentHourMinutes = currentHourMinutes.replace("<", "&lt;");
			
			String timestamp = "";
			
			// Threads with parentId 100 show the HTML-encoded extra field in place of a time.
			if (message.parentId == 100)
			{
				timestamp = message.extra != null ? TextUtils.htmlEncode(message.extra) : null;
			}
			else
			{
				Date now = new Date();
				Date creationDate = message.createdAt;
				String format =  DateFormat.getDateInstance().format(creationDate);
				String nowFmt =  DateFormat.getDateInstance().format(now);
				
				// The two dates are compared as formatted day strings. A message from today shows
				// only a short time, and older ones show a short date and time.
				if (format.equals(nowFmt))
				{
					timestamp = DateFormat.getTimeInstance(DateFormat.SHORT).format(creationDate);
				}
				else
				{
					timestamp = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(creationDate);
				}		
			}
			
			// A non-empty slug makes this entry a voice message widget. The duration is version
			// when it lies in 1..20 and 20 otherwise, so version 7 shows "0:07" and version 0 or
			// 35 shows "0:20". Every element id carries the audio id so the script can find it.
			if ((message.slug != null) && (message.slug.length() > 0))
			{
				String audioId = message.slug; 
				int duration = (message.version > 0) && (message.version <= 20) ? message.version : 20;
				
				if (owner)
				{
					buffer.append("<h3" + cssName + ">" + timestamp + 
						"<div style=\"position:relative; height: 40px; clear: both;margin-left:auto; margin-right:0px; width: 200px; border-radius: 10px 10px 10px 10px; -webkit-border-radius: 10px 10px 10px 10px; background-color: #E3EEC8; border: solid gray 1px;\"><input id=\"action_button" + audioId + "\" type=\"image\" src=\"app_icon_play.png\" onclick=\"start('" + audioId + "','" + duration + "')\" style=\"position:absolute;top: 3px; left: 1px; width: 32px; height: 32px;\"/>" +
						"<img src=\"process_bar_bgrd_left.png\" style=\"position:absolute;top: 10px; left: 30px; \"/>" +
						"<img src=\"process_bar_bgrd_center.png\" style=\"position:absolute; top: 10px; left: 41px; width: 100px; height: 18px;\"/>" +
						"<img src=\"process_bar_bgrd_right.png\" style=\"position:absolute; top:10px; left: 141px;\" />" +
						"<img id=\"process_bar_left" + audioId + "\" src=\"process_bar_left.png\" style=\"position:absolute; top: 10px; left: 30px;\"/>" +
						"<img id=\"process_bar_center" + audioId + "\" src=\"process_bar_center.png\" style=\"position:absolute; top: 10px; left: 41px; width: 1px; height: 18px;\"/>" +
						"<img id=\"process_bar_right" + audioId + "\" src=\"process_bar_right.png\" style=\"position:absolute; top:10px; left: 141px; visibility: hidden;\"/>" +						
						"<img id=\"process_bar_button" + audioId + "\" src=\"process_bar_button.png\" style=\"position:absolute; top: 3px; left: 24px; width: 32px; height: 32px;\"/>" +
						"<span id=\"counter" + audioId + "\" style=\"position:absolute; top:10px; left: 165px; width: 20px;color:black;font: Normal 10pt Verdana;\">0:" + (duration < 10 ? "0" : "") + duration + "</span></div>" +
						"<span" + cssColor + "></span>" + 
						"</h3>");
				}
				else
				{
					buffer.append("<h3" + cssName + ">" + timestamp + 
						"<div style=\"position:relative; height: 40px; clear: both; width: 200px; border-radius: 10px 10px 10px 10px; -webkit-border-radius: 10px 10px 10px 10px;background-color: #fff;border: solid gray 1px;\"><input id=\"action_button" + audioId + "\" type=\"image\" src=\"app_icon_play.png\" onclick=\"start('" + audioId + "','" + duration + "')\" style=\"position:absolute;top: 3px; left: 1px; width: 32px; height: 32px;\"/>" +
						"<img src=\"process_bar_bgrd_left.png\" style=\"position:absolute;top: 10px; left: 30px; \"/>" +
						"<img src=\"process_bar_bgrd_center.png\" style=\"position:absolute; top: 10px; left: 41px; width: 100px; height: 18px;\"/>" +
						"<img src=\"process_bar_bgrd_right.png\" style=\"position:absolute; top:10px; left: 141px;\" />" +
						"<img id=\"process_bar_left" + audioId + "\" src=\"process_bar_left.png\" style=\"position:absolute; top: 10px; left: 30px;\"/>" +
						"<img id=\"process_bar_center" + audioId + "\" src=\"process_bar_center.png\" style=\"position:absolute; top: 10px; left: 41px; width: 1px; height: 18px;\"/>" +
						"<img id=\"process_bar_right" + audioId + "\" src=\"process_bar_right.png\" style=\"position:absolute; top:10px; left: 141px; visibility: hidden;\"/>" +						
						"<img id=\"process_bar_button" + audioId + "\" src=\"process_bar_button.png\" style=\"position:absolute; top: 3px; left: 24px; width: 32px; height: 32px;\"/>" +
						"<span id=\"counter" + audioId + "\" style=\"position:absolute; top:10px; left: 165px; width: 20px;color:black;font: Normal 10pt Verdana;\">0:" + (duration < 10 ? "0" : "") + duration + "</span></div>" +
						"<span" + cssColor + "></span>" + 
						"</h3>");				
				}
				
				// Any text sent with a voice message gets its own bubble under the player.
				if (messageText.length() > 0)
				{	
					buffer.append("<h3" + cssName + "><span" + cssColor + "></span></h3><div class=\"" + cssContent + "\">" + messageText + "</div>");		
				}				
			}
			else
			{
				buffer.append("<h3" + cssName + ">" + timestamp + "<span" + cssColor + "></span></h3><div class=\"" + cssContent + "\">" + messageText + "</div>");				
			}			

			// An image id is notes without its first character. Entries with parentId 27, which
			// uploadMessageAttachment sets, use the media download script; all others use the
			// attachment script. Width is capped at the display width minus 20.
			if (message.notes.length() > 1)
			{
				String imageUrl = "http://" + mediaHost + "/download_mail_attachement.php?type=2&id=" + message.notes.substring(1) + "&sessionID=" + ChatManager.getInstance().sessionId + "&username=" + ChatManager.urlEncode(ChatManager.getInstance().myNickname.toLowerCase(Locale.GERMANY)) + "&big=true&android=1";
				
				if (message.parentId == 27)
				{
					imageUrl = "http://" + mediaHost + "/download_media.php?type=2&id=" + message.notes.substring(1) + "&sessionID=" + ChatManager.getInstance().sessionId + "&username=" + ChatManager.urlEncode(ChatManager.getInstance().myNickname.toLowerCase(Locale.GERMANY)) + "&android=1";
				}
				
				buffer.append("<div align='center'><img src=\"" + imageUrl + "\" style=\"margin-top:15px\" max-width=\""+ (getWindowManager().getDefaultDisplay().getWidth() - 20) +"\" alt=\"\"></div>");
			}
		}
		
		// Default background color
		String backgroundColor = "#659fec";
		
		// The page background depends on the app_typ string resource, compared ignoring case, and
		// falls back to the default blue.
		if (getString(R.string.app_typ).equalsIgnoreCase("skat"))
		{
			backgroundColor = "#44607A";	
		}
		else if (getString(R.string.app_typ).equalsIgnoreCase("knobel"))
		{
			backgroundColor = "#0d6e12";			
		}
		else if (getString(R.string.app_typ).equalsIgnoreCase("canasta"))
		{
			backgroundColor = "#44607A";		
		}
		else if (getString(R.string.app_typ).equalsIgnoreCase("backgammon"))
		{
			backgroundColor = "#EA9218";			
		}
		else if (getString(R.string.app_typ).equalsIgnoreCase("MAUMAU"))
		{
			backgroundColor = "#177F4D";			
		}
		
		String html = "<!DOCTYPE html><html><head>";
		html += "<style>body { font: " + bodyFont + "; background-color:" + backgroundColor + 
				"; } h3.partner { font: " + headerFont + "; text-align: left; color: white; padding-bottom: 0px; margin-bottom: 5px; clear: both; } h3.owner { font: " + headerFont + "; text-align: right; color: white; padding-bottom: 0px; margin-bottom: 5px; clear: both;}" +
				
				" span.inhabitant { color: #fff; color: rgb(0,0,0); color: white }" +
				" span.crew { color: #f7f738 }" +
				" span.guest { color: black }" +
				" span.favorite { color: #0cf6eb }" +
				" span.friend { color: #85f785 }" +
				
				" div.partnerMessage { font: " + bodyFont + "; overflow:hidden; border-radius: 10px 10px 10px 10px; -webkit-border-radius: 10px 10px 10px 10px; background-color: #fff; padding: 10px; margin: 0px; border: solid gray 1px; max-width:80%%; min-width:10px; float:left;} div.ownMessage { font: " + bodyFont + "; overflow:hidden; border-radius: 10px 10px 10px 10px; -webkit-border-radius: 10px 10px 10px 10px; background-color: #E3EEC8; padding: 10px; margin: 0px; border: solid gray 1px; max-width:80%%; min-width:10px; float:right;} </style>";
				
		// Voice message javascript/html
		html += " <script>function playAudio(audioId){window.location.href = 'btn://play/' + audioId;}" +  
			"function pauseAudio(audioId){window.location.href = 'btn://pause/' + audioId;}" +
		    "function continueAudio(audioId){window.location.href = 'btn://continue/' + audioId;}" +
		 "</script>";
		
		html += "<script>var players = {};" +		
			"function start(audioId,duration)" +
			"{" +			
			"if (players[audioId] === undefined)" +
			"{" +
			"players[audioId] = { time:0, playing: false, pause: false, duration: duration};" +
			"}" +
			"players[audioId].duration=duration;" +
			"if (!players[audioId].playing)" +
			"{" +
			"playAudio(audioId);" +
			"}" +
			"else" +
			"{" +
			"animate(audioId);" +
			"}" +
			"}" +
			"function animate(audioId)" +
			"{" +
			"var button = document.getElementById(\"action_button\" + audioId);" +
			"var left = document.getElementById(\"process_bar_left\" + audioId);" +
			"var center = document.getElementById(\"process_bar_center\" + audioId);" +
			"var right = document.getElementById(\"process_bar_right\" + audioId);" +
			"var ring = document.getElementById(\"process_bar_button\" + audioId);" +
			"var counter = document.getElementById(\"counter\" + audioId);" +
			"var duration = players[audioId].duration;" +
			""+
			"if (!players[audioId].playing)" + 
			"{"+
			"players[audioId].playing = true;"+
			"players[audioId].pause = false;"+
			"players[audioId].time = 0;"+
			"button.src = \"app_icon_pause.png\";"+
	        "button.style.width = \"32px\";" +
	        "button.style.height=\"32px\";" +             
			"reset();"+
			"updateProcessBar(duration);" +
			"}"+
			"else if (players[audioId].pause)"+
			"{"+
			"continueAudio(audioId);"+
			"players[audioId].pause = false;"+
			"updateProcessBar(duration);"+
			"button.src = \"app_icon_pause.png\";"+
	        "button.style.width = \"32px\";" +
	        "button.style.height=\"32px\";" +                             
			"}"+
			"else"+
			"{"+
			"pauseAudio(audioId);"+			
			"players[audioId].pause = true;"+
			"button.src = \"app_icon_play.png\";"+
	        "button.style.width = \"32px\";" +
	        "button.style.height=\"32px\";" +                             
			"}"+ 
			""+
			"function updateProcessBar(duration)"+
			"{"+
			"if (!players[audioId].pause)"+
			"{"+
			"players[audioId].time += 0.05;" +
			"counter.innerHTML = \"0:\" + (Math.floor(players[audioId].time) < 10 ? \"0\" + Math.floor(players[audioId].time) : Math.floor(players[audioId].time));" +			
			"var percent = players[audioId].time / duration;"+
			"if (percent >= 1 )"+
			"{"+ 
			"players[audioId].playing = false;"+
			"button.src = \"app_icon_play.png\";" +
	        "button.style.width = \"32px\";" +
	        "button.style.height=\"32px\";" +                             
			"}"+ 
			"else"+
			"{"+
			"var width = 100 * percent;"+
			"center.style.width = width + \"px\";"+
			"var buttonWidth = 108 * percent;"+
			"ring.style.left = (24 + buttonWidth ) + \"px\";"+ 
			"setTimeout(function(){updateProcessBar(duration)}, 50);"+
			"}"+
			"}"+
			"}"+
			""+
			"function reset()" +
			"{" +
			"left.style.left = \"30px\";" +
			"center.style.width = \"0px\";" +
			"ring.style.left = \"24px\";" +
			"}" + 
			"}" +
			"</script>";
		
		// The player-state script is complete here, and the bubbles built in buffer form the body.
		html += "</head>";
		html += "<body>";
		html += buffer;
		html += "</body>";
		html += "</html>";		
		
		String tail = html.substring(html.length() - 200);
		return html;
	}

	/**
	 * Reports this screen view to the application before the normal start.
	 */
	@Override
	public void onStart() 
	{
		MainApplication application = (MainApplication) getApplication();
		application.sendScreenView("DialogActivity");		
		
		super.onStart();
	}	
	
	/**
	 * Deletes every downloaded voice file when the screen stops and swallows per-file errors. The
	 * cache list is emptied, so the next play downloads again.
	 */
	@Override
	protected void onStop()
	{
		for (String file : cachedAudioFiles)
		{
			try
			{
				File toDelete = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + file);
				toDelete.delete();
			}
			catch (Exception e)
			{	
			}
		}
		
		cachedAudioFiles.clear();		
		
		super.onStop();
	}

	/**
	 * Closes the screen without sending anything.
	 */
	public void cancel(View v) 
	{
		finish();
	}
	
	/**
	 * Opens the partner's card only when the owner's isNotHidden() holds. ChatManager.myUser is
	 * set to the partner first, and the card opens with its write button disabled.
	 */
	public void showVk(View v)
	{
		if (message.owner.isNotHidden())
		{
			toggleKeyboard(false);

			Intent intent = new Intent(this, ReadCardActivity.class);
			intent.putExtra("username", message.owner.name);
			intent.putExtra("disable_write_button", "disable_write_button");
			ChatManager.getInstance().myUser = message.owner;
			startActivity(intent);			
		}
	}

	/*
	 * Wird aufgerufen, wenn die Nachricht gesendet werden soll
	 */
	public void send(View v) 
	{
		// Mail threads are the same three parent ids used in onCreate.
		boolean mail = (message.parentId == 100) || (message.parentId == 37) || (message.parentId == 101); 
		EditText messageEdit = (EditText)findViewById(R.id.dialog_message_edit);
		String newMessage = messageEdit.getText().toString().trim();

		// Text or a pending attachment is enough to send. With neither, only a toast appears.
		if ((newMessage.length() > 0) || ((attachmentId != null) && (!attachmentId.equals("")))) 
		{	
			// Example: 1200 characters become the first 1000 followed by " ..".
			if (newMessage.length() > 1000)
			{
				newMessage = newMessage.substring(0, 1000) + " ..";
			}

			// Goes the mail route only when the user is hidden and either the thread is mail or
			// the partner hasNoBalance() and is premium or in mode 2. Otherwise the thread goes
			// out as a chat message, and a position of -1 first receives ChatManager's next
			// message reference.
			boolean sendMail = mail || (message.owner.hasNoBalance() && (message.owner.isPremium() || (message.owner.mode == 2)));
			
			if (!sendMail || !ChatManager.getInstance().isHidden())
			{
				if (message.position == -1)
				{
					message.position = ChatManager.getInstance().nextMessageRef();						
				}

				message.description = newMessage;
				ChatManager.getInstance().sendMessage(message, true);						
			}
			else
			{
				// The mail route sends attachmentId with the text. It then drops the thread if it
				// has children, or else marks the attachment named in notes as deletable.
				ConnectionService.getInstance().keepAliveSender.sendMail(message.owner.name, attachmentId, newMessage, mail);
			
				if (message.children != null)
				{
					ChatManager.getInstance().removeMessage(message);
				}			
				else
				{	
					if ((message.notes != null) && (message.notes.length() > 0))
					{
						ChatManager.getInstance().markAttachmentDeletable(message.notes, message.name);
					}
				}				
			}

			// Reset the current message thread
			ChatManager.getInstance().currentMessage = null;
			// The keyboard is hidden before finish so it does not remain over the screen
			// underneath.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);	
			finish();
		}
		else
		{
			Toast.makeText(this, R.string.no_message_text, Toast.LENGTH_SHORT).show();
		}		
	}
	
	/**
	 * Removes the whole thread from ChatManager and closes the screen.
	 */
	public void delete(View view)
	{
		ChatManager.getInstance().removeMessage(message);
		finish();
	}	

	/**
	 * Hidden users reporting a standard-user partner go to the sanctions screen, with myUser set
	 * to the partner. All other cases block locally and on the server.
	 */
	public void ignore(View view)
	{
		if (ChatManager.getInstance().isHidden() && message.owner.isStandard())
		{
			Intent intent = new Intent(this, SanctionsActivity.class);					
			ChatManager.getInstance().myUser = message.owner;
			String msgType = "";

			// msgtype is "0" when the last child was written under one's own nickname, ignoring
			// case, and otherwise that child's parentId. It is left off when there are no
			// children.
			if (message.children != null && message.children.size() > 0)
			{
				Category lastMessage = message.children.get(message.children.size() - 1);

				if (lastMessage.name.equalsIgnoreCase(ChatManager.getInstance().myNickname))
				{
					msgType = "0";
				}
				else
				{
					msgType = Integer.toString(lastMessage.parentId);
				}

				intent.putExtra("msgtype", msgType);
			}

			startActivity(intent);
		}
		else
		{

			// Blocking adds the lowercase name to ignoredNames at most once and sets verified. It
			// then sends the block with the partner's balance and the same message type rule used
			// above, as an int.
			String userName = message.owner.lowerName;

			if (!ChatManager.getInstance().ignoredNames.contains(userName))
			{
				ChatManager.getInstance().ignoredNames.add(userName);
			}

			message.owner.verified = true;
			int msgType = 0;

			if (message.children != null && message.children.size() > 0)
			{
				Category lastMessage = message.children.get(message.children.size() - 1);

				if (lastMessage.name.equalsIgnoreCase(ChatManager.getInstance().myNickname))
				{
					msgType = 0;
				}
				else
				{
					msgType = lastMessage.parentId;
				}
			}


			ConnectionService.getInstance().keepAliveSender.sendBlockUser(message.owner.name, message.owner.balance, msgType);
			updateIgnoreButtons();
		}		
	}
	
	/**
	 * Reverses ignore(): removes the name from ignoredNames, clears verified, sends the unblock
	 * and refreshes the buttons.
	 */
	public void removeIgnore(View view)
	{
		String userName = message.owner.lowerName;
		ChatManager.getInstance().ignoredNames.remove(userName);		
		message.owner.verified = false;		
		ConnectionService.getInstance().keepAliveSender.sendUnblockUser(message.owner.name);
		updateIgnoreButtons();
	}	
	
	public void toggleSmileyView(View view)
	{
		toggleSmileyView();
	}
	
	/**
	 * Shows the emoticon grid if it is hidden and hides it if it is shown.
	 */
	public void toggleSmileyView()
	{
		smileyView.setVisibility(smileyView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * MediaPlayer.create returns null when the resource cannot be played, and then no sound plays.
	 * Each player releases itself on completion.
	 */
	private void playSound(int sound)
	{
		MediaPlayer mediaPlayer = MediaPlayer.create(this, sound);    	
		if (mediaPlayer == null)
		{
			return;
		}
		
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
				@Override
			    public void onCompletion(MediaPlayer mp) 
				{
			        mp.release();
			    }
		});

		mediaPlayer.start();
	}
	
	/**
	 * Gated to hidden users, free users or the audioRecordingEnabled flag; others see the voice
	 * advantages screen. The UI switches and the state becomes recording at once, but the recorder
	 * only starts 800 ms later, so an early lift or drag is already treated as a take.
	 */
	public void record()
	{
		if (ChatManager.getInstance().isHidden() || ChatManager.getInstance().isFreeUser() || ChatManager.getInstance().audioRecordingEnabled)
		{				
			try
			{	
				playSound(R.raw.wa_soundalikev2_start);
				
				recorder = new MediaRecorder();
				messageEdit.setVisibility(View.GONE);
				optionButton.setVisibility(View.GONE);
				smileyButton.setVisibility(View.GONE);				
				countdownView.setVisibility(View.VISIBLE);
				recordImage.setVisibility(View.VISIBLE);
				countdownView.setText("0:00     " + getString(R.string.drag_to_cancel));
				countdown = 0;
				state = stateRecording;
				
				// Any playing voice message is stopped and the table is emptied, so late load
				// tasks find no key and skip preparing.
				for (MediaPlayer player : players.values())
				{		
					try
					{
						if (player.isPlaying())
						{
							player.stop();					
						}
					}
					catch (Exception e)
					{	
					}				
				}
				
				players.clear();
				
				Runnable beginRecordRunnable = new Runnable()
				{
					@Override
					public void run()
					{
						try
						{	
							// The null and state checks skip the start when the take was cancelled
							// or released during the 800 ms delay.
							if (recorder != null)
							{
								if (state == stateRecording)
								{
									// The MediaRecorder setters follow its required order: source,
									// then format, then file and encoder, then prepare and start.
									// The 20000 ms maximum makes onInfo end the take.
									recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
									recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
									
									recorder.setOutputFile(audioFilePath);								
									
									recorder.setAudioSamplingRate(16000);
									recorder.setAudioEncodingBitRate(12800);
									
									recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
						            recorder.setMaxDuration(20000);
						            recorder.setOnInfoListener(DialogActivity.this);									
						            
									recorder.prepare();
									recorder.start();
									
							        timerRunning = true;
							        countdown = 0;
							        isAnimating = true;
							        // Two one-second fades, 1.0 to 0.2 and back, restart each
							        // other from their end listeners while isAnimating holds,
							        // which makes the record image blink.
							        final AlphaAnimation anim1 = new AlphaAnimation(1.0f, 0.2f);
							        anim1.setDuration(1000);
							        final AlphaAnimation anim2 = new AlphaAnimation(0.2f, 1.0f);
							        anim2.setDuration(1000);
							        
							        // The two fades alternate while recording is in progress
							        anim2.setAnimationListener(new Animation.AnimationListener()
							        {
										@Override
										public void onAnimationStart(Animation animation)
										{
										}
										
										@Override
										public void onAnimationRepeat(Animation animation)
										{	
										}
										
										@Override
										public void onAnimationEnd(Animation animation)
										{
											if (!isAnimating)
											{
												recordImage.clearAnimation();											
											}
											else
											{
												recordImage.clearAnimation();
												recordImage.startAnimation(anim1);												
											}
										}
							        });
							        
							        anim1.setAnimationListener(new Animation.AnimationListener()
							        {
										@Override
										public void onAnimationStart(Animation animation)
										{
										}
										
										@Override
										public void onAnimationRepeat(Animation animation)
										{	
										}
										
										@Override
										public void onAnimationEnd(Animation animation)
										{
											if (!isAnimating)
											{
												recordImage.clearAnimation();
											}
											else
											{
												recordImage.clearAnimation();
												recordImage.startAnimation(anim2);
											}
										}
							        });	
							        
							        recordImage.startAnimation(anim1);	
							        
							        // The first tick comes one second after the recorder starts,
							        // so countdown counts recorded seconds.
							        handler.postDelayed(countdownTask, 1000);
								}	
							}
						}
						catch (Exception e)
						{
							// If the setup fails, the recorder is stopped and released with errors
							// ignored, the input UI is restored and the state returns to idle.
							try
							{
								recorder.stop();
					            recorder.release();
							}
							catch (Exception e2)
							{	
							}
							
				          	messageEdit.setVisibility(View.VISIBLE);
				          	optionButton.setVisibility(View.VISIBLE);
				          	
				          	countdownView.setVisibility(View.GONE);
				          	recordImage.setVisibility(View.GONE);
				          	isAnimating = false;
				          	recordImage.clearAnimation();
					        smileyButton.setVisibility(View.VISIBLE);
					        recorder = null;
					        timerRunning = false;
					        state = stateIdle;
						}			
					}				
				};	
				
				handler.postDelayed(beginRecordRunnable , 800);		
			}			
			catch (Exception e)
			{
				// If setup failed after the state was set, stop(false) restores everything and
				// plays the cancel sound. Otherwise the same reset is done here by hand.
				if (state == stateRecording)
				{
					stop(false);					
				}
				else
				{
					recorder = null;
			        timerRunning = false;				
				    state = stateIdle;
					
		          	messageEdit.setVisibility(View.VISIBLE);
		          	optionButton.setVisibility(View.VISIBLE);		          	
		          	countdownView.setVisibility(View.GONE);
		          	recordImage.setVisibility(View.GONE);
		          	isAnimating = false;
		          	recordImage.clearAnimation();
			        smileyButton.setVisibility(View.VISIBLE);					
				}
			}	
		}		
		else
		{
			toggleKeyboard(false);
            smileyView.setVisibility(View.GONE);
            ChatManager.getInstance().showAdvantages(R.string.Advantage_VoiceMessage, this);
		}
	}  

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra)
	{	
	    // Maximum recording duration reached
	    if (what == 800)
	    {
	    	// Only a running take is ended. The timer is halted first, then the take is sent.
	    	if (state == stateRecording)
	    	{
		        timerRunning = false;
		    	stop(true);
	    	}
	    }
	}
	    
	/**
	 * Acts only while recording. Errors from stop and release are swallowed so the UI reset always
	 * runs, including when the recorder never started or was already released. Example: lifting
	 * the finger 1.5 s after the recorder began leaves countdown at 1, which is below 2, so the
	 * cancel sound and hint toast follow and nothing is uploaded.
	 */
	public void stop(boolean send) 
	{	
        if (state == stateRecording)
        {
            try
            {
	            recorder.stop();
	            recorder.release();			            
            }
            catch (Exception e)
            {
            }
		          
            recorder = null;
            timerRunning = false;
            state = stateIdle;
		    	
          	messageEdit.setVisibility(View.VISIBLE);
          	optionButton.setVisibility(View.VISIBLE);
          	
          	countdownView.setVisibility(View.GONE);
          	recordImage.setVisibility(View.GONE);
          	isAnimating = false;
          	recordImage.clearAnimation();
	        smileyButton.setVisibility(View.VISIBLE);					
		
			if (send)
			{
				if (countdown >= 2)
				{	
					boolean mail = (message.parentId == 100) || (message.parentId == 37) || (message.parentId == 101);
					// The same condition as allowMessage in onCreate decides between the mail
					// upload and uploadAudioMessage.
					final boolean mailUpload = (mail || message.owner.hasNoBalance() || (message.owner.balance == -1)) && ChatManager.getInstance().isHidden();
					
					// The end sound is delayed 200 ms and posted on the UI handler.
					handler.postDelayed(new Runnable()
					{	
						@Override
						public void run()
						{
				        	playSound(R.raw.wa_soundalikev2_end);
						}			
					}, 200);	    		
				
					// The upload runs on its own thread because network access on the main thread
					// is refused. Results reach the UI through handler posts.
					Thread thread = new Thread(new Runnable() 
		    		{
		    			public void run() 
		    			{ 
		    				if (mailUpload)
		    				{
		    					try 
		    					{
		    						// The whole recording is read into memory before the request
		    						// is built.
		    						InputStream inStream = new FileInputStream(new File(audioFilePath));
		    						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		    						
		    						byte[] buf = new byte[1024];
		    						int len;
		    						
		    						while ((len = inStream.read(buf)) != -1)
		    						{       
	    							    bytes.write(buf, 0, len);
		    						}
		    						
		    						byte[] dstByte = bytes.toByteArray();
			    		    		// The multipart boundary is twenty '=' signs followed by the
			    		    		// current time in milliseconds written in hex.
			    		    		String boundary = "====================" + Long.toString(System.currentTimeMillis(), 16);
	
					                URL url = new URL("http", "files.messenger.example", 80, "/upload_mail_attachement.php");	                
					    	        HttpURLConnection conn = (HttpURLConnection)url.openConnection();	
					    	        
					                conn.setRequestMethod("POST");	                
					                conn.setDoInput(true);	                
					                conn.setDoOutput(true);	                
					    	        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=\"" + boundary + "\"");	                
					    	        DataOutputStream ds = new DataOutputStream(conn.getOutputStream());	                
			                    
					                // Username
					                ds.writeBytes("--" + boundary + "\r\n");  
					                ds.writeBytes("Content-Disposition: form-data; name=\"username\"\r\n\r\n");                    
					                ds.writeBytes(ChatManager.urlEncode(ChatManager.getInstance().myNickname.toLowerCase(Locale.GERMANY)));  
					                ds.writeBytes("\r\n"); 		                    
			                    
					                // Receiver
					                ds.writeBytes("--" + boundary + "\r\n");  
					                ds.writeBytes("Content-Disposition: form-data; name=\"receiver\"\r\n\r\n");                    
					                ds.writeBytes(ChatManager.urlEncode(message.owner.name.toLowerCase(Locale.GERMANY)));  
					                ds.writeBytes("\r\n");			                     
		                    
					                // Computer ID
					                ds.writeBytes("--" + boundary + "\r\n");
					                ds.writeBytes("Content-Disposition: form-data; name=\"cid\"\r\n\r\n");                    
					                ds.writeBytes(ChatManager.getInstance().getDeviceHash());  
					                ds.writeBytes("\r\n");			                    
			                    
					                // Session ID
					                ds.writeBytes("--" + boundary + "\r\n");
					                ds.writeBytes("Content-Disposition: form-data; name=\"sessionID\"\r\n\r\n");                    
					                ds.writeBytes(Integer.toString(ChatManager.getInstance().sessionId));  
					                ds.writeBytes("\r\n"); 
					                
							    	ds.writeBytes("--" + boundary + "\r\n");
					                ds.writeBytes("Content-Disposition: form-data; name=\"android\"\r\n\r\n"); 
					                ds.writeBytes("1" + "\r\n");	
					                
								    // Type
							    	ds.writeBytes("--" + boundary + "\r\n");
					                ds.writeBytes("Content-Disposition: form-data; name=\"type\"\r\n\r\n"); 
					                ds.writeBytes("1" + "\r\n");		    	
			                    
					                // File data
					                if (dstByte != null)
				                    {
					                	ds.writeBytes("--" + boundary + "\r\n"); 
			        
					                	// The part's filename is the full local path of the
					                	// recording.
					                	ds.writeBytes("Content-Disposition: form-data; name=\"upload_file\"; filename=\"" + audioFilePath + "\"\r\n");
					                	ds.writeBytes("\r\n");			   		                
					                	// The body is written in 4096-byte blocks. Example: 10000
					                	// bytes go out as 4096, 4096 and 1808.
					                	final int blockSize = 4096;
					                	int offset = 0;
					        
					                	while (true)
					                	{
					                		if (offset < dstByte.length)
					                		{
					                			int curBlockSize = offset + blockSize <= dstByte.length ? blockSize : dstByte.length - offset;
					                			ds.write(dstByte, offset, curBlockSize);
					                			offset += curBlockSize;
					                		}
					                		else
					                		{
					                			break;
					                		}
					                	}
					                	
					                	ds.writeBytes("\r\n");
				                    }
	
			                    
					                 // The closing boundary is written and the stream closed
					                 // before the response is read.
					                 ds.writeBytes("--" + boundary + "--\r\n");
					                 ds.close();
					                        	
					                 // The first response line is the id or an error, and the
					                 // second is the duration. A missing id becomes an error text
					                 // and a missing duration defaults to "20".
					                 BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream()), 8192);
					                 String value = r.readLine();
					                 String duration = r.readLine();
					                 
					                 if (value == null)
					                 {
					                 	value = "ERROR: return value is null";
					                 }
					                 
					                 if (duration == null)
					                 {
					                 	duration = "20";
					                 }			                 
	
					                 InputStream iStr = conn.getInputStream();
					                 iStr.close();
						                         
					                 // Any response containing ERROR is shown as a long toast on
					                 // the UI thread.
					                 if (value.indexOf("ERROR") >= 0)
					                 {
					                	    final String errorText = value;
					                	    
					    	            	handler.postDelayed(new Runnable()
					    	            	{
												@Override
												public void run()
												{
													Toast.makeText(DialogActivity.this, errorText, Toast.LENGTH_LONG).show();
												}			
					    	            	}, 100);
					                 }
					                 else
					                 {	
					                	 // The original parentId is saved before being set to 41,
					                	 // which buildHtmlPage captions as a voice message. The
					                	 // slug becomes the id and duration joined by a newline.
					                	 int threadType = message.parentId;
					                	 message.parentId = 41;
					                	 message.slug = value + "\n" + duration;    
					                	 	
										  if (message.position == -1)
										  {
											  message.position = ChatManager.getInstance().nextMessageRef();						
										  }
											
										  boolean mail = (threadType == 100) || (threadType == 37) || (threadType == 101); 
									
										  EditText messageEdit = (EditText)findViewById(R.id.dialog_message_edit);
										  String newMessage = messageEdit.getText().toString().trim();
										
										  if (newMessage.length() > 1000)
										  {
											  newMessage = newMessage.substring(0, 1000) + " ..";
										  }
										
										  // The slug travels as the mail attachment along with any
										  // typed text, cut to 1000 characters. Afterwards the
										  // thread is removed if it has children, or else the
										  // upload is marked deletable under one's own nickname.
										  ConnectionService.getInstance().keepAliveSender.sendMail(message.owner.name, value + "\n" + duration, newMessage, mail);								
										  
										  if (message.children != null)
										  {
											  ChatManager.getInstance().removeMessage(message);									
										  }	
										  else
										  {								
											 ChatManager.getInstance().markAttachmentDeletable(value, ChatManager.getInstance().myNickname);									 
										  }
											
										  finish();									
					                 }                 
					             } 
		    					catch (Exception e)
		    					{
		    						// Failures appear as a toast through showError, which posts to
		    						// the UI thread.
		    						String error = e.toString();
		    						showError(null, error);
		    					} 
		    				}
		    				else
		    				{
		    					// All other cases upload as a chat voice message on this same
		    					// worker thread.
		    					uploadAudioMessage(); 
		    				}
		    			}
		    		});	
					
		    		thread.start();   
				}
				else
				{
					handler.postDelayed(new Runnable()
					{	
						@Override
						public void run()
						{
				        	DialogActivity.this.playSound(R.raw.wa_soundalikev2_cancel);
				        	Toast.makeText(DialogActivity.this, getString(R.string.voice_message_description), Toast.LENGTH_SHORT).show();	
						}			
					}, 200);	    		
				}							
			}
			else
			{
				handler.postDelayed(new Runnable()
				{	
					@Override
					public void run()
					{	
						DialogActivity.this.playSound(R.raw.wa_soundalikev2_cancel);
					}			
				}, 200);
			}			
        }
	}

	/**
	 * Plays the local recording and sets statePlaying. While that state holds, finger-down on the
	 * voice button does not start a take.
	 */
	public void play(View view)	
	{
        playbackPlayer = new MediaPlayer();
        
        try 
        {
        	playbackPlayer.setDataSource(audioFilePath);
            playbackPlayer.prepare();
            playbackPlayer.start();
            state = statePlaying;
        } 
        catch (IOException e) 
        {
        }
	}	
	
    /**
     * Releases the recorder, then lets stop(false) reset the UI; stop swallows errors from the
     * released recorder. It also frees the playback player and returns audio to normal mode with
     * the speaker off, undoing onResume.
     */
    @Override
    public void onPause() 
    {
        super.onPause();
       
        if (recorder != null)
        {
            recorder.release();
            stop(false);
            recorder = null;		        	
        }
        
        if (playbackPlayer != null) 
        {
        	playbackPlayer.release();
        	playbackPlayer = null;
        }
        
		if (audioManager != null)
		{
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(false);
		}	
    }	
	
	/**
	 * Called on the worker thread from stop(). It posts the recording as type "3gp" with user and
	 * session, and treats an empty or missing first line as an error.
	 */
	public final void uploadAudioMessage()
	{
		try 
		{
			InputStream inStream = new FileInputStream(new File(audioFilePath));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			
			byte[] buf = new byte[1024];
			int len;
			
			while ((len = inStream.read(buf)) != -1)
			{       
			    bytes.write(buf, 0, len);
			}
			
			byte[] dstByte = bytes.toByteArray();
    		String boundary = "====================" + Long.toString(System.currentTimeMillis(), 16);

            URL url = new URL("http", "files.messenger.example", 80, "/upload_audio_msg.php");	                
	        HttpURLConnection conn = (HttpURLConnection)url.openConnection();	
	        
            conn.setRequestMethod("POST");	                
            conn.setDoInput(true);	                
            conn.setDoOutput(true);	                
	        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=\"" + boundary + "\"");	                
	        DataOutputStream ds = new DataOutputStream(conn.getOutputStream());	                
	        
            // Username
            ds.writeBytes("--" + boundary + "\r\n");  
            ds.writeBytes("Content-Disposition: form-data; name=\"username\"\r\n\r\n");                    
            ds.writeBytes(ChatManager.urlEncode(ChatManager.getInstance().myNickname.toLowerCase(Locale.GERMANY)));  
            ds.writeBytes("\r\n"); 		                    
	        
            // Session ID
            ds.writeBytes("--" + boundary + "\r\n");
            ds.writeBytes("Content-Disposition: form-data; name=\"sessionID\"\r\n\r\n");                    
            ds.writeBytes(Integer.toString(ChatManager.getInstance().sessionId));  
            ds.writeBytes("\r\n"); 
            
            // Type
	    	ds.writeBytes("--" + boundary + "\r\n");
            ds.writeBytes("Content-Disposition: form-data; name=\"type\"\r\n\r\n"); 
            // Unlike the mail upload, no receiver or device fields are sent here.
            ds.writeBytes("3gp" + "\r\n");		    
			
            // File data
            if (dstByte != null)
            {
            	ds.writeBytes("--" + boundary + "\r\n"); 
    
            	ds.writeBytes("Content-Disposition: form-data; name=\"upload_file\"; filename=\"" + audioFilePath + "\"\r\n");
            	ds.writeBytes("\r\n");			   		                
            	final int blockSize = 4096;
            	int offset = 0;
    
            	while (true)
            	{
            		if (offset < dstByte.length)
            		{
            			int curBlockSize = offset + blockSize <= dstByte.length ? blockSize : dstByte.length - offset;
            			ds.write(dstByte, offset, curBlockSize);
            			offset += curBlockSize;
            		}
            		else
            		{
            			break;
            		}
            	}
            	
            	ds.writeBytes("\r\n");
            }

            
             ds.writeBytes("--" + boundary + "--\r\n");
             ds.close();
                    	
             BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream()), 8192);
             String value = r.readLine();
             String duration = r.readLine();
             
             if (value == null)
             {
             	value = "ERROR: return value is null";
             }
             else if (value.length() == 0)
             {
             	value = "ERROR: return value has zero length";
             }
             
             if ((duration == null) || (duration.length() == 0))
             {
             	duration = "20";
             }
             
             InputStream iStr = conn.getInputStream();
             iStr.close();
             
             if (value.indexOf("ERROR") >= 0)
             {
            	 final String errorText = value;
            	 
            	handler.postDelayed(new Runnable()
            	{
					@Override
					public void run()
					{
						Toast.makeText(DialogActivity.this, errorText, Toast.LENGTH_LONG).show();
					}			
            	}, 100);
             }
             else
             {	
            	 // On success the thread becomes a voice message. sendMessage and the clearing of
            	 // currentMessage run on ChatManager.uiHandler, while this screen finishes at
            	 // once.
            	 message.parentId = 41;
            	 message.slug = value + "\n" + duration;    
            	 	
				  if (message.position == -1)
				  {
					  message.position = ChatManager.getInstance().nextMessageRef();						
				  }
					
				 ChatManager.getInstance().uiHandler.post(new Runnable()
				 {
					@Override
					public void run()
					{
						ChatManager.getInstance().sendMessage(message, false);
				        ChatManager.getInstance().currentMessage = null;			        		
					}						 
				 });
					
			      finish();		
             }             
		} 
		catch (Exception e)
		{
			String error = e.toString();
			showError(null, error);
		}    	
	}  
	
    /**
     * Opening forces the soft keyboard and then scrolls so the newest message sits above it.
     * Closing only hides the keyboard.
     */
    private void toggleKeyboard(boolean open)
    {    
    	if (open)
    	{
	    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);   	
	    	imm.showSoftInput(messageEdit, InputMethodManager.SHOW_FORCED);
	    	scrollToBottom(true);
    	}
    	else
    	{
           	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);   	
           	imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
    	}
    }
    
    /**
     * Each tick adds a second while timerRunning holds, capped at 20, and reschedules itself one
     * second later. Example: 7 shows "0:07" and 12 shows "0:12".
     */
    private Runnable countdownTask = new Runnable() 
    {
        @Override
        public void run()
        {
      		if (timerRunning)
    		{
	          	countdown++;
	          	
	          	if (countdown > 20)
	          	{
	          		countdown = 20;
	          	}
	          	
	          	String seconds = countdown < 10 ? "0:0" : "0:";
	      		countdownView.setText(seconds + countdown + "     " + getString(R.string.drag_to_cancel));
	      		handler.postDelayed(this, 1000);
    		}			
        }
     };
      
     /**
      * The 500 ms delay gives the WebView and keyboard time to settle before scrolling to the end.
      * With startChat set, the edit field takes focus 50 ms after the scroll.
      */
     private void scrollToBottom(final boolean startChat)
     {   	
    	scrollView.postDelayed(new Runnable()
     	{
 			@Override
			public void run()
 			{
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);   						
				
 				if (startChat)
 				{
					messageEdit.postDelayed(new Runnable()
					{
						public void run()
						{	
							messageEdit.requestFocus();
						}
					}, 50); 					
 				}
			}
 			
     	}, 500); 
     }
     
     /**
      * Hidden users whose getTotalCount() reaches maxDistance go to the invitation screen.
      * Otherwise they go to payment with the difference, both formatted and raw: a maxDistance of
      * 500 and a total of 320 give 180. Others see the advantages screen.
      */
     public void invite(View view)
     {
     	if (ChatManager.getInstance().isHidden())
     	{
			int needed = ChatManager.getInstance().maxDistance - ChatManager.getInstance().getTotalCount();
			
			if (needed <= 0)
			{
		        Intent intent = new Intent(this, SendInvitationActivity.class);
		        intent.putExtra("username", message.owner.name);
		        startActivity(intent);
			}
			else
			{				
				Intent intent = new Intent(DialogActivity.this, SelectPaymentProviderActivity.class);
		        intent.putExtra("needed", ChatManager.formatMoneyEuro(needed));
		        intent.putExtra("value", String.valueOf(needed));
		        startActivity(intent);	
			}
     	}
     	else
     	{
     		ChatManager.getInstance().showAdvantages(R.string.Advantage_InviteUser, this);
     	}    	
     }
     
     /**
      * Builds the options popup from a layout. The dialog is created first so every button
      * listener can cancel it.
      */
     public void showOptions(View view)
     {
    	 boolean isMailAnswer = (message.parentId == 100) || (message.parentId == 37) || (message.parentId == 101); 
    	 
     	AlertDialog.Builder builder = new AlertDialog.Builder(this);
     	Button button;        
		LayoutInflater inflater = getLayoutInflater();
		View popupView = (View)inflater.inflate(R.layout.dialog_message_popup, null);
		builder.setCancelable(true);
		final AlertDialog dialog = builder.create();	
		
		button = (Button)popupView.findViewById(R.id.dialog_message_popup_smiley);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleSmileyView();
				dialog.cancel();
			}
		});
		
		button = (Button)popupView.findViewById(R.id.dialog_message_popup_invite);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
		    	if (ChatManager.getInstance().isHidden())
		    	{
					int needed = ChatManager.getInstance().maxDistance - ChatManager.getInstance().getTotalCount();
					
					if (needed <= 0)
					{
				        Intent intent = new Intent(DialogActivity.this, SendInvitationActivity.class);
				        intent.putExtra("username", message.owner.name);
				        startActivity(intent);
					}
					else
					{				
						Intent intent = new Intent(DialogActivity.this, SelectPaymentProviderActivity.class);
				        intent.putExtra("needed", ChatManager.formatMoneyEuro(needed));
				        intent.putExtra("value", String.valueOf(needed));
				        startActivity(intent);	
					}
		    	}
		    	else
		    	{
		    		ChatManager.getInstance().showAdvantages(R.string.Advantage_InviteUser, DialogActivity.this);
		    	}   
		    	
		       dialog.cancel();
			}
		});
		
		boolean invite = !message.owner.isSpecial();
		// The invite button keeps its listener but is always hidden.
		button.setVisibility(View.GONE);
		
		button = (Button)popupView.findViewById(R.id.dialog_message_popup_picture);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Hidden or free users get the image picker, whose result comes back under
				// SELECT_IMAGE. Others see the advantages screen.
				if (ChatManager.getInstance().isHidden() || ChatManager.getInstance().isFreeUser())
				{
					EditText messageEdit = (EditText)findViewById(R.id.dialog_message_edit);
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);				
					
	                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	                startActivityForResult(intent, DialogActivity.SELECT_IMAGE);
				}
				else
				{		    		
		    		ChatManager.getInstance().showAdvantages(R.string.Advantage_SmileysAndImages, DialogActivity.this);
				}
				
               dialog.cancel();
			}
		});

	    Button button3 = (Button)popupView.findViewById(R.id.dialog_message_popup_photo);
	    File photoFile = null;
	    // The photo button appears only when some activity can handle image capture and the output
	    // file can be created in the app's external files directory.
	    boolean hasCamera = (new Intent(MediaStore.ACTION_IMAGE_CAPTURE)).resolveActivity(getPackageManager()) != null;
	    
	    if (!hasCamera)
	    {
	    	button3.setVisibility(View.GONE);
	    }
	    else
	    {
	    	hasCamera = false;
		    
			try 
			{
				photoFile = new File(getExternalFilesDir(null), "PhotoFile.jpg");
				hasCamera = true;
			}
			catch (Exception e)
			{	
			}
			
			if (hasCamera && (photoFile != null))
			{
				final File finalPhotoFile = photoFile;
				
				button3.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (ChatManager.getInstance().isHidden() || ChatManager.getInstance().isFreeUser())
						{
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			                // The camera writes to PhotoFile.jpg, and the MAKE_PHOTO result
			                // decodes that same path.
			                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(finalPhotoFile));
			                startActivityForResult(intent, DialogActivity.MAKE_PHOTO);
						}
						else
						{
				    		ChatManager.getInstance().showAdvantages(R.string.Advantage_SmileysAndImages, DialogActivity.this);
						}
						
		                dialog.cancel();
					}
				});				
			}
			else
			{
				button3.setVisibility(View.GONE);
			}
	    }
	    
	    dialog.setView(popupView, 0 ,0 ,0 ,0);
		dialog.show();
     }
     
    /**
     * Can be called from worker threads because all the work is posted to the UI handler. It
     * dismisses the progress dialog if one is given, ignoring errors, then shows the text as a
     * long toast.
     */
    private void showError(final ProgressDialog dialog, final String error)
    {
    	handler.post(new Runnable()
    	{
    		@Override
    		public void run()
    		{
    			if (dialog != null)
    			{
    				try
    				{
    					dialog.dismiss();
    				}
    				catch (Exception e)
    				{
    				}
    			}
    			Toast.makeText(DialogActivity.this, error, Toast.LENGTH_LONG).show();
    		}
    	});
    }

    /**
     * Request codes that onActivityResult uses to tell the picker result from the camera result.
     */
    private final static int SELECT_IMAGE = 100;
    private final static int MAKE_PHOTO = 150;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_IMAGE) 
        {
            if (resultCode == Activity.RESULT_OK) 
            {
                try 
                {
    	            // A progress dialog stays up while a worker thread decodes, scales and uploads
    	            // the picked image. It is dismissed on the UI thread, or through showError on
    	            // failure.
    	            final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
    	            
    	    		Thread thread = new Thread(new Runnable() 
    	    		{
    	    			public void run()
    	    			{  
    	    				try
    	    				{
    		                    Uri imageUri = data.getData();
    		                   	InputStream imageStream = getContentResolver().openInputStream(imageUri);
    		                   	Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
    		                   	imageStream.close();
    	                    
    		                    // Images are shrunk so the longer side is at most 600 pixels.
    		                    // Example: 1600x1200 gives a scale of 0.375 and becomes 600x450;
    		                    // smaller images are left as they are.
    		                    int max = Math.max(selectedImage.getWidth(), selectedImage.getHeight());
    		                    double scale = 600D / max;
    		                    
    		                    if (scale < 1)
    		                    {
    		                    	int width = (int)(selectedImage.getWidth() * scale);
    		                    	int height = (int)(selectedImage.getHeight() * scale);
    		                    	selectedImage = Bitmap.createScaledBitmap(selectedImage, width, height, true);
    		                    }	                    	
    		                    
    		                    // Mail threads, partners where hasNoBalance() holds and partners
    		                    // with a balance of -1 get the mail attachment upload; all others
    		                    // get the media upload.
    		                    boolean internal = (message.parentId == 100) || (message.parentId == 37) || (message.parentId == 101) || (message.owner.hasNoBalance()) || (message.owner.balance == -1);  			                    
    		          		  	
    		                    if (internal)
    		                    {
    		                    	uploadMailAttachment(selectedImage);
    		                    }
    		                    else
    		                    {
    		                        uploadMessageAttachment(selectedImage); 	
    		                    }                   
    		                    
    		        			runOnUiThread(new Runnable() 
    		        			{
    		        		        public void run()
    		        		        {    
    		        		        	try
    		        		        	{
    		        		        		dialog.dismiss();
    		        		        	}
    		        		        	catch (Exception e)
    		        		        	{	
    		        		        	}
    		        		        }
    		        			});
    	    				}
    	    				catch (Exception e)
    	    				{	    					
    	    					showError(dialog, e.toString());
    	    				}
    	    				
    	                  }
    	    		});	
    	    		
    	    		thread.start();      	  
    			}
    			catch (Exception e)
    			{					
    			}
            }
        }
        else if (requestCode == MAKE_PHOTO) 
        {
            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
    	            final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
    	            
    	    		Thread thread = new Thread(new Runnable() 
    	    		{
    	    			public void run() 
    	    			{ 
    	    				try
    	    				{
    		                    // Reads the capture from the file the camera intent was told to
    		                    // write.
    		                    Bitmap selectedImage = BitmapFactory.decodeFile(getExternalFilesDir(null) + "/" + "PhotoFile.jpg");
	                    
    		                    int max = Math.max(selectedImage.getWidth(), selectedImage.getHeight());
    		                    double scale = 600D / max;
    		                    
    		                    if (scale < 1)
    		                    {
    		                    	int width = (int)(selectedImage.getWidth() * scale);
    		                    	int height = (int)(selectedImage.getHeight() * scale);
    		                    	selectedImage = Bitmap.createScaledBitmap(selectedImage, width, height, true);
    		                    }	
    		                    
    		                    boolean internal = (message.parentId == 100) || (message.parentId == 37) || (message.parentId == 101) || (message.owner.hasNoBalance()) || (message.owner.balance == -1);  	
    		                    	
    		                    if (internal)
    		                    {
    		                    	uploadMailAttachment(selectedImage);
    		                    }
    		                    else
    		                    {
    		                        uploadMessageAttachment(selectedImage); 	
    		                    }                   

    		        			runOnUiThread(new Runnable() 
    		        			{
    		        		        public void run() 
    		        		        {   
    		        		        	try
    		        		        	{
    		        			    	   dialog.dismiss();
    		        		        	}
    		        		        	catch (Exception e)
    		        		        	{	
    		        		        	}
    		        		        }
    		        			});	        	                    	
    	    				}
    	    				catch (Exception e)
    	    				{	    	  					
    	    					showError(dialog, e.toString());
    	    				}
    	    			}
    	    		});	
    	    		
    	    		thread.start();  
                }
                catch (Exception e)
                {		    
                }                
            }
        } 
    }
	
     /**
      * Runs on a worker thread. It sends the image as JPEG at quality 80 together with the sender,
      * receiver and device fields, then shows a thumbnail on success. attachmentId is cleared
      * before any network call, so a thrown error leaves it empty.
      */
     public final void uploadMailAttachment(Bitmap selectedImage)
     {
        try
        {
	        if (selectedImage != null)
	        {
		          attachmentId = "";
		          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		          int quality = 80;
		          selectedImage.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		          byte[] dstByte = bytes.toByteArray();	
		          String boundary = "====================" + Long.toString(System.currentTimeMillis(), 16);
		          
	              URL url = new URL("http://" + "files.messenger.example" + "/upload_mail_attachement.php");	                
		          HttpURLConnection conn = (HttpURLConnection)url.openConnection();	
		        
	              conn.setRequestMethod("POST");	                
		          conn.setDoInput(true);	                
		          conn.setDoOutput(true);	                
		          conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=\"" + boundary + "\"");	                
		          DataOutputStream ds = new DataOutputStream(conn.getOutputStream());	                

		          // Type
		          ds.writeBytes("--" + boundary + "\r\n");             
		          ds.writeBytes("Content-Disposition: form-data; name=\"type\"\r\n\r\n"); 
		          ds.writeBytes(Integer.toString(2));  
		          ds.writeBytes("\r\n");
		          
		          // Computer ID
		          ds.writeBytes("--" + boundary + "\r\n");
		          ds.writeBytes("Content-Disposition: form-data; name=\"cid\"\r\n\r\n");                    
		          ds.writeBytes(ChatManager.getInstance().getDeviceHash());  
		          ds.writeBytes("\r\n");
		          
		          ds.writeBytes("--" + boundary + "\r\n");
		          ds.writeBytes("Content-Disposition: form-data; name=\"download\"\r\n\r\n");                    
		          ds.writeBytes("yes");  
		          ds.writeBytes("\r\n");
		          
		          // Session ID
		          ds.writeBytes("--" + boundary + "\r\n");
		          ds.writeBytes("Content-Disposition: form-data; name=\"sessionID\"\r\n\r\n");                    
		          ds.writeBytes(Integer.toString(ChatManager.getInstance().sessionId));  
		          ds.writeBytes("\r\n"); 
		          
	              // Username
	              ds.writeBytes("--" + boundary + "\r\n");  
	              ds.writeBytes("Content-Disposition: form-data; name=\"username\"\r\n\r\n");                    
	              ds.writeBytes(ChatManager.urlEncode(ChatManager.getInstance().myNickname.toLowerCase(Locale.GERMANY)));  
	              ds.writeBytes("\r\n");	

	              // Receiver
	              ds.writeBytes("--" + boundary + "\r\n");  
	              ds.writeBytes("Content-Disposition: form-data; name=\"receiver\"\r\n\r\n");                    
	              ds.writeBytes(ChatManager.urlEncode(message.owner.lowerName));  
	              ds.writeBytes("\r\n");				          
		          
			      ds.writeBytes("--" + boundary + "\r\n"); 
			      ds.writeBytes("Content-Disposition: form-data; name=\"mobile\"\r\n\r\n");
			      ds.writeBytes("yes");
			      ds.writeBytes("\r\n"); 
		          
		          ds.writeBytes("--" + boundary + "\r\n"); 
  
	              ds.writeBytes("Content-Disposition: form-data; name=\"upload_file\"; filename=\"mobile.jpg\"\r\n");
	              ds.writeBytes("\r\n");			   		                
			      final int blockSize = 4096;
			      int offset = 0;
			  
				  
			      while (true)
			      {
			           if (offset < dstByte.length)
			           {
					       int curBlockSize = (offset + blockSize <= dstByte.length) ? blockSize : dstByte.length - offset;
				           ds.write(dstByte, offset, curBlockSize);
				           offset += curBlockSize;
			           }
			           else
			           {
				           break;
			           }
			      }
				  
			      ds.writeBytes("\r\n");			                    
		          ds.writeBytes("--" + boundary + "--\r\n");
		          ds.close();

		          BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream()), 8192);
		          String value = r.readLine();
		          
		          if (value == null)
		          {
		          	value = "";
		          }
		          
		          InputStream iStr = conn.getInputStream();
		          iStr.close();
		          	          
		          // The raw first line is stored first and then cleared again below when it is
		          // blank or begins with ERROR.
		          attachmentId = value;
		          attachmentIsMail = true;
		          
	        	  if ((value.trim().length() > 0) && !value.startsWith("ERROR"))
	        	  {
		        	  runOnUiThread(new Runnable()
		        	  {
						@Override
						public void run()
						{
							// The thumbnail's longer side is capped at 200 pixels. Example:
							// 600x450 gives a scale of one third and becomes 200x150.
							int max = Math.max(selectedImage.getWidth(), selectedImage.getHeight());
						    double scale = 200D / max;
						    
						    if (scale < 1)
						    {
						    	int width = (int)(selectedImage.getWidth() * scale);
						    	int height = (int)(selectedImage.getHeight() * scale);
						    	Bitmap rotatedBitmap = Bitmap.createScaledBitmap(selectedImage, width, height, true);
						    	DialogActivity.this.attachmentButton.setImageBitmap(rotatedBitmap);
						    	updateSendVisibility();
						    }
						    else
						    {
						    	DialogActivity.this.attachmentButton.setImageBitmap(selectedImage);
						    }	    
						    
						    DialogActivity.this.attachmentButton.setVisibility(View.VISIBLE);
						}		        		  
		        	  });
	        	  }
	        	  else
	        	  {
	        		  attachmentId = "";
	        	  }
	        }
		}
		catch (Exception e) 
		{	
		}  	 
     }

     /**
      * Clears a mail attachment on the UI thread behind a progress dialog; the worker thread only
      * hops back there. A message attachment, marked by parentId 27, resets the thread to parentId
      * 1 with empty notes. Either way the send and voice buttons are updated.
      */
     public void deleteAttachement(View view)
     {   
    	 if (attachmentIsMail && (attachmentId != null) && (attachmentId.length() > 0))
    	 {
	    	 if (attachmentId != null)
			 { 
	             try 
	             {
		            final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
		            
		    		Thread thread = new Thread(new Runnable() 
		    		{
		    			public void run()
		    			{  		           
		        			runOnUiThread(new Runnable() 
		        			{
		        		        public void run()
		        		        {    
    		        	        	attachmentIsMail = false;
    		        	        	attachmentId = "";
    		        	        	attachmentButton.setVisibility(View.GONE);
    		        	        	updateSendVisibility();
		        		        	
		        		        	try
		        		        	{
		        		        		dialog.dismiss();
		        		        	}
		        		        	catch (Exception e)
		        		        	{
		        		        	}
		        		        }
		        			});		    				
		                  }
		    		});	
		    		
		    		thread.start();      	  
				}
				catch (Exception e)
				{					
				}
			 }			 
    	 }
    	 else if (message.parentId == 27)
    	 {
    		 message.parentId = 1;
    		 message.notes = "";
    		 attachmentId = "";
    		 attachmentButton.setVisibility(View.GONE);
    	 }
    	 
    	 updateSendVisibility(); 
     }

     /**
      * Only adds image spans and never changes the characters. At each colon the codes are tried
      * in array order, and the first ":code:" that fits wins. Example: in "a :x: b" with code "x",
      * the span covers 2..5 and the scan continues at 5, while a colon with no match is passed
      * over.
      */
     public final Spanned applySmileys(String text)
     {
			SpannableStringBuilder ssb = new SpannableStringBuilder(text);

			for (int i = 0; i < ssb.length(); i++)
			{
				if (ssb.subSequence(i, i + 1).toString().equals(":"))
				{
					for (int j = 0; j < ChatResources.emoticonImages.length; j++)
					{						
						String smileyKey = ":" + ChatResources.emoticonImages[j][0] + ":";
						int smileyLen = smileyKey.length();
						
						if ((i + smileyLen <= ssb.length()) && ssb.subSequence(i, i + smileyLen).toString().equals(smileyKey)) 
						{
				        	String fileName = ChatResources.emoticonImages[j][2];
				        	String drawableName = fileName.substring(0, fileName.indexOf("."));
				        	int resource = 0;
				        		        	
				        	resource = getResources().getIdentifier(drawableName, "drawable", getPackageName());
							
							Drawable smiley = getResources().getDrawable(resource);							
							smiley.setBounds(0, 0, (int)getResources().getDimension(R.dimen.smiley_edit_height), (int)getResources().getDimension(R.dimen.smiley_edit_height));
							ssb.setSpan(new ImageSpan(smiley), i, i + smileyLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							// Adding length minus one and then the loop's increment lands just
							// past the match, so its closing colon cannot start another match.
							i+= smileyLen - 1;
							break;
						}
					}
				}
			}

			return ssb;
		}

     /**
      * Runs on a worker thread. It uploads the image as media, with sender and receiver ids and
      * colors taken from ChatManager and the partner's balance and state. On success it turns the
      * thread into an image message.
      */
     public final void uploadMessageAttachment(Bitmap selectedImage)
     {
        try
        {
	        if (selectedImage != null)
	        {
	        	attachmentId = "";
	            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	            int quality = 80;
	            selectedImage.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
	            byte[] dstByte = bytes.toByteArray();	
	            String boundary = "====================" + Long.toString(System.currentTimeMillis(), 16);
	            
	            URL url = new URL("http://" + "files.messenger.example" + "/upload_media.php");
	            
	            HttpURLConnection conn = (HttpURLConnection)url.openConnection();	
	            conn.setRequestMethod("POST");	                
	            conn.setDoInput(true);	                
	            conn.setDoOutput(true);	                
	            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=\"" + boundary + "\"");	                
	            DataOutputStream ds = new DataOutputStream(conn.getOutputStream());	           
	
	            // Type
	            ds.writeBytes("--" + boundary + "\r\n");     
	            ds.writeBytes("Content-Disposition: form-data; name=\"type\"\r\n\r\n"); 
	            ds.writeBytes(Integer.toString(2));  
	            ds.writeBytes("\r\n");	                
	            
	            ds.writeBytes("--" + boundary + "\r\n");                    
	            ds.writeBytes("Content-Disposition: form-data; name=\"sender\"\r\n\r\n");                    
	            ds.writeBytes(ChatManager.urlEncode(ChatManager.getInstance().myNickname.toLowerCase(Locale.GERMANY)));
	            ds.writeBytes("\r\n"); 
	            
	            ds.writeBytes("--" + boundary + "\r\n");                    
	            ds.writeBytes("Content-Disposition: form-data; name=\"senderID\"\r\n\r\n");                    
	            ds.writeBytes(Integer.toString(ChatManager.getInstance().myId));  
	            ds.writeBytes("\r\n"); 
	            
	            ds.writeBytes("--" + boundary + "\r\n");                    
	            ds.writeBytes("Content-Disposition: form-data; name=\"senderColor\"\r\n\r\n");                    
	            ds.writeBytes(Integer.toString(ChatManager.getInstance().userType));  
	            ds.writeBytes("\r\n"); 
	            
	            ds.writeBytes("--" + boundary + "\r\n"); 
	            ds.writeBytes("Content-Disposition: form-data; name=\"receiver\"\r\n\r\n");                    
	            ds.writeBytes(ChatManager.urlEncode(message.owner.lowerName));  
	            ds.writeBytes("\r\n");		  
	            
	            ds.writeBytes("--" + boundary + "\r\n"); 
	            ds.writeBytes("Content-Disposition: form-data; name=\"receiverID\"\r\n\r\n");                    
	            ds.writeBytes(Integer.toString(message.owner.balance));  
	            ds.writeBytes("\r\n");  
	            
	            ds.writeBytes("--" + boundary + "\r\n");                    
	            ds.writeBytes("Content-Disposition: form-data; name=\"receiverColor\"\r\n\r\n");                    
	            ds.writeBytes(Integer.toString(message.owner.state));  
	            ds.writeBytes("\r\n");
	            
	            // Computer ID
	            ds.writeBytes("--" + boundary + "\r\n");
	            ds.writeBytes("Content-Disposition: form-data; name=\"cid\"\r\n\r\n");                    
	            ds.writeBytes(ChatManager.getInstance().getDeviceHash());  
	            ds.writeBytes("\r\n");
	            
	            ds.writeBytes("--" + boundary + "\r\n");
	            ds.writeBytes("Content-Disposition: form-data; name=\"sessionID\"\r\n\r\n");                    
	            ds.writeBytes(Integer.toString(ChatManager.getInstance().sessionId));  
	            ds.writeBytes("\r\n"); 
	            
	            ds.writeBytes("--" + boundary + "\r\n");
	            ds.writeBytes("Content-Disposition: form-data; name=\"android\"\r\n\r\n"); 
	            ds.writeBytes("yes");
	            ds.writeBytes("\r\n"); 			         
	            
			    ds.writeBytes("--" + boundary + "\r\n"); 
			    ds.writeBytes("Content-Disposition: form-data; name=\"upload_file\"; filename=\"mobile.jpg\"\r\n");			    
			    ds.writeBytes("\r\n");			   		                
			    
			    final int blockSize = 4096;
			    int offset = 0;
				  
			    while (true)
			    {
			          if (offset < dstByte.length)
			          {
				          int curBlockSize = (offset + blockSize <= dstByte.length) ? blockSize : dstByte.length - offset;
			        	  ds.write(dstByte, offset, curBlockSize);
			              offset += curBlockSize;
			          }
			          else
			          {
			        	  break;
			          }
			    }
				  
			    ds.writeBytes("\r\n");			                    
		        ds.writeBytes("--" + boundary + "--\r\n");
		        ds.close();

		        BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream()), 8192);
		        String mediaId = r.readLine();
		          
		        if (mediaId == null)
		        {
		        	mediaId = "";
		        }
		          
		        InputStream iStr = conn.getInputStream();
		        iStr.close();

		        attachmentId = mediaId;
		        attachmentIsMail = false;
		        
	        	if ((mediaId.trim().length() > 0) && !mediaId.startsWith("ERROR"))
	        	{	        		  
	        		// parentId 27 and notes set to the id make buildHtmlPage use the media script
	        		// and make deleteAttachement take its second branch.
	        		message.parentId = 27;
	        		message.notes = attachmentId;
	        				        		  
	        		runOnUiThread(new Runnable()
	        		{
						@Override
						public void run()
						{
							int max = Math.max(selectedImage.getWidth(), selectedImage.getHeight());
						    double scale = 200D / max;
						    
						    if (scale < 1)
						    {
						    	int width = (int)(selectedImage.getWidth() * scale);
						    	int height = (int)(selectedImage.getHeight() * scale);
						    	Bitmap rotatedBitmap = Bitmap.createScaledBitmap(selectedImage, width, height, true);
						    	DialogActivity.this.attachmentButton.setImageBitmap(rotatedBitmap);
						    	updateSendVisibility();
						    }
						    else
						    {
						    	DialogActivity.this.attachmentButton.setImageBitmap(selectedImage);
						    }	    
						    
						    DialogActivity.this.attachmentButton.setVisibility(View.VISIBLE);
						}		        		  
	        		});
	        	}
	        	else
	        	{
	        		attachmentId = "";
	        	}	
	        }
		}
		catch (Exception e)
		{	
		}  	 
     }    
     
     /**
      * Raw AsyncTask. execute passes the String array itself as the varargs array, which is why
      * doInBackground can cast params back to String[]. The prepared flag carries the background
      * result to onPostExecute on the UI thread.
      */
     private final class AudioLoadTask extends AsyncTask
     {
    	private String audioId;
    	MediaPlayer player;
    	private boolean prepared;
    	 
 		/**
 		 * Index 0 of params is the download URL and index 1 is the audio id.
 		 */
 		@Override
 		protected Object doInBackground(Object... params)
 		{ 			
 			return downloadAndPrepare((String[])params);
 		}

 		@Override
 		protected void onPostExecute(Object o)
 		{	
 			// The result is always null; only prepared decides whether the page's animate(id)
 			// starts the progress bar.
 			String url = (String)o;
 			
 			if (prepared)
 			{
	 			String script = "javascript:animate(\"" + audioId + "\")";
	 			webView.loadUrl(script);  							 					 				
 			}
 			
 			super.onPostExecute(url);
 		}
 		
 		/**
 		 * Downloads the voice message unless it is cached and prepares the player.
 		 */
 		private String downloadAndPrepare(String... params)
 		{   	   		
 			// Skips the download when the file is cached. A status other than 200 returns before
 			// any player is prepared, and a file is recorded in the cache only after it has been
 			// fully copied.
 			InputStream is = null;
 			prepared = false;
 			audioId = params[1];

 			if (!cachedAudioFiles.contains(audioId + ".mp4"))
 			{
	 			HttpClient httpClient = new DefaultHttpClient();
	 			HttpGet get = new HttpGet(params[0]);
	 			
	 			try 
	 			{
	 				HttpResponse resp = httpClient.execute(get);
	 				int statusCode = resp.getStatusLine().getStatusCode();
	 				
	 				if (statusCode != HttpStatus.SC_OK)
	 				{
						 return(null);
	 				}
	 				
	 				HttpEntity entity = resp.getEntity();
	 				
	 				if (entity != null) 
	 				{
						try 
						{
							is = entity.getContent();
							long entityLen = entity.getContentLength();
							InputStream bis = new BufferedInputStream(is);
							
							OutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + audioId + ".mp4");
							byte[] buf = new byte[1024];
							int len;
							long loaded = 0;
							
							while ((len = bis.read(buf)) != -1)
							{
								loaded += len;
								out.write(buf , 0, len);
							}
							
							out.flush();					
							out.close();
							bis.close();
			
							cachedAudioFiles.add(audioId + ".mp4");
						}
						catch (Exception e) 
						{
						} 
						finally 
						{
							if (is != null) 
							{
								is.close();
							}
							entity.consumeContent();
						}	
	 				}
	 			} 
	 			catch (Exception e) 
	 			{
	 				// Preparing the player is attempted even if the download failed
	 			}
 			}
 				 			
			try 
			{
				// The key may be gone because record() or a focus loss cleared the table.
				// Otherwise the task asks for focus: when granted, the file is prepared
				// synchronously; when refused, the player is removed and released.
				if (players.containsKey(params[1]))
				{					
					// Check if audio focus can be granted
	            	if (audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
					{
						player.setDataSource(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + params[1] + ".mp4");
						player.prepare();
						prepared = true;
					}
					else
					{
						players.remove(params[1]);
						player.release();
					}
				}
			} 
			catch (IOException e) 
			{
				try
				{
					players.remove(params[1]);
					player.release();
				}
				catch (Exception e2)
				{
				}
			}		
			catch (Exception e)
			{
			}
 			
 			return(null);
 		}
     }
     
     /**
      * Transient loss pauses each playing player and calls the page's animate() so its button
      * shows paused. Gain calls animate() on every player in the table and starts each one. Full
      * loss gives focus back, pauses the players, releases them all and empties the table.
      */
     private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener()
     {
		@Override
		public void onAudioFocusChange(int focusChange)
		{
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
			{
				for (Map.Entry<String, MediaPlayer> mediaPlayer : players.entrySet())
				{
					String audioId = mediaPlayer.getKey();
					MediaPlayer player = mediaPlayer.getValue();
						
					if (player.isPlaying())
					{
			 			String script = "javascript:animate(\"" + audioId + "\")";
			 			webView.loadUrl(script);  							 					 				
						player.pause();
					}			
				}					
			}
			else if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
			{
				for (Map.Entry<String, MediaPlayer> mediaPlayer : players.entrySet())
				{
					String audioId = mediaPlayer.getKey();
					MediaPlayer player = mediaPlayer.getValue();					
					
		 			String script = "javascript:animate(\"" + audioId + "\")";
		 			webView.loadUrl(script);  				
					
					player.start();
				}						
			}
			else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
			{
	            audioManager.abandonAudioFocus(audioFocusListener);
				
				for (Map.Entry<String, MediaPlayer> mediaPlayer : players.entrySet())
				{	
					String audioId = mediaPlayer.getKey();
					MediaPlayer player = mediaPlayer.getValue();
			
					if (player.isPlaying())
					{
			 			String script = "javascript:animate(\"" + audioId + "\")";
			 			webView.loadUrl(script);  							 					 				
						player.pause();
					}	

					player.release();
				}					
				
				players.clear();
			}
		}	 
     };
}
