package de.jaltavik.mobile.android.base.phoenix.backgammon.game;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.jaltavik.mobile.android.base.R;

/**
 * View showing one player's name, dice count and, while a disconnect countdown is set, the offline
 * icon with the countdown text; alignment 0 lays it out left to right, any other value mirrors it.
 */
public class BackgammonPlayerView extends View {

    private final static String className = BackgammonPlayerView.class.getName();
    private BackgammonGameController game;
    private String name = "test";
    private boolean active;
    private int diceCount;
    private int width;
    private int height;
    private int alignment;
    private String disconnectCountdown = null;
    private Paint namePaint;
    private Paint inactivePaint;
    private Paint diceCountPaint;
    private Bitmap iconBitmap;
    private Rect iconRect = new Rect();
    private Bitmap diceBitmap;
    private Rect diceRect = new Rect();

    public BackgammonPlayerView(final Context context, final AttributeSet attributes) {
        super(context, attributes);
        TypedArray a = context.getTheme().obtainStyledAttributes(attributes, R.styleable.de_jaltavik_mobile_android_phoenix_backgammon_game_BackgammonPlayerView, 0, 0);
        try {
            this.alignment = a.getInteger(R.styleable.de_jaltavik_mobile_android_phoenix_backgammon_game_BackgammonPlayerView_alignment, 0);
        } finally {
            a.recycle();
        }
        // Define the paints used to draw the player info
        namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        namePaint.setColor(Color.WHITE);
        // Name text hugs the same edge the view is aligned to.
        namePaint.setTextAlign(alignment == 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
        namePaint.setTextSize((int) getResources().getDimension(R.dimen.backgammon_game_player_name_height));
        inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inactivePaint.setColor(Color.LTGRAY);
        inactivePaint.setTextAlign(alignment == 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
        inactivePaint.setTextSize((int) getResources().getDimension(R.dimen.backgammon_game_player_name_height));
        diceCountPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        diceCountPaint.setColor(Color.WHITE);
        diceCountPaint.setTextAlign(alignment == 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
        diceCountPaint.setTextSize((int) getResources().getDimension(R.dimen.backgammon_game_player_dicecounter_height));
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_offline_big);
        diceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.diceicon_tiny);
    }
    
    public void setGame(BackgammonGameController game) {
    	this.game = game;
    }

    /**
     * Method called when the values of a player have changed
     * 
     * @param playerName name of this player
     * @param active tells if this player is currently active 
     * @param diceCount number of dices this player can use at the moment
     */
    public final void updateInfo(String playerName, boolean active, int diceCount) {
        // Any change redraws the view; onDraw passes name straight to drawText.
        this.name = playerName;
        this.active = active;
        this.diceCount = diceCount;
        invalidate();
    }

    /**
     * Method to show the disconnect countdown text, or to hide it when null is passed
     * 
     * @param countdown the text to show
     */
    public void setDisconectCountdown(final String countdown) {
        // A null countdown only redraws when one was showing, so repeated nulls cause no redraw.
        if (countdown != null) {
            disconnectCountdown  = countdown;
            invalidate();
        } else if (disconnectCountdown != null) {
            disconnectCountdown  = null;
            invalidate();
        }        
    }
    /**
     * Called by the system when the size of the view has changed
     * 
     * @param newWidth the new width of the view
     * @param newHeight the new height of the view
     * @param oldWidth the old width of the view
     * @param oldHeight the old height of the view
     */
    @Override
    protected void onSizeChanged(final int newWidth, final int newHeight, final int oldWidth, final int oldHeight) {
        width = newWidth;
        height = newHeight;
        // The offline icon is a square as wide as the view is high, kept 2px from the leading
        // edge.
        iconRect.left = alignment == 0 ? 2 : width - 2 - newHeight;
        iconRect.right = iconRect.left + newHeight;
        iconRect.top = 0;
        iconRect.bottom = height;
        // The dice icon is a square of side height-4 with a 2px inset, so for a height of 40 it
        // spans 36px, ending at width-2 for alignment 0 or starting at 2 otherwise.
        diceRect.right = alignment == 0 ? width - 2 : newHeight - 4 + 2 ;
        diceRect.left = alignment == 0 ? diceRect.right - (newHeight - 4) : 2;
        diceRect.top = 2;
        diceRect.bottom = diceRect.top + (newHeight - 4);
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
    }
    /**
     * Called by the system when the view has to be painted
     * 
     * @param canvas the canvas the view has to be painted to
     */
	@Override
    protected void onDraw(final Canvas canvas) {
        // Draw first the name of the player and show if not active
        if (disconnectCountdown == null) {
            // Baseline centres the text vertically: for height 40 and text size 20 it is
            // (40-20)/2+20-2 = 28. The inactive paint greys the name out.
            canvas.drawText(name, alignment == 0 ? 2 : width - 2, ((height - namePaint.getTextSize()) / 2) + namePaint.getTextSize() - 2 , active ? namePaint : inactivePaint);
        }
        // If there is a countdown for the disconnect found show it instead
        else {
            // Draw the offline icon first, then the text next to it
            // in the correct alignment
            canvas.drawBitmap(iconBitmap, null, iconRect, null);
            // The countdown replaces the name and always uses the white paint, placed 5px beside
            // the icon on the side facing inward.
            canvas.drawText(disconnectCountdown, alignment == 0 ? iconRect.right + 5 : iconRect.left - 5, ((height - namePaint.getTextSize()) / 2) + namePaint.getTextSize(), namePaint);
        }
        
        // Show then the icon with a dice and the number of available dice left
        canvas.drawBitmap(diceBitmap, null, diceRect, null);
        // The count sits 4px outside the dice icon, on the inner side, so its alignment is the
        // opposite of the name's.
        canvas.drawText(""+diceCount, alignment == 0 ? diceRect.left - 4 : diceRect.right + 4, ((height - diceCountPaint.getTextSize()) / 2) + diceCountPaint.getTextSize() - 3, diceCountPaint);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial press triggers showVK; game must have been set through setGame before
        // touches arrive.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            game.showVK(name);
        }
        return super.onTouchEvent(event);
    }
}
