package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class InfoFragment extends Fragment implements View.OnClickListener,
		MainDrawerActivity.RefreshableFragment {

	private final static String TAG = InfoFragment.class.getName();

	private MainDrawerActivity drawerActivity;
	private View rootView;

	private Button reportProblemButton;
	private RelativeLayout menuButton;
	private RelativeLayout menuCounter;
	private TextView menuCounterText;
	private RelativeLayout countryLayout;
	private ImageView countryImage;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			// This fragment also accepts other hosts; the drawer stays null then and onResume
			// skips closing it.
			if (activity instanceof MainDrawerActivity)  {
				drawerActivity = (MainDrawerActivity) activity;
				drawerActivity.closeDrawer();
			}
		} catch (ClassCastException e) {
		}
	}

	@Override
	public void onClick(final View v) {
		if (v == reportProblemButton) {
			startActivity(new Intent(getActivity(), ReportProblemActivity.class));
		} else if (v == menuButton) {
			// Assumes a drawer host; drawerActivity is null when attached to another activity.
			drawerActivity.openDrawer();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.info, null);
		reportProblemButton = ((Button) rootView
				.findViewById(R.id.info_reportProblemButton));
		reportProblemButton.setOnClickListener(this);
		menuButton = (RelativeLayout) rootView.findViewById(R.id.side_menu_button);
		menuButton.setOnClickListener(this);
		menuCounter = (RelativeLayout) rootView.findViewById(R.id.side_menu_counter);
		menuCounterText = (TextView) rootView.findViewById(R.id.side_menu_counter_text);
		countryLayout = (RelativeLayout) rootView.findViewById(R.id.info_country_layout);
		countryImage = (ImageView) rootView.findViewById(R.id.info_country_image);
		return rootView;
	}

	@Override
	public void onResume() {
		ChatManager.getInstance().currentActivity = this.getActivity();
		if (ConnectionService.getInstance().shouldForceLogon()) {
			ChatManager.getInstance().openLogon();
		} else if (ChatManager.getInstance().isSpecialHidden()) {
			ChatManager.getInstance().showPaymentActivity(getActivity());
		}
		final LinearLayout infoLayout = (LinearLayout) rootView
				.findViewById(R.id.main_Layout);
		infoLayout.setBackgroundDrawable(ChatManager.getInstance()
				.getBackdrop(getResources()));
		refreshContent();

		if (drawerActivity != null) {
			drawerActivity.closeDrawer();
		}

		// Looks up a drawable named after the country code; an unknown code yields resource id 0.
		if (ChatManager.getInstance().countryCode != null) {
			countryImage.setImageResource(getResources()
					.getIdentifier("country_" + ChatManager.getInstance().countryCode, "drawable",
							drawerActivity.getPackageName()));
		} else {
			// Without a country code the German flag is shown.
			countryImage.setImageResource(R.drawable.country_de);
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		((MainApplication) getActivity().getApplication())
				.sendScreenView("InfoActivity");
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public final void refreshContent() {
		ChatManager.getInstance().updateMessageBullet(menuCounter, menuCounterText);
	}

}
