/*
 * Draws a landscape backgammon board on a custom View and turns touches into selection and move
 * calls on a BackgammonGameController. The constructor decodes every bitmap once. onSizeChanged
 * and setWhite call layoutBoard, which scales a 480 by 310 design grid to the view and fills the
 * rectangle tables that onDraw and onTouchEvent both read; those tables hold nulls until
 * layoutBoard has run. onDraw reads the controller's board counts and selection, leaves out chips
 * counted as animating, and draws any dragged chip last. A touch down picks a source, a move drags
 * it, and a release asks the controller to move it to the point or home tray under the finger.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon.game;

import android.content.Context;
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
import de.jaltavik.mobile.android.base.application.ChatManager;

public class BackgammonBoardView extends View {

    private final static String LOG_TAG = BackgammonBoardView.class.getName();

    /**
     * Index 0 holds the standard board art and index 1 the alternative one; onDraw picks between
     * them with the controller's goldSide flag, as it does for every two-element chip array below.
     */
    private Bitmap[] boardBitmaps = new Bitmap[2];
    private Rect boardRect;
    private int boardWidth;
    private int boardHeight;
    private int chipSize;
    /**
     * Die edge in pixels; layoutBoard replaces this starting value with 51 design units scaled to
     * the board height.
     */
    private int dieSize = 51;

    private Bitmap[] chipBitmapsRed = new Bitmap[2];
    private Bitmap[] chipBitmapsWhite = new Bitmap[2];
    private Bitmap[] chipGlowBitmapsRed = new Bitmap[2];
    private Bitmap[] chipGlowBitmapsWhite = new Bitmap[2];
    private Bitmap[] chipTransparentBitmapsRed = new Bitmap[2];
    private Bitmap[] chipTransparentBitmapsWhite = new Bitmap[2];
    private Bitmap[] topDiceBitmaps = new Bitmap[6];
    private Bitmap[] disabledDiceBitmaps = new Bitmap[6];
    private Bitmap[] barChipBitmapsRed = new Bitmap[2];
    private Bitmap[] barChipBitmapsWhite = new Bitmap[2];
    private Bitmap[] barChipTransparentBitmapsRed = new Bitmap[2];
    private Bitmap[] barChipTransparentBitmapsWhite = new Bitmap[2];
    private Bitmap[] doubleHolderBitmaps = new Bitmap[2];
    /**
     * Doubling cube faces; onDraw indexes this with doubleCubeValue minus one, so a drawn cube
     * value must lie between 1 and 7.
     */
    private Bitmap[] doubleDiceBitmaps = new Bitmap[7];
    private Rect[] doubleHolderRects = new Rect[2];
    private Rect[] doubleCubeRects = new Rect[2];
    private Rect topDiceRect;
    private Rect bottomDiceRect;
    private Rect undoRect;
    private Rect directionRect;
    /**
     * Built from the red chip bitmap's size and reused as the source area when drawing point chips
     * of both colours and the dragged chip.
     */
    private Rect chipSourceRect;
    /**
     * A die reacts to a tap only while its active flag is set.
     */
    boolean topDiceActive;
    boolean bottomDiceActive;
    /**
     * When set, the cube is drawn in the holder whose index is this.white ? 0 : 1, the slot used
     * for the local player elsewhere; otherwise it goes in the other holder.
     */
    boolean doubleCubeFlipped;
    /**
     * Orientation flag. When true, slot 0 of the bar and home arrays is the local player's and
     * points 0 to 11 are laid out along the bottom edge; when false both are mirrored.
     */
    private boolean white;
    /**
     * Zero hides the die; values 1 to 6 index the face bitmaps.
     */
    int topDiceValue;
    int bottomDiceValue;

    /**
     * Size of the reference board art. Every layout constant below is in this space and is scaled
     * by boardWidth / designWidth or boardHeight / designHeight.
     */
    private int designWidth = 480;
    private int designHeight = 310;
    /**
     * Left and right x of each point's triangle in design units, indexed by point number. Entries
     * 0 to 11 run left to right and 12 to 23 run back right to left, so point p and point 23 - p
     * share a column on opposite edges.
     */
    private int[][] triangleXRanges = new int[][]{{44, 72}, {75, 103}, {106, 134}, {137, 165}, {170, 198}, {202, 230}, {251, 279}, {282, 310}, {314, 342},
            {345, 373}, {377, 405}, {409, 437}, {409, 437}, {377, 405}, {345, 373}, {314, 342}, {282, 310}, {251, 279}, {202, 230}, {170, 198}, {137, 165},
            {106, 134}, {75, 103}, {44, 72}};
    private int pointDesignHeight = 117;
    /**
     * Wider touch x ranges, in the same order as triangleXRanges. Neighbouring ranges overlap by a
     * few units, and a touch in an overlap goes to the lower-numbered point because the touch
     * loops stop at the first hit.
     */
    private int[][] pointHitXRanges = new int[][]{{43, 75}, {73, 105}, {105, 137}, {136, 168}, {168, 200}, {198, 230}, {250, 282}, {280, 312}, {312, 344},
            {344, 376}, {375, 407}, {407, 439}, {407, 439}, {375, 407}, {344, 376}, {312, 344}, {280, 312}, {250, 282}, {198, 230}, {168, 200}, {136, 168},
            {105, 137}, {73, 105}, {43, 75}};

    /**
     * Fifteen slots per point, one per possible chip in stacking order. The first five form a
     * column from the board edge, and each later group of five repeats that column shifted toward
     * the centre.
     */
    private Rect pointChipRects[][] = new Rect[24][15];
    private Rect pointRects[] = new Rect[24];
    private Rect barChipRects[][] = new Rect[2][15];
    private Rect barRects[] = new Rect[2];
    private Rect homeRects[] = new Rect[2];
    private Rect homeChipRects[][] = new Rect[2][15];
    private Rect[] pointHitRects = new Rect[24];
    /**
     * Chips per point that onDraw leaves off the top of the stack because an animation is drawing
     * them elsewhere; the home and bar counters below do the same using the board's bar and
     * borneOff slot order.
     */
    private int[] pointAnimatedChips = new int[24];
    private int[] animatedChipHome = new int[2];
    private int[] animatedChipBar = new int[2];
    private Bitmap[] pointHighlightBitmaps = new Bitmap[24];
    private Bitmap[] pointHighlightGlowBitmaps = new Bitmap[24];
    /**
     * Last touch position, kept so onDraw can tell which target lies under the finger during a
     * drag.
     */
    private int touchX;
    private int touchY;
    /**
     * Screen rectangle of the chip being dragged. It is non-null only between a touch down that
     * picked a source and the next release, and onDraw uses that to decide whether to lift the top
     * chip out of its stack.
     */
    private Rect dragRect = null;

    private Bitmap diceOverBitmap;
    private Bitmap diceGlowBitmap;
    private Bitmap activeField01Bitmap;
    private Bitmap activeField02Bitmap;
    private Bitmap activeField03Bitmap;
    private Bitmap activeField04Bitmap;
    private Bitmap chipField01Bitmap;
    private Bitmap chipField02Bitmap;
    private Bitmap undoButtonBitmap;
    private Bitmap directionBitmap;
    private Paint paint;
    /**
     * Starts as the getInstance controller and can be replaced through setBackgammonGame; every
     * draw and touch reads board and selection state from it.
     */
    private BackgammonGameController backgammonGame;
    /**
     * Set when a press lands on the point that is already selected, which lets a release on that
     * same point still reach the controller.
     */
    private boolean reselectingSource;
    /**
     * Controls both the holders and the doubling cube in onDraw.
     */
    private boolean doubleHoldersShown;

    // Ressource ids:
    private int[] topDiceIds = new int[]{
            R.drawable.bg_dice01,
            R.drawable.bg_dice02,
            R.drawable.bg_dice03,
            R.drawable.bg_dice04,
            R.drawable.bg_dice05,
            R.drawable.bg_dice06
    };

    private int[] disabledDiceIds = new int[]{
            R.drawable.bg_dice01_disabled,
            R.drawable.bg_dice02_disabled,
            R.drawable.bg_dice03_disabled,
            R.drawable.bg_dice04_disabled,
            R.drawable.bg_dice05_disabled,
            R.drawable.bg_dice06_disabled
    };

    private int[] doubleDiceIds = new int[]{
            R.drawable.bg_double_dice_0,
            R.drawable.bg_double_dice_1,
            R.drawable.bg_double_dice_2,
            R.drawable.bg_double_dice_3,
            R.drawable.bg_double_dice_4,
            R.drawable.bg_double_dice_5,
            R.drawable.bg_double_dice_6
    };

    /**
     * Current cube face; a value of zero or less hides the cube.
     */
    int doubleCubeValue;


    /**
     * Decodes all artwork up front so onDraw only has to scale bitmaps; layout waits for
     * onSizeChanged because it needs the view size.
     */
    public BackgammonBoardView(final Context context, final AttributeSet attrs) {
        super(context, attrs);


        boardBitmaps[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_board_pub);
        boardBitmaps[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_board_price);
        chipBitmapsRed[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_chip_red);
        chipBitmapsWhite[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_chip_white);
        chipGlowBitmapsRed[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_chip_red_glow);
        chipGlowBitmapsWhite[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_chip_white_glow);
        chipTransparentBitmapsRed[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_chip_red_transparent);
        chipTransparentBitmapsWhite[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_chip_white_transparent);
        chipSourceRect = new Rect(0, 0, chipBitmapsRed[0].getWidth(), chipBitmapsRed[0].getHeight());
        barChipBitmapsRed[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_chip_bar_red);
        barChipBitmapsWhite[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_chip_bar_white);
        barChipTransparentBitmapsRed[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_chip_bar_red_transparent);
        barChipTransparentBitmapsWhite[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_chip_bar_white_transparent);
        // Slot 1 of each chip array holds the gold and silver variants that stand in for red and
        // white when the controller reports goldSide.
        chipBitmapsRed[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_chip_gold);
        chipBitmapsWhite[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_chip_silver);
        chipGlowBitmapsRed[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_chip_gold_glow);
        chipGlowBitmapsWhite[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_chip_silver_glow);
        chipTransparentBitmapsRed[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_chip_gold_transparent);
        chipTransparentBitmapsWhite[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_chip_silver_transparent);
        barChipBitmapsRed[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_chip_bar_gold);
        barChipBitmapsWhite[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_chip_bar_silver);
        barChipTransparentBitmapsRed[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_chip_bar_red_transparent);
        barChipTransparentBitmapsWhite[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_chip_bar_white_transparent);

        diceOverBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_dice_over);
        diceGlowBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_dice_glow01);

        // Loads the six die faces in both states together with the first six cube faces; the
        // seventh cube face is loaded after the loop.
        for (int i = 0; i < 6; i++) {
            topDiceBitmaps[i] = BitmapFactory.decodeResource(this.getResources(), this.topDiceIds[i]);
            disabledDiceBitmaps[i] = BitmapFactory.decodeResource(this.getResources(), this.disabledDiceIds[i]);
            doubleDiceBitmaps[i] = BitmapFactory.decodeResource(this.getResources(), this.doubleDiceIds[i]);
        }
        doubleDiceBitmaps[6] = BitmapFactory.decodeResource(this.getResources(), this.doubleDiceIds[6]);
        doubleHolderBitmaps[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_double_holder_left);
        doubleHolderBitmaps[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_double_holder_right);

        activeField01Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_activefield01);
        activeField02Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_activefield02);
        activeField03Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_activefield03);
        activeField04Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_activefield04);

        chipField01Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_chipfield01);
        chipField02Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_chipfield02);

        undoButtonBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_btn_undo01);
        directionBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_game_direction01);

        // A single paint is used for every bitmap draw; bitmap filtering smooths the scaling from
        // design size to screen size.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.YELLOW);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(10.0f);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        paint.setDither(true);

        // Clears every animation counter so a new view draws all chips in the board state.
        resetAnimatedChips();

        backgammonGame = BackgammonGameController.getInstance();
    }

    /**
     * Marks one more chip as in flight so onDraw skips it. Point 100 means the home tray and 200
     * the bar; any other value is a point index and must lie from 0 to 23. myChip true counts it
     * in the local slot (this.white ? 0 : 1) and false in the other slot; points need no owner
     * because onDraw draws one colour per point. Example: with white false, a local chip sent home
     * increments animatedChipHome[1].
     */
    public final void addAnimatedChip(final int point, final boolean myChip) {
        if (point == 100) {
            if (myChip) {
                this.animatedChipHome[white ? 0 : 1]++;
            } else {
                this.animatedChipHome[white ? 1 : 0]++;
            }
        } else if (point == 200) {
            if (myChip) {
                this.animatedChipBar[white ? 0 : 1]++;
            } else {
                this.animatedChipBar[white ? 1 : 0]++;
            }
        } else {
            this.pointAnimatedChips[point]++;
        }
    }

    /**
     * Reverses one addAnimatedChip call with the same arguments. Counters are clamped at zero,
     * because a negative count would make onDraw draw more chips than the board holds.
     */
    public final void removeAnimatedChip(final int point, final boolean myChip) {
        if (point == 100) {
            if (myChip) {
                this.animatedChipHome[white ? 0 : 1]--;
                if (this.animatedChipHome[white ? 0 : 1] < 0) {
                    this.animatedChipHome[white ? 0 : 1] = 0;
                }
            } else {
                this.animatedChipHome[white ? 1 : 0]--;
                if (this.animatedChipHome[white ? 1 : 0] < 0) {
                    this.animatedChipHome[white ? 1 : 0] = 0;
                }
            }
        } else if (point == 200) {
            if (myChip) {
                this.animatedChipBar[white ? 0 : 1]--;
                if (this.animatedChipBar[white ? 0 : 1] < 0) {
                    this.animatedChipBar[white ? 0 : 1] = 0;
                }
            } else {
                this.animatedChipBar[white ? 1 : 0]--;
                if (this.animatedChipBar[white ? 1 : 0] < 0) {
                    this.animatedChipBar[white ? 1 : 0] = 0;
                }
            }
        } else {
            this.pointAnimatedChips[point]--;
            if (this.pointAnimatedChips[point] < 0) {
                this.pointAnimatedChips[point] = 0;
            }
        }
    }

    private void resetAnimatedChips() {
        for (int i = 0; i < this.pointAnimatedChips.length; i++) {
            this.pointAnimatedChips[i] = 0;
        }
        for (int i = 0; i < this.animatedChipHome.length; i++) {
            this.animatedChipHome[i] = 0;
        }
        for (int i = 0; i < this.animatedChipBar.length; i++) {
            this.animatedChipBar[i] = 0;
        }
    }

    /**
     * Layout depends on orientation, so it is recomputed only when the flag actually changes; this
     * method does not itself request a redraw.
     */
    public void setWhite(final boolean white) {
        boolean whiteChanged = this.white != white;
        this.white = white;
        if (whiteChanged) {
            this.layoutBoard();
        }
    }

    /**
     * Redraws at once because every draw reads the controller's state.
     */
    public void setBackgammonGame(final BackgammonGameController backgammonGame) {
        this.backgammonGame = backgammonGame;
        this.invalidate();
    }

    /**
     * Returns a copy, so callers can move or resize it without changing the layout.
     */
    public Rect getTopDiceRect() {
        return new Rect(this.topDiceRect);
    }

    public Rect getBottomDiceRect() {
        return new Rect(this.bottomDiceRect);
    }

    /**
     * Only stores the flag; holders and cube show or hide on the next redraw.
     */
    public void setShowDoubleHolders(final boolean showDoubleHolders) {
        this.doubleHoldersShown = showDoubleHolders;
    }

    /**
     * Gives the screen rectangle of the top chip that would leave a source: 100 for home, 200 for
     * the bar, otherwise a point from 0 to 23. The flag selects slot this.white ? 0 : 1 when true
     * and the other slot when false. An empty source falls back to slot 0, so a valid rectangle
     * still comes back. A new Rect is always returned, which matters because onTouchEvent keeps it
     * as dragRect and moves its edges.
     */
    public final Rect getSourceRect(final int source, final boolean white) {
        Rect sourceRect = null;

        if (source == 100) {
            final int playerIndex = white ? (this.white ? 0 : 1) : (this.white ? 1 : 0);
            final int homeIndex = Math.max(0, this.backgammonGame.board.borneOff[playerIndex] - 1);
            // Home slots are thin slices a fifteenth of the tray tall, so a full chipSize square
            // is built from the top chip's slice. It is anchored at the slice top when the stack
            // grows downward (slot 0 above slot 1) and at the slice bottom when it grows upward.
            // Example: a tray stacking upward with a slice bottom at 400 and chipSize 42 gives top
            // 358 and bottom 400.
            sourceRect = this.homeChipRects[playerIndex][0].top < this.homeChipRects[playerIndex][1].top? new Rect(this.homeChipRects[playerIndex][homeIndex].left, this.homeChipRects[playerIndex][homeIndex].top, this.homeChipRects[playerIndex][homeIndex].left + this.chipSize, this.homeChipRects[playerIndex][homeIndex].top + this.chipSize) : new Rect(this.homeChipRects[playerIndex][homeIndex].left, this.homeChipRects[playerIndex][homeIndex].bottom - this.chipSize, this.homeChipRects[playerIndex][homeIndex].left + this.chipSize, this.homeChipRects[playerIndex][homeIndex].bottom);
        } else if (source == 200) {
            final int playerIndex = white ? (this.white ? 0 : 1) : (this.white ? 1 : 0);
            final int barIndex = Math.max(0, this.backgammonGame.board.bar[playerIndex] - 1);
            sourceRect = new Rect(this.barChipRects[playerIndex][barIndex]);
        } else {
            // A point holds one colour, so the larger of the two counts is its chip count. With 3
            // chips the top chip is slot 2; with none, slot 0 is used.
            int pointIndex = Math.max(Math.max(this.backgammonGame.board.points[source][0], this.backgammonGame.board.points[source][1]) - 1, 0);
            sourceRect = new Rect(this.pointChipRects[source][pointIndex]);
        }
        return sourceRect;
    }

    /**
     * Gives the first free slot, where an arriving chip will rest, so the index is the current
     * count itself; the count must be below 15 for the lookup to stay in range. This handles the
     * bar (200) and points 0 to 23. Example: a point with 4 red chips yields slot 4, the place of
     * the fifth chip.
     */
    public final Rect getTargetRect(final int target, final boolean white) {
        Rect targetRect;

        if (target == 200) {
            final int playerIndex = white ? (this.white ? 0 : 1) : (this.white ? 1 : 0);
            final int playerBarIndex = this.backgammonGame.board.bar[playerIndex];
            targetRect = new Rect(this.barChipRects[playerIndex][playerBarIndex]);
        } else {
            int pointIndex = Math.max(this.backgammonGame.board.points[target][0], this.backgammonGame.board.points[target][1]);
            targetRect = new Rect(this.pointChipRects[target][pointIndex]);
        }
        return targetRect;
    }

    /**
     * Always lays out in landscape: the longer side becomes the width and the shorter side the
     * height, whatever the view's shape, and the board rectangle starts at the view origin.
     */
    @Override
    protected void onSizeChanged(final int width, final int height, final int oldw, final int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        this.boardWidth = Math.max(width, height);
        this.boardHeight = Math.min(width, height);
        this.boardRect = new Rect(0, 0, boardWidth, boardHeight);
        this.layoutBoard();
    }

    private void layoutBoard() {
        // Example used below: a 1010 by 600 view gives dieSize 98.
        this.dieSize = (int) (51f / designHeight * this.boardHeight);
        // upperYStart is the inset from the top edge and lowerYStart mirrors it from the bottom,
        // one pixel lower; with height 600 they are 7 and 594. Top stacks grow down from the first
        // and bottom stacks grow up from the second.
        final int upperYStart = (int) (4f / designHeight * this.boardHeight);
        final int lowerYStart = this.boardHeight - upperYStart + 1;

        final int left0 = (int) ((float) this.triangleXRanges[0][0] / this.designWidth * this.boardWidth);
        final int right0 = (int) ((float) this.triangleXRanges[0][1] / this.designWidth * this.boardWidth);
        // Chip edge is the first triangle's width less ten pixels, capped at a fourteenth of the
        // board height. For 1010 by 600 the triangle runs from 92 to 151, giving 49; the cap is
        // 42, so chipSize is 42 and each overlap is 14.
        this.chipSize = Math.min(right0 - left0 - 10, this.boardHeight / 14);
        final int upperOverlap = this.chipSize / 3;
        final int lowerOverlap = this.chipSize / 3;

        for (int point = 0; point < this.triangleXRanges.length; point++) {
            final int triangleLeftX = (int) ((float) this.triangleXRanges[point][0] / this.designWidth * this.boardWidth);
            final int triangleRightX = (int) ((float) this.triangleXRanges[point][1] / this.designWidth * this.boardWidth);
            // Centres the chip in its triangle. Right is taken from the triangle's right edge
            // rather than from left plus chipSize, so the rectangle is one pixel wider when the
            // spare width is odd: a 59 pixel triangle gives xOffset 8 and a 43 pixel wide
            // rectangle.
            int xOffset = (triangleRightX - triangleLeftX - this.chipSize) / 2;
            int left = triangleLeftX + xOffset;
            int right = triangleRightX - xOffset;

            for (int chipIndex = 0; chipIndex < 15; chipIndex++) {
                // Points 0 to 11 sit on the bottom edge when white and on the top edge otherwise;
                // points 12 to 23 take the opposite edge. chipIndex % 5 is the position in the
                // column, and yOffset moves slots 5 to 9 one overlap and slots 10 to 14 two
                // overlaps toward the centre, so later layers sit over earlier ones. Example,
                // white, bottom edge, chipSize 42: slot 0 top is 552 and slot 5 top is 538.
                if (point < 12) {
                    int yOffset = this.white ? (chipIndex < 5 ? 0 : (chipIndex < 10 ? -upperOverlap : -2 * upperOverlap)) : (chipIndex < 5 ? 0 : (chipIndex < 10 ? lowerOverlap : 2 * lowerOverlap));
                    int top = this.white ? (lowerYStart - chipSize) - chipSize * (chipIndex % 5) + yOffset : upperYStart + chipSize * (chipIndex % 5) + yOffset;
                    this.pointChipRects[point][chipIndex] = new Rect(left, top, right, top + this.chipSize);
                } else {
                    int yOffset = this.white ? (chipIndex < 5 ? 0 : (chipIndex < 10 ? lowerOverlap : 2 * lowerOverlap)) : (chipIndex < 5 ? 0 : (chipIndex < 10 ? -upperOverlap : -2 * upperOverlap));
                    int top = this.white ? upperYStart + chipSize * (chipIndex % 5) + yOffset : (lowerYStart - chipSize) - chipSize * (chipIndex % 5) + yOffset;
                    this.pointChipRects[point][chipIndex] = new Rect(left, top, right, top + this.chipSize);
                }
            }

            // The point's rectangle spans its first column of five; min and max make it correct
            // for stacks growing in either direction.
            this.pointRects[point] = new Rect(left, Math.min(this.pointChipRects[point][0].top, this.pointChipRects[point][4].top), right, Math.max(this.pointChipRects[point][0].bottom, this.pointChipRects[point][4].bottom));
        }

        // calculate bar rectangles:
        int left = this.pointRects[5].right;
        int right = this.pointRects[6].left;
        // Centres the bar column in the gap between points 5 and 6, the middle of the board. Bar
        // slot 0 holds white chips in onDraw and stacks on the bottom edge when white. Its layers
        // shift by a fixed five pixels rather than a third of a chip.
        int xOffset = (right - left - this.chipSize) / 2;
        left = left + xOffset;
        right = right - xOffset;

        for (int playerIndex = 0; playerIndex < 2; playerIndex++) {
            for (int chipIndex = 0; chipIndex < 15; chipIndex++) {
                if (playerIndex == 0) {
                    int yOffset = this.white ? (chipIndex < 5 ? 0 : (chipIndex < 10 ? -5 : -10)) : (chipIndex < 5 ? 0 : (chipIndex < 10 ? 5 : 10));
                    int top = this.white ? (lowerYStart - this.chipSize) - this.chipSize * (chipIndex % 5) + yOffset : upperYStart + this.chipSize * (chipIndex % 5) + yOffset;
                    this.barChipRects[playerIndex][chipIndex] = new Rect(left, top, right, top + this.chipSize);
                } else {
                    int yOffset = this.white ? (chipIndex < 5 ? 0 : (chipIndex < 10 ? 5 : 10)) : (chipIndex < 5 ? 0 : (chipIndex < 10 ? -5 : -10));
                    int top = this.white ? upperYStart + chipSize * (chipIndex % 5) + yOffset : (lowerYStart - chipSize) - chipSize * (chipIndex % 5) + yOffset;
                    this.barChipRects[playerIndex][chipIndex] = new Rect(left, top, right, top + this.chipSize);
                }
            }

            // Holder height is 57 design units and the holder is centred vertically; slot 0 is at
            // the left edge and slot 1 at the right. Only x depends on playerIndex, and the home
            // layout below reads slot 0's top.
            int doubleHolderTop = (int) (57f / designHeight * this.boardHeight);
            this.doubleHolderRects[playerIndex] = new Rect((int) ((float) (playerIndex == 0 ? 8 : 439) / designWidth * this.boardWidth), (this.boardHeight - doubleHolderTop) / 2, (int) ((float) (playerIndex == 0 ? 40 : 471) / designWidth * this.boardWidth), (this.boardHeight - doubleHolderTop) / 2 + doubleHolderTop);

            // The cube is a square four fifths of the holder width, centred in the holder.
            int doubleCubeSize = (int) (this.doubleHolderRects[playerIndex].width() * 0.8f);
            this.doubleCubeRects[playerIndex] = new Rect(this.doubleHolderRects[playerIndex].centerX() - doubleCubeSize / 2,  this.doubleHolderRects[playerIndex].centerY() - doubleCubeSize / 2, this.doubleHolderRects[playerIndex].centerX() + doubleCubeSize / 2, this.doubleHolderRects[playerIndex].centerY() + doubleCubeSize / 2);


            this.barRects[playerIndex] = new Rect(left, Math.min(this.barChipRects[playerIndex][0].top, this.barChipRects[playerIndex][4].top), right, Math.max(this.barChipRects[playerIndex][0].bottom, this.barChipRects[playerIndex][4].bottom));

            // lowerYOffset is the small inset at the top edge and upperYOffset the matching inset
            // near the bottom. The local tray (index this.white ? 0 : 1) rises from the bottom
            // inset and the other tray hangs from the top inset, each homeSize tall. Example 1010
            // by 600: insets 3 and 594, left holder top 245, tray height 244.
            final int lowerYOffset = (int) (2f / designHeight * this.boardHeight);
            final int upperYOffset = (int) (307f / designHeight * this.boardHeight);
            final int homeSize = (doubleHolderRects[0].top - lowerYOffset) + 2;
            this.homeRects[playerIndex] = new Rect((int) (11f / designWidth * this.boardWidth), playerIndex == (this.white ? 0 : 1) ? (upperYOffset - homeSize) : (lowerYOffset), (int) (38f / designWidth * this.boardWidth), playerIndex == (this.white ? 0 : 1) ? (upperYOffset) : (lowerYOffset + homeSize));

            // Each tray is cut into 15 equal slices, one per borne-off chip, stacked from the
            // bottom for the local player and from the top for the other. A 244 pixel tray gives
            // 16 pixel slices, and integer division leaves the remainder unused.
            final int yHomeOffset = (this.homeRects[0].bottom - this.homeRects[0].top) / 15;
            for (int chipIndex = 0; chipIndex < 15; chipIndex++) {
                int top = playerIndex == (this.white ? 0 : 1) ? this.homeRects[playerIndex].bottom - (chipIndex + 1) * yHomeOffset : this.homeRects[playerIndex].top + chipIndex * yHomeOffset;
                this.homeChipRects[playerIndex][chipIndex] = new Rect(this.homeRects[playerIndex].left, top, this.homeRects[playerIndex].right, top + yHomeOffset);
            }
        }

        // calculate undo button rect:
        int undoSize = (int) (42f / designHeight * this.boardHeight);
        // The undo button is a 42 design unit square centred on the board; the direction indicator
        // below shares that centre, and onDraw shows at most one of them.
        this.undoRect = new Rect((this.boardWidth - undoSize) / 2, (this.boardHeight - undoSize) / 2, (this.boardWidth + undoSize) / 2, (undoSize + this.boardHeight) / 2);

        // calculate direction indicator rect:
        int directionSizeH = (int) (156f / designHeight * this.boardHeight);
        // The direction indicator is 96 by 156 design units, each side scaled on its own axis.
        int directionSizeW = (int) (96f / designWidth * this.boardWidth);
        this.directionRect = new Rect((this.boardWidth - directionSizeW) / 2, (this.boardHeight - directionSizeH) / 2, (directionSizeW + this.boardWidth) / 2, (directionSizeH + this.boardHeight) / 2);

        // calculate point hit rectangles:
        for (int point = 0; point < this.pointHitXRanges.length; point++) {
            // Hit areas use the wider x ranges and reach 117 design units in from the point's
            // edge. Top-edge points take the 01 and 03 highlight bitmaps and bottom-edge points
            // take 02 and 04, so the highlights flip with orientation.
            final int lowerField = (int) ((float) this.pointHitXRanges[point][0] / this.designWidth * this.boardWidth);
            right = (int) ((float) this.pointHitXRanges[point][1] / this.designWidth * this.boardWidth);

            int yHeight = (int) ((float) this.pointDesignHeight / this.designHeight * this.boardHeight);
            if (point < 12) {
                final int topField = this.white ? (lowerYStart - yHeight) + 1 : upperYStart;
                this.pointHitRects[point] = new Rect(lowerField, topField, right, topField + yHeight);
                this.pointHighlightBitmaps[point] = this.white ? this.activeField02Bitmap : this.activeField01Bitmap;
                this.pointHighlightGlowBitmaps[point] = this.white ? this.activeField04Bitmap : this.activeField03Bitmap;
            } else {
                final int topField = this.white ? upperYStart : (lowerYStart - yHeight) + 1;
                this.pointHitRects[point] = new Rect(lowerField, topField, right, topField + yHeight);
                this.pointHighlightBitmaps[point] = this.white ? this.activeField01Bitmap : this.activeField02Bitmap;
                this.pointHighlightGlowBitmaps[point] = this.white ? this.activeField03Bitmap : this.activeField04Bitmap;
            }
        }

        // The top die sits just right of point 6's first chip, level with the left holder's top.
        // The bottom die is shifted half a die right and down, so the two overlap; with dieSize 98
        // the shift is 49 pixels.
        this.topDiceRect = new Rect(this.pointChipRects[6][0].right, this.doubleHolderRects[0].top, this.pointChipRects[6][0].right + this.dieSize, this.doubleHolderRects[0].top + this.dieSize);
        this.bottomDiceRect = new Rect(this.pointChipRects[6][0].right + this.dieSize / 2, this.doubleHolderRects[0].top + this.dieSize / 2, this.pointChipRects[6][0].right + this.dieSize + this.dieSize / 2, this.doubleHolderRects[0].top + this.dieSize / 2 + this.dieSize);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Paints in layers: board, source highlight, target highlights, point chips, dice, bar and
        // home chips with the tray highlight and holders, the cube, the undo button or direction
        // arrow, and finally the dragged chip so it lies above everything else.
        final int colorIndex = this.backgammonGame.goldSide ? 1 : 0;
        // draw background:
        canvas.drawBitmap(this.boardBitmaps[colorIndex], null, this.boardRect, this.paint);

        // A negative selectedSource means nothing is selected; the bar source (200) has no point
        // highlight.
        if (this.backgammonGame.selectedSource >= 0 && this.backgammonGame.selectedSource != 200) {
            // draw point selection:
            canvas.drawBitmap(this.pointHighlightBitmaps[this.backgammonGame.selectedSource], null, this.pointHitRects[this.backgammonGame.selectedSource], this.paint);
        }

        final int[][] chips = this.backgammonGame.board.points;
        Bitmap dragBitmap = null;

        // draw points highlights:
        for(int i = 0; i < chips.length; i++) {
            // A legal target under the finger during a drag gets the solid highlight, and other
            // legal targets glow while a source is selected.
            if(this.backgammonGame.canMoveSelectedTo(i) && this.pointHitRects[i].contains(this.touchX, this.touchY) && this.dragRect != null) {
                canvas.drawBitmap(this.pointHighlightBitmaps[i], null, pointHitRects[i], this.paint);
            }else if(this.backgammonGame.selectedSource >= 0 && this.backgammonGame.canMoveSelectedTo(i)) {
                canvas.drawBitmap(this.pointHighlightGlowBitmaps[i], null, pointHitRects[i], this.paint);
            }
        }

        // draw points chips:
        for (int point = 0; point < chips.length; point++) {
            // Count slot 0 is white chips and slot 1 red; when white chips are present the red
            // count is not drawn. Chips counted as animating are left off the top. While dragging,
            // the selected point's top chip is not drawn in place but kept as the bitmap to draw
            // at dragRect.
            if (chips[point][0] > 0) {
                for (int chipIndex = 0; chipIndex < chips[point][0] - this.pointAnimatedChips[point]; chipIndex++) {
                    if(this.backgammonGame.selectedSource == point && chipIndex == chips[point][0] - 1 && this.dragRect != null) {
                        dragBitmap = this.chipBitmapsWhite[colorIndex];
                    } else {
                        canvas.drawBitmap(this.chipBitmapsWhite[colorIndex], this.chipSourceRect, this.pointChipRects[point][chipIndex], this.paint);
                    }
                }
            } else if (chips[point][1] > 0) {
                for (int chipIndex = 0; chipIndex < chips[point][1] - this.pointAnimatedChips[point]; chipIndex++) {
                    if(this.backgammonGame.selectedSource == point && chipIndex == chips[point][1] - 1 && this.dragRect != null) {
                        dragBitmap = this.chipBitmapsRed[colorIndex];
                    } else {
                        canvas.drawBitmap(this.chipBitmapsRed[colorIndex], this.chipSourceRect, this.pointChipRects[point][chipIndex], this.paint);
                    }
                }
            }
        }

        // draw dice:
        if (this.topDiceValue > 0 && this.topDiceRect != null) {
            // The active overlay is drawn before the face so that it sits beneath it.
            if(this.topDiceActive) {
                canvas.drawBitmap(diceOverBitmap, null, this.topDiceRect, this.paint);
            }
            // The disabled face is chosen when isLegalTarget returns true for this die's value,
            // with 1 naming the top die and 2 the bottom die.
            canvas.drawBitmap(this.backgammonGame.isLegalTarget(this.topDiceValue, 1)? this.disabledDiceBitmaps[this.topDiceValue - 1] : this.topDiceBitmaps[this.topDiceValue - 1], null, this.topDiceRect, this.paint);
        }

        if (this.bottomDiceValue > 0 && this.bottomDiceRect != null) {
            if(this.topDiceActive) {
                canvas.drawBitmap(diceOverBitmap, null, this.bottomDiceRect, this.paint);
            }
            canvas.drawBitmap(this.backgammonGame.isLegalTarget(this.bottomDiceValue, 2)? this.disabledDiceBitmaps[this.bottomDiceValue - 1] : this.topDiceBitmaps[this.bottomDiceValue - 1], null, this.bottomDiceRect, this.paint);
        }

        // Draw board bar chips:
        for (int index = 0; index < this.animatedChipBar.length; index++) {
            // Bar slot 0 is drawn with white chips and slot 1 with red. While the local player
            // drags from the bar, the local slot's top chip becomes the drag bitmap in the local
            // colour instead of being drawn in place.
            for (int chipIndex = 0; chipIndex < this.backgammonGame.board.bar[index] - this.animatedChipBar[index]; chipIndex++) {
                if(this.backgammonGame.selectedSource == 200 && chipIndex == this.backgammonGame.board.bar[index] - 1 && this.dragRect != null && index == (this.white ? 0 : 1)) {
                    if(this.white) {
                        dragBitmap = this.chipBitmapsWhite[colorIndex];
                    } else {
                        dragBitmap = this.chipBitmapsRed[colorIndex];
                    }
                } else {
                    canvas.drawBitmap(index == 0 ? this.chipBitmapsWhite[colorIndex] : this.chipBitmapsRed[colorIndex], null, this.barChipRects[index][chipIndex], this.paint);
                }
            }

            // Borne-off chips use the bar chip art, scaled into the thin home slices.
            for (int chipIndex = 0; chipIndex < this.backgammonGame.board.borneOff[index] - this.animatedChipHome[index]; chipIndex++) {
                canvas.drawBitmap(index == 0 ? this.barChipBitmapsWhite[colorIndex] : this.barChipBitmapsRed[colorIndex], null, this.homeChipRects[index][chipIndex], this.paint);
            }

            // Highlight active home field:
            if(this.backgammonGame.canMoveSelectedTo(100) && index == (this.white ? 0 : 1) && this.homeRects[index].contains(this.touchX, this.touchY) && this.dragRect != null) {
                // The same hover and glow rule as for points applies, but only to the local tray
                // and only for a home target (100).
                canvas.drawBitmap(this.chipField01Bitmap, null, this.homeRects[index], this.paint);
            } else if(this.backgammonGame.selectedSource >= 0 && index == (this.white ? 0 : 1) && this.backgammonGame.canMoveSelectedTo(100)) {
                canvas.drawBitmap(this.chipField02Bitmap, null, this.homeRects[index], this.paint);
            }

            if(this.doubleHoldersShown) {
                canvas.drawBitmap(this.doubleHolderBitmaps[index], null, this.doubleHolderRects[index], this.paint);
            }
        }

        if(this.doubleHoldersShown && this.doubleCubeValue > 0) {
            // Picks the holder from the flip flag and the orientation. The glow appears under the
            // same condition, mode 5 with rematchPending, that makes a holder press offer a
            // double.
            int boardIndex = this.doubleCubeFlipped ? (white ? 0 : 1) : (white ? 1 : 0);
            boolean glow = this.backgammonGame.mode == 5 && this.backgammonGame.rematchPending;
            if(glow) {
                canvas.drawBitmap(this.diceGlowBitmap, null, this.doubleCubeRects[boardIndex], this.paint);
            }
            // Cube faces are stored from value 1 upward, hence the minus one.
            canvas.drawBitmap(this.doubleDiceBitmaps[this.doubleCubeValue - 1], null, this.doubleCubeRects[boardIndex], this.paint);
        }

        // The undo button takes priority; the direction arrow shows only while dice are rolling
        // and no undo is possible.
        if(this.backgammonGame.canUndo()) {
            canvas.drawBitmap(this.undoButtonBitmap, null, this.undoRect, this.paint);
        } else if(this.backgammonGame.diceRolling) {
            canvas.drawBitmap(this.directionBitmap, null, this.directionRect, this.paint);
        }

        if(dragBitmap != null) {
            // Drawn last so the dragged chip covers every other layer.
            canvas.drawBitmap(dragBitmap, this.chipSourceRect, this.dragRect, this.paint);
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Every event updates the stored touch point, so onDraw can match hover highlights during
        // a drag.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        this.touchX = x;
        this.touchY = y;

        boolean selected = false;

        // A press is tested in order against the dice, undo, the local bar, the local tray, the
        // local holder, and then the points; the first area hit handles it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A die tap rolls only while that die's active flag is set.
            if ((this.topDiceActive && this.topDiceRect.contains(x, y)) || (this.bottomDiceActive && this.bottomDiceRect.contains(x, y))) {
                this.backgammonGame.throwDices();
            } else if(this.backgammonGame.canUndo() && this.undoRect.contains(x, y)) {
                final BackgammonGameController game = this.backgammonGame;
                // In a remote game, the int 122 is written into the shared packet buffer and sent
                // while holding the packetWriter lock, so no other writer can interleave in that
                // buffer. A failed send is caught and dropped, and the local undo still goes
                // ahead.
                if (game.isRemoteGame()) {
                    // tell the remote side about the undo
                    try {
                        synchronized (game.packetWriter) {
                            game.packetBuffer.reset();
                            game.packetWriter.writeInt(122);
                            game.game.sendStreamRequest(game.packetBuffer);
                        }
                    } catch (Exception e) {
                    }
                }
                // When popState restores a state, the selection is set to the bar value 200 and
                // the view refreshed.
                if (game.popState()) {
                    game.selectedSource = 200;
                    game.refreshView();
                }
            } else if (this.barRects[this.white ? 0 : 1].contains(x, y)) {
                // A bar press starts a drag when the controller accepts the bar as source, or when
                // the bar is already the source.
                if (this.backgammonGame.touchSelected(200, false)) {
                    selected = true;
                    this.dragRect = this.getSourceRect(200, true);
                } else if (this.backgammonGame.selectedSource == 200) {
                    selected = true;
                    this.dragRect = this.getSourceRect(200, true);
                }
            } else if(this.homeRects[this.white ? 0 : 1].contains(x, y)) {
                // A press on the local tray is passed to the controller without starting a drag.
                this.backgammonGame.touchSelected(100, false);
            } else if(this.doubleHolderRects[this.white ? 0 : 1].contains(x, y)) {
                // double holder pressed: ask for confirmation
                final BackgammonGameController game = this.backgammonGame;
                // Doubling is only offered in mode 5 with rematchPending set. The current status text
                // is saved before mode switches to 3 so it can be restored if the confirmation is
                // declined. When the controller has no activity, the chat manager's context
                // supplies the string.
                if(game.mode == 5 && game.rematchPending) {
                    game.pendingText = game.statusText;
                    if (game.activity != null) {
                        game.setStatusText(game.activity.getString(R.string.shure_to_double));
                    } else {
                        game.setStatusText(ChatManager.getInstance().getContext().getString(R.string.shure_to_double));
                    }
                    game.mode = 3;
                    game.refreshView();
                }
            } else {
                // The first point whose hit area contains the press handles it. Pressing a
                // different point asks the controller to select it and starts a drag only if that
                // is accepted; pressing the selected point marks it as reselected and drags.
                // Either way the gesture is kept.
                for (int point = 0; point < this.pointHitRects.length; point++) {

                    if (this.pointHitRects[point].contains(x, y)) {

                        if (point != this.backgammonGame.selectedSource) {
                            this.reselectingSource = false;
                            if (this.backgammonGame.touchSelected(point, false)) {// just select the source
                                this.reselectingSource = false;
                                this.dragRect = this.getSourceRect(point, true);
                            }
                        } else {
                            this.reselectingSource = true;
                            this.dragRect = this.getSourceRect(point, true);
                        }
                        selected = true;
                        break;
                    }

                }

                // A press outside every area drops any existing selection.
                if (!selected) {
                    if (this.backgammonGame.selectedSource >= 0) {
                        this.backgammonGame.clearSelection();
                    }
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {// on release of finger
            // Clearing the drag first means onDraw returns the lifted chip to its stack unless the
            // controller moved it.
            this.dragRect = null;
            if (this.backgammonGame.selectedSource >= 0) {
                boolean targetFound = false;

                // A drop on the local tray asks the controller to move to home (100) with the
                // second argument true.
                if (this.homeRects[this.white ? 0 : 1].contains(x, y)) {
                    this.backgammonGame.touchSelected(100, true);
                    targetFound = true;
                } else {

                    for (int point = 0; point < this.pointHitRects.length; point++) {
                        if (this.pointHitRects[point].contains(x, y)) {
                            targetFound = true;
                            // A release on the source itself reaches the controller only when the
                            // press was on an already selected point; a release on a point that
                            // was just selected is ignored, so the selection stays.
                            if (this.reselectingSource || point != this.backgammonGame.selectedSource) {
                                this.backgammonGame.touchSelected(point, true);
                            }
                            break;
                        }
                    }
                }
                if (!targetFound) {// release outside player area deselect element:
                    this.backgammonGame.clearSelection();
                }
            }
            this.invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && this.dragRect != null) {
            // Keeps the chip centred under the finger horizontally and lifts it a fifth of an inch
            // above it using the vertical dpi, never above the top edge. Example: ydpi 320, y 500
            // and chipSize 42 give top 436 and bottom 478.
            this.dragRect.left = x - this.chipSize / 2;
            this.dragRect.right = x + this.chipSize / 2;
            this.dragRect.top = Math.max(0, y - (int) (getResources().getDisplayMetrics().ydpi / 5));
            this.dragRect.bottom = this.dragRect.top + this.chipSize;
            this.invalidate();
        }

        // Android stops delivering later events of a gesture to a view that returns false for the
        // down event, so only presses on the bar or a point go on to drag and drop handling; dice,
        // undo, tray and holder presses end with the down event.
        return selected;
    }
}
