package app.installer;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.LaunchedEffectImpl;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.SnapshotStateKt__ProduceStateKt$produceState$5;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.compose.FlowExtKt$collectAsStateWithLifecycle$1;
import androidx.lifecycle.compose.LocalLifecycleOwnerKt;

import com.paopao.installer.MainActivity;

import java.util.Arrays;

import app.setup.SetupUi;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReference;
import kotlinx.coroutines.flow.MutableStateFlow;
import refs.BoundReference;

/**
 * Root content of the activity. It collects the view model state with the lifecycle and hands it,
 * with remembered callbacks, to SetupUi.SetupContent.
 */
public final class MainScreen implements Function2 {
    public final MainActivity activity;

    public MainScreen(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        ComposerImpl composer = (ComposerImpl) p1;
        int i = ((Number) p2).intValue();
        // Composes unless the changed flags report no change and the composer allows skipping. In
        // that case the previous output is kept whole.
        if ((i & 3) != 2 || !composer.getSkipping()) {
            int stable = MainActivity.$stable;
            Object[] keys = new Object[4];
            MainActivity activity = this.activity;
            InstallerViewModel viewModel = activity.getViewModel();
            LifecycleOwner lifecycleOwner = (LifecycleOwner) composer.consume(LocalLifecycleOwnerKt.getLocalLifecycleOwner());
            Lifecycle.State minActiveState = Lifecycle.State.STARTED;
            EmptyCoroutineContext context = EmptyCoroutineContext.INSTANCE;
            MutableStateFlow flow = viewModel.uiState;
            keys[0] = flow;
            Object initialValue = flow.getValue();
            Lifecycle lifecycle = lifecycleOwner.getLifecycle();
            keys[1] = lifecycle;
            keys[2] = minActiveState;
            keys[3] = context;
            // Collects the view model state while the lifecycle is at least STARTED
            boolean collectorChanged = composer.changedInstance(lifecycle) | composer.changed(minActiveState)
                    | composer.changedInstance(context) | composer.changedInstance(flow);
            // Each rememberedValue/updateRememberedValue pair reads and writes the next slot in
            // turn. Adding, removing or reordering these calls shifts every later remembered
            // value.
            Object collector = composer.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            // A new collector is built only when the lifecycle, the minimum state, the context or
            // the flow instance changes.
            if (collectorChanged || collector == empty) {
                collector = new FlowExtKt$collectAsStateWithLifecycle$1(lifecycle, minActiveState, context, flow, null);
                composer.updateRememberedValue(collector);
            }
            Function2 collectTask = (Function2) collector;
            Object holder = composer.rememberedValue();
            // The holder is created once, seeded with the flow's value at first composition, and
            // is never re-keyed. Later values reach it only through the launched effect.
            if (holder == empty) {
                holder = SnapshotStateKt.mutableStateOf$default(initialValue, null, 2, null);
                composer.updateRememberedValue(holder);
            }
            MutableState stateHolder = (MutableState) holder;
            Object[] effectKeys = Arrays.copyOf(keys, 4);
            boolean taskChanged = composer.changedInstance(collectTask);
            Object producer = composer.rememberedValue();
            if (taskChanged || producer == empty) {
                producer = new SnapshotStateKt__ProduceStateKt$produceState$5(collectTask, stateHolder, null);
                composer.updateRememberedValue(producer);
            }
            Function2 produceTask = (Function2) producer;
            CoroutineContext effectContext = composer.parentContext.getEffectCoroutineContext$runtime_release();
            Object[] launchKeys = Arrays.copyOf(effectKeys, effectKeys.length);
            boolean keysChanged = false;
            // All four keys are checked with no short-circuit, so every key is recorded. If any
            // one changed, the remembered LaunchedEffectImpl is replaced and the effect restarts.
            for (Object key : launchKeys) {
                keysChanged |= composer.changed(key);
            }
            Object effect = composer.rememberedValue();
            if (keysChanged || effect == empty) {
                composer.updateRememberedValue(new LaunchedEffectImpl(effectContext, produceTask));
            }
            // Reading the holder here makes this scope recompose whenever the collected state
            // changes.
            UiState uiState = (UiState) stateHolder.getValue();

            InstallerViewModel screenModel = activity.getViewModel();
            InstallerViewModel startTarget = activity.getViewModel();
            // Each callback is remembered in its own replace group keyed on its receiver. The same
            // reference is passed across recompositions unless the view model or activity instance
            // changes, so SetupContent can skip.
            composer.startReplaceGroup(-1724570491);
            boolean startChanged = composer.changedInstance(startTarget);
            Object start = composer.rememberedValue();
            if (startChanged || start == empty) {
                start = new BoundReference(0, startTarget, InstallerViewModel.class, "start", "start()V", 0, 2);
                composer.updateRememberedValue(start);
            }
            FunctionReference startRef = (FunctionReference) start;
            composer.end(false);
            Function0 onStart = (Function0) startRef;

            InstallerViewModel cancelTarget = activity.getViewModel();
            composer.startReplaceGroup(-1724569434);
            boolean cancelChanged = composer.changedInstance(cancelTarget);
            Object cancel = composer.rememberedValue();
            if (cancelChanged || cancel == empty) {
                cancel = new BoundReference(0, cancelTarget, InstallerViewModel.class, "cancel", "cancel()V", 0, 3);
                composer.updateRememberedValue(cancel);
            }
            FunctionReference cancelRef = (FunctionReference) cancel;
            composer.end(false);
            Function0 onCancel = (Function0) cancelRef;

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
            FunctionReference recheckRef = (FunctionReference) recheck;
            composer.end(false);
            Function0 onRecheck = (Function0) recheckRef;

            composer.startReplaceGroup(-1724566643);
            MainActivity settingsTarget = this.activity;
            boolean settingsChanged = composer.changedInstance(settingsTarget);
            Object settings = composer.rememberedValue();
            if (settingsChanged || settings == empty) {
                BoundReference reference = new BoundReference(0, settingsTarget, MainActivity.class,
                        "openNativeSettings", "openNativeSettings()V", 0, 5);
                composer.updateRememberedValue(reference);
                settings = reference;
            }
            FunctionReference settingsRef = (FunctionReference) settings;
            composer.end(false);
            Function0 onOpenSettings = (Function0) settingsRef;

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
            FunctionReference paopaoRef = (FunctionReference) paopao;
            composer.end(false);
            Function0 onOpenPaopao = (Function0) paopaoRef;

            // The back action is keyed on the activity instance, like the bound references above.
            composer.startReplaceGroup(-1724563917);
            boolean activityChanged = composer.changedInstance(activity);
            Object back = composer.rememberedValue();
            if (activityChanged || back == empty) {
                back = new BackAction(activity);
                composer.updateRememberedValue(back);
            }
            Function0 onBack = (Function0) back;
            composer.end(false);

            SetupUi.SetupContent(uiState, screenModel.target, onStart, onCancel, onRecheck, onOpenSettings,
                    onOpenPaopao, onBack, composer, 0);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
