/*
 * Captures a title, three colors, an action label and a callback. When invoked with a Composer, it
 * calls SetupUi.InfoCard again with them in constructor order.
 */
package app.installer;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.setup.SetupUi;

public final class LabelLambda implements Function2 {
    public final String title;
    /**
     * The colors are held as long values and passed through unchanged by position. Swapping two
     * arguments at the call site swaps their roles in the card.
     */
    public final long firstColor;
    public final long secondColor;
    public final long thirdColor;
    public final String actionText;
    public final Function0 onAction;
    public final int changed;

    public LabelLambda(String title, long firstColor, long secondColor, long thirdColor, String actionText, Function0 onAction, int changed) {
        this.title = title;
        this.firstColor = firstColor;
        this.secondColor = secondColor;
        this.thirdColor = thirdColor;
        this.actionText = actionText;
        this.onAction = onAction;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object changedArg) {
        ((Integer) changedArg).intValue();
        // changed is ORed with 1 before updateChangedFlags. For example, a stored 6 becomes 7.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        SetupUi.InfoCard(this.title, this.firstColor, this.secondColor, this.thirdColor, this.actionText, this.onAction, (Composer) composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
