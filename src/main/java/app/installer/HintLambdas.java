/*
 * Holds four composable lambda wrappers built once at class load: three around the shared
 * HintContent instances and one around the StepCardContent singleton. Each has a fixed integer key
 * and tracked set to false. StepCardContent passes the same hint instances on every recomposition
 * when it builds its numbered steps.
 */
package app.installer;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

public abstract class HintLambdas {
    public static final ComposableLambdaImpl settingsHintLambda;
    public static final ComposableLambdaImpl devOptionsHintLambda;
    public static final ComposableLambdaImpl allowDebugHintLambda;
    public static final ComposableLambdaImpl stepCardLambda;

    static {
        settingsHintLambda = new ComposableLambdaImpl(885575198, false, HintContent.SETTINGS_HINT);
        devOptionsHintLambda = new ComposableLambdaImpl(326480007, false, HintContent.DEV_OPTIONS_HINT);
        allowDebugHintLambda = new ComposableLambdaImpl(111650854, false, HintContent.ALLOW_DEBUG_HINT);
        stepCardLambda = new ComposableLambdaImpl(1128315480, false, StepCardContent.INSTANCE);
    }
}
