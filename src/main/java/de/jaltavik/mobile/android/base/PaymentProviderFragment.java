/*
 * Account screen for payments, hosted either by MainDrawerActivity or by
 * SelectPaymentProviderActivity. onAttach records which host it has, and that choice decides which
 * activity logout uses, whether the side-menu bar is hidden and whether the message counter is
 * refreshed. onCreateView inflates the layout and routes every button click through onClick, which
 * opens the deposit, transaction-list or free-credits screens, logs out, or opens the drawer.
 * onResume reads state from the ChatManager singleton. It forces a logon when the connection asks
 * for one; otherwise it fills the balance and subscription text for hidden accounts, or closes the
 * provider activity.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.Calendar;

public class PaymentProviderFragment extends Fragment implements View.OnClickListener, MainDrawerActivity.RefreshableFragment
{
	private Button payButton;
	private Button showTransactionsButton;
	private Button logoutButton;

	/**
	 * At most one of mainDrawer and providerActivity is set, by onAttach; both stay null for any
	 * other host.
	 */
	private MainDrawerActivity mainDrawer;
	private SelectPaymentProviderActivity providerActivity;
	private String providerName;

	private RelativeLayout sideMenuButton;
	private TextView sideMenuCounterText;
	private RelativeLayout sideMenuCounter;

	private TextView supersonicHeader;
	private Button supersonicButton;



	private static final String logTag = PaymentProviderFragment.class.getName();
	private View rootView;
	
	/**
	 * Handle a click event for any of the top level activity buttons
	 */
	@Override
	public void onClick(View paramView)
	{
		// See if the payButton was clicked. If it was then go to the DepositActivity
		if (paramView == this.payButton)
		{
			startActivity(new Intent(getActivity(), DepositActivity.class));
		}
		// See if the showTransactionsButton was clicked. If it was then show the activity that
		// displays previous transactions
		else if (paramView == this.showTransactionsButton)
		{
			startActivity(new Intent(getActivity(), BankTransactionsListActivity.class));
		}
		// See if the logoutButton was clicked. If it was then execute a logout.
		else if (paramView == this.logoutButton)
		{
			// Logout needs an activity: the drawer host is preferred, and the provider activity is
			// used when there is no drawer.
			ChatManager.getInstance().logout((mainDrawer != null) ? mainDrawer : providerActivity);
		}
		else if (paramView == sideMenuButton)
			mainDrawer.openDrawer();
		else if (paramView == supersonicButton)
		{
			startActivity(new Intent(getActivity(), SuperSonicFreeCreditsActivity.class));
		}
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// instanceof guards each cast, so each branch assigns only the field matching the host
			// type.
			if (activity instanceof MainDrawerActivity)  {
				mainDrawer = (MainDrawerActivity) activity;
				mainDrawer.closeDrawer();
			} else 
				if (activity instanceof SelectPaymentProviderActivity) {
					providerActivity = (SelectPaymentProviderActivity) activity;
					providerName = providerActivity.needed;
				}
		} catch (ClassCastException e) {
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root element's layout_ attributes from XML are not
		// resolved against the container.
		View view = inflater.inflate(R.layout.select_payment_provider, null);
		rootView = view;
		
		this.payButton = ((Button) rootView.findViewById(R.id.select_payment_pay_button));
		this.payButton.setOnClickListener(this);
		this.showTransactionsButton = ((Button) rootView.findViewById(R.id.select_payment_show_transactions_button));
		this.showTransactionsButton.setOnClickListener(this);
		this.logoutButton = ((Button) rootView.findViewById(R.id.select_payment_logout_button));
		this.logoutButton.setOnClickListener(this);

		sideMenuButton =(RelativeLayout) rootView.findViewById(R.id.side_menu_button);
		sideMenuButton.setOnClickListener(this);

		sideMenuCounter = (RelativeLayout) rootView.findViewById(R.id.side_menu_counter);
		sideMenuCounterText = (TextView) rootView.findViewById(R.id.side_menu_counter_text);

		supersonicHeader = (TextView) rootView.findViewById(R.id.select_payment_supersonic_header);
		supersonicButton = (Button) rootView.findViewById(R.id.select_payment_supersonic_button);
		supersonicButton.setOnClickListener(this);
		
		return rootView;
	}
	
	public void onResume()
	{
		// note: get the current Activity before doing the logon! Otherwise we might get logged in but the activity is not yet set!!!
		ChatManager.getInstance().currentActivity = getActivity();
		
		// Re-connect to the chat server if needed
		if ((ConnectionService.getInstance().shouldForceLogon()))
			ChatManager.getInstance().openLogon();
		
		else
		{
			TextView localTextView = (TextView) rootView.findViewById(R.id.select_payment_header_text);
			Button localButton = (Button) rootView.findViewById(R.id.select_payment_show_transactions_button);
			
			
			// Only hidden accounts get status text. A special-hidden account sees
			// inhabitantHasToPayText; any other hidden account sees its balance plus the
			// subscription date.
			if (ChatManager.getInstance().isHidden())
			{
				if(ChatManager.getInstance().isSpecialHidden())
					localTextView.setText(ChatManager.getInstance().inhabitantHasToPayText);
				else {
					String str0 = this.getString(R.string.your_account_balance_amounts_to, ChatManager.formatMoneyCr(ChatManager.getInstance().getTotalCount()));
					String str1 = "\n"+this.getString(R.string.your_subsription_is_valid_until,DateFormat.getDateFormat(getActivity()).format(ChatManager.getInstance().calendar.getTime()));
					// When the subscription calendar's year is 1970 the date line is dropped and
					// only the balance shows. For any other year the two strings are joined by the
					// leading newline in str1.
					int i = ChatManager.getInstance().calendar.get(Calendar.YEAR);
					if (i == 1970)
						str1 = "";
					localTextView.setText(str0 + str1);
				}
				
				
				localButton.setVisibility(View.VISIBLE);
				
				// This runs only inside the isHidden branch, so the condition reduces to
				// isSpecialHidden: the logout button shows only for special-hidden accounts.
				this.logoutButton.setVisibility(((ChatManager.getInstance().isHidden() && ChatManager.getInstance().isSpecialHidden())) ? View.VISIBLE : View.GONE);
			}

			else if (this.providerActivity != null)
				this.providerActivity.finish();
		}		
		// Runs whether or not a logon was forced, so the free-credits header and button always
		// follow the ChatManager flag.
		supersonicHeader.setVisibility((ChatManager.getInstance().superSonicEnabled)?View.VISIBLE:View.GONE);
		supersonicButton.setVisibility((ChatManager.getInstance().superSonicEnabled)?View.VISIBLE:View.GONE);
		
		// Set the background!
		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
		@SuppressWarnings("deprecation")
		Drawable draw = ChatManager.getInstance().getBackdrop(getResources());
		layout.setBackgroundDrawable(draw);
		
		// Under the provider activity the side-menu bar is hidden and the counter is left alone;
		// under any other host refreshContent updates the counter views.
		if (this.providerActivity != null)
			((RelativeLayout) rootView.findViewById(R.id.side_menu_application_bar)).setVisibility(View.GONE);
		else
			refreshContent();
		
		if (this.mainDrawer != null)
			this.mainDrawer.closeDrawer();

		super.onResume();
	}
		
	public void onStart() {
		
		MainApplication application = (MainApplication) getActivity().getApplication();
		// Reports a screen view under this name to the application each time the fragment starts.
		application.sendScreenView("SelectPaymentProviderFragment");
		
		super.onStart();
	}
	
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public final void refreshContent() 
	{
		// Hands the counter layout and its text view to ChatManager; both are found in
		// onCreateView, so this must not run before the view exists.
		ChatManager.getInstance().updateMessageBullet(sideMenuCounter, sideMenuCounterText);
	}

}
