// Stand-in for the MaterialShowcaseView library (not served by any registry here): a one-time
// hint laid over the activity, with a text about the target view and a button that dismisses it.
// A hint with a single-use id is shown once per install.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends LinearLayout {

    private static final String PREFS = "material_showcaseview_prefs";

    private final TextView contentView;
    private final Button dismissButton;

    private MaterialShowcaseView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.argb(0xdd, 0, 0, 0));
        setClickable(true);
        contentView = new TextView(activity);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(18);
        contentView.setPadding(48, 48, 48, 48);
        addView(contentView);
        dismissButton = new Button(activity);
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        addView(dismissButton);
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView view;
        private int delay;
        private String singleUseId;

        public Builder(Activity activity) {
            this.activity = activity;
            view = new MaterialShowcaseView(activity);
        }

        /**
         * The target is ignored in this stub, so nothing is highlighted and the hint covers the
         * whole window, unlike the library, which draws a highlight around the given view.
         */
        public Builder setTarget(View target) {
            return this;
        }

        public Builder setContentText(String text) {
            view.contentView.setText(text);
            return this;
        }

        public Builder setDismissText(String text) {
            view.dismissButton.setText(text);
            return this;
        }

        public Builder setDelay(int delayMillis) {
            delay = delayMillis;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismiss) {
            view.setOnClickListener(dismiss ? new OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.hide();
                }
            } : null);
            return this;
        }

        /**
         * The flag is ignored here, unlike the library, which can dismiss the hint when the
         * highlighted target is touched.
         */
        public Builder setDismissOnTargetTouch(boolean dismiss) {
            return this;
        }

        public Builder singleUse(String showcaseId) {
            singleUseId = showcaseId;
            return this;
        }

        public MaterialShowcaseView show() {
            final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
            if (singleUseId != null) {
                if (prefs.getBoolean(singleUseId, false)) {
                    return view;
                }
                prefs.edit().putBoolean(singleUseId, true).apply();
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
            }, delay);
            return view;
        }
    }
}
