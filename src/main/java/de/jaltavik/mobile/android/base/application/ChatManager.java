/*
 * Holds the whole client-side state of a chat and card-game app in one eagerly built singleton:
 * session flags, the own account, cached user lists, message histories, prices and ad counters.
 * User lists are kept sorted by icon group and then by lowercase name. Each list has a row of
 * group start offsets that insertUserIntoList, removeUserFromList and refreshDistances keep in
 * step with the list's contents. Incoming and outgoing messages are threaded into history lists.
 * Server updates are forwarded through ConnectionService's keepAliveSender, and UI refreshes go to
 * the main drawer, the event bus and the game clients. Settings persist to SharedPreferences, and
 * the static helpers cover formatting, HTML and smiley markup, URL encoding and RSA-style password
 * encryption.
 */
package de.jaltavik.mobile.android.base.application;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.google.android.gms.ads.AdRequest;

import de.jaltavik.mobile.android.base.AdvantagesActivity;
import de.jaltavik.mobile.android.base.InhabitantHasToPayActivity;
import de.jaltavik.mobile.android.base.LogonActivity;
import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.SelectPaymentProviderActivity;
import de.jaltavik.mobile.android.base.ads.AdManager;
import de.jaltavik.mobile.android.base.billing.PriceInfo;
import de.jaltavik.mobile.android.base.canasta.CanastaClient;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.newspaper.ArticleRange;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.skat.SkatClient;
import de.jaltavik.mobile.android.base.util.AppId;
import de.jaltavik.mobile.android.base.widget.WidgetProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class ChatManager {

	static final String logTag = ChatManager.class.getName();
	/**
	 * Built when the class loads and reached through getInstance. Every list and counter below is
	 * shared by all screens, so resetSession and resetUserLists are the only central places that
	 * clear them.
	 */
	public static ChatManager instance = new ChatManager();
	
	public String supportText;
	
	/////////////////////////////////////////////////////////////////
	///////////////////// banner ////////////////////////////////////
	/////////////////////////////////////////////////////////////////
	private static AdManager adHelper;
	
	public Vector<SuperSonicButtonEntry> superSonicInhabitantButtons;
	public Vector<SuperSonicButtonEntry> superSonicGuestButtons;
	public int bringBackLastViewRequested;
	
	/**
	 * Lazily creates one AdManager from the first activity passed in. Later calls return that same
	 * instance and ignore their argument.
	 */
	static public AdManager getAdManager(Activity activity) {
		if (ChatManager.adHelper == null) {
			ChatManager.adHelper = new AdManager(activity);
		}
		return ChatManager.adHelper;
	}
	
	public Activity currentActivity;
	
	public MainDrawerActivity mainDrawer;
	
	public boolean sessionActive;
	public boolean loggedOn;
	public boolean connectionReady;
	public boolean logonDialogClosed;
	public boolean progressDisabled;
	public boolean userListLoaded;
	public boolean blockedLoaded;
	public boolean loginPending;
	public boolean keepKeyboard;
	// logon data
	public String logonName;
	public String logonPassword;
	// session ID
	public int sessionId;
	// client id sent with the event mask
	public String clientId = "";
	public int serverRank;
	
	public BigInteger modulus;
	public BigInteger exponent;
	
	/**
	 * Counter behind nextMessageRef. resetSession sets it back to 0, so the first reference of
	 * each session is 1.
	 */
	private int messageRefCounter;
	public String myNickname;
	public String lowerNickname;
	public String originalNickname;
	public String email;

	volatile String superSonicUserId;
	
	private Facebook facebook;

	/////////////////////////////////////////////////////////////////
	//////////// user lists //////////////////////
	/////////////////////////////////////////////////////////////////

	int[][] orderValues = new int[6][16];

	/**
	 * Lookup by lowerName (lowercased with Locale.GERMANY). createUser, storeUser and addUser fill
	 * it, and removeUser and resetUserLists empty it. It can hold profiles that are in no visible
	 * list, for example senders created by insertMessage.
	 */
	private HashMap<String, Profile> usersByName = new HashMap<String, Profile>(2000);
	/**
	 * Online users, grouped by getIconIndex and sorted by name inside each group, with group
	 * starts tracked in orderValues row 0.
	 */
	public volatile ArrayList<Profile> allUsers = new ArrayList<Profile>(1500);
	
	/**
	 * Holds friends (state 4) and blocked users (state 3) together. A soft resetUserLists keeps it
	 * and its offsets in row 1.
	 */
	public ArrayList<Profile> friendUsers = new ArrayList<Profile>(50);
	
	public ArrayList<String> pendingNames = new ArrayList<String>();

	public ArrayList<Profile> teamUsers = new ArrayList<Profile>(50);
	public ArrayList<Profile> nearbyUsers = new ArrayList<Profile>(200);
	public ArrayList<Profile> cardUsers = new ArrayList<Profile>(400);
	public ArrayList<Profile> distanceUsers = new ArrayList<Profile>(100);
	
	public String groupName;

	/**
	 * Lowercase names the user chose to ignore. A profile whose name is listed gets verified =
	 * true, and storeIncomingMessage then drops messages from that profile.
	 */
	public ArrayList<String> ignoredNames = new ArrayList<String>();

	/**
	 * Lowercase friend names. addUser and insertMessage give matching profiles state 4, or
	 * ChatResources.FRIEND_STATE in insertMessage.
	 */
	public ArrayList<String> friendNames = new ArrayList<String>();

	/**
	 * Lowercase names that put a non-friend into friendUsers with state 3. A friend entry always
	 * wins over this list.
	 */
	public ArrayList<String> blockedNames2 = new ArrayList<String>();

	/**
	 * Sorted newest first by lastSeen through insertLastVisitor.
	 */
	public ArrayList<Profile> lastVisitors = new ArrayList<Profile>(10);
	public ArrayList<Profile> newUsers = new ArrayList<Profile>(10);
	
	public ArrayList<Profile> pendingUsers = new ArrayList<Profile>(10);
	public ArrayList<Profile> requestUsers = new ArrayList<Profile>(10);
	public ArrayList<Profile> blockedUsers = new ArrayList<Profile>(10);
	
	/**
	 * Histories shown as conversations, each a list of Category messages. storeIncomingMessage
	 * puts most new ones at the front, and countOpenChats counts those whose last message has
	 * priority other than 2.
	 */
	public ArrayList<ArrayList<Category>> messageHistories = new ArrayList<ArrayList<Category>>();
	/**
	 * Histories that incoming replies may be matched against. addHistory only adds to it while
	 * isLimited() is true.
	 */
	private ArrayList<ArrayList<Category>> historyLists = new ArrayList<ArrayList<Category>>();
	
	public int unreadCount;
	public int totalCount;
	/**
	 * resetSession sets it to -1. storeIncomingMessage appends a mail (type 100) to the end of
	 * messageHistories only when its queue id is below this value.
	 */
	public int greatestMailId;

	public String storeLabel;
	public int freeCount;
	public int paidCount;
	public int onlineUserCount;
	public int bonusCount;
	public int otherCount;
	public String accountName;
	
	public boolean canExtendAbo;

	private int pageSizeA = 400;
	private int pageSizeB = 400;
	public int pageOffset;

	// user list filters
	public boolean hideOffline;
	public boolean hasRanking;

	public Location lastLocation;
	public int maxDistance = 150;
	public int maxResults = 1500;
	/**
	 * Bit 0x4 marks the account hidden (isHidden). Bits 0x100 and 0x800 together, with the account
	 * not hidden, make hasPremiumFlags true.
	 */
	public int userFlags;
	
	public int myUserLocation;
	public int extraCount;
	public int extraNumber;
	public String extraInfo;
	public String cachedIp;
	public String cachedCode;
	public String statusMessage;
	public String countryCode;
	
	public GregorianCalendar calendar;
	
	// server date and time
	public int serverYear;
	public int serverMonth;
	public int serverDay;
	public int currentMinute;
	public int keepAliveServerCounter;
	
	public double longitude;
	public double latitude;
	public String myCountry;
	public boolean countryMatchEnabled;
	
	public int requestCount;
	public int inviteCount;
	public String gameStatus;
	public int lobbyCount;
	public int tableCount;
	public int waitCount;
	public int joinCount;
	public int goldCount;
	public long banEndTime;
	public boolean partyLogsEnabled;
	public boolean partyActive;
	
	public ArrayList<ChatListener> serviceListeners = new ArrayList<ChatListener>(2);
	
	public String[] specialUserNames = new String[0];
	public boolean isPremium;
	public boolean isTestUser;
	/**
	 * Settings bit set sent to the server as a whole by sendValueSetting. Bit 0x1 comes from
	 * setMarkGuestAsVip, bit 0x4 from setSoundEnabled (and gates the notification sound), and bits
	 * 0x30 from setGroupBits.
	 */
	public int accountFlags;

	public int baseCredits;
	public int notifyPlayerAjOut; 
	public int skatCredits;
	public int canastaCredits;
	public int knobelCredits;
	public int backgammonCredits;
	public int maumauCredits;
	public int edenCredits;
	public int partnerId;
	public int partnerType;
	public int partnerLevel;
	public int partnerPoints;
	public int referralCount;
	public int referralBonus;
	public int inviteBonus;
	public int loginDays;
	public int loginBonus;
	public int dailyBonus;
	
	public boolean silentMode;
	
	public Category currentMessage;
	
	public Vector<ArticleRange> newspaperEntries;
	public Vector<String> articleTitles;
	public Vector<String> articleLinks;
	
	public ArrayList<BankTransaction> availableUsers;
	public ArrayList<BankTransaction> activeUsers;
	public ArrayList<BankTransaction> waitingUsers;
	public Vector<PriceInfo> priceInfos;
	
	// prices in cent
	public int dailyAccountAmount;
	public int weeklyAccountAmount;
	public int monthlyAccountAmount;
	// monthly subscription; nothing from the server fills it yet
	public int monthAboPrice;
	public int disconnectPrice;
	public int terminatePrice;
	public int newspaperPrice;
	public int newsPaperTimeLimit;
	public String inhabitantHasToPayText;

	public Vector<Notifier> userGroups;
	public Notifier partyLog;
	public boolean old_autoBlockAll; 
	public boolean old_showNormalUserEntry = true; 
	public boolean showUserImages = true; 
	public boolean showUserDetails = true; 
	public boolean soundInGames = true; 
	/**
	 * Counted in the message bullet and trimmed by removeFromBlockList. It is separate from
	 * blockedNames2, which drives list placement.
	 */
	public Vector<String> blockedNames = new Vector<String>();
	
	
	public String[][] countryGroups = new String[][] { 
			{"AG","BS","BB","BZ","CA","DM","GD","GY","JM","KN","LC","VC","TT","US",
				 "AU","FJ","KI","MH","FM","NR","NZ","PW","PG","SB","VU"},
			{"AR","BO","CL","CO","CR","CU","DO","EC","SV","GT","HN","MX","NI",
				"PA","PG","PE","PR","UY","VE","BR","BZ"},
			{"DZ","KM","TD","DJ","EG","ER","LY","MR","MA","SO","SD","TN","BH",
				"IQ","IL","JO","KW","LB","OM","PS","QA","SA","SY","AE","YE","IR","AF","PH"}};

	/////////////////////////////////////////////////////////////////
	////////// cache flags /////////////////
	/////////////////////////////////////////////////////////////////

	public boolean hasPendingRefresh=true;
	public int pendingCount;
	public String pendingText="";
	public boolean lobbyOpen = true;
	public boolean logonOpen = true;

	/**
	 * Player-out lists keyed by game type. The constructor creates the keys "a" to "k". playerOut
	 * looks a type up without a null check, so status strings must only name these keys.
	 */
	private Hashtable <String, Vector>playerOutLists = new Hashtable <String, Vector>();


	public boolean autoRefresh;
	public boolean moderatorMode;
	public boolean showAds;
	public boolean joinedRandom;
	
	// advertising
	public boolean superSonicEnabled;
	public Vector<String> adProviders;
	public Vector<String> videoProviderOrder;
	public int fullScreenCounter;
	public int fullScreenInitialCounter;
	public int fullScreenIntervalCounter;
	public int secondsUntilAd;
	public int adCounter;
	public int gameCounter;
	public boolean showSplashAd;
	public boolean splashAllowed;
	public int mobileConfigVersion;
	public int knobelGamesUntilAd;
	public int skatGamesUntilAd;
	public int canastaGamesUntilAd;
	public int backgammonGamesUntilAd;
	public int maumauGamesUntilAd;
	public int specialActionAfterGameDuration;
	public int secondsUntilAdInSpecialActionAfterGame;
	public int knobelGamesUntilSpecialOffer;
	public int skatGamesUntilSpecialOffer;
	public int canastaGamesUntilSpecialOffer;
	public int backgammonGamesUntilSpecialOffer;
	public int maumauGamesUntilSpecialOffer;
	
	// audio features
	public boolean audioMessagesEnabled;
	public boolean audioCallsEnabled;
	public boolean audioRecordingEnabled;

	// singleton construction
	private ChatManager() {
		availableUsers = new ArrayList<BankTransaction>();
		activeUsers = new ArrayList<BankTransaction>();
		waitingUsers = new ArrayList<BankTransaction>();
		priceInfos = new Vector<PriceInfo>();
		userGroups = new Vector<Notifier>();
		partyLog = new Notifier();
		// Creates one empty vector per type key so that getPlayerOutList, playerOut and the
		// clearing loops find every key present.
		playerOutLists.put("a", new Vector());
		playerOutLists.put("b", new Vector());
		playerOutLists.put("c", new Vector());
		playerOutLists.put("d", new Vector());
		playerOutLists.put("e", new Vector());
		playerOutLists.put("f", new Vector());
		playerOutLists.put("g", new Vector());
		playerOutLists.put("h", new Vector());
		playerOutLists.put("i", new Vector());
		playerOutLists.put("j", new Vector());
		playerOutLists.put("k", new Vector());
	}

	public Credentials credentials = new Credentials();
	public Dispatcher eventBus = new Dispatcher();
	public Context appContext;
	public Context fallbackContext;
	public Random random = new Random(System.currentTimeMillis());
	/**
	 * Hour of day when the singleton was created. getBackdropResId reads it, so the backdrop
	 * follows this value and not the live clock unless other code reassigns it.
	 */
	public int currentHour = new GregorianCalendar().get(Calendar.HOUR_OF_DAY);
	public EdenListener cardStore;
	public Handler uiHandler;
	public Bitmap placeholderBitmap;
	public Bitmap reviewBitmap;
	// the array resource the select screens offer
	public int listArrayResId;
	
	public Profile myUser;
	public int myId;
	public int userType;
	
	public int unsentCount;
	
	public GameServiceClient knobelGame;
	public GameServiceClient backgammonGame;
	public SkatClient skatGame;
	public GameServiceClient mauMauGame;
	public CanastaClient canastaGame;
	
	public boolean skatPlaying;
	public boolean knobelWaiting;
	public boolean backgammonWaiting;
	public boolean maumauWaiting;
	
	public int openRequestCount;
	
	/////////////////////////////////////////////////////////////////
	///////////////// request various //////////////////////
	/////////////////////////////////////////////////////////////////

	public final String getSuperSonicUserId() {
		// Returns an empty string instead of null while no id has been stored.
		return superSonicUserId != null ? superSonicUserId : "";
	}
	
	public final int getRemainingSeconds() {
		// Converts the remaining ban time from milliseconds to whole seconds and clamps it at 0.
		// An end 90,500 ms ahead gives 90, and an end already past gives 0.
		return Math.max(0, (int) ((banEndTime - System.currentTimeMillis()) / 1000));
	}

	public final void setCountryMatch(boolean enabled) {
		countryMatchEnabled = enabled;
		
		// The flag is saved locally before the server is told, so the preference survives even if
		// sending fails later.
		saveGeneralSettings();
		
		ConnectionService.getInstance().keepAliveSender.sendEnableCountryMatch(countryMatchEnabled);
	}
	
	/**
	 * Clears the online lists and their offset rows. With hard false, friendUsers and offset row 1
	 * stay, so friends and blocked users survive a list reload. Listeners are told to reset, and
	 * all player-out lists are emptied.
	 */
	public final void resetUserLists(boolean hard) {
		usersByName.clear();
		allUsers.clear();

		if (hard) {
			friendUsers.clear();
		}

		nearbyUsers.clear();
		cardUsers.clear();
		distanceUsers.clear();
		teamUsers.clear();
		for (int i = 0; i < orderValues.length; i++) {
			// Row 1 belongs to friendUsers (see getOrderArray). Zeroing it while the list keeps
			// entries would break insertUserIntoList's group ranges.
			if (i == 1 && !hard) {
				// dont clean friend list
			} else {
				for (int j = 0; j < orderValues[i].length; j++) {
					orderValues[i][j] = 0;
				}
			}
		}
		for(ChatListener listener : serviceListeners) {
			listener.reset();
		}
		for (Vector vector : playerOutLists.values()) {
			vector.clear();
		}
	}

	/**
	 * Ends a session: a hard list reset, then all names, histories, date lists, groups and
	 * party-log data are cleared and the counters and mode flags go back to their start values.
	 */
	public final void resetSession() {
		resetUserLists(true);
		
		ignoredNames.clear();
		friendNames.clear();
		blockedNames2.clear();
		messageHistories.clear();
		historyLists.clear();
		lastVisitors.clear();

		pendingNames.clear();
		
		newUsers.clear();
		pendingUsers.clear();
		requestUsers.clear();
		blockedUsers.clear();
		
		userGroups.clear();
		blockedNames.clear();
		
		partyLog.items.clear();
		partyLog.leftUsers.clear();
		partyLog.filters.clear();
		new StringBuilder("PARTYLOG: party + '").append(partyLog.title).append("' reseted.");
		partyLog.reset();
		
		joinedRandom = false;
		showAds = false;
		
		freeCount = 0;
		paidCount = 0;
		goldCount = 0;

		onlineUserCount = 0;
		// -1 lies below any real queue id, so after a reset no mail is treated as older than the
		// newest known one.
		greatestMailId = -1;
		messageRefCounter = 0;
		
		sessionActive = false;
		
		clearAdLists();
		
		moderatorMode = false;
		silentMode = false;
		autoRefresh = false;

		openRequestCount = 0;
		
		lobbyOpen = true;
	}

	public static ChatManager getInstance() {
		return ChatManager.instance;
	}

	///////////////////////////////////////////////////////////////
	////////////////// Interface Methods //////////////////////////
	///////////////////////////////////////////////////////////////
	public interface ChatListener {
		public void refresh();
		public void reset();

		public void onUserAdded(Profile u);
		/**
		 * Returns true when this listener has consumed the request. handleServiceRequest stops
		 * offering it to later listeners at the first true.
		 */
		public boolean handleServiceRequest(int ref, int kind, int func, byte[] data, String tag);
	}

	/**
	 * Pre-increments, so references start at 1 after a reset and increase by one per call.
	 */
	public final int nextMessageRef() {
		return ++messageRefCounter;
	}

	/**
	 * Offers the request to serviceListeners in registration order. When no listener claims it, it
	 * is only noted and not otherwise acted on.
	 */
	public final void handleServiceRequest(int ref, int kind, int func, byte[] data, String tag) {
		boolean handled = false;
		for(ChatListener listener : serviceListeners) {
			if(listener.handleServiceRequest(ref, kind, func, data, tag)) {
				handled = true;
				break;
			}
		}
		if(!handled) {
			new StringBuilder("got service request ").append(ref).append(" from unknown service: ").append(tag);
		}
	}

	/**
	 * Erzeugt den Geraete-Hash
	 */
	static public String getDeviceHash() {
		
		// Returns an empty string if the MD5 algorithm is unavailable. Otherwise the hash covers
		// the fixed prefix plus the app id, so it stays the same across calls on one install.
		String hash = "";
		try {
			MessageDigest messagedigest = java.security.MessageDigest.getInstance("MD5");
			messagedigest.update(("ChatTown" + AppId.getAppId(MainApplication.getAppContext())).getBytes());
			byte[] digest = messagedigest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Each digest byte is appended as unpadded lowercase hex, so a byte below 0x10
				// contributes one digit instead of two.
				hexString.append(Integer.toHexString(0xFF & digest[i]));
			}
			hash = hexString.toString();
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return hash;
	}
	
	// urlencoding for username with capitals and umlauts
	public final static String urlEncode(String str) {
		// Lowercases A to Z and the capital umlauts in a first pass, then percent-encodes every
		// non-alphanumeric char with its lowercase hex code. For example "Jörg_1" becomes
		// "j%f6rg%5f1", and a space becomes "%20".
		StringBuffer sb = new StringBuffer(str.length());

		// convert all chars to their lowercase representative
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				char ch = str.charAt(i);

				// Setting bit 0x20 turns 'A'–'Z' into 'a'–'z' and 0xC4, 0xD6 and 0xDC into their
				// lowercase forms 0xE4, 0xF6 and 0xFC.
				if (('A' <= ch && ch <= 'Z') || ch == 0xC4 || ch == 0xD6 || ch == 0xDC ) {
					ch |= 0x20;
				}

				sb.append(ch);
			}
		}

		// finally encode all remaining characters
		str = sb.toString();
		sb = new StringBuffer(str.length());
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);

			if (('a' <= ch && ch <= 'z') || ('A' <= ch && ch <= 'Z') || ('0' <= ch && ch <= '9')) {
				sb.append(ch);
			} else {
				sb.append('%');

				// The euro sign is sent as code 0x80. Chars above 255 or equal to 0 are replaced
				// by '?' and encode as "%3f".
				if ('\u20AC' == ch) {
					ch = (char) 0x80;
				} else if (ch > 255 || ch <= 0) {
					ch = '?';
				}

				// Only codes 1 to 9 reach this branch, because 0 was turned into '?'. They get a
				// leading zero, so 7 becomes "%07".
				if (ch < 10) {
					sb.append('0');
				}

				sb.append(Integer.toHexString(ch));
			}
		}

		return sb.toString();
	}
	
	/**
	 * Applies the spherical law of cosines with radius 6370 and truncates the result to an int.
	 * The other user's coordinates are converted from degrees to radians. refreshDistanceList and
	 * addUser compare the result with distanceLimit.
	 */
	public final int getDistanceDeg(Profile user) {
		int distance;
		double secondLatitude = user.latitude;
		double secondLongitude = user.longitude;

		// 100000 marks an unknown distance; own latitude and longitude are used as stored
		distance = (latitude == 0.0d || longitude == 0.0d || secondLatitude == 0.0d || secondLongitude == 0.0d) ? 100000
				: (int) (6370d * Math.acos(Math.sin(latitude)
						* Math.sin(secondLatitude * Math.PI / 180d)
						+ Math.cos(latitude)
						* Math.cos(secondLatitude * Math.PI / 180d)
						* Math.cos(secondLongitude * Math.PI / 180d - longitude)));
		return distance;
	}
	
	/**
	 * Uses the given resources when present and falls back to the manager's context. It returns
	 * null when neither is available.
	 */
	public final Drawable getBackdrop(Resources res) {
		if (res != null) return res.getDrawable(getBackdropResId());
		if (getContext() != null) return getContext().getResources().getDrawable(getBackdropResId());
		return null;
	}
	
	/**
	 * Reads the app_typ string resource, which selects the game variant. It returns "Eden" while
	 * no context is set.
	 */
	public final String getAppType() {						// eden, canasta, ...
		String string = "Eden";
		if(getContext() != null)
			string = getContext().getString(R.string.app_typ);
		
		return string;
	}

	
	private int getBackdropResId() {				
		
		// For the eden variant the hour picks night (below 6), morning (6–11) or midday (12–17),
		// and 18 onwards keeps the evening default. Other variants have a fixed backdrop, and an
		// unknown type also keeps the evening default.
		int currentHour = this.currentHour;
		
		int backdropResId = R.drawable.app_backdrop_evening;
		
		if (getContext().getString(R.string.app_typ).equalsIgnoreCase("eden"))
		{
			if ( currentHour < 6) {
				backdropResId = R.drawable.app_backdrop_night;
			} else if ( currentHour < 12 ) {
				backdropResId = R.drawable.app_backdrop_morning;
			} else if ( currentHour < 18 ) {
				backdropResId = R.drawable.app_backdrop_midday;
			} 

		}
		else if (getContext().getString(R.string.app_typ).equalsIgnoreCase("skat")) {
			backdropResId = R.drawable.skat_backdrop_mainmenu;
		} 
		else if (getContext().getString(R.string.app_typ).equalsIgnoreCase("canasta")) {
			backdropResId = R.drawable.app_backdrop_evening;
		} 
		else if (getContext().getString(R.string.app_typ).equalsIgnoreCase("knobel")) {
			backdropResId = R.drawable.knobel_backdrop_mainmenu;
		} 
		else if (getContext().getString(R.string.app_typ).equalsIgnoreCase("backgammon")) {
			backdropResId = R.drawable.bg_backdrop_mainmenu;
		} 
		else if (getContext().getString(R.string.app_typ).equalsIgnoreCase("maumau")) {
			backdropResId = R.drawable.maumau_backdrop_mainmenu;
		} 
		return backdropResId;
	}
	
	/**
	 * Looks the name up in usersByName after lowercasing it with Locale.GERMANY, the same rule
	 * used for lowerName keys. If that fails and the name matches the own profile
	 * case-insensitively, myUser is returned. A null name yields null unless myUser's name check
	 * matches.
	 */
	public final Profile findUserByName(String name) {
		Profile user = null;
		if (name != null) {
			user = usersByName.get(name.toLowerCase(Locale.GERMANY));
		}
		if (user == null && myUser != null && myUser.name.equalsIgnoreCase(name)) {
			user = myUser;
		}
		return user;
	}

	/**
	 * Registers the new profile in usersByName only. It is not put into allUsers or any other
	 * list, so findUserById will not find it until addUser is called.
	 */
	public final Profile createUser(String name) {
		Profile user = new Profile(name);
		usersByName.put(user.lowerName, user);
		user.verified = ignoredNames.contains(user.lowerName);

		return user;
	}
	
	public final Profile getMyUser() {
		return findUserById(myId);		
	}
	
	/**
	 * Scans allUsers linearly and compares against the balance field. getOrCreateUser and
	 * insertMessage store the user id there. An id of 0 or below always returns null.
	 */
	public final Profile findUserById(int id) {
		if (id > 0) {
			for (Profile prf : allUsers) {
				if (id == prf.balance) {
					return prf;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Reuses an online profile found by id. Otherwise it creates one registered by name, with
	 * balance set to the id and rank, state and an empty countryBanner filled in. The created
	 * profile is not added to any list.
	 */
	public final Profile getOrCreateUser(int id, String name, int gender, int userType) {
		Profile user = findUserById(id);

		if (user == null) {
			new StringBuilder("getOnlineUserByIdOrCreateNewUser: created new user ").append(name).append(", status: ").append(gender).append(", color: ").append(userType);
			user = createUser(name);
			user.balance = id;
			user.rank = gender;
			user.countryBanner = "";
			user.setState(userType);
		}
		return user;
	}

	public final void storeUser(Profile user) {
		usersByName.put(user.lowerName, user);
	}

	public final void insertLastVisitor(String username, int gender, int userType, String lastVisit, long lastVisitDate) {
		new StringBuilder("insertLastVisitor: ").append(username).append(", lastVisit: ").append(lastVisit);

		Profile visitor = findUserByName(username);
		if (visitor == null) {
			visitor = createUser(username);
			visitor.setState(userType);
			visitor.rank = gender;
		}
		visitor.nickname = lastVisit;
		visitor.lastSeen = lastVisitDate;
		// A visitor already in the list keeps its position even though lastSeen changed. A new one
		// is placed before the first entry seen earlier, so the list stays newest first and equal
		// times keep arrival order. For example, times 50, 30, 10 and a new 40 give 50, 40, 30,
		// 10.
		if (!lastVisitors.contains(visitor)) {
			boolean added = false;
			for (int i = 0; i < lastVisitors.size(); i++) {
				if (lastVisitors.get(i).lastSeen < visitor.lastSeen) {
					lastVisitors.add(i, visitor);
					added = true;
					break;
				}
			}
			if (!added) {
				lastVisitors.add(visitor);
			}
		}
	}
	
	/**
	 * Pairs the position of a match in a list with its profile, so callers can remove by index
	 * without a second search.
	 */
	private final class UserLookupResult {
		public int index;
		public Profile profile;
		
		public UserLookupResult(int index, Profile profile) {
			this.index = index;
			this.profile = profile;
		}
	}

	/**
	 * Matches by id when id is positive, or by lowercase name when the name is not blank, and
	 * returns the first match. Callers pass "" to match by id alone. A null name would fail at
	 * trim, so it must not be passed.
	 */
	private UserLookupResult findUserIndex(int id, String name, ArrayList<Profile> users) {
		boolean useUserId = id > 0;
		boolean useUsername = name.trim().length() > 0;
		
		name = name.toLowerCase(Locale.GERMANY);
		
		for (int i = 0; i < users.size(); i++) {
			Profile prf = users.get(i);
			if ((useUserId && prf.balance == id) || (useUsername && prf.lowerName.equals(name))) {
				return new UserLookupResult(i, prf); 
			}
		}
		return null;
	}

	/**
	 * Re-sorts each icon group of allUsers by name and then re-points message owners in both
	 * history collections to the current allUsers profile with the same id. Groups are the ranges
	 * between consecutive offsets in row 0, so the offsets must already be correct.
	 */
	public final void refreshDistances() {
		int[] orderValues = getOrderArray(allUsers);
		for (int j = 0; j < orderValues.length - 1; j++) {
			int start = orderValues[j];
			int end = orderValues[j + 1];
			
			ArrayList<Profile> users = allUsers;
			Profile[] array1 = new Profile[end-start];

			// radix sort by the first 14 characters of the name, two characters per pass
			for (int ii = 14; ii > 0; ii -= 2) {
				// count 1
				int i = ii -1;
				int[] count = new int[256];
				for (int k = start; k < end; k++) {
					Profile o = users.get(k);
					// Uses the low 8 bits of the char. A position past the end of the name counts
					// as 0, so a shorter name sorts before a longer name with the same start, for
					// example "a" before "ab".
					int ch = i < o.lowerName.length() ? ((byte) o.lowerName.charAt(i) & 0xff) : 0;
					count[ch]++;
				}

				// indices
				int p = 0;
				for (int k = 0; k < 256; k++) {
					int n = count[k];
					count[k] = p;
					p += n;
				}

				// sort
				for (int k = start; k < end; k++) {
					Profile o = users.get(k);
					int ch = i < o.lowerName.length() ? ((byte) o.lowerName.charAt(i) & 0xff) : 0; 
					array1[count[ch]++] = users.get(k);
				}

				// count 2
				i--;
				count = new int[256];
				// Each outer step runs two stable counting passes: one for char i+1 into array1
				// and one for char i back into the list. Starting at index 13 and ending at index
				// 0 leaves the group ordered by its first 14 chars.
				for (int k = 0; k < end-start; k++) {
					Profile o = array1[k];
					int ch = i < o.lowerName.length() ? ((byte) o.lowerName.charAt(i) & 0xff) : 0;
					count[ch]++;
				}

				// indices
				p = 0;
				for (int k = 0; k < 256; k++) {
					int n = count[k];
					count[k] = p;
					p += n;
				}

				// sort
				for (int k = 0; k < end-start; k++) {
					Profile o = array1[k];
					int ch = i < o.lowerName.length() ? ((byte) o.lowerName.charAt(i) & 0xff) : 0; 
					// Writes back at start + bucket position, so only this group's slice of
					// allUsers changes and the other groups stay in place.
					users.set(start + count[ch]++, array1[k]);
				}

			}
		}

		// Messages with a positive id are matched by id only. When no online user has that id, the
		// message keeps its previous owner.
		for (ArrayList<Category> messages : historyLists) {
			for (Category message : messages) {
				if (message.id > 0) {
					UserLookupResult user = findUserIndex(message.id, "", allUsers);
					if (user != null) {
						Profile u = user.profile;
						message.owner = u != null ? u : message.owner;
					}
				}
			}
		}
		for (ArrayList<Category> messages : messageHistories) {
			for (Category message : messages) {
				if (message.id > 0) {
					UserLookupResult user = findUserIndex(message.id, "", allUsers);
					if (user != null) {
						Profile u = user.profile;
						message.owner = u != null ? u : message.owner;
					}
				}
			}
		}
	}
	
	/**
	 * Removes the profile found by id or name. For every list except distanceUsers, the offsets of
	 * all groups after the profile's group are first decreased by one so that group ranges still
	 * match the list. When the profile is not in the list, nothing changes.
	 */
	public final void removeUserFromList(Profile user, ArrayList<Profile> list) {
		UserLookupResult u = findUserIndex(user.balance, user.name, list);
		if (u != null) {
			
			
			if (list != distanceUsers) {
				int orderValue = user.getIconIndex();
				if (orderValue != user.ordinal) {
					new StringBuilder("ERROR! removeUserImpl: ").append(user.name).append(",  ").append(orderValue).append(" <-> ").append(user.ordinal);
				}
				int[] orderValues = getOrderArray(list);
				
				// Uses the current getIconIndex. If the profile's state changed since insertion
				// and that no longer matches the stored ordinal, the wrong offsets are shifted,
				// which is why the mismatch above is noted.
				for (int i = orderValue + 1; i < orderValues.length; i++) {
					orderValues[i]--;
				}
				
				list.remove(u.index);
				
				for (int i = 1; i < orderValues.length; i++) {
					if (orderValues[i - 1] > orderValues[i]) {
						new StringBuilder("ERROR! removeUserImpl: ").append(user.name).append(", i: ").append(i).append(",  orderValue: ").append(orderValue).append(",   ").append(orderValues[i - 1]).append(" <-> ").append(orderValues[i]);
					}
				}
			} else {
				list.remove(u.index);
			}
		}
		
	}

	/**
	 * Inserts into distanceUsers by distance. Every other list is kept grouped by getIconIndex,
	 * using the group's offsets from getOrderArray, and the profile's ordinal is updated to that
	 * group.
	 */
	private void insertUserIntoList(Profile profile, ArrayList<Profile> list, boolean sort) {
		// distanceUsers is ordered by distance alone and keeps no offsets. A new profile goes
		// before the first strictly farther one, so equal distances stay in arrival order.
		if (list == distanceUsers) {
			boolean added = false;
			for (int i = 0; i < list.size(); i++) {
				Profile other = list.get(i);
				if (profile.distance < other.distance) {
					list.add(i, profile);
					added = true;
					break;
				}
			}
			if (!added) {
				list.add(profile);
			}
			return;
		}

		int orderValue = profile.getIconIndex();
		int[] orderValues = getOrderArray(list);

		if (profile.ordinal != orderValue && profile.ordinal != 0) {
			new StringBuilder("user ").append(profile.name).append(" got new orderValue(").append(orderValue).append(") from oldOrderValue ").append(profile.ordinal);
		}
		profile.ordinal = orderValue;
		
		// Within the group range, a profile whose lowercase name equals an existing one replaces
		// it (placed). Otherwise it goes before the first larger name or at the group's end.
		// Example: a group at [5,8) holding "anna", "lena", "tom" receives "mia" at index 7.
		boolean sorted = false;
		boolean placed = false;
		
		if (sort) {
			// check
			for (int i = 1; i < orderValues.length; i++) {
				if (orderValues[i - 1] > orderValues[i]) {
					new StringBuilder("ERROR! insertUserImpl start: ").append(profile.name).append(", i: ").append(i).append(",  orderValue: ").append(orderValue).append(",   ").append(orderValues[i - 1]).append(" <-> ").append(orderValues[i]);
				}
			}

			// find correct position
			for (int i = orderValues[orderValue]; i < orderValues[orderValue + 1]; i++) {
				Profile other = list.get(i);
				if (other.lowerName.equals(profile.lowerName)) {
					list.set(i, profile);
					placed = true;
					sorted = true;
					break;
				}
				if (other.lowerName.compareTo(profile.lowerName) > 0) {
					list.add(i, profile);
					sorted = true;
					break;
				}
			}
			// When no larger name exists in the group, the profile is added at the next group's
			// start, which is the end of its own group.
			if (!sorted) {
				list.add(orderValues[orderValue + 1], profile);
			}

			// update offsets
			if (!placed) {
				// After an insert, every later group starts one slot further on. After a
				// replacement the list size is unchanged, so the offsets stay as they are.
				for (int i = orderValue + 1; i < orderValues.length; i++) {
					orderValues[i]++;
				}
			}

			// check
			for (int i = 1; i < orderValues.length; i++) {
				if (orderValues[i - 1] > orderValues[i]) {
					new StringBuilder("ERROR! insertUserImpl end: ").append(profile.name).append(", i: ").append(i).append(",  orderValue: ").append(orderValue).append(",   ").append(orderValues[i - 1]).append(" <-> ").append(orderValues[i]);
				}
			}
		} else {
			// The unsorted path puts the profile at the start of its group. refreshDistances can
			// sort the groups by name afterwards.
			int startPos = orderValues[orderValue];
			if (startPos < list.size()) {
				list.add(startPos, profile);
			} else {
				list.add(profile);
			}
			for (int i = orderValue + 1; i < orderValues.length; i++) {
				orderValues[i]++;
			}
		}
	}

	/**
	 * Maps a list, by identity, to its row of 16 group start offsets in orderValues. Rows 0 to 4
	 * belong to allUsers, friendUsers, nearbyUsers, cardUsers and distanceUsers. Every other list,
	 * teamUsers included, shares row 5.
	 */
	private int[] getOrderArray(ArrayList<Profile> list) {
		if (list == allUsers) {
			return orderValues[0];
		} else if (list == friendUsers) {
			return orderValues[1];
		} else if (list == nearbyUsers) {
			return orderValues[2];
		} else if (list == cardUsers) {
			return orderValues[3];
		} else if (list == distanceUsers) {
			return orderValues[4];
		} else {
			return orderValues[5];
		}
	}
	
	/**
	 * Works on a clone so that removing from distanceUsers does not disturb the loop. Distances
	 * are then recomputed for every online user and the list is refilled in distance order.
	 */
	public final void refreshDistanceList() {
		// save and cleanup
		ArrayList<Profile> users = (ArrayList<Profile>) distanceUsers.clone();
		for (Profile user : users) {
			removeUserFromList(user, distanceUsers);
		}
		new StringBuilder("removed ").append(users.size()).append(" entries from distance list");

		users.clear();
		
		// recreate
		for (Profile user : allUsers) {
			user.distance = user.balance != myId ? getDistanceDeg(user) : 0;
			// The own user gets distance 0 but is excluded. Users with unknown coordinates get
			// 100000 from getDistanceDeg and so stay out with the default limit.
			if (user.distance <= distanceLimit && user.balance != myId) {
				insertUserIntoList(user, distanceUsers, true);
			}
		}
		for (Profile user : lastVisitors) {
			user.distance = user.balance != myId ? getDistanceDeg(user) : 0;
		}
	}
	
	/**
	 * Compared with getDistanceDeg results by addUser and refreshDistanceList.
	 */
	public int distanceLimit = 500;

	/**
	 * Places an online profile into every list it qualifies for, then into allUsers and
	 * usersByName. Game clients that exist are notified through onUserAdded. The sort flag only
	 * affects allUsers; the other lists are always inserted in sorted order.
	 */
	public final void addUser(Profile user, boolean sort) {
		user.verified = ignoredNames.contains(user.lowerName);

		boolean insertedFriend = false;
		// A friend gets state 4 and is added to friendUsers only when not already there. The state
		// is set before insertion because getIconIndex, which picks the group, is read inside
		// insertUserIntoList.
		if (friendNames.contains(user.lowerName)) {
			user.setState(4);
			if(!friendUsers.contains(user)) {
				insertUserIntoList(user, friendUsers, true);
			}
			insertedFriend = true;
		}
		
		// Blocked status (state 3) applies only when the user is not also a friend.
		if (!insertedFriend && blockedNames2.contains(user.lowerName)) {
			user.setState(3);
			if(!friendUsers.contains(user)) {
				insertUserIntoList(user, friendUsers, true);
			}
		}
		
		// Uses the distance already stored in the profile; it is not recomputed here.
		if (user.distance <= distanceLimit && user.balance != myId) {
			insertUserIntoList(user, distanceUsers, true);
		}
		
		if (user.isWriteOnly()) {
			insertUserIntoList(user, nearbyUsers, true);
		}
		if (user.isReadOnly()) {
			insertUserIntoList(user, cardUsers, true);
		}
		// Team membership needs countryCode set and the profile's countryBanner equal, ignoring
		// case, to one of specialUserNames.
		if (countryCode != null) {
			for (int i = 0; i < specialUserNames.length; i++) {
				if (specialUserNames[i].equalsIgnoreCase(user.countryBanner)) {
					insertUserIntoList(user, teamUsers, true);
					break;
				}
			}
		}
		// allUsers is filled last, after state changes from the friend and blocked checks, so its
		// group matches the final state.
		insertUserIntoList(user, allUsers, sort);
		
		usersByName.put(user.lowerName, user); 

		
		if (user.isSpecial()) {
			onlineUserCount++;
		}

		// Only the game clients that exist are collected, in a fixed order: knobel, backgammon,
		// canasta, skat, maumau.
		Vector<ChatListener> clients = new Vector<ChatListener>();

		if (knobelGame != null) {
			clients.add(knobelGame);
		}
		if (backgammonGame != null) {
			clients.add(backgammonGame);
		}
		if (canastaGame != null) {
			clients.add(canastaGame);
		}
		if (skatGame != null) {
			clients.add(skatGame);
		}
		if (mauMauGame != null) {
			clients.add(mauMauGame);
		}
		
		for (ChatListener client : clients) {
			if (client != null) {
				client.onUserAdded(user);
			}
		}
	}
	
	/**
	 * Removes the user from each online list, and from friendUsers only when bRemoveFriend is
	 * true. The profile is dropped from usersByName only when it was found in allUsers.
	 */
	public final Profile removeUser(int id, String name, boolean bRemoveFriend) {
		UserLookupResult entry = findUserIndex(id, name, nearbyUsers);
		if (entry != null) {
			removeUserFromList(entry.profile, nearbyUsers);
		}

		entry = findUserIndex(id, name, cardUsers);
		if (entry != null) {
			removeUserFromList(entry.profile, cardUsers);
		}

		entry = findUserIndex(id, name, distanceUsers);
		if (entry != null) {
			removeUserFromList(entry.profile, distanceUsers);
		}

		entry = findUserIndex(id, name, teamUsers);
		if (entry != null) {
			removeUserFromList(entry.profile, teamUsers);
		}
		
		// Callers that re-add a friend right after this (addFriend, removeFriend, addBlocked) pass
		// true, so the profile can be reinserted with its new state and group.
		if (bRemoveFriend) {
			entry = findUserIndex(id, name, friendUsers);
			if (entry != null) {
				removeUserFromList(entry.profile, friendUsers);
			}
		}
		
		
		entry = findUserIndex(id, name, allUsers);
		if (entry != null) {
			removeUserFromList(entry.profile, allUsers);
			usersByName.remove(entry.profile.lowerName);
			
			new StringBuilder("removed ").append(entry.profile.lowerName).append(" from all users");
			new StringBuilder("allUser size is ").append(usersByName.size());
		
			if (entry.profile.isSpecial() && onlineUserCount > 0) {
				onlineUserCount--;
			}
		}
		
		// Returns the allUsers match only. A user removed from other lists but not present in
		// allUsers yields null.
		return entry != null ? entry.profile : null;
	}

	/////////////////////////////////////////////////////////////////
	//////////////////// SESSION STUFF //////////////////////////////
	/////////////////////////////////////////////////////////////////
	
	public final void setCredentials(String name, String password) {
		logonName = name;
		logonPassword = password;
	}
	
	/**
	 * Looks up the advertising id; runs on a worker thread, as the look-up may block.
	 */
	public final void loadAdvertisingId(Activity activity) {
		new AdvertisingIdTask(this, activity).run();
	}
	
										public final boolean hasOnlineUsers() {return (onlineUserCount>0); }
										public final boolean isHidden()
										{
											  	return((userFlags&0x00000004)!=0);
										}
	/**
	 * Both bits 0x100 and 0x800 must be set, and a hidden account never counts.
	 */
	public final boolean hasPremiumFlags() {
		return (userFlags & 0x100) != 0 && (userFlags & 0x800) != 0 && !isHidden();
	}
	
	public final boolean isFreeUser() {
		return userType == 0 && !isHidden();
	}

	/**
	 * True for hidden accounts, free accounts (userType 0) and test users. addHistory uses it to
	 * decide whether a history becomes matchable.
	 */
	public final boolean isLimited() {
		return isHidden() || isFreeUser() || isTestUser;
	}
	
	public final String getCountryCode() {
		return myCountry != null ? myCountry : "de"; 
	}
	
	public final int getMyId() {
		return myId;
	}
	
	public final String getNickname() {
		return myNickname;
	}
	
	/**
	 * Prefers the application context and falls back to the one set in fallbackContext. Many
	 * methods here call it without a null check, so one of the two must be set first.
	 */
	public final Context getContext() {
		return appContext != null ? appContext : fallbackContext;
	}
	
	/**
	 * Clears the fallback only when it is the same object, so a component cannot clear a context
	 * that another one set.
	 */
	public final void clearContextIf(Context context) {
		if(fallbackContext == context) {
			fallbackContext = null;
		}
	}
	
	public final int getTotalCount() {
		return freeCount + paidCount;
	}
	
	/**
	 * True for the five game variants and false for the eden chat variant.
	 */
	public final boolean isCardGame() {
		return 	getContext().getString(R.string.app_typ).equalsIgnoreCase("knobel") || 
				getContext().getString(R.string.app_typ).equalsIgnoreCase("skat") ||
				getContext().getString(R.string.app_typ).equalsIgnoreCase("canasta") ||
				getContext().getString(R.string.app_typ).equalsIgnoreCase("backgammon") ||
				getContext().getString(R.string.app_typ).equalsIgnoreCase("maumau");
	}

	/**
	 * Formatiere Cent-Betrag in Euro
	 */
	public static String formatMoneyEuro(int amount) {
		
		boolean neg = amount < 0;
		amount = Math.abs(amount);
		
		final int euros = amount / 100;
		final int cents = amount - euros * 100;

		// Non-negative amounts below 100 cents are shown as cents, for example 99 gives "99 Cent".
		// Otherwise 250 gives "2.50 €", 1205 gives "12.05 €", 300 gives "3,- €", and -50 gives
		// "-0.50 €".
		if (amount < 100 && !neg) {
			return amount + " Cent";
		}
		return (neg ? "-" : "") + euros + (cents != 0 ? "." + (cents < 10 ? "0" : "") + cents : ",-")+" \u20AC"; 
	}
	
	/**
	 * Formatiere Cent-Betrag in Credits
	 */
	public static String formatMoneyCr(int amount) {
		
		boolean neg = amount < 0;
		amount = Math.abs(amount);
		
		final int euros = amount / 100;
		final int cents = amount - euros * 100;

		// Small non-negative amounts are written as "0," plus the raw value, so 45 gives "0,45
		// Cr". Larger ones follow formatMoneyEuro, so 1234 gives "12.34 Cr".
		if (amount < 100 && !neg) {
			return "0," + amount + " Cr";
		}
		return (neg ? "-" : "") + euros + (cents != 0 ? "." + (cents < 10 ? "0" : "") + cents : ",-")+" Cr"; 
	}

	
	/**
	 * Checks requestUsers only, comparing names case-insensitively.
	 */
	public final boolean isInList(String user) {
		for (Profile user2 : requestUsers) {
			if (user2.name.equalsIgnoreCase(user))
				return true;
		}
		return false;
	}
	
	public String lastName;

	/**
	 * Drops the named user from the date lists.
	 */
	public final void deleteDate(String user) {
		for (ArrayList<Profile> list : new ArrayList[] { newUsers, pendingUsers, requestUsers }) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).name.equalsIgnoreCase(user)) {
					list.remove(i);
					// Steps back after a removal so the entry that moved into slot i is checked
					// too. This removes every matching entry, not just the first.
					i--;
				}
			}
		}
	}

	/**
	 * Only limited accounts register histories here, so storeIncomingMessage can only match
	 * replies to messages sent while limited.
	 */
	private void addHistory(ArrayList<Category> messages) {
		if (isLimited()) {
			historyLists.add(messages);
		}
	}
	
	public final void sendMessage(Category message, boolean specialCharacters) {
		
		new StringBuilder("send message to user:").append(message.owner.name).append(" with type:").append(message.parentId).append(", myRef:").append(message.position).append(",  hisRef:").append(message.level);
		
		// The server gets the message as built by the caller. Smiley replacement and HTML wrapping
		// below only change the local copy shown in the history.
		ConnectionService.getInstance().keepAliveSender.sendMessage(message.owner, message);

		if (specialCharacters) {
			message.description = replaceSmileys(message.description);
			message.description = wrapHtml(message.description);
		}

		message.createdAt = new Date();

		// For voice messages (type 41) the slug must be "audioId\nseconds". It is split so that
		// version holds the duration and slug keeps only the audio id.
		if (message.parentId == 41) { // voice message
			int duration = Integer.parseInt(message.slug.substring(message.slug.indexOf("\n") + 1));
			String audioId = message.slug.substring( 0 , message.slug.indexOf("\n"));

			message.version = duration;
			message.slug = audioId;
			new StringBuilder("sendMessageToUser voice-message: duration: ").append(duration).append(", audioID: ").append(audioId);
		}


		// if no history exists, create a new history
		if (message.children == null) {
			ArrayList<Category> list = new ArrayList<Category>();
			list.add(message);
			message.children = list;
			addHistory(list);
		} else {
			// For an existing history, removeMessage drops it from messageHistories and runs its
			// server-side clean-up before the new message is appended to the same list.
			removeMessage(message);
			message.children.add(message);
		}
	}

	/**
	 * Removes the history from messageHistories, reloads through the event bus and refreshes the
	 * drawer. The server clean-up depends on the message type and on the history's newest entry.
	 */
	public final void removeMessage(Category message) {
		if (message.children != null) {
			messageHistories.remove(message.children);
			
			eventBus.notifyReload();
			
			new StringBuilder("removed message with type: ").append(message.parentId);
			// For mail-like types 100, 37 and 101, a positive queue id triggers a server delete.
			// Notes longer than one char are treated as a media id for attachment removal.
			if (message.parentId == 100 || message.parentId == 37 || message.parentId == 101) {
				if (message.columnIndex > 0) {
					ConnectionService.getInstance().keepAliveSender.sendDeleteMail(message.columnIndex);
				}
				if (message.notes.length() > 1) {
					markAttachmentDeletable(message.notes, message.name);
				}
			}
			// Reads the newest (last) entry of the history. For types 1, 3, 16 and 41, the server
			// is told to clear that message by its queue id.
			if (message.children.size() > 0) {
				Category first = message.children.get(message.children.size() - 1);
				if( (first.parentId == 1) || (first.parentId == 3 ) || (first.parentId == 16 ) || (first.parentId == 41) )
				{
					ConnectionService.getInstance().keepAliveSender.clearMessage(first.columnIndex);
				}
			}
		}
		if(mainDrawer != null) {
			mainDrawer.refresh();
		}
	}

	/**
	 * Sends one blocking HTTP GET on the calling thread. mediaId's first char is the attachment
	 * type and the rest is its id.
	 */
	public final void markAttachmentDeletable(String mediaId, String user) {
		String request = "http://media.chatserver.example/request_mail_attachement_delete.php?type="
				+ mediaId.substring(0, 1)
				+ "&id="
				+ mediaId.substring(1)
				+ "&sessionID="
				+ sessionId
				+ "&sender=" + urlEncode(myNickname.toLowerCase(Locale.GERMANY)) + "&android=1";

		// Both query forms carry the own nickname. The parameter name is "sender" when the mail's
		// user is oneself and "receiver" otherwise.
		if (!user.equalsIgnoreCase(myNickname)) {
			request = "http://media.chatserver.example/request_mail_attachement_delete.php?type="
					+ mediaId.substring(0, 1)
					+ "&id="
					+ mediaId.substring(1)
					+ "&sessionID="
					+ sessionId
					+ "&receiver=" + urlEncode(myNickname.toLowerCase(Locale.GERMANY)) + "&android=1";
		}

		// Reads only the first response line, for logging. Any exception is swallowed, so callers
		// get no result either way.
		try {
			URL url = new URL(request);
			URLConnection connection = url.openConnection();

			connection.connect();
			// Parse response

			BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()), 8192);
			String str = rd.readLine();

			rd.close();
			new StringBuilder("called mark attachement deletable ").append(mediaId).append(", got '").append(str).append("'");
		} catch (Exception e) {
		}

	}

	/**
	 * Splits text into chunks of at most 20 chars. When the first 20 chars hold no space and no
	 * "<br/>", the chunk gets a "<wbr/>" break so that long words can wrap. For example, 25
	 * letters become 20 letters, "<wbr/>" and 5 letters.
	 */
	private static String wrapLongWords(String str) {
		StringBuffer buf = new StringBuffer();
		while (str.length() > 0) {
			// first format longer words
			if (str.length() > 20) {
				if ((str.indexOf(" ") == -1 || !(str.indexOf(" ") <= 20)) && !(str.indexOf("<br/>") != -1 && str.indexOf("<br/>") <= 20)) {
					int gt = str.indexOf("&gt;");
					gt = gt > 0 ? gt : 21;
					int lt = str.indexOf("&lt;");
					lt = lt > 0 ? lt : 21;

					// If an escaped angle bracket starts inside the chunk (after index 0), the
					// chunk ends right after its four chars so the entity is never split. For
					// example, "abc&gt;" plus 20 more letters gives "abc&gt;<wbr/>" first.
					int maxlen = 20 > Math.min(gt, lt) ? Math.min(gt, lt) + 4 : 20;
					String first = str.substring(0, maxlen);
					first += "<wbr/>";
					buf.append(first);

					str = str.substring(maxlen);

				} else {

					// When a space or line break falls within the first 20 chars, the chunk is
					// copied unchanged, because the browser can wrap there itself.
					String first = str.substring(0, 20);
					buf.append(first);
					str = str.substring(20);
				}
			} else {
				// write the rest
				buf.append(str);
				str = "";
			}
		}

		return buf.toString();
	}

	/**
	 * Passes only the text between tags through wrapLongWords and copies each tag, up to its '>',
	 * unchanged. This keeps "<wbr/>" from being inserted inside markup such as the image tags from
	 * replaceSmileys.
	 */
	public static String wrapHtml(String str) {
		StringBuffer buf = new StringBuffer();
		while (str.length() > 0) {
			int gt = str.indexOf("<");
			if (gt >= 0) {
				if (gt > 0) {
					buf.append(wrapLongWords(str.substring(0, gt)));
					// process tags (don't wrap inside tags)
					str = str.substring(gt);
				}
				// Ends the loop when the closing '>' is the last char of the remaining text.
				gt = str.indexOf(">");
				if (gt + 1 < str.length()) {
					buf.append(str.substring(0, gt + 1));
					str = str.substring(gt + 1);
				} else {
					buf.append(str);
					str = "";
				}
			} else {
				// write the rest
				buf.append(wrapLongWords(str));
				str = "";
			}
		}

		return buf.toString();
	}
	
	/**
	 * Turns chat text into display HTML in a fixed order. Text-only shortcuts are replaced first,
	 * then angle brackets are escaped and newlines become "<br/>", and only then image shortcuts
	 * become img tags. This way the generated tags are not escaped.
	 */
	public final String replaceSmileys(String original) {
	
		
		String output = "";
		
		
		output = original.trim();
		
		for (int i = 0; i < ChatResources.smileyImages.length; i++) {
			String shortcut = ChatResources.smileyImages[i][0];
			String shortcut2 = ChatResources.smileyImages[i][1];
			String imageName = ChatResources.smileyImages[i][2];
			
			// Entries with an empty image name are pure text substitutions, turning ":code:" into
			// the second column.
			if (imageName.length() == 0) {
				output = output.replace(":"+shortcut+":", shortcut2);
			}
			
		}
		
		for (int i = 0; i < ChatResources.emoticonImages.length; i++) {
			String shortcut = ChatResources.emoticonImages[i][0];
			String shortcut2 = ChatResources.emoticonImages[i][1];
			String imageName = ChatResources.emoticonImages[i][2];
			
			if (imageName.length()==0) {
				output = output.replace(":"+shortcut+":", shortcut2);
			}
			
		}
		
		// '>' is escaped before '<'. Reversing the order would not matter here, since neither
		// replacement produces the other char.
		output = output.replace(">", "&gt;").replace("<", "&lt;");
		
		// "\r\n" is replaced before "\n", so a Windows line end becomes one "<br/>" and not two.
		output = output.replace("\r\n", "<br/>");
		output = output.replace("\n", "<br/>");
		
		float scaleDensity = getContext().getResources().getDisplayMetrics().density;   
		
		String imagePart="";

		for (int i = 0; i < ChatResources.smileyImages.length; i++) {
			String shortcut = ":"+ChatResources.smileyImages[i][0]+":";
			String shortcut2 = ChatResources.smileyImages[i][1];
			String imageName = ChatResources.smileyImages[i][2];

			// Smiley images are fixed at 22×22 under "smilies/", while emoticon images use their
			// name as the full src. Both the ":code:" form and the optional second form are
			// replaced.
			if (imageName.length() > 0) {
				imagePart="<img src=\"smilies/" + imageName + "\" width=\"22\" height=\"22\">";
				output = output.replace(shortcut, imagePart);
				if ( shortcut2.length()>0 ) {
					output = output.replace(shortcut2, imagePart);
				}
			}

		}

		for (int i = 0; i < ChatResources.emoticonImages.length; i++) {
			String shortcut = ":"+ChatResources.emoticonImages[i][0]+":";
			String shortcut2 = ChatResources.emoticonImages[i][1];
			String imageName = ChatResources.emoticonImages[i][2];

			if (imageName.length() > 0) {
				output = output.replace(shortcut, "<img src=\"" + imageName + "\">");
				if ( shortcut2.length()>0 ) {
					output = output.replace(shortcut2, "<img src=\"" + imageName + "\">");
				}
			}

		}
		
		
		new StringBuilder("replaceSmileys: (").append(original).append(") -> (").append(output).append(")");;
		
		return output;
	}

	/**
	 * Builds a Category from a received message, creating a sender profile if none is known, and
	 * hands it to storeIncomingMessage. Audio and mail payloads carry their duration after a
	 * newline, which is split off here.
	 */
	public final void insertMessage(final int queueId, int senderId, int type, int receiverRef, int senderRef, int receiverId, String sender, int additionalFlag,
			String text, String header, final String autoGreeting, int form, final int freeMsgLeft, final int bookAppointment, int rating, int confirmed,
			String audioId, Date receivedDate, boolean specialFormating) {

		Profile receiver = findUserByName(sender);
		
		// A new sender is registered in usersByName only and gets friend or blocked state from the
		// name lists. It is not put into any visible list.
		if (receiver == null) {
			receiver = createUser(sender);
			receiver.flags = form;
			receiver.setState(additionalFlag);
			receiver.balance = senderId;
			
			if (friendNames.contains(receiver.lowerName)) {
				receiver.setState(ChatResources.FRIEND_STATE);
			}else if(blockedNames2.contains(receiver.lowerName)){
				receiver.setState(3);
			}
		}

		text = specialFormating ? wrapHtml(replaceSmileys(text)) : text;
		
		int duration = 20;

		// audio message
		if (audioId != null && audioId.indexOf("\n") >= 0) {
			// "id\nseconds" is split into the audio id and duration. A non-numeric duration clears
			// the id and downgrades the message to type 1 with the default 20 seconds.
			try {
				duration = Integer.parseInt(audioId.substring(audioId.indexOf("\n") + 1));
				audioId = audioId.substring( 0 , audioId.indexOf("\n"));
				new StringBuilder("insertAudioMessageWithId: duration: ").append(duration).append(", audioID: ").append(audioId);
			} catch (Exception e) {
				audioId = "";
				duration = 20;
				type = 1;
			}
		} else {
			duration = 20;
		}

		// handle duration in mails
		if (header != null && header.indexOf("1") == 0) {
			// A header starting with "1" is treated as a mail attachment reference. Its optional
			// duration is split off, the header moves into audioId, and the notes stay empty.
			duration = 20;
			if (header.indexOf("\n") >= 0) {
				try {
					duration = Integer.parseInt(header.substring(header.indexOf("\n") + 1));
					header = header.substring( 0 , header.indexOf("\n"));
					new StringBuilder("mail: insertAudioMessageWithId: duration: ").append(duration).append(", audioID: ").append(header);
				} catch (Exception e) {
					header = "";
					duration = 20;
				}

			}
			audioId = header;
			header = "";
		}

		
		// The Category fields are reused: columnIndex holds the queue id that removeMessage later
		// sends for deletion, and slug and version hold the audio id and duration.
		Category message = new Category(senderId, type, receiverRef, senderRef, receiver.name, text, receiver, null);

		message.columnIndex = queueId;
		message.colSpan = receiverId;
		message.rowSpan = additionalFlag;
		message.notes = header;
		message.extra = autoGreeting;
		message.priority = freeMsgLeft;
		// Records whether the account was hidden when the message arrived.
		message.enabled = isHidden();
		message.rowIndex = bookAppointment;
		message.weight = rating;
		message.depth = confirmed;
		message.slug = audioId;
		message.version = duration;
		message.createdAt = receivedDate;

		new StringBuilder("msg from ").append(message.owner.name).append(" with id: ").append(senderId).append(", senderRef ").append(message.position)
				.append(" and receiverRef ").append(message.level).append(", received: ")
				.append(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(message.createdAt)).append(", curentTime: ")
				.append(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date()));

		storeIncomingMessage(message);
	}
	
	/**
	 * Threads an incoming message into an existing history or starts a new one, puts the history
	 * into messageHistories, and then reloads, plays a sound and refreshes the drawer.
	 */
	private void storeIncomingMessage(Category message) {
		// test for unknown message and insert into existing message
		Profile profile = message.owner;
		// Messages whose sender has verified set (the sender's name is in ignoredNames) are
		// dropped. Only unknown or not-ignored senders go on.
		if (profile == null || (profile != null && !profile.verified)) {
			ArrayList<Category> history = null;
			// A position of -1 means the message answers nothing. Otherwise the first history with
			// an entry of the same position, sent by myId, whose level matches or is negative,
			// receives the message.
			if (message.position != -1) {
				// search in history lists
				for (ArrayList<Category> list : historyLists) {
					history = list;
					new StringBuilder("historie with ").append(history.size()).append(" entries");
					boolean found = false;

					for (Category curM : history) {
						new StringBuilder("message: senderRef:").append(message.position).append(" <-> ").append(curM.position)
								.append(", senderId: ").append(myId).append(" <-> ").append(curM.id).append(", receiverRef: ")
								.append(message.level).append(" <-> ").append(curM.level).append(", text: ").append(curM.description);

						if (message.position == curM.position && (curM.level < 0 || message.level == curM.level) && curM.id == myId) {
							history.add(message);
							found = true;
							new StringBuilder("found message: senderRef:").append(message.position).append(" <-> ").append(curM.position)
									.append(", senderId: ").append(myId).append(" <-> ").append(curM.id).append(", receiverRef: ")
									.append(message.level).append(" <-> ").append(curM.level).append(", text: ").append(message.description);
							break;
						}
					}

					if (found) {
						break;
					}
					history = null;
				}
			}
			// No matching history: the message starts its own list, which is registered for later
			// matching only while the account is limited.
			if (history == null) {
				history = new ArrayList<Category>();
				history.add(message);
				message.children = history;
				addHistory(history);
				new StringBuilder("created new historie for message ").append(message.description);
			}

			// Net effect: a mail (type 100) with a queue id below greatestMailId goes to the end
			// as an older mail, and everything else goes to the front.
			if (message.parentId == 100 && (message.parentId != 100 || message.columnIndex < greatestMailId)) {
				messageHistories.add(history);
			} else {
				messageHistories.add(0, history);
			}
			
			eventBus.notifyReload();

			
			// play notification sound
			if (message.priority != 2) {
			
				// Sound plays only when account bit 0x4 is set (setSoundEnabled) and the priority
				// is not 2, the value countOpenChats treats as closed.
				if ((accountFlags & 4) > 0) {
					
					// Falls back from the notification tone to the alarm and then the ringtone
					// URI, because a device may have no default for some types. Playback errors
					// are ignored.
					Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				    if (notification == null) {
				    	notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
				    	if (notification == null) {
				    		notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				    	}
				    }
				    
				    if (notification != null && appContext != null) {
					    try {
					        Ringtone r = RingtoneManager.getRingtone(appContext, notification);
					        
					        if (r != null) {
					        	r.play();
					        }
					    } catch (Exception e) {
					
					    }
				    }
				}
			}
			
			if (mainDrawer != null) {
				mainDrawer.refresh();
			}
		} else {
			new StringBuilder("user(").append(profile.name).append(") is on blocked list, skipping message");
		}
	}

	/**
	 * Sends the profile's card data to the server and, unless the account is hidden, stores the
	 * same fields in the "vksettings" preferences. The coordinates come from the manager, not from
	 * the profile.
	 */
	public final void saveVisitingCard(Profile user) {
		if(user != null) {
			ConnectionService.getInstance().keepAliveSender.sendVkData(user);
			
			new StringBuilder("saved new visitingcard for user:").append(user.name).append(" with lat: ").append(user.latitude).append(" with long: ").append((float)user.longitude).append(" locationMode: ").append(user.locationMode);
			
			// Keys name what each profile field holds. For example, "gender" is read from minAge
			// and "height" from hoversIndex, so a loader of these preferences must use the same
			// mapping.
			if(!isHidden()) {
		        SharedPreferences.Editor editor = getContext().getSharedPreferences("vksettings", Context.MODE_PRIVATE).edit();
		        
		        editor.putString("name", user.lowerName);	        
		        editor.putString("text", user.getBio());
		        editor.putInt("gender", user.minAge);
		        editor.putInt("age", user.maxAge);
		        editor.putString("location", user.getDisplayName());	        
		        editor.putInt("locationmode", user.locationMode);
		        editor.putString("countrycode", user.countryCode);
		        editor.putInt("family", user.selectedIndex);
		        editor.putInt("height", user.hoversIndex);
		        editor.putInt("weight", user.lastIndex);
		        editor.putInt("eyecolor", user.friendCount);
		        editor.putInt("haircolor", user.focusIndex);
		        
		        editor.putInt("search", user.dragIndex);
		        editor.putInt("searchfor", user.dropIndex);
		        editor.putInt("hobbies", user.anchorIndex);
		        
	        	editor.putFloat("latitude", (float)instance.latitude);
	        	editor.putFloat("longitude", (float)instance.longitude);
	        	
	        	editor.putInt("markguestasvip", accountFlags & 1);
	        	
		        editor.commit();
			}
		}
	}

	/**
	 * Persists the party-log, game-sound and country-match flags with a synchronous commit.
	 */
	public final void saveGeneralSettings() {
        SharedPreferences.Editor editor = getContext().getSharedPreferences("generalsettings", Context.MODE_PRIVATE).edit();

        editor.putBoolean("chatjoinleavelog", partyLogsEnabled);
        editor.putBoolean("soundingames", soundInGames);
        editor.putBoolean("countrymatch", countryMatchEnabled);
        new StringBuilder("saved general settings partyLogs: ").append(partyLogsEnabled).append(", soundInGames: ").append(soundInGames).append(", countryMatchEnabled: ").append(countryMatchEnabled);
        
    	editor.commit();
	}
	
	public final void saveLogonSettings() {
		SharedPreferences.Editor editor = getContext().getSharedPreferences("logonsettings", Context.MODE_PRIVATE).edit();
		
        editor.putString("name", logonName);	        
        editor.putString("password", logonPassword);
        
        editor.commit();
	}
	
	/**
	 * Toggles bit 0x1 and sends the whole flag set, so the other bits go to the server unchanged.
	 */
	public final void setMarkGuestAsVip(boolean enabled) {
		if (enabled) {
			accountFlags |= 0x00000001;
		} else {
			accountFlags &= ~0x00000001;
		}
		
		ConnectionService.getInstance().keepAliveSender.sendValueSetting(accountFlags);
	}
	
	
	
	public final void setSoundEnabled(boolean enabled) {
		if (enabled) {
			accountFlags |= 0x00000004;
		} else {
			accountFlags &= ~0x00000004;
		}
		
		ConnectionService.getInstance().keepAliveSender.sendValueSetting(accountFlags);
	}
	
	/**
	 * Clears bits 4–5 and writes bits shifted by 4. For example, bits = 2 gives 0x20.
	 */
	public final void setGroupBits(int bits) {
		accountFlags &= ~0x00000030;
		accountFlags |= bits << 4;
		ConnectionService.getInstance().keepAliveSender.sendValueSetting(accountFlags);
	}
	
	/**
	 * Records the friend name, then moves an existing profile into friendUsers. Online profiles
	 * (isFlagged) go back through addUser, which applies state 4 itself. An unknown name gets a
	 * new offline profile.
	 */
	public final void addFriend(String user, int status, int randomColor, int flags) {
		String lowerName = user.toLowerCase(Locale.GERMANY);
		if (!friendNames.contains(lowerName)) {
			friendNames.add(lowerName);
		}
		
		Profile friend = findUserByName(user);
		if (friend != null) {
			removeUser(friend.balance, friend.lowerName, true);
			
			if (friend.isFlagged()) {
				addUser(friend, true);
			} else {
				// Restores previousState before setting state 4, so removeFriend can later return
				// to the state the profile had before this one.
				friend.setState(friend.previousState);
				friend.setState(4);
				insertUserIntoList(friend, friendUsers, true);
			}
		
		} else {
			friend = createUser(user);
			friend.rank = status;
			friend.setState(randomColor);
			friend.setState(4);
			friend.flags = flags;

			insertUserIntoList(friend, friendUsers, true);
		}

		
	}
	
	/**
	 * Drops the friend name and takes the profile out of every list. Online profiles are re-added
	 * normally, and a profile that is still blocked returns to friendUsers as blocked.
	 */
	public final void removeFriend(String username) {
		username = username.toLowerCase(Locale.GERMANY);
		friendNames.remove(username);
		
		Profile friend = findUserByName(username);
		if (friend != null) {
			removeUser(friend.balance, friend.lowerName, true);

			// previousState is restored before re-adding, so addUser and addBlocked see the
			// pre-friend state.
			friend.setState(friend.previousState);

			if (friend.isFlagged()) {
				addUser(friend, true);
			} else if (blockedNames2.contains(friend.lowerName)) {
				addBlocked(friend.lowerName, friend.rank, friend.state);
			}
		}
	}
	
	/**
	 * Records the blocked name even for friends, but moves the profile only when it is not a
	 * friend, since friend state takes priority in addUser.
	 */
	public final void addBlocked(String username, int status, int type) {
		String lowerName = username.toLowerCase(Locale.GERMANY);
		if (!blockedNames2.contains(lowerName)) {
			blockedNames2.add(lowerName);
		}

		if (!friendNames.contains(lowerName)) {
			Profile user = findUserByName(username);
			if (user != null) {
				removeUser(user.balance, user.lowerName, true);

				if (user.isFlagged()) {
					addUser(user, true);
				} else {
					user.setState(user.previousState);
					user.setState(3);
					insertUserIntoList(user, friendUsers, true);
				}

			} else {
				user = createUser(username);
				user.rank = status;
				user.setState(type);
				user.setState(3);

				insertUserIntoList(user, friendUsers, true);
			}
		}
	}

	public final boolean isSpecialHidden() {
		return goldCount > 0;
	}
	
	/**
	 * Opens the extension screen when the subscription can be extended, and the provider selection
	 * otherwise.
	 */
	public final void showPaymentActivity(Context source) {
		new StringBuilder("showPaymentActivity, canExtendAbo: ").append(canExtendAbo);
		if(canExtendAbo) {
			source.startActivity(new Intent(source, InhabitantHasToPayActivity.class));
		} else {
			source.startActivity(new Intent(source, SelectPaymentProviderActivity.class));
		}
	}
	
	/**
	 * Broadcasts an update to every widget of WidgetProvider, but only when at least one exists.
	 * Errors are swallowed.
	 */
	public final void updateWidget() {
		try{
			if(getContext() != null) {
				AppWidgetManager widgetManager = AppWidgetManager.getInstance(getContext().getApplicationContext());
				int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(getContext(), WidgetProvider.class));
				if (widgetIds.length > 0) {
					Intent intent = new Intent(getContext(), WidgetProvider.class);
				    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
				    
				    getContext().sendBroadcast(intent);
				}
			}
		}catch (Exception e){
		}
	}
	
	/**
	 * Marks the session as logged on, tells each result listener the result is empty, and opens
	 * the main drawer unless the caller replaces the view itself.
	 */
	public final void stopSessionAndNotify(boolean replaceView) {
		loggedOn = true;
		// Iterates a clone so that listeners can unregister from the event bus while being
		// notified.
		for (Dispatcher.ResultListener listener : (ArrayList<Dispatcher.ResultListener>) eventBus.resultListeners.clone()) {
			listener.onEmpty();
		}
		
		if(!replaceView) {
			Intent intent = new Intent(getContext(), MainDrawerActivity.class);
			getContext().startActivity(intent);
		}
	}

	/**
	 * Reorders an existing logon screen to the front when a context exists.
	 */
	public final void openLogon() {
		if(getContext() != null) {
			Intent intent = new Intent(getContext(), LogonActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			getContext().startActivity(intent);
		} else {
			// Without an activity context the application context is used, which Android only
			// allows to start activities with FLAG_ACTIVITY_NEW_TASK.
			Intent intent = new Intent(MainApplication.getAppContext(), LogonActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MainApplication.getAppContext().startActivity(intent);
		}
	}

	/**
	 * Disconnects, stops ConnectionService, clears the in-memory credentials and session fields,
	 * updates widgets, clears the stored social login name and shows the logon screen. getContext
	 * must be non-null throughout.
	 */
	public final void logout(FragmentActivity activity) {
		ConnectionService.getInstance().keepAliveSender.disconnect();
		
		getContext().stopService(new Intent(getContext(), ConnectionService.class));
		
		ChatManager.getInstance().loggedOn = false;
		ChatManager.getInstance().setCredentials("", "");
		ChatManager.getInstance().myId = 0;
		ChatManager.getInstance().sessionActive = false;
		
		ChatManager.getInstance().updateWidget();
		
		if (activity != null) {
			SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
			editor.putString("facebook_access_name", "");
			editor.commit();
		}
		
		Intent intent = new Intent(getContext(), LogonActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		getContext().startActivity(intent);
	}
	
	public final void clearAdLists(){
		availableUsers.clear();
		activeUsers.clear();
		waitingUsers.clear();
	}

	/**
	 * Needs modulus and exponent from the server. The string's chars become bytes (low 8 bits
	 * each), and random decimal digits are appended until input times 100000 is at least the
	 * modulus. Their count plus 3 goes into three trailing digits, and the result is raised to
	 * exponent mod modulus.
	 */
	public final String rsaEncrypt(String string) {

		byte[] b = new byte[string.length()];
		for (int i = 0; i < string.length(); i++) {
			b[i] = (byte) string.charAt(i);
		}

		BigInteger input = new BigInteger(b);
		Random generator = new SecureRandom();

		/*
		 * append random digits until the number is large enough for the modulus
		 */

		int counter = 0;
		// Each pass multiplies by 10 and adds a random digit, so counter equals the number of
		// digits appended.
		while (modulus.compareTo(input.multiply(new BigInteger("100000"))) == 1) {
			int add = Math.abs(generator.nextInt() % 10);
			input = input.multiply(new BigInteger("10"));
			
			BigInteger add2 = new BigInteger(new Integer(add)
					.toString());

			input = input.add(add2);
			counter++;
		}

		// Shifts three decimal places and stores counter+3 there. For example, 7 appended digits
		// end in "010", and none end in "003".
		counter += 3;
		input = input.multiply(new BigInteger("1000"));
		BigInteger add3 = new BigInteger(new Integer(counter).toString());

		/*
		 * encrypting operation
		 */

		input = input.add(add3).modPow(exponent, modulus);

		return input.toString();
	}
	
	/**
	 * Creates the client once, with the id matching app_typ. An unrecognised type leaves it null,
	 * and each later call checks again.
	 */
	public final Facebook getFacebook() {
		if (facebook == null) {
			if (getContext().getString(R.string.app_typ).equalsIgnoreCase("eden")) {
				 facebook = new Facebook("YOUR_FACEBOOK_APP_ID_EDEN");
			}
			else if (getContext().getString(R.string.app_typ).equalsIgnoreCase("skat")) {
				 facebook = new Facebook("YOUR_FACEBOOK_APP_ID_SKAT");
			}
			else if (getContext().getString(R.string.app_typ).equalsIgnoreCase("canasta")) {
				 facebook = new Facebook("YOUR_FACEBOOK_APP_ID_CANASTA");
			}
			else if (getContext().getString(R.string.app_typ).equalsIgnoreCase("backgammon")) {
				 facebook = new Facebook("YOUR_FACEBOOK_APP_ID_BACKGAMMON");
			}
			else if (getContext().getString(R.string.app_typ).equalsIgnoreCase("knobel")) {
				 facebook = new Facebook("YOUR_FACEBOOK_APP_ID_KNOBEL");
			}
			else if (getContext().getString(R.string.app_typ).equalsIgnoreCase("maumau")) {
				 facebook = new Facebook("YOUR_FACEBOOK_APP_ID_MAUMAU");
			}
		}
		return facebook;
	}
	
	/**
	 * Returns the eden id unless app_typ names one of the five game variants.
	 */
	public static String getAppId(Context context) {
		
		String appId = "YOUR_APP_ID_EDEN"; // eden

		if (context.getString(R.string.app_typ).equalsIgnoreCase("skat")) {
			appId = "YOUR_APP_ID_SKAT";
		} else if (context.getString(R.string.app_typ).equalsIgnoreCase("canasta")) {
			appId = "YOUR_APP_ID_CANASTA";
		} else if (context.getString(R.string.app_typ).equalsIgnoreCase("backgammon")) {
			appId = "YOUR_APP_ID_BACKGAMMON";
		} else if (context.getString(R.string.app_typ).equalsIgnoreCase("knobel")) {
			appId = "YOUR_APP_ID_KNOBEL";
		} else if (context.getString(R.string.app_typ).equalsIgnoreCase("maumau")) {
			appId = "YOUR_APP_ID_MAUMAU";
		}
		
		return appId;
	}
	
	public final void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	/**
	 * Escape special characters in str
	 */
	public static String escapeHtml(String str) {
		
		return str.replace(">", "&gt;").replace("<", "&lt;");
	}
	
	/**
	 * Removes only the ":code:" form of every smiley and emoticon. The alternative shortcut forms
	 * stay in the text.
	 */
	public static String stripSmileys(String str) {
	
		for (int i = 0; i < ChatResources.smileyImages.length; i++) {
			str = str.replace(":"+ChatResources.smileyImages[i][0]+":", "");
		}
		
		
		for (int i = 0; i < ChatResources.emoticonImages.length; i++) {
			str = str.replace(":"+ChatResources.emoticonImages[i][0]+":", "");
		}
		
		return str;
	}

	 public final class Credentials {
		  public String name = "";
		  public String firstName = "";
		  public String cardNumber = "";
		  public String month = "";
		  public String year = "";
	 }

	 /**
	  * Resets the first group whose minCount equals party. Later groups with the same value are
	  * left untouched.
	  */
	 public final void clearUserGroup(int party) {
		 for (int i = 0; i < userGroups.size(); i++) {
			Notifier group = userGroups.get(i);
			if (group.minCount == party) {
				group.filters.clear();
				group.reset();
				break;
			}
		}
	 }
	 
	 /**
	  * Removes every case-insensitive match, stepping back after each removal, and refreshes the
	  * drawer once per removed entry.
	  */
	 public final void removeFromBlockList(String who) {
		    for (int i = 0; i < blockedNames.size(); i++) {
		      if (blockedNames.elementAt(i).equalsIgnoreCase(who)) {
			        blockedNames.remove(i);
			        i--;
		        if (mainDrawer != null)
			        mainDrawer.refresh();
			    }
		    }
	}
	
	/**
	 * Each cell drawable is loaded with alpha 150 out of 255, making it partly transparent.
	 */
	public final Drawable getCellDrawable() {
		final Drawable drawable = getContext().getResources().getDrawable(R.drawable.cell);
		drawable.setAlpha(150);
		
		return drawable;
	}
	
	public final Drawable getKnobelCellDrawable() {
		final Drawable drawable = getContext().getResources().getDrawable(R.drawable.knobel_cell);
		drawable.setAlpha(150);
		
		return drawable;
	}
	
	public final Drawable getMaumauCellDrawable() {
		final Drawable drawable = getContext().getResources().getDrawable(R.drawable.maumau_cell);
		drawable.setAlpha(150);
		
		return drawable;
	}
	
	public final Drawable getSkatCellDrawable() {
		final Drawable drawable = getContext().getResources().getDrawable(R.drawable.skat_cell);
		drawable.setAlpha(150);
		
		return drawable;
	}
	
	public final Drawable getSkatCellDrawable2() {
		final Drawable drawable = getContext().getResources().getDrawable(R.drawable.skat_cell );
		drawable.setAlpha(150);
		
		return drawable;
	}
	
	public final Drawable getBackgammonCellDrawable() {
		final Drawable drawable = getContext().getResources().getDrawable(R.drawable.backgammon_cell);
		drawable.setAlpha(150);
		
		return drawable;
	}
	
	
	
	
	///////////////////////////////////////////
	//////////// google ads //////////////////
	//////////////////////////////////////////
	
	public final AdRequest buildAdRequest() {
		// Always adds the emulator as a test device, sets gender 1 when the own profile is
		// read-only or write-only, and adds the last location when one is known.
		Profile myUser = getMyUser();

		boolean isReadOnly = myUser != null && myUser.isReadOnly();
		boolean hasKind = myUser != null && myUser.isWriteOnly();
		boolean hasLocation = lastLocation != null;
		

	    AdRequest.Builder builder = new AdRequest.Builder();
	
	    builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
	    
	    if (isReadOnly) {
	    	builder.setGender(1);
	    } else if (hasKind) {
	    	builder.setGender(1);
	    }
	    
	    if (hasLocation) {
	    	builder.setLocation(lastLocation);
	    }
	    
	    return builder.build();
	  }

	/**
	 * Picks the store label by ChatResources.index. Any index other than 1 or 2 keeps the default
	 * label.
	 */
	public static String getStoreName() {
		String storeLabel = "Google";
		if(ChatResources.index == 1) {
			storeLabel = "Samsung";
		} else if(ChatResources.index == 2) {
			storeLabel = "Amazon";
		}
		
		return storeLabel;
	}
	
	
	/**
	 * The argument is a user name. The user's ignore state is flipped, ignoredNames is kept in
	 * step without duplicates, and the server is told to block or unblock. Unknown names change
	 * nothing.
	 */
	public final void toggleIgnore(String autoGreeting) {
		if (autoGreeting != null) {
			// toggle the ignore state of this user
			Profile user = findUserByName(autoGreeting);
			if (user != null) {

				String username = user.lowerName;
				if (user.verified) {
					user.verified = false;
					ignoredNames.remove(username);
					ConnectionService.getInstance().keepAliveSender.sendUnblockUser(username);
					new StringBuilder("changeIgnoreStatusFromPlayer:  removed ").append(username).append(" from blocked-userlist."); 
				} else {
					user.verified = true;
					if (!ignoredNames.contains(username)) {
						ignoredNames.add(username);
					}
					ConnectionService.getInstance().keepAliveSender.sendBlockUser(username, user.balance, 0);
					new StringBuilder("changeIgnoreStatusFromPlayer:  ignore user: inserted ").append(username).append(" into blocked-userlist."); 
				}
			} else {
				new StringBuilder("changeIgnoreStatusFromPlayer: user(").append(autoGreeting).append(") not found."); 
			}
		}
	}

	public final void showAdvantages(int typ, Context source) {
		
		Intent intent = new Intent(getContext(), AdvantagesActivity.class);
		intent.putExtra("advantage", String.valueOf(typ));
    	source.startActivity(intent);
	}

	/**
	 * Returns null for any type key other than "a" to "k".
	 */
	public final Vector<String> getPlayerOutList(String type) {
		return playerOutLists.get(type);
	}
	
	public final void removeFromPlayerOutLists(String user) {

		new StringBuilder("removeFromPlayerOutList: user(").append(user).append(")");
		
		for (Vector vector : playerOutLists.values()) {
			vector.remove(user);
		}
	}

	/**
	 * Resolves the name from the id if none is given, removes the user from every player-out list,
	 * then applies the status. Nothing happens when neither a name nor a known id is available.
	 */
	public final void playerOut(int userId, String user, String status, int bank) {
		Profile profile = findUserById(userId);

		if (profile != null || (user != null && user.length() > 0)) {
			if (user==null || user.length() <= 0) {
				user = profile.name;
			}

			new StringBuilder("playerOut: user(").append(user).append(") got new gameStatus: ").append(status).append(", ranking: ").append(bank);

			for (Vector vector : playerOutLists.values()) {
				vector.remove(user);
			}

			// The status is a sequence of "type:out:value" triples. A user is added to a type's
			// list when out is 3 and removed otherwise. For example, "a:3:0:b:1:0" adds to "a" and
			// removes from "b".
			StringTokenizer st = new StringTokenizer(status, ":");
			while (st.hasMoreElements()) {
				String type = st.nextToken();

				int out = Integer.parseInt(st.nextToken());
				Integer.parseInt(st.nextToken());

				Vector vector = playerOutLists.get(type);
				if (out == 3) {
					vector.add(user);
				} else {
					vector.remove(user);
				}
			}
			notifyListenersRefresh();
		}


	}

	/**
	 * Calls refresh on each existing game client in the same fixed order addUser uses.
	 */
	private void notifyListenersRefresh() {
		Vector<ChatListener> clients = new Vector<ChatListener>();

		if (knobelGame != null) {
			clients.add(knobelGame);
		}
		if (backgammonGame != null) {
			clients.add(backgammonGame);
		}
		if (canastaGame != null) {
			clients.add(canastaGame);
		}
		if (skatGame != null) {
			clients.add(skatGame);
		}
		if (mauMauGame != null) {
			clients.add(mauMauGame);
		}
		
		for (ChatListener client : clients) {
			if (client != null) {
				client.refresh();
			}
		}
	}
	
	/**
	 * Shows the sum of open chats, date requests (always 0 for card games) and blockedNames
	 * entries.
	 */
	public final void updateMessageBullet(RelativeLayout bulletHolder, TextView bullet) {

		int message = countOpenChats();
		int request = isCardGame() ? 0 : requestUsers.size();
		int blocked = blockedNames.size();
		
		if (message > 0 || request > 0 || blocked > 0) {
			int maxVal = message + request + blocked;
			bullet.setText("" + maxVal);
			
			int resource = R.drawable.app_icon_tabbar_messagebullet01;
			
			// No open chats uses bullet 01. Chats together with requests or blocked entries use
			// bullet 02, and chats alone use the plain bullet.
			if (message == 0) {
				resource = R.drawable.app_icon_tabbar_messagebullet01;
			}
			else if (request > 0 || blocked > 0) {
				resource = R.drawable.app_icon_tabbar_messagebullet02;
			} else {
				resource = R.drawable.app_icon_tabbar_messagebullet;
			}
			bulletHolder.setBackgroundResource(resource);
			
			bulletHolder.setVisibility(View.VISIBLE);
		} else {
			bulletHolder.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A history counts as open when its last message's priority is not 2. Every history must hold
	 * at least one message.
	 */
	public final int countOpenChats() {
		int count = 0;
		for (ArrayList<Category> messages : messageHistories) {
			if(messages.get(messages.size()-1).priority != 2)
				count++;
		}
		return count;
	}
	
	/**
	 * Builds "ddMMyyyy HHmm00" with zero padding (for example, day 3 becomes "03"), parses it as
	 * GMT+2 and formats it in the device locale's short date and time.
	 */
	public static String formatDateTime(int min, int hour, int day, int month, int year) {
		DateFormat dateFormat = new SimpleDateFormat("ddMMyyyy HHmmss"); // joins timestamp and curdate into one string
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0200"));

		String dateAsLocaleString = "";
		try {
			String strDate = (day < 10 ? "0" + day : day) +""+(month < 10 ? "0" + month : month) +""+ year + " "+(hour < 10 ? "0" +hour : hour) + ""+(min < 10 ? "0" + min : min) + "00";
			new StringBuilder("dateAsLocaleString: text(").append(strDate).append(")");
			Date date = dateFormat.parse(strDate);
		
			dateAsLocaleString = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date.getTime());
			new StringBuilder("dateAsLocaleString: text(").append(strDate).append(") -> ").append(dateAsLocaleString);
		} catch (Exception e) {
			
			// If parsing fails, a Calendar is filled field by field instead. Month is 1-based
			// here, hence month-1.
			Calendar cal = new GregorianCalendar(Locale.GERMANY);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MINUTE, min);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.MONTH, month-1);
			cal.set(Calendar.YEAR, year);
			cal.setTimeZone(TimeZone.getTimeZone("GMT+0200"));
			
			dateAsLocaleString = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(cal.getTime());
		}

		return dateAsLocaleString;
	}
	
	/**
	 * Same parsing as formatDateTime, but only the short time is formatted.
	 */
	public static String formatTime(int min, int hour, int day, int month, int year) {
		DateFormat dateFormat = new SimpleDateFormat("ddMMyyyy HHmmss"); // joins timestamp and curdate into one string
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0200"));

		String dateAsLocaleString = "";
		try {
			String strDate = (day < 10 ? "0" + day : day) +""+(month < 10 ? "0" + month : month) +""+ year + " "+(hour < 10 ? "0" +hour : hour) + ""+(min < 10 ? "0" + min : min) + "00";
			new StringBuilder("timeAsLocaleString: text(").append(strDate).append(")");
			Date date = dateFormat.parse(strDate);
		
			dateAsLocaleString = DateFormat.getTimeInstance(DateFormat.SHORT).format(date.getTime());
		} catch (Exception e) {
			
			Calendar cal = new GregorianCalendar(Locale.GERMANY);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MINUTE, min);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.MONTH, month-1);
			cal.set(Calendar.YEAR, year);
			cal.setTimeZone(TimeZone.getTimeZone("GMT+0200"));
			
			dateAsLocaleString = DateFormat.getTimeInstance(DateFormat.SHORT).format(cal.getTime());
		}

		return dateAsLocaleString;
	}
}
