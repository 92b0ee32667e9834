/*
 * Lets the user write an article for the rubric given in the intent and post it. When isHidden is
 * true the text field and send button are shown; otherwise only a button leading to
 * BecomeInhabitantFragmentActivity is. createArticle sends the trimmed text to the server and
 * publishes a local copy with article id -1 through the shared event bus. An open article list
 * therefore shows it at the top without waiting for the server, and then this screen closes.
 */
package de.jaltavik.mobile.android.base.newspaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.BecomeInhabitantFragmentActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

/**
 * create new article of type rubric
 */
public class NewsPaperEnterArticleActivity extends Activity {
	private static final String TAG = NewsPaperEnterArticleActivity.class.getName();
	
	private int rubric;
	private EditText inputField;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_paper_create_article);
		// The rubric string comes from the list activity; if it is missing or not a number,
		// finish() is requested but the setup below still runs with rubric 0.
		try { rubric = Integer.parseInt(getIntent().getStringExtra("rubric")); }
		catch(final Exception e) { finish(); }
		
		final TextView chatiquetteView = (TextView)findViewById(R.id.create_newspaper_chatiquette);
		chatiquetteView.setText(R.string.news_paper_chatiquette);
		
		// The rubric is used directly as index into newspaperEntries; a positive last value is
		// shown as a money amount, together with newspaperPrice, ahead of the usual text.
		final ArticleRange entry = ChatManager.getInstance().newspaperEntries.elementAt(rubric);
		if(entry.last > 0)
			chatiquetteView.setText(getString(R.string.news_paper_amount_description, ChatManager.formatMoneyEuro(entry.last), ChatManager.getInstance().newspaperPrice + "") + "\n" + getString(R.string.news_paper_chatiquette));
		
		final TextView headerView = (TextView)findViewById(R.id.create_newspaper_header);
		headerView.setVisibility(ChatManager.getInstance().isHidden()? View.VISIBLE : View.INVISIBLE);
		
		inputField = (EditText)findViewById(R.id.create_newspaper_edit);
		inputField.setVisibility(ChatManager.getInstance().isHidden()? View.VISIBLE : View.GONE);
		
		final Button cardButton = (Button)findViewById(R.id.create_newspaper_sendButton);
		cardButton.setVisibility(ChatManager.getInstance().isHidden()? View.VISIBLE : View.GONE);
		
		final Button inhabitantButton = (Button)findViewById(R.id.create_newspaper_inhabitantButton);
		inhabitantButton.setVisibility(ChatManager.getInstance().isHidden()? View.GONE : View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		ChatManager.getInstance().currentActivity = this;
		// Unlike the list activity, the backdrop below is set in every case, including when logon
		// or payment is opened.
		if(ConnectionService.getInstance().shouldForceLogon())
			ChatManager.getInstance().openLogon();
		else if(ChatManager.getInstance().isSpecialHidden()) ChatManager.getInstance().showPaymentActivity(this);
		
		((LinearLayout)findViewById(R.id.linearLayout1)).setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStart() {
		MainApplication mainApplication = (MainApplication)getApplication();
		mainApplication.sendScreenView("NewsPaperEnterArticle");		
		super.onStart();
	}
	
	public void createArticle(final View view) {
		if(ChatManager.getInstance().isHidden()) {
			final String text = inputField.getText().toString().trim();
			// Blank or whitespace-only input does nothing and leaves the screen open.
			if(text.length() > 0) {
				ConnectionService.getInstance().keepAliveSender.sendCreateNewsArticle(rubric, text);
				
				final Article article = new Article();
				article.articleId = -1;
				article.rubric = rubric;
				article.text = text;
				article.sender = ChatManager.getInstance().myNickname;
				final int minutes = ChatManager.getInstance().currentMinute;
				final int hours = ChatManager.getInstance().currentHour;
				final int days = ChatManager.getInstance().serverDay;
				final int months = ChatManager.getInstance().serverMonth;
				final int years = ChatManager.getInstance().serverYear;
				// Minutes and months are padded to two digits, hours and days are not: hour 9,
				// minute 5, day 3, month 7 give "9:05  3.07." followed by the year.
				article.created = hours + (minutes < 10? ":0" : ":") + minutes + "  " + days + (months < 10? ".0" : ".") + months + "." + years;
				ChatManager.getInstance().eventBus.notifyNewspaper(article);
				
				InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is dismissed using the field's window token before the activity
				// closes.
				inputManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
				
				finish();
			}
		}
		else
			becomeInhabitant(null);
	}
	
	public void becomeInhabitant(final View view) {
		final Intent intent = new Intent(this, BecomeInhabitantFragmentActivity.class);
		startActivity(intent);
	}
}
