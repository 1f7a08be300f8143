package app.installer;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ApkFileFilter implements FileFilter {
    @Override
    public final boolean accept(final File pathname) {
        List list = InstallerViewModel.REQUIRED_PERMISSIONS;
        String name = pathname.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        if (name.startsWith("paopao-")) {
            String name2 = pathname.getName();
            Intrinsics.checkNotNullExpressionValue(name2, "getName(...)");
            if (name2.endsWith(".apk")) {
                return true;
            }
        }
        return false;
    }
}
