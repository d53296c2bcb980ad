package fenteza.transport.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.att.android.tfa.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import fenteza.transport.app.HostTest;
import fenteza.transport.app.ui.fragment.FragmentHome;

public class ActivityHomeTest extends HostTest {

    @Test
    public void startShowsHomeWithServicesAndDrawer() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class, launcher).setup();
        ActivityHome home = controller.get();
        runEnqueuedUpdates();
        waitFor("home", () -> home.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentHome);
        assertEquals(app.getString(R.string.app_name), ((TextView) home.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString());
        ListView services = home.findViewById(R.id.PageList);
        assertEquals(6, services.getAdapter().getCount());
        assertEquals(9, home.left_menu.length);
    }
}
