/*
 * Holds an ImageVector, a size and a Modifier. Each time it is invoked with a Composer, it calls
 * SetupUi.CircleContainer again with them.
 */
package app.installer;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.setup.SetupUi;

public final class PaintLambda implements Function2 {
    public final ImageVector image;
    public final float size;
    public final Modifier modifier;
    public final int changed;

    public PaintLambda(ImageVector image, float size, Modifier modifier, int changed) {
        this.image = image;
        this.size = size;
        this.modifier = modifier;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object changedArg) {
        ((Integer) changedArg).getClass();
        // The flags come only from the stored changed value with its lowest bit set. For example,
        // a stored 2 is passed in as 3.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        SetupUi.CircleContainer(this.image, this.size, this.modifier, (Composer) composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
