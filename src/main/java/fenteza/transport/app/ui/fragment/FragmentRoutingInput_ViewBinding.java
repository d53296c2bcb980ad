/*
 * Copies four views from the given layout root into FragmentRoutingInput's fields when
 * constructed, using ButterKnife's required lookup, which throws if a view is missing or of the
 * wrong type. unbind sets those fields back to null.
 */
package fenteza.transport.app.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.att.android.tfa.R;

public class FragmentRoutingInput_ViewBinding implements Unbinder {
  private FragmentRoutingInput target;

  public FragmentRoutingInput_ViewBinding(FragmentRoutingInput target, View source) {
    this.target = target;

    target.esavl_input_container = Utils.findRequiredViewAsType(source, R.id.esavl_input_container, "field 'esavl_input_container'", LinearLayout.class);
    target.google_input_container = Utils.findRequiredViewAsType(source, R.id.google_input_container, "field 'google_input_container'", LinearLayout.class);
    target.toggleType = Utils.findRequiredViewAsType(source, R.id.toggletype, "field 'toggleType'", ToggleButton.class);
    target.togglemaxwalk = Utils.findRequiredViewAsType(source, R.id.togglemaxwalk, "field 'togglemaxwalk'", ToggleButton.class);
  }

  @Override
  public void unbind() {
    FragmentRoutingInput target = this.target;
    // unbind works only once, because the target reference is cleared right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.esavl_input_container = null;
    target.google_input_container = null;
    target.toggleType = null;
    target.togglemaxwalk = null;
  }
}
