package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ScrollView;

import de.jaltavik.mobile.android.base.application.Category;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class ReadMessageActivity extends Activity{
	private static final String logTag = ReadMessageActivity.class.getName();
	/**
	 * Snapshot of ChatManager.currentMessage taken in onCreate. Its children are the rendered
	 * thread, and its owner drives button visibility and the ignore actions.
	 */
	private Category message;
	/**
	 * CSS font shorthand inserted into the generated stylesheet by buildMessageHtml, so it must be
	 * set before that method runs.
	 */
	private String fontSpec;
	private boolean audioPlaying;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_message);
		
		message = ChatManager.getInstance().currentMessage;
		// Without a current message there is nothing to render, and the return stops the rest of
		// onCreate from dereferencing null.
		if (null == message) {
			finish();
			return;
		}
		audioPlaying = false;
		
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();  // deprecated 
		int height = display.getHeight();  // deprecated
		fontSpec="Normal 11pt Verdana";
		if (width>height)
			fontSpec="Normal 15pt Verdana";
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The final font size comes from the font_height dimension converted back from pixels by
		// scaledDensity, replacing the orientation-based value above. For example, 30 px at
		// scaledDensity 2.0 gives "Normal 15pt Verdana".
		fontSpec="Normal "+((int)(getResources().getDimension(R.dimen.font_height) / metrics.scaledDensity))+"pt Verdana";
		
		WebView reviewList = (WebView)findViewById(R.id.read_message_webview);
		reviewList.setVerticalScrollBarEnabled(false);
		reviewList.setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = reviewList.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		// Links of the form btn://<mediaId> play the voice message with that id.
		reviewList.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Returning true tells the WebView the URL was handled here and must not be
            	// loaded. Any other scheme returns false, so the WebView loads it itself.
            	boolean result=true;
            	if (url.indexOf("btn://")==0) {
            		url=url.substring(6);
            		String sessionID=Integer.toString(ChatManager.getInstance().sessionId);
            		
            		String fileUrl	= "http://media.chatportal.example/download_audio_msg.php";	fileUrl+="?type=ogg";
            		fileUrl+="&sessionID="+sessionID;
            		fileUrl+="&mediaID="+url;
            		// The nickname is lower-cased with the German locale and URL-encoded before
            		// being used as the username query value.
            		fileUrl+="&username="+ChatManager.urlEncode(ChatManager.getInstance().myNickname.toLowerCase(Locale.GERMANY));
				
					if (!audioPlaying) {
						audioPlaying=true;
					    MediaPlayer mediaPlayer = new MediaPlayer();
					    
					    // The player holds native resources, so it is released when playback ends
					    // and the flag is cleared to accept the next tap.
					    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					    	@Override
					    	public void onCompletion(MediaPlayer mp) {
					    		mp.release();
					    		audioPlaying=false;
					    	}
					    });
					    try {
					    	mediaPlayer.setDataSource(fileUrl);
					    	// prepare() blocks until the stream is ready. If it or setDataSource
					    	// throws IOException, the flag is reset and the player released so a
					    	// later tap can try again.
					    	mediaPlayer.prepare();
							mediaPlayer.start();
						} catch (IOException e) {
							audioPlaying=false;
							mediaPlayer.release();
						}
					}
            	} else {
            		result=false;
            	}
            	return result;
            }
		});
		
		String htmlText = buildMessageHtml();
		// The asset base URL lets relative resources such as icon_user_offline.gif resolve from
		// the app's assets folder.
		reviewList.loadDataWithBaseURL("file:///android_asset/", htmlText, "text/html", "UTF8", null);
	}
	
	@Override
	protected void onResume() {
		ChatManager.getInstance().currentActivity = this;

		// A forced logon takes priority, and the payment screen is only shown when no logon is
		// required.
		if (ConnectionService.getInstance().shouldForceLogon())
			 ChatManager.getInstance().openLogon();
		else if (ChatManager.getInstance().isSpecialHidden())
			ChatManager.getInstance().showPaymentActivity(this);

		final ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView1);
		scrollView.setBackgroundDrawable( ChatManager.getInstance().getBackdrop(getResources()) );
		// The scroll to the bottom runs after a 500 ms delay rather than immediately, giving the
		// WebView content time to be laid out first.
		scrollView.postDelayed(
			new Runnable() {
				@Override public void run() { scrollView.fullScroll(ScrollView.FOCUS_DOWN); }
			}, 500
		);
		updateButtons();
		super.onResume();
	}
	
	/**
	 * Recomputes the three button visibilities from the owner's state. Here owner.verified acts as
	 * the ignored flag: when it is true only "remove ignore" shows; when it is false "ignore"
	 * shows unless the owner is special.
	 */
	private void updateButtons() {
		Button btnReply	= (Button)findViewById( R.id.read_message_reply );
		btnReply.setVisibility( (message.owner.hasBalance() || (message.owner.isPremium() && !message.owner.isSpecial()))? View.VISIBLE : View.GONE );

		Button btnRemoveIgnore	= (Button)findViewById( R.id.read_message_remove_ignore );
		btnRemoveIgnore.setVisibility( (message.owner.verified) ? View.VISIBLE : View.GONE );

		Button btnIgnore	= (Button)findViewById( R.id.read_message_ignore );
		btnIgnore.setVisibility( (message.owner.verified || message.owner.isSpecial()) ? View.GONE : View.VISIBLE );
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// reply() replaces currentMessage with a temporary Category. Returning from DialogActivity
		// therefore finds a different object, and the screen closes instead of showing a stale
		// thread.
		Category location = ChatManager.getInstance().currentMessage;
		if( null == location || location != message )
		{ this.finish(); }
	}
	
	public void reply(View v) {
		// Messages with parentId 100, and owners without balance, are answered through
		// WriteMailActivity. Everything else continues the conversation in DialogActivity.
		if( 100 == message.parentId || !message.owner.hasBalance() )
		{
			// The owner is stored only when ChatManager has no user of that name, so an existing
			// entry is kept rather than duplicated.
			if( ChatManager.getInstance().findUserByName(message.owner.name) == null )
			{
				ChatManager.getInstance().storeUser(message.owner);
			}

			Intent myIntent = new Intent(this, WriteMailActivity.class);
			myIntent.putExtra("username", message.owner.name);
			startActivity(myIntent);
		}
		else {
			Category chatLocation;
			if (message.children != null && message.children.size() > 0) { // open the most recent (last) child-message
				chatLocation = message.children.get(message.children.size()-1);
			} else { // open the message itself
				chatLocation = message;
			}
			// The temporary Category carries the own id and nickname, the level and position of
			// the chosen location, and the original owner and children. It becomes the shared
			// currentMessage before DialogActivity starts.
			Category tempLocation = new Category(ChatManager.getInstance().myId, 1, chatLocation.level, chatLocation.position, ChatManager.getInstance().myNickname,
				"", message.owner, message.children);
			ChatManager.getInstance().currentMessage = tempLocation;
			Intent intent = new Intent(this, DialogActivity.class);
			startActivity(intent);
		}
	}
	
	public void delete(View v) {
		ChatManager.getInstance().removeMessage(message);
		finish();
	}
	
	public void ignore(View v) {
		// Ignored names are kept lower-case, and the contains check keeps the list free of
		// duplicates when ignore is tapped twice.
		String lowerName = message.owner.lowerName;
		if( !ChatManager.getInstance().ignoredNames.contains(lowerName))
			ChatManager.getInstance().ignoredNames.add(lowerName);
		message.owner.verified = true;
		
		ConnectionService.getInstance().keepAliveSender.sendBlockUser(message.owner.name, message.owner.balance, message.parentId);
		updateButtons();
	}
	
	public void removeIgnore(View v) {
		// Removing a name that is not in the list leaves the list unchanged, so this also works
		// for names that were never stored.
		ChatManager.getInstance().ignoredNames.remove( message.owner.lowerName );
		message.owner.verified = false;
		
		ConnectionService.getInstance().keepAliveSender.sendUnblockUser(message.owner.name);
		updateButtons();
	}
		
	/**
	 * Builds a complete HTML page. It starts with a header holding the inline stylesheet and the
	 * playAudio script. Each message then gets a heading plus either a text bubble or a voice
	 * button, and optionally a centred attachment image.
	 */
	private String buildMessageHtml() {
		final ArrayList<Category> allMessages = message.children;
		String bubbles = "";
		int startAt = 0;
		// Only the newest 20 children are rendered. With 25 children, startAt is 5 and indices 5
		// through 24 appear.
		if (allMessages.size() > 20) {
			startAt = allMessages.size() - 20; 
		}
		for (int i=startAt; i<allMessages.size(); ++i) {
			final Category current = allMessages.get(i);
			String text = current.description;
			// A message counts as the user's own when its id equals myId. This decides its
			// alignment, bubble class and name colour.
			final boolean isOwner = (current.id == ChatManager.getInstance().myId);
			
			String mailDescription="";
			// parentId selects the heading label, and any value not listed falls back to the
			// generic "message from" text.
			if (current.parentId == 16)
				mailDescription = getString(R.string.circular_message);
			else if (current.parentId == 17)
				mailDescription = getString(R.string.day_invitation);
			else if (current.parentId == 21)
				mailDescription = getString(R.string.month_invitation);
			else if (current.parentId == 23)
				mailDescription = getString(R.string.week_invitation);
			else if (current.parentId == 100)
				mailDescription = getString(R.string.mail) + " " + getString(R.string.from);
			else if (current.parentId == 41)
				mailDescription = getString(R.string.voice_message) + " " + getString(R.string.from);
			else
				mailDescription = getString(R.string.message) + " " + getString(R.string.from);
			
			String offlineIcon="";
			String bubbleClassName;
			String bubbleName;
			String guest;
			
			if (isOwner) {
				bubbleClassName = " class=\"owner\"";
				bubbleName = "ownMessage";
				if (ChatManager.getInstance().isHidden() || ChatManager.getInstance().isFreeUser())
					guest = " class=\"inhabitant\"";
				else
					guest = " class=\"guest\"";
			}
			else {
				bubbleClassName = " class=\"partner\"";
				bubbleName = "partnerMessage";
				// The locally known profile is preferred for the offline check, falling back to
				// the message owner when the name is unknown.
				Profile user = ChatManager.getInstance().findUserByName(current.name);
				if( null == user ) {
					user = current.owner;
				}
				// The name colour class comes from the message owner's state, not from the
				// looked-up profile.
				if (current.owner.state == 0)
					guest = " class=\"inhabitant\"";
				else if (current.owner.state == 2)
					guest = " class=\"crew\"";
				else if (current.owner.state == 3)
					guest = " class=\"favorite\"";
				else if (current.owner.state == 4)
					guest = " class=\"friend\"";
				else
					guest = " class=\"guest\"";
				
				if (user.hasNoBalance())
					offlineIcon = "<img src=\"icon_user_offline.gif\">";
			}
			mailDescription += " ";
			
			// Voice messages (parentId 41) get a play button instead of a text bubble. For own
			// messages the button comes before the heading text; for partner messages it comes
			// after the name.
			if( 41 == current.parentId ) {
				if (isOwner)
					bubbles += "<h3"+bubbleClassName+">"+"<input type=\"button\" onclick=\"playAudio('"+current.slug+"')\" value=\""+getString(R.string.play_voice_message)+"\" id=\"button1\">"+mailDescription
						+"<span"+guest+">"+current.name.replace(">", "&gt;").replace("<", "&lt;")+offlineIcon+"</span></h3>";
				else {
					bubbles += "<h3"+bubbleClassName+">"+mailDescription
					+"<span"+guest+">"+current.name.replace(">", "&gt;").replace("<", "&lt;")+offlineIcon+"</span>" +
					"<input type=\"button\" onclick=\"playAudio('"+current.slug+"')\" value=\""+getString(R.string.play_voice_message)+"\" id=\"button1\">"+"</h3>";
				}
			}
			else {
				bubbles += "<h3"+bubbleClassName+">"+mailDescription
					+"<span"+guest+">"+current.name.replace(">", "&gt;").replace("<", "&lt;")+offlineIcon+"</span></h3>" +
						"<div class=\""+bubbleName+"\">" + text + "</div>" ;
			}
			// A notes value longer than one character marks an attachment. Its first character is
			// dropped and the rest is the media id, so "x42" yields id "42".
			if (current.notes.length()>1) {
				String mediaID = current.notes.substring(1);
				ChatManager.getInstance();
				String sessionID=Integer.toString(ChatManager.getInstance().sessionId);
				String attachmentUrl	= "http://media.chatportal.example/download_mail_attachement.php?type=2&id="+mediaID;
				attachmentUrl+="&sessionID="+sessionID+"&username="+ChatManager.urlEncode(ChatManager.getInstance().myNickname.toLowerCase(Locale.GERMANY))+"&big=true&android=1";
				// The image width limit is the display width minus 20 pixels.
				int window_width=getWindowManager().getDefaultDisplay().getWidth()-20;
				String img_tag="<img src=\"" + attachmentUrl + "\" style=\"margin-top:15px\" max-width=\""+window_width+"\" alt=\"\">";
				bubbles += "<div align='center'>"+img_tag+"</div>";
			}
		}

		String skinColor="#fff";
		// The background colour depends on the app_typ string resource: the eden, skat and canasta
		// variants share one colour and all others use another.
		if (getString(R.string.app_typ).equalsIgnoreCase("eden") || getString(R.string.app_typ).equalsIgnoreCase("skat") || getString(R.string.app_typ).equalsIgnoreCase("canasta"))
			skinColor="#659fec";
		else 
			skinColor="#0d6e12";
			
		String headerString = 
				"<!DOCTYPE html><html><head>" +
				"<style>body { font: "+fontSpec+"; background: "+skinColor+" }"+
				" h3.partner { font: "+fontSpec+"; text-align: left; color: white; padding-bottom: 0px; margin-bottom: 5px }"+
				" h3.owner { font: "+fontSpec+"; text-align: right; color: white; padding-bottom: 0px; margin-bottom: 5px}"+
				" span.inhabitant { color: #fff; color: rgb(0,0,0); color: white }"+
				" span.crew { color: #f7f738 }"+
				" span.guest { color: black }"+
				" span.favorite { color: #0cf6eb }"+
				" span.friend { color: #85f785 }"+
				
				" div.partnerMessage { " +
				"overflow:hidden; "+
				"border-radius: 10px 10px 10px 10px; "+
				"-webkit-border-radius: 10px 10px 10px 10px; "+
				"background-color: #fff; padding: 10px; margin: 0px; border: solid gray 1px } "+
				"div.ownMessage { " +
				"overflow:hidden; "+
				"border-radius: 10px 10px 10px 10px; "+
				"-webkit-border-radius: 10px 10px 10px 10px; "+
				"background-color: #fff; padding: 10px; margin: 0px; border: solid gray 1px } "+
				"</style>"+
				"<script type=\"text/javascript\">"+
				"function playAudio(audioId)"+
				"{document.body.style.background = 'red';window.location.href = 'btn://' + audioId;}"+	
				"</script> "+
				"</head>";
		
		bubbles = headerString+"<body>"+bubbles+"</body></html>";
		return bubbles;
    }
	
	@Override
	public void onStart() {
		MainApplication application = (MainApplication) getApplication();
		application.sendScreenView("ReadMessageActivity");
		
	    super.onStart();
	  }
}
