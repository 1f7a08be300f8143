/*
 * Feeds byte progress and step messages into the state held by one InstallerViewModel. Progress
 * goes directly into the state flow; messages go through the view model's setStepMessage.
 */
package app.installer;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class ProgressReporter {
    public final InstallerViewModel viewModel;

    public ProgressReporter(InstallerViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void reportProgress(long bytesDone, long bytesTotal) {
        // A total of zero or less leaves the state untouched, which also avoids dividing by zero.
        if (bytesTotal > 0L) {
            MutableStateFlow flow = this.viewModel.state;
            Object current;
            UiState state;
            Float fraction;
            // Retry until the compare-and-set of the new state succeeds
            do {
                // Mask 1999 has only bits 16 and 32 clear, so the copy replaces progress and
                // progressLabel and keeps every other field of the value just read.
                current = flow.getValue();
                state = (UiState) current;
                // Floating-point division: 5 MiB done out of 20 MiB gives 0.25.
                fraction = (float) bytesDone / bytesTotal;
            } while (!flow.compareAndSet(current,
                    UiState.copy(state, null, null, null, false, fraction, "已传输 " + InstallUtils.formatMegabytes(bytesDone) + " / " + InstallUtils.formatMegabytes(bytesTotal) + " MB",
                    null, null, null, null, null, 1999)));
        }
    }

    public void reportStatus(String message) {
        InstallerViewModel viewModel = this.viewModel;
        // The message is attached to whichever step is current when this call reads the state.
        InstallStep step = ((UiState) viewModel.state.getValue()).step;
        Intrinsics.checkNotNull(message);
        viewModel.setStepMessage(step, message);
    }
}
