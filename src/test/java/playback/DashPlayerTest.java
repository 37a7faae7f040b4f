package playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player's jobs, each through DashPlayer as the player screen makes and loads it. */
@RunWith(RobolectricTestRunner.class)
public class DashPlayerTest {

    private final Rig rig = new Rig();

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void playsTheStreamToItsEnd() throws Exception {
        rig.load(rig.online(false));
        assertTrue(rig.runUntil(() -> rig.has("ended")));
        assertTrue(rig.has("started"));
        assertTrue(rig.has("state true 3"));
        assertTrue(rig.has("tracks 3"));
        assertTrue(rig.has("progress"));
        assertFalse(rig.has("loadError") || rig.has("playerError"));
    }
}
