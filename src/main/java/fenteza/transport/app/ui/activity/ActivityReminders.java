/*
 * Shows this device's arrival reminders as the server returns them. Each request goes out through
 * Api, and its reply comes back as an ArrivalReminderSentEvents on the default EventBus, which
 * onEvent handles. A reply that reports a deletion triggers a fresh fetch, so the list is rebuilt
 * from the server's copy.
 */
package fenteza.transport.app.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.Toast;

import com.att.android.tfa.R;

import de.greenrobot.event.EventBus;

import fenteza.transport.app.adapter.AdapterReminderArrivals;
import fenteza.transport.app.events.ArrivalReminderSentEvents;
import fenteza.transport.app.network.Api;
import fenteza.transport.app.ui.activity.base.BaseActivity;

/**
 * This device's arrival reminders, kept on the server; each can be deleted.
 */
public class ActivityReminders extends BaseActivity {

    /**
     * Filled only by onEvent, once a reply carrying reminders arrives.
     */
    private ListView remindersList;

    /**
     * The id that binds the reminders to this device.
     */
    static String reminderUnique(Context context) {
        // ANDROID_ID, so the same device asks for and deletes the same set of reminders on each
        // launch.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        remindersList = (ListView) findViewById(R.id.transit_routes);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers before the request goes out so that a fast reply is not missed. Replies that
        // arrive after onStop are dropped, and the next onStart asks again.
        EventBus.getDefault().register(this);
        Api.getReminders(reminderUnique(this), this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEvent(ArrivalReminderSentEvents event) {
        // There are three cases: a reply with a list is shown; a deletion reply with no list is
        // followed by a re-fetch; anything else, such as a failed request, ends in a toast.
        if (event.getReminders() != null) {
            remindersList.setAdapter(new AdapterReminderArrivals(this, R.layout.rowlist_reminder, event.getReminders()));
        } else if (Boolean.TRUE.equals(event.getIsDeletedEvent())) {
            Api.getReminders(reminderUnique(this), this);
        } else {
            Toast.makeText(this, R.string.somethingwentworng, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }
}
