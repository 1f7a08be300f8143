/*
 * Renders one of three composable hint bodies, chosen by the index fixed at construction; the
 * three shared instances cover indices 0, 1 and 2. Compose calls invoke with the composer and its
 * change flags. Each branch either emits its text rows through SetupUi or, when nothing changed
 * and the composer allows it, skips to the end of its group. Every call returns Unit.
 */
package app.installer;

import androidx.compose.runtime.ComposerImpl;

import app.setup.SetupUi;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import layout.Sizing;

public final class HintContent implements Function2 {
    public static final HintContent SETTINGS_HINT = new HintContent(0);
    public static final HintContent DEV_OPTIONS_HINT = new HintContent(1);
    public static final HintContent ALLOW_DEBUG_HINT = new HintContent(2);
    public final int index;

    public HintContent(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke(final Object p1, final Object p2) {
        // Indices 0 and 1 have their own branch; any other value, including 2, takes the default
        // branch.
        switch (this.index) {
            case 0:
                ComposerImpl composer = (ComposerImpl) p1;
                int i = ((Number) p2).intValue();
                // The low two flag bits equal 2 only when no input changed. The body is skipped
                // only then, and only if the composer is skipping, so a forced recomposition still
                // emits the text.
                if ((i & 3) != 2 || !composer.getSkipping()) {
                    SetupUi.StyledText("点左上角「进入原生设置」", Sizing.height(36), ThemeColors.FgPrimary, null, null, null, 0L, 0, composer, 438, 248);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 1:
                ComposerImpl composer2 = (ComposerImpl) p1;
                int i2 = ((Number) p2).intValue();
                if ((i2 & 3) != 2 || !composer2.getSkipping()) {
                    SetupUi.StyledText("找到", Sizing.height(36), ThemeColors.FgPrimary, null, null, null, 0L, 0, composer2, 438, 248);
                    // The second hint stacks four rows: a lead-in text, a section title, a
                    // separator glyph in the dimmer FgSecondary colour, then a second section
                    // title.
                    SetupUi.SectionTitle("调试 / 开发者选项", composer2, 6);
                    SetupUi.StyledText("›", Sizing.height(32), ThemeColors.FgSecondary, null, null, null, 0L, 0, composer2, 438, 248);
                    SetupUi.SectionTitle("无线 ADB（WifiAdb）", composer2, 6);
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                ComposerImpl composer3 = (ComposerImpl) p1;
                int i3 = ((Number) p2).intValue();
                if ((i3 & 3) != 2 || !composer3.getSkipping()) {
                    SetupUi.StyledText("打开开关后返回本页；稍后弹出「允许调试」时点「始终允许」", Sizing.height(36), ThemeColors.FgPrimary, null, null, null, 0L, 0, composer3, 438, 248);
                } else {
                    composer3.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
