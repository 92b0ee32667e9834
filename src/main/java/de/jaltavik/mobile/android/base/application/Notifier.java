/*
 * Keeps a list of profiles with paging counters and passes an update out to registered observers.
 * Observers are added once each, by equals, and notifyObservers calls update on each in the order
 * added. Reset clears the profiles and counters but leaves observers, filters and leftUsers in
 * place.
 */
package de.jaltavik.mobile.android.base.application;

import java.util.Vector;

public class Notifier {
	public interface Observer {
		void update();
	}
	private static final String TAG = Notifier.class.getName();
    public String author, email, source, title, url, subtitle;
    public boolean enabled;
	public int count, limit, maxCount, minCount, offset, sum;
	public Vector<Slot> filters;
	public Vector<Profile> items;
	public Vector<Profile> leftUsers;
	public Vector<Observer> observers;

	/**
	 * All four Vectors are created here, so reset and the observer methods work straight after
	 * construction.
	 */
	public Notifier() {
        items = new Vector<>();
        observers = new Vector<>();
        filters = new Vector<>();
        leftUsers = new Vector<>();
	}

	/**
	 * Empties the member list and zeroes the counts; the key (minCount) and the texts stay.
	 */
	public final void reset() {
		items.clear();
		count = 0;
		sum = 0;
		offset = 0;
		limit = 0;
	}

	public final void notifyObservers() {
		new StringBuilder("notifying ").append(observers.size()).append(" observers.");
		for (Observer observer : observers) {
            observer.update();
        }
	}

	public final void addObserver(Observer observer) {
		if (!observers.contains(observer))
			observers.add(observer);
	}
}
