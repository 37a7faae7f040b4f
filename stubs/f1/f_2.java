// DecoderCounters (media3 exoplayer) under its built name; only named in no-op callbacks.
package f1;

public final class f_2 {}
