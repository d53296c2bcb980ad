/*
 * Fills FraRouteTimetables' two swipe-refresh fields from a view tree by ID. unbind clears them
 * again.
 */
package fenteza.transport.app.ui.fragment;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.att.android.tfa.R;

/**
 * Binds the two SwipeRefreshLayouts of FraRouteTimetables by ID.
 */
public class FraRouteTimetables_ViewBinding implements Unbinder {
  private FraRouteTimetables target;

  public FraRouteTimetables_ViewBinding(FraRouteTimetables target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is missing or the view is not a SwipeRefreshLayout.
    // The quoted field name is used only in that error.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mSwipeRefreshLayout2 = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout2, "field 'mSwipeRefreshLayout2'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    FraRouteTimetables target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mSwipeRefreshLayout2 = null;
  }
}
