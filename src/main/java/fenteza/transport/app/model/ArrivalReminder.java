/*
 * Holds one arrival reminder's data: who it belongs to, which route and stop, and when it fires.
 * The setters store each value as given, with no checks or copies.
 */
package fenteza.transport.app.model;

import java.util.List;

/**
 * An arrival reminder kept on the server: remind minutes_before minutes ahead of the route's bus
 * reaching the stop, on the given days at hour:minute.
 */
public class ArrivalReminder {

    /**
     * The reminder's numeric id. It defaults to 0 until set.
     */
    private int mobileapp_arrival_reminder_id;
    private String reminder_unique;
    private String pntoken;
    private String platform;
    private Routes route;
    private Stops stop;
    /**
     * Kept as the caller's list, not a copy, so later changes to that list show here.
     */
    private List<Integer> day;
    /**
     * Neither hour nor minute is range-checked: any int is stored.
     */
    private int hour;
    private int minute;
    /**
     * A count of minutes. It isn't checked for being positive.
     */
    private int minutes_before;

    public int getMobileapp_arrival_reminder_id() {
        return mobileapp_arrival_reminder_id;
    }

    public void setMobileapp_arrival_reminder_id(int mobileapp_arrival_reminder_id) {
        this.mobileapp_arrival_reminder_id = mobileapp_arrival_reminder_id;
    }

    /**
     * The id that binds the reminders to this device.
     */
    public String getReminder_unique() {
        return reminder_unique;
    }

    public void setReminder_unique(String reminder_unique) {
        this.reminder_unique = reminder_unique;
    }

    /**
     * The push token the reminder is sent to.
     */
    public String getPntoken() {
        return pntoken;
    }

    public void setPntoken(String pntoken) {
        this.pntoken = pntoken;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public Routes getRoute() {
        return route;
    }

    public void setRoute(Routes route) {
        this.route = route;
    }

    public Stops getStop() {
        return stop;
    }

    public void setStop(Stops stop) {
        this.stop = stop;
    }

    public List<Integer> getDay() {
        return day;
    }

    /**
     * Null is accepted and then returned as is by getDay.
     */
    public void setDay(List<Integer> day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getMinutes_before() {
        return minutes_before;
    }

    public void setMinutes_before(int minutes_before) {
        this.minutes_before = minutes_before;
    }
}
