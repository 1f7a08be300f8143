package app.installer;

import com.paopao.installer.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The screen's back action: leaves the setup screen by finishing the activity.
 */
public final class BackAction implements Function0 {
    public final MainActivity activity;

    public BackAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        this.activity.finish();
        return Unit.INSTANCE;
    }
}
