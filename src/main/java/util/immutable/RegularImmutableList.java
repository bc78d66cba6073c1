/*
 * Array-backed ImmutableList that treats the first length slots of elements, starting at index 0,
 * as the whole list. The array is kept as given, not copied.
 */
package util.immutable;

final class RegularImmutableList extends ImmutableList {

    /**
     * Zero-length instance returned for every empty ImmutableList.
     */
    static final ImmutableList EMPTY = new RegularImmutableList(new Object[0], 0);

    final transient Object[] elements;

    private final transient int length;

    RegularImmutableList(Object[] elements, int length) {
        this.elements = elements;
        this.length = length;
    }

    @Override
    int copyIntoArray(Object[] array, int arrayLength) {
        System.arraycopy(elements, 0, array, 0, length);
        return length;
    }

    @Override
    int internalLength() {
        return length;
    }

    @Override
    int internalStart() {
        return 0;
    }

    @Override
    boolean isPartialView() {
        return false;
    }

    @Override
    Object[] internalArray() {
        return elements;
    }

    @Override
    public Object get(int index) {
        // Bounds are checked against length, not the array size. getClass() makes a null slot
        // throw NullPointerException instead of returning null.
        Preconditions.checkElementIndex(index, length, "index");
        Object element = elements[index];
        element.getClass();
        return element;
    }

    @Override
    public int size() {
        return length;
    }
}
