/*
 * Holds a step number and a Modifier. When invoked with a Composer, it calls SetupUi.NumberedStep
 * again with them.
 */
package app.installer;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.setup.SetupUi;

public final class IconLambda implements Function2 {
    public final int number;
    public final Modifier modifier;
    public final int changed;

    public IconLambda(int number, Modifier modifier, int changed) {
        this.number = number;
        this.modifier = modifier;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object changedArg) {
        ((Integer) changedArg).getClass();
        // changed is ORed with 1 before updateChangedFlags. For example, a stored 0 is passed in
        // as 1.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        SetupUi.NumberedStep(this.number, this.modifier, (Composer) composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
