/*
 * An immutable value holding a permission group's title, description and status. Equality, hashing
 * and text form all cover all three fields.
 */
package app.installer;

import kotlin.jvm.internal.Intrinsics;

public final class PermGroup {
    public final String title;
    public final String desc;
    public final PermStatus status;

    public PermGroup(String title, String desc, PermStatus status) {
        // Only desc is checked for null here. hashCode also needs title and status to be non-null.
        Intrinsics.checkNotNullParameter(desc, "desc");
        this.title = title;
        this.desc = desc;
        this.status = status;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PermGroup)) {
            return false;
        }
        PermGroup this2 = (PermGroup) obj;
        String title = this2.title;
        if (!Intrinsics.areEqual(this.title, title)) {
            return false;
        }
        String desc = this2.desc;
        if (!Intrinsics.areEqual(this.desc, desc)) {
            return false;
        }
        PermStatus status = this2.status;
        // The status is compared by identity, which matches equals for enum constants.
        if (this.status == status) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in declaration order with multiplier 31: (title*31 + desc)*31 +
        // status. Equal groups therefore hash equally.
        int titleHash = this.title.hashCode() * 31;
        int descHash = (this.desc.hashCode() + titleHash) * 31;
        return this.status.hashCode() + descHash;
    }

    @Override
    public final String toString() {
        return "PermGroup(title=" + this.title + ", desc=" + this.desc + ", status=" + this.status + ")";
    }
}
