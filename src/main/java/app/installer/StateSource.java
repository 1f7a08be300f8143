/*
 * Returns one of three objects owned by the activity, picked by a fixed index. Index 0 gives the
 * default view model factory, 1 gives the view model store, and any other value gives the default
 * creation extras. Each call reads from the activity again instead of caching the result.
 */
package app.installer;

import androidx.lifecycle.ViewModelProvider;

import com.paopao.installer.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class StateSource extends Lambda implements Function0 {
    public final int index;
    public final MainActivity activity;

    public StateSource(MainActivity activity, int index) {
        super(0);
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return (ViewModelProvider.Factory) this.activity.defaultViewModelProviderFactory$delegate.getValue();
            case 1:
                return this.activity.getViewModelStore();
            default:
                return this.activity.getDefaultViewModelCreationExtras();
        }
    }
}
