/*
 * Shows the newspaper rubrics as a list inside a MainDrawerActivity, whose drawer it closes on
 * attach and on resume and opens from its side menu button. onCreateView inflates the layout,
 * picks the rubric list by country code and builds the adapter; onActivityCreated attaches it once
 * the ListView exists. onResume, unless a logon or payment screen is opened, refreshes the unread
 * counter and backdrop.
 */
package de.jaltavik.mobile.android.base.newspaper;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.List;
import java.util.Vector;

/**
 * Fragment presenting the newspaper rubrics overview
 */
public class RubricListFragment extends ListFragment implements View.OnClickListener, MainDrawerActivity.RefreshableFragment {
	private static final String TAG = RubricListFragment.class.getName();
	
	private MainDrawerActivity drawerActivity;
	private RubricAdapter rubricAdapter;
	private RelativeLayout sideMenuButton;
	private RelativeLayout sideMenuCounter;
	private TextView sideMenuCounterText;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Keeps the host for later drawer calls; a host of any other type is rejected with a
			// ClassCastException naming it.
			drawerActivity = (MainDrawerActivity)activity;
			drawerActivity.closeDrawer();
		}
		catch (ClassCastException ex) { throw new ClassCastException(activity.toString() + " must be a MainDrawerActivity"); }
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    	final View view = inflater.inflate(R.layout.news_paper_rubric_list, null);
		
		sideMenuButton = (RelativeLayout)view.findViewById(R.id.side_menu_button);
		// The fragment itself handles clicks on the side menu button; see onClick.
		sideMenuButton.setOnClickListener(this);
		sideMenuCounter = (RelativeLayout)view.findViewById(R.id.side_menu_counter);
		sideMenuCounterText = (TextView)view.findViewById(R.id.side_menu_counter_text);		
		
		final int resourceListItem = R.layout.newspaper_rubric;
		final List<Rubric> rubrics;
				
		// A country code of "de", in any letter case, selects the larger German list; every other
		// code gets the two international rubrics.
		if(ChatManager.getInstance().getCountryCode().equalsIgnoreCase("de")) {
			// The lists are static on Rubric and built only once, on the first view creation, so
			// later fragments reuse the same Vector and the names resolved then.
			if(Rubric.germanRubrics == null) {
				Rubric.germanRubrics = new Vector<Rubric>();
				// Entries appear in the order added here, not by id; each id is later passed minus
				// one to the article list, so id 1 opens rubric 0.
				Rubric.germanRubrics.add(new Rubric(11, ChatManager.getInstance().getContext().getString(R.string.rubric_officially), R.drawable.newspaper_icon_offizielles));
				Rubric.germanRubrics.add(new Rubric(1, ChatManager.getInstance().getContext().getString(R.string.rubric_eden_news), R.drawable.newspaper_icon_edennews));
				Rubric.germanRubrics.add(new Rubric(3, ChatManager.getInstance().getContext().getString(R.string.rubric_game_news), R.drawable.newspaper_icon_spielenews));
				Rubric.germanRubrics.add(new Rubric(13, ChatManager.getInstance().getContext().getString(R.string.rubric_jokes), R.drawable.newspaper_icon_witze));
				Rubric.germanRubrics.add(new Rubric(14, ChatManager.getInstance().getContext().getString(R.string.rubric_socccer), R.drawable.newspaper_icon_fussball));
				Rubric.germanRubrics.add(new Rubric(15, ChatManager.getInstance().getContext().getString(R.string.rubric_recipes), R.drawable.newspaper_icon_rezepte));
				Rubric.germanRubrics.add(new Rubric(2, ChatManager.getInstance().getContext().getString(R.string.rubric_business_contacts), R.drawable.newspaper_icon_dollar));
				Rubric.germanRubrics.add(new Rubric(12, ChatManager.getInstance().getContext().getString(R.string.rubric_job_market), R.drawable.newspaper_icon_stellenmarkt));
				Rubric.germanRubrics.add(new Rubric(4, ChatManager.getInstance().getContext().getString(R.string.rubric_sales), R.drawable.newspaper_icon_verkaeufe));
				Rubric.germanRubrics.add(new Rubric(5, ChatManager.getInstance().getContext().getString(R.string.rubric_miscellaneous), R.drawable.newspaper_icon_fragezeichen));
				Rubric.germanRubrics.add(new Rubric(16, ChatManager.getInstance().getContext().getString(R.string.rubric_suggestions), R.drawable.newspaper_icon_idee));
				Rubric.germanRubrics.add(new Rubric(18, ChatManager.getInstance().getContext().getString(R.string.rubric_international), R.drawable.newspaper_icon_international));
				Rubric.germanRubrics.add(new Rubric(6, ChatManager.getInstance().getContext().getString(R.string.rubric_she_looking_for_him), R.drawable.newspaper_icon_siesuchtihn));
				Rubric.germanRubrics.add(new Rubric(7, ChatManager.getInstance().getContext().getString(R.string.rubric_he_looking_for_her), R.drawable.newspaper_icon_ersuchtsie));
				Rubric.germanRubrics.add(new Rubric(8, ChatManager.getInstance().getContext().getString(R.string.rubric_couple_looking_for_couple), R.drawable.newspaper_icon_paarsuchtpaar));
				Rubric.germanRubrics.add(new Rubric(9, ChatManager.getInstance().getContext().getString(R.string.rubric_she_looking_for_her), R.drawable.newspaper_icon_siesuchtsie));
				Rubric.germanRubrics.add(new Rubric(10, ChatManager.getInstance().getContext().getString(R.string.rubric_he_lookking_for_him), R.drawable.newspaper_icon_ersuchtihn));
			}
			
			rubrics = Rubric.germanRubrics;
		}
		else {
			if(Rubric.internationalRubrics == null) {
				Rubric.internationalRubrics = new Vector<Rubric>();
				// Seventeen German rubrics versus two here; id 18 appears in both lists.
				Rubric.internationalRubrics.add(new Rubric(17, ChatManager.getInstance().getContext().getString(R.string.rubric_officially), R.drawable.newspaper_icon_offizielles));
				Rubric.internationalRubrics.add(new Rubric(18, ChatManager.getInstance().getContext().getString(R.string.rubric_international), R.drawable.newspaper_icon_international));
			}
			
			rubrics = Rubric.internationalRubrics;
		}
    	
		final FragmentActivity mActivity = getActivity();       
		// The adapter is only created here; it is set on the list in onActivityCreated, when
		// getListView can return the ListView.
		rubricAdapter = new RubricAdapter(mActivity, resourceListItem, rubrics);
		return view;
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	// Item focus is enabled because each rubric row makes itself focusable and clickable in
    	// RubricAdapter.
    	getListView().setItemsCanFocus(true);
    	setListAdapter(rubricAdapter);
    	
        super.onActivityCreated(savedInstanceState);
    }
	
	@Override
	public void onResume() {
		ChatManager.getInstance().currentActivity = getActivity();
		// Same order as the article screens: forced logon first, then the payment screen, and only
		// otherwise the counter refresh and backdrop.
		if(ConnectionService.getInstance().shouldForceLogon())
			ChatManager.getInstance().openLogon();				
		else if(ChatManager.getInstance().isSpecialHidden()) ChatManager.getInstance().showPaymentActivity(getActivity());
		else {
			refreshContent();
			((LinearLayout)getView().findViewById(R.id.linearLayout1)).setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));
		}
		
		// The drawer is closed on every resume, whichever branch ran above, as long as onAttach
		// stored the host.
		if(drawerActivity != null){
			drawerActivity.closeDrawer();
		}

		super.onResume();
	}
	
	@Override
	public void onStart() {
		MainApplication mainApplication = (MainApplication)getActivity().getApplication();
		mainApplication.sendScreenView("NewsPaperRubricListFragment");
		
		super.onStart();
	}
	
	@Override
	public final void refreshContent(){ ChatManager.getInstance().updateMessageBullet(sideMenuCounter, sideMenuCounterText); }
	
	/**
	 * Opens the drawer when the side menu button, registered in onCreateView, is clicked; other
	 * views are ignored.
	 */
	@Override
	public void onClick(View v) { if(v == sideMenuButton){ drawerActivity.openDrawer(); } }
}
