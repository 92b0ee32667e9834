/*
 * Shows up to four players seated at the automatic backgammon table that the shared game session
 * holds, and lets the user join or leave it. Join and leave send a request through the session and
 * show a progress dialog. The dialog is dismissed when the session status reports the state that
 * action aims for. While started, the activity listens both to the session's status and to the
 * table's data, and every callback redraws the seats. It finishes itself when the table has no
 * participants left or its status drops to 0, and at creation when the table is present but not
 * locked.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.ReadCardActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;
import de.jaltavik.mobile.android.base.util.ImageLoader;

public class BackgammonDetailAutomaticTableActivity extends Activity implements GameServiceClient.StatusListener, PhoenixTable.TableListener
{
	private static final String TAG=BackgammonDetailAutomaticTableActivity.class.getName();

	/**
	 * Read from the session once in onCreate; later changes to the session's autoTable are not
	 * seen here.
	 */
	private PhoenixTable table;
	private GameServiceClient tableSession;

	/**
	 * Set to null after each dismiss so a later callback does not dismiss it again.
	 */
	private ProgressDialog progressDialog;

	private TextView playerCountView;
	private Button player1Button;
	private Button player2Button;
	private Button player3Button;
	private Button player4Button;
	private Button ranking1Button;
	private Button ranking2Button;
	private Button ranking3Button;
	private Button ranking4Button;

	private ImageButton player1Avatar;
	private ImageButton player2Avatar;
	private ImageButton player3Avatar;
	private ImageButton player4Avatar;

	private RelativeLayout player1Border;
	private RelativeLayout player2Border;
	private RelativeLayout player3Border;
	private RelativeLayout player4Border;

	private Button joinButton;
	private Button leaveButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backgammon_detail_automatic_table);

		playerCountView = (TextView)findViewById(R.id.backgammon_detail_automatic_table_playernumber);

		player1Button = (Button)findViewById(R.id.backgammon_detail_automatic_table_player1);
		player2Button = (Button)findViewById(R.id.backgammon_detail_automatic_table_player2);
		player3Button = (Button)findViewById(R.id.backgammon_detail_automatic_table_player3);
		player4Button = (Button)findViewById(R.id.backgammon_detail_automatic_table_player4);
		
		ranking1Button = (Button)findViewById(R.id.backgammon_detail_automatic_table_ranking1);
		ranking2Button = (Button)findViewById(R.id.backgammon_detail_automatic_table_ranking2);
		ranking3Button = (Button)findViewById(R.id.backgammon_detail_automatic_table_ranking3);
		ranking4Button = (Button)findViewById(R.id.backgammon_detail_automatic_table_ranking4);

		player1Avatar = (ImageButton)findViewById(R.id.backgammon_detail_automatic_table_player1_image);
		player2Avatar = (ImageButton)findViewById(R.id.backgammon_detail_automatic_table_player2_image);
		player3Avatar = (ImageButton)findViewById(R.id.backgammon_detail_automatic_table_player3_image);
		player4Avatar = (ImageButton)findViewById(R.id.backgammon_detail_automatic_table_player4_image);
		
		player1Border = (RelativeLayout)findViewById(R.id.backgammon_detail_automatic_table_player1_image_border);
		player2Border = (RelativeLayout)findViewById(R.id.backgammon_detail_automatic_table_player2_image_border);
		player3Border = (RelativeLayout)findViewById(R.id.backgammon_detail_automatic_table_player3_image_border);
		player4Border = (RelativeLayout)findViewById(R.id.backgammon_detail_automatic_table_player4_image_border);

		joinButton = (Button)findViewById(R.id.backgammon_detail_automatic_table_button_join);
		leaveButton = (Button)findViewById(R.id.backgammon_detail_automatic_table_leave);

		// The session comes from the ChatManager singleton, so this screen shares it with the rest
		// of the app.
		tableSession=ChatManager.getInstance().backgammonGame;
		table=tableSession.autoTable;
		// An unlocked table closes the screen at once; a null table leaves it open, which onStart
		// allows for.
		if (table!=null && !table.locked)
		{
			finish();
		}
	}

	/**
	 * The tapped view's tag holds the Profile set by refreshSeats; empty seats carry a null tag,
	 * so tapping them does nothing.
	 */
	public void showVK(View view)
	{
		Profile user=(Profile)view.getTag();
		if (user!=null)
		{
			Intent intent=new Intent(this, ReadCardActivity.class);
			intent.putExtra("username", user.name);
			// The chosen profile is stored in ChatManager before the card screen starts.
			ChatManager.getInstance().myUser=user;

			if (!ChatManager.getInstance().isHidden()) intent.putExtra("disable_write_button", "disable_write_button");
			startActivity(intent);
		}
	}

	/**
	 * Records which request the open dialog waits for; onStatusChanged reads it to pick the status
	 * that ends the wait.
	 */
	private boolean leaving;

	public void join(View view)
	{
		try
		{
			leaving=false;
			progressDialog=ProgressDialog.show(BackgammonDetailAutomaticTableActivity.this, "", getString(R.string.status_automatic_assign), true);
			// An exception from showing the dialog or sending the request is caught and ignored.
			tableSession.sendKnockRandom();
		}
		catch (Exception e)
		{
		}
	}

	public void back(View view)
	{
		finish();
	}

	public void leave(View view)
	{
		try
		{
			leaving=true;
			progressDialog=ProgressDialog.show(BackgammonDetailAutomaticTableActivity.this, "", getString(R.string.status_leaving_table),
					true);
			// Any exception here is caught and ignored as in join.
			tableSession.sendLeaveRandomList();
		}
		catch (Exception e)
		{
		}
	}

	@Override
	protected void onResume()
	{
		// Registers as the current activity before the checks; a forced logon is handled before
		// the payment screen.
		ChatManager.getInstance().currentActivity=this;
		if (ConnectionService.getInstance().shouldForceLogon())
		{
			ChatManager.getInstance().openLogon();
		}
		else if (ChatManager.getInstance().isSpecialHidden())
		{
			ChatManager.getInstance().showPaymentActivity(this);
		}

		super.onResume();
	}

	@Override
	protected void onStart()
	{
		((MainApplication)getApplication()).sendScreenView("BackgammonDetailAutomaticTableActivity");

		// Listeners are added here and removed in onStop, so callbacks arrive only while the
		// screen is visible.
		tableSession.addStatusListener(this);

		if (table!=null)
		{
			table.addListener(this);
			// Redraws at once so changes made while the screen was stopped show up.
			refreshSeats();
		}

		super.onStart();
	}

	@Override
	protected void onStop()
	{
		tableSession.removeStatusListener(this);
		table.removeListener(this);

		super.onStop();
	}

	private void refreshSeats()
	{
		// participants must not be null; the label reads seated count over getPlayerCount, e.g.
		// "2/4".
		playerCountView.setText(table.participants.size()+"/"+table.getPlayerCount() + " " + getString(R.string.player));
		
		if (table.participants.size()>0)
		{
			player1Button.setText(table.participants.elementAt(0).name);
			player1Button.setTextColor(table.participants.elementAt(0).getTextColor());
			int ranking=table.participants.elementAt(0).ranking;
			// Ranking 0 shows the play icon instead of a crown and leaves the text unchanged.
			if (ranking==0)
			{
				ranking1Button.setBackgroundResource(R.drawable.bg_icon_playbackgammon);
				ranking1Button.setVisibility(View.VISIBLE);
			}
			else
			{
				// Same bands as PhoenixTable.getCrownIcon with the larger drawables. Example: 750
				// gives the 500 crown with no text, -3 the red crown with "-3".
				ranking1Button.setBackgroundResource
				(ranking<0 ? R.drawable.icon_crownred :
					ranking>=0 && ranking<500 ? R.drawable.icon_crown :
						ranking>=500 && ranking<1000 ? R.drawable.icon_crown500 :
							R.drawable.icon_crown1000);
			    ranking1Button.setText(ranking<500 ? ""+ranking : "");
				ranking1Button.setVisibility(View.VISIBLE);
			}
			Profile userProfile = table.participants.elementAt(0).profile;
			loadAvatar(player1Avatar, userProfile, player1Border);
			player1Avatar.setTag(userProfile);
			player1Button.setTag(userProfile);
			ranking1Button.setTag(userProfile);
		}
		else
		{
			player1Avatar.setTag(null);
			player1Button.setTag(null);
			ranking1Button.setTag(null);
			player1Border.setVisibility(View.INVISIBLE);
			player1Button.setText("");
			ranking1Button.setVisibility(View.GONE);
		}
        if (table.participants.size()>1)
		{
			player2Button.setText(table.participants.elementAt(1).name);
			player2Button.setTextColor(table.participants.elementAt(1).getTextColor());
			int ranking=table.participants.elementAt(1).ranking;
					if (ranking==0)
					{
						ranking2Button.setBackgroundResource(R.drawable.bg_icon_playbackgammon);
						ranking2Button.setVisibility(View.VISIBLE);
					}
					else
					{
						ranking2Button.setBackgroundResource
						(ranking<0 ? R.drawable.icon_crownred :
							ranking>=0 && ranking<500 ? R.drawable.icon_crown :
								ranking>=500 && ranking<1000 ? R.drawable.icon_crown500 :
									R.drawable.icon_crown1000);
					    ranking2Button.setText(ranking<500 ? ""+ranking : "");
						ranking2Button.setVisibility(View.VISIBLE);
					}
			Profile userProfile = table.participants.elementAt(1).profile;
			loadAvatar(player2Avatar, userProfile, player2Border);
			player2Avatar.setTag(userProfile);
			player2Button.setTag(userProfile);
			ranking2Button.setTag(userProfile);
		}
		else
		{
			player2Avatar.setTag(null);
			player2Button.setTag(null);
			ranking2Button.setTag(null);
			player2Border.setVisibility(View.INVISIBLE);
			player2Button.setText("");
			ranking2Button.setVisibility(View.GONE);
		}
        if (table.participants.size()>2)
		{
			player3Button.setText(table.participants.elementAt(2).name);
			player3Button.setTextColor(table.participants.elementAt(2).getTextColor());
			int ranking=table.participants.elementAt(2).ranking;
					if (ranking==0)
					{
						ranking3Button.setBackgroundResource(R.drawable.bg_icon_playbackgammon);
						ranking3Button.setVisibility(View.VISIBLE);
					}
					else
					{
						ranking3Button.setBackgroundResource
						(ranking<0 ? R.drawable.icon_crownred :
							ranking>=0 && ranking<500 ? R.drawable.icon_crown :
								ranking>=500 && ranking<1000 ? R.drawable.icon_crown500 :
									R.drawable.icon_crown1000);
					    ranking3Button.setText(ranking<500 ? ""+ranking : "");
						ranking3Button.setVisibility(View.VISIBLE);
					}
			Profile userProfile = table.participants.elementAt(2).profile;
			loadAvatar(player3Avatar, userProfile, player3Border);
			player3Avatar.setTag(userProfile);
			player3Button.setTag(userProfile);
			ranking3Button.setTag(userProfile);
		}
		else
		{
			player3Avatar.setTag(null);
			player3Button.setTag(null);
			ranking3Button.setTag(null);
			player3Border.setVisibility(View.INVISIBLE);
			player3Button.setText("");
			ranking3Button.setVisibility(View.GONE);
		}
        if (table.participants.size()>3)
		{
			player4Button.setText(table.participants.elementAt(3).name);
			player4Button.setTextColor(table.participants.elementAt(3).getTextColor());
			int ranking=table.participants.elementAt(3).ranking;
					if (ranking==0)
					{
						ranking4Button.setBackgroundResource(R.drawable.bg_icon_playbackgammon);
						ranking4Button.setVisibility(View.VISIBLE);
					}
					else
					{
						ranking4Button.setBackgroundResource
						(ranking<0 ? R.drawable.icon_crownred :
							ranking>=0 && ranking<500 ? R.drawable.icon_crown :
								ranking>=500 && ranking<1000 ? R.drawable.icon_crown500 :
									R.drawable.icon_crown1000);
					    ranking4Button.setText(ranking<500 ? ""+ranking : "");
						ranking4Button.setVisibility(View.VISIBLE);
					}
			Profile userProfile = table.participants.elementAt(3).profile;
			loadAvatar(player4Avatar, userProfile, player4Border);
			player4Avatar.setTag(userProfile);
			player4Button.setTag(userProfile);
			ranking4Button.setTag(userProfile);
		}
        else
        {
        	player4Avatar.setTag(null);
        	player4Button.setTag(null);
        	ranking4Button.setTag(null);
        	player4Border.setVisibility(View.INVISIBLE);
        	player4Button.setText("");
        	ranking4Button.setVisibility(View.GONE);
        }
		
		// Join shows only at session status 5. Leave shows only at status 12 while seats remain,
		// e.g. 2 of 4 seated.
		joinButton.setVisibility(tableSession.status==5 ? View.VISIBLE : View.GONE);
		leaveButton.setVisibility(tableSession.status==12 && table.participants.size()<table.getPlayerCount() ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Only profiles for which isOwner is true get a picture and a visible border. A cached bitmap
	 * is used when present; otherwise a placeholder is shown while ImageLoader fetches the
	 * thumbnail.
	 */
	private static void loadAvatar(ImageButton avatar, Profile user, RelativeLayout border)
	{
		if (user!=null)
		{
			avatar.setTag(user);
			if (user.isOwner())
			{
				if (user.avatar!=null)
				{
					avatar.setImageBitmap(user.avatar);
				}
				else
				{
					avatar.setImageResource(R.drawable.app_imageloader01);
					String url="http://gallery.example/upload/skins/get_image.php?gallery=main&android=1&user_name="+ChatManager.getInstance()
							.urlEncode(user.name)+"&g=1&thumb50=true&random="
							+Math.abs(ChatManager.getInstance().random.nextInt());
					ImageLoader loader=new ImageLoader(avatar);
					loader.load(url);
				}
				border.setVisibility(View.VISIBLE);
			}
			else
			{
				avatar.setImageBitmap(null);
				border.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			avatar.setImageBitmap(null);
			border.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void dataChanged()
	{
		new StringBuilder("BackgammonDetailAutomaticTableActivity: dataChanged, table status is ").append(table.status);
		refreshSeats();

		// An empty table ends the screen; the dialog is dismissed first so it does not outlive the
		// activity.
		if (table.participants.size()==0)
		{
			try
			{
				if (progressDialog!=null) progressDialog.dismiss();
				progressDialog=null;
			}
			catch (Exception e)
			{
			}
			this.finish();
		}
	}

	@Override
	public final void onStatusChanged(int status)
	{
		new StringBuilder("BackgammonDetailAutomaticTableActivity: statusChanged: ").append(status)
				.append(", table status is ").append(table.status);
		// Closes when nobody is seated or the table status is 0, dismissing any open dialog first.
		if (table.participants.size()==0 || table.status==0)
		{
			try
			{
				if (progressDialog!=null) progressDialog.dismiss();
				progressDialog=null;
			}
			catch (Exception e)
			{
			}
			finish();
		}
		else
		{
			try
			{
				// After leave the dialog waits for status 5, after join for status 12. Example:
				// join sets leaving to false, so status 5 keeps the dialog up and status 12
				// dismisses it.
				if ((tableSession.status==5 && leaving) || (tableSession.status==12 && !leaving))
				{
					if (progressDialog!=null) progressDialog.dismiss();
					progressDialog=null;
				}
			}
			catch (Exception e)
			{
			}

			refreshSeats();
		}
	}
}
