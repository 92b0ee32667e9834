/*
 * Draws one opponent's hidden hand as a row of card backs between two Mau button slots, and turns
 * taps on those slots into a game action. An integer orientation is read from the layout attribute
 * in the constructor. It selects the bitmaps, the slot layout and which opponent of the shared
 * MauMauGame is shown: 0 the first opponent, 1 the right one, 2 the top one. onSizeChanged must
 * run before onDraw or mouseDown, because it builds the slot and highlight rectangles that both
 * use. onDraw caches whether the buttons were drawn highlighted, and hasStateChanged compares that
 * cache with the opponent's current flags so a caller can tell whether a redraw is due.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau.game.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGame;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.Player;

public class MauMauPartnerCardView extends View {
    private static final String                 TAG         = MauMauPartnerCardView.class.getName();
    /**
     * Layout width and height as oriented by onSizeChanged; they can be the view's h and w
     * swapped.
     */
    private              int                    width, height;
    private              Rect                   bounds;
    /**
     * Expected to be 0, 1 or 2; any other value loads no bitmaps in setOrientation and builds no
     * slot rectangles in onSizeChanged.
     */
    private              int                    orientation = 0;
    private              Bitmap                 areaBitmap;
    private              Paint                  paint;
    /**
     * Number of card backs drawn; onDraw shrinks the spacing so this many fit between the two
     * slots.
     */
    private              int                    cardNumber  = 7;
    /**
     * Records which area variant setPrice last loaded, so repeated calls with the same value skip
     * decoding.
     */
    private              boolean                priced      = false;
    /**
     * Written by each onDraw that finds an opponent and read by hasStateChanged.
     */
    private              boolean                highlighted;
    /**
     * In all three arrays index 0 is drawn in the first slot and index 1 in the second;
     * setOrientation fills both entries.
     */
    private              Bitmap[]               normalButtons;
    private              Bitmap[]               highlightedButtons;
    private              Bitmap[]               crossedButtons;
    /**
     * Slot rectangles hold the buttons; highlight rectangles are the slots enlarged, used for the
     * crossed overlay.
     */
    private              Rect                   firstSlotRect, secondSlotRect, firstHighlightRect, secondHighlightRect;
    private              Bitmap                 backsideBitmap;
    private MauMauGame     gameState;

    public MauMauPartnerCardView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // The arrays must exist before setOrientation below writes into them.
        normalButtons = new Bitmap[2];
        highlightedButtons = new Bitmap[2];
        crossedButtons = new Bitmap[2];
        final TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.de_jaltavik_mobile_android_phoenix_maumau_game_MauMauPartnerCardView, 0, 0);
        try {
            // Falls back to orientation 0 when the attribute is not set.
            final int temp = array.getInteger(R.styleable.de_jaltavik_mobile_android_phoenix_maumau_game_MauMauPartnerCardView_orientation, 0);
            setOrientation(temp);
        } finally {
            // The TypedArray is recycled even if reading the attribute throws.
            array.recycle();
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.YELLOW);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(10.0f);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        paint.setDither(true);
        gameState = MauMauGame.getInstance();
    }

    /**
     * Replaces the background with its p variant when p is true, or the plain one otherwise,
     * matching the current orientation. Decoding only happens when the flag actually changes. For
     * an orientation outside 0 to 2 the bitmap is kept but the flag is still stored.
     */
    public void setPrice(final boolean p) {
        if (priced != p) {
            if (orientation == 0) {
                areaBitmap = BitmapFactory.decodeResource(getResources(), p ? R.drawable.maumau_cardarea2p : R.drawable.maumau_cardarea2);
            } else if (orientation == 1) {
                areaBitmap = BitmapFactory.decodeResource(getResources(), p ? R.drawable.maumau_cardarea4p : R.drawable.maumau_cardarea4);
            } else if (orientation == 2) {
                areaBitmap = BitmapFactory.decodeResource(getResources(), p ? R.drawable.maumau_cardarea3p : R.drawable.maumau_cardarea3);
            }
            priced = p;
        }
    }

    /**
     * Loads every bitmap for the given orientation. Orientations 0 and 1 share horizontal backs
     * and identical button pairs and differ only in the area image. Orientation 2 uses vertical
     * backs and separate left and right buttons. Slot rectangles are not recomputed here; they
     * come only from onSizeChanged.
     */
    public void setOrientation(final int o) {
        orientation = o;
        if (orientation == 0) {
            backsideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_card_backside1h);
            normalButtons[0] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_tho);
            normalButtons[1] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_tho);
            highlightedButtons[0] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_rho);
            highlightedButtons[1] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_rho);
            crossedButtons[0] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_rho_cr);
            crossedButtons[1] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_rho_cr);
            areaBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_cardarea2);
        } else if (orientation == 1) {
            backsideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_card_backside1h);
            normalButtons[0] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_tho);
            normalButtons[1] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_tho);
            highlightedButtons[0] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_rho);
            highlightedButtons[1] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_rho);
            crossedButtons[0] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_rho_cr);
            crossedButtons[1] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_rho_cr);
            areaBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_cardarea4);
        } else if (orientation == 2) {
            backsideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_card_backside1v);
            normalButtons[0] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_tvl);
            normalButtons[1] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_tvr);
            highlightedButtons[0] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_rvl);
            highlightedButtons[1] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_rvr);
            crossedButtons[0] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_rvl_cr);
            crossedButtons[1] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_rvr_cr);
            areaBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_cardarea3);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Orientation 2 is laid out landscape, so the longer side becomes width. Orientations 0
        // and 1 are portrait, so the longer side becomes height, whatever the view's actual w and
        // h.
        if (orientation == 2) {
            width = Math.max(w, h);
            height = Math.min(w, h);
        } else {
            width = Math.min(w, h);
            height = Math.max(w, h);
        }
        Log.d(TAG, "onSizeChanged: width:" + width + ", height:" + height);
        bounds = new Rect(0, 0, width, height);
        final int borderOffset = (int) getResources().getDimension(R.dimen.maumau_game_cards_border_offset);

        // Slots keep a 90:40 ratio, taken from the layout's short side minus the border. For
        // example, width 100 and border 10 give a 90 by 40 slot; for orientation 2, height 100
        // gives 40 by 90.
        int bW = (width - borderOffset);
        int bH = bW * 40 / 90;
        if (orientation == 2) {
            bH = height - borderOffset;
            bW = bH * 40 / 90;
        }

        switch (orientation) {
            case 0:
                // Case 0: both slots sit flush left, one at the top and one at the bottom, each
                // borderOffset from its edge.
                firstSlotRect = createRect(0, borderOffset, bW, bH);
                secondSlotRect = createRect(0, height - bH - borderOffset, bW, bH);
                // Negative deltas make inset grow the rectangle. For a 90 by 40 slot, deltaX is
                // (int)(90*0.07/-2) = -3 and deltaY is (int)(40*0.4/-2) = -8, so the highlight is
                // 96 by 56, centered on the slot.
                int deltaX = (int) ((firstSlotRect.width() * 1.07 - firstSlotRect.width()) / -2.0);
                int deltaY = (int) ((firstSlotRect.height() * 1.4 - firstSlotRect.height()) / -2.0);
                firstHighlightRect = new Rect(firstSlotRect);
                firstHighlightRect.inset(deltaX, deltaY);
                secondHighlightRect = new Rect(secondSlotRect);
                secondHighlightRect.inset(deltaX, deltaY);
                break;
            case 2:
                // Case 2: both slots sit on the top edge, one at the left and one at the right,
                // each borderOffset from its side.
                firstSlotRect = createRect(borderOffset, 0, bW, bH);
                secondSlotRect = createRect(width - bW - borderOffset, 0, bW, bH);
                // Deltas come from the slot's own width and height, then are passed to inset
                // swapped, so the larger growth again runs across the short side. A 40 by 90 slot
                // gives deltaX -1 and deltaY -18, and inset(-18, -1) yields 76 by 92.
                deltaX = (int) ((firstSlotRect.width() * 1.07 - firstSlotRect.width()) / -2.0);
                deltaY = (int) ((firstSlotRect.height() * 1.4 - firstSlotRect.height()) / -2.0);
                firstHighlightRect = new Rect(firstSlotRect);
                // inset rotated
                firstHighlightRect.inset(deltaY, deltaX);
                secondHighlightRect = new Rect(secondSlotRect);
                // inset rotated
                secondHighlightRect.inset(deltaY, deltaX);
                break;
            case 1:
                // Case 1 matches case 0 except both slots are shifted right by borderOffset.
                firstSlotRect = createRect(borderOffset, borderOffset, bW, bH);
                secondSlotRect = createRect(borderOffset, height - bH - borderOffset, bW, bH);
                deltaX = (int) ((firstSlotRect.width() * 1.07 - firstSlotRect.width()) / -2.0);
                deltaY = (int) ((firstSlotRect.height() * 1.4 - firstSlotRect.height()) / -2.0);
                firstHighlightRect = new Rect(firstSlotRect);
                firstHighlightRect.inset(deltaX, deltaY);
                secondHighlightRect = new Rect(secondSlotRect);
                secondHighlightRect.inset(deltaX, deltaY);
                break;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private static Rect createRect(final int left, final int top, final int width, final int height) {
        return new Rect(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        // The area bitmap is stretched over the whole oriented bounds.
        canvas.drawBitmap(areaBitmap, null, bounds, paint);
        int rotatedWidth = firstSlotRect.width(), rotatedHeight = firstSlotRect.height();
        int startX = 0, startY = 0;
        int deltaX = 0, deltaY = 0;
        if (orientation == 0 || orientation == 1) {
            // Cards stack vertically, taking the slot width as card width and a 54:83 ratio for
            // height; width 90 gives height 58.
            rotatedHeight = rotatedWidth * 54 / 83;
            // The step starts at 10 px and shrinks one pixel at a time until one card plus
            // cardNumber-1 steps fits the gap between the slots. With height 58, gap 100 and 7
            // cards the span goes 118, 112, 106, 100, so the step ends at 7.
            deltaY = 10;
            int maxY = secondSlotRect.top - firstSlotRect.bottom;
            int nextTop = rotatedHeight + (cardNumber - 1) * deltaY;
            while (nextTop > maxY) {
                deltaY--;
                nextTop = rotatedHeight + (cardNumber - 1) * deltaY;
            }
            startX = firstSlotRect.left;
            // The leftover gap is split evenly, which centers the fan between the slots.
            startY = firstSlotRect.bottom + (maxY - nextTop) / 2;
        } else {
            // Orientation 2 mirrors this horizontally: card width comes from the slot height, and
            // the fan runs from the first slot's right edge toward the second slot.
            rotatedWidth = rotatedHeight * 54 / 83;
            deltaX = 10;
            int maxX = secondSlotRect.left - firstSlotRect.right;
            int nextLeft = rotatedWidth + (cardNumber - 1) * deltaX;
            while (nextLeft > maxX) {
                deltaX--;
                nextLeft = rotatedWidth + (cardNumber - 1) * deltaX;
            }
            startY = 0;
            startX = firstSlotRect.right + (maxX - nextLeft) / 2;
        }
        // draw card backsides between the two buttons
        Rect cardRect;
        // Each card is shifted one step from the previous and drawn over it.
        for (int i = 0; i < cardNumber; i++) {
            cardRect = createRect(startX, startY, rotatedWidth, rotatedHeight);
            canvas.drawBitmap(backsideBitmap, null, cardRect, paint);
            startX += deltaX;
            startY += deltaY;
        }

        // draw buttons
        Player opponent = gameState.getFirstOpponent();
        // The first opponent serves orientation 0 and any value not matched here.
        if (orientation == 1) {
            opponent = gameState.getRightOpponent();
        } else if (orientation == 2) {
            opponent = gameState.getTopOpponent();
        }
        if (opponent != null) {
            boolean isPenalty = (opponent.hasPenalty);
            boolean soll = (opponent.hasSaidMau);
            // Cached so hasStateChanged can compare the current flags with what was last drawn.
            highlighted = isPenalty || soll;
            Bitmap[] buttons = highlighted ? highlightedButtons : normalButtons;
            canvas.drawBitmap(buttons[0], null, firstSlotRect, paint);
            canvas.drawBitmap(buttons[1], null, secondSlotRect, paint);
            // Having said Mau also draws the crossed images over the enlarged highlight
            // rectangles, on top of the highlighted buttons.
            if (soll) {
                canvas.drawBitmap(crossedButtons[0], null, firstHighlightRect, paint);
                canvas.drawBitmap(crossedButtons[1], null, secondHighlightRect, paint);
            }
        } else {
            Log.d(TAG, "no player for " + orientation);
        }
    }

    public int getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(final int cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * x and y must be in this view's coordinates, the same space as the slot rectangles. A hit on
     * either slot calls onMauButton(false) on the game. The view is invalidated on every call, hit
     * or not.
     */
    public final void mouseDown(final int x, final int y) {
        Log.d(TAG, "mouseDown " + orientation);
        if (firstSlotRect.contains(x, y) || secondSlotRect.contains(x, y)) {
            gameState.onMauButton(false);
        }
        invalidate();
    }

    /**
     * Derives the highlight state exactly as onDraw does and reports whether it differs from the
     * value cached by the last draw. With no opponent it reports no change, and before any draw
     * the cached value is false.
     */
    public final boolean hasStateChanged() {
        Player opponent = gameState.getFirstOpponent();
        if (orientation == 1) {
            opponent = gameState.getRightOpponent();
        } else if (orientation == 2) {
            opponent = gameState.getTopOpponent();
        }
        if (opponent != null) {
            boolean isPenalty = (opponent.hasPenalty);
            boolean soll = (opponent.hasSaidMau);
            return highlighted != (isPenalty || soll);
        }
        return false;
    }
}
