package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.ralronia.aegis.R;

/** View binding for activity_custom_expanded.xml. */
public final class ActivityCustomExpandedBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull public final ImageButton btnCaptionSearch;
  @NonNull public final ImageButton btnChapters;
  @NonNull public final ImageButton btnClosedCaption;
  @NonNull public final ImageButton btnForward;
  @NonNull public final ImageButton btnPlayPause;
  @NonNull public final ImageButton btnRewind;
  @NonNull public final ImageButton btnVolume;
  @NonNull public final ImageView ivBackground;
  @NonNull public final SeekBar seekBar;
  @NonNull public final TextView tvDeviceName;
  @NonNull public final TextView tvDuration;
  @NonNull public final TextView tvPosition;
  @NonNull public final TextView tvSpeed;
  @NonNull public final TextView tvSubtitle;
  @NonNull public final TextView tvTitle;

  private ActivityCustomExpandedBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnCaptionSearch, @NonNull ImageButton btnChapters,
      @NonNull ImageButton btnClosedCaption, @NonNull ImageButton btnForward,
      @NonNull ImageButton btnPlayPause, @NonNull ImageButton btnRewind,
      @NonNull ImageButton btnVolume, @NonNull ImageView ivBackground, @NonNull SeekBar seekBar,
      @NonNull TextView tvDeviceName, @NonNull TextView tvDuration, @NonNull TextView tvPosition,
      @NonNull TextView tvSpeed, @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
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

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_custom_expanded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomExpandedBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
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
      return new ActivityCustomExpandedBinding((FrameLayout) rootView, btnCaptionSearch,
          btnChapters, btnClosedCaption, btnForward, btnPlayPause, btnRewind, btnVolume,
          ivBackground, seekBar, tvDeviceName, tvDuration, tvPosition, tvSpeed, tvSubtitle,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
