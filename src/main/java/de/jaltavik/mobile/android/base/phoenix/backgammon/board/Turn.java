package de.jaltavik.mobile.android.base.phoenix.backgammon.board;

import java.util.Vector;

/**
 * Turn state (board + pending moves) for backgammon.
 */
public final class Turn {
    public Board board;

    /**
     * Not read or written by Board itself.
     */
    public Vector<Integer> pendingMoves;

    public Turn() {
        this.board = new Board();
        this.pendingMoves = new Vector<Integer>();
    }
}
