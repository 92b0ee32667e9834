/*
 * Represents one user: name, state, permission and flag bits, location, age range, many list
 * indices, and the avatar bitmap. showFirstImage sets a cached avatar at once, or starts an
 * ImageLoader for the thumbnail and remembers the view and adapter for when the bitmap arrives.
 * setFirstImageFromLoader keeps that bitmap and hands it to the UI thread. Listeners added through
 * addListener trigger an extended-card request and get onLoaded once from notifyListenersLoaded,
 * which then drops them. The boolean helpers turn the permission and flag bits, state, mode and
 * kind into named checks.
 */
package de.jaltavik.mobile.android.base.application;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

public class Profile {

	public static interface ProfileListener {
		void onLoaded(Profile profile);

		void onUpdated(Profile profile);
	}

	static final String TAG = Profile.class.getName();

	/**
	 * Private so that reads go through getDisplayName, which turns null into an empty string.
	 */
	private String displayName;
    public int dropIndex, index, ordinal, dragIndex, page;
    public short category, kind;
    public boolean online, matched, locked, verified;
	public int rank, mode, locationMode, state, previousState, role, permissions, balance, score;
	// the old ranking (-1, 0 or 1)
	public int oldRanking;
	int slot;
    public int minAge, maxAge;
    public long createdAt, updatedAt, expiresAt, lastLogin, lastActive;
    public double latitude, longitude;
	public int flags, friendCount, selectedIndex, hoversIndex;
    public int focusIndex, lastIndex;

    public String bio, nickname, signature, countryBanner, lowerName, statusText, countryCode, thumbUrl;
	public Bitmap avatar;
	/**
	 * volatile, like imageView, so that a write made by showFirstImage is visible to any other
	 * thread that reads it.
	 */
	volatile BaseAdapter adapter;
	private ImageLoader imageLoader;
	public ArrayList<Integer> favouriteIds;
    public ArrayList<ProfileListener> listeners;
	public HashMap<Integer, Bitmap> bitmapCache;
	public Vector<Record> entries;
	public int distance, cursor, anchorIndex;
	public volatile ImageView imageView;
	long lastSeen;
	public String name;

    /**
     * Every index field starts at -1, which stands for none selected. The distance starts at 100000,
     * and permissions start at 16, so isNotHidden is false until the permissions are changed.
     * setState(-1) runs while state is still 0, so previousState also ends up as 0.
     */
    public Profile(String userName) {
        bitmapCache = new HashMap<>();
        listeners = new ArrayList<>();
        setName(userName);
        minAge = -1;
        maxAge = -1;
        selectedIndex = -1;
        hoversIndex = -1;
        lastIndex = -1;
        setState(-1);
        focusIndex = -1;
        dragIndex = -1;
        dropIndex = -1;
        anchorIndex = -1;
        cursor = -1;
        distance = 100000;
        countryBanner = "";
        permissions = 16;
    }

    /**
     * Tags the view with this profile before anything else. Without an avatar, the first call
     * stores the view and adapter and starts a load from a URL with the URL-encoded name and the
     * absolute value of a random number. imageLoader is only ever assigned here, never cleared, so
     * later calls only swap the view and adapter. The bitmap then goes to the latest view, and no
     * second load starts.
     */
    public final void showFirstImage(ImageView imageView, BaseAdapter adapter) {
        imageView.setTag(this);
		if (avatar != null)
			imageView.setImageBitmap(avatar);
        else
            if (imageLoader == null) {
				this.adapter = adapter;
                this.imageView = imageView;
                ChatManager.getInstance();
                String url = "http://gallery.samplechat.example/upload/skins/get_image.php?gallery=eden&android=1&user_name="
						+ ChatManager.urlEncode(name) + "&g=1&thumb50=true&random="
						+ Math.abs(ChatManager.getInstance().random.nextInt());
				new StringBuilder("setFirstImageInView: loading first image for: ").append(name);
                imageLoader = new ImageLoader(this);
                imageLoader.load(url);
			} else {
                this.adapter = adapter;
                this.imageView = imageView;
				new StringBuilder("setFirstImageInView: overriding first image adapter for: ").append(name);
            }
    }

    /**
     * Called from the loader's thread: keeps the bitmap and sets it on the view on the UI thread.
     */
    public final void setFirstImageFromLoader(Bitmap bitmap) {
        avatar = bitmap;
        ChatManager.getInstance().uiHandler.post(new FirstImageSetter(this, bitmap));
    }

    /**
     * Each listener gets onLoaded once. The list is then cleared, so a listener has to be added
     * again to hear of a later load.
     */
    public final void notifyListenersLoaded() {
        for (ProfileListener entry : listeners)
            entry.onLoaded(this);
        listeners.clear();
    }

    /**
     * Null or duplicate listeners are not stored, but the extended-card request is sent on every
     * call, even for a null or repeated listener.
     */
    public final void addListener(ProfileListener listener) {
		if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
		ConnectionService.getInstance().keepAliveSender.requestExtendedCardOffline(this);
	}

	public final String getBio() {
        if (bio == null) {
            return "";
        }
        return bio;
    }

    /**
     * kind is a short; zero and negative values count as no kind.
     */
    public final boolean hasKind() {
        return kind > 0;
    }

    public final String getDisplayName() {
        if (displayName == null) {
            return "";
        }
        return displayName;
    }

    public final void setDisplayName(String newName) {
        if (newName == null) {
            newName = "";
        }
        displayName = newName;
    }

	@Override
	public String toString() {
		return name;
	}

    public final boolean isSpecial() {
        return state == 2;
    }

    /**
     * Bit 1 of flags; hasBadge below tests bit 128 the same way.
     */
    public final boolean isFlagged() {
        return (flags & 1) > 0;
    }

    public final boolean hasBadge() {
        return (flags & 128) > 0;
    }

    public final boolean isStandard() {
        return mode == 0;
    }

    public final boolean isPremium() {
        return mode == 1;
    }

    /**
     * Bits 2 and 4 of permissions: both set means full access, only bit 2 read-only, only bit 4
     * write-only. Example: 6 is full access, 2 read-only, 4 write-only, and 0 or 16 none of the
     * three.
     */
    public final boolean isReadOnly() {
        return (permissions & 6) != 6 && (permissions & 2) == 2;
    }

    public final boolean isWriteOnly() {
        return (permissions & 6) != 6 && (permissions & 4) == 4;
    }

    public final boolean isFullAccess() {
        return (permissions & 6) == 6;
    }

    /**
     * Bit 1 of permissions; getIconIndex checks it before the hidden bit.
     */
    public final boolean isOwner() {
        return (permissions & 1) > 0;
    }

    /**
     * Bit 16 set means hidden.
     */
    public final boolean isNotHidden() {
        return (permissions & 16) == 0;
    }

    public final boolean hasBalance() {
        return balance > 0;
    }

    public final boolean hasNoBalance() {
        return balance <= 0;
    }

	/**
	 * State 0 is white, 2 yellow, 3 blue and 4 green; any other value, including -1 and 1, is
	 * black.
	 */
	public final int getStateColor() {
        return state == 0 ? Color.WHITE : state == 2 ? Color.YELLOW: state == 3 ? Color.BLUE : state == 4 ? Color.GREEN : Color.BLACK;
	}
	/**
	 * Picks a base in steps of three from the state (2 gives 0, 4 gives 3, 3 gives 6, 0 gives 9,
	 * anything else 12). It then adds 0 for an owner, 1 if not hidden, else 2. Example: state 3,
	 * not owner, permissions 16: 6 + 2 = 8. The starting 3 is always overwritten.
	 */
	public final int getIconIndex() {
        int index = 3;
        if (state == 2)
            index = 0;
        else if (state == 4)
            index = 3;
        else
            if (state == 3)
                index = 6;
        else
            if (state == 0)
                index = 9;
            else
                index = 12;
        if (isOwner())
            index += 0;
        else
            if (isNotHidden())
                index += 1;
            else
                index += 2;
        return index;
	}

    // states 3 and 4 are never kept as the previous state
    public final void setState(int newState) {
        // Leaving state 3 or 4 therefore keeps the state from before it. Example: 0 then 4 then 2
        // leaves previousState at 0.
        if (state != 4 && state != 3)
            previousState = state;
        state = newState;
    }

    /**
     * lowerName uses German locale rules; a null name throws NullPointerException, also from the
     * constructor.
     */
    public final void setName(String itemName) {
        name = itemName;
        lowerName = name.toLowerCase(Locale.GERMANY);
    }

    /**
     * Unlike setName, lower-cases with the default locale; a null value throws
     * NullPointerException.
     */
    public final void setCountryCode(String value) {
        new StringBuilder().append(name).append(" got new countryCode: ").append(value);
        countryCode = value.toLowerCase();
    }

    /**
     * Returns an empty string instead of null, like getBio.
     */
    public final String getStatusText() {
        return statusText != null ? statusText : "";
    }

    /**
     * These kind checks test equality, so a kind of 1, 3, 4, 8 or 9 passes exactly one of them and
     * other values pass none.
     */
    public final boolean isKindOne() {
        return kind == 1;
    }

    public final boolean isKindEight() {
        return kind == 8;
    }

    public final boolean isKindFour() {
        return kind == 4;
    }
    public final boolean isKindThree() {
        return kind == 3;
    }

    public final boolean isKindNine() {
        return kind == 9;
    }

}
