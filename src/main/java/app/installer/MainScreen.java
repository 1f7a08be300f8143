/*
 * Top-level composable content bound to one activity. It collects the view model's UI state with
 * lifecycle awareness and builds six callbacks. It hands these, with the state and the view
 * model's target, to SetupUi.SetupContent. Five callbacks are bound references: three to view
 * model methods and two to activity methods. The sixth is a BackAction around the activity. Each
 * callback is remembered in its own replace group: the code checks whether the target instance
 * changed, reads the slot, and builds a new callback only when the target changed or the slot is
 * still empty.
 */
package app.installer;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.compose.FlowExtKt;
import androidx.lifecycle.compose.LocalLifecycleOwnerKt;

import com.paopao.installer.MainActivity;

import app.setup.SetupUi;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.StateFlow;
import refs.BoundReference;

public final class MainScreen implements Function2 {
    public final MainActivity activity;

    public MainScreen(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        ComposerImpl composer = (ComposerImpl) p1;
        int i = ((Number) p2).intValue();
        // Same skip rule as the other composables: skip only when the low two flag bits say
        // nothing changed and the composer is skipping.
        if ((i & 3) != 2 || !composer.getSkipping()) {
            MainActivity activity = this.activity;
            InstallerViewModel viewModel = activity.getViewModel();
            // The lifecycle owner comes from the composition local rather than the activity field,
            // so collection follows whichever owner the composition provides.
            LifecycleOwner lifecycleOwner = (LifecycleOwner) composer.consume(LocalLifecycleOwnerKt.getLocalLifecycleOwner());
            Lifecycle.State minActiveState = Lifecycle.State.STARTED;
            EmptyCoroutineContext context = EmptyCoroutineContext.INSTANCE;
            StateFlow flow = viewModel.uiState;
            // The flow's current value seeds the collected state, so the first frame already shows
            // real data instead of a placeholder.
            Object initialValue = flow.getValue();
            Lifecycle lifecycle = lifecycleOwner.getLifecycle();
            // Collects the view model state while the lifecycle is at least STARTED; reading it
            // here makes this scope recompose whenever the collected state changes.
            UiState uiState = (UiState) FlowExtKt.collectAsStateWithLifecycle(flow, initialValue, lifecycle, minActiveState, context, composer, 0, 0).getValue();
            // The composer returns this sentinel for a slot that was never written; comparing
            // against it detects the first composition.
            Object empty = Composer.Companion.getEmpty();

            // screenModel is only read for its target field at the end; each callback group
            // fetches the view model again for its own change check.
            InstallerViewModel screenModel = activity.getViewModel();
            InstallerViewModel startTarget = activity.getViewModel();
            // Each callback has its own replace group with a fixed key, so its remembered slot
            // stays paired with it. The keys and the order of the groups must stay stable between
            // recompositions, or slots would be read back by the wrong group.
            composer.startReplaceGroup(-1724570491);
            // changedInstance compares by identity with the value recorded last time, so only a
            // different view model instance forces a fresh bound reference.
            boolean startChanged = composer.changedInstance(startTarget);
            Object start = composer.rememberedValue();
            if (startChanged || start == empty) {
                start = new BoundReference(0, startTarget, InstallerViewModel.class, "start", "start()V", 0, 2);
                composer.updateRememberedValue(start);
            }
            composer.endReplaceGroup();
            Function0 onStart = (Function0) start;

            InstallerViewModel cancelTarget = activity.getViewModel();
            composer.startReplaceGroup(-1724569434);
            boolean cancelChanged = composer.changedInstance(cancelTarget);
            Object cancel = composer.rememberedValue();
            if (cancelChanged || cancel == empty) {
                cancel = new BoundReference(0, cancelTarget, InstallerViewModel.class, "cancel", "cancel()V", 0, 3);
                composer.updateRememberedValue(cancel);
            }
            composer.endReplaceGroup();
            Function0 onCancel = (Function0) cancel;

            InstallerViewModel recheckTarget = activity.getViewModel();
            composer.startReplaceGroup(-1724568302);
            boolean recheckChanged = composer.changedInstance(recheckTarget);
            Object recheck = composer.rememberedValue();
            if (recheckChanged || recheck == empty) {
                BoundReference reference = new BoundReference(0, recheckTarget, InstallerViewModel.class,
                        "recheckPermissions", "recheckPermissions()V", 0, 4);
                composer.updateRememberedValue(reference);
                recheck = reference;
            }
            composer.endReplaceGroup();
            Function0 onRecheck = (Function0) recheck;

            composer.startReplaceGroup(-1724566643);
            // The settings, app-launch and back callbacks key on the activity instead of the view
            // model, because they call activity methods.
            MainActivity settingsTarget = this.activity;
            boolean settingsChanged = composer.changedInstance(settingsTarget);
            Object settings = composer.rememberedValue();
            if (settingsChanged || settings == empty) {
                BoundReference reference = new BoundReference(0, settingsTarget, MainActivity.class,
                        "openNativeSettings", "openNativeSettings()V", 0, 5);
                composer.updateRememberedValue(reference);
                settings = reference;
            }
            composer.endReplaceGroup();
            Function0 onOpenSettings = (Function0) settings;

            composer.startReplaceGroup(-1724565211);
            MainActivity paopaoTarget = this.activity;
            boolean paopaoChanged = composer.changedInstance(paopaoTarget);
            Object paopao = composer.rememberedValue();
            if (paopaoChanged || paopao == empty) {
                BoundReference reference = new BoundReference(0, paopaoTarget, MainActivity.class, "openPaopao",
                        "openPaopao()V", 0, 6);
                composer.updateRememberedValue(reference);
                paopao = reference;
            }
            composer.endReplaceGroup();
            Function0 onOpenPaopao = (Function0) paopao;

            composer.startReplaceGroup(-1724563917);
            boolean activityChanged = composer.changedInstance(activity);
            Object back = composer.rememberedValue();
            // Back uses a dedicated BackAction wrapping the activity instead of a bound reference,
            // but it follows the same remember rule.
            if (activityChanged || back == empty) {
                back = new BackAction(activity);
                composer.updateRememberedValue(back);
            }
            Function0 onBack = (Function0) back;
            composer.endReplaceGroup();

            // The callbacks are remembered and uiState comes from the collected flow. The target
            // is read straight from the view model field on each recomposition.
            SetupUi.SetupContent(uiState, screenModel.target, onStart, onCancel, onRecheck, onOpenSettings,
                    onOpenPaopao, onBack, composer, 0);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
