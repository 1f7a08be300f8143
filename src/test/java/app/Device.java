package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import app.installer.UiState;

import com.paopao.installer.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.Screen;

/** What the tests share: a launched setup screen, release folders and packages on the unit. */
final class Device {
    static final String TARGET = "com.paopao.launch";

    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.idle();
        return activity;
    }

    static UiState state(MainActivity activity) {
        return activity.getViewModel().uiState.getValue();
    }

    /** Taps the button and lets the app run until nothing runs. */
    static void tapAndSettle(MainActivity activity, String button) throws InterruptedException {
        assertTrue("no button " + button + " in " + Screen.texts(activity), Screen.tap(activity, button));
        assertTrue(Screen.waitFor(() -> !state(activity).running, 60));
        Screen.idle();
    }

    /** A release folder made by stubs/make-release.sh with this versionCode. */
    static File release(int versionCode) throws Exception {
        File dir = Files.createTempDirectory("release").toFile();
        Process make = new ProcessBuilder("bash", "stubs/make-release.sh", dir.getPath(), String.valueOf(versionCode))
                .inheritIO().start();
        assertTrue(make.waitFor() == 0);
        return dir;
    }

    static File scratch() throws Exception {
        return Files.createTempDirectory("device").toFile();
    }

    /** Puts the target on the unit as if installed before, with these requested permissions. */
    static void installTarget(long versionCode, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = TARGET;
        info.versionName = "1." + versionCode;
        info.setLongVersionCode(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = TARGET;
        info.requestedPermissions = permissions;
        info.requestedPermissionsFlags = new int[permissions.length];
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
