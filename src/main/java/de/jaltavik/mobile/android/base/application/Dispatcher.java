/*
 * Routes application events to listeners, with one listener interface for each kind of event. Some
 * kinds hold a single listener slot, assigned directly, and others hold a list that callers fill
 * through the add methods or directly. The notify methods pass an event to every listener in the
 * matching list, in the order added, or to the single listener when one is set. Single-listener
 * fields start null and are checked before each call. The constructor creates the list fields, so
 * a new dispatcher can be notified before anything registers.
 */
package de.jaltavik.mobile.android.base.application;

import de.jaltavik.mobile.android.base.newspaper.Article;

import java.util.ArrayList;
import java.util.Vector;

public class Dispatcher {

	public static interface CategoryListener {
		void onCategoriesChanged();
	}

	public static interface ClearListener {
		void onClear();
	}

	public static interface CountryListener {
		void onCountry(String countryCode);

		void onCountryChanged(String text);
	}

	public static interface LoginListener {
		void onLogin();

		void onLoginError(String message);
	}

	public interface UserListListener {
		void onUserListLoaded();

		void onRestoreScrollPosition();

		void onUsersChanged();
	}

	public interface MessageListener {
		void onClear();

		void onMessage(String message);

		void onUpdate();
	}

	public static interface NavigationListener {
		void onFinish();

		void onNavigate(String screenName);
	}

	public interface NewspaperListener {
		void onNewspaper(Article article);

		void onArticleFailed();
	}

	public static interface PairListener {
		void onPair(String key, String value);
	}

	public interface ProgressListener {

		void onProgress(boolean progress);
	}

	public interface RefreshListener {
		void onRefresh();
	}

	public interface ReloadListener {
		    void onReload();
	}

	public static interface ResultListener {
		void onEmpty();

		void onResultCode(int resultCode, String displayText);

		void onResultText(String resultText, int resultCode);
	}

	public interface StatusListener {
		void onStatus();

		void onStatusChanged(boolean active, String text);

		void onStatusText(String text);
	}

	public static interface TickListener {
		void onTick();
	}

	public interface ToggleListener {
        void onToggle(int index, boolean value);
    }

	public interface UpdateListener {
		void onUpdate();
	}

	private static final String TAG = Dispatcher.class.getName();

    public ClearListener clearListener;

    public ArrayList<CategoryListener> categories;
	/**
	 * Though typed as a ProgressListener, this slot receives connection changes:
	 * notifyConnectionChanged passes its active flag to onProgress.
	 */
	public ProgressListener connectionListener;
	public CountryListener countryListener;
	public LoginListener loginListener;
	public Vector<MessageListener> messageListeners;
	public Vector<NewspaperListener> newspaperListeners;
	public Vector<PairListener> pairListeners;
	public RefreshListener refreshListener;
	public ArrayList<ResultListener> resultListeners;
	public ArrayList<CategoryListener> rootCategories;
	public ArrayList<ReloadListener> observers;
	public ArrayList<UserListListener> userListListeners;
	public ArrayList<TickListener> tickListeners;
	public NavigationListener navigationListener;
	public StatusListener statusListener;
	public ToggleListener toggleListener;
	public ArrayList<UpdateListener> requestIdListeners;
	public ArrayList<UpdateListener> removedRequestIdListeners;

	/**
	 * Creates the list fields only. The clear, connection, country, login, refresh, navigation,
	 * status and toggle slots stay null until assigned, so the single-listener notify methods
	 * return early on null.
	 */
	public Dispatcher() {
        resultListeners = new ArrayList<>();
        userListListeners = new ArrayList<>();
        observers = new ArrayList<>();
        tickListeners = new ArrayList<>();
        categories = new ArrayList<>();
        rootCategories = new ArrayList<>();
		pairListeners = new Vector<>();
		newspaperListeners = new Vector<>();
		messageListeners = new Vector<>();
		requestIdListeners = new ArrayList<>();
		removedRequestIdListeners = new ArrayList<>();
	}

	/**
	 * Without a connection listener the change is dropped, not kept for a later listener.
	 */
	public final void notifyConnectionChanged(boolean active) {
        if (connectionListener == null) {
            return;
        }
		connectionListener.onProgress(active);
	}

    /**
     * Uses contains, so a listener already present by equals is not added twice and gets each
     * event once.
     */
    public final void addUserListListener(UserListListener listener) {
        if (!userListListeners.contains(listener))
            userListListeners.add(listener);
    }

    // walks the listeners without acting on them
    public final void checkUserListListeners() {
        for (UserListListener userListListener : userListListeners) {
        }
    }

	/**
	 * Calls onUsersChanged on every user list listener, after each single change of the user lists.
	 */
	public final void notifyUsersChanged() {
	    for (UserListListener userListListener : userListListeners)
	        userListListener.onUsersChanged();
    }

	/**
	 * Calls onUserListLoaded on every user list listener, when a user list is (re)loaded at logon.
	 */
	public final void notifyUserListLoaded() {
        for (UserListListener userListListener : userListListeners)
            userListListener.onUserListLoaded();
    }

	/**
	 * Calls onReload on the observers list in insertion order; with none registered nothing
	 * happens.
	 */
	public final void notifyReload() {
	    for (ReloadListener observer : observers)
            observer.onReload();
    }

	/**
	 * Only one login listener exists, and assigning a new one replaces the old, so only the latest
	 * gets onLogin.
	 */
	public final void notifyLogin() {
		if (loginListener == null)
			return;
		loginListener.onLogin();
	}

	public final void notifyClear() {
		if (clearListener == null)
			return;
		clearListener.onClear();
	}

	/**
	 * Duplicates by equals are skipped, as for user list listeners.
	 */
	public final void addPairListener(PairListener listener) {
		if (!pairListeners.contains(listener))
			pairListeners.add(listener);
	}

	/**
	 * Removes the first equal listener; one that is not present leaves the list unchanged.
	 */
	public final void removePairListener(PairListener listener) {
		pairListeners.remove(listener);
	}

	/**
	 * Every newspaper listener gets the same Article instance in turn, so a change one listener
	 * makes to it is seen by the listeners after it.
	 */
	public final void notifyNewspaper(Article news) {
		for (NewspaperListener listener : newspaperListeners)
			listener.onNewspaper(news);

	}

	/**
	 * Goes to the message listeners' onClear, separate from notifyClear, which reaches only the
	 * single ClearListener.
	 */
	public final void notifyMessageReset() {
		for (MessageListener listener : messageListeners)
			listener.onClear();
	}

	public final void notifyMessage(String text) {
		for (MessageListener listener : messageListeners)
			listener.onMessage(text);

	}

	/**
	 * Calls onUpdate on message listeners only; the UpdateListener lists are not touched.
	 */
	public final void notifyMessageUpdated() {
		for (MessageListener listener : messageListeners)
			listener.onUpdate();

	}
}
