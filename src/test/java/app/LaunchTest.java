package app;

import static org.junit.Assert.assertTrue;

import com.paopao.installer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.Screen;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchShowsTheSetupScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.idle();
        List<String> texts = Screen.texts(activity);
        System.out.println(texts);
        assertTrue(texts.contains("[开始安装]"));
    }
}
