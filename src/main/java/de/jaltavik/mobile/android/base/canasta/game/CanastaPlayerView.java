/*
 * Draws one opponent's seat: a card back near the right edge with the card count beside it. To its
 * left sits either the player name or, while a disconnect countdown is set, an offline icon
 * followed by the countdown text. Geometry is computed in onSizeChanged and reused by onDraw and
 * getCardFrame. A touch-down passes the player name to the game's showVK.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.jaltavik.mobile.android.base.R;

public class CanastaPlayerView
        extends View {
    private static final String tag = CanastaPlayerView.class.getName();
    private final float cardWidthRatio = 0.65F;
    private CanastaGame game;
    private int viewHeight;
    private int viewWidth;
    private int cardNumber;
    private int height;
    private int cardWidth;
    private String playerName = "test";
    private Rect cardRect = new Rect();
    private Rect offlineIconRect = new Rect();
    private Paint numberPaint;
    private Paint namePaint;
    private Bitmap cardBacksideBitmap;


    private Bitmap offlineBitmap;

    /**
     * When non-null, the player is drawn as offline, with this text in place of the name.
     */
    private String disconectCountdown = null;

    public CanastaPlayerView(Context context,
                             AttributeSet attributeSet) {
        super(context, attributeSet);
        this.numberPaint = new Paint(1);
        this.numberPaint.setColor(-1);
        this.numberPaint.setTextSize((int) getResources().getDimension(R.dimen.canasta_game_player_cardnumber_height));
        this.namePaint = new Paint(1);
        this.namePaint.setColor(-1);
        this.namePaint.setTextAlign(Paint.Align.RIGHT);
        this.namePaint.setTextSize((int) getResources().getDimension(R.dimen.canasta_game_player_name_height));
        this.cardBacksideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.canasta_card_backside2);
        this.offlineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_offline_big);

    }

    public void setGame(CanastaGame game) {
        this.game = game;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setCardNumber(int cardNumber) {
        this.cardNumber = cardNumber;
        invalidate();
    }

    /**
     * A non-null value always triggers a redraw; null triggers one only when a countdown was
     * showing.
     */
    public void setDisconectCountdown(String countdown)
    {
        if (countdown != null)
        {
            disconectCountdown = countdown;
            invalidate();
        }
        else if (disconectCountdown != null)
        {
            disconectCountdown = null;
            invalidate();
        }
    }

    /**
     * Places the card back with its left edge h + 20 px from the right edge and a width of 0.65 ×
     * h. For example, a 300×40 view gives a card from 240 to 266, and an offline icon from 198 to
     * 238 that ends 2 px before the card.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.viewWidth = w;
        this.viewHeight = h;

        height = h;

        cardWidth = (int) (0.65F * height);

        cardRect.left = (-height - 20 + this.viewWidth);
        cardRect.right = (cardWidth + cardRect.left);
        cardRect.top = 0;
        cardRect.bottom = height;

        offlineIconRect.left = (cardRect.left - h - 2);
        offlineIconRect.right = (offlineIconRect.left + h);
        offlineIconRect.top = 0;
        offlineIconRect.bottom = h;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    protected void onDraw(Canvas canvas) {
        // The name is right-aligned, ending 5 px left of the card, and vertically centred by its
        // text size.
        if (disconectCountdown == null)
            canvas.drawText(playerName, -5 + cardRect.left, (this.viewHeight - this.namePaint.getTextSize()) / 2.0F + this.namePaint.getTextSize(), this.namePaint);
        else {
            canvas.drawBitmap(offlineBitmap, null, offlineIconRect, null);
            canvas.drawText(disconectCountdown, -5 + offlineIconRect.left, (this.viewHeight - this.namePaint.getTextSize()) / 2.0F + this.namePaint.getTextSize(), this.namePaint);
        }
        canvas.drawBitmap(this.cardBacksideBitmap, null, this.cardRect, null);
        // The card count is drawn 2 px right of the card back, just above its bottom edge.
        canvas.drawText("" + this.cardNumber, 2 + this.cardRect.right, -1 + this.cardRect.bottom, this.numberPaint);
        super.onDraw(canvas);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            this.game.showVK(this.playerName);
        return super.onTouchEvent(event);
    }

    /**
     * Returns a copy, so callers cannot move the frame that onDraw uses.
     */
    public Rect getCardFrame() {
        return new Rect(this.cardRect);
    }
}
