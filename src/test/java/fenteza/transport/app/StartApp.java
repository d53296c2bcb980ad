/*
 * Runs the app's full start in the host JVM with native graphics and a fixed phone screen. After
 * setup it hands the work enqueued at start to the updater, waits for the home fragment and its
 * announcement, prints the title, announcement, drawer entries, services and the count of
 * downloaded lines, then draws the decor view into a bitmap and writes it as a PNG.
 */
package fenteza.transport.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.att.android.tfa.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.fragment.FragmentHome;

/**
 * The start: launches the app as a phone would, against the transit server replacement, lets the
 * first-start download finish, prints what the home screen shows and saves it as
 * target/start-screen.png. Run with: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends HostTest {

    @Test
    public void start() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, launcher).setup().get();
        // The shadow scheduler only keeps the enqueued work, so the first-start download runs
        // here.
        runEnqueuedUpdates();
        waitFor("the home screen", () -> home.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentHome);
        // The announcement view may not exist yet, so it is null-checked before its length is
        // read.
        waitFor("the announcement", () -> home.findViewById(R.id.notification_text) != null
                && ((TextView) home.findViewById(R.id.notification_text)).length() > 0);
        // The title and subtitle live in the action bar's custom view.
        View bar = home.getActionBar().getCustomView();
        System.out.println("Title: " + ((TextView) bar.findViewById(R.id.title)).getText()
                + " / " + ((TextView) bar.findViewById(R.id.subTitle)).getText());
        System.out.println("Announcement: " + ((TextView) home.findViewById(R.id.notification_text)).getText());
        System.out.println("Drawer: " + String.join(", ", home.left_menu));
        ListView services = home.findViewById(R.id.PageList);
        for (int i = 0; i < services.getAdapter().getCount(); i++) {
            System.out.println("Service: " + services.getAdapter().getItem(i));
        }
        System.out.println("Lines downloaded: " + fenteza.transport.app.model.data.DatabaseManager.getInstance(app).getLines().size());
        View screen = home.getWindow().getDecorView();
        // createBitmap needs a positive size, so the decor view must already be laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }
}
