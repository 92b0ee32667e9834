/*
 * Helpers that take the user to the Canasta screens and play there. They log anna on and pick the
 * drawer's Canasta row, reach the shared CanastaClient through ChatManager, wait while advancing
 * the main looper's clock, find table rows and buttons by their texts, and play own turns by
 * touches at computed positions until the game's result. Tests call openCanasta first; the other
 * helpers read the client and views that flow leaves behind.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.canasta.CanastaClient;
import de.jaltavik.mobile.android.base.canasta.game.CanastaGame;
import de.jaltavik.mobile.android.base.canasta.game.CanastaGameActivity;
import de.jaltavik.mobile.android.base.canasta.model.Table;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;

/**
 * The user's way to the Canasta screens. The Canasta client lives as long as the process and logs
 * on to its service once per chat session, so each Canasta test class holds one flow.
 */
final class CanastaDriver {

    /** Logs anna on and picks the drawer's Canasta row, as the user does. */
    static MainDrawerActivity openCanasta() throws Exception {
        // logOn returns the drawer's controller, or null when the log-on fails, so the assertion
        // stops early.
        ActivityController<MainDrawerActivity> main = AppDriver.logOn("anna", "anna123");
        assertNotNull(main);
        MainDrawerActivity drawer = main.get();
        ListView rows = (ListView) drawer.findViewById(R.id.left_drawer);
        // The row's position is the index of the Canasta label within the side menu's entries, so
        // reordering the menu needs no change here.
        int position = Arrays.asList(drawer.getResources().getStringArray(R.array.side_menu_entries))
                .indexOf(drawer.getString(R.string.sidebar_canasta));
        // performItemClick with a null view selects the row as a tap would, at the given position
        // and id.
        rows.performItemClick(null, position, position);
        return drawer;
    }

    /**
     * The client is the one ChatManager keeps for the process, so its game and table outlive any
     * screen.
     */
    static CanastaClient client() {
        return ChatManager.getInstance().canastaGame;
    }

    /** Like AppDriver.waitFor (up to ~20 s), and lets the clock run, so that card flights land. */
    static boolean play(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the paused main looper by 100 ms and sleeps 25 ms; 800 rounds give
        // about 20 s of real time and 80 s of looper time.
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(25);
        }
        return false;
    }

    /** The table list row that shows this player; null if none. */
    static View tableRow(Activity drawer, String name) {
        ListView list = (ListView) drawer.findViewById(R.id.canasta_tablelist_view);
        // getView with no view to reuse builds each row afresh; only rows tagged with a Table
        // count, and the first whose texts contain the name is returned.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View child = list.getAdapter().getView(i, null, list);
            if (child.getTag() instanceof Table && AppDriver.texts(child).contains(name)) return child;
        }
        return null;
    }

    /** The shown button with this text; null if none. */
    static Button button(Activity activity, String text) {
        return button(activity.getWindow().getDecorView(), text);
    }

    private static Button button(View view, String text) {
        // An invisible view hides its whole subtree, so the search stops there.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Plays the own turns as the user does until the game's result comes: a tap on the talon
     * draws, the first card of the hand is swiped up and a tap on the pile discards it.
     */
    static void playToResult(CanastaGameActivity screen) throws InterruptedException {
        // The game is read once; the loop relies on the client keeping the same game object until
        // the result.
        CanastaGame game = client().game;
        View talon = screen.findViewById(R.id.canasta_game_talon);
        View hand = screen.findViewById(R.id.canasta_game_own_cards_scroll_view);
        View cards = screen.findViewById(R.id.canasta_game_own_cards);
        while (true) {
            // The wait ends on an own turn, a shown ranking or a finished game; only the first
            // continues the loop.
            assertTrue(play(() -> game.isOwnTurn() || game.rankingVisible || game.finished));
            if (!game.isOwnTurn()) return;
            // the talon lies three card widths left of the middle, the pile right of it
            int height = talon.getHeight(), cardWidth = (int) ((int) (height * 0.8) * 0.65f);
            AppDriver.touch(talon, talon.getWidth() / 2 - cardWidth * 3 + cardWidth / 2, height / 2, height / 2);
            // The draw must take the game to state 2 before the hand is touched.
            assertTrue(play(() -> game.state == 2));
            int ownWidth = (int) ((int) (cards.getHeight() * 0.8f) * 0.65f);
            // Cards after the first overlap, each adding 70% of a card width: 52-pixel cards, 11
            // of them, make 52 + 36 × 10 = 412 pixels.
            int handWidth = ownWidth + (int) (ownWidth * 0.7f) * (game.ownCards.size() - 1);
            // A hand narrower than the view is centred, so the first card starts at half the spare
            // width; 3 pixels inward keeps the touch on that card.
            int x = Math.max(0, (hand.getWidth() - handWidth) / 2) + 3;
            // the hand finds the card under the finger by where it last drew the cards
            cards.draw(new Canvas(Bitmap.createBitmap(cards.getWidth(), cards.getHeight(), Bitmap.Config.ARGB_8888)));
            // The touch starts 3 pixels above the bottom and moves 100 pixels up, which is the
            // swipe that selects the card.
            AppDriver.touch(hand, x, cards.getHeight() - 3, cards.getHeight() - 100);
            // The swipe must enable throwing before the pile is tapped.
            assertTrue(game.throwCardEnabled);
            AppDriver.touch(talon, talon.getWidth() / 2 + cardWidth / 2, height / 2, height / 2);
            // Leaving state 2 marks the discard as done, and the loop waits for the next own turn.
            assertTrue(play(() -> game.state != 2));
        }
    }
}
