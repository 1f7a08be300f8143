/*
 * Captures the arguments of one SetupUi.SetupScreen call and repeats that call each time it is
 * invoked with a Composer. The screen is composed again with the same UiState and the same five
 * callbacks.
 */
package app.installer;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.setup.SetupUi;

public final class CardLambda implements Function2 {
    /**
     * This is the UiState given at construction. The field is final, so every invocation renders
     * this same instance.
     */
    public final UiState state;
    public final Function0 firstAction;
    public final Function0 secondAction;
    public final Function0 thirdAction;
    public final Function0 fourthAction;
    public final Function0 fifthAction;
    /**
     * These are the caller's flag bits. They are fixed at construction and are combined with 1
     * before use, never read raw.
     */
    public final int changed;

    public CardLambda(UiState state, Function0 firstAction, Function0 secondAction, Function0 thirdAction, Function0 fourthAction, Function0 fifthAction, int changed) {
        this.state = state;
        this.firstAction = firstAction;
        this.secondAction = secondAction;
        this.thirdAction = thirdAction;
        this.fourthAction = fourthAction;
        this.fifthAction = fifthAction;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object changedArg) {
        ((Integer) changedArg).intValue();
        // The stored value is ORed with 1 before updateChangedFlags derives the flags for
        // SetupScreen. For example, a stored 0 goes in as 1.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        // The callbacks keep their constructor positions: firstAction through fifthAction fill
        // SetupScreen's callback parameters in that order.
        SetupUi.SetupScreen(this.state, this.firstAction, this.secondAction, this.thirdAction, this.fourthAction, this.fifthAction, (Composer) composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
