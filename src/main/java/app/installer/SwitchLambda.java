/*
 * Holds a step index, its PermStatus and two display flags. When invoked with a Composer, it calls
 * SetupUi.StepIcon again with them.
 */
package app.installer;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.setup.SetupUi;

public final class SwitchLambda implements Function2 {
    public final int index;
    public final PermStatus status;
    public final boolean highlighted;
    public final boolean enabled;
    public final int changed;
    /**
     * Passed to StepIcon unchanged after the flags argument. Unlike changed, it is neither ORed
     * with 1 nor run through updateChangedFlags.
     */
    public final int defaults;

    public SwitchLambda(int index, PermStatus status, boolean highlighted, boolean enabled, int changed, int defaults) {
        this.index = index;
        this.status = status;
        this.highlighted = highlighted;
        this.enabled = enabled;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object changedArg) {
        ((Integer) changedArg).getClass();
        // changed is ORed with 1 before updateChangedFlags; for example, 4 becomes 5.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        SetupUi.StepIcon(this.index, this.status, this.highlighted, this.enabled, (Composer) composer, updateChangedFlags, this.defaults);
        return Unit.INSTANCE;
    }
}
