/*
 * Repeats one of two SetupUi composables with an untyped payload chosen by variant. variant 0
 * casts payload to a List for ChunkedRows, and any other value casts it to a String for
 * SectionTitle.
 */
package app.installer;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.setup.SetupUi;

public final class KindLambda implements Function2 {
    public final int variant;
    /**
     * The payload's runtime type must match variant, or the cast in invoke throws
     * ClassCastException.
     */
    public final Object payload;
    public final int changed;

    /**
     * The parameter order (changed, variant, payload) differs from the field order, so callers
     * must pass changed first.
     */
    public KindLambda(int changed, int variant, Object payload) {
        this.variant = variant;
        this.payload = payload;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int updateChangedFlags;
        int i = this.variant;
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        switch (i) {
            case 0:
                // Both branches derive the flags the same way: changed with its lowest bit set,
                // then passed through updateChangedFlags.
                updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                SetupUi.ChunkedRows((List) this.payload, composer, updateChangedFlags);
                return Unit.INSTANCE;
            default:
                int changedBits = this.changed | 1;
                int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(changedBits);
                SetupUi.SectionTitle((String) this.payload, composer, updateChangedFlags2);
                return Unit.INSTANCE;
        }
    }
}
