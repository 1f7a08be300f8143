/*
 * An immutable triple of display name, package name and manifest path. Equality, hash and text
 * form cover all three fields.
 */
package app.installer;

import kotlin.jvm.internal.Intrinsics;

public final class Target {
    public final String displayName;
    public final String packageName;
    public final String manifestPath;

    /**
     * No null checks are made here. hashCode dereferences all three fields, so they must be
     * non-null before a Target is hashed.
     */
    public Target(String displayName, String packageName, String manifestPath) {
        this.displayName = displayName;
        this.packageName = packageName;
        this.manifestPath = manifestPath;
    }

    @Override
    public final boolean equals(final Object p1) {
        if (this == p1) {
            return true;
        }
        if (!(p1 instanceof Target)) {
            return false;
        }
        Target t = (Target) p1;
        if (!Intrinsics.areEqual(this.displayName, t.displayName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.packageName, t.packageName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.manifestPath, t.manifestPath)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hashes the fields with multiplier 31 in the same order equals compares them:
        // (displayName*31 + packageName)*31 + manifestPath.
        int nameHash = this.displayName.hashCode() * 31;
        int packageHash = (this.packageName.hashCode() + nameHash) * 31;
        return this.manifestPath.hashCode() + packageHash;
    }

    @Override
    public final String toString() {
        return "Target(displayName=" + this.displayName + ", packageName=" + this.packageName + ", manifestPath=" + this.manifestPath + ")";
    }
}
