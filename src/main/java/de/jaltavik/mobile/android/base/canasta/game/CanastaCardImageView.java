/*
 * An ImageView that can carry one Card. When an animation on the view ends, it clears that card's
 * hidden flag, so code that skips hidden cards when drawing shows the card again.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.jaltavik.mobile.android.base.canasta.game.cards.Card;

public class CanastaCardImageView
        extends ImageView {
    private static final String tag = CanastaCardImageView.class.getName();
    private Card card;

    public CanastaCardImageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public CanastaCardImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CanastaCardImageView(Context context) {
        super(context);
    }

    /**
     * Runs when a view animation finishes. With no card set, nothing changes; otherwise the card
     * is marked visible before the superclass handling runs.
     */
    protected void onAnimationEnd() {
        if (this.card != null) {
            new StringBuilder().append("CanastaCardImageView: onAnimationEnd: ").append(this.card.toString()).append(" is no longer hidden");
            this.card.hidden = false;
        }
        super.onAnimationEnd();
    }

    public void setCard(Card card) {
        this.card = card;
    }
}
