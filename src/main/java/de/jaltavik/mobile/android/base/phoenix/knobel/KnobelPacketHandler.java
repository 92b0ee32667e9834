/*
 * Parses game packets from a DataInputStream and applies them to the shared KnobelController
 * singleton and to this handler's ranking and statistics arrays. handleRankingData reads a leading
 * int type and switches on it. It updates the controller's players, seats, kept dice, partners,
 * state and timer, then refreshes the game activity. handleStatisticsData and
 * handleAchievementData map a ranking id through roundSizes to one of three slots and refill that
 * slot's header and list. Every handler reads its fields in a fixed wire order, and any exception
 * ends parsing quietly while keeping whatever was already applied.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;

import java.io.DataInputStream;
import java.util.Vector;

public class KnobelPacketHandler implements GameServiceClient.StreamDataHandler{
	private static final String			TAG						= KnobelPacketHandler.class
																		.getName();
	
	/**
	 * Field initializers run before this body, so the three arrays already exist. The loop gives
	 * each slot an empty list and a blank KnobelTable, so the handlers below can write into
	 * rankings[tl] and statistics[tl] without null checks.
	 */
	public KnobelPacketHandler(){
		for( int i = 0; i < rankingLists.length; i++ ) {
			rankingLists[i] = new Vector<KnobelTable>();
			rankings[i] = new KnobelTable();
			
			statisticsLists[i] = new Vector<KnobelTable>();
			statistics[i] = new KnobelTable();
		}
	}
	
	/**
	 * Handles one game packet: the first int selects the case, and the rest of the payload is read
	 * in that case's order. After the switch, or after a read fails, the attached activity's view
	 * is refreshed; only the early return for a closed game skips that refresh.
	 */
	@Override
	public final void handleRankingData(DataInputStream in_p){
		KnobelController kc_l = KnobelController.getInstance();
		
		try {
			int type_l = in_p.readInt();
			// Once the controller is in STATE_EXITED, only type 100 gets through, and every other
			// packet is dropped right after its type is read.
			if (kc_l.state == kc_l.STATE_EXITED && type_l != 100){
				new StringBuilder( "received request(" ).append( type_l )
				.append( ") for a closed knobel-game" ); 
				
				return;
			}
			
			// The first packet of a game launches the game screen. It is started from the
			// application context rather than an activity, which Android allows only with
			// FLAG_ACTIVITY_NEW_TASK.
			if (!kc_l.started){
				kc_l.started = true;
				
				Intent knobelIntent_l = new Intent( ChatManager.getInstance().getContext(),
						KnobelGameActivity.class );
				knobelIntent_l.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ChatManager.getInstance().getContext().startActivity(knobelIntent_l);
			}
			else {
				// When the game screen was already started, a type 100 packet brings the existing
				// activity back to the front instead of creating a second one.
				if (type_l == 100) {
					Intent knobelIntent_l = new Intent( ChatManager.getInstance().getContext(),
							KnobelGameActivity.class );
					knobelIntent_l.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					ChatManager.getInstance().getContext().startActivity(knobelIntent_l);
				}
			}
			

			int r_l, c_l;
			KnobelTable knobelTable_l;
			switch( type_l ) {
				case 100: {
					// player count
					r_l = in_p.readInt();
					/*
					 * common part
					 */
					kc_l.resetRound();					
					// Each id is read even when no player matches it, so the stream stays aligned.
					// Unmatched ids are skipped, and tables and seats grow together, so index i in
					// one belongs to index i in the other.
					for( int i = 0; i < r_l; i++ ) {
						// player-id
						int id_l = in_p.readInt();
						PhoenixTable user_l = kc_l.connection.findTableById( id_l, kc_l.connection.players );
						if( user_l != null ) {
							// player to list
							kc_l.tables.addElement( user_l );
							// table to list
							kc_l.seats.addElement( new KnobelTable( user_l.tableId ) );
							
							// user has not stopped the game
							user_l.stopped = false;
							// Clears the stopped flag that type 310 sets, so a player marked
							// earlier starts this game unmarked; type 105 does not reset these
							// flags.
							user_l.quit = false;
						}
					}
					// game owner
					kc_l.owner = kc_l.connection.findTableById( in_p.readInt(), kc_l.connection.lobbyTables );
					// game color
					kc_l.color = in_p.readInt();
					kc_l.showStatus( in_p.readUTF() );
					/*
					 * specific part
					 */
					
					for( int i = 0; i < kc_l.tables.size(); i++ ) {
						// This loop reads nothing from the stream, so it sits between the status
						// and published fields without shifting the wire order. For a game whose
						// owner has ranking > 0, a ranking request is sent for every player except
						// the local user.
						PhoenixTable user_l = kc_l.tables.elementAt( i );
						// ranking game
						if (kc_l.owner.ranking > 0 && user_l.tableId != ChatManager.getInstance().myId) {
							ConnectionService.getInstance().keepAliveSender.requestMyPlayerRanking(user_l.name, 5);
						}
					}
					kc_l.published = in_p.readUTF();
					// play with partner game
					kc_l.partnerGame = in_p.readBoolean();
					// start game timestamp
					kc_l.startTime = in_p.readInt();
					// note
					kc_l.note = in_p.readInt();
					
					// A new game starts idle with both control groups off, until a round packet
					// gives the local user a turn.
					kc_l.state = kc_l.STATE_IDLE;
					if( kc_l.activity != null ) {
						kc_l.activity.setControlsEnabled( false, false );
						
						kc_l.activity.refreshView();
					}
					/*
					 * reply
					 */
					
					try {
						// The reply is built in the controller's shared buffer: the buffer is
						// reset, the int 100 is written through out, and the buffer is sent.
						// Holding the lock on out keeps another writer away between reset and
						// send. A failed send is ignored, and handling goes on.
						synchronized( kc_l.out ) {
							kc_l.buffer.reset();
							
							kc_l.out.writeInt( 100 );
							kc_l.connection.sendStreamRequest( kc_l.buffer );
						}
					}
					catch( Exception e_l ) {

					}
					
					kc_l.statusText = "";
					
					break;
				}
				// Reads the same player list and owner, color, status, published and note fields
				// as type 100, but no partner flag or timestamp. There is no stopped/quit reset,
				// no in-case view update and no reply.
				case 105:
					// player count
					r_l = in_p.readInt();
					/*
					 * common part
					 */
					kc_l.resetRound();					
					for( int i = 0; i < r_l; i++ ) {
						// player-id
						int id_l = in_p.readInt();
						PhoenixTable user_l = kc_l.connection.findTableById( id_l, kc_l.connection.players );
						if( user_l != null ) {
							// player to list
							kc_l.tables.addElement( user_l );
							// table to list
							kc_l.seats.addElement( new KnobelTable( user_l.tableId ) );							
						}
					}
					// game owner
					kc_l.owner = kc_l.connection.findTableById( in_p.readInt(), kc_l.connection.lobbyTables );
					// game color
					kc_l.color = in_p.readInt();
					kc_l.showStatus( in_p.readUTF() );
					kc_l.published = in_p.readUTF();
					// note
					kc_l.note = in_p.readInt();

					for( int i = 0; i < kc_l.tables.size(); i++ ) {
						PhoenixTable user_l = kc_l.tables.elementAt( i );
						// ranking game
						if (kc_l.owner.ranking > 0 && user_l.tableId != ChatManager.getInstance().myId) {
							ConnectionService.getInstance().keepAliveSender.requestMyPlayerRanking(user_l.name, 5);
						}
					}
					
					//can play with partner game
					if(r_l >1){
						// partnerGame is taken from the announced count r_l, not from how many
						// players were found. With 2 or more it becomes true; with 1 it is left
						// untouched here.
						kc_l.partnerGame = true;
					}
					
					kc_l.state = kc_l.STATE_IDLE;

					break;
				// Types 110, 120, 130 and 140 set roundType to 0, 2, 3 and 1, the current player,
				// the status and the timer, and then a kept-dice list. Only 110, 120 and 130 give
				// the local user an active state, and only when its table is the current one.
				case 110: {
					kc_l.roundType = 0;
					kc_l.currentTable = kc_l.connection.findTableById( in_p.readInt(), kc_l.connection.players );
					kc_l.showStatus( in_p.readUTF() );
					kc_l.updateTimer();
					/*
					 * specific part
					 */					
					kc_l.unreadyPartners.removeAllElements();
					kc_l.keptDice.removeAllElements();
					// if user is referee
					if( kc_l.currentTable.tableId == ChatManager.getInstance().myId ) {
						// buffer positions
						c_l = in_p.readInt();
						// The position list is read only when the local user is the current
						// player. A position of -1 is skipped, so a list of 2, -1, 4 keeps dice 2
						// and 4.
						for( int i = 0; i < c_l; i++ ) {
							int pos_l = in_p.readInt();
							
							if( pos_l != -1 ) {
								kc_l.keptDice.addElement( pos_l );
							}
						}
						
						kc_l.state = kc_l.STATE_FIRST_ROLL;
						// The beep plays only with sound on, an attached activity and more than
						// one table, so a solo game stays silent.
						if( kc_l.tables != null && kc_l.tables.size() > 1 && kc_l.activity != null && ChatManager.getInstance().soundInGames ) {		
							MediaPlayer mp = MediaPlayer.create(kc_l.activity,R.raw.piep_single);
							// MediaPlayer.create returns null when the resource cannot be
							// prepared, and the sound is then skipped.
							if( mp != null ) {
								mp.setVolume(1,1);
								mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
									@Override
									public void onCompletion(MediaPlayer mp_p) {
										// Restarts the same sound 300 ms after it ends, so the
										// beep is heard twice.
										new Handler().postDelayed(new Runnable()
										{
											@Override
											public void run()
											{
												mp_p.start();
											}
										}, 300);
									
									
										// Replacing the listener after the first completion stops the
										// sound from repeating without end; the second completion
										// releases the player.
										mp_p.setOnCompletionListener(new ControllerPlayerReleaseListener(kc_l));
									}
								
								});
								mp.start();
							}
						}
					}
					else {
						kc_l.state = kc_l.STATE_IDLE;

					}
					
					if( kc_l.activity != null ) {
						// Only STATE_FIRST_ROLL enables the first control group, and the second
						// group stays off for the opening roll. The cup image goes back to its
						// first frame.
						kc_l.activity.setControlsEnabled( kc_l.state == kc_l.STATE_FIRST_ROLL, false );						
						kc_l.activity.cup.setBackgroundResource( R.drawable.knobel_cuproll_f01 );						
					}
					
					/*
					 * common part
					 */
					
					kc_l.setActivity( kc_l.activity );
					
					break;
				}
				// Every client reads and restores the kept positions here. The current player gets
				// STATE_SECOND_ROLL with both control groups enabled.
				case 120: {
					kc_l.roundType = 2;
					kc_l.currentTable = kc_l.connection.findTableById( in_p.readInt(), kc_l.connection.players );
					kc_l.showStatus( in_p.readUTF() );
					kc_l.updateTimer();
					/*
					 * specific part
					 */					
					kc_l.keptDice.removeAllElements();
					// buffer positions
					c_l = in_p.readInt();
					for( int i = 0; i < c_l; i++ ) {
						int pos_l = in_p.readInt();
						
						if( pos_l != -1 ) {
							kc_l.keptDice.addElement( pos_l );
						}
					}					
					/*
					 * common part
					 */
					kc_l.restoreKeptDice();
					// user is referee
					if( kc_l.currentTable.tableId == ChatManager.getInstance().myId ) {
						kc_l.state = kc_l.STATE_SECOND_ROLL;
						
						if( kc_l.activity != null ) {
							kc_l.activity.setControlsEnabled( true, true );
						}
					}
					else {
						kc_l.state = kc_l.STATE_IDLE;
					}
					
					kc_l.setActivity( kc_l.activity );
					
					break;
				}
				// Works like 120, but the current player gets STATE_HOLD with only the second
				// control group enabled.
				case 130: {
					kc_l.roundType = 3;
					kc_l.currentTable = kc_l.connection.findTableById( in_p.readInt(), kc_l.connection.players );
					kc_l.showStatus( in_p.readUTF() );
					kc_l.updateTimer();
					/*
					 * specific part
					 */					
					kc_l.keptDice.removeAllElements();
					// buffer positions
					c_l = in_p.readInt();
					for( int i = 0; i < c_l; i++ ) {
						int pos_l = in_p.readInt();
						
						if( pos_l != -1 ) {
							kc_l.keptDice.addElement( pos_l );
						}
					}					
					/*
					 * common part
					 */
					kc_l.restoreKeptDice();
					// user is referee
					if( kc_l.currentTable.tableId == ChatManager.getInstance().myId ) {
						kc_l.state = kc_l.STATE_HOLD;
						
						if( kc_l.activity != null ) {
							kc_l.activity.setControlsEnabled( false, true );
						}
					}
					else {
						kc_l.state = kc_l.STATE_IDLE;
					}
					
					kc_l.setActivity( kc_l.activity );
					
					break;
				}
				// Switches the current player and status without a timer update or dice data, and
				// leaves the local user idle.
				case 135: {
					kc_l.currentTable = kc_l.connection.findTableById( in_p.readInt(), kc_l.connection.players );
					kc_l.showStatus( in_p.readUTF() );
					
					kc_l.state = kc_l.STATE_IDLE;
					
					kc_l.setActivity( kc_l.activity );
					
					break;
				}
				// Shows the kept dice to every client with roundType 1 and leaves the local user
				// idle, even when that user is the current player.
				case 140: {
					kc_l.roundType = 1;
					kc_l.currentTable = kc_l.connection.findTableById( in_p.readInt(), kc_l.connection.players );
					kc_l.showStatus( in_p.readUTF() );
					kc_l.updateTimer();
					/*
					 * specific part
					 */					
					kc_l.keptDice.removeAllElements();
					// buffer positions
					c_l = in_p.readInt();
					for( int i = 0; i < c_l; i++ ) {
						int pos_l = in_p.readInt();
						
						if( pos_l != -1 ) {
							kc_l.keptDice.addElement( pos_l );
						}
					}					
					/*
					 * common part
					 */
					kc_l.restoreKeptDice();
					
					kc_l.state = kc_l.STATE_IDLE;
					
					kc_l.setActivity( kc_l.activity );
					
					break;
				}
				// Partners are written into the fixed partners array by index, so a count larger
				// than that array throws and the outer catch drops the rest. The unready list is
				// rebuilt from scratch, and state is left unchanged.
				case 150: {
					kc_l.currentTable = kc_l.connection.findTableById( in_p.readInt(), kc_l.connection.players );
					kc_l.showStatus( in_p.readUTF() );
					kc_l.updateTimer();
					/*
					 * specific part
					 */					
					int pos_l;
					
					// partners
					c_l = in_p.readInt();					
					for( int i = 0; i < c_l; i++ ) {
						kc_l.partners[i] = in_p.readInt();
					}
					
					// unready partners
					kc_l.unreadyPartners.removeAllElements();
					c_l = in_p.readInt();					
					for( int i = 0; i < c_l; i++ ) {
						pos_l = in_p.readInt();
						
						kc_l.unreadyPartners.addElement( pos_l );
					}
					
					break;
				}
				// Works like 150, but the round type comes from the packet right after the player
				// id, and the current player's state is restored from it.
				case 160: {
					kc_l.currentTable = kc_l.connection.findTableById( in_p.readInt(), kc_l.connection.players );
					kc_l.roundType = in_p.readInt();
					kc_l.showStatus( in_p.readUTF() );
					kc_l.updateTimer();
					/*
					 * specific part
					 */					
					int pos_l;
					
					// partners
					c_l = in_p.readInt();					
					for( int i = 0; i < c_l; i++ ) {
						kc_l.partners[i] = in_p.readInt();
					}
					
					// unready partners
					kc_l.unreadyPartners.removeAllElements();
					c_l = in_p.readInt();					
					for( int i = 0; i < c_l; i++ ) {
						pos_l = in_p.readInt();
						
						kc_l.unreadyPartners.addElement( pos_l );
					}
					
					// if user is referee
					if( kc_l.currentTable.tableId == ChatManager.getInstance().myId ) {
						// roundType 1 gives STATE_SCORED, 2 gives STATE_SECOND_ROLL, and any other
						// value, such as 0 or 3, gives STATE_HOLD.
						if (kc_l.roundType == 1) {
							KnobelController.getInstance().state = KnobelController.getInstance().STATE_SCORED;							
						}
						else if (kc_l.roundType == 2) {
							KnobelController.getInstance().state = KnobelController.getInstance().STATE_SECOND_ROLL;														
						} else {
							KnobelController.getInstance().state = KnobelController.getInstance().STATE_HOLD;							
						}
						
						KnobelController.getInstance().setActivity( KnobelController.getInstance().activity );
					}
					
					break;
				}
				// Overwrites the first 19 dice entries of the seat found for the given id; exactly
				// 19 ints follow the seat id on the wire.
				case 200:{
					c_l = in_p.readInt();
					
					knobelTable_l = kc_l.findSeat(c_l);
					
					for( int i = 0; i < 19; i++ ) {
						knobelTable_l.dice[i] = in_p.readInt();
						new StringBuilder().append(i).append(" >  ").append(knobelTable_l.dice[i]);
					}
					
					break;	
				}
				case 210 :{
					kc_l.statusText = in_p.readUTF();			
					
					// A table whose owner has limit > 0 goes to STATE_RESERVED. Otherwise the game
					// becomes STATE_EXITED unless it is already STATE_LEFT, and STATE_EXITED makes
					// the check at the top drop every later packet except type 100.
					if (kc_l.owner.limit > 0) {
						kc_l.state = kc_l.STATE_RESERVED;
					} else if (kc_l.state != kc_l.STATE_LEFT){
						kc_l.state = kc_l.STATE_EXITED;
					}
					
					if( kc_l.activity != null ) {
						kc_l.activity.setControlsEnabled( false, false );
					}
					
					kc_l.stopTimer();
					
					// referee player
					kc_l.currentTable = null;
					
					break;
				}
				case 220: {
					kc_l.showStatus( in_p.readUTF() );
					/*
					 * specific part
					 */
					
					kc_l.statusText = kc_l.statusMessage;
					// The status text keeps the message just shown, and the game is marked
					// finished with its controls off.
					KnobelController.getInstance().state = KnobelController.getInstance().STATE_FINISHED;
					
					if( kc_l.activity != null ) {
						kc_l.activity.setControlsEnabled( false, false );
						
						/*
						 * advertisement
						 */
						
						if( !ChatManager.getInstance().isHidden() && !ChatManager.getInstance().isPremium ) {
							// Counts finished games only when an activity is attached and the user
							// is neither hidden nor premium. When the count reaches
							// knobelGamesUntilAd, it restarts at 0 and an ad is shown; with a
							// limit of 3, ads follow the third, sixth and ninth counted games.
							boolean do_adv_l = false;
							
							ChatManager cm_l = ChatManager.getInstance();
							cm_l.adCounter++;
							
							if( cm_l.adCounter >= cm_l.knobelGamesUntilAd ) {
								cm_l.adCounter = 0;
								do_adv_l = true;
							}
							
							if( do_adv_l ) {
								ChatManager.getAdManager( kc_l.activity ).showAd( false );
							}
						}
					}
					
					// As in 210, the timer stops and currentTable is cleared, so no player is
					// current once the game ends.
					kc_l.stopTimer();
					
					// referee player
					kc_l.currentTable = null;
					
					break;
				}
				case 230: {
					kc_l.showStatus( in_p.readUTF() );
					break;
				}
				case 240: {
					// The target id is read to consume it, and the status text follows it.
					int targetId_l = in_p.readInt();					
					kc_l.showStatus( in_p.readUTF() );
					
					if( kc_l.activity != null ) {
						/*
						 * own finish
						 */
						
						if( ChatManager.getInstance().soundInGames ) {		
							// Plays the applause, restarts it 100 ms after the first end and
							// releases the player after the second end, in the same way as the
							// beep in 110.
							MediaPlayer mp = MediaPlayer.create(kc_l.activity,R.raw.applaus);
							if( mp != null ) {
								mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
									@Override
									public void onCompletion(MediaPlayer mp_p) {
										new Handler().postDelayed(new Runnable()
										{
											@Override
											public void run()
											{
												mp_p.start();
											}
										}, 100);
									
									
										mp_p.setOnCompletionListener(new ControllerPlayerReleaseListener(kc_l));
									}								
								});
								mp.start();
							}
						}
					}
					
					break;
				}
				case 300: {
					String name_l = in_p.readUTF();
					int oldId_l = in_p.readInt();
					int newId_l = in_p.readInt();
					
					KnobelTable table_l;
					boolean ok_l = false;
					// Only the first seat holding the old id takes the new one; ok_l records
					// whether any seat matched, which picks the log text.
					for( int i = 0; i < kc_l.seats.size(); i++ ) {
						table_l = kc_l.seats.elementAt( i );
						
						if( table_l.id == oldId_l ) {
							table_l.id = newId_l;
							
							ok_l = true;
							break;
						}
					}
					
					if( ok_l ) {
						new StringBuilder( "> knobel : user(" ).append(name_l)
						.append( ") reconnected in current game." ); 
					}
					else {
						new StringBuilder( "> knobel : user(" ).append(name_l)
						.append( ") reconnected in current game but an error occured." ); 
					}
					
					break;
				}
				
				// Marks the given seat as open and the player with that id as stopped; type 100
				// clears the stopped flag again at the next game start.
				case 310: {
					int seat = in_p.readInt();
					kc_l.showStatus(in_p.readUTF());
					
					KnobelTable table_l = kc_l.findSeat(seat);
					table_l.open = true;
					
					PhoenixTable profile_l = kc_l.connection.findTableById(seat,kc_l.connection.players);
					profile_l.stopped = true;
				
					break;
				}
				default: {
					new StringBuilder( "# knobel : unknown request(" ).append( type_l )
					.append( ")" ); 
				}
			}
		}
		catch( Exception e_l ) {
			
		}

		if (kc_l.activity != null)
			kc_l.activity.refreshView();
	}

	/**
	 * The ranking id is matched against roundSizes, so 4 selects slot 1, and an id not in the
	 * table, such as 7, falls back to slot 0. The own header comes first: name, slots,
	 * playerCount, minAmount and factor. Then comes a count and that many entries of id, name,
	 * points, games and factor, added to a freshly cleared list.
	 */
	@Override
	public final void handleStatisticsData(DataInputStream in_p){
		try {
			int rankingId = in_p.readInt(); 
			
			int tl = 0;
			for (int i=0;i<roundSizes.length;i++) {
				if (roundSizes[i] == rankingId) {
					tl = i;
					break;
				}
			}
			
			// get own ranking 
			rankings[tl].name = in_p.readUTF();
			rankings[tl].slots = in_p.readInt();
			rankings[tl].playerCount = in_p.readInt();
			rankings[tl].minAmount = in_p.readInt();
			rankings[tl].factor = in_p.readFloat();

			new StringBuilder( "> own ranking : " ).append(rankings[tl].minAmount)
			.append( " points in " ).append(rankings[tl].playerCount).append(" games.") ; 
			
			rankingLists[tl].removeAllElements();
			
			// ranking count
			int r_l = in_p.readInt();

			for( int i = 0; i < r_l; i++ ) {
				// userId
				int id_l = in_p.readInt();
				String name_l = in_p.readUTF();
				int points_l = in_p.readInt();
				int games_l = in_p.readInt();
				float fac_l = in_p.readFloat();
				rankingLists[tl].addElement(
						new KnobelTable(id_l, name_l, points_l, games_l, fac_l, rankingId,(i+1)) );
				
				// An entry whose name equals myNickname, ignoring case, sets slots to its 1-based
				// place, so third in the list gives 3. Without a match, slots keeps the value read
				// from the header.
				if (ChatManager.getInstance().myNickname.equalsIgnoreCase(name_l)) {
					rankings[tl].slots = (i+1);
				}				
			}
			
		}
		catch( Exception e_l ) {
			
		}
	}
	
	/**
	 * Chooses the slot the same way as handleStatisticsData. The header gives title, name, count,
	 * low and ratio, and each entry then carries eleven ints, four name and point pairs, and a
	 * full flag.
	 */
	@Override
	public final void handleAchievementData(DataInputStream in_p){
		try {
			int rankingId = in_p.readInt(); 

			int tl = 0;
			for (int i=0;i<roundSizes.length;i++) {
				if (roundSizes[i] == rankingId) {
					tl = i;
					break;
				}
			}
			
			statistics[tl].title = in_p.readUTF();
			statistics[tl].name = in_p.readUTF();
			
			statistics[tl].count = in_p.readInt();
			statistics[tl].low = in_p.readInt();
			statistics[tl].ratio = in_p.readFloat();
			
			statisticsLists[tl].removeAllElements();
			
			int r_l, c_l = 0, minAmount = 0;
			// receive statistic count
			int playerCount = 0;
			r_l = in_p.readInt();
			int id_1,id_2, id_3, id_4;
			String name_1;
			int points_1;
			int st_1,st_2,st_3,st_4,tst_1,tst_2,tst_3;
			Vector nameList,pointList;
			for( int i = 0; i < r_l; i++ ) {
				// The read order changes between pairs: id then st for the first two, st then id
				// for the last two. The constructor receives them in that same order.
				id_1 = in_p.readInt();
				st_1 = in_p.readInt();
				id_2 = in_p.readInt();
				st_2 = in_p.readInt();
				
				st_3 = in_p.readInt();
				id_3 = in_p.readInt();
				st_4 = in_p.readInt();
				id_4 = in_p.readInt();		
				
				tst_1 = in_p.readInt();
				tst_2 = in_p.readInt();
				tst_3 = in_p.readInt();
				
				nameList = new Vector();
				pointList = new Vector();
				
				for( c_l = 0; c_l < 4; c_l++ ) {
					name_1 = in_p.readUTF();
					points_1 = in_p.readInt();
					
					nameList.addElement(name_1);
					pointList.addElement(new Integer(points_1));
					
					// Points are summed over every pair whose name matches the header name,
					// ignoring case. If that name appears twice with 5 and 7 points, minAmount
					// becomes 12 and playerCount 2; these totals replace the header values only
					// after all entries are read.
					if (statistics[tl].name.equalsIgnoreCase(name_1)) {
						minAmount += points_1;
						playerCount++;
					}
				}

				boolean full_l = in_p.readBoolean();
				
				statisticsLists[tl].addElement(new KnobelTable(rankingId, statistics[tl].name,
						id_1, st_1, id_2, st_2,
						st_3, id_3, st_4, id_4,
						tst_1, tst_2, tst_3,
						nameList,pointList, full_l) );
			}
			
			statistics[tl].minAmount = minAmount;
			statistics[tl].playerCount = playerCount;
			
			new StringBuilder( "received " ).append(r_l).append(" statistic entroies for " )
			.append(statistics[tl].title); 
			
		}
		catch( Exception e_l ) {
		
		}
	}
	
	
	
	/**
	 * One list per slot; index i belongs to roundSizes[i].
	 */
	Vector[] statisticsLists = new Vector[3];
	Vector[] rankingLists = new Vector[3];
	
	int[] roundSizes = new int[]{10, 4, 1};
	/**
	 * Per-slot header records, filled in place by each packet rather than replaced.
	 */
	KnobelTable[] rankings = new KnobelTable[3];
	KnobelTable[] statistics = new KnobelTable[3];
}
