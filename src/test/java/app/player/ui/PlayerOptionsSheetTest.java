/*
 * Robolectric test of the options sheet, driven by a table over four sheet types. Each case gives
 * a type, the selected value, the items, the expected row titles and, optionally, the icon
 * visibility of each row. Each case shows the sheet on a built activity and lays out its list so
 * that rows exist. It then checks titles, marks and icons, taps the last row, and checks what
 * reached the listener and that the sheet closed.
 */
package app.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.evrero.MainActivity;
import com.ralronia.aegis.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import model.Chapter;
import model.Track;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import pi.TimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class PlayerOptionsSheetTest {
    /**
     * Short names for the two visibility values used in the case table.
     */
    private static final int V = View.VISIBLE, I = View.INVISIBLE;

    /** Each type's rows (title, mark or icon), then a tap on the last row reaches the listener and dismisses. */
    @Test
    public void rowsOfEachTypeAndTheTappedRow() {
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Track p180 = new Track(7, 2, 1200000, "avc1", 320, 180, null);
        // The speed case shows that both 2f rows are marked when the selection is "2", since equal
        // items both match. The chapter at 3725 s is shown as 1:02:05, that is 3600 + 120 + 5. The
        // type 5 case has a null selection and checks no marks.
        Object[][] cases = {
                {1, "2", list(0.5f, 1.5f, 2f, 2f), new String[] {"0.5x", "1.5x", "2x", "2x"}, new int[] {I, I, V, V}},
                {2, "", list(new Chapter("Intro", 0), new Chapter("Part 2", 3725)),
                        new String[] {"Intro • 0:00 ", "Part 2 • 1:02:05 "}, null},
                {3, "1", list(new VdoPlayerControlView.TrackOption(Track.AUTO_QUALITY, "Auto"),
                        new VdoPlayerControlView.TrackOption(p180, "180p")),
                        new String[] {"Auto", "180p"}, new int[] {I, V}},
                {5, null, list("captions_on", "search"), new String[] {"Captions on", "Search captions"}, null},
        };
        for (Object[] c : cases) {
            int type = (Integer) c[0];
            List<?> items = (List<?>) c[2];
            String[] titles = (String[]) c[3];
            List<Object> picked = new ArrayList<>();
            // list() always builds an ArrayList, so this cast holds for every case.
            PlayerOptionsSheet sheet = PlayerOptionsSheet.OptionsSheetCompanion.newInstance(type, (String) c[1], (ArrayList<?>) items);
            sheet.setOnOptionSelectedListener((obj, position, sheetType) -> picked.addAll(Arrays.asList(obj, position, sheetType)));
            sheet.show(activity.getSupportFragmentManager(), "sheet");
            // Idling the main looper lets the show transaction and the dialog creation run before
            // the views are read.
            ShadowLooper.idleMainLooper();
            RecyclerView rows = sheet.requireDialog().findViewById(R.id.list);
            // A RecyclerView creates child rows only after measure and layout. 2000 px of height
            // fits every case's rows, so the child count equals the item count.
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 2000);
            assertEquals(titles.length, rows.getChildCount());
            for (int i = 0; i < titles.length; i++) {
                View row = rows.getChildAt(i);
                assertEquals(titles[i], ((TextView) row.findViewById(R.id.text_title)).getText().toString());
                ImageView icon = row.findViewById(R.id.icon);
                // The type/index message names the row that failed.
                if (c[4] != null) assertEquals(type + "/" + i, ((int[]) c[4])[i], icon.getVisibility());
                // Chapter rows must use the chapter drawable, and types 4 and up use the icon
                // TimeFormatter picks for the item. Other types skip the drawable check.
                int iconRes = type == 2 ? R.drawable.ic_player_chapter : type >= 4 ? TimeFormatter.INSTANCE.getIconRes((String) items.get(i)) : 0;
                if (iconRes != 0) assertEquals(iconRes, shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
            int last = titles.length - 1;
            rows.getChildAt(last).performClick();
            ShadowLooper.idleMainLooper();
            // The listener gets the item, its position and the sheet type, which are gathered into
            // picked in that order.
            assertEquals(Arrays.asList(items.get(last), last, type), picked);
            // A tap also dismisses the sheet, so it is no longer added to the fragment manager.
            assertFalse(sheet.isAdded());
        }
    }

    private static ArrayList<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
