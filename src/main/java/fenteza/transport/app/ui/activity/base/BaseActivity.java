package fenteza.transport.app.ui.activity.base;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.Tracker;

import fenteza.transport.app.application.ApplicationController;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the app's activities: it draws their text in the app's default font and gives their
 * fragments the application's analytics tracker.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    public Tracker getmTracker() {
        return ((ApplicationController) getApplication()).getAppTracker();
    }
}
