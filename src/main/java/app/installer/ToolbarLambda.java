/*
 * Captures a UiState, a Target and six callbacks. When invoked with a Composer, it calls
 * SetupUi.SetupContent again with all of them in constructor order, plus flags derived from
 * changed.
 */
package app.installer;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.setup.SetupUi;

public final class ToolbarLambda implements Function2 {
    public final UiState state;
    public final Target target;
    /**
     * The six actions are matched to SetupContent's callback parameters purely by position.
     * Reordering the constructor arguments changes which callback lands in each parameter.
     */
    public final Function0 firstAction;
    public final Function0 secondAction;
    public final Function0 thirdAction;
    public final Function0 fourthAction;
    public final Function0 fifthAction;
    public final Function0 sixthAction;
    /**
     * Fixed at construction; it is the only input to the flags passed on, since invoke does not
     * use its int argument for them.
     */
    public final int changed;

    public ToolbarLambda(UiState state, Target target, Function0 firstAction, Function0 secondAction, Function0 thirdAction, Function0 fourthAction, Function0 fifthAction, Function0 sixthAction, int changed) {
        this.state = state;
        this.target = target;
        this.firstAction = firstAction;
        this.secondAction = secondAction;
        this.thirdAction = thirdAction;
        this.fourthAction = fourthAction;
        this.fifthAction = fifthAction;
        this.sixthAction = sixthAction;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object changedArg) {
        ((Integer) changedArg).intValue();
        // The lowest bit of changed is set before updateChangedFlags; for example, a stored 2
        // becomes 3.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        SetupUi.SetupContent(this.state, this.target, this.firstAction, this.secondAction, this.thirdAction, this.fourthAction, this.fifthAction, this.sixthAction, (Composer) composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
