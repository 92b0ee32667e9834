/*
 * Draws the own hand as an overlapping fan between two side buttons over a background image, and
 * selects the card under the last touch point. onSizeChanged sizes everything with the longer side
 * as width; onDraw then lays out each card's bounds, flags at most one playable touched card and
 * stores it in touchedCard, and paints the cards and the buttons, whose images follow the own
 * player's penalty and Mau flags.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau.game.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.Card;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGame;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.Player;

import java.util.Vector;

public class MauMauOwnCardsView extends View {

	private static final String TAG = MauMauOwnCardsView.class.getName();

	private Bitmap[] normalButtons = new Bitmap[2];
	private Bitmap[] activeButtons = new Bitmap[2];
	private Bitmap[] highlightButtons = new Bitmap[2];
	private Bitmap cardArea;
	private Paint paint;
	public Rect leftButtonRect;
	public Rect rightButtonRect;
	private Rect leftButtonHighlight;
	private Rect rightButtonHighlight;
	private Rect fullBounds;
	private int longSide;
	private int shortSide;
	/**
	 * Set from outside; each onDraw tests the cards against it.
	 */
	public Point touchPoint;
	private Card invisibleCard;
	public Card touchedCard;

	public MauMauGame game;
	private boolean highlighted = false;
	private int borderOffset;

	public MauMauOwnCardsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.YELLOW);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(10);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setDither(true);
		normalButtons[0] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_gvl);
		normalButtons[1] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_gvr);
		activeButtons[0] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_rvl);
		activeButtons[1] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_rvr);
		highlightButtons[0] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_rvl_cr);
		highlightButtons[1] = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_btn_rvr_cr);
		cardArea = BitmapFactory.decodeResource(getResources(), R.drawable.maumau_cardarea1);
		game = MauMauGame.getInstance();
		borderOffset = (int) getResources().getDimension(R.dimen.maumau_game_cards_border_offset);
	}

	/**
	 * Swaps the background only on a change; no redraw is requested, so it appears on the next
	 * draw.
	 */
	public void setPrice(boolean highlighted) {
		if (this.highlighted != highlighted) {
			this.cardArea = highlighted ? BitmapFactory.decodeResource(getResources(), R.drawable.maumau_cardarea1p)
					: BitmapFactory.decodeResource(getResources(), R.drawable.maumau_cardarea1);
			this.highlighted = highlighted;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		longSide = Math.max(w, h);
		shortSide = Math.min(w, h);
		new StringBuilder("onSizeChanged: width:").append(longSide).append(", height:").append(shortSide);
		fullBounds = new Rect(0, 0, longSide, shortSide);
		// With shortSide 100 and borderOffset 5, each button is 90 high and 40 wide, placed from y
		// 10, one 5 from the left edge and one 5 from the right.
		int buttonHeight = shortSide - (borderOffset * 2);
		int buttonWidth = buttonHeight * 40 / 90;
		leftButtonRect = createRect(borderOffset, borderOffset * 2, buttonWidth, buttonHeight);
		rightButtonRect = createRect(longSide - buttonWidth - borderOffset, borderOffset * 2, buttonWidth, buttonHeight);
		// Both values are negative so inset grows the rectangle; dy goes in as the horizontal
		// amount and dx as the vertical, so a 40 by 90 button gains 18 on left and right and 1 on
		// top and bottom.
		int dx = (int) ((leftButtonRect.width() * 1.07 - leftButtonRect.width()) / -2.0);
		int dy = (int) ((leftButtonRect.height() * 1.4 - leftButtonRect.height()) / -2.0);
		leftButtonHighlight = new Rect(leftButtonRect);
		leftButtonHighlight.inset(dy, dx);
		rightButtonHighlight = new Rect(rightButtonRect);
		rightButtonHighlight.inset(dy, dx);
		super.onSizeChanged(w, h, ow, oh);
	}

	private static Rect createRect(int left, int top, int width, int height) {
		return new Rect(left, top, left + width, top + height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Vector<Card> cards;
		Player player = game.ownPlayer;
		if (player != null) {
			cards = player.cards;
		} else {
			cards = new Vector<Card>();
		}
		int count = cards.size();
		canvas.drawBitmap(cardArea, null, fullBounds, paint);
		int cardTop = leftButtonRect.top;
		int cardHeight = leftButtonRect.height();
		int cardWidth = cardHeight * 54 / 83;
		int spaceRequired = cardWidth / 2;
		int buttonSpace = rightButtonRect.left - leftButtonRect.right;
		// Shrinks the step one pixel at a time until the fan fits between the buttons: with 300
		// pixels free, cards 58 wide and 10 cards, the step falls from 29 to 26, as 9 × 26 + 58 =
		// 292.
		while ((count - 1) * spaceRequired + cardWidth > buttonSpace) {
			spaceRequired--;
		}
		// Centers the fan and starts at its right end, since card 0 sits rightmost and later cards
		// step left; the example gives 4 + 234 = 238 past the left button.
		int cardLeft = leftButtonRect.right
				+ (buttonSpace - cardWidth - ((count - 1) * spaceRequired)) / 2 + (count - 1)
				* spaceRequired;
		touchedCard = null;
		boolean touchedCardFound = true;
		// Index 0 is painted last and lies on top, so testing from index 0 hits the visible card
		// first; touchedCardFound stays true until a card is selected and then blocks further
		// selection.
		for (int i = 0; i < count; i++) {
			Card card = cards.elementAt(i);
			card.bounds = createRect(cardLeft, cardTop, cardWidth, cardHeight);
			cardLeft -= spaceRequired;
			if (touchedCardFound && touchPoint != null && card.bounds.contains(touchPoint.x, touchPoint.y)) {
				// only a card that may be played in the current mode gets selected
				boolean possible = false;
				Card topCard = game.topCard;
				// Mode 4 accepts codes ending in 0, or any card while drawCount is 0; mode 3
				// accepts codes ending in 4, a card less than 10 from the top card's code or
				// sharing its last digit while no suit is chosen, or a card whose level equals the
				// chosen suit; mode 7 accepts all.
				if (game.gameMode == 4 && (card.code % 10 == 0 || game.drawCount == 0)) {
					possible = true;
				} else if (game.gameMode == 3) {
					possible = card.code % 10 == 4 || (topCard != null && (Math.abs(card.code - topCard.code) < 10 || card.code % 10 == topCard.code % 10) && game.chosenSuit == -1) || (game.chosenSuit >= 0 && card.level == game.chosenSuit);
				}
				if (game.gameMode == 7) {
					possible = true;
				}
				if (possible) {
					card.flagged = true;
					touchedCard = card;
					touchedCardFound = false;
				} else {
					card.flagged = false;
				}
			} else {
				card.flagged = false;
			}
		}
		cardLeft = leftButtonRect.right;
		for (int i = 0; i < count; i++) {
			Card card = cards.elementAt(count - 1 - i);
			int rid = card.drawableId;
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), rid);
			Rect rect = card.bounds;
			// Bounds are rebuilt in the first loop on each draw, so this upward shift never
			// accumulates.
			if (card.flagged) {
				rect.top -= borderOffset * 2;
				rect.bottom -= borderOffset * 2;
			}
			if (card != invisibleCard) {
				canvas.drawBitmap(bitmap, null, rect, paint);
			}
		}
		if (player != null) {
			// Active button images show when the own player has a penalty or said Mau; the extra
			// highlight only after saying Mau.
			boolean mayPressMau = player.hasPenalty || player.hasSaidMau;
			Bitmap[] b = mayPressMau ? activeButtons : normalButtons;
			canvas.drawBitmap(b[0], null, leftButtonRect, paint);
			canvas.drawBitmap(b[1], null, rightButtonRect, paint);
			if (player.hasSaidMau) {
				canvas.drawBitmap(highlightButtons[0], null, leftButtonHighlight, paint);
				canvas.drawBitmap(highlightButtons[1], null, rightButtonHighlight, paint);
			}
		}
	}

	public void setInvisibleCard(Card card) {
		invisibleCard = card;
		invalidate();
	}
}
