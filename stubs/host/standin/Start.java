// The start: plays the launcher and the person at the unit for MainActivity under Robolectric, the
// Android host here. Run by the README's start command (surefire -Dtest=Start) with
//   -Dtaps=A,B      button texts to tap in order
//   -Drelease=DIR   a release folder for the release server stand-in (else the code's address stays)
//   -Dadb=off       leaves the ADB daemon stand-in off
// It prints the screen's texts, any activity the app asked to start and whether it finished, and
// writes target/start-N.png, after the launch and after each tap.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.paopao.installer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class Start {
    static final int SECONDS = 120;

    @Test
    public void start() throws Exception {
        String release = System.getProperty("release");
        if (release == null) {
            System.clearProperty("installer.downloadBase");
        }
        try (ReleaseServer server = release == null ? null : new ReleaseServer(new File(release).getAbsoluteFile());
             AdbDaemon daemon = "off".equals(System.getProperty("adb")) ? null : new AdbDaemon(new File("target/adb-device"))) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Screen.waitFor(() -> true, 0);
            show(activity, 0, "launch");
            String[] taps = System.getProperty("taps", "").isEmpty() ? new String[0] : System.getProperty("taps").split(",");
            for (int i = 0; i < taps.length; i++) {
                String tap = taps[i];
                if (!Screen.waitFor(() -> Screen.button(activity, tap) != null, SECONDS) || !Screen.tap(activity, tap)) {
                    System.out.println("No button [" + tap + "] to tap.");
                    break;
                }
                String next = i + 1 < taps.length ? taps[i + 1] : null;
                // Texts that come and go while waiting, such as progress labels, are listed as seen.
                Set<String> seen = new LinkedHashSet<>();
                Screen.waitFor(() -> {
                    seen.addAll(Screen.texts(activity));
                    return next != null ? Screen.button(activity, next) != null : !activity.getViewModel().uiState.getValue().running;
                }, SECONDS);
                // With a tap to come, it is made at once, as the person would, while the app still runs.
                if (next == null) {
                    Screen.idle();
                }
                seen.removeAll(Screen.texts(activity));
                for (String text : seen) {
                    System.out.println("seen on the way: " + text);
                }
                show(activity, i + 1, "after tapping [" + tap + "]");
            }
        }
    }

    static void show(MainActivity activity, int n, String when) throws Exception {
        System.out.println("== screen " + n + ", " + when + " ==");
        for (String text : Screen.texts(activity)) {
            System.out.println("  " + text);
        }
        for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null;
             intent = shadowOf(activity).getNextStartedActivity()) {
            System.out.println("started: " + intent);
        }
        System.out.println("finished: " + activity.isFinishing());
        File png = new File("target/start-" + n + ".png");
        Screen.png(activity, png);
        System.out.println("picture: " + png);
    }
}
