/*
 * Walks the newspaper from logon to a written article: the news row of the drawer, a rubric in the
 * rubric list, the article screen and the article list refreshed from the server. openRubric is
 * the shared step that finds a rubric row by its text and returns the article list it starts;
 * NewspaperGuestTest calls it as well. At the end the test opens the rubric a third way, by a
 * touch on the rubric's icon.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.jaltavik.mobile.android.base.newspaper.NewsPaperArticleListActivity;
import de.jaltavik.mobile.android.base.newspaper.NewsPaperEnterArticleActivity;
import standin.StandInServers;

/** The newspaper jobs, from the start: logon, the drawer's newspaper row, a rubric, an article written. */
@RunWith(RobolectricTestRunner.class)
public class NewspaperJobsTest {

    private StandInServers servers;

    @Before
    public void startServers() throws Exception {
        servers = AppDriver.startServers();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    /** Taps the rubric row of that name in the rubric list and returns the article list it opens. */
    static NewsPaperArticleListActivity openRubric(MainDrawerActivity drawer, String name) throws Exception {
        // The rubric list fills asynchronously, so the rubric's name must be drawn somewhere in
        // the window before the list's children are searched.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(drawer.getWindow().getDecorView()).contains(name)));
        ListView list = (ListView) drawer.findViewById(android.R.id.list);
        // Only the children the list has drawn are searched, so the rubric must be on screen; a
        // row below the visible part would not be clicked and the assert after follow would fail.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(name)) list.getChildAt(i).performClick();
        }
        // follow picks up the screen that the click started from the drawer; the assert fails when
        // no row was clicked.
        ActivityController<NewsPaperArticleListActivity> articles = AppDriver.follow(drawer, NewsPaperArticleListActivity.class);
        assertNotNull(articles);
        return articles.get();
    }

    @Test
    public void anArticleWrittenInARubricIsListedThereFromTheServer() throws Exception {
        MainDrawerActivity drawer = AppDriver.logOn("anna", "anna123").get();
        SettingsJobsTest.openDrawerRow(drawer, R.string.sidebar_news, android.R.id.list);
        String rubric = drawer.getString(R.string.rubric_international);
        NewsPaperArticleListActivity list = openRubric(drawer, rubric);

        list.findViewById(R.id.newspaper_article_list_createButton).performClick();
        NewsPaperEnterArticleActivity enter = AppDriver.follow(list, NewsPaperEnterArticleActivity.class).get();
        AppDriver.type((EditText) enter.findViewById(R.id.create_newspaper_edit), "Who plays Skat tonight?");
        enter.findViewById(R.id.create_newspaper_sendButton).performClick();
        // The enter screen closes right after sending, and the article then appears in the list
        // that is already open.
        assertTrue(enter.isFinishing());
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(list.getListView()).contains("Who plays Skat tonight?")));

        // opened again, the rubric lists the article as the server keeps it
        NewsPaperArticleListActivity again = openRubric(drawer, rubric);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(again.getListView()).containsAll(Arrays.asList("anna", "Who plays Skat tonight?"))));

        // a finger on the rubric's icon opens the rubric as well
        ListView rubrics = (ListView) drawer.findViewById(android.R.id.list);
        for (int i = 0; i < rubrics.getChildCount(); i++) {
            if (!AppDriver.texts(rubrics.getChildAt(i)).contains(rubric)) continue;
            // Only the row carrying the rubric's name gets here, and its icon is looked up inside
            // that row.
            View icon = rubrics.getChildAt(i).findViewById(R.id.newspaper_rubric_image);
            int[] at = new int[2], origin = new int[2];
            icon.getLocationInWindow(at);
            rubrics.getLocationInWindow(origin);
            // Coordinates are taken relative to the list because the touch is delivered to the
            // list: with the icon at (16, 240) in the window, the list at (0, 200) and a 48 by 48
            // icon, the touch lands at x 40, y 64.
            float y = at[1] - origin[1] + icon.getHeight() / 2f;
            AppDriver.touch(rubrics, at[0] - origin[0] + icon.getWidth() / 2f, y, y);
        }
        // Runs the queued main-thread work, so the click that the touch caused has started the
        // article list before follow looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(AppDriver.follow(drawer, NewsPaperArticleListActivity.class));
    }
}
