/*
 * Shows one of three user lists from the shared ChatManager (availableUsers, activeUsers,
 * waitingUsers) in a tabbed list, with each list wrapped in its own BankTransactionAdapter. The
 * tab buttons switch the active adapter and mark the chosen tab with a pressed background. Between
 * onStart and onStop this screen is the event bus's refresh listener, and onRefresh tells all
 * three adapters that their data changed. onStart also calls clearAdLists and has the keep-alive
 * sender send a clear-ranking request.
 */
package de.jaltavik.mobile.android.base;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Dispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class BankTransactionsListActivity extends ListActivity implements Dispatcher.RefreshListener {

	private static final String className = BankTransactionsListActivity.class
			.getName();

	private BankTransactionAdapter firstAdapter;
	private BankTransactionAdapter secondAdapter;
	private BankTransactionAdapter thirdAdapter;

	private Button[] tabButtons = new Button[3];

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.bank_transactionslist);

		firstAdapter = new BankTransactionAdapter(this,
				R.layout.bank_transaction_entry,
				ChatManager.getInstance().availableUsers);
		
		secondAdapter = new BankTransactionAdapter(this,
				R.layout.bank_transaction_entry,
				ChatManager.getInstance().activeUsers);
		
		thirdAdapter = new BankTransactionAdapter(this,
				R.layout.bank_transaction_entry,
				ChatManager.getInstance().waitingUsers);
		
		setListAdapter(firstAdapter);

		tabButtons[0] = (Button) this.findViewById(R.id.bank_transactions_select0);
		tabButtons[1] = (Button) this.findViewById(R.id.bank_transactions_select1);
		tabButtons[2] = (Button) this.findViewById(R.id.bank_transactions_select2);

		showTab(0);
	}
	
	@Override
    public void onStart() 
    {
    	((MainApplication) getApplication()).sendScreenView("BankTransactionListActivity");
    	
		// Liste der Bank Transactions neu erzeugen (natuerlich asynchron)
		ChatManager.getInstance().eventBus.refreshListener = this;
		// The listener is set before the lists are cleared and the request is sent, so refresh
		// callbacks that follow reach this screen.
		ChatManager.getInstance().clearAdLists();
		onRefresh();
		ConnectionService.getInstance().keepAliveSender.sendClearRanking();
		
    	super.onStart();
    }
	
	@Override
	protected void onStop() {
		// onRefresh runs directly here, so the adapters see the cleared lists before the listener
		// is dropped.
		ChatManager.getInstance().clearAdLists();
		onRefresh();
		ChatManager.getInstance().eventBus.refreshListener = null;
		super.onStop();
	}
	

	public void select(View view) {
		// The tab button's tag must be the text "0", "1" or "2"; a missing or non-numeric tag
		// throws.
		String target = (String) view.getTag();
		int select = Integer.parseInt(target);
		showTab(select);
	}

	/**
	 * All three buttons are first reset to their normal background, so any value other than 0, 1
	 * or 2 leaves every button unpressed and keeps the current adapter.
	 */
	private void showTab(int select) {

		// buttons, normal
		tabButtons[0]
				.setBackgroundResource(R.drawable.app_table_row05_buttonleft);
		tabButtons[1]
				.setBackgroundResource(R.drawable.app_table_row05_buttoncenter);
		tabButtons[2]
				.setBackgroundResource(R.drawable.app_table_row05_buttonright);

		// buttons, pressed
		switch (select) {
		case 0:
			tabButtons[0]
					.setBackgroundResource(R.drawable.app_table_row05_buttonleft_pressed);
			setListAdapter(firstAdapter);
			break;
		case 1:
			tabButtons[1]
					.setBackgroundResource(R.drawable.app_table_row05_buttoncenter_pressed);
			setListAdapter(secondAdapter);
			break;
		case 2:
			tabButtons[2]
					.setBackgroundResource(R.drawable.app_table_row05_buttonright_pressed);
			setListAdapter(thirdAdapter);
			break;
		}
	}

	@Override
	protected void onResume() {
		ChatManager mainActivity = ChatManager.getInstance();
		mainActivity.currentActivity = this;
		if (ConnectionService.getInstance().shouldForceLogon())
			mainActivity.openLogon();

		LinearLayout backdrop = (LinearLayout) findViewById(R.id.linearLayout1);
		backdrop.setBackgroundDrawable(mainActivity.getBackdrop(getResources()));

		super.onResume();
	}

	@Override
	public void onRefresh() {
		// All three adapters are notified, not only the shown one, so a tab switched to later
		// already reflects the change.
		firstAdapter.notifyDataSetChanged();
		secondAdapter.notifyDataSetChanged();
		thirdAdapter.notifyDataSetChanged();
	}

	
}
