// Stand-in for the renamed slot storage that AdbMessage's slot-backed form reads: an int array and
// an object array.
package slots;

public final class SlotArrays {
    public final int[] ints;
    public final Object[] objects;

    public SlotArrays(int[] ints, Object[] objects) {
        this.ints = ints;
        this.objects = objects;
    }
}
