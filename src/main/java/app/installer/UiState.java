/*
 * An immutable snapshot of the installer screen: current step, per-step status and detail maps, a
 * running flag, optional progress fraction and label, error, permission list, release, installed
 * version and notice. Updates build new instances through copy, whose bitmask picks which fields
 * carry over from the old state. ProgressReporter uses this inside a compare-and-set loop. Because
 * a StateFlow treats equal values as no change, equals covering all eleven fields decides whether
 * collectors see an update.
 */
package app.installer;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class UiState {
    public final InstallStep step;
    public final Map statuses;
    public final Map details;
    public final boolean running;
    public final Float progress;
    public final String progressLabel;
    public final String error;
    public final List perms;
    public final Release release;
    public final String installedVersion;
    public final String notice;

    /**
     * step, statuses, details and perms must be non-null. progress, progressLabel, error, release,
     * installedVersion and notice may be null.
     */
    public UiState(InstallStep step, Map statuses, Map details, boolean running, Float progress, String progressLabel, String error, List perms, Release release, String installedVersion, String notice) {
        Intrinsics.checkNotNullParameter(step, "step");
        Intrinsics.checkNotNullParameter(statuses, "statuses");
        Intrinsics.checkNotNullParameter(details, "details");
        Intrinsics.checkNotNullParameter(perms, "perms");
        this.step = step;
        this.statuses = statuses;
        this.details = details;
        this.running = running;
        this.progress = progress;
        this.progressLabel = progressLabel;
        this.error = error;
        this.perms = perms;
        this.release = release;
        this.installedVersion = installedVersion;
        this.notice = notice;
    }

    /**
     * Each set bit in mask keeps that field from uiState and ignores its argument; a clear bit
     * takes the argument. The bits follow field order: 1 step, 2 statuses, 4 details, 8 running,
     * 16 progress, 32 progressLabel, 64 error, 128 perms, 256 release, 512 installedVersion, 1024
     * notice. For example, 1999 keeps everything except progress and progressLabel, since 2047 -
     * 1999 = 48 = 16 + 32.
     */
    public static UiState copy(UiState uiState, InstallStep step, Map statuses, Map details, boolean running, Float progress, String progressLabel, String error, List perms, Release release, String installedVersion, String notice, int mask) {
        InstallStep step2;
        if ((mask & 1) != 0) {
            step2 = uiState.step;
        } else {
            step2 = step;
        }
        Map map = ((mask & 2) != 0 ? uiState.statuses : statuses);
        Map map2 = ((mask & 4) != 0 ? uiState.details : details);
        boolean running2 = ((mask & 8) != 0 ? uiState.running : running);
        Float progress2 = ((mask & 16) != 0 ? uiState.progress : progress);
        String progressLabel2 = ((mask & 32) != 0 ? uiState.progressLabel : progressLabel);
        String error2 = ((mask & 64) != 0 ? uiState.error : error);
        List perms2 = ((mask & 128) != 0 ? uiState.perms : perms);
        Release release2 = ((mask & 256) != 0 ? uiState.release : release);
        String installedVersion2 = ((mask & 512) != 0 ? uiState.installedVersion : installedVersion);
        String notice2 = ((mask & 1024) != 0 ? uiState.notice : notice);

        // The checks run after the mask is applied, so a null argument for a kept field is
        // accepted. A null taken from the arguments for one of these four fields throws.
        Intrinsics.checkNotNullParameter(step2, "step");
        Intrinsics.checkNotNullParameter(map, "statuses");
        Intrinsics.checkNotNullParameter(map2, "details");
        Intrinsics.checkNotNullParameter(perms2, "perms");

        return new UiState(step2, map, map2, running2, progress2, progressLabel2, error2, perms2, release2, installedVersion2, notice2);
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UiState)) {
            return false;
        }
        UiState this2 = (UiState) obj;
        // step is compared by reference; every other object field uses the null-safe areEqual,
        // which delegates to equals.
        if (this.step != this2.step) {
            return false;
        }
        if (!Intrinsics.areEqual(this.statuses, this2.statuses)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.details, this2.details)) {
            return false;
        }
        if (this.running != this2.running) {
            return false;
        }
        // progress is a boxed Float compared with equals, so NaN equals NaN while 0.0f and -0.0f
        // count as different.
        if (!Intrinsics.areEqual(this.progress, this2.progress)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.progressLabel, this2.progressLabel)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.error, this2.error)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.perms, this2.perms)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.release, this2.release)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.installedVersion, this2.installedVersion)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.notice, this2.notice)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31, adding 0 for each null
        // optional field, so equal states always hash equally.
        int step = this.step.hashCode() * 31;
        int statuses = (step + this.statuses.hashCode()) * 31;
        int details = (statuses + this.details.hashCode()) * 31;
        // Boolean.hashCode gives 1231 for true and 1237 for false.
        int running = (details + Boolean.hashCode(this.running)) * 31;
        int progress = running + (this.progress == null ? 0 : this.progress.hashCode());
        int progress2 = progress * 31;
        int progressLabel = progress2 + (this.progressLabel == null ? 0 : this.progressLabel.hashCode());
        int progressLabel2 = progressLabel * 31;
        int error = progressLabel2 + (this.error == null ? 0 : this.error.hashCode());
        int perms = error * 31;
        // perms is required non-null, so its hash is taken without a null guard, unlike the
        // optional fields around it.
        int perms2 = perms + this.perms.hashCode();
        int perms3 = perms2 * 31;
        int release = perms3 + (this.release == null ? 0 : this.release.hashCode());
        int release2 = release * 31;
        int installedVersion = release2 + (this.installedVersion == null ? 0 : this.installedVersion.hashCode());
        int installedVersion2 = installedVersion * 31;
        return installedVersion2 + (this.notice != null ? this.notice.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "UiState(step=" + this.step + ", statuses=" + this.statuses + ", details=" + this.details + ", running=" + this.running + ", progress=" + this.progress + ", progressLabel=" + this.progressLabel + ", error=" + this.error + ", perms=" + this.perms + ", release=" + this.release + ", installedVersion=" + this.installedVersion + ", notice=" + this.notice + ")";
    }
}
