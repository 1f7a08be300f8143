/*
 * Captures a UiState, a Target and one callback. Each time it is invoked with a Composer, it calls
 * SetupUi.FinishPage again with them.
 */
package app.installer;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.setup.SetupUi;

public final class ScaffoldLambda implements Function2 {
    /**
     * The UiState passed at construction; the field is final, so later state changes need a new
     * instance.
     */
    public final UiState state;
    public final Target target;
    public final Function0 action;
    public final int changed;

    public ScaffoldLambda(UiState state, Target target, Function0 action, int changed) {
        this.state = state;
        this.target = target;
        this.action = action;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object changedArg) {
        ((Integer) changedArg).intValue();
        // changed is ORed with 1 before updateChangedFlags. For example, a stored 4 goes in as 5.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        SetupUi.FinishPage(this.state, this.target, this.action, (Composer) composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
