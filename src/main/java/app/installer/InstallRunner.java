/*
 * Runs the installer's steps as a coroutine body. It starts at firstStep, walks InstallStep.steps
 * by ordinal until Done, and calls the view model's work method for Connect, Download, Install and
 * Grant. On success it writes Done into viewModel.state. On any failure other than cancellation,
 * it reports a user-facing message through failStep, then closes and clears the view model's
 * AdbClient. Each state write is a compare-and-set retry loop, so the update is always applied to
 * the latest value.
 */
package app.installer;

import app.adb.AdbClient;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.flow.MutableStateFlow;

/** 安装总编排：从给定阶段起顺序执行各阶段，并把结果写回数据流。 */
public final class InstallRunner extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * This is the stage the run begins at; stages before it are not executed.
     */
    public final InstallStep firstStep;
    /**
     * Supplies the per-step work methods, the state flow written on success or failure, and the
     * adbClient field released on failure.
     */
    public final InstallerViewModel viewModel;

    public InstallRunner(InstallStep firstStep, InstallerViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.firstStep = firstStep;
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new InstallRunner(this.firstStep, this.viewModel, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        InstallRunner runner = (InstallRunner) create(scope, (Continuation) completion);
        runner.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object current;
        UiState value;
        Map map;
        // Rethrows immediately if the coroutine was resumed with a failure, before any step runs.
        ResultKt.throwOnFailure(result);
        InstallStep step = this.firstStep;
        try {
            // step always holds the stage in progress, so when an exception escapes, the catch
            // blocks know which stage failed.
            while (step != InstallStep.Done) {
                // startStep is called for every stage, including those that have no case below.
                InstallerViewModel.startStep(this.viewModel, step);
                // Steps without a case have no work here and just advance.
                switch (step) {
                    case Connect:
                        this.viewModel.connectAdb();
                        break;
                    case Download:
                        InstallerViewModel.downloadLatest(this.viewModel);
                        break;
                    case Install:
                        InstallerViewModel.installApk(this.viewModel);
                        break;
                    case Grant:
                        InstallerViewModel.grantPermissions(this.viewModel);
                        break;
                }
                // InstallStep.steps must list the constants in ordinal order so that index
                // ordinal+1 is the next stage. Done must follow the last working stage, or the
                // index runs past the end of the list.
                step = InstallStep.steps.get(step.ordinal() + 1);
            }
            MutableStateFlow stateFlow = this.viewModel.state;
            // 比较并交换，直到把“完成”阶段写入状态
            while (true) {
                current = stateFlow.getValue();
                value = (UiState) current;
                InstallStep step2 = InstallStep.Done;
                Map statuses = value.statuses;
                PermStatus status = PermStatus.Done;
                Intrinsics.checkNotNullParameter(statuses, "<this>");
                // An empty map becomes a one-entry map. Otherwise the old map is copied into a
                // LinkedHashMap before Done is put, so insertion order is kept and the map held by
                // the current state is not modified.
                if (statuses.isEmpty()) {
                    map = Collections.singletonMap(step2, status);
                } else {
                    map = new LinkedHashMap(statuses);
                    map.put(step2, status);
                }
                // If another writer changed the state after getValue, compareAndSet fails and the
                // loop rebuilds the map from the newer value.
                if (stateFlow.compareAndSet(current, UiState.copy(value, step2, map, null, false, null, null, null, null, null, null, null, 1988))) {
                    break;
                }
            }
        } catch (CancellationException e) {
            throw e;
        } catch (Throwable error) {
            // A DownloadException takes this branch before any message mapping, whatever stage was
            // running.
            if (error instanceof DownloadException) {
                // 连接阶段退回待定，并在调试阶段报告错误
                MutableStateFlow stateFlow2 = this.viewModel.state;
                while (true) {
                    Object previous = stateFlow2.getValue();
                    UiState state = (UiState) previous;
                    Map statuses2 = state.statuses;
                    InstallStep step3 = InstallStep.Connect;
                    PermStatus status2 = PermStatus.Pending;
                    Intrinsics.checkNotNullParameter(statuses2, "<this>");
                    Map map2;
                    if (statuses2.isEmpty()) {
                        map2 = Collections.singletonMap(step3, status2);
                    } else {
                        map2 = new LinkedHashMap(statuses2);
                        map2.put(step3, status2);
                    }
                    // Same retry pattern as the success path: on a lost race, the map is rebuilt
                    // from the newer state.
                    if (stateFlow2.compareAndSet(previous, UiState.copy(state, null, map2, null, false, null, null, null, null, null, null, null, 2045))) {
                        break;
                    }
                }
                InstallStep failedStep = InstallStep.Debug;
                String message = error.getMessage();
                // A null message is reported as an empty string.
                this.viewModel.failStep(failedStep, message != null ? message : "");
            } else {
                String message2 = error.getMessage();
                if (message2 == null) {
                    message2 = "";
                }
                // Checks run in order and the first match wins. The three installer error codes
                // are matched as case-sensitive substrings of the message, then exception type and
                // stage decide. Example: a SocketTimeoutException with a blank message during
                // Download misses the Connect-only case. Because it is an IOException, it then
                // gets the download-interrupted text.
                if (StringsKt.contains(message2, "INSTALL_FAILED_UPDATE_INCOMPATIBLE", false)) {
                    message2 = "车机上已有一个签名不同的跑跑桌面，无法覆盖安装。为了不丢会员、主题等数据，安装器不会自动卸载；如确认要换装，请先在系统设置里卸载旧版再重试。";
                } else if (StringsKt.contains(message2, "INSTALL_FAILED_INSUFFICIENT_STORAGE", false)) {
                    message2 = "车机存储空间不足，清理一些空间后重试。";
                } else if (StringsKt.contains(message2, "INSTALL_FAILED_VERSION_DOWNGRADE", false)) {
                    message2 = "车机上的跑跑桌面比官网的还新，无需安装。";
                } else if ((error instanceof SocketTimeoutException) && step == InstallStep.Connect) {
                    message2 = "没有等到「允许调试」：请在车机弹窗里勾选「始终允许」并点允许，然后点「重试这一步」。";
                } else if (error instanceof UnknownHostException) {
                    message2 = "车机没有网络，连上网后重试。";
                } else if (step == InstallStep.Download && (error instanceof IOException) && StringsKt.isBlank(message2)) {
                    message2 = "网络不稳定，下载中断了，请重试。";
                } else {
                    // Last resort: a blank message becomes the exception's simple class name, so
                    // this branch never reports an empty reason.
                    if (StringsKt.isBlank(message2)) {
                        message2 = error.getClass().getSimpleName();
                    }
                }
                // The failure is reported against the stage that was running when the error
                // escaped.
                this.viewModel.failStep(step, message2);
            }
            // Runs after either failure branch. An existing client is closed and the field set to
            // null, so the view model holds no client after a failure.
            AdbClient adbClient = this.viewModel.adbClient;
            if (adbClient != null) {
                adbClient.close();
            }
            this.viewModel.adbClient = null;
        }
        // Returned both on success and after a handled failure; only cancellation and a failed
        // resume result propagate.
        return Unit.INSTANCE;
    }
}
