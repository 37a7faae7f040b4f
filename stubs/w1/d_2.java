// MetadataOutput (media3 exoplayer) under its built name: the engine calls H with each metadata it receives.
package w1;

public interface d_2 {
    void H(x0.d_2 metadata);
}
