/*
 * Stores only a changed value and, when invoked with a Composer, calls SetupUi.Placeholder again,
 * which takes no other arguments.
 */
package app.installer;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.setup.SetupUi;

public final class ResetLambda implements Function2 {
    public final int changed;

    public ResetLambda(int changed) {
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object changedArg) {
        ((Integer) changedArg).intValue();
        // The flags come from changed with the lowest bit set; for example, 0 becomes 1.
        SetupUi.Placeholder((Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return Unit.INSTANCE;
    }
}
