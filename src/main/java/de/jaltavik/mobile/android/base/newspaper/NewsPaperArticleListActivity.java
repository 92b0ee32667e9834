/*
 * Lists the articles of one rubric, loading them from the server one at a time in pages of
 * pageSize. onCreate reads the rubric from the intent, registers as newspaper listener on the
 * shared Dispatcher and sends the first request. Each matching article arriving through
 * onNewspaper is appended and, until a page is full, triggers the request for the one after it.
 * When the adapter binds a row near the end, onItemShown starts the next page, and articles with
 * id -1 go to the top instead.
 */
package de.jaltavik.mobile.android.base.newspaper;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Dispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.Vector;

public class NewsPaperArticleListActivity extends ListActivity implements Dispatcher.NewspaperListener, ArticleAdapter.Callback {
	private static final String TAG = NewsPaperArticleListActivity.class.getName();
	
	private Vector<Article> articles = new Vector<Article>();
	private ArticleAdapter adapter;
	private int rubric;
	
	/**
	 * Upper bound for request ids: a fetch is sent only for an id below it, and each sent
	 * non-negative id becomes the new bound, so no id is requested twice.
	 */
	private int lastArticleId = 1000000000;
	private int pageSize = 20;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_paper_article_list);
		try {
			rubric = Integer.parseInt(getIntent().getStringExtra("rubric"));
			Dispatcher bus = ChatManager.getInstance().eventBus;
			// The contains check keeps the activity from being added to the listener list more
			// than once.
			if(!bus.newspaperListeners.contains(this))
				bus.newspaperListeners.add(this);
			
			articles.clear();
			fetchArticles(-1);
		}
		catch(final Exception e) {
			// finish() does not return, so the adapter and button below are still set up, with
			// rubric left at 0 if parsing failed.
			finish();
		}
		
		// The adapter wraps the same Vector that onNewspaper fills, so notifyDataSetChanged is
		// enough to show new entries.
		adapter = new ArticleAdapter(this, R.layout.newspaper_article, articles, this);
		setListAdapter(adapter);
		
		((Button)findViewById(R.id.newspaper_article_list_createButton)).setEnabled(!(rubric==10 || rubric==16));
	}
	
	@Override
	public void onResume() {
		ChatManager.getInstance().currentActivity = this;
		if(ConnectionService.getInstance().shouldForceLogon())
			ChatManager.getInstance().openLogon();				
		else if(ChatManager.getInstance().isSpecialHidden()) {
			ChatManager.getInstance().showPaymentActivity(this);
		}
		else {
			LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayout1);
			linearLayout.setBackgroundDrawable(ChatManager.getInstance().getBackdrop(getResources()));
		}

		super.onResume();
	}
	
	@Override
	public void onStart() {
		MainApplication mainApplication = (MainApplication)getApplication();
		mainApplication.sendScreenView("NewsPaperArticleListActivity");
		
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}	
	
	@Override
	protected void onDestroy() {
		ChatManager.getInstance().eventBus.newspaperListeners.remove(this);
		super.onDestroy();
	}
	
	private void fetchArticles(int articleId) {
		// Example: the first call passes -1, which is below 1000000000 and is sent without moving
		// the bound; a later call with 500 is sent and sets the bound to 500, so a repeat call
		// with 500 is skipped.
		if(articleId < lastArticleId) {
			Log.v(TAG, "fetchNewArticle for rubric (" + rubric + ") with articleId (" + articleId + ")");
			ConnectionService.getInstance().keepAliveSender.sendGetNextArticle(rubric, articleId);
			if(articleId >= 0)
				lastArticleId = articleId;
		}
		else
			Log.v(TAG, "SKIPPED fetchNewArticle with last articleId (" + articleId + ") -> lastArticleId is (" + lastArticleId + ")");
	}
	
	@Override
	public final void onNewspaper(Article article) {
		if(article.rubric == rubric) {
			// The -1 id marks an article built locally after posting, so it goes first and
			// triggers no fetch.
			if(article.articleId == -1) {
				articles.insertElementAt(article, 0);
				adapter.notifyDataSetChanged();
			}
			else {
				articles.addElement(article);
				
				// With pageSize 20, sizes 1 to 19 chain the next request off this article's id; at
				// size 20, 40 and so on the chain stops until onItemShown asks for more.
				if((articles.size() % pageSize) != 0) {
					// The list is told of each article it holds, so that a layout while the page
					// loads finds the count it knows.
					adapter.notifyDataSetChanged();
		
					Log.v(TAG, "notifyNewArticle entries.size(): (" + articles.size() + "), fetching next article");
					fetchArticles(article.articleId);
				}
				else {
					Log.v(TAG, "notifyNewArticle entries.size(): (" + articles.size() + "), reloading data");
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	
	@Override
	public final void onArticleFailed() { adapter.notifyDataSetChanged(); }
	
	@Override
	public final void onItemShown(int index) {
		// Example: with 40 articles, binding index 31 gives 31 + 10 = 41 > 40, so the page after
		// the last article is requested; index 30 or lower requests nothing.
		if(index + pageSize / 2 > articles.size())
			fetchArticles(articles.lastElement().articleId);
	}
	
	private void showToast(final String message) { Toast.makeText(this, message, Toast.LENGTH_LONG).show(); }
	
	public void createArticle(final View view) {
		boolean showCreateScreen = false;
		final Profile myUser = ChatManager.getInstance().getMyUser();
		
		// The checks run in order and the first that matches decides; a null profile skips the
		// per-rubric checks and allows the create screen.
		if(!ChatManager.getInstance().isHidden())
			ChatManager.getInstance().showAdvantages(R.string.Advantage_NewsPaper, this);
		else if(ChatManager.getInstance().newsPaperTimeLimit > 0)
			showToast(getString(R.string.news_paper_time_limint, ChatManager.getInstance().newsPaperTimeLimit));
		else if(rubric == 10 || rubric == 16)
			showToast(getString(R.string.news_paper_no_permission));
		else if(myUser != null) {
			if(rubric == 5 && !myUser.isWriteOnly())
				showToast(getString(R.string.news_paper_no_permission));
			else if(rubric == 6 && !myUser.isReadOnly())
				showToast(getString(R.string.news_paper_no_permission));
			else if(rubric == 7 && !myUser.isFullAccess())
				showToast(getString(R.string.news_paper_no_permission));
			else if(rubric == 8 && !myUser.isWriteOnly())
				showToast(getString(R.string.news_paper_no_permission));
			else if(rubric == 9 && !myUser.isReadOnly())
				showToast(getString(R.string.news_paper_no_permission));
			else
				showCreateScreen = true;
		}
		else
			showCreateScreen = true;
		
		if(showCreateScreen) {
			final Intent intent = new Intent(this, NewsPaperEnterArticleActivity.class);
	    	// The rubric goes as a string because the receiving activity parses it with
	    	// Integer.parseInt.
	    	intent.putExtra("rubric", rubric + "");
			startActivity(intent);
		}		
	}
	
	@Override
	public final int getRubric() { return rubric; }	
}
