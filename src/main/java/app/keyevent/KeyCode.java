/*
 * Wraps a raw long key code with value equality and builds named key constants. The static
 * initializer uses Compose's Key function to turn Android KeyEvent codes into the long key values
 * that the named fields hold. sameCode compares such raw values directly, while KeyCode instances
 * compare through equals and hashCode on the same field.
 */
package app.keyevent;

import static androidx.compose.ui.input.key.Key_androidKt.Key;

import android.view.KeyEvent;

import util.IntGroups;

/**
 * Wraps a numeric key code.
 */
public final class KeyCode {

    /**
     * The only state of an instance; equals, hashCode and toString all read this field.
     */
    public final long code;

    public KeyCode(long code) {
        this.code = code;
    }

    /**
     * The only constant given as a plain int literal rather than computed through Key.
     */
    public static final int NONE = 0;
    /**
     * Each named long constant below is assigned exactly once in the static block, as Java
     * requires of a static final field with no initializer.
     */
    public static final long BACK;
    public static final long DPAD_UP;
    public static final long DPAD_DOWN;
    public static final long DPAD_LEFT;
    public static final long DPAD_RIGHT;
    public static final long DPAD_CENTER;
    public static final long TAB;
    public static final long ENTER;
    public static final long ESCAPE;
    public static final long PAGE_UP;
    public static final long PAGE_DOWN;
    public static final long NUMPAD_ENTER;

    static {
        Key(0);
        Key(1);
        Key(2);
        Key(3);
        // Key takes an Android native key code and returns the Compose key value, so BACK holds
        // the Compose form of KeyEvent.KEYCODE_BACK rather than the Android number itself.
        BACK = Key(KeyEvent.KEYCODE_BACK);
        IntGroups.of(259, 260, 261, 262, 263);
        IntGroups.of(280, 281, 282, 283, 5);
        Key(6);
        // The five directional-pad constants come from their matching KeyEvent codes in turn.
        DPAD_UP = Key(KeyEvent.KEYCODE_DPAD_UP);
        DPAD_DOWN = Key(KeyEvent.KEYCODE_DPAD_DOWN);
        DPAD_LEFT = Key(KeyEvent.KEYCODE_DPAD_LEFT);
        DPAD_RIGHT = Key(KeyEvent.KEYCODE_DPAD_RIGHT);
        DPAD_CENTER = Key(KeyEvent.KEYCODE_DPAD_CENTER);
        IntGroups.of(268, 269, 270, 271, 24);
        IntGroups.of(25, 26, 27, 28, 7);
        IntGroups.of(8, 9, 10, 11, 12);
        IntGroups.of(13, 14, 15, 16, 81);
        IntGroups.of(69, 17, 70, 18, 29);
        IntGroups.of(30, 31, 32, 33, 34);
        IntGroups.of(35, 36, 37, 38, 39);
        IntGroups.of(40, 41, 42, 43, 44);
        IntGroups.of(45, 46, 47, 48, 49);
        IntGroups.of(50, 51, 52, 53, 54);
        IntGroups.of(55, 56, 57, 58, 59);
        Key(60);
        // TAB, ENTER, ESCAPE, PAGE_UP, PAGE_DOWN and NUMPAD_ENTER below follow the same pattern,
        // each converted from its KeyEvent constant.
        TAB = Key(KeyEvent.KEYCODE_TAB);
        Key(62);
        Key(63);
        Key(64);
        Key(65);
        ENTER = Key(KeyEvent.KEYCODE_ENTER);
        Key(67);
        Key(112);
        ESCAPE = Key(KeyEvent.KEYCODE_ESCAPE);
        IntGroups.of(113, 114, 115, 116, 117);
        IntGroups.of(118, 119, 120, 121, 122);
        IntGroups.of(123, 124, 277, 278, 279);
        IntGroups.of(68, 71, 72, 76, 73);
        IntGroups.of(74, 75, 77, 78, 79);
        Key(80);
        Key(82);
        Key(83);
        Key(84);
        PAGE_UP = Key(KeyEvent.KEYCODE_PAGE_UP);
        PAGE_DOWN = Key(KeyEvent.KEYCODE_PAGE_DOWN);
        IntGroups.of(94, 95, 96, 97, 98);
        IntGroups.of(99, 100, 101, 102, 103);
        IntGroups.of(104, 105, 106, 107, 108);
        IntGroups.of(109, 110, 188, 189, 190);
        IntGroups.of(191, 192, 193, 194, 195);
        IntGroups.of(196, 197, 198, 199, 200);
        IntGroups.of(201, 202, 203, 125, 131);
        IntGroups.of(132, 133, 134, 135, 136);
        IntGroups.of(137, 138, 139, 140, 141);
        IntGroups.of(142, 143, 144, 145, 146);
        IntGroups.of(147, 148, 149, 150, 151);
        IntGroups.of(152, 153, 154, 155, 156);
        Key(157);
        Key(158);
        Key(159);
        NUMPAD_ENTER = Key(KeyEvent.KEYCODE_NUMPAD_ENTER);
        IntGroups.of(161, 162, 163, 126, 127);
        IntGroups.of(85, 86, 130, 87, 88);
        IntGroups.of(89, 90, 128, 222, 129);
        IntGroups.of(226, 272, 273, 274, 275);
        IntGroups.of(91, 164, 165, 166, 167);
        IntGroups.of(168, 169, 170, 171, 172);
        IntGroups.of(173, 174, 175, 176, 177);
        IntGroups.of(178, 179, 180, 181, 182);
        IntGroups.of(183, 184, 185, 186, 187);
        IntGroups.of(204, 205, 206, 207, 208);
        IntGroups.of(209, 210, 211, 212, 213);
        IntGroups.of(214, 215, 216, 217, 218);
        IntGroups.of(219, 220, 221, 223, 224);
        IntGroups.of(276, 225, 229, 230, 231);
        IntGroups.of(232, 233, 234, 235, 236);
        IntGroups.of(237, 238, 239, 240, 241);
        IntGroups.of(242, 243, 244, 245, 246);
        IntGroups.of(247, 248, 249, 250, 251);
        IntGroups.of(252, 253, 254, 255, 256);
        IntGroups.of(257, 258, 264, 265, 266);
        IntGroups.of(267, 284, 285, 286, 287);
        Key(288);
    }

    /**
     * Compares two raw values without creating KeyCode objects. The result is true only when both
     * longs are identical.
     */
    public static final boolean sameCode(long first, long second) {
        return first == second;
    }

    /**
     * Matches only another KeyCode holding the same code. A null argument or any other type
     * returns false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof KeyCode)) {
            return false;
        }

        KeyCode keyCode = (KeyCode) o;
        return code == keyCode.code;
    }

    /**
     * Long.hashCode on the same field keeps hashing consistent with equals, since equal codes
     * always give equal hashes.
     */
    @Override
    public int hashCode() {
        return Long.hashCode(code);
    }

    /**
     * For example, new KeyCode(4) prints as "Key code: 4".
     */
    @Override
    public String toString() {
        return "Key code: " + code;
    }
}
