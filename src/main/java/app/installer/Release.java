/*
 * An immutable description of a release package: version name and code, APK path, size in bytes
 * and SHA-256 text. Equality, hash and text form cover all five fields in declaration order.
 */
package app.installer;

import kotlin.jvm.internal.Intrinsics;

public final class Release {
    public final String versionName;
    public final long versionCode;
    public final String apkPath;
    public final long sizeBytes;
    public final String sha256;

    /**
     * No null checks are made here. hashCode dereferences versionName, apkPath and sha256, so
     * those must be non-null before the value is hashed.
     */
    public Release(String versionName, long versionCode, String apkPath, long sizeBytes, String sha256) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.apkPath = apkPath;
        this.sizeBytes = sizeBytes;
        this.sha256 = sha256;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Release)) {
            return false;
        }
        Release this2 = (Release) obj;
        if (!Intrinsics.areEqual(this.versionName, this2.versionName)) {
            return false;
        }
        // Numeric fields compare by value; the string fields go through the null-safe areEqual.
        if (this.versionCode != this2.versionCode) {
            return false;
        }
        if (!Intrinsics.areEqual(this.apkPath, this2.apkPath)) {
            return false;
        }
        if (this.sizeBytes != this2.sizeBytes) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sha256, this2.sha256)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Long.hashCode folds the 64-bit value into an int by XOR of its high and low words, so
        // versionCode 1 hashes to 1.
        int versionHash = (this.versionName.hashCode() * 31 + Long.hashCode(this.versionCode)) * 31;
        // The fields fold in with multiplier 31 in the same order equals checks them, so equal
        // releases always hash equally.
        int sizeHash = ((this.apkPath.hashCode() + versionHash) * 31 + Long.hashCode(this.sizeBytes)) * 31;
        return this.sha256.hashCode() + sizeHash;
    }

    @Override
    public final String toString() {
        return "Release(versionName=" + this.versionName + ", versionCode=" + this.versionCode + ", apkPath=" + this.apkPath + ", sizeBytes=" + this.sizeBytes + ", sha256=" + this.sha256 + ")";
    }
}
