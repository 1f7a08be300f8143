/*
 * Repeats SetupUi.ColoredSpacer with a captured width, color and height and the Composer passed to
 * invoke.
 */
package app.installer;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.setup.SetupUi;

public final class SpacerLambda implements Function2 {
    public final float width;
    public final long color;
    public final float height;
    public final int changed;

    /**
     * Width comes first and height last, the same order in which invoke hands them to
     * ColoredSpacer.
     */
    public SpacerLambda(float width, long color, float height, int changed) {
        this.width = width;
        this.color = color;
        this.height = height;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object changedArg) {
        ((Integer) changedArg).intValue();
        // The stored changed value gets its lowest bit set before updateChangedFlags. For example,
        // 0 is passed in as 1.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        SetupUi.ColoredSpacer(this.width, this.color, this.height, (Composer) composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
