/*
 * Draws the talon and the stack of a Canasta table and turns taps on them into game actions.
 * onSizeChanged must run before onDraw or onTouchEvent, because it builds the rectangles and the
 * rotation matrix that both of them use. setGame must be called before the first enabled tap. The
 * setters only store state, and apart from setTournamentCountDown none of them calls invalidate,
 * so the caller has to trigger the redraw. Taking the stack updates the shared CanastaGame, then
 * animates each card of the new set with a temporary ImageView in the activity's main layout.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.canasta.game.cards.Card;
import de.jaltavik.mobile.android.base.canasta.game.cards.CardSet;

import java.util.Vector;

/** shows the card stack and talon */
public class CanastaTalonView extends View {
    private static final String           TAG                = CanastaTalonView.class.getName();
    /**
     * Width of a card as a fraction of its height: a card 80 px high is 52 px wide.
     */
    private final float                   cardScale          = 0.65f;
    private final float                   spacingScale       = 0.3f;
    /**
     * How far each glow rectangle extends past its card rectangle on every side.
     */
    private int                           glowOffset;
    /**
     * Rectangles in this view's own coordinates; they stay null until onSizeChanged has run.
     */
    private Rect                          talonRect, stackRect, talonGlowRect, stackGlowRect;
    private int                           height, width;
    private Paint                         paint;
    /**
     * Decoded once in the constructor; the placer bitmap is drawn over the stack only while
     * throwEnabled is set.
     */
    private Bitmap                        cardBackBitmap, glowBitmap, placerBitmap;
    private Matrix                        matrix;
    /**
     * These flags decide where glows are drawn and which taps act in onTouchEvent.
     */
    private boolean                       talonEnabled       = false, stackEnabled = false,
            throwEnabled = false;
    /**
     * Drawn right-aligned at the right edge of the view when it is not empty.
     */
    private String                        tournamentCountDown = "";
    private int                           textHeight;

    /* stack of cards. the card at index 0 is the bottom card */
    private Vector<Card>                  stackCards         = new Vector<Card>();
    /**
     * When above zero, this is the count shown beside the stack; otherwise onDraw shows
     * stackCards.size().
     */
    private int                           stackSize          = 0;
    /**
     * The talon is drawn only while this is above zero, and the value is shown as its count.
     */
    private int                           talonSize          = 0;
    /**
     * Used only by onTouchEvent, so it must be set before any enabled tap arrives.
     */
    private CanastaGame                   game;

    public CanastaTalonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        glowOffset = (int) getResources().getDimension(R.dimen.canasta_game_glow_offset);
        cardBackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.canasta_card_backside2);
        glowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.glow);
        placerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.card_placer1);
        textHeight = (int) getResources().getDimension(R.dimen.canasta_game_talon_text_height);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(textHeight);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        matrix = new Matrix(); // used to draw the open stack card
        /* initial stack cards */
        stackCards.add(new Card(1, 3, 3, 10, 6));
        // With these defaults, onDraw draws the first card in the stack rectangle, the openStart
        // card rotated across it, and the third card on top.
        Card stackCard2 = new Card(1, 3, 9, 10, 6);
        stackCard2.openStart = true;
        stackCards.add(stackCard2);
        Card stackCard3 = new Card(1, 1, 9, 10, 6);
        stackCards.add(stackCard3);
    }

    
    /**
     * Copies the elements into the existing vector, so later changes to the caller's vector are
     * not seen here; the last element is the top card.
     */
    public void setStackCards(Vector<Card> stackCards) {
        this.stackCards.clear();
        this.stackCards.addAll(stackCards);
    }


    public void setStackSize(int stackSize) {
        this.stackSize = stackSize;
    }


    public void setTalonSize(int talonSize) {
        this.talonSize = talonSize;
    }


    public void setTalonEnable(boolean talonEnabled) {
        this.talonEnabled = talonEnabled;
    }


    public void setStackEnable(boolean stackEnabled) {
        this.stackEnabled = stackEnabled;
    }


    /**
     * While set, onDraw covers the stack with the glow and the placer, and a tap on the stack
     * throws a card, but only if the stack itself is not enabled.
     */
    public void setThrowCardEnabled(boolean throwEnabled) {
        this.throwEnabled = throwEnabled;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        new StringBuilder("CanastaTalonView.onSizeChanged width: ").append(w).append(", h: ").append(h);
        width = w;
        height = h;
        // Example: h = 100 gives cardHeight 80 and cardWidth 52.
        int cardHeight = (int) (height * 0.8);
        int cardWidth = (int) (cardHeight * cardScale);
        
        // The talon starts three card widths left of the center: with width 400 and cardWidth 52,
        // talonLeft = 200 - 156 = 44, and top = (100 - 80) / 2 = 10.
        int talonLeft = width / 2 - cardWidth * 3;
        int top = (h - cardHeight) / 2;
        talonRect = new Rect(talonLeft, top, talonLeft + cardWidth, top + cardHeight);

        // draw a glowing highlight when the stack or talon is clickable
        talonGlowRect = new Rect(talonLeft-glowOffset, top-glowOffset, 
                                 talonLeft+cardWidth+glowOffset, top+cardHeight+glowOffset);
        
        int centerX = width / 2;
        // The stack's left edge sits at the horizontal center, from 200 to 252 in the example.
        stackRect = new Rect(centerX, top, centerX + cardWidth, top + cardHeight);
        stackGlowRect = new Rect(centerX-glowOffset, top-glowOffset, 
                                 centerX+cardWidth+glowOffset, top+cardHeight+glowOffset);
        
        // draw the open start card rotated across the stack
        matrix.reset();
        // The scale factors come from the card back bitmap and are then applied to the open start
        // card's face bitmap.
        matrix.setScale((float) cardWidth / cardBackBitmap.getWidth(), (float) cardHeight / cardBackBitmap.getHeight());
        // Rotating by 90 maps (x, y) to (-y, x), so after this step the card spans x from
        // -cardHeight to 0 and y from 0 to cardWidth.
        matrix.postRotate(90);
        // This moves the card to x from centerX to centerX + cardHeight and centers it vertically
        // in the stack: with cardHeight 80, cardWidth 52 and top 10, it covers x 200..280 and y
        // 24..76.
        matrix.postTranslate(centerX + cardHeight, (cardHeight - cardWidth) / 2 + top);

        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    public void setTournamentCountDown(String text) {
        // A null text throws a NullPointerException here; only a change that is more than letter
        // case triggers a redraw.
        if (!text.equalsIgnoreCase(tournamentCountDown)) {
            tournamentCountDown = text;
            invalidate();
        }
    }

    /** Note: onDraw gets called to redraw the parts of the view, mostly after invalidate() was called.*/
    @Override
    protected void onDraw(Canvas canvas) {
        if(tournamentCountDown!=null && tournamentCountDown.length()>0) {
            new StringBuilder("onDraw: ").append(tournamentCountDown);
            // Paint is right-aligned, so the text ends at x = width; the baseline (height -
            // textHeight) / 2 + textHeight centers a textHeight-high line vertically.
            canvas.drawText(tournamentCountDown, width, (height-textHeight)/2 + textHeight, paint);
        }   
        if(this.talonSize > 0) {
            if(talonEnabled) {
                canvas.drawBitmap(glowBitmap, null, talonGlowRect, paint);
            }
            canvas.drawBitmap(cardBackBitmap, null, talonRect, paint);
            // Right-aligned, so the count ends 5 px left of the talon, on its bottom line.
            canvas.drawText("" + talonSize, talonRect.left-5, talonRect.bottom, paint);
        }
        if (stackCards.size() > 0) {
            final Card topStackCard = stackCards.lastElement();
            final Card belowTopStackCard = stackCards.size() > 1 ? stackCards.get(stackCards.size() - 2) : null;
            // find the open start card
            Card openStartCard = null;
            Card belowTopOpenCard = null;
            // Searching from the top down means the highest card flagged openStart wins; the card
            // just below it is kept so that it can show underneath.
            for (int i = stackCards.size() - 1; i >= 0; i--) {
                Card currentStackCard = stackCards.get(i);
                if (currentStackCard.openStart) {
                    openStartCard = currentStackCard;
                    if (i > 0) {
                        belowTopOpenCard = stackCards.get(i - 1);
                    }
                    break;
                }
            }
            if (openStartCard != null) {
                if (belowTopOpenCard != null) {
                    // draw card below stack card onto the stack
                    canvas.drawBitmap(belowTopOpenCard.getBitmap(this), null, stackRect, paint);
                }
                if (!openStartCard.hidden) {
                    // draw open start card rotated across the stack
                    canvas.drawBitmap(openStartCard.getBitmap(this), matrix, paint);
                }
            }
            // This is a reference comparison: when the open start card is itself on top, it has
            // already been drawn rotated and nothing more goes into stackRect.
            if (topStackCard != openStartCard) {
                if (!topStackCard.hidden) {
                    if(this.stackEnabled) {
                        // draw a glowing highlight when the stack is clickable
                        canvas.drawBitmap(glowBitmap, null, stackGlowRect, paint);
                    }
                    // top card is not the open start card, so draw it
                    canvas.drawBitmap(topStackCard.getBitmap(this), null, stackRect, paint);
                }
                else if(belowTopStackCard!=null && belowTopStackCard!=openStartCard) {
                    // top card is hidden, so draw the card below it
                    canvas.drawBitmap(belowTopStackCard.getBitmap(this), null, stackRect, paint);
                }
            }
            // Drawn whenever the stack vector is non-empty, even if no card image was drawn.
            canvas.drawText(String.valueOf(stackSize > 0 ? stackSize : stackCards.size()), stackRect.left-5, stackRect.bottom,
                    paint);
        }
        // Drawn last, so the glow and placer cover whatever stack card was drawn.
        if(throwEnabled) {
            // draw glowing highlight when only throwing a card is possible
            canvas.drawBitmap(glowBitmap, null, stackGlowRect, paint);
            canvas.drawBitmap(placerBitmap, null, stackRect, paint);
        }
        super.onDraw(canvas);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN acts; every other action goes straight to the superclass.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();
            if (stackRect.contains(touchX, touchY)) {
                if(stackEnabled) {
                    CanastaGame game = this.game;
                    Vector<Card> selectedCards = game.getSelectedCards(true);
                    // The rule check gets both the selected cards and the whole hand; if it fails,
                    // the tap does nothing, even when throwing is enabled.
                    if (CanastaGame.canTakeStack(selectedCards, game.ownCards)) {
                        // take the stack with a new set
                        CardSet newSet = new CardSet(selectedCards);
                        // Post-decrement: if nextSetOrder is 0, this set gets order 0 and the next
                        // set gets -1.
                        newSet.order = game.nextSetOrder--;
                        game.talonAllowed = false;
                        game.stackAllowed = false;
                        game.ownSets.add(newSet);
                        game.meldedCards.addAll(selectedCards);
                        // The last thrown card becomes the taken stack card and is removed from
                        // the game's stack list, which is separate from this view's stackCards.
                        game.takenStackCard = game.lastThrown;
                        game.lastThrown = null;
                        game.stackCards.remove(game.stackCards.lastElement());
                        final CanastaGameActivity activity = game.activity;
                        Card takenStackCard = game.takenStackCard;
                        // Runs before the loop reads the card rectangles from the views.
                        activity.updateViews();
                        // animate every card of the new set from the hand or the stack onto the table
                        for (int i = 0; i < newSet.cards.size(); i++) {
                            final Card card = newSet.cards.get(i);
                            // While hidden, drawing code that checks the flag, such as onDraw
                            // here, skips the card; onAnimationEnd clears it again.
                            card.hidden = true;
                            Rect start = activity.ownCardsView.getCardRect(card);
                            // The taken stack card flies from the stack, and the other cards fly
                            // from their place in the hand.
                            if (takenStackCard == card) {
                                start = activity.talonView.getStackFrame();
                                // Only top and bottom are shifted, by the top of the layout that
                                // holds each view; left and right are used unchanged.
                                start.top += activity.centerLayout.getTop();
                                start.bottom += activity.centerLayout.getTop();
                            }
                            else {
                                start.top += activity.ownCardsScrollView.getTop();
                                start.bottom += activity.ownCardsScrollView.getTop();
                            }
                            Rect end = activity.ownSetsView.getCardFrame(card);
                            end.top += activity.ownSetsView.getTop();
                            end.bottom += activity.ownSetsView.getTop();
                            new StringBuilder("animateTakeStackWithNewSet MODIFIED start: ").append(start)
                                    .append(",    end: ").append(end);
                            // A temporary copy sized like the start rectangle; the animation moves
                            // this copy and never the real card view.
                            final ImageView cardView = new ImageView(activity);
                            cardView.setBackgroundResource(card.getResourceId());
                            cardView.setLayoutParams(new RelativeLayout.LayoutParams(start.right - start.left,
                                    start.bottom - start.top));
                            // Inserting at messageEditLayout's index puts the copy just below that
                            // layout in drawing order.
                            activity.mainLayout.addView(cardView, activity.mainLayout.indexOfChild(activity.messageEditLayout));
                            // false means each child keeps its own interpolator; the duration set
                            // here applies to both animations.
                            AnimationSet animationSet = new AnimationSet(false);
                            animationSet.setDuration(activity.animationDuration);
                            animationSet.setStartOffset(0L);
                            // Scales by the size ratio around the top-left corner: a 60x90 start
                            // and a 30x45 end give 0.5 on both axes.
                            animationSet.addAnimation(new ScaleAnimation(1.0f,
                                    (float) (end.right - end.left) / (start.right - start.left), 1.0f,
                                    (float) (end.bottom - end.top) / (start.bottom - start.top)));
                            // ABSOLUTE means the values are pixel offsets, not fractions of the
                            // view's size.
                            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, start.left,
                                    Animation.ABSOLUTE, end.left, Animation.ABSOLUTE, start.top, Animation.ABSOLUTE, end.top);
                            // Every card starts at the same time with the same duration, so the
                            // last card's end marks the end of the whole move.
                            final boolean lastCard = i == newSet.cards.size() - 1;
                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    card.hidden = false;
                                    // Removal is posted rather than done inside the animation
                                    // callback, which is called while the layout is still drawing.
                                    activity.mainLayout.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.mainLayout.removeView(cardView);
                                        }
                                    });
                                    // Only the last card refreshes the views, after every card is
                                    // visible again.
                                    if (lastCard) {
                                        activity.updateViews();
                                    }
                                }
                            });
                            animationSet.addAnimation(translateAnimation);
                            cardView.startAnimation(animationSet);
                        }
                    }
                }
                else if(throwEnabled) {
                    // Reached only when the stack is tapped while it is disabled and throwing is
                    // enabled.
                    game.throwCard();
                }
            }
            else if (talonRect.contains(touchX, touchY)) {
                if(talonEnabled) {
                    game.drawFromTalon();
                }
            }
            break;
        }
        }
        // The return value is whatever the superclass returns; the branches above do not change
        // it.
        return super.onTouchEvent(event);
    }


    public void setGame(CanastaGame canastaGame) {
        this.game = canastaGame;
    }
    
    /** @return the rectangle of the talon in the parent's coordinates */
    public Rect getTalonFrame() {
        // Adds this view's offset in its parent; a new Rect is returned on each call, so callers
        // may shift it, as onTouchEvent does.
        return new Rect(talonRect.left + getLeft(), talonRect.top + getTop(), talonRect.right + getLeft(), talonRect.bottom + getTop());
    }
    
    /** @return the rectangle of the stack in the parent's coordinates */
    public Rect getStackFrame() {
        return new Rect(stackRect.left + getLeft(), stackRect.top + getTop(), stackRect.right + getLeft(), stackRect.bottom + getTop());
    }
}
