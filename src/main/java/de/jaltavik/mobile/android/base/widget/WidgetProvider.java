/*
 * Redraws every home-screen widget instance from shared chat state. For each widget id it builds
 * the widget layout, fills in the nickname, user count and open-chat count when logged in, or a
 * not-connected message otherwise. It then attaches a tap action that opens the main activity and
 * hands the views to the widget manager. Connection and chat data come from the ConnectionService
 * and ChatManager singletons on each update.
 */
package de.jaltavik.mobile.android.base.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.eden.EdenConnection;

public class WidgetProvider extends AppWidgetProvider {
	private static final String TAG = WidgetProvider.class.getName();
	

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		for (int i = 0; i < appWidgetIds.length; ++i) {
	        int appWidgetId = appWidgetIds[i];

	        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
	        
	        
	        EdenConnection connection = ConnectionService.getInstance();
	        boolean connected = connection.status == connection.LOGGED_IN;
	        // Both conditions must hold: logged in with zero known users still falls through to
	        // the not-connected text.
	        if (connected && ChatManager.getInstance().allUsers.size() > 0) {
	        	views.setTextViewText(R.id.widget_header, ChatManager.getInstance().myNickname);
	    		// Header text is opaque white (ARGB 0xffffffff) when the user is hidden or a free
	    		// user, otherwise opaque black.
	    		views.setTextColor(R.id.widget_header, ChatManager.getInstance().isHidden() || ChatManager.getInstance().isFreeUser() ? 0xffffffff : 0xff000000);
	        	views.setTextViewText(R.id.widget_usercount, context.getString(R.string.usercount_header,ChatManager.getInstance().allUsers.size()));
	        	int openMessagesCount = ChatManager.getInstance().countOpenChats();
	        	// With zero open chats the counter is blanked with an empty string rather than
	        	// showing a zero count.
	        	if (openMessagesCount > 0)
	        		views.setTextViewText(R.id.widget_messagecount, context.getString(R.string.message_counter, openMessagesCount));
	        	else
	        		views.setTextViewText(R.id.widget_messagecount, "");
	        } else {
	        	views.setTextViewText(R.id.widget_header, "");
	        	views.setTextViewText(R.id.widget_usercount, context.getString(R.string.not_connected));
	        	views.setTextViewText(R.id.widget_messagecount, "");
	        }
	        Intent intent = new Intent(context, MainDrawerActivity.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        // Request code and flags are both 0, so every widget instance ends up with an
	        // equivalent PendingIntent for the same activity.
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
	        
	        // Open the app when the widget is tapped
	        views.setOnClickPendingIntent(R.id.widget_mainLayout, pendingIntent);

	        // Tell the widget manager
	        appWidgetManager.updateAppWidget(appWidgetId, views);
		 }
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	  
}
