/*
 * Captures a button's text, its enabled and loading flags, and a click callback. When invoked with
 * a Composer, it calls SetupUi.PrimaryButton again with them.
 */
package app.installer;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.setup.SetupUi;

public final class TextLambda implements Function2 {
    public final String text;
    public final boolean enabled;
    public final boolean loading;
    public final Function0 onClick;
    public final int changed;
    /**
     * defaults reaches PrimaryButton exactly as stored, while changed is rewritten before use.
     */
    public final int defaults;

    public TextLambda(String text, boolean enabled, boolean loading, Function0 onClick, int changed, int defaults) {
        this.text = text;
        this.enabled = enabled;
        this.loading = loading;
        this.onClick = onClick;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object changedArg) {
        ((Integer) changedArg).getClass();
        // The lowest bit of changed is set before updateChangedFlags; for example, a stored 8 goes
        // in as 9.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        SetupUi.PrimaryButton(this.text, this.enabled, this.loading, this.onClick, (Composer) composer, updateChangedFlags, this.defaults);
        return Unit.INSTANCE;
    }
}
