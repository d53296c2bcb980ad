/*
 * Holds one schedule entry with a date, codes, a start text, a sort order and descriptions, plus
 * an in-memory next flag. isHasMessage derives its answer from sde_descr1, and isTheSame compares
 * two entries on three fields.
 */
package fenteza.transport.app.model;

import java.util.Date;

import utils.MyUtils;

public class Schedules {
    private Date date;
    private int cd;
    private String line_id_gr;
    private int line_code;
    private String sde_start1;
    private int sdc_code;
    private int sde_sort;
    private String sdc_des;
    private String sde_descr1;

    private boolean isNext;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getCd() {
        return cd;
    }

    public void setCd(int cd) {
        this.cd = cd;
    }

    public String getLine_id_gr() {
        return line_id_gr;
    }

    public void setLine_id_gr(String line_id_gr) {
        this.line_id_gr = line_id_gr;
    }

    public int getLine_code() {
        return line_code;
    }

    public void setLine_code(int line_code) {
        this.line_code = line_code;
    }


    public String getSde_start1() {
        return sde_start1;
    }

    public void setSde_start1(String sde_start1) {
        this.sde_start1 = sde_start1;
    }

    public int getSdc_code() {
        return sdc_code;
    }

    public void setSdc_code(int sdc_code) {
        this.sdc_code = sdc_code;
    }

    public int getSde_sort() {
        return sde_sort;
    }

    public void setSde_sort(int sde_sort) {
        this.sde_sort = sde_sort;
    }

    public String getSdc_des() {
        return sdc_des;
    }

    public void setSdc_des(String sdc_des) {
        this.sdc_des = sdc_des;
    }

    public String getSde_descr1() {
        return sde_descr1;
    }

    public void setSde_descr1(String sde_descr1) {
        this.sde_descr1 = sde_descr1;
    }

    private boolean hasMessage;
    /**
     * Computed from sde_descr1 rather than the stored field: true only when that text has more
     * than one character, so "ab" gives true while "a", "" or null give false.
     */
    public boolean isHasMessage() {
        return getSde_descr1()!=null && getSde_descr1().length()>1;
    }

    public void setHasMessage(boolean hasMessage) {
        this.hasMessage = hasMessage;
    }

    public boolean isNext() {
        return isNext;
    }

    public void setIsNext(boolean next) {
        isNext = next;
    }

    /**
     * Two entries match when sdc_code, sde_start1 and sde_descr1 agree; date, cd, sort order and
     * the other fields are ignored. Both arguments and both sde_start1 values must be non-null,
     * since String.compareTo is called on them.
     */
    public static boolean isTheSame(Schedules sh1, Schedules sh2) {
        if (sh1.getSdc_code () != sh2.getSdc_code ())
            return false;
        // Start texts are compared with String.compareTo, so equality is exact and case-sensitive.
        if (sh1.getSde_start1 ().compareTo (sh2.getSde_start1 ()) != 0)
            return false;
        if(! MyUtils.stringsEqualCheckNulls (sh1.sde_descr1,sh2.sde_descr1))
            return false;
        return true;
    }

}
