/*
 * Checks the background updater that downloads the timetable tables and schedules its own next run
 * through AlarmManager. Most tests first fill the database with downloadData(). They then fire
 * alarms through Robolectric's shadow alarm manager and run the queued update work with
 * runEnqueuedUpdates(). The per-table versions from getUVersions decide which tables a run fetches
 * again. Covered cases are the first full download, an alarm refreshing only the table whose
 * version moved, an automatic run waiting for Wi-Fi while a manual one goes ahead, a failed first
 * download retried within a minute, and the connectivity receiver starting one update and
 * disabling itself.
 */
package fenteza.transport.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import fenteza.transport.app.HostTest;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.UVersions;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.receivers.NetworkChangeReceiver;
import fenteza.transport.app.receivers.UpdateAlarmReceiver;

public class EsavlUpdaterTest extends HostTest {

    /**
     * Scans the stored version rows for the one whose description equals the table name; the test
     * fails with that name if no row matches.
     */
    private long version(String table) {
        for (UVersions version : DatabaseManager.getInstance(app).getUVersions()) {
            if (version.getDescr().equals(table)) {
                return version.getLASTUPDATE();
            }
        }
        throw new AssertionError(table);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Minutes from now to the next update alarm.
     */
    private long minutesToNextAlarm() {
        // Integer division truncates, so an alarm 90.9 minutes away reads as 90, and an alarm
        // already due gives zero or less.
        return (alarms().peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis()) / 60000;
    }

    @Test
    public void firstStartDownloadsEveryTableAndSchedulesTheNextDailyUpdate() throws Exception {
        downloadData();
        DatabaseManager db = DatabaseManager.getInstance(app);
        assertEquals(3, db.getLines().size());
        assertEquals(9, db.getRouteStop(2001, -1).size());
        assertEquals("Omonia", db.getStop(101).getSTOP_DESCR());
        Lines line = db.getLine(799);
        assertEquals(3, db.getSchedulesCats(line).size());
        assertEquals(96, db.getSchedulesIcludeLine(1, 1, line).size());
        // The two tables expect different values, which shows versions are stored per table, not
        // once for the whole download.
        assertEquals(1765900800000L, version("SCHED_ENTRIES"));
        assertEquals(1111111111L, version("SCHED_LINE_CATS"));

        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms().peekNextScheduledAlarm().triggerAtTime);
        // The next daily run must fall between 04:00 and 10:59 local time and less than 31 hours
        // from now.
        assertTrue(next.get(Calendar.HOUR_OF_DAY) >= 4 && next.get(Calendar.HOUR_OF_DAY) < 11);
        assertTrue(minutesToNextAlarm() < 31 * 60);
    }

    @Test
    public void alarmDownloadsOnlyTheTablesWhoseVersionChanged() throws Exception {
        downloadData();
        DatabaseManager db = DatabaseManager.getInstance(app);
        // Both tables get a local edit, but only the LINES version is moved to 5. After the alarm,
        // Lines holds the downloaded text again while Stops keeps the edit, so a run fetches only
        // the tables whose stored version differs.
        db.openDatabase().execSQL("UPDATE Lines SET Line_Descr_Eng = 'changed here'");
        db.openDatabase().execSQL("UPDATE Stops SET Stop_Descr_Eng = 'changed here'");
        // Two closes balance the two openDatabase calls above.
        db.closeDatabase();
        db.closeDatabase();
        db.updateUVersions("LINES", 5L);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        runEnqueuedUpdates();
        assertEquals("Syntagma - Piraeus", db.getLine(799).getLINE_DESCR());
        assertEquals("changed here", db.getStop(100).getSTOP_DESCR());
        assertEquals(1765900800000L, version("LINES"));

        // the next alarm finds nothing changed and schedules the one after
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        runEnqueuedUpdates();
        assertNotNull(alarms().peekNextScheduledAlarm());
        assertTrue(minutesToNextAlarm() < 31 * 60);
    }

    @Test
    public void automaticUpdateWaitsForWifiWhenAskedTo() throws Exception {
        downloadData();
        DatabaseManager.getInstance(app).updateUVersions("LINES", 5L);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With Wi-Fi off, the alarm-driven run leaves LINES at version 5 and reschedules itself 89
        // to 139 minutes out. The manual run enqueued next downloads with Wi-Fi still off.
        new UpdateAlarmReceiver().onReceive(app, new Intent(EsavlUpdater.ALARM_INTENT_ACTION));
        runEnqueuedUpdates();
        assertEquals(5L, version("LINES"));
        assertTrue(minutesToNextAlarm() >= 89 && minutesToNextAlarm() < 140);

        EsavlUpdater.enqueueWork(app, EsavlUpdater.UpdateCause.Manual, true, false);
        runEnqueuedUpdates();
        assertEquals(1765900800000L, version("LINES"));
    }

    @Test
    public void failedDownloadKeepsTheOldVersionAndRetriesSoon() throws Exception {
        // The server is stopped before the first download, so nothing is stored: LINES stays at 0,
        // no lines exist, and the retry alarm is set at most a minute away.
        server.stop();
        downloadData();
        assertEquals(0L, version("LINES"));
        assertTrue(DatabaseManager.getInstance(app).getLines().isEmpty());
        assertTrue(minutesToNextAlarm() <= 1);
    }

    @Test
    public void networkComingBackStartsAnUpdateOnce() throws Exception {
        ComponentName receiver = new ComponentName(app, NetworkChangeReceiver.class);
        // The receiver is enabled first so the test can see it turn itself off in onReceive; being
        // disabled, it cannot start a second update on the next change, and the one enqueued
        // update loads all three lines.
        app.getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        new NetworkChangeReceiver().onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
        runEnqueuedUpdates();
        assertEquals(3, DatabaseManager.getInstance(app).getLines().size());
    }
}
