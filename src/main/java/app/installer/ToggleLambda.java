/*
 * Repeats SetupUi.SecondaryButton with a captured text, enabled flag and click callback. Unlike
 * TextLambda, it carries no loading flag and no defaults value.
 */
package app.installer;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.setup.SetupUi;

public final class ToggleLambda implements Function2 {
    public final String text;
    public final boolean enabled;
    public final Function0 onClick;
    public final int changed;

    public ToggleLambda(String text, boolean enabled, Function0 onClick, int changed) {
        this.text = text;
        this.enabled = enabled;
        this.onClick = onClick;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object changedArg) {
        ((Integer) changedArg).getClass();
        // changed is ORed with 1 before updateChangedFlags; for example, 2 becomes 3.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        SetupUi.SecondaryButton(this.text, this.enabled, this.onClick, (Composer) composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
