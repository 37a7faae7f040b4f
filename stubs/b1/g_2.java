// DataSource (media3 datasource) under its built name; a_2 is its Factory.
package b1;

public final class g_2 {
    private g_2() {}

    /** DataSource.Factory. */
    public interface a_2 extends androidx.media3.datasource.DataSource.Factory {}
}
