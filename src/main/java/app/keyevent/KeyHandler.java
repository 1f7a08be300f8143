package app.keyevent;

import android.view.KeyEvent;

import androidx.compose.ui.node.DelegatableNode;

/**
 * Receives key events before and during dispatch.
 */
public interface KeyHandler extends DelegatableNode {

    /**
     * Pre-dispatch hook; returning false leaves the event unconsumed.
     */
    boolean consumePreEvent(KeyEvent keyEvent);

    boolean dispatchKeyEvent(KeyEvent keyEvent);
}
