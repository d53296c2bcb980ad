/*
 * Builds a form for a route and stop passed as Parcelable extras: seven day checkboxes, a time
 * picker and a minutes-before field. On tap, it checks the input and fills an ArrivalReminder with
 * a reminder id, the stored push token and the user's choices, then hands it to Api.addReminder.
 * The result comes back as an ArrivalReminderSentEvents on the EventBus. The activity receives it
 * only between onStart and onStop: a non-null reminder closes the form, and a null one shows an
 * error toast.
 */
package fenteza.transport.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.att.android.tfa.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import fenteza.transport.app.events.ArrivalReminderSentEvents;
import fenteza.transport.app.model.ArrivalReminder;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.LocalPrefs;
import fenteza.transport.app.network.Api;
import fenteza.transport.app.ui.activity.base.BaseActivity;

import utils.DateUtils;

/**
 * Adds a reminder for the route ("route") at the stop ("Stop"): on the chosen days, some minutes
 * before its bus reaches the stop around the chosen time.
 */
public class ActivityReminderAdd extends BaseActivity {

    /**
     * Each box's tag holds its day number, 1 to 7.
     */
    private final ArrayList<CheckBox> dayBoxes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_add);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        final Routes route = getIntent().getParcelableExtra("route");
        final Stops stop = getIntent().getParcelableExtra("Stop");
        getActionBar().setTitle(stop.getSTOP_DESCR());
        getActionBar().setSubtitle(route.getLINE_CODE() + ": " + route.getROUTE_DESCR());
        LinearLayout days = (LinearLayout) findViewById(R.id.reminder_days);
        // Each box's label comes from DateUtils.getDayName and its tag is the same number, so
        // chosenDays lists these numbers in box order.
        for (int day = 1; day <= 7; day++) {
            CheckBox box = new CheckBox(this);
            box.setText(DateUtils.getDayName(day, this));
            box.setTag(day);
            days.addView(box);
            dayBoxes.add(box);
        }
        final TimePicker time = (TimePicker) findViewById(R.id.reminder_time);
        final EditText minutesBefore = (EditText) findViewById(R.id.reminder_minutes_before);
        ((Button) findViewById(R.id.reminder_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Integer> chosenDays = new ArrayList<>();
                for (CheckBox box : dayBoxes) {
                    // Example: if only the second and fourth boxes are checked, chosenDays becomes
                    // [2, 4].
                    if (box.isChecked()) {
                        chosenDays.add((Integer) box.getTag());
                    }
                }
                // Both a day and a minutes value are required; otherwise the user sees an error
                // toast and nothing is sent.
                if (chosenDays.isEmpty() || minutesBefore.getText().length() == 0) {
                    Toast.makeText(ActivityReminderAdd.this, R.string.somethingwentworng, Toast.LENGTH_SHORT).show();
                    return;
                }
                ArrivalReminder reminder = new ArrivalReminder();
                reminder.setReminder_unique(ActivityReminders.reminderUnique(ActivityReminderAdd.this));
                reminder.setPntoken(LocalPrefs.getGCMToken(ActivityReminderAdd.this));
                reminder.setPlatform("android");
                reminder.setStop(stop);
                reminder.setRoute(route);
                reminder.setDay(chosenDays);
                // TimePicker getHour returns 0 to 23 whatever the display format.
                reminder.setHour(time.getHour());
                reminder.setMinute(time.getMinute());
                // Relies on the field holding an int; the check above only rules out empty text.
                reminder.setMinutes_before(Integer.parseInt(minutesBefore.getText().toString()));
                // No result is handled here; success or failure arrives later through onEvent.
                Api.addReminder(reminder, ActivityReminderAdd.this);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means a result that arrives while the
        // activity is stopped is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEvent(ArrivalReminderSentEvents event) {
        // A non-null reminder signals success, so the form closes; otherwise it stays open so the
        // user can try again.
        if (event.getReminder() != null) {
            Toast.makeText(this, R.string.reminder_added, Toast.LENGTH_SHORT).show();
            finish();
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
