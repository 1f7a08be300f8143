/*
 * Holds either an ADB protocol message (a command, two arguments and a byte payload) or a
 * SlotArrays view whose arg0 and arg1 are offsets into its arrays.
 */
package app.adb;

import slots.SlotArrays;

public final class AdbMessage {
    public int command;
    public final Object payload;
    public int arg0;
    public int arg1;

    public AdbMessage(int command, int arg0, int arg1, byte[] data) {
        this.command = command;
        this.arg0 = arg0;
        this.arg1 = arg1;
        payload = data;
    }

    public AdbMessage(SlotArrays slots) {
        payload = slots;
    }

    /**
     * This works only for the SlotArrays form, where arg0 shifts the index. For example, an arg0
     * of 4 makes intAt(2) read ints[6].
     */
    public int intAt(int index) {
        SlotArrays slots = (SlotArrays) payload;
        return slots.ints[arg0 + index];
    }

    public Object objectAt(int index) {
        SlotArrays slots = (SlotArrays) payload;
        return slots.objects[arg1 + index];
    }
}
