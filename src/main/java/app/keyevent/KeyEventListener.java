package app.keyevent;

import modifier.BaseNode;

import android.view.KeyEvent;

import function.Callback;

public final class KeyEventListener extends BaseNode implements KeyHandler {

    public Callback callback;

    @Override
    public boolean consumePreEvent(KeyEvent keyEvent) {
        // Don't consume any pre-event.
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        KeyEventWrapper event = new KeyEventWrapper(keyEvent);
        // A null callback leaves the event unhandled. Otherwise the callback must return a
        // non-null Boolean, or the cast or unboxing throws.
        return callback != null ? (Boolean) callback.invoke(event) : false;
    }
}
