// Stand-in for a renamed Kotlin text helper that the imports name: hands on to kotlin.text.
package text;

import kotlin.text.StringsKt;

public final class StringMatch {
    private StringMatch() {
    }

    /** Whether other occurs in text, case-sensitively. */
    public static boolean contains(CharSequence text, CharSequence other) {
        return StringsKt.contains(text, other, false);
    }

    /** Whether text is empty or only whitespace. */
    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }
}
