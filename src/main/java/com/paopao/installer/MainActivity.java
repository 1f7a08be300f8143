package com.paopao.installer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.activity.ComponentActivity;
import androidx.activity.compose.ComponentActivityKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.lifecycle.ViewModelLazy;

import app.installer.InstallerViewModel;
import app.installer.MainScreen;
import app.installer.StateSource;
import app.keyevent.KeyEventListener;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Reflection;

/**
 * The setup screen's activity: MainScreen is its Compose content, and its view model comes
 * through StateSource.
 */
public final class MainActivity extends ComponentActivity {
    public static final int $stable = 8;
    public final Lazy defaultViewModelProviderFactory$delegate = LazyKt.lazy(this::getDefaultViewModelProviderFactory);
    public final Lazy viewModel$delegate = new ViewModelLazy(Reflection.getOrCreateKotlinClass(InstallerViewModel.class),
            new StateSource(this, 1), new StateSource(this, 0), new StateSource(this, 2));
    // Every key event passes through this listener first; without a callback it handles none.
    public final KeyEventListener keyEventListener = new KeyEventListener();

    public final InstallerViewModel getViewModel() {
        return (InstallerViewModel) this.viewModel$delegate.getValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getViewModel().setVersionName(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        ComponentActivityKt.setContent(this, null, (Function2) ComposableLambdaKt.composableLambdaInstance(1418398702, true, new MainScreen(this)));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return this.keyEventListener.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    /** The system settings, where the unit's debugging and wireless ADB are switched on. */
    public final void openNativeSettings() {
        startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    /** Opens the installed target app through its launch intent; nothing happens while it is absent. */
    public final void openPaopao() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getViewModel().target.packageName);
        if (intent != null) {
            startActivity(intent);
        }
    }
}
