/*
 * Holds typed references to the fifteen child views of activity_custom_expanded under its
 * FrameLayout root. inflate creates the layout without a parent and passes it to bind. bind looks
 * up each id in a fixed order and either builds the binding with every view or throws, naming the
 * first id it could not find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.ralronia.aegis.R;

/** View binding for activity_custom_expanded.xml. */
public final class ActivityCustomExpandedBinding {
  private final FrameLayout rootView;

  /**
   * Every view field is non-null, because bind throws before the constructor whenever a lookup
   * returns null.
   */
  public final ImageButton btnCaptionSearch;
  public final ImageButton btnChapters;
  public final ImageButton btnClosedCaption;
  public final ImageButton btnForward;
  public final ImageButton btnPlayPause;
  public final ImageButton btnRewind;
  public final ImageButton btnVolume;
  public final ImageView ivBackground;
  public final SeekBar seekBar;
  public final TextView tvDeviceName;
  public final TextView tvDuration;
  public final TextView tvPosition;
  public final TextView tvSpeed;
  public final TextView tvSubtitle;
  public final TextView tvTitle;

  private ActivityCustomExpandedBinding(FrameLayout rootView,
      ImageButton btnCaptionSearch, ImageButton btnChapters,
      ImageButton btnClosedCaption, ImageButton btnForward,
      ImageButton btnPlayPause, ImageButton btnRewind,
      ImageButton btnVolume, ImageView ivBackground, SeekBar seekBar,
      TextView tvDeviceName, TextView tvDuration, TextView tvPosition,
      TextView tvSpeed, TextView tvSubtitle, TextView tvTitle) {
    this.rootView = rootView;
    this.btnCaptionSearch = btnCaptionSearch;
    this.btnChapters = btnChapters;
    this.btnClosedCaption = btnClosedCaption;
    this.btnForward = btnForward;
    this.btnPlayPause = btnPlayPause;
    this.btnRewind = btnRewind;
    this.btnVolume = btnVolume;
    this.ivBackground = ivBackground;
    this.seekBar = seekBar;
    this.tvDeviceName = tvDeviceName;
    this.tvDuration = tvDuration;
    this.tvPosition = tvPosition;
    this.tvSpeed = tvSpeed;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the same FrameLayout that bind was given.
   */
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityCustomExpandedBinding inflate(LayoutInflater inflater) {
    // With a null parent and attach false, the root's own layout_ attributes are not applied.
    return bind(inflater.inflate(R.layout.activity_custom_expanded, null, false));
  }

  public static ActivityCustomExpandedBinding bind(View rootView) {
    // Set just before each lookup, so after a break it holds the id that failed.
    int id;
    // Any failed lookup breaks out of this labelled block to the throw below; only a complete set
    // reaches the return.
    missingId: {
      // Lookups run in this order, so if btn_caption_search and tv_title are both missing, the
      // error names btn_caption_search.
      id = R.id.btn_caption_search;
      ImageButton btnCaptionSearch = rootView.findViewById(id);
      if (btnCaptionSearch == null) break missingId;
      id = R.id.btn_chapters;
      ImageButton btnChapters = rootView.findViewById(id);
      if (btnChapters == null) break missingId;
      id = R.id.btn_closed_caption;
      ImageButton btnClosedCaption = rootView.findViewById(id);
      if (btnClosedCaption == null) break missingId;
      id = R.id.btn_forward;
      ImageButton btnForward = rootView.findViewById(id);
      if (btnForward == null) break missingId;
      id = R.id.btn_play_pause;
      ImageButton btnPlayPause = rootView.findViewById(id);
      if (btnPlayPause == null) break missingId;
      id = R.id.btn_rewind;
      ImageButton btnRewind = rootView.findViewById(id);
      if (btnRewind == null) break missingId;
      id = R.id.btn_volume;
      ImageButton btnVolume = rootView.findViewById(id);
      if (btnVolume == null) break missingId;
      id = R.id.iv_background;
      ImageView ivBackground = rootView.findViewById(id);
      if (ivBackground == null) break missingId;
      id = R.id.seek_bar;
      SeekBar seekBar = rootView.findViewById(id);
      if (seekBar == null) break missingId;
      id = R.id.tv_device_name;
      TextView tvDeviceName = rootView.findViewById(id);
      if (tvDeviceName == null) break missingId;
      id = R.id.tv_duration;
      TextView tvDuration = rootView.findViewById(id);
      if (tvDuration == null) break missingId;
      id = R.id.tv_position;
      TextView tvPosition = rootView.findViewById(id);
      if (tvPosition == null) break missingId;
      id = R.id.tv_speed;
      TextView tvSpeed = rootView.findViewById(id);
      if (tvSpeed == null) break missingId;
      id = R.id.tv_subtitle;
      TextView tvSubtitle = rootView.findViewById(id);
      if (tvSubtitle == null) break missingId;
      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) break missingId;
      // The cast requires the root to be a FrameLayout; any other root type throws
      // ClassCastException after all lookups succeed.
      return new ActivityCustomExpandedBinding((FrameLayout) rootView, btnCaptionSearch,
          btnChapters, btnClosedCaption, btnForward, btnPlayPause, btnRewind, btnVolume,
          ivBackground, seekBar, tvDeviceName, tvDuration, tvPosition, tvSpeed, tvSubtitle,
          tvTitle);
    }
    // getResourceName gives the full package:type/entry name of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers see a missing view as an NPE carrying this
    // message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
