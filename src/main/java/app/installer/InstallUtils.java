package app.installer;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

public final class InstallUtils {
    public static final String formatMegabytes(long bytes) {
        List list = InstallerViewModel.REQUIRED_PERMISSIONS;
        // Uses binary megabytes, with one decimal place and Locale.US so the separator is always a
        // dot. Example: 1572864 bytes gives "1.5".
        double value = bytes / 1048576.0;
        return String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(value)}, 1));
    }

    public static String androidVersionName() {
        // API levels 31 and 32 both map to Android 12. Any level outside 28 to 34 falls back to
        // the release string reported by the device.
        switch (Build.VERSION.SDK_INT) {
            case 28:
                return "Android 9";
            case 29:
                return "Android 10";
            case 30:
                return "Android 11";
            case 31:
            case 32:
                return "Android 12";
            case 33:
                return "Android 13";
            case 34:
                return "Android 14";
            default:
                return "Android " + Build.VERSION.RELEASE;
        }
    }

    public static String sha256Hex(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        FileInputStream fis = new FileInputStream(file);
        try {
            // Reads in 64 KiB chunks until read returns -1, so a file of any size is hashed
            // without loading it whole.
            byte[] buf = new byte[65536];
            while (true) {
                int n = fis.read(buf);
                if (n < 0) {
                    break;
                }
                md.update(buf, 0, n);
            }
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                CloseableKt.closeFinally(fis, e);
            }
        }
        CloseableKt.closeFinally(fis, null);
        byte[] digest = md.digest();
        Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
        StringBuilder builder = new StringBuilder();
        Appendable appendable = (Appendable) builder;
        appendable.append((CharSequence) "");
        int length = digest.length;
        int count = 0;
        for (int i = 0; i < length; i++) {
            byte b = digest[i];
            // The separator and the prefix and suffix are empty, so the result is the bare digits.
            if (++count > 1) {
                appendable.append((CharSequence) "");
            }
            Object[] objArr = {b};
            // %02x formats a negative byte as unsigned, for example -1 as "ff". The 32-byte digest
            // therefore yields 64 lowercase hex characters.
            appendable.append((CharSequence) String.format(Locale.US, "%02x", Arrays.copyOf(objArr, 1)));
        }
        appendable.append((CharSequence) "");
        String ret = builder.toString();
        Intrinsics.checkNotNullExpressionValue(ret, "toString(...)");
        return ret;
    }
}
