/*
 * Iterator base whose remove always throws UnsupportedOperationException; subclasses supply the
 * traversal.
 */
package util.immutable;

import java.util.Iterator;

public abstract class UnmodifiableIterator implements Iterator {
    protected UnmodifiableIterator() {
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
