/*
 * Repeats one of two SetupUi composables with a captured size and color. variant 0 calls
 * SizedBackground, and any other value calls VerticalSpacer.
 */
package app.installer;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.setup.SetupUi;

public final class CircleLambda implements Function2 {
    public final int variant;
    public final float size;
    public final long color;
    public final int changed;

    /**
     * The parameter order (size, color, changed, variant) differs from the field order, so callers
     * pass variant last.
     */
    public CircleLambda(float size, long color, int changed, int variant) {
        this.variant = variant;
        this.size = size;
        this.color = color;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int i = this.variant;
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        // Both branches get the same size, color and flags; only the composable called differs.
        switch (i) {
            case 0:
                SetupUi.SizedBackground(this.size, this.color, composer, updateChangedFlags);
                return Unit.INSTANCE;
            default:
                SetupUi.VerticalSpacer(this.size, this.color, composer, updateChangedFlags);
                return Unit.INSTANCE;
        }
    }
}
