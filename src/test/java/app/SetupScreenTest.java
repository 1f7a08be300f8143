/*
 * Robolectric tests of the installer's setup screen. Each test launches MainActivity through
 * Device, reads its texts or taps a text through Screen, and checks what the activity started or
 * did through Robolectric's shadows. The last test swaps the key listener's callback to show that
 * the callback alone decides whether a key is consumed.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.KeyEvent;

import app.keyevent.KeyEventWrapper;

import com.paopao.installer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.Screen;

@RunWith(RobolectricTestRunner.class)
public class SetupScreenTest {
    @Test
    public void launchShowsTheStepsTheTargetTheThreeHintsAndTheStartButton() {
        List<String> texts = Screen.texts(Device.launch());
        for (String text : new String[] {"开启调试", "连接本机 ADB", "下载安装包", "安装", "授予权限", "安装跑跑桌面 · 8295 公签版",
                "点左上角「进入原生设置」", "无线 ADB（WifiAdb）", "打开开关后返回本页；稍后弹出「允许调试」时点「始终允许」", "[开始安装]"}) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
        // The five step names above each carry a status, so exactly five texts reading Pending
        // means every step starts pending.
        assertEquals(5, texts.stream().filter("Pending"::equals).count());
    }

    @Test
    public void theSettingsButtonOpensTheSystemSettings() {
        MainActivity activity = Device.launch();
        assertTrue(Screen.tap(activity, "进入原生设置"));
        // The settings button is expected to start the plain system settings action, read back as
        // the next activity the shadow recorded.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void openingTheInstalledAppStartsItsLaunchIntent() {
        Device.installTarget(120);
        ComponentName home = new ComponentName(Device.TARGET, Device.TARGET + ".Home");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering home with a MAIN/LAUNCHER filter gives the package manager a launcher
        // activity for the target package, which openPaopao is expected to start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(home, filter);
        MainActivity activity = Device.launch();
        activity.openPaopao();
        assertEquals(home, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void backLeavesTheScreen() {
        MainActivity activity = Device.launch();
        assertTrue(Screen.tap(activity, "返回"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyEventsReachTheListenersCallbackWhichDecides() {
        MainActivity activity = Device.launch();
        KeyEvent center = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        List<KeyEventWrapper> received = new ArrayList<>();
        // List.add returns true, so this callback reports every event as consumed, and
        // dispatchKeyEvent must pass that true on.
        activity.keyEventListener.callback = event -> received.add((KeyEventWrapper) event);
        assertTrue(activity.dispatchKeyEvent(center));
        assertEquals(new KeyEventWrapper(center), received.get(0));
        // The pre-event hook does not consume the key even while a callback is set.
        assertFalse(activity.keyEventListener.consumePreEvent(center));
        activity.keyEventListener.callback = null;
        // With no callback, the listener consumes nothing.
        assertFalse(activity.keyEventListener.dispatchKeyEvent(center));
    }
}
