/*
 * Shows the score table of the running Canasta game for up to three team rows. onCreate takes the
 * game from the ChatManager singleton and caches every label into per-team arrays indexed 0 to 2.
 * onResume then fills those labels from the game's score vector, hiding minus-point columns and
 * the third row according to playerCount. Each row reads the fields of one PlayerScore, or of a
 * new PlayerScore when the vector is too short. hide closes the screen, and in state 5 it first
 * moves the game to state 6 and sends a message over the game's connection.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.canasta.game.cards.PlayerScore;

import java.util.Vector;

public class CanastaGameStatisticActivity
        extends Activity {
    private static final String tag = CanastaGameStatisticActivity.class.getName();
    /**
     * Shared game object taken from ChatManager in onCreate. onResume and hide both read it, so
     * onCreate must have run first.
     */
    private CanastaGame game;
    /**
     * Row for a third team, made visible only when playerCount is exactly 3.
     */
    private LinearLayout thirdTeamLayout;
    /**
     * Headers of up to four per-player minus-point columns; header 3 needs at least three players
     * and header 4 needs exactly four.
     */
    private TextView headerMinusPoints1;
    private TextView headerMinusPoints2;
    private TextView headerMinusPoints3;
    private TextView headerMinusPoints4;
    /**
     * Each of these arrays holds one label per team row: index 0 is the first team, 1 the second
     * and 2 the third.
     */
    private TextView[] teamNames = new TextView[3];
    private TextView[] minusPoints1 = new TextView[3];
    private TextView[] minusPoints2 = new TextView[3];
    private TextView[] minusPoints3 = new TextView[3];
    private TextView[] minusPoints4 = new TextView[3];
    private TextView[] cardPoints = new TextView[3];
    private TextView[] bonusPoints = new TextView[3];
    private TextView[] canastaPoints = new TextView[3];
    private TextView[] finishPoints = new TextView[3];
    private TextView[] sumGame = new TextView[3];
    private TextView[] totalPoints = new TextView[3];

    /**
     * Sets a full-screen window and the statistic layout before caching the labels, because
     * findViewById searches the content view that setContentView installs.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(1);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.canasta_game_statistic);
        // The activity keeps no copy of the scores; it reads them from this shared game each time
        // it resumes.
        this.game = (ChatManager.getInstance().canastaGame.game);
        this.thirdTeamLayout = ((LinearLayout) findViewById(R.id.canasta_statistic_third_team_layout));
        this.headerMinusPoints1 = ((TextView) findViewById(R.id.canasta_statistic_header_minus_points1));
        this.headerMinusPoints2 = ((TextView) findViewById(R.id.canasta_statistic_header_minus_points2));
        this.headerMinusPoints3 = ((TextView) findViewById(R.id.canasta_statistic_header_minus_points3));
        this.headerMinusPoints4 = ((TextView) findViewById(R.id.canasta_statistic_header_minus_points4));
        this.teamNames[0] = ((TextView) findViewById(R.id.canasta_statistic_first_team_name));
        this.teamNames[1] = ((TextView) findViewById(R.id.canasta_statistic_second_team_name));
        this.teamNames[2] = ((TextView) findViewById(R.id.canasta_statistic_third_team_name));
        this.minusPoints1[0] = ((TextView) findViewById(R.id.canasta_statistic_first_team_minus_points1));
        this.minusPoints1[1] = ((TextView) findViewById(R.id.canasta_statistic_second_team_minus_points1));
        this.minusPoints1[2] = ((TextView) findViewById(R.id.canasta_statistic_third_team_minus_points1));
        this.minusPoints2[0] = ((TextView) findViewById(R.id.canasta_statistic_first_team_minus_points2));
        this.minusPoints2[1] = ((TextView) findViewById(R.id.canasta_statistic_second_team_minus_points2));
        this.minusPoints2[2] = ((TextView) findViewById(R.id.canasta_statistic_third_team_minus_points2));
        this.minusPoints3[0] = ((TextView) findViewById(R.id.canasta_statistic_first_team_minus_points3));
        this.minusPoints3[1] = ((TextView) findViewById(R.id.canasta_statistic_second_team_minus_points3));
        this.minusPoints3[2] = ((TextView) findViewById(R.id.canasta_statistic_third_team_minus_points3));
        this.minusPoints4[0] = ((TextView) findViewById(R.id.canasta_statistic_first_team_minus_points4));
        this.minusPoints4[1] = ((TextView) findViewById(R.id.canasta_statistic_second_team_minus_points4));
        this.minusPoints4[2] = ((TextView) findViewById(R.id.canasta_statistic_third_team_minus_points4));
        this.cardPoints[0] = ((TextView) findViewById(R.id.canasta_first_team_card_points));
        this.cardPoints[1] = ((TextView) findViewById(R.id.canasta_second_team_card_points));
        this.cardPoints[2] = ((TextView) findViewById(R.id.canasta_third_team_card_points));
        this.bonusPoints[0] = ((TextView) findViewById(R.id.canasta_first_team_bonus_points));
        this.bonusPoints[1] = ((TextView) findViewById(R.id.canasta_second_team_bonus_points));
        this.bonusPoints[2] = ((TextView) findViewById(R.id.canasta_third_team_bonus_points));
        this.canastaPoints[0] = ((TextView) findViewById(R.id.canasta_first_team_canasta_points));
        this.canastaPoints[1] = ((TextView) findViewById(R.id.canasta_second_team_canasta_points));
        this.canastaPoints[2] = ((TextView) findViewById(R.id.canasta_third_team_canasta_points));
        this.finishPoints[0] = ((TextView) findViewById(R.id.canasta_first_team_finish_points));
        this.finishPoints[1] = ((TextView) findViewById(R.id.canasta_second_team_finish_points));
        this.finishPoints[2] = ((TextView) findViewById(R.id.canasta_third_team_finish_points));
        this.sumGame[0] = ((TextView) findViewById(R.id.canasta_first_team_sum_game));
        this.sumGame[1] = ((TextView) findViewById(R.id.canasta_second_team_sum_game));
        this.sumGame[2] = ((TextView) findViewById(R.id.canasta_third_team_sum_game));
        this.totalPoints[0] = ((TextView) findViewById(R.id.canasta_first_team_total_points));
        this.totalPoints[1] = ((TextView) findViewById(R.id.canasta_second_team_total_points));
        this.totalPoints[2] = ((TextView) findViewById(R.id.canasta_third_team_total_points));
    }

    /**
     * Refills the whole table each time the activity comes to the front, so values changed while
     * it was paused appear. It also registers itself as ChatManager's current activity.
     */
    protected void onResume() {
        ChatManager.getInstance().currentActivity = this;
        // Column 3 shows with three or four players and column 4 only with four; for example,
        // playerCount 3 leaves column 3 visible and column 4 gone.
        int showThird = 0;
        if (this.game.playerCount >= 3) {
            showThird = 1;
        }
        this.headerMinusPoints3.setVisibility(showThird != 0 ? View.VISIBLE : View.GONE);
        for (int j = 0; j < this.minusPoints3.length; j++) {
            this.minusPoints3[j].setVisibility(showThird != 0 ? View.VISIBLE : View.GONE);
        }
        int showFourth = 0;
        if (this.game.playerCount == 4) {
            showFourth = 1;
        }
        this.headerMinusPoints4.setVisibility(showFourth != 0 ? View.VISIBLE : View.GONE);
        for (int j = 0; j < this.minusPoints4.length; j++) {
            this.minusPoints4[j].setVisibility(showFourth != 0 ? View.VISIBLE : View.GONE);
        }
        // Every minus-point cell starts as a dash, so cells that no team writes below show a
        // placeholder instead of stale text.
        for (int j = 0; j < 3; j++) {
            this.minusPoints1[j].setText("-");
            this.minusPoints2[j].setText("-");
            this.minusPoints3[j].setText("-");
            this.minusPoints4[j].setText("-");
        }
        CanastaGame currentGame = this.game;
        Object scores;
        // Uses playerScores when it has entries and fallbackScores otherwise; both are read as
        // Vectors of PlayerScore.
        if (currentGame.playerScores.size() > 0) {
            scores = currentGame.playerScores;
        } else {
            scores = currentGame.fallbackScores;
        }
        PlayerScore score1;
        // A missing entry is replaced by a new PlayerScore, so the table is still filled when the
        // vector holds fewer scores than there are rows.
        if (((Vector) scores).size() > 0) {
            score1 = (PlayerScore) ((Vector) scores).get(0);
        } else {
            score1 = new PlayerScore();
        }
        // The first header is built from the first team's name. In a four-player game the second
        // header is built from description, and that partner's cell takes round instead of start.
        this.headerMinusPoints1.setText(getString(R.string.minus_points_player, new Object[]{score1.name}));
        if (this.game.playerCount == 4) {
            this.headerMinusPoints2.setText(getString(R.string.minus_points_player, new Object[]{score1.description}));
            this.minusPoints2[0].setText("" + score1.round);
        }
        TextView teamName1 = this.teamNames[0];
        String str;
        // A non-empty description gives a team name of the form "name & description", for example
        // "A & B"; otherwise the name alone is used.
        if (score1.description.length() > 0) {
            str = score1.name + " & " + score1.description;
        } else {
            str = score1.name;
        }
        teamName1.setText(str);
        // Row cells map to PlayerScore fields by position: start, total, bonus, penalty, minimum,
        // count and limit fill the minus-points, card, bonus, canasta, finish, game-sum and total
        // columns.
        this.minusPoints1[0].setText("" + score1.start);
        this.cardPoints[0].setText("" + score1.total);
        this.bonusPoints[0].setText("" + score1.bonus);
        this.canastaPoints[0].setText("" + score1.penalty);
        this.finishPoints[0].setText("" + score1.minimum);
        this.sumGame[0].setText("" + score1.count);
        this.totalPoints[0].setText("" + score1.limit);
        PlayerScore score2;
        if (((Vector) scores).size() > 1) {
            score2 = (PlayerScore) ((Vector) scores).get(1);
        } else {
            score2 = new PlayerScore();
        }
        // With fewer than four players, the second team's player uses column 2. With four, the
        // second team's two players take columns 3 and 4, and the partner's value again comes from
        // round.
        if (this.game.playerCount < 4) {
            this.headerMinusPoints2.setText(getString(R.string.minus_points_player, new Object[]{score2.name}));
            this.minusPoints2[1].setText("" + score2.start);
        } else {
            this.headerMinusPoints3.setText(getString(R.string.minus_points_player, new Object[]{score2.name}));
            this.minusPoints3[1].setText("" + score2.start);
            this.headerMinusPoints4.setText(getString(R.string.minus_points_player, new Object[]{score2.description}));
            this.minusPoints4[1].setText("" + score2.round);
        }
        TextView teamName2 = this.teamNames[1];
        if (score2.description.length() > 0) {
            str = score2.name + " & " + score2.description;
        } else {
            str = score2.name;
        }
        teamName2.setText(str);
        this.cardPoints[1].setText("" + score2.total);
        this.bonusPoints[1].setText("" + score2.bonus);
        this.canastaPoints[1].setText("" + score2.penalty);
        this.finishPoints[1].setText("" + score2.minimum);
        this.sumGame[1].setText("" + score2.count);
        this.totalPoints[1].setText("" + score2.limit);
        // The third row is used only with exactly three players; with two or four it is hidden and
        // no third score is read.
        if (this.game.playerCount != 3) {
            this.thirdTeamLayout.setVisibility(View.GONE);
        } else {
            this.thirdTeamLayout.setVisibility(View.VISIBLE);
            PlayerScore score3;
            if (((Vector) scores).size() > 2) {
                score3 = (PlayerScore) ((Vector) scores).get(2);
            } else {
                score3 = new PlayerScore();
            }
            // The third team has no partner, so its name is shown alone, and column 3 holds this
            // player's start value.
            this.headerMinusPoints3.setText(getString(R.string.minus_points_player, new Object[]{score3.name}));
            this.minusPoints3[2].setText("" + score3.start);
            this.teamNames[2].setText(score3.name);
            this.cardPoints[2].setText("" + score3.total);
            this.bonusPoints[2].setText("" + score3.bonus);
            this.canastaPoints[2].setText("" + score3.penalty);
            this.finishPoints[2].setText("" + score3.minimum);
            this.sumGame[2].setText("" + score3.count);
            this.totalPoints[2].setText("" + score3.limit);
        }
        super.onResume();
    }

    /**
     * Close handler. Only in state 5 does it set lastUpdate to 0, move the game to state 6 and
     * send the table id, the value 180 and the own id from ChatManager. Any exception from writing
     * or sending is caught and ignored, so finish runs in every case.
     */
    public void hide(View view) {
        CanastaGame currentGame = this.game;
        if (currentGame.state == 5) {
            currentGame.lastUpdate = 0L;
            currentGame.state = 6;
            try {
                // outBuffer is reset before out writes into it and before it is passed to
                // connection.send, so the order of the three writeInt calls fixes the layout of
                // the message.
                currentGame.outBuffer.reset();
                currentGame.out.writeInt(currentGame.tableId);
                currentGame.out.writeInt(180);
                currentGame.out.writeInt(ChatManager.getInstance().myId);
                currentGame.connection.send(currentGame.outBuffer);
            } catch (Exception e) {
            }
        }
        finish();
    }
}
