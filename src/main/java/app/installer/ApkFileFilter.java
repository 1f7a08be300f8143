/*
 * Accepts a file by its name alone: the name must start with "paopao-" and end with ".apk". The
 * match is case-sensitive.
 */
package app.installer;

import java.io.File;
import java.io.FileFilter;

public final class ApkFileFilter implements FileFilter {
    @Override
    public final boolean accept(final File pathname) {
        String name = pathname.getName();
        return name.startsWith("paopao-") && name.endsWith(".apk");
    }
}
