/*
 * Read-only random-access List built on a subclass's get and size. Every mutating List method
 * throws UnsupportedOperationException, and search, equality, hashing, iteration and sublists are
 * all computed through get(i). Instances come from copyOf, fromArray or empty, which return a
 * shared empty instance for zero elements and otherwise a RegularImmutableList over an array.
 * Nulls are rejected when copying, so lookups treat null as absent.
 */
package util.immutable;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class ImmutableList extends ImmutableCollection implements List, RandomAccess {

    /**
     * Shared by every empty list, so iterating an empty list creates no new iterator.
     */
    private static final UnmodifiableListIterator EMPTY_ITERATOR = new IndexedListIterator(RegularImmutableList.EMPTY, 0);

    ImmutableList() {
    }

    /**
     * Wraps the array without copying it, so callers must not change it afterwards; only the first
     * size slots are visible.
     */
    static ImmutableList fromArray(Object[] array, int size) {
        if (size == 0) {
            return RegularImmutableList.EMPTY;
        }
        return new RegularImmutableList(array, size);
    }

    /**
     * An existing immutable collection is reused through asList unless that view is partial, in
     * which case its elements are copied into a new array. Other collections are copied with
     * toArray and scanned for nulls; for example, [a, null, b] throws NullPointerException with
     * "at index 1".
     */
    public static ImmutableList copyOf(Collection collection) {
        ImmutableList list;
        if (collection instanceof ImmutableCollection) {
            list = ((ImmutableCollection) collection).asList();
            if (list.isPartialView()) {
                Object[] array = list.toArray();
                return fromArray(array, array.length);
            }
        } else {
            Object[] array2 = collection.toArray();
            int size = array2.length;
            for (int i = 0; i < size; i++) {
                if (array2[i] == null) {
                    throw new NullPointerException("at index " + i);
                }
            }
            return fromArray(array2, size);
        }
        return list;
    }

    public static ImmutableList empty() {
        return RegularImmutableList.EMPTY;
    }

    @Override
    int copyIntoArray(Object[] array, int offset) {
        int size = size();
        for (int i = 0; i < size; i++) {
            array[i] = get(i);
        }
        return size;
    }

    @Override
    public final void add(int i, Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(int i, Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean contains(Object object) {
        return indexOf(object) >= 0;
    }

    @Override
    public final ImmutableList asList() {
        return this;
    }

    /**
     * Follows the List contract: any List with the same elements in the same order is equal.
     * Random-access lists are compared by index. Others are walked with two iterators, and the
     * lists are equal only if both iterators run out at the same time.
     */
    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof List)) {
            return false;
        }
        List list = (List) object;
        int size = size();
        if (size != list.size()) {
            return false;
        }
        int i;
        if (list instanceof RandomAccess) {
            for (i = 0; i < size; i++) {
                if (!Equality.equal(get(i), list.get(i))) {
                    return false;
                }
            }
            return true;
        }
        Iterator it = iterator();
        Iterator it2 = list.iterator();
        do {
            if (!it.hasNext()) {
                if (!it2.hasNext()) {
                    return true;
                }
                return false;
            }
        } while (it2.hasNext() && Equality.equal(it.next(), it2.next()));
        return false;
    }

    /**
     * checkPositionIndexes allows toIndex to equal size. The full range returns this list and an
     * empty range returns the shared empty list. For example, subList(1, 4) on six elements gives
     * a SubList starting at 1 with length 3.
     */
    @Override
    public ImmutableList subList(int fromIndex, int toIndex) {
        Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
        int i = toIndex - fromIndex;
        if (i == size()) {
            return this;
        }
        if (i == 0) {
            return RegularImmutableList.EMPTY;
        }
        return new SubList(this, fromIndex, i);
    }


    /**
     * Same formula as List.hashCode: start at 1 and fold each element in as h*31 plus its hash.
     * For Integer elements 1 and 2 this gives 1*31+1 = 32, then 32*31+2 = 994.
     */
    @Override
    public final int hashCode() {
        int size = size();
        int i = 1;
        for (int i2 = 0; i2 < size; i2++) {
            i = (i * 31) + get(i2).hashCode();
        }
        return i;
    }

    /**
     * Null can never be an element, so it returns -1 without scanning.
     */
    @Override
    public final int indexOf(Object obj) {
        if (obj == null) {
            return -1;
        }
        int size = size();
        for (int i = 0; i < size; i++) {
            if (obj.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final Iterator iterator() {
        return listIterator(0);
    }

    /**
     * index may equal size, which gives an iterator positioned past the last element.
     */
    @Override
    public final UnmodifiableListIterator listIterator(int index) {
        Preconditions.checkPositionIndex(index, size(), "index");
        return isEmpty() ? EMPTY_ITERATOR : new IndexedListIterator(this, index);
    }

    @Override
    public final int lastIndexOf(Object object) {
        if (object == null) {
            return -1;
        }
        for (int i = size() - 1; i >= 0; i--) {
            if (object.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final ListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    public final Object remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object set(int i, Object obj) {
        throw new UnsupportedOperationException();
    }
}
