/*
 * No-op Function0 callback: invoking it only returns Unit.
 */
package app.installer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class EmptyLambda implements Function0 {
    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
