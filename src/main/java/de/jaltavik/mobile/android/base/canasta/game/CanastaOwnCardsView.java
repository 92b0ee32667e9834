/*
 * Draws the player's own hand as a row of overlapping card bitmaps inside a horizontal scroll
 * view, and turns vertical swipes on a card into selection changes. Card geometry comes from the
 * view height: card height is 0.8 of it, width 0.65 of that, and step 0.7 of the width. onDraw,
 * getCardRect and the touch listener each repeat this layout, and the listener reuses the
 * leftOffset last set by onDraw or getCardRect. setScrollView and setGame must be called before
 * touches arrive, and callers attach the listener returned by getTouchListener.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.canasta.game.cards.Card;

import java.util.Vector;

public class CanastaOwnCardsView
        extends View {
    private static final String tag = CanastaOwnCardsView.class.getName();
    private final float cardWidthRatio = 0.65F;
    private final float cardOverlapRatio = 0.7F;
    private CanastaGame game;
    private HorizontalScrollView scrollView;
    private int viewWidth;
    private int viewHeight;
    /**
     * Left edge of the first card; it centres the hand when the hand is narrower than the scroll
     * view. Written by onDraw and getCardRect, read by the touch listener.
     */
    private int leftOffset;
    /**
     * Touch-down point in content coordinates, with x including the scroll offset. It picks the
     * card and is the base for measuring the swipe.
     */
    private int touchDownY;
    private int touchDownX;
    /**
     * Private copy of the hand in display order; the last card is shown at full width, and each
     * earlier card only at the step width.
     */
    private Vector<Card> cards = new Vector();
    private Rect cardRect = new Rect();
    /**
     * True until the first draw, which then requests one more layout pass; later draws do not.
     */
    private boolean needsLayout = true;
    private Paint paint;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        public final boolean onTouch(View view, MotionEvent event) {
            // Adds the scroll position so x is in content coordinates, the same space in which
            // card rectangles start at leftOffset.
            int x = (int) event.getX() + CanastaOwnCardsView.this.scrollView.getScrollX();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                CanastaOwnCardsView.this.touchDownX = x;
                CanastaOwnCardsView.this.touchDownY = y;
            } else {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    int dx = Math.abs(CanastaOwnCardsView.this.touchDownX - x);
                    // dy is positive for an upward move. For example, going down at y 200 and
                    // moving to 120 gives dy 80, which is past the 65 threshold, so a card is
                    // acted on if dx stays under 50.
                    int dy = CanastaOwnCardsView.this.touchDownY - y;
                    // only a mostly vertical swipe selects or deselects a card
                    if ((Math.abs(dy) <= 65) || (dx >= 50))
                        return false;
                    // Hit-testing spans the full view height for every card and ignores the raised
                    // or lowered position used when drawing.
                    int cardWidth = (int) ((int) (CanastaOwnCardsView.this.viewHeight * 0.8F) * 0.65F);
                    int cardStep = (int) (cardWidth * 0.7F);
                    CanastaOwnCardsView.this.cardRect.top = 0;
                    CanastaOwnCardsView.this.cardRect.bottom = CanastaOwnCardsView.this.viewHeight;
                    CanastaOwnCardsView.this.cardRect.left = CanastaOwnCardsView.this.leftOffset;
                    for (int index = 0; index < CanastaOwnCardsView.this.cards.size(); index++) {
                        Rect rect = CanastaOwnCardsView.this.cardRect;
                        int left = CanastaOwnCardsView.this.cardRect.left;
                        int width;
                        // Only the last card is hit-tested at full width; each earlier card covers
                        // just its step, so a touch on an overlap picks the card drawn on top.
                        if (index + 1 == CanastaOwnCardsView.this.cards.size()) {
                            width = cardWidth;
                        } else {
                            width = cardStep;
                        }
                        rect.right = (left + width);
                        // Tests the touch-down point rather than the current point, so the card
                        // picked is the one where the swipe began.
                        if (CanastaOwnCardsView.this.cardRect.contains(CanastaOwnCardsView.this.touchDownX, CanastaOwnCardsView.this.touchDownY)) {
                            Card card = (Card) CanastaOwnCardsView.this.cards.get(index);
                            // Acts only when the swipe direction disagrees with selectable: upward
                            // on a card not flagged, or downward on a flagged one. Later move
                            // events of the same upward swipe find selectable already true and do
                            // nothing.
                            if (card.selectable != dy > 0) {
                                if (dy > 0) {
                                    CanastaGame currentGame = CanastaOwnCardsView.this.game;
                                    new StringBuilder().append("cardSelected: ").append(card.toString()).append(", status: ").append(currentGame.state);
                                    // Swipe selection takes effect only in the meld or discard
                                    // phase; otherwise the card stays as it is, though the view is
                                    // still invalidated.
                                    if ((currentGame.isMeldPhase()) || (currentGame.isDiscardPhase())) {
                                        card.selectable = true;
                                        // Counts flagged cards across the whole hand after the
                                        // clearing pass. For example, flagging a natural rank-7
                                        // card while a rank-9 card is flagged clears the 9, which
                                        // leaves a count of 1.
                                        int selectedCount = 0;
                                        for (Card other : currentGame.ownCards) {
                                            // a natural card deselects all cards of another rank
                                            if ((card.isNatural()) && (other.rank != card.rank)) {
                                                other.selectable = false;
                                                new StringBuilder().append("unmarked ").append(other.toString());
                                            }
                                            if (other.selectable)
                                                selectedCount++;
                                        }
                                        // singleCard holds only when exactly one card is flagged
                                        // during the discard phase.
                                        currentGame.singleCard = (selectedCount == 1) && (currentGame.isDiscardPhase());
                                        currentGame.meldReady = currentGame.hasMeldableCards();
                                        // In the meld phase with canastaOpen set, the selection
                                        // list is emptied; otherwise it is rebuilt through
                                        // getSelectedCards(false).
                                        if ((currentGame.isMeldPhase()) && (currentGame.canastaOpen)) {
                                            currentGame.selectedCards.clear();
                                        } else {
                                            currentGame.selectedCards = currentGame.getSelectedCards(false);
                                        }
                                        // canFinish requires all of these: getSelectedCards(true)
                                        // forms a valid meld against stackCards, the game is in
                                        // the meld phase, no action is pending, a selected meld
                                        // exists and is valid, and isComplete holds. The &&
                                        // operators skip later checks once one fails.
                                        currentGame.canFinish = CanastaGame.isValidMeld(currentGame.getSelectedCards(true), currentGame.stackCards)
                                                && currentGame.isMeldPhase()
                                                && currentGame.pendingAction == null
                                                && currentGame.selectedMeld != null
                                                && currentGame.selectedMeld.isValid()
                                                && currentGame.isComplete();
                                        // The refresher is optional; when set, it is told to
                                        // update after the derived flags change.
                                        if (currentGame.refresher != null) {
                                            currentGame.refresher.refresh();
                                        }
                                    }

                                } else {
                                    CanastaOwnCardsView.this.game.toggleCard(card);
                                }
                                CanastaOwnCardsView.this.invalidate();
                            }
                            return false;
                        }
                        // Moves the test rectangle by one step to the next card's left edge.
                        CanastaOwnCardsView.this.cardRect.left = (cardStep + CanastaOwnCardsView.this.cardRect.left);
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
    };


    public CanastaOwnCardsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        this.paint.setDither(true);
    }

    /**
     * Returns where the given card appears relative to the scroll view's visible area, using the
     * onDraw layout including the raised position of flagged cards. Cards are matched by
     * reference. The result is the shared cardRect field, so a later call or draw overwrites it.
     * Returns null if the card is not in the hand; also updates leftOffset.
     */
    public final Rect getCardRect(Card card) {
        int cardHeight = (int) (this.viewHeight * 0.8F);
        int cardWidth = (int) (0.65F * cardHeight);
        int cardStep = (int) (0.7F * cardWidth);
        int lowerTop = this.viewHeight - cardHeight;
        // For example, view height 200 gives card height 160, width 104 and step 72, so five cards
        // take 104 + 4 × 72 = 392.
        int totalWidth = cardWidth + cardStep * (-1 + this.cards.size());
        this.leftOffset = 0;
        if (this.scrollView != null) {
            // A hand narrower than the scroll view is centred; for example, a hand 392 wide in a
            // 600-wide scroll view starts at (600 − 392) / 2 = 104.
            if (totalWidth < this.scrollView.getWidth()) {
                int scrollWidth = this.scrollView.getWidth();
                this.leftOffset = ((scrollWidth - totalWidth) / 2);
            } else {
                this.leftOffset = 0;
            }
        }
        this.cardRect.left = this.leftOffset;
        Rect rect = this.cardRect;
        int left = this.cardRect.left;
        rect.right = (cardWidth + left);
        for (int index = 0; index < this.cards.size(); index++) {
            Card current = (Card) this.cards.get(index);
            // Flagged cards sit at the top of the view; the others are lowered by viewHeight −
            // cardHeight.
            this.cardRect.top = current.selectable ? 0 : lowerTop;
            this.cardRect.bottom = current.selectable ? cardHeight : lowerTop + cardHeight;
            if (card == current) {
                // Subtracting the scroll position converts content coordinates to visible
                // coordinates.
                this.cardRect.left = (this.cardRect.left - this.scrollView.getScrollX());
                this.cardRect.right = (this.cardRect.right - this.scrollView.getScrollX());
                return this.cardRect;
            }
            this.cardRect.left = (cardStep + this.cardRect.left);
            this.cardRect.right = (cardStep + this.cardRect.right);
        }
        return null;
    }

    public void setScrollView(HorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public View.OnTouchListener getTouchListener() {
        return this.touchListener;
    }

    /**
     * Keeps a shallow copy, so later changes to the caller's vector do not alter the drawn hand.
     * The width depends on the card count, hence requestLayout.
     */
    public void setCards(Vector<Card> cards) {
        this.cards = ((Vector) cards.clone());
        invalidate();
        requestLayout();
    }

    /**
     * Records the size that every layout computation uses; before the first call both values are
     * 0, so cards get zero size.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.viewWidth = w;
        this.viewHeight = h;
        new StringBuilder().append("onSizeChanged: w: ").append(w).append(", h: ").append(h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Draws left to right, so each later card covers the rest of the earlier one. A hidden card
     * keeps its slot but is not drawn.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cardHeight = (int) (this.viewHeight * 0.8F);
        int cardWidth = (int) (0.65F * cardHeight);
        int cardStep = (int) (0.7F * cardWidth);
        int lowerTop = this.viewHeight - cardHeight;
        int totalWidth = cardWidth + cardStep * (-1 + this.cards.size());
        this.leftOffset = 0;
        if (this.scrollView != null) {
            if (totalWidth < this.scrollView.getWidth()) {
                int scrollWidth = this.scrollView.getWidth();
                this.leftOffset = ((scrollWidth - totalWidth) / 2);
            } else {
                this.leftOffset = 0;
            }
        }
        this.cardRect.left = this.leftOffset;
        Rect rect = this.cardRect;
        int left = this.cardRect.left;
        rect.right = (cardWidth + left);
        for (int index = 0; index < this.cards.size(); index++) {
            Card card = (Card) this.cards.get(index);
            Bitmap bitmap = card.getBitmap(this);
            this.cardRect.top = card.selectable ? 0 : lowerTop;
            this.cardRect.bottom = card.selectable ? cardHeight : lowerTop + cardHeight;
            if (!card.hidden)
                canvas.drawBitmap(bitmap, null, this.cardRect, this.paint);
            this.cardRect.left = (cardStep + this.cardRect.left);
            this.cardRect.right = (cardStep + this.cardRect.right);
        }
        if (this.needsLayout) {
            this.needsLayout = false;
            requestLayout();
        }
    }

    /**
     * Height comes from a dimension resource rather than the parent's spec. Width fits the whole
     * hand but is at least the larger side of the scroll view, so it fills or overflows that view.
     * An empty hand gives cardWidth − step, which the scroll view size overrides once the scroll
     * view is set.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = (int) getResources().getDimension(R.dimen.canasta_game_owncards_height);
        int cardWidth = (int) (0.65F * (int) (0.8F * height));
        int width = cardWidth + (int) (0.7F * cardWidth) * (-1 + this.cards.size());
        if (this.scrollView != null)
            width = Math.max(width, Math.max(this.scrollView.getWidth(), this.scrollView.getHeight()));
        setMeasuredDimension(width, height);
    }

    public void setGame(CanastaGame game) {
        this.game = game;
    }
}
