/*
 * Shows one open Mau-Mau table with its players, ranking icons and avatars, and lets the user
 * knock to join, leave, close or switch to the running game. onCreate looks up the table by the
 * "tableid" extra among the shared GameServiceClient's open tables. onStart registers this
 * activity as the table's listener and renders it, and onStop removes that listener. Each action
 * shows a progress dialog, registers this activity as a status listener and sends a request.
 * onStatusChanged then closes the dialog and re-renders for every status except 6 and 9. The
 * screen finishes whenever the table's status becomes 0.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.ReadCardActivity;
import de.jaltavik.mobile.android.base.SelectPaymentProviderActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGameActivity;
import de.jaltavik.mobile.android.base.util.ImageLoader;

public class MauMauDetailTableActivity extends Activity implements GameServiceClient.StatusListener, PhoenixTable.TableListener {
    private static final String TAG = MauMauDetailTableActivity.class.getName();
    
    // Helpers
    private PhoenixTable table;
    /**
     * Shared client taken from ChatManager; its status value decides which action buttons
     * updateViews shows and whether the knock can be cancelled.
     */
    private GameServiceClient tableManager;
    private ProgressDialog progressDialog;
    
    // Views
    private TextView headerText;
    private TextView playerNumberText;
    private Button player1Button, player2Button, player3Button, player4Button;
    private Button ranking1Button, ranking2Button, ranking3Button, ranking4Button;
    private Button joinButton, showGameTableButton, leaveButton, closeButton;
    private ImageButton player1Image, player2Image, player3Image, player4Image;
    private RelativeLayout player1ImageBorder, player2ImageBorder, player3ImageBorder, player4ImageBorder;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maumau_detail_table);
        
        headerText = (TextView) findViewById(R.id.maumau_detail_table_header);
        playerNumberText = (TextView) findViewById(R.id.maumau_detail_table_playernumber);
        
        player1Button = (Button) findViewById(R.id.maumau_detail_table_player1);
        player2Button = (Button) findViewById(R.id.maumau_detail_table_player2);
        player3Button = (Button) findViewById(R.id.maumau_detail_table_player3);
        player4Button = (Button) findViewById(R.id.maumau_detail_table_player4);
        
        ranking1Button = (Button) findViewById(R.id.maumau_detail_table_ranking1);
        ranking2Button= (Button) findViewById(R.id.maumau_detail_table_ranking2);
        ranking3Button = (Button) findViewById(R.id.maumau_detail_table_ranking3);
        ranking4Button = (Button) findViewById(R.id.maumau_detail_table_ranking4);
        
        player1Image = (ImageButton) findViewById(R.id.maumau_detail_table_player1_image);
        player2Image = (ImageButton) findViewById(R.id.maumau_detail_table_player2_image);
        player3Image = (ImageButton) findViewById(R.id.maumau_detail_table_player3_image);
        player4Image = (ImageButton) findViewById(R.id.maumau_detail_table_player4_image);
        
        player1ImageBorder = (RelativeLayout) findViewById(R.id.maumau_detail_table_player1_image_border);
        player2ImageBorder = (RelativeLayout) findViewById(R.id.maumau_detail_table_player2_image_border);
        player3ImageBorder = (RelativeLayout) findViewById(R.id.maumau_detail_table_player3_image_border);
        player4ImageBorder = (RelativeLayout) findViewById(R.id.maumau_detail_table_player4_image_border);
        
        joinButton = (Button) findViewById(R.id.maumau_detail_table_button_join);
        showGameTableButton = (Button) findViewById(R.id.maumau_detail_show_game_table);
        leaveButton = (Button) findViewById(R.id.maumau_detail_table_leave);
        closeButton = (Button) findViewById(R.id.maumau_detail_table_close);
        
        // A missing extra gives -1, and only the open tables are searched, so a table that is not
        // open leads to the finish below.
        int tableId = getIntent().getIntExtra("tableid", -1);
        tableManager = ChatManager.getInstance().mauMauGame;
        
        
        table = tableManager.findTableById(tableId, tableManager.openTables);
        
        if(table == null) {
        	finish();
        	return;
        }
	}
	
	/**
	 * The decision to knock depends on ChatManager.isHidden(). If it is true, the user may join
	 * unless the table has a limit above the user's total count; in that case the payment screen
	 * opens with the shortfall instead. If it is false, only tables with limit 0 can be joined;
	 * for any other table the advantages screen is shown. Example: limit 500 and total 320 send
	 * "needed" formatted from 180 and "value" "180".
	 */
	public void join(View view) {
        boolean join = false;
        if(ChatManager.getInstance().isHidden()) {
	        if(table.limit != 0 && table.limit > ChatManager.getInstance().getTotalCount()) {
	        	Intent intent = new Intent(MauMauDetailTableActivity.this, SelectPaymentProviderActivity.class);
	        	intent.putExtra("needed", ChatManager.formatMoneyCr(table.limit - ChatManager.getInstance().getTotalCount()));
		       	intent.putExtra("value", "" + (table.limit - ChatManager.getInstance().getTotalCount()));
	        	startActivity(intent);
	        } else {
	        	join = true;
	        }
        } else {
        	 if(table.limit == 0) {
 	        	join = true;
 	        } else {
				ChatManager.getInstance().showAdvantages(R.string.Advantage_LiveMauMau, this);
 	        }
        }
        
        if(join) {
        	// The dialog cannot be dismissed with Back, and its cancel button sends a stop-knock
        	// only while the client status is 9.
        	try {
        		progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(MauMauDetailTableActivity.this.getString(R.string.status_knocking));
                progressDialog.setCancelable(false);
                progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
        			@Override
        			public final void onClick(DialogInterface dialog, int which) {
        				if(tableManager.status == 9) {
        					tableManager.sendStopKnock(table);
        					dialog.dismiss();
        				} 
        			}
        		});
                progressDialog.show();
        		
        		// The listener is added before the knock is sent, so the status change that
        		// answers the knock reaches onStatusChanged.
        		tableManager.addStatusListener(this);
    			tableManager.sendKnockOnTable(table);
        	} catch (Exception e) {
        	}
        }
	}
	
	public void back(View view) {
		finish();
	}
	
	/**
	 * Sends the same leave request as closeTable; the two differ only in the dialog text.
	 * updateViews shows this button for client status 8.
	 */
	public void leaveTable(View view) {
		try {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.status_leaving_table), true);
			
			tableManager.addStatusListener(this);
	        tableManager.sendLeaveCurrentTable();
		} catch (Exception e) {
    	}
	}
	
	/**
	 * Closing uses sendLeaveCurrentTable, like leaving; updateViews shows this button for client
	 * status 7 instead of 8.
	 */
	public void closeTable(View view) {
		try {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.status_closing_table), true);
			
			tableManager.addStatusListener(this);
			tableManager.sendLeaveCurrentTable();
		} catch (Exception e) {
    	}
	}

	/**
	 * Checks run in a fixed order: a forced logon comes first, then the payment screen, and only
	 * after both is the screen finished for a table whose status is 0.
	 */
	@Override
	protected void onResume() {
		ChatManager.getInstance().currentActivity = this;
        if(ConnectionService.getInstance().shouldForceLogon()) {
      		ChatManager.getInstance().openLogon();
        } else {
	        if(ChatManager.getInstance().isSpecialHidden()) {
	    		ChatManager.getInstance().showPaymentActivity(this);
	        } else if(table != null && table.status == 0) {
	    		finish();
	        }
        }
        super.onResume();
	}
	
	/**
	 * The table listener registered here feeds dataChanged, so the views stay current while the
	 * activity is visible; the listener is paired with the removal in onStop.
	 */
	@Override
    protected void onStart() {                                                                                                                                                                                                                                                     
        MainApplication application = (MainApplication) getApplication();
        application.sendScreenView("MauMauDetailTableActivity");
        if(table != null) {
			table.addListener(this);
        	updateViews();
        }
		super.onStart();
    }
	
	@Override
	protected void onStop() {
		table.removeListener(this);
		super.onStop();
	}
	
	/**
	 * Redraws the whole screen from table and tableManager. The header depends on whether a limit
	 * is set, and the count reads participants over seats, for example "2/4" followed by the
	 * player string. The four slot blocks are identical: slot i is filled when more than i
	 * participants exist, and is otherwise blanked and untagged. Each filled slot stores the
	 * participant's Profile as the tag of its image, name and ranking views so that showVK can
	 * read it.
	 */
	private void updateViews() {
		headerText.setText(table.limit > 0 ? getString(R.string.game_price) : getString(R.string.game_normal));
		playerNumberText.setText(table.participants.size() + "/" + "" + table.getPlayerCount() + " " + getString(R.string.player));
		if(table.participants.size() > 0)  {
			player1Button.setText(table.participants.elementAt(0).name);
			player1Button.setTextColor(table.participants.elementAt(0).getTextColor());	
			// Icon by ranking: below 0 gives the red crown, 1 to 499 the plain crown with the
			// number, 500 to 999 the 500 crown and 1000 or more the 1000 crown, with no number
			// shown from 500 up. For example, 320 shows "320" and 750 shows no text. A ranking of
			// 0 shows the play icon instead.
			int ranking = table.participants.elementAt(0).ranking;
			if(ranking != 0)  {
				int resourceId;
	        	if (ranking < 0) {
	        		resourceId = R.drawable.icon_crownred;
	        	} else if (ranking < 500) {
	        		resourceId = R.drawable.icon_crown;
	        	} else if (ranking < 1000) {
	        		resourceId = R.drawable.icon_crown500;
	        	} else {
	        		resourceId = R.drawable.icon_crown1000;
	        	}
	        	ranking1Button.setBackgroundResource(resourceId);
	        	ranking1Button.setText(""+(ranking < 500 ? ranking : "")); 		
				ranking1Button.setVisibility(View.VISIBLE);
			} else {
	        	ranking1Button.setBackgroundResource(R.drawable.maumau_icon_playmaumau);
				ranking1Button.setVisibility(View.VISIBLE);
			}
			Profile profile = table.participants.elementAt(0).profile;
			loadPlayerImage(player1Image, profile, player1ImageBorder);
			player1Image.setTag(profile);
			player1Button.setTag(profile);
			ranking1Button.setTag(profile);
		} else {
			player1Image.setTag(null);
			player1Button.setTag(null);
			ranking1Button.setTag(null);
			player1ImageBorder.setVisibility(View.INVISIBLE);
			player1Button.setText("");
			ranking1Button.setVisibility(View.INVISIBLE);
		}
		if(table.participants.size() > 1)  {
			player2Button.setText(table.participants.elementAt(1).name);
			player2Button.setTextColor(table.participants.elementAt(1).getTextColor());
			int ranking = table.participants.elementAt(1).ranking;
			if(ranking != 0)  {
				int resourceId;
	        	if (ranking < 0) {
	        		resourceId = R.drawable.icon_crownred;
	        	} else if (ranking < 500) {
	        		resourceId = R.drawable.icon_crown;
	        	} else if (ranking < 1000) {
	        		resourceId = R.drawable.icon_crown500;
	        	} else {
	        		resourceId = R.drawable.icon_crown1000;
	        	}
	        	ranking2Button.setBackgroundResource(resourceId);
	        	ranking2Button.setText(""+(ranking < 500 ? ranking : "")); 		
				ranking2Button.setVisibility(View.VISIBLE);
			} else {
	        	ranking2Button.setBackgroundResource(R.drawable.maumau_icon_playmaumau);
				ranking2Button.setVisibility(View.VISIBLE);
			}
			Profile profile = table.participants.elementAt(1).profile;
			loadPlayerImage(player2Image, profile, player2ImageBorder);
			player2Image.setTag(profile);
			player2Button.setTag(profile);
			ranking2Button.setTag(profile);
		} else {
			player2Image.setTag(null);
			player2Button.setTag(null);
			ranking2Button.setTag(null);
			player2ImageBorder.setVisibility(View.INVISIBLE);
			player2Button.setText("");
			ranking2Button.setVisibility(View.INVISIBLE);
		}
		if(table.participants.size() > 2)  {
			player3Button.setText(table.participants.elementAt(2).name);
			player3Button.setTextColor(table.participants.elementAt(2).getTextColor());
			int ranking = table.participants.elementAt(2).ranking;
			if(ranking != 0)  {
				int resourceId;
	        	if (ranking < 0) {
	        		resourceId = R.drawable.icon_crownred;
	        	} else if (ranking < 500) {
	        		resourceId = R.drawable.icon_crown;
	        	} else if (ranking < 1000) {
	        		resourceId = R.drawable.icon_crown500;
	        	} else {
	        		resourceId = R.drawable.icon_crown1000;
	        	}
	        	ranking3Button.setBackgroundResource(resourceId);
	        	ranking3Button.setText(""+(ranking < 500 ? ranking : "")); 		
				ranking3Button.setVisibility(View.VISIBLE);
			} else {
	        	ranking3Button.setBackgroundResource(R.drawable.maumau_icon_playmaumau);
				ranking3Button.setVisibility(View.VISIBLE);
			}
			Profile profile = table.participants.elementAt(2).profile;
			loadPlayerImage(player3Image, profile, player3ImageBorder);
			player3Image.setTag(profile);
			player3Button.setTag(profile);
			ranking3Button.setTag(profile);
		} else {
			player3Image.setTag(null);
			player3Button.setTag(null);
			ranking3Button.setTag(null);
			player3ImageBorder.setVisibility(View.INVISIBLE);
			player3Button.setText("");
			ranking3Button.setVisibility(View.INVISIBLE);
		}
		if(table.participants.size() > 3)  {
			player4Button.setText(table.participants.elementAt(3).name);
			player4Button.setTextColor(table.participants.elementAt(3).getTextColor());
			int ranking = table.participants.elementAt(3).ranking;
			if(ranking != 0)  {
				int resourceId;
	        	if (ranking < 0) {
	        		resourceId = R.drawable.icon_crownred;
	        	} else if (ranking < 500) {
	        		resourceId = R.drawable.icon_crown;
	        	} else if (ranking < 1000) {
	        		resourceId = R.drawable.icon_crown500;
	        	} else {
	        		resourceId = R.drawable.icon_crown1000;
	        	}
	        	ranking4Button.setBackgroundResource(resourceId);
	        	ranking4Button.setText(""+(ranking < 500 ? ranking : "")); 		
				ranking4Button.setVisibility(View.VISIBLE);
			} else {
	        	ranking4Button.setBackgroundResource(R.drawable.maumau_icon_playmaumau);
				ranking4Button.setVisibility(View.VISIBLE);
			}
			Profile profile = table.participants.elementAt(3).profile;
			loadPlayerImage(player4Image, profile, player4ImageBorder);
			player4Image.setTag(profile);
			player4Button.setTag(profile);
			ranking4Button.setTag(profile);
		} else {
			player4Image.setTag(null);
			player4Button.setTag(null);
			ranking4Button.setTag(null);
			player4ImageBorder.setVisibility(View.INVISIBLE);
			player4Button.setText("");
			ranking4Button.setVisibility(View.INVISIBLE);
		}
		// Join needs a free seat, client status 5, table.isFull true and table status 1, all at
		// once.
		joinButton.setVisibility(table.participants.size() < table.getPlayerCount() && tableManager.status == 5 && table.isFull && table.status == 1 ? View.VISIBLE : View.GONE);
		// Leave and close appear only for the client's current table, and differ only in the
		// client status they require (8 or 7).
		leaveButton.setVisibility(table.participants.size() < table.getPlayerCount() && tableManager.status == 8 && tableManager.currentTable == table ? View.VISIBLE : View.GONE);
		closeButton.setVisibility(table.participants.size() < table.getPlayerCount() && tableManager.status == 7 && tableManager.currentTable == table ? View.VISIBLE : View.GONE);
		// The game-table button ignores seat counts; it needs only client status 11 for this
		// table.
		showGameTableButton.setVisibility(tableManager.status == 11 && tableManager.currentTable == table ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Only a profile whose isOwner() is true gets an avatar and a visible border. A cached bitmap
	 * is used if present; otherwise a placeholder is shown and ImageLoader fetches the thumbnail
	 * asynchronously. The random query value makes each request URL different. A null or non-owner
	 * profile clears the image and hides the border.
	 */
	private static void loadPlayerImage(ImageButton imageButton, Profile profile, RelativeLayout border) {
		if(profile != null) {
			imageButton.setTag(profile);
			if(profile.isOwner()) {
				Bitmap avatar = profile.avatar;
				if(avatar != null) {
					imageButton.setImageBitmap(avatar);
				} else {
					imageButton.setImageResource(R.drawable.app_imageloader01);
					String url = "http://gallery.example/upload/skins/get_image.php?gallery=eden&android=1&user_name="+ChatManager.urlEncode(profile.name)+"&g=1&thumb50=true&random=" + Math.abs(ChatManager.getInstance().random.nextInt());
	    			new ImageLoader(imageButton).load(url);
				}
				border.setVisibility(View.VISIBLE);
			} else {
				imageButton.setImageBitmap(null);
				border.setVisibility(View.INVISIBLE);
			}
		} else {
			imageButton.setImageBitmap(null);
			border.setVisibility(View.INVISIBLE);
		}
		
	}

	/**
	 * Called through the table listener registered in onStart whenever table data changes;
	 * re-renders all views.
	 */
	@Override
	public final void dataChanged() {
		new StringBuilder("MauMauDetailTableActivity: dataChanged, table status is ").append(table.status);
		updateViews();
	}
	
	/**
	 * Statuses 6 and 9 leave the dialog open and the listener registered, so the request stays
	 * pending. Any other status ends it: the dialog is dismissed, the views are refreshed and the
	 * listener is removed. Separately, a table status of 0 finishes the screen whatever the new
	 * status is.
	 */
	@Override
	public final void onStatusChanged(int newStatus) {
		new StringBuilder("MauMauDetailTableActivity: statusChanged: ").append(newStatus).append(", table status is ").append(table.status);
		if(newStatus != 6 && newStatus != 9) {
			try { progressDialog.dismiss(); } catch (Exception e) { }
			updateViews();
			tableManager.removeStatusListener(this);
		}
		if(table.status == 0) {
			finish();
		}
	}
	
	/**
	 * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing game activity in the task to the front
	 * instead of stacking a new one.
	 */
	public void showGameTable(View view) {
		if(tableManager.status == 11) {
			Intent showGame = new Intent(this, MauMauGameActivity.class);
			showGame.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(showGame);
		}
	}
	
	/**
	 * Reads the Profile that updateViews stored as the view's tag, so taps on empty slots (null
	 * tag) do nothing. ChatManager.myUser is set to that profile before the card screen starts.
	 * The write button is disabled when isHidden() is false.
	 */
	public void showVK(View view) {
		Profile profile = (Profile) view.getTag();
		if(profile != null) {
			Intent intent = new Intent(MauMauDetailTableActivity.this, ReadCardActivity.class);
        	intent.putExtra("username", profile.name);
        	ChatManager.getInstance().myUser = profile;
        	
        	if(!ChatManager.getInstance().isHidden()) {
        		intent.putExtra("disable_write_button", "disable_write_button");
        	}
        	startActivity(intent);
		}
    }
}
