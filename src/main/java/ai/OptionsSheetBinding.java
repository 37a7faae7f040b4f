/*
 * Wraps an inflated options_sheet layout whose root is itself the RecyclerView, so the binding
 * holds that single view and nothing else.
 */
package ai;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.ralronia.aegis.R;

/** View binding of layout options_sheet. */
public final class OptionsSheetBinding {
  private final RecyclerView rootView;

  private OptionsSheetBinding(RecyclerView rootView) {
    this.rootView = rootView;
  }

  public RecyclerView getRoot() {
    return rootView;
  }

  public static OptionsSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.options_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OptionsSheetBinding bind(View rootView) {
    // The cast requires the root to be a RecyclerView; any other view throws ClassCastException.
    return new OptionsSheetBinding((RecyclerView) rootView);
  }
}
