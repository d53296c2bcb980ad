/*
 * Shows FragmentAbout inside a back-arrow container screen.
 */
package fenteza.transport.app.ui.activity;

import android.os.Bundle;

import com.att.android.tfa.R;

import fenteza.transport.app.ui.activity.base.BaseActivity;
import fenteza.transport.app.ui.fragment.FragmentAbout;

/**
 * The general page: about the app.
 */
public class GeneralActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores FragmentAbout itself, so it is only added
        // the first time.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.container, new FragmentAbout()).commit();
        }
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }
}
