/*
 * Wraps an Android KeyEvent so it travels as a single value, with equality, hashing and text all
 * taken from the wrapped event.
 */
package app.keyevent;

import android.view.KeyEvent;

import kotlin.jvm.internal.Intrinsics;

/**
 * An immutable wrapper for a key event.
 */
public final class KeyEventWrapper {

    public final KeyEvent event;

    public KeyEventWrapper(KeyEvent event) {
        this.event = event;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof KeyEventWrapper)) {
            return false;
        }

        KeyEventWrapper keyEvent = (KeyEventWrapper) o;
        // Intrinsics.areEqual treats two null events as equal and otherwise calls equals on the
        // first one.
        return Intrinsics.areEqual(event, keyEvent.event);
    }

    @Override
    public int hashCode() {
        return event.hashCode();
    }

    @Override
    public String toString() {
        return "KeyEvent(nativeKeyEvent=" + event + ")";
    }
}
