package app.keyevent;

import android.view.KeyEvent;

import node.Node;

/**
 * Receives key events before and during dispatch.
 */
public interface KeyHandler extends Node {

    /**
     * Pre-dispatch hook; returning false leaves the event unconsumed.
     */
    boolean consumePreEvent(KeyEvent keyEvent);

    boolean dispatchKeyEvent(KeyEvent keyEvent);
}
