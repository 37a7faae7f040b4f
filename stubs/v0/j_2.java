// C (media3 common constants) under its built name.
package v0;

import java.util.UUID;

public final class j_2 {
    public static final UUID d = androidx.media3.common.C.WIDEVINE_UUID;

    private j_2() {}
}
