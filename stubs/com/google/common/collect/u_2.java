// ImmutableList (guava) under its built name: an unmodifiable list.
package com.google.common.collect;

import java.util.AbstractList;
import java.util.List;

public final class u_2<E> extends AbstractList<E> {
    private final List<E> items;

    public u_2(List<E> items) {
        this.items = ImmutableList.copyOf(items);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
