// ArraySet (androidx collection) under its built name.
package m;

import androidx.collection.ArraySet;

import java.util.AbstractSet;
import java.util.Iterator;

public final class b_2<E> extends AbstractSet<E> {
    private final ArraySet<E> items = new ArraySet<>();

    @Override
    public boolean add(E item) {
        return items.add(item);
    }

    @Override
    public Iterator<E> iterator() {
        return items.iterator();
    }

    @Override
    public int size() {
        return items.size();
    }
}
