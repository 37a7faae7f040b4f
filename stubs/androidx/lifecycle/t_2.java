// MutableLiveData (androidx lifecycle) under its built name.
package androidx.lifecycle;

public final class t_2<T> extends MutableLiveData<T> {
    public void i(u_2<T> observer) {
        observeForever(observer);
    }

    public void m(u_2<T> observer) {
        removeObserver(observer);
    }

    public T f() {
        return getValue();
    }

    public void n(T value) {
        setValue(value);
    }
}
