package fenteza.transport.app.model;

import java.util.Comparator;

/**
 * A timetable day type (weekdays, Saturday, ...). As a Comparator it puts the categories that are
 * valid today (cd 1) first and keeps the order of the others.
 */
public class SchedulesCats implements Comparator<SchedulesCats> {

    private int sdc_code;
    private String sdc_desc;
    private String sdc_weekvalid;
    private String sdc_monthvalid;
    private int cd;

    public SchedulesCats() {
    }

    public SchedulesCats(int sdc_code, String sdc_desc, int cd) {
        this.sdc_code = sdc_code;
        this.sdc_desc = sdc_desc;
        this.cd = cd;
    }

    public int getSdc_code() {
        return sdc_code;
    }

    public void setSdc_code(int sdc_code) {
        this.sdc_code = sdc_code;
    }

    public String getSdc_desc() {
        return sdc_desc;
    }

    public void setSdc_desc(String sdc_desc) {
        this.sdc_desc = sdc_desc;
    }

    /**
     * Seven characters, '1' for each valid day, Sunday first.
     */
    public String getSdc_weekvalid() {
        return sdc_weekvalid;
    }

    public void setSdc_weekvalid(String sdc_weekvalid) {
        this.sdc_weekvalid = sdc_weekvalid;
    }

    /**
     * Twelve characters, '1' for each valid month, January first.
     */
    public String getSdc_monthvalid() {
        return sdc_monthvalid;
    }

    public void setSdc_monthvalid(String sdc_monthvalid) {
        this.sdc_monthvalid = sdc_monthvalid;
    }

    public void setCd(int cd) {
        this.cd = cd;
    }

    @Override
    public int compare(SchedulesCats c1, SchedulesCats c2) {
        return c2.cd - c1.cd;
    }
}
