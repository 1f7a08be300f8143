/*
 * Fixed colour constants for the UI. Each is built once at class load by Compose's Color function
 * from an integer in 0xAARRGGBB layout and stored as the packed long Compose uses.
 */
package app.installer;

import androidx.compose.ui.graphics.ColorKt;

// App colour palette, packed ARGB values
public abstract class ThemeColors {
    /**
     * The names group the colours by role: Bg for backgrounds, Fg for text, then the Accent,
     * Success and Warning families.
     */
    public static final long BgBase = ColorKt.Color(4279111699L);
    public static final long BgSurface = ColorKt.Color(4279572512L);
    public static final long BgRaised = ColorKt.Color(4280494131L);
    public static final long BgInset = ColorKt.Color(4280230699L);
    public static final long Border = ColorKt.Color(4281283906L);
    public static final long FgPrimary = ColorKt.Color(4293849590L);
    public static final long FgSoft = ColorKt.Color(4288324530L);
    public static final long FgDim = ColorKt.Color(4285232263L);
    /**
     * HintContent uses FgSecondary for its separator glyph and FgPrimary for the hint text.
     */
    public static final long FgSecondary = ColorKt.Color(4284179574L);
    public static final long Accent = ColorKt.Color(4282220287L);
    public static final long AccentLight = ColorKt.Color(4287607807L);
    public static final long AccentBg = ColorKt.Color(4280232516L);
    public static final long Success = ColorKt.Color(4281648015L);
    public static final long SuccessBg = ColorKt.Color(4279712300L);
    public static final long WarningBg = ColorKt.Color(4280950804L);
    public static final long WarningBorder = ColorKt.Color(4285221402L);
    public static final long Warning = ColorKt.Color(4294954890L);
}
