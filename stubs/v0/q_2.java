// DeviceInfo (media3 common) under its built name; only named in no-op callbacks.
package v0;

public final class q_2 {}
