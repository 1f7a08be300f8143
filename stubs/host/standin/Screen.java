// Stand-in for a person at the head unit's screen (the start's and the tests' eye and finger): reads
// the texts of an activity's Compose screen through its semantics tree, taps buttons by their text,
// waits for the app while letting the main looper run, and saves a PNG of the screen.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.ProgressBarRangeInfo;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class Screen {
    private Screen() {
    }

    private static View composeView(View view) {
        if (view instanceof ViewRootForTest) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = composeView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every node of the merged semantics tree, depth first. */
    public static List<SemanticsNode> nodes(Activity activity) {
        List<SemanticsNode> out = new ArrayList<>();
        View view = composeView(activity.getWindow().getDecorView());
        if (view != null) {
            collect(((ViewRootForTest) view).getSemanticsOwner().getRootSemanticsNode(), out);
        }
        return out;
    }

    private static void collect(SemanticsNode node, List<SemanticsNode> out) {
        out.add(node);
        for (SemanticsNode child : node.getChildren()) {
            collect(child, out);
        }
    }

    /** A node's text: its Text pieces joined, else its content description; "" for neither. */
    public static String text(SemanticsNode node) {
        SemanticsConfiguration config = node.getConfig();
        List<?> parts = config.getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        if (parts == null || parts.isEmpty()) {
            parts = config.getOrElseNullable(SemanticsProperties.INSTANCE.getContentDescription(), () -> null);
        }
        StringBuilder text = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                text.append(text.length() > 0 ? " " : "").append(part);
            }
        }
        return text.toString();
    }

    /** The screen's texts in order; a button shows as [text], a disabled one as [text (disabled)], a spinner as (loading). */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        for (SemanticsNode node : nodes(activity)) {
            SemanticsConfiguration config = node.getConfig();
            String text = text(node);
            if (config.contains(SemanticsActions.INSTANCE.getOnClick())) {
                out.add("[" + text + (config.contains(SemanticsProperties.INSTANCE.getDisabled()) ? " (disabled)" : "") + "]");
            } else if (ProgressBarRangeInfo.Companion.getIndeterminate().equals(
                    config.getOrElseNullable(SemanticsProperties.INSTANCE.getProgressBarRangeInfo(), () -> null))) {
                out.add("(loading)");
            } else if (!text.isEmpty()) {
                out.add(text);
            }
        }
        return out;
    }

    /** The enabled button whose text is exactly this, or null. */
    public static SemanticsNode button(Activity activity, String text) {
        for (SemanticsNode node : nodes(activity)) {
            SemanticsConfiguration config = node.getConfig();
            if (config.contains(SemanticsActions.INSTANCE.getOnClick())
                    && !config.contains(SemanticsProperties.INSTANCE.getDisabled()) && text.equals(text(node))) {
                return node;
            }
        }
        return null;
    }

    /** Taps the enabled button with this text; false when there is none. */
    public static boolean tap(Activity activity, String text) {
        SemanticsNode node = button(activity, text);
        if (node == null) {
            return false;
        }
        AccessibilityAction<?> click = node.getConfig().get(SemanticsActions.INSTANCE.getOnClick());
        ((kotlin.jvm.functions.Function0<?>) click.getAction()).invoke();
        return true;
    }

    /** Lets the main looper run the frames and tasks due in the next 100 ms of its clock, so the screen shows the latest state. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Lets the app run until the condition holds, for up to this many real seconds, checking it after
     * each main looper task (and frame), so that short-lived screens are seen too; whether it came to hold.
     */
    public static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.nanoTime() + seconds * 1_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                return false;
            }
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else {
                ShadowSystemClock.advanceBy(Duration.ofMillis(16));
                if (looper.isIdle()) {
                    Thread.sleep(10);
                }
            }
        }
        return true;
    }

    /** Draws the activity's window into a PNG file. */
    public static void png(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
