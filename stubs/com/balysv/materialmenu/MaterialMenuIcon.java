// Stand-in for the material-menu library (not served by any registry here): puts a
// MaterialMenuDrawable in the activity's action bar as its home icon.
package com.balysv.materialmenu;

import android.app.Activity;
import android.os.Bundle;

public class MaterialMenuIcon {

    private static final String STATE_KEY = "material_menu_icon_state";
    private final MaterialMenuDrawable drawable;

    public MaterialMenuIcon(Activity activity, int color, MaterialMenuDrawable.Stroke stroke) {
        drawable = new MaterialMenuDrawable(color, stroke, activity.getResources().getDisplayMetrics().density);
        if (activity.getActionBar() != null) {
            activity.getActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getActionBar().setHomeAsUpIndicator(drawable);
        }
    }

    public void setState(MaterialMenuDrawable.IconState state) {
        drawable.setIconState(state);
    }

    public MaterialMenuDrawable.IconState getState() {
        return drawable.getIconState();
    }

    public void setTransformationOffset(MaterialMenuDrawable.AnimationState state, float offset) {
        drawable.setTransformationOffset(state, offset);
    }

    public void syncState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_KEY)) {
            setState(MaterialMenuDrawable.IconState.valueOf(savedInstanceState.getString(STATE_KEY)));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_KEY, getState().name());
    }
}
