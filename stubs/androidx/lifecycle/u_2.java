// Observer (androidx lifecycle) under its built name: a(value) receives each change.
package androidx.lifecycle;

public interface u_2<T> extends Observer<T> {
    void a(T value);

    @Override
    default void onChanged(T value) {
        a(value);
    }
}
