// A media3 common type (the metadata parameter of two callbacks) under its built name; only named in no-op callbacks.
package v0;

public final class m0_2 {}
