/*
 * Wraps one inflated option_item row, a LinearLayout, with its icon and title views, so adapters
 * reach them without repeated lookups. inflate builds the view and hands it to bind, which does
 * the lookups once.
 */
package ai;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ralronia.aegis.R;

/** View binding of layout option_item. */
public final class OptionItemBinding {
  private final LinearLayout rootView;
  public final ImageView icon;
  public final TextView textTitle;

  private OptionItemBinding(LinearLayout rootView, ImageView icon, TextView textTitle) {
    this.rootView = rootView;
    this.icon = icon;
    this.textTitle = textTitle;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static OptionItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false still lets the parent supply the row's layout params; the
    // optional addView below does the actual attaching.
    View root = inflater.inflate(R.layout.option_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OptionItemBinding bind(View rootView) {
    return new OptionItemBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.icon), rootView.findViewById(R.id.text_title));
  }
}
