/*
 * A singleton composable body for a card, run in a ColumnScope. It emits three numbered steps, 1
 * to 3, in order. Each step uses one of the shared hint lambdas from HintLambdas.
 */
package app.installer;

import androidx.compose.runtime.ComposerImpl;

import java.io.Serializable;

import app.setup.SetupUi;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import androidx.compose.foundation.layout.ColumnScope;

public final class StepCardContent implements Function3<Object, Object, Serializable, Object> {
    public static final StepCardContent INSTANCE = new StepCardContent();

    @Override
    public final Object invoke(final Object p1, final Object p2, final Serializable p3) {
        ColumnScope scope = (ColumnScope) p1;
        ComposerImpl composer = (ComposerImpl) p2;
        int i = ((Number) p3).intValue();
        // The receiver scope must be non-null; the string is the receiver label the check reports
        // on failure.
        Intrinsics.checkNotNullParameter(scope, "$this$Card");
        // With a receiver parameter the flags are masked with 17. The body is skipped only when
        // the masked value is 16 and the composer allows skipping; otherwise all three steps are
        // emitted.
        if ((i & 17) != 16 || !composer.getSkipping()) {
            SetupUi.NumberedStep(1, HintLambdas.settingsHintLambda, composer, 54);
            SetupUi.NumberedStep(2, HintLambdas.devOptionsHintLambda, composer, 54);
            SetupUi.NumberedStep(3, HintLambdas.allowDebugHintLambda, composer, 54);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
