/*
 * Small helpers: a megabyte formatter used for progress labels, a readable Android version name
 * from the running SDK level, and a streaming SHA-256 of a file returned as lowercase hex.
 */
package app.installer;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class InstallUtils {
    public static final String formatMegabytes(long bytes) {
        // Divides by 1048576 (2^20), so 1572864 bytes formats as "1.5". Locale.US keeps a dot as
        // the decimal separator on every device.
        return String.format(Locale.US, "%.1f", bytes / 1048576.0);
    }

    public static String androidVersionName() {
        // SDK levels 28 to 34 map to fixed names, with 31 and 32 both giving Android 12. Any other
        // level falls back to the release string.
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
        try (FileInputStream fis = new FileInputStream(file)) {
            // Reads in 64 KiB chunks, so a large file is never loaded whole. read returns -1 at
            // end of file, which ends the loop.
            byte[] buf = new byte[65536];
            while (true) {
                int n = fis.read(buf);
                if (n < 0) {
                    break;
                }
                md.update(buf, 0, n);
            }
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : md.digest()) {
            // Each byte becomes two lowercase hex digits, so the digest yields 64 characters. %02x
            // keeps leading zeros and maps negative bytes into 0 to 255, so 0x0a gives "0a" and -1
            // gives "ff".
            builder.append(String.format(Locale.US, "%02x", b));
        }
        return builder.toString();
    }
}
