/*
 * Draws row-wrapped card sets plus one extra pile set, an optional undo icon and up to two lines
 * of bottom text, and turns taps on them into CanastaGame calls. setSets copies the set list,
 * clears each set's flags and appends the pile set last. layoutSets then gives each set its
 * bounds, and onDraw and getCardFrame work out card positions from those bounds with the same
 * offset rule. The frozen and fromTalon flags, set by highlightMeldableSets and
 * highlightSelectedSets, choose both the glow drawn around a set and the game call a tap on it
 * makes. setGame must be called before the first tap reaches a set or the undo icon.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.canasta.game.cards.Card;
import de.jaltavik.mobile.android.base.canasta.game.cards.CardSet;

import java.util.Vector;

public class CanastaSetsView extends View {
	
	private static final String TAG = CanastaSetsView.class.getName();

	/**
	 * A card's width is largeScale times the set card height, and cards within a set overlap so
	 * that each shows smallScale of that width.
	 */
	private final float largeScale = 0.65f;
	private final float smallScale = 0.35f;

	private Rect cardRect = new Rect();
	private Rect glowRect = new Rect();
	private Rect undoRect = new Rect();
	private Vector<CardSet> sets = new Vector<CardSet>();
	/**
	 * Kept across setSets calls and re-added there as the last entry; it is neither drawn nor
	 * tappable while its open flag is false.
	 */
	CardSet pileSet = new CardSet();
	private int width;
	private int height;
	private int setPadding;
	private int setCardHeight;
	/**
	 * When true, onDraw shows the undo icon and taps inside undoRect go to undoPickup instead of
	 * any set.
	 */
	boolean undoEnabled;
	private int cardWidth;
	private int glowOffset;
	private Bitmap glowBitmap;
	private Bitmap glowGreenBitmap;
	private int talonTextHeight;
	private Paint paint;
	private Bitmap placerBitmap;
	private CanastaGame game;
	private String tournamentCountDown;
	private String neededPoints;
	private Bitmap undoBitmap;

	public CanastaSetsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPadding = (int)getResources().getDimension(R.dimen.canasta_game_set_padding);
		glowOffset = (int)getResources().getDimension(R.dimen.canasta_game_glow_offset);
		glowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.glow);
		glowGreenBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.glow_green);
		placerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.card_placer1);
		undoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icn_undo_cards01);
		talonTextHeight = (int)getResources().getDimension(R.dimen.canasta_game_talon_text_height);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(talonTextHeight);

	    paint.setAntiAlias(true);
	    paint.setFilterBitmap(true);
	    paint.setDither(true);
	    
	    // The pile set starts with a placer slot and the frozen glow, which take effect once
	    // something opens it.
	    pileSet.pickedUp = true;
	    pileSet.frozen = true;
	    pileSet.open = false;
	}

	public void setNeededPoints(String aString) {
		neededPoints = aString;
	}

	public void setTournamentCountDown(String aString) {
		// Redraws only when the text changes; aString must not be null. The first call always
		// counts as a change, since equalsIgnoreCase(null) returns false.
		if(!aString.equalsIgnoreCase(tournamentCountDown)) {
			tournamentCountDown = aString;
			invalidate();
		}
	}
	
	public void setSets(Vector<CardSet> aSets) {
		// Vector.clone is shallow, so the flag resets below also change the caller's CardSet
		// objects.
		sets = (Vector<CardSet>)aSets.clone();
		for(CardSet set : sets) {
		    set.frozen = false;
		    set.fromTalon = false;
		    set.pickedUp = false;
		}

		// The pile set is appended after the others, so it is laid out last in the rows.
		sets.add(pileSet);
		layoutSets();
		invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height = h;
		// Layout depends on both the width and the height, so it is redone on every size change.
		layoutSets();
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	private void layoutSets() {
		setCardHeight = (int)getResources().getDimension(R.dimen.canasta_game_setcards_height);
		int posY = 0;
		int posX = 0;
		int totalWidth;
		do {
			posY = 0;
			posX = 0;
			// Each pass sizes cards from the current height; for example, a height of 100 gives
			// cardWidth 65 and an overlap offset of (int)(65 * 0.35) = 22.
			cardWidth = (int)(setCardHeight * largeScale);
			for(int i = 0; i < sets.size(); i++) {
				CardSet set = sets.get(i);
				int cardOffset = (int)(cardWidth * smallScale);
				if(set.cards.size() >= 7) {
					 // fixed offset for more than 6 cards
					cardOffset = 2;
				}
				// A set's width is one offset per card plus one full card width and the padding,
				// which leaves a spare offset slot after the last card for the placer. With
				// setPadding 5, three cards at height 100 take 22*3 + 10 + 65 = 141.
				totalWidth = cardOffset * set.cards.size() + (setPadding * 2) + cardWidth;
				// A set that does not fit on the current row starts a new row at x 0; a set wider
				// than the view still gets a row of its own.
				if(posX + totalWidth > width) {
					posY += setCardHeight + 2 * setPadding;
					posX = 0;
				}
				set.bounds = new Rect(posX, posY, posX + totalWidth, posY + 2 * setPadding + setCardHeight);
				posX += totalWidth;
			}
			// The height shrinks by one pixel per pass until the last row's bottom fits the view
			// height; the check uses the already reduced value.
			setCardHeight--;
		} while (posY + 2 * setPadding + setCardHeight > height);
		int undoWidth = (int)(getResources().getDimension(R.dimen.canasta_game_setcards_height) * largeScale);
		// The undo icon is a square whose side is the card width at the unshrunk height, placed 10
		// px from the right edge and centred vertically.
		undoRect = new Rect(width-undoWidth - 10, (height - undoWidth) / 2, width - 10, undoWidth + (height - undoWidth) / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With a countdown, the countdown takes the bottom line and the needed points move one
		// line up; without one, the needed points take the bottom line.
		if(tournamentCountDown != null && tournamentCountDown.length() > 0) {
			new StringBuilder().append("onDraw: ").append(tournamentCountDown);
			canvas.drawText(tournamentCountDown, width/2, height - talonTextHeight / 2, paint);
			if(neededPoints != null) {
				canvas.drawText(neededPoints, width/2, height - talonTextHeight - talonTextHeight / 2, paint);
			}
		} else if(neededPoints != null) {
			canvas.drawText(neededPoints, width/2, height - talonTextHeight / 2, paint);
		}
		for(CardSet set : sets) {
			if(set.open) {
				if(set.frozen) {
					glowRect.left = set.bounds.left+setPadding-glowOffset;
					glowRect.top = set.bounds.top+setPadding-glowOffset;
					glowRect.bottom = set.bounds.bottom-setPadding+glowOffset;
					// Without a placer the glow is trimmed by cardWidth * smallScale, so it does
					// not cover the spare slot.
					glowRect.right = set.bounds.right-setPadding+glowOffset-(set.pickedUp ? 0 : (int)(cardWidth * smallScale));
					canvas.drawBitmap(glowBitmap, null, glowRect, paint);
				} else if (set.fromTalon) {
					glowRect.left = set.bounds.left+setPadding-glowOffset;
					glowRect.top = set.bounds.top+setPadding-glowOffset;
					glowRect.bottom = set.bounds.bottom-setPadding+glowOffset;
					glowRect.right = set.bounds.right-setPadding+glowOffset-(set.pickedUp ? 0 : (int)(cardWidth * smallScale));
					canvas.drawBitmap(glowGreenBitmap, null, glowRect, paint);
				}
				int cardOffset = (int)(cardWidth * smallScale);
				if(set.cards.size() >= 7) {
					cardOffset = 2;
				}
				for(int i = 0; i < set.cards.size(); i++) {
					Card card = set.cards.get(i);
					cardRect.left = set.bounds.left + setPadding + i * cardOffset;
					cardRect.top = set.bounds.top+setPadding;
					cardRect.bottom = set.bounds.bottom-setPadding;
					cardRect.right = cardRect.left + cardWidth;
					// Hidden cards are skipped but keep their slot, so later cards do not shift
					// left.
					if(!card.hidden) {
						canvas.drawBitmap(card.getBitmap(this), null, cardRect, paint);
					
					}
				}
				if(set.pickedUp) {
					// The placer is drawn in the spare slot right after the last card.
					cardRect.left = set.bounds.left + setPadding + set.cards.size() * cardOffset;
					cardRect.top = set.bounds.top+setPadding;
					cardRect.bottom = set.bounds.bottom-setPadding;
					cardRect.right = cardRect.left + cardWidth;
					canvas.drawBitmap(placerBitmap, null, cardRect, paint);
				}
			}
		}
		if(undoEnabled) {
			canvas.drawBitmap(undoBitmap, null, undoRect, paint);
		}
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int)event.getX();
			int y = (int)event.getY();
			// The undo icon is checked before the sets, so a tap on it never reaches a set beneath
			// it.
			if(undoEnabled && undoRect.contains(x, y)) {
				game.undoPickup(this);
			} else {
				for(int i = 0; i < sets.size(); i++) {
					CardSet set = sets.get(i);
					// Closed sets ignore taps. For an open set, the pile set check comes first,
					// then frozen, then fromTalon; an open set with neither flag lets the loop go
					// on to later sets.
					if(set.bounds.contains(x, y) && set.open) {
						if(set == pileSet) {
							game.pickUpPile();
							break;
						}
						if(set.frozen) {
							game.meldSet(set, this);
							break;
						}
						if(set.fromTalon) {
							game.addToSet(set);
							break;
						}
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Needed before any tap, since onTouchEvent calls into this game.
	 */
	public void setGame(CanastaGame aGame) {
		game = aGame;
		
	}

	public final Rect getCardFrame(Card aCard) {
		new StringBuilder().append("getFrame: ").append(sets.size()).append(" sets");
		for(CardSet set : sets) {
			int cardOffset = (int)(cardWidth * smallScale);
			if(set.cards.size() >= 7) {
				 // fixed offset for more than 6 cards
				cardOffset = 2;
			}
			for(int i = 0; i < set.cards.size(); i++) {
				Card card = set.cards.get(i);
				new StringBuilder().append("getFrame: aCard:").append(card.toString()).append(" with id: ").append(card.deck).append(" seqarching ").append(aCard.toString()).append(" with id: ").append(aCard.deck);
				// Cards are matched by their deck field, and the first match across all sets, the
				// pile set included, wins. The frame uses the same geometry as onDraw, and null
				// means no card matched.
				if(aCard.deck == card.deck) {
					Rect frame = new Rect();
					frame.left = set.bounds.left + setPadding + i * cardOffset;
					frame.top = set.bounds.top+setPadding;
					frame.bottom = set.bounds.bottom-setPadding;
					frame.right = frame.left + cardWidth;					
					return frame;
				}
			}
		}
		return null;
	}

	public final void highlightMeldableSets(Vector<Card> aCards, boolean includePileSet) {
		for(CardSet set : sets) {
			boolean opened = false;
			if(aCards != null && aCards.size() > 0) {
				Vector<Card> meld = new Vector<Card>(set.cards);
				meld.addAll(aCards);
				opened = CardSet.isValidMeld(meld);
			}
			
			// A set is marked frozen only when the combined cards form a valid meld and either
			// includePileSet is true or the combined count exceeds 6. Without the pile, 5 + 2 = 7
			// qualifies but 4 + 2 = 6 does not. A null or empty aCards clears frozen on every set,
			// and the short-circuit keeps aCards.size() from being read then.
			set.frozen = opened && !(!includePileSet && set.cards.size() + aCards.size() <= 6);
		}
		
	}

	public final void highlightSelectedSets(Vector<CardSet> aSelectedSets) {
		for(CardSet set : sets) {
			boolean found = false;
			for(CardSet sset : aSelectedSets) {
				// Sets are matched by their order value rather than by identity. aSelectedSets
				// must not be null, and an empty vector clears fromTalon on every set.
				if(sset.order == set.order) {
					found = true;
					break;
				}
			}
			set.fromTalon = found;
		}
	}

}
