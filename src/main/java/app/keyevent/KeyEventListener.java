/*
 * A Compose modifier node that never consumes pre-events and passes each dispatched key event,
 * wrapped in KeyEventWrapper, to its callback.
 */
package app.keyevent;

import androidx.compose.ui.Modifier;

import android.view.KeyEvent;

import kotlin.jvm.functions.Function1;

public final class KeyEventListener extends Modifier.Node implements KeyHandler {

    public Function1 callback;

    @Override
    public boolean consumePreEvent(KeyEvent keyEvent) {
        // Don't consume any pre-event.
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        KeyEventWrapper event = new KeyEventWrapper(keyEvent);
        // With no callback the event goes unhandled; otherwise the callback's Boolean result
        // decides it.
        return callback != null ? (Boolean) callback.invoke(event) : false;
    }
}
