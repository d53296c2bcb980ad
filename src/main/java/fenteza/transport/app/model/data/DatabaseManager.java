/*
 * Reads and rewrites the app's SQLite transit database of lines, master lines, routes, route
 * stops, stops, timetables, favourites, search history and update timestamps, and turns query rows
 * into the model objects. Callers get the one shared instance from getInstance. A read method
 * opens the database through openDatabase, builds a query with SQLiteQueryBuilder, copies each
 * cursor row into a model object, closes the cursor and then calls closeDatabase. Where the
 * language check utils.isNotGreek holds and the English column holds a real value, the English
 * text replaces the Greek one. Some readers call other readers while their own cursor is still
 * open (getRoute calls getRouteStop, which calls getStop), so opens and closes nest. The
 * insertOrUpdate methods each replace a whole table inside one transaction from a preformatted
 * VALUES string, and UVersions rows keep per-table update timestamps.
 */
package fenteza.transport.app.model.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.location.Location;
import android.util.Log;

import com.att.android.tfa.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Schedules;
import fenteza.transport.app.model.SchedulesCats;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.UVersions;

import utils.MyUtils;

/**
 * Singleton helper over the asset-backed database tfa.db at schema version 6; the rest of the app
 * reaches the tables through the methods below and not through raw SQL.
 */
public class DatabaseManager extends MySQLiteAssetHelper {
    /** Database Objects **/ private static final String DATABASE_NAME = "tfa.db";
    /**               **/ private static final int DATABASE_VERSION = 6;
    /**               **/ private static DatabaseManager instance;
    /** Utilities     **/ ApplicationController appControl;
                           /**
                            * Helper for the language check; it is static, and the constructor
                            * assigns it, so it is only set once an instance exists.
                            */
                           static MyUtils utils;
                           /**
                            * Application context taken on the first getInstance call; the private
                            * constructor reads it, so it must be assigned before new
                            * DatabaseManager() runs.
                            */
                           static Context myContext;
                           private AtomicInteger mOpenCounter = new AtomicInteger();

/***********************/ ///CONTRUCTORS
    public static DatabaseManager getInstance(Context c) {
        /** this class implement singleton for every instance **/
        if (instance == null) {
            /* avoid sharing context from other activities */
            myContext = c.getApplicationContext();
            instance = new DatabaseManager();
        }
        return instance;
    }

    private DatabaseManager() {
        // Passes the context stored by getInstance, the file name and version 6 to
        // MySQLiteAssetHelper; the null factory means the default cursor factory.
        super(myContext,DATABASE_NAME,null,DATABASE_VERSION);
        utils = new MyUtils();
        // ApplicationController supplies the isOASTH flag that switches route descriptions and
        // master-line code formatting below.
        appControl = ApplicationController.getInstance(myContext);
    }

    /**
     * Exposes the schema version constant without needing an instance.
     */
    public  static int getDatabaseVersion() { return DATABASE_VERSION;}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All upgrade handling is left to MySQLiteAssetHelper.
        super.onUpgrade(db, oldVersion, newVersion);}

    public void DatabaseManager() {
        // do nothing
    }

    @Override
    public void close(){

    }

/********************* SET/GET ******************/
public Stops getStop(int Stop_ID)
{
    // If no row matches, an empty Stops is returned, never null. If the Favorites join yields more
    // than one row, the fields of the last row win.
    Stops stops = new Stops();
    SQLiteDatabase db = this.openDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    // A constant 0 aliased as _id takes index 0, so the real columns start at index 1 and the
    // getters below use those positions.
    String[] sqlSelect = {"0 _id","[Stop_Id]","[Stop_Type]","[Stop_Code]","[STOP_DESCR]","[STOP_STREET]","[STOP_DESCR_ENG]","[STOP_STREET_ENG]","[STOP_LNG]","[STOP_LAT]","[Favorites_ID]","[STOP_HEADING]"};
    String sqlWhere = "STOP_ID = "+Stop_ID;
    // ITEM_TYPE=1 sits in the join condition, not in the WHERE clause, so a stop that is not a
    // favourite still comes back, with Favorites_ID null.
    String sqlTables = "Stops left join Favorites on Stops.[STOP_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=1 ";
    qb.setTables(sqlTables);
    Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, null);
    while (c.moveToNext())
    {
        stops.setSTOP_ID(c.getInt(1));
        stops.setSTOPTYP_CODE(c.getInt(2));
        stops.setSTOP_CODE(c.getString(3));
        stops.setSTOP_DESCR(c.getString(4));
        stops.setSTOP_STREET(c.getString(5));
        // The English description replaces the Greek one only when the language check says not
        // Greek and the English column is neither null, empty nor the text "null".
        if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(6)))
            stops.setSTOP_DESCR(c.getString(6));
        if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(7)))
            stops.setSTOP_STREET(c.getString(7));
        stops.setSTOP_LNG(c.getDouble(8));
        stops.setSTOP_LAT(c.getDouble(9));
        // Column 11 is STOP_HEADING; index 10 is Favorites_ID, read on the next line.
        stops.setHeading(c.getDouble(11));
        // The left join leaves Favorites_ID null for a stop that is not a favourite; Android's
        // SQLite cursor reads that as 0, which gives false.
        stops.setFavorite(c.getInt(10)==0?false:true);
    }
    c.close();
    this.closeDatabase();
    return stops;
}
/**
 * Lists every route that passes through the stop, except routes on which it is the first stop,
 * with each route fully loaded, stops included.
 */
public List<Routes> getRoutes(int STOP_ID)
{
    List<Routes> RouteList = new ArrayList<Routes>();
    SQLiteDatabase db = this.openDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    String sqlSelect[] = {"DISTINCT RoutesStops.ROUTE_ID"};
    // RoutesStop_Order != 1 drops routes that start at this stop, and "(1=1 )" always holds. The
    // inner joins also drop routes whose line is missing from Lines.
    String sqlWhere = "STOP_ID = "+STOP_ID+" AND  [RoutesStop_Order] != 1 and (1=1 )";
    String sqlTables = "RoutesStops  inner join Routes on RoutesStops.route_id=Routes.route_id  inner join Lines on Routes.LINE_ID=Lines.LINE_ID";

    qb.setTables(sqlTables);
    Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, "");
    while (c.moveToNext())
    {
        /* here I get a list of routes  / at least 2 routes */
        RouteList.addAll(getRoute(-1,c.getInt(0)));
    }
    c.close();
    this.closeDatabase();
    return  RouteList;
}

/**
 * Maps each requested stop ID to the routes through it. A stop with no route rows gets no key, and
 * a route appears once per RoutesStops row it has for that stop.
 */
public HashMap<Integer,List<Routes>> getRoutes(List<Integer> STOP_ID)
{
    HashMap<Integer,List<Routes>> RouteList = new HashMap<>();
    List<Routes> Routes = new ArrayList<>();
    SQLiteDatabase db = this.openDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    String Filter = "";
    for(Integer item : STOP_ID)
    {
        // Builds a comma list; for the IDs 5, 8 and 13 the text becomes "5,8,13," and the trailing
        // comma is cut next.
        Filter += item.toString()+",";
    }
    // The list must hold at least one ID: an empty list leaves Filter empty, and substring(0, -1)
    // throws StringIndexOutOfBoundsException.
    Filter = Filter.substring(0,Filter.length()-1);

    // This one string yields two result columns, so index 0 is ROUTE_ID and index 1 is STOP_ID.
    String sqlSelect[] = {"ROUTE_ID, STOP_ID "};
    String sqlWhere = "STOP_ID in ("+Filter+") ";
    String sqlTables = "ROUTESSTOPS rts";

    qb.setTables(sqlTables);
    Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, "");
    while (c.moveToNext())
    {
        /* here I get a list of routes  / at least 2 routes */
        List<Routes> Route = getRoute(-1,c.getInt(0))  ;
        // The list is created the first time a stop ID appears; later rows for that stop append to
        // it.
        if (!RouteList.containsKey(c.getInt(1))) RouteList.put(c.getInt(1), new ArrayList<Routes>());
        RouteList.get(c.getInt(1)).addAll(Route);
        Routes.addAll(Route);
    }
    c.close();
    this.closeDatabase();
    return  RouteList;
}

/**
 * Returns at most one timetable entry: the entry of the line's first valid schedule category whose
 * start time comes soonest after now.
 */
public List<Schedules> getSchedules(int SDE_DIRECT, int Line_ID)
{ // returns the next schedule after the current time (direction 3 is treated as direction 1)
    // Direction 3 reads the direction 1 columns, because getSchedulesIcludeLine builds column
    // names from this number.
    if(SDE_DIRECT == 3) SDE_DIRECT = 1; // we need the HOUR here
    List<Schedules> schedules = new ArrayList<>();
    List<Schedules> schedules_out = new ArrayList<>();
    SQLiteDatabase db = this.openDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    // The categories come back already filtered to the current month and sorted by the
    // SchedulesCats comparator; only the first one, at index 0, is used.
    List<SchedulesCats>  cat_data= this.getSchedulesCats(getLine(Line_ID));

    int index=0;
    long min_diff = 999999999;
    long difference=99999999;
    // When no category is valid this month, the list is returned empty.
    if(cat_data!=null && cat_data.size()>=1) // if more than 1 cat are valid only pick the first one
    {
        Calendar cal_utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal_utc.clear();
        cal_utc.set(1900, 0, 1);
        // getLine runs a second time here; if it returns null, getSchedulesIcludeLine returns an
        // empty list and nothing is chosen.
        schedules = this.getSchedulesIcludeLine(cat_data.get(0).getSdc_code(),SDE_DIRECT,getLine(Line_ID));
        Date d_now = new Date();
        Date d_next = new Date();
        for(int i=0;i<schedules.size();i++)
        {
            Schedules item= schedules.get(i);
                // The start text "HH:MM" is split on ':'. d_next keeps today's date and the
                // current seconds and milliseconds, and only hours and minutes are replaced.
                d_next.setHours(Integer.parseInt(item.getSde_start1().split(":")[0]));
                d_next.setMinutes(Integer.parseInt(item.getSde_start1().split(":")[1]));
                // For example, at 14:10 the starts 13:00, 14:30 and 15:00 give a negative gap, +20
                // min (1,200,000 ms) and +50 min, so index points at 14:30.
                difference = d_next.getTime()-d_now.getTime();
                // The gap must be strictly positive, so a start in the current minute has already
                // passed once the seconds are counted.
                if( (difference>0) && (difference < min_diff))
                {
                    min_diff=difference;
                    index = i;
                }
        }
        // When no start lies ahead (late at night, say), min_diff keeps 999999999 and index keeps
        // 0, so the first entry in sort order is returned. An empty schedule list adds nothing,
        // because 0 is not below size 0.
        if(min_diff>=0 && index<schedules.size()) {
            schedules_out.add(0,schedules.get(index));
        }
        // The database is closed only on this branch, after the nested calls have made their own
        // open and close pairs.
        closeDatabase();
    }
    return schedules_out;
}

/**
 * Lists the distinct entries of one category in one direction that run on the given line, ordered
 * by that direction's sort column.
 */
public List<Schedules> getSchedulesIcludeLine(int SDC_ID, int SDE_DIRECT,Lines line)
{
    List<Schedules> schedules = new ArrayList<>();
    // A null line returns an empty list before the database is opened.
    if(line==null){ return schedules; }
    SQLiteDatabase db = this.openDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    Calendar cal_utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    cal_utc.clear();
    cal_utc.set(1900, 0, 1);

    // The direction picks the column pair: 2 gives sde_start2 and sde_descr2, while 1 (or 3,
    // mapped by the caller) gives sde_start1 and sde_descr1.
    String sqlSelect[] = {"lines.line_id","lines.line_code","[SchedEntries].sdc_id","SchedEntries.sde_start"+SDE_DIRECT,"SchedEntries.sde_descr"+SDE_DIRECT};
    // Entries with sde_kp set to 1 for this direction are left out, as are starts stored as null
    // or as the text 'null'.
    String sqlWhere = " [SchedEntries].sdc_id="+SDC_ID+" and sde_kp"+SDE_DIRECT+" !=1 and (SchedEntries.sde_start"+SDE_DIRECT+" !=null or SchedEntries.sde_start"+SDE_DIRECT+" !='null' )";
    // The line is matched in the same direction's line column as the join below, so direction 2
    // uses sde_line2.
    if(SDE_DIRECT==2)
        sqlWhere += "and sde_line2="+line.getLINE_ID();
    else
        sqlWhere += "and sde_line1="+line.getLINE_ID();
    String sqlOrder = "";
    // Direction 2 sorts by sde_sort2 and any other direction by sde_sort, and that order is the
    // one the dedup keeps.
    if(SDE_DIRECT==2)
        sqlOrder = "sde_sort2";
    else
        sqlOrder = "sde_sort";

    // Series are joined to their entries, and then to Lines through the direction's line column,
    // which supplies line_id and line_code.
    String sqlTables = "[SchedSeries] left join [SchedEntries] on [SchedSeries].sds_id=[SchedEntries].sds_id left join Lines " +
            "on SchedEntries.sde_line"+SDE_DIRECT+" =lines.line_id";

    qb.setTables(sqlTables);
    Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, sqlOrder);
    while (c.moveToNext())
    {
        Schedules schedule = new Schedules();
        // line_id goes into setLine_code and line_code into setLine_id_gr; code that reads these
        // fields relies on this crossing of names.
        schedule.setLine_code(c.getInt(0));// code
        schedule.setLine_id_gr(c.getString(1));// line code
        schedule.setSdc_code(c.getInt(2));
        // The start and description go into the "1" fields whatever the direction, so callers
        // always read getSde_start1.
        schedule.setSde_start1(c.getString(3));
        schedule.setSde_descr1(c.getString(4));
        schedules.add(schedule);
    }
    List<Schedules> distinct_schedule= new ArrayList<>();
    boolean isOK;
    // The dedup is quadratic: each row is checked against the kept rows with Schedules.isTheSame,
    // and the first match in sort order is kept.
    for (Schedules a : schedules)
    {
        isOK = false;
        for (Schedules b: distinct_schedule) //check if exists
        {
            if (Schedules.isTheSame(a,b))
            {
                isOK = true;
                break;
            }
        }
        if(!isOK) //if not exists add it
        {
            distinct_schedule.add(a);
        }
    }
    c.close();
    this.closeDatabase();
    return distinct_schedule;
}


/**
 * Like getSchedulesIcludeLine, but restricted to the series of the line's master lines and to rows
 * whose joined line is this line.
 */
public List<Schedules> getSchedules(int SDC_ID, int SDE_DIRECT,Lines line)
{
    List<Schedules> schedules = new ArrayList<>();
    SQLiteDatabase db = this.openDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    Calendar cal_utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    cal_utc.clear();
    cal_utc.set(1900, 0, 1);
    // line is used here before the null check below, so a non-null line is needed in practice.
    List<MasterLine> masterLines =  getMasterLines(line.getLINE_ID());
    String Filter = "";
    for(MasterLine item : masterLines)
    {
        Filter += item.getID()+",";
    }
    Filter = Filter.substring(0,Filter.length()-1);
    String sqlSelect[] = {"lines.line_id","lines.line_code","[SchedEntries].sdc_id","SchedEntries.sde_start"+SDE_DIRECT,"SchedEntries.sde_descr"+SDE_DIRECT};
    // SchedSeries.ml_code is compared against master-line IDs, not codes, so the series table
    // stores the ml_id in that column.
    String sqlWhere = " [SchedSeries].ml_code in ("+Filter+")  and [SchedEntries].sdc_id="+SDC_ID+" and sde_kp"+SDE_DIRECT+" !=1 and (SchedEntries.sde_start"+SDE_DIRECT+" !=null  or SchedEntries.sde_start"+SDE_DIRECT+" !='null')";

    if(line!=null)
        sqlWhere += " and lines.line_id="+line.getLINE_ID();

    String sqlOrder = "";
    if(SDE_DIRECT==2)
        sqlOrder = "sde_sort2";
    else
        sqlOrder = "sde_sort";
    String sqlTables =  "[SchedSeries] left join [SchedEntries] on [SchedSeries].sds_id=[SchedEntries].sds_id left join Lines " +
            "on SchedEntries.sde_line"+SDE_DIRECT+" =lines.line_id";

    qb.setTables(sqlTables);
    Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, sqlOrder);
    while (c.moveToNext())
    {
        Schedules schedule = new Schedules();
        schedule.setLine_code(c.getInt(0));// code
        schedule.setLine_id_gr(c.getString(1));// line code
        schedule.setSdc_code(c.getInt(2));
        schedule.setSde_start1(c.getString(3));
        schedule.setSde_descr1(c.getString(4));
        schedules.add(schedule);
    }
    List<Schedules> distinct_schedule= new ArrayList<>();
    boolean isOK;
    for (Schedules a : schedules)
    {
        isOK = false;
        for (Schedules b: distinct_schedule) //check if exists
        {
            // Two rows count as the same when category and start text match exactly; a differing
            // description does not keep a second row.
            if (a.getSdc_code() == b.getSdc_code() && a.getSde_start1().compareTo(b.getSde_start1())==0)
            {
                isOK = true;
                break;
            }
        }
        if(!isOK) //if not exists add it
        {
            distinct_schedule.add(a);

        }
    }
    c.close();
    this.closeDatabase();
    return distinct_schedule;
}
/**
 * Lists the schedule categories used by the line that are valid this month; categories valid today
 * are also flagged through setCd(1).
 */
public List<SchedulesCats> getSchedulesCats(Lines line){
    List<SchedulesCats> cats = new ArrayList<>();
    // A null line returns an empty list without opening the database.
    if(line==null) { return cats;}
    SQLiteDatabase db = this.openDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    Calendar calendar = Calendar.getInstance();
    // DAY_OF_WEEK runs from 1 (Sunday) to 7 and is later used as index day - 1 in the weekly mask.
    int day = calendar.get(Calendar.DAY_OF_WEEK);//1-7, starting on SUNDAY
    String date_week = String.valueOf(day);
    // MONTH runs from 0 (January) to 11 and is used directly as the index into the monthly mask.
    int month = calendar.get(Calendar.MONTH);//0-11, starting on JANUARY
    String date_month = String.valueOf(month);

    String sqlSelect[] = {"distinct SchedLineCats.sdc_id","sdc_descr","sdc_descr_eng","sdc_weekvalid","sdc_monthvalid"};
    // A category qualifies when any timetable entry uses it with this line in either direction,
    // sde_line1 or sde_line2.
    String sqlWhere = "SchedLineCats.sdc_id in (select distinct SchedEntries.sdc_id from SchedEntries where sde_line1="+line.getLINE_ID()+" or sde_line2="+line.getLINE_ID()+" )";

    String sqlTables = "[SchedLineCats] left join schedcats on SchedLineCats.sdc_id= schedcats.sdc_id";
    qb.setTables(sqlTables);
    // Rows are first ordered by the weekly mask string; the final order comes from the sort
    // further down.
    Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, "sdc_weekvalid");
    while (c.moveToNext())
    {
        SchedulesCats item = new SchedulesCats();
        item.setSdc_code(c.getInt(0));
        item.setSdc_desc(c.getString(1));
        // The English category name replaces the Greek one under the same condition as the other
        // readers.
        if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(2)))
        item.setSdc_desc(c.getString(2));
        item.setSdc_weekvalid(c.getString(3));
        item.setSdc_monthvalid(c.getString(4));

        cats.add(item);
    }
    List<SchedulesCats> cats_output = new ArrayList<>();
    for(SchedulesCats item : cats) {
        // The masks are strings of '0'/'1' characters. monthvalid needs at least 12 characters and
        // weekvalid at least 7, or charAt throws. In March, month is 2, so the third character
        // decides.
        char ch_month = item.getSdc_monthvalid().charAt(month);
        if(ch_month=='1')
        {
            // On a Tuesday, DAY_OF_WEEK is 3, so index 2 of weekvalid is read; a mask of "0111110"
            // marks Monday to Friday.
            char ch_week = item.getSdc_weekvalid().charAt(day - 1);
            if(ch_week=='1')
            {
                // Cd=1 marks a category valid today; the value is only set here, never cleared.
                item.setCd(1);
            }
            // A category valid this month is kept even when today's character is '0'; only the
            // month mask removes entries.
            cats_output.add(item);
        }
    }
    c.close();
    // A new SchedulesCats instance acts as the Comparator, so its compare method decides which
    // category comes first, and getSchedules(int,int) uses that first one.
    Collections.sort(cats_output,new SchedulesCats());
    this.closeDatabase();
    return cats_output;
}
/**
 * Same month and day filtering as the method above, but the categories are picked by the
 * master-line ID in SchedLineCats instead of by timetable entries.
 */
public List<SchedulesCats> getSchedulesCats(int ML_ID, Lines line)
{
    List<SchedulesCats> cats = new ArrayList<>();
    SQLiteDatabase db = this.openDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    Calendar calendar = Calendar.getInstance();
    int day = calendar.get(Calendar.DAY_OF_WEEK);//1-7, starting on SUNDAY
    String date_week = String.valueOf(day);
    int month = calendar.get(Calendar.MONTH);//0-11, starting on JANUARY
    String date_month = String.valueOf(month);
    String sqlSelect[] = {"distinct SchedLineCats.sdc_id","sdc_descr","sdc_descr_eng","sdc_weekvalid","sdc_monthvalid"};
    // ml_id belongs to SchedLineCats, which insertOrUpdateSchedLineCats fills together with
    // sdc_id.
    String sqlWhere = "ml_id= "+ML_ID+"  " ;
    String sqlTables = "[SchedLineCats] left join schedcats on SchedLineCats.sdc_id= schedcats.sdc_id";
    qb.setTables(sqlTables);
    Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, "sdc_weekvalid");
    while (c.moveToNext())
    {
        SchedulesCats item = new SchedulesCats();
        item.setSdc_code(c.getInt(0));
        item.setSdc_desc(c.getString(1));
        if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(2)))
            item.setSdc_desc(c.getString(2));
        item.setSdc_weekvalid(c.getString(3));
        item.setSdc_monthvalid(c.getString(4));
        cats.add(item);
    }
    List<SchedulesCats> cats_output = new ArrayList<>();
    for(SchedulesCats item : cats) {
        // The same mask rules apply: 12 month characters indexed from 0 and 7 weekday characters
        // indexed by DAY_OF_WEEK - 1.
        char ch_month = item.getSdc_monthvalid().charAt(month);
        if(ch_month=='1')
        {
            char ch_week = item.getSdc_weekvalid().charAt(day - 1);
            if(ch_week=='1')
            {
                item.setCd(1);
            }
            cats_output.add(item);
        }
    }
    c.close();
    Collections.sort(cats_output,new SchedulesCats());
    this.closeDatabase();
    return cats_output;
}
/**
 * Returns the first of the line's rows in LINE_CODE order, or null when the line has no row in
 * MasterlinesDetails.
 */
public Lines getLine(int LINE_ID)
{
    List<Lines> lines = new ArrayList<>();
    SQLiteDatabase db = this.openDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    // "MasterlinesDetails.ml_id,[Favorites_ID]" is one array element holding two columns, so the
    // indexes run 5 = ml_id, 6 = Favorites_ID and 7 = mld_master.
    String[] sqlSelect = {"0 _id","Lines.LINE_ID","[LINE_Code]","[LINE_DESCR]","[LINE_DESCR_ENG]","MasterlinesDetails.ml_id,[Favorites_ID]","MasterlinesDetails.mld_master"};
    String sqlWhere = "Lines.LINE_ID= "+LINE_ID+"  " ;
    // The inner join gives one row per master line of the line, and the Favorites join uses
    // ITEM_TYPE=2 for line favourites.
    String sqlTables = "Lines inner join MasterlinesDetails on lines.line_id=MasterlinesDetails.line_id  left join Favorites on Lines.[LINE_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=2 ";
    qb.setTables(sqlTables);
    Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, "LINE_CODE");
    while (c.moveToNext())
    {
        Lines item = new Lines();
        item.setLINE_ID(c.getInt(1));
        item.setLINE_CODE(c.getString(2));
        item.setLINE_DESCR(c.getString(3));
        if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(4)))
        item.setLINE_DESCR(c.getString(4));
        // ml_id is read as a short, so the master-line ID must fit in 16 bits.
        item.setMASTERLINE_ID(c.getShort(5));
        item.setFavorite(c.getInt(6)==0?false:true);
        item.setMaster(c.getInt(7)==0?false:true);
        lines.add(item);
    }

    c.close();
    this.closeDatabase();
    // With several master-line rows, the first row decides MASTERLINE_ID and the master flag.
    if(lines.size()==0) return null;
    return lines.get(0);
}

    /**
     * Lists the lines that have a type 2 row in Favorites, each line once, ordered by LINE_CODE.
     */
    public List<Lines> getFavoritesLines() {
        List<Lines> lines = new ArrayList<>();
         SQLiteDatabase db = this.openDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Same two-column element as in getLine, so Favorites_ID is index 6.
        String[] sqlSelect = {"0 _id","Lines.LINE_ID","[LINE_Code]","[LINE_DESCR]","[LINE_DESCR_ENG]","MasterlinesDetails.ml_id,[Favorites_ID]"};
        String sqlTables = "Lines inner join MasterlinesDetails on lines.line_id=MasterlinesDetails.line_id left  join Favorites on Lines.[LINE_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=2 ";
        qb.setTables(sqlTables);
        // A line without a favourite row has Favorites_ID null, and the first test filters it out.
        String sqlWhere = "[Favorites_ID] is not null or [Favorites_ID] !=0" ;
        Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, "LINE_CODE");
        while (c.moveToNext()) {
            Lines item = new Lines();
            item.setLINE_ID(c.getInt(1));
            item.setLINE_CODE(c.getString(2));
            item.setLINE_DESCR(c.getString(3));
            if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(4)))
            item.setLINE_DESCR(c.getString(4));
            item.setMASTERLINE_ID(c.getShort(5));
            item.setFavorite(c.getInt(6)==0?false:true);

            /*checking for duplicates*/
            boolean isOK = false;
            for(Lines b: lines) //check if exists
            {
                if (item.getLINE_ID() == b.getLINE_ID())
                {
                    isOK = true;
                    break;
                }
            }
            if(!isOK) //if not exists add it
                lines.add(item);

        }
        c.close();
        this.closeDatabase();
        return lines;

    }
    /**
     * Lists all lines once each through their master membership, with favourite flags, ordered by
     * LINE_CODE.
     */
    public List<Lines> getLines()
    {
        List<Lines> lines = new ArrayList<>();
        SQLiteDatabase db = this.openDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = {" 0 _id"," Lines.LINE_ID","[LINE_Code]","[LINE_DESCR]","[LINE_DESCR_ENG]","MasterlinesDetails.ml_id,[Favorites_ID]"};
        // mld_master=1 in the join keeps only the details rows where the line is its master line's
        // main line; lines without such a row are left out.
        String sqlTables = "Lines inner join MasterlinesDetails on (lines.line_id=MasterlinesDetails.line_id and  MasterlinesDetails.mld_master=1) left join Favorites on Lines.[LINE_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=2 ";
        qb.setTables(sqlTables);
        String sqlWhere = null;
        Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, "LINE_CODE");
        while (c.moveToNext()) {
            Lines item = new Lines();
            item.setLINE_ID(c.getInt(1));
            item.setLINE_CODE(c.getString(2));
            item.setLINE_DESCR(c.getString(3));
            if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(4)))
            item.setLINE_DESCR(c.getString(4));
            item.setMASTERLINE_ID(c.getShort(5));
            item.setFavorite(c.getInt(6)==0?false:true);

            /*checking for duplicates*/
            boolean isOK = false;
            for(Lines b: lines) //check if exists
            {
                if (item.getLINE_ID() == b.getLINE_ID())
                {
                    isOK = true;
                    break;
                }
            }
            if(!isOK) //if not exists add it
                lines.add(item);

        }
        c.close();
        this.closeDatabase();
        return lines;
    }

    /**
     * Lists the lines of one master line, with the main line first (mld_master desc) and then by
     * code.
     */
    public List<Lines> getLines(MasterLine _master_line)
    {
        List<Lines> lines = new ArrayList<>();
        SQLiteDatabase db = this.openDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = {"0 _id","Lines.[LINE_ID]","[LINE_Code]","[LINE_DESCR]","[LINE_DESCR_ENG]","[mld_master]"};
        // _master_line must be non-null, because its ID is read directly.
        String sqlWhere = "ml_id="+_master_line.getID();
        String sqlTables = "Lines inner join MasterlinesDetails on lines.line_id=MasterlinesDetails.line_id";
        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, "MasterlinesDetails.mld_master desc ,LINE_CODE");
        while (c.moveToNext()) {
            Lines item = new Lines();
            item.setLINE_ID(c.getInt(1));
            item.setLINE_CODE(c.getString(2));
            item.setLINE_DESCR(c.getString(3));
            if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(4)))
            item.setLINE_DESCR(c.getString(4));
            // Any non-zero mld_master counts as master.
            item.setMaster(c.getInt(5)!=0);

            /*checking for duplicates*/
            boolean isOK = false;
            for(Lines b: lines) //check if exists
            {
                if (item.getLINE_ID() == b.getLINE_ID())
                {
                    isOK = true;
                    break;
                }
            }
            if(!isOK) //if not exists add it
                lines.add(item);

        }
        c.close();
        this.closeDatabase();
        return lines;
    }

    /**
     * Lists the lines of a master line related to _line: _line itself if it is a master row, plus
     * non-master rows with the same line code.
     */
    public List<Lines> getLines(MasterLine _master_line,Lines _line)
    {
        List<Lines> lines = new ArrayList<>();
        SQLiteDatabase db = this.openDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The master-line ID comes from _master_line if given, then from _line's MASTERLINE_ID if
        // non-zero, and otherwise from a getMasterLine lookup by line ID; _line must be non-null
        // for the last two.
        int master_line_id = (_master_line!=null)?_master_line.getID():(_line.getMASTERLINE_ID()!=0)?_line.getMASTERLINE_ID(): getMasterLine(_line.getLINE_ID()).getID();
        String[] sqlSelect = {"0 _id","Lines.[LINE_ID]","[LINE_Code]","[LINE_DESCR]","[LINE_DESCR_ENG]","[MLD_MASTER]"};
        String sqlWhere = "ml_id="+master_line_id;
        String sqlTables = "Lines inner join MasterlinesDetails on lines.line_id=MasterlinesDetails.line_id";
        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, "MasterlinesDetails.mld_master desc ,LINE_CODE");
        while (c.moveToNext()) {
            Lines item = new Lines();
            item.setLINE_ID(c.getInt(1));
            item.setLINE_CODE(c.getString(2));
            item.setLINE_DESCR(c.getString(3));
            if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(4)))
            item.setLINE_DESCR(c.getString(4));

            /* skip master lines other than the given one and non-master lines with another code */
            if((c.getInt(5)==1 && item.getLINE_ID()!=_line.getLINE_ID()) || (c.getInt(5)==0 && item.getLINE_CODE().compareTo(_line.getLINE_CODE())!=0))
                continue;

            /*checking for duplicates */
            boolean isOK = false;
            for(Lines b: lines) //check if exists
            {
                if (item.getLINE_ID() == b.getLINE_ID())
                {
                    isOK = true;
                    break;
                }
            }
            if(!isOK) //if not exists add it
                lines.add(item);

        }
        c.close();
        this.closeDatabase();
        return lines;
    }
    /**
     * One MasterLine per master line that contains the line, ordered by ml_code; the result may be
     * empty.
     */
    public List<MasterLine> getMasterLines(int LINE_ID) // Returns the masterlines of a Line (Line ID)
    {
        List<MasterLine> master_lines = new ArrayList<>();
        SQLiteDatabase db = this.openDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = {"MasterlinesDetails.ml_id","[ml_code]","[ml_descr]","[ml_descr_eng]","[ml_complex]"};
        String sqlWhere = "MasterlinesDetails.line_id="+LINE_ID;
        String sqlTables = "MasterLines inner join MasterlinesDetails on MasterLines.ml_id=MasterlinesDetails.ml_id";
        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, "ml_code");
        while (c.moveToNext())
        {
            MasterLine master_line = new MasterLine();
            master_line.setID(c.getInt(0));// ID
            master_line.setCode(c.getString(1));// Code
            master_line.setDescription(c.getString(2));// descr
            if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(3)))
            master_line.setDescription(c.getString(3));
            master_line.setComplex(c.getInt(4));// complex
            master_lines.add(master_line);
        }
        c.close();
        this.closeDatabase();
        return master_lines;
    }
    /**
     * No ORDER BY is given, so with several master lines the row returned is the first one SQLite
     * yields; null when there is none.
     */
    public MasterLine getMasterLine(int LINE_ID) // Returns the masterline of a Line (Line ID)
    {
        List<MasterLine> master_lines = new ArrayList<>();
        SQLiteDatabase db = this.openDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = {"MasterlinesDetails.ml_id","[ml_code]","[ml_descr]","[ml_descr_eng]","[ml_complex]"};
        String sqlWhere = "MasterlinesDetails.line_id="+LINE_ID;// Line ID
        String sqlTables = "MasterLines inner join MasterlinesDetails on MasterLines.ml_id=MasterlinesDetails.ml_id";
        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, null);
        while (c.moveToNext())
        {
            MasterLine master_line = new MasterLine();
            master_line.setID(c.getInt(0));// ID
            master_line.setCode(c.getString(1));// Code
            master_line.setDescription(c.getString(2));// descr
            if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(3)))
            master_line.setDescription(c.getString(3));
            master_line.setComplex(c.getInt(4));// complex
            master_lines.add(master_line);
        }
        c.close();
        this.closeDatabase();
        if(master_lines.size()>0)
            return  master_lines.get(0);
        return null;
    }
    /**
     * Lists all master lines ordered by ml_code, regardless of lines.
     */
    public List<MasterLine> getMasterLine()
    {
        List<MasterLine> master_lines = new ArrayList<>();
        SQLiteDatabase db = this.openDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = {"[ml_id]","[ml_code]","[ml_descr]","[ml_descr_eng]","[ml_complex]"};
        String sqlTables = "MasterLines";
        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, null, null, null, null, "ml_code");
        while (c.moveToNext())
        {
            MasterLine master_line = new MasterLine();
            master_line.setID(c.getInt(0));// ID
            master_line.setCode(c.getString(1));// Code
            // When isOASTH is false, one leading "0" is cut from the code: "01" becomes "1" and
            // "001" becomes "01".
            if(!appControl.isOASTH && master_line.getCode()!=null && master_line.getCode().startsWith("0"))
            master_line.setCode(master_line.getCode().substring(1,master_line.getCode().length()));
            master_line.setDescription(c.getString(2));// descr
            if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(3)))
            master_line.setDescription(c.getString(3));
            master_line.setComplex(c.getInt(4));// complex
            master_lines.add(master_line);
        }
        c.close();
        this.closeDatabase();
        return master_lines;
    }

/****************************  STOPS   ***********************************************/

public List<Stops> getFavoritesStops() {
    // Lists favourite stops that lie on at least one route, with terminal text, sorted by the
    // natural ordering of Stops.
    List<Stops> stops = new ArrayList<Stops>();
    SQLiteDatabase db = this.openDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    String[] sqlSelect = {"0 _id", "[Stop_Id]","[Stop_Type]","[Stop_Code]", "[STOP_DESCR]", "[STOP_STREET]","[STOP_DESCR_ENG]","[STOP_STREET_ENG]","[STOP_LNG]", "[STOP_LAT]","[Favorites_ID]","[STOP_HEADING]","[Stop_To_Terminal]","[Stop_To_Terminal_eng]"};
    // Favorites drives this join, and ITEM_TYPE=1 is in the join condition, so line favourites
    // (type 2) get a null stop and are removed by the WHERE below.
    String sqlTables = "Favorites left join Stops on Stops.[STOP_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=1 ";
    qb.setTables(sqlTables);
    // STOPS.STOP_ID in (...) also drops favourites whose stop is missing and stops that appear in
    // no route.
    String sqlWhere = "STOPS.STOP_ID in (SELECT DISTINCT STOP_ID\n" +
            "  FROM [ROUTESSTOPS])";
    Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, null, null);
    while (c.moveToNext()) {
        Stops i = new Stops();
        i.setSTOP_ID(c.getInt(1));
        i.setSTOPTYP_CODE(c.getInt(2));
        i.setSTOP_CODE(c.getString(3));
        i.setSTOP_DESCR(c.getString(4));
        i.setSTOP_STREET(c.getString(5));
        if (utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(6)))
            i.setSTOP_DESCR(c.getString(6));
        if (utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(7)))
            i.setSTOP_STREET(c.getString(7));
        i.setSTOP_LNG(c.getDouble(8));
        i.setSTOP_LAT(c.getDouble(9));
        i.setHeading(c.getDouble(11));
        i.setFavorite(c.getInt(10) != 0);
        // The terminal list uses '|' as separator. "|A|B" becomes ",A,B" here, and the substring
        // below makes it "A,B".
        if (valueExists(c.getString(12)))
            i.setArriving_routes_terminals(c.getString(12).replace("|", ","));
        // When the English terminal text exists it overwrites the Greek one, before the leading
        // character is cut.
        if (utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(13)))
            i.setArriving_routes_terminals(c.getString(13).replace("|", ","));
        // Dropping the first character assumes the stored text starts with a separator; a value of
        // length 1 is kept as it is.
        if (i.getArriving_routes_terminals() != null && i.getArriving_routes_terminals().length() > 1)
            i.setArriving_routes_terminals(i.getArriving_routes_terminals().substring(1));

        stops.add(i);
    }
    c.close();
    this.closeDatabase();
    Collections.sort(stops);
    return stops;
}

/**
 * Returns one page of route stops ordered by rough distance from userlocation, each with its real
 * distance in km.
 */
public List<Stops> getStops(Location userlocation,int startingfrom, int count) {
    List<Stops> stops = new ArrayList<Stops>();
    SQLiteDatabase db = this.openDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    String[] sqlSelect = {"0 _id", "[Stop_Id]","[Stop_Type]","[Stop_Code]", "[STOP_DESCR]", "[STOP_STREET]","[STOP_DESCR_ENG]","[STOP_STREET_ENG]","[STOP_LNG]", "[STOP_LAT]","[Favorites_ID]","[STOP_HEADING]","[Stop_To_Terminal]","[Stop_To_Terminal_eng]",
                            "(("+userlocation.getLatitude()+" - STOP_LAT) * ("+userlocation.getLatitude()+" - STOP_LAT) + ("+userlocation.getLongitude()+" - STOP_LNG) * ("+userlocation.getLongitude()+" - STOP_LNG))/1000 as 'dist'"};
    // SQLite LIMIT "offset,count": startingfrom 20 and count 10 give "20,10", so rows 21 to 30 in
    // dist order.
    String limit = String.valueOf(startingfrom)+","+String.valueOf(count);

    String sqlTables = "Stops left join Favorites on Stops.[STOP_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=1 ";
    qb.setTables(sqlTables);
    // The correlated subquery keeps stops that have a RoutesStops row whose route exists in
    // Routes.
    String sqlWhere = "STOPS.STOP_ID in (SELECT DISTINCT stop_ID from routesstops  \n" +
            "inner join routes on routes.route_ID=RoutesStops.route_id\n" +
            "where  RoutesStops.stop_id=stops.stop_id)";
    Log.d("getStops","cursor start");
    Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, "dist",limit);
    Log.d("getStops","cursor end");

    while (c.moveToNext()) {
        Stops i = new Stops();
        i.setSTOP_ID(c.getInt(1));
        i.setSTOPTYP_CODE(c.getInt(2));
        i.setSTOP_CODE(c.getString(3));
        i.setSTOP_DESCR(c.getString(4));
        i.setSTOP_STREET(c.getString(5));
        if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(6)))
            i.setSTOP_DESCR(c.getString(6));
        if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(7)))
            i.setSTOP_STREET(c.getString(7));
        i.setSTOP_LNG(c.getDouble(8));
        i.setSTOP_LAT(c.getDouble(9));
        i.setHeading(c.getDouble(11));
        i.setFavorite(c.getInt(10)!=0);
        Location current_pos = new Location("");
        current_pos.setLatitude(i.getSTOP_LAT());
        current_pos.setLongitude(i.getSTOP_LNG());
        // distanceTo gives metres along the ellipsoid; dividing by 1000 gives km, so 1,250 m
        // becomes 1.25.
        float distance_meters = userlocation.distanceTo(current_pos); // results in meters
        float distance_km = distance_meters/1000;
        i.setDistance(distance_km);
        if(valueExists((c.getString(12))))
            i.setArriving_routes_terminals(c.getString(12).replace("|",","));
        if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(13)))
            i.setArriving_routes_terminals(c.getString(13).replace("|",","));
        if(i.getArriving_routes_terminals()!=null && i.getArriving_routes_terminals().length()>1)i.setArriving_routes_terminals(i.getArriving_routes_terminals().substring(1));

        stops.add(i);

    }
    c.close();
    this.closeDatabase();
    // The page is sorted again in memory by the ordering Stops defines, which can differ from the
    // SQL dist order.
    Collections.sort(stops);
    return stops;
}

/**
 * Finds route stops whose Greek or English name equals descr exactly; descr is passed as a bound
 * argument to both placeholders.
 */
public List<Stops> getStops(String descr)
{
        List<Stops> stops = new ArrayList<Stops>();
        SQLiteDatabase db = this.openDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = {"0 _id", "[Stop_Id]","[Stop_Type]","[Stop_Code]", "[STOP_DESCR]", "[STOP_STREET]","[STOP_DESCR_ENG]","[STOP_STREET_ENG]","[STOP_LNG]", "[STOP_LAT]","[Favorites_ID]","[STOP_HEADING]"};
        String sqlTables = "Stops left join Favorites on Stops.[STOP_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=1 ";
        qb.setTables(sqlTables);
        String sqlWhere = "STOPS.STOP_ID in (SELECT DISTINCT STOP_ID\n" +
                "  FROM [RoutesStops]) and ( STOP_DESCR=? OR STOP_DESCR_ENG=?)";
        // String.valueOf turns a null descr into the text "null", which is then matched literally.
        String[] sqlArgs = {String.valueOf(descr), String.valueOf(descr)};
    Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlArgs,null,null,null,null);

        while (c.moveToNext()) {
        Stops i = new Stops();
        i.setSTOP_ID(c.getInt(1));
        i.setSTOPTYP_CODE(c.getInt(2));
        i.setSTOP_CODE(c.getString(3));
        i.setSTOP_DESCR(c.getString(4));
        i.setSTOP_STREET(c.getString(5));
        if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(6)))
            i.setSTOP_DESCR(c.getString(6));
        if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(7)))
            i.setSTOP_STREET(c.getString(7));
        i.setSTOP_LNG(c.getDouble(8));
        i.setSTOP_LAT(c.getDouble(9));
        i.setHeading(c.getDouble(11));
        i.setFavorite(c.getInt(10)!=0);

        stops.add(i);

        }
        c.close();
        this.closeDatabase();
        return stops;

}
    /**
     * False for null, for "", and for the exact texts "null" and "NULL"; other casings such as
     * "Null" count as values. The single & evaluates both comparisons.
     */
    public boolean valueExists(String val) // returns true if the value is not empty and not a "null" marker
    {
        if(val==null) return false;
        if(val.isEmpty()) return false;
        return  ( val.compareTo("null")!=0 & val.compareTo("NULL")!=0 );
    }
    /**
     * Returns the stop with this ID only if it appears in RoutesStops; the list is empty otherwise
     * and can hold more than one row if the Favorites join repeats the stop.
     */
    public List<Stops> getStopsCode(int stop_id)
{
        List<Stops> stops = new ArrayList<Stops>();
        SQLiteDatabase db = this.openDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = {"0 _id", "[Stop_Id]","[Stop_Type]","[Stop_Code]", "[STOP_DESCR]", "[STOP_STREET]","[STOP_DESCR_ENG]","[STOP_STREET_ENG]","[STOP_LNG]", "[STOP_LAT]","[Favorites_ID]","[STOP_HEADING]"};
        String sqlTables = "Stops left join Favorites on Stops.[STOP_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=1 ";
        qb.setTables(sqlTables);
        String sqlWhere = "STOPS.STOP_ID in (SELECT DISTINCT STOP_ID\n" +
                "  FROM [RoutesStops]) and STOP_ID="+stop_id ;
    Cursor c = qb.query(db, sqlSelect, sqlWhere, null,null,null,null,null);

        while (c.moveToNext()) {
        Stops i = new Stops();
        i.setSTOP_ID(c.getInt(1));
        i.setSTOPTYP_CODE(c.getInt(2));
        i.setSTOP_CODE(c.getString(3));
        i.setSTOP_DESCR(c.getString(4));
        i.setSTOP_STREET(c.getString(5));
        if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(6)))
            i.setSTOP_DESCR(c.getString(6));
        if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(7)))
            i.setSTOP_STREET(c.getString(7));
        i.setSTOP_LNG(c.getDouble(8));
        i.setSTOP_LAT(c.getDouble(9));
        i.setHeading(c.getDouble(11));
        i.setFavorite(c.getInt(10)!=0);

        stops.add(i);

        }
        c.close();
        this.closeDatabase();
        return stops;

}


/******************** SEARCH  *******************/
public ArrayList<SearchResults> getSearchResults()
{
    // Builds the search list: first one entry per route, labelled by line, then one entry per
    // stop, labelled by name, code, street and terminals.
    ArrayList<SearchResults> searchResults = new ArrayList<SearchResults>();

    SQLiteDatabase db = this.openDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    /* lines query */
    String sqlSELECT = "Lines.Line_Code, ROUTES.ROUTE_DESCR,ROUTES.ROUTE_ID,Lines.LINE_ID,Lines.line_descr,ROUTES.[route_type],ROUTES.ROUTE_DESCR_ENG,Lines.line_descr_eng";

    String sqlTables = "ROUTES inner join Lines on Routes.Line_ID=Lines.Line_ID ";

    qb.setTables(sqlTables);
    Cursor c = qb.query(db, new String[]{sqlSELECT}, null, null, null, null, null);
    while (c.moveToNext())
    {
        SearchResults searchResult = new SearchResults();
        searchResult.setType(SearchResults.SearchType.Line);
        String RouteDescription = c.getString(1);
        if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists((c.getString(6))))
            RouteDescription = c.getString(6);
        int RouteType = c.getInt(5);
        // With isOASTH set, route types 1, 2 and 3 replace the description with the string
        // resources metavash, epistrofh and circle; other types keep the text.
        if(appControl.isOASTH)
        {
            if (RouteType == 1)
                RouteDescription = ApplicationController.getContext().getResources().getString(R.string.metavash);
            else if (RouteType == 2)
                RouteDescription = ApplicationController.getContext().getResources().getString(R.string.epistrofh);
            else if (RouteType == 3)
                RouteDescription = ApplicationController.getContext().getResources().getString(R.string.circle);
        }
        String line_descr = c.getString(4);
        if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists((c.getString(7))))
            line_descr = c.getString(7);
        // With code "12", line "A - B" and route "X", the keyword is "12 : A - B (X)".
        searchResult.setKeyword(
                        c.getString(0) + " : "
                        + line_descr
                        + " (" + RouteDescription + ")"
        );
        // String concatenation never yields null, so this check always passes and every route row
        // is added.
        if (searchResult.getKeyword()!=null) {
            Routes Rout = new Routes();
            Rout.setLINE_ID((c.getInt(3)));
            Rout.setROUTE_ID(c.getInt(2));
            searchResult.setObj(Rout);
            searchResult.setRoute_Code(Rout.getROUTE_ID());
            searchResult.setLine_Code(Rout.getLINE_ID());
            searchResults.add(searchResult);
        }
    }
    c.close();
    /* stops query */

    String sqlSELECTstops[] = {"0 _id","[Stop_Id]","[Stop_Type]","[Stop_Code]", "[STOP_DESCR]", "[STOP_STREET]","[STOP_DESCR_ENG]","[STOP_STREET_ENG]","[STOP_LNG]", "[STOP_LAT]","[STOP_HEADING]","[Stop_To_Terminal]","[Stop_To_Terminal_eng]"};
    sqlTables = "Stops   ";
    qb.setTables(sqlTables);
    Cursor c2 = qb.query(db, sqlSELECTstops, null, null, null, null, null, null);
    while (c2.moveToNext())
    {
        Stops mStp = new Stops();
                                                                        mStp.setSTOP_ID(c2.getInt(1));
                                                                        mStp.setSTOPTYP_CODE(c2.getInt(2));
                                                                        mStp.setSTOP_CODE(c2.getString(3));
                                                                        mStp.setSTOP_DESCR(c2.getString(4));
                                                                        mStp.setSTOP_STREET(c2.getString(5));
            if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c2.getString(6)))
                mStp.setSTOP_DESCR(c2.getString(6));
            if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c2.getString(7)))
                mStp.setSTOP_STREET(c2.getString(7));
                                                                        mStp.setSTOP_LNG(c2.getDouble(8));
                                                                        mStp.setSTOP_LAT(c2.getDouble(9));
        mStp.setHeading(c2.getDouble(10));

        if(valueExists((c2.getString(11))))
            mStp.setArriving_routes_terminals(c2.getString(11).replace("|",","));
        if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c2.getString(12)))
            mStp.setArriving_routes_terminals(c2.getString(12).replace("|",","));
        if(mStp.getArriving_routes_terminals()!=null && mStp.getArriving_routes_terminals().length()>1)
            mStp.setArriving_routes_terminals(mStp.getArriving_routes_terminals().substring(1));

        // A null street becomes "" so that the keyword test below can call contains on it.
        if(mStp.getSTOP_STREET()==null) mStp.setSTOP_STREET("");

        SearchResults searchResult = new SearchResults();
        searchResult.setType(SearchResults.SearchType.StopCode);

        String arriving = mStp.getArriving_routes_terminals();
        // Terminal text over 30 characters is cut to 28 characters plus "..", so 35 characters
        // become exactly 30.
        if(arriving!=null)
            if(arriving.length()>30)
                arriving=arriving.substring(0,28)+"..";
        // For example: "Square (1021 - Main St) to A,B"; the street part is left out if it
        // contains "null", and the "to" part if arriving is null or contains "null".
        searchResult.setKeyword(mStp.getSTOP_DESCR()+" ("+String.valueOf(mStp.getSTOP_CODE())+
                (mStp.getSTOP_STREET()!=null && !mStp.getSTOP_STREET().contains("null")?" - "+mStp.getSTOP_STREET():"")+") "+
                        ((arriving!=null && !arriving.contains("null"))?myContext.getString(R.string.to)+" "+arriving:"")
        );

        searchResult.setObj(mStp);

        // Stop entries carry the stop ID and coordinates, which insertSearchRecent stores as
        // ItemID, Lat and Lng.
        searchResult.setItemId(mStp.getSTOP_ID());
        searchResult.setLng(mStp.getSTOP_LNG());
        searchResult.setLat(mStp.getSTOP_LAT());
        if (searchResult.getKeyword()!=null) {
            searchResults.add(searchResult);

        }

    }
    c2.close();
    // Both cursors ran on the same open database, which is released once here.
    this.closeDatabase();

    return searchResults;
}

/********************* ROUTES  ************************/
    public List<Routes> getRoutes()
    {
        // Lists every route joined with its line, ordered by line code and route type; stops are
        // not loaded here.
        List<Routes> RouteList = new ArrayList<Routes>();
        SQLiteDatabase db = this.openDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String Day =  String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        String[] sqlSelect = {"0 _id", "[ROUTE_ID]","Routes.[LINE_ID]","[ROUTE_DESCR]","[ROUTE_DISTANCE]","[ROUTE_TYPE]","[LINE_CODE]","Lines.line_descr","[ROUTE_DESCR_ENG]","Lines.line_descr_ENG"};
        // "(1=1 )" is always true, so no route is filtered out.
        String sqlWhere ="(1=1 )";
        String sqlTables = "Routes inner join Lines on Routes.LINE_ID=Lines.LINE_ID";
        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, "[LINE_CODE],[ROUTE_TYPE]");
        while (c.moveToNext())
        {
            Routes route = new Routes();
            route.setROUTE_ID(c.getInt(1));
            route.setLINE_ID(c.getInt(2));
            route.setROUTE_DESCR(c.getString(3));
            if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(8)))
                route.setROUTE_DESCR(c.getString(8));
            route.setROUTE_DISTANCE(c.getDouble(4));
            route.setROUTE_TYPE(c.getInt(5));
            route.setLINE_CODE(c.getString(6));
            route.setLINE_DESCR(c.getString(7));
            if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(9)))
                route.setLINE_DESCR(c.getString(9));

            // Same isOASTH description swap as in the search results, applied by route type.
            if(appControl.isOASTH) { // if oasth
                if (route.getROUTE_TYPE() == 1)
                {    route.setROUTE_DESCR(ApplicationController.getContext().getResources().getString(R.string.metavash));
                }else if (route.getROUTE_TYPE() == 2) {
                    route.setROUTE_DESCR(ApplicationController.getContext().getResources().getString(R.string.epistrofh));
                }else if (route.getROUTE_TYPE() == 3) {
                    route.setROUTE_DESCR(ApplicationController.getContext().getResources().getString(R.string.circle));}
            }
            RouteList.add(route);

        }
        c.close();
        this.closeDatabase();
        return  RouteList;
    }
    /**
     * Loads routes by line (Line_ID not -1) or else by route ID, each with its stop list and
     * master-line ID, once per route.
     */
    public List<Routes> getRoute(int Line_ID, int Route_ID)
    {
        List<Routes> RouteList = new ArrayList<Routes>();
        SQLiteDatabase db = this.openDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String Day =  String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        int ROUTE_TYPE = 0;
        String[] sqlSelect = {"0 _id", "[ROUTE_ID]","Routes.[LINE_ID]","[ROUTE_DESCR]","[ROUTE_DISTANCE]","[ROUTE_TYPE]","[LINE_CODE]","Lines.line_descr","[ROUTE_DESCR_ENG]","Lines.line_descr_ENG","Lines.line_id","MasterlinesDetails.ml_id"};
        String sqlWhere ="";
        // Line_ID takes precedence. When both are -1 the selection stays empty, SQLiteQueryBuilder
        // adds no WHERE clause, and all routes are returned.
        if(Line_ID != -1)
            sqlWhere = "Routes.LINE_ID = "+Line_ID+" and ( 1=1 )";
        else if(Route_ID != -1)
            sqlWhere = "Routes.ROUTE_ID = "+Route_ID;
        // The MasterlinesDetails join repeats a route once per master line of its line, which the
        // dedup below removes.
        String sqlTables = "Routes inner join Lines on Routes.LINE_ID=Lines.LINE_ID inner join MasterlinesDetails on Lines.LINE_ID=MasterlinesDetails.line_id";
        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, "[ROUTE_TYPE]");
        while (c.moveToNext())
        {
            Routes route = new Routes();
            route.setROUTE_ID(c.getInt(1));// Route_ID
            route.setLINE_ID(c.getInt(2));// Line_ID
            route.setROUTE_DESCR(c.getString(3));// Route_Descr
            if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(8)))
                route.setROUTE_DESCR(c.getString(8));
            route.setROUTE_DISTANCE(c.getDouble(4));// Route_Dist
            ROUTE_TYPE = c.getInt(5);
            route.setROUTE_TYPE(ROUTE_TYPE);// Route_Type
            // LINE_ID is set a second time from Lines.line_id, which holds the same value through
            // the join condition.
            route.setLINE_ID(c.getInt(10));// Line_ID
            route.setLINE_CODE(c.getString(6)); // Line_Code
            route.setLINE_DESCR(c.getString(7)); // Line_Descr
            if(utils.isNotGreek(myContext.getApplicationContext()) && valueExists(c.getString(9)))
                route.setLINE_DESCR(c.getString(9));
            // getRouteStop opens the database again while this cursor is open, and then calls
            // getStop once per stop.
            route.setRoute_Stops(this.getRouteStop(route.getROUTE_ID(),-1));
            if(appControl.isOASTH) { // if oasth
                if (route.getROUTE_TYPE() == 1)
                {    route.setROUTE_DESCR(ApplicationController.getContext().getResources().getString(R.string.metavash));
                }else if (route.getROUTE_TYPE() == 2) {
                    route.setROUTE_DESCR(ApplicationController.getContext().getResources().getString(R.string.epistrofh));
                }else if (route.getROUTE_TYPE() == 3) {
                    route.setROUTE_DESCR(ApplicationController.getContext().getResources().getString(R.string.circle));}
            }
            // Since only the first row per route is kept, the ml_id of the first master-line row
            // in ROUTE_TYPE order stays on the route.
            route.setMASTERLINE_ID(c.getInt(11));

/*add all routes*/
            boolean isOK = false;
            // Routes are deduplicated by ROUTE_ID with a linear scan over the routes already kept.
            for (Routes a: RouteList)
            {
                if(a.getROUTE_ID()==route.getROUTE_ID())
                {
                    isOK = true;
                    break;
                }
            }
            if(!isOK)
                RouteList.add(route);

        }
        c.close();
        this.closeDatabase();
        return  RouteList;
    }
    /**
     * Returns the stops of a route, or of all routes of a line, in ROUTESSTOP_ORDER, each with its
     * full Stops object and coordinates.
     */
    public List<RouteStop> getRouteStop(int Route_ID, int Line_ID)
    {
        List<RouteStop> RouteStopList = new ArrayList<RouteStop>();
        SQLiteDatabase db = this.openDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = {"0 _id", "[ROUTESSTOP_ID]","[ROUTE_ID]","[STOP_ID]","[ROUTESSTOP_ORDER]"};
        String sqlWhere ="";
        String[] sqlArgs = null;
        // Route_ID takes precedence; the line case uses a bound argument in the subquery; with
        // both -1 all RoutesStops rows are returned.
        if(Route_ID != -1)
            sqlWhere = "ROUTE_ID = "+Route_ID;
        else if(Line_ID != -1) {
            sqlWhere = "ROUTE_ID in (select ROUTE_ID from Routes where LINE_ID = ?)";
            sqlArgs = new String[]{String.valueOf(Line_ID)};
        }
        String sqlTables = "RoutesStops";
        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, sqlWhere, sqlArgs, null, null, "[ROUTESSTOP_ORDER]");
        while (c.moveToNext())
        {
            RouteStop result = new RouteStop();
            result.setROUTSTOP_ID(c.getInt(1));
            result.setROUTE_ID(c.getInt(2));
            result.setSTOP_ID(c.getInt(3));
            result.setROUTSTOP_ORDER(c.getInt(4));
            // Each row runs its own getStop query; a stop ID with no Stops row gives an empty
            // Stops object, so the coordinates below read its default values.
            result.setStop(getStop(result.getSTOP_ID()));
            // X holds the latitude and Y the longitude.
            result.setROUTSTOP_X(result.getStop().getSTOP_LAT());
            result.setROUTSTOP_Y(result.getStop().getSTOP_LNG());
            RouteStopList.add(result);
        }
        c.close();
        this.closeDatabase();
        return  RouteStopList;
    }
/********************* INSERT  ************************/
    public boolean insertFavorite(int fmtype,int item_id) {
        // ITEM_TYPE 1 is a stop and 2 is a line, matching the joins in the readers. The result is
        // true when insert returned a row ID, false on -1.
        SQLiteDatabase db = this.openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ITEM_TYPE", Integer.valueOf(fmtype));
        contentValues.put("ITEM_ID", Integer.valueOf(item_id));
        long result = db.insert("Favorites", null, contentValues);
        this.closeDatabase();
        if (result != -1) return true;
        return false;
    }


/********************* DELETE  ************************/
    public boolean deleteFavorite(int item_type, int item_id)
    {
        // Deletes by type and item ID together; true only when at least one row was removed, so a
        // missing favourite gives false.
        SQLiteDatabase db = this.openDatabase();
        int result = db.delete("Favorites","ITEM_TYPE =?  AND ITEM_ID =? ",
                new String[]{String.valueOf(item_type),String.valueOf(item_id)});
        this.closeDatabase();
        if (result > 0) return true;
        return false;
    }

    public boolean deleteAllFavorites()
    {
        // Clears all favourites of both types; false when the table was already empty.
        SQLiteDatabase db = this.openDatabase();
        int result = db.delete("Favorites",null,null);
        this.closeDatabase();
        if (result > 0) return true;
        return false;
    }
    public boolean deleteAllRecents()
    {
        // Clears the search history; false when it held no rows.
        SQLiteDatabase db = this.openDatabase();
        int result = db.delete("SEARCHHISTORY",null,null);
        this.closeDatabase();
        if (result > 0) return true;
        return false;
    }


/*************** Recent SEARCHES *************/

    public boolean insertSearchRecent(SearchResults searchRes) {
        // Any earlier row with the same keyword is removed first, so a repeated search is stored
        // once and moves to the newest rowid.
        SQLiteDatabase db = this.openDatabase();
        db.delete("SEARCHHISTORY","SearchHistory_Keyword =? ",
                new String[]{String.valueOf(searchRes.getKeyword())});
        ContentValues contentValues = new ContentValues();
        contentValues.put("SearchHistory_Keyword", searchRes.getKeyword());
        // The enum ordinal is stored; getSearchRecent turns it back with SearchType.fromInt, so
        // reordering the enum changes how old rows are read.
        contentValues.put("SearchHistory_Type", searchRes.getType().ordinal());
        contentValues.put("SearchHistory_KeywordSubTitle", searchRes.getKeywordSubTitle());
        contentValues.put("SearchHistory_ItemID", searchRes.getItemId());
        contentValues.put("SearchHistory_Lat", Double.valueOf(searchRes.getLat()));
        contentValues.put("SearchHistory_Lng", Double.valueOf(searchRes.getLng()));
        contentValues.put("SearchHistory_RouteCode", searchRes.getRoute_Code());
        contentValues.put("SearchHistory_LineCode", searchRes.getLine_Code());
        long result = db.insert("SEARCHHISTORY", null, contentValues);
        this.closeDatabase();
        if (result != -1) return true;
        return false;
    }

    public ArrayList<SearchResults> getSearchRecent()
    {
        // Returns the five most recent searches, newest first, rebuilt from the stored columns.
        ArrayList<SearchResults> searchResults = new ArrayList<SearchResults>();

        SQLiteDatabase db = this.openDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String sqlSELECTFAV = " SearchHistory_Keyword,SearchHistory_Type,SearchHistory_KeywordSubTitle,SearchHistory_ItemID,SearchHistory_Lat,SearchHistory_Lng,SearchHistory_RouteCode,SearchHistory_LineCode";
        String sqlTables = "SEARCHHISTORY ";
        qb.setTables(sqlTables);
        // "rowid desc" with limit "5" relies on a newer insert getting a larger rowid, which the
        // delete-then-insert in insertSearchRecent keeps in line.
        Cursor c = qb.query(db, new String[]{sqlSELECTFAV}, null, null, null, null, "rowid desc", "5");
        while (c.moveToNext()) {
            SearchResults searchResult = new SearchResults();
            searchResult.setType(SearchResults.SearchType.fromInt(c.getInt(1)));
            searchResult.setKeyword(c.getString(0));
            searchResult.setKeywordSubTitle(c.getString(2));
            searchResult.setItemId(c.getInt(3));
            searchResult.setLat(c.getDouble(4));
            searchResult.setLng(c.getDouble(5));
            searchResult.setRoute_Code(c.getInt(6));
            searchResult.setLine_Code(c.getInt(7));
            searchResults.add(searchResult);
        }
        c.close();
        this.closeDatabase();
        return searchResults;

    }




/********************* UVersions  ************************/
public boolean updateUVersions(UVersions uv) {
    // Updates an existing UVersions row matched by description; no row is inserted, so an unknown
    // description returns false.
    SQLiteDatabase db = this.openDatabase();
    ContentValues contentValues = new ContentValues();
    contentValues.put("UVersion_DESCR", uv.getDescr());
    contentValues.put("UVersion_LASTUPDATELONG", uv.getLASTUPDATE());

    int result = db.update("UVersions",contentValues,"UVersion_DESCR =? ",
            new String[]{String.valueOf(uv.getDescr())});
    this.closeDatabase();
    return (result > 0);
}
public List<UVersions> getUVersions()
{
    // Lists the stored update timestamps, newest UVersion_ID first.
    List<UVersions> temp = new ArrayList<UVersions>();
    SQLiteDatabase db = this.openDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    // The second element holds two columns, so index 1 is UVersion_LASTUPDATE and index 2 is
    // UVersion_LASTUPDATELONG.
    String[] sqlSelect = {"[UVersion_DESCR]","[UVersion_LASTUPDATE],[UVersion_LASTUPDATELONG]"};
    String sqlTables = "[UVersions]";
    qb.setTables(sqlTables);
    Cursor c = qb.query(db, sqlSelect, null, null, null, null, "UVersion_ID desc");
    while (c.moveToNext())
    {
        UVersions uv = new UVersions();
        uv.setDescr(c.getString(0));// Descr
        // Only the long timestamp at index 2 is copied; UVersion_LASTUPDATE is read but not used.
        uv.setLASTUPDATE(c.getLong(2));// Lastupdate
        temp.add(uv);
    }
    c.close();
    this.closeDatabase();
    return temp;
}

public long getUVersionsNumber()
{
    // Adds up the long timestamps of all rows into one number, so a change in any row changes the
    // total: the values 100, 250 and 50 give 400.
    List<UVersions> temp = new ArrayList<UVersions>();
    SQLiteDatabase db = this.openDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    String[] sqlSelect = {"[UVersion_DESCR]","[UVersion_LASTUPDATE],[UVersion_LASTUPDATELONG]"};
    String sqlTables = "[UVersions]";
    qb.setTables(sqlTables);
    long result = 0;
    Cursor c = qb.query(db, sqlSelect, null, null, null, null, null);
    while (c.moveToNext())
    {
        result += c.getLong(2);
    }
    c.close();
    this.closeDatabase();
    return result;
}

/**
 * Replaces the whole ROUTES table with the rows in values, written as "(...),(...)" without the
 * VALUES keyword, and inserted in batches.
 */
public boolean insertOrUpdateRoutes(String values)
{
    SQLiteDatabase db = this.openDatabase();

    try {
        // The delete and all inserts share one transaction, so either the new table is complete or
        // the old rows stay.
        db.beginTransaction();
        db.execSQL("DELETE FROM ROUTES;");
        boolean finished = false;
        while (!finished) {
            // A batch ends at the "),(" separator whose index MyUtils.nthOccurrence returns for
            // the count 499; -1 means the rest fits in one last statement.
            int index1 = MyUtils.nthOccurrence(values, "),(", 499);
            if (index1 != -1) {
                // index1 + 1 keeps the closing ")" of the last tuple in the batch, so
                // "(1,2),(3,4)" split at index 4 gives "(1,2)".
                String temp = values.substring(0, index1 + 1);
                db.execSQL("insert into ROUTES(route_id,line_id,route_descr,route_descr_eng,route_type,route_distance) values " + temp);
                // index1 + 2 skips ")," so the rest starts at the next "(".
                values = values.substring(index1 + 2, values.length());
            }
            else {
                db.execSQL("insert into ROUTES(route_id,line_id,route_descr,route_descr_eng,route_type,route_distance) values " + values);
                finished = true;
            }
        }
        // Marks the transaction for commit; it is reached only when no statement threw.
        db.setTransactionSuccessful();
                            }
    catch (SQLException e) {
        // A failed statement is reported to Crashlytics and logged, and false is returned once the
        // finally block has run.
        FirebaseCrashlytics.getInstance().recordException(e);
        Log.d("DatabaseManager", e.toString());
        return false;
    }
    finally {
        // endTransaction commits only if setTransactionSuccessful ran; after an exception it rolls
        // back, including the DELETE.
        db.endTransaction();
        this.closeDatabase();
        }
    return true;
}
/**
 * Replaces RoutesStops, which feeds the stop-to-route lookups and getRouteStop, with the same
 * batched, all-or-nothing scheme.
 */
public boolean insertOrUpdateRouteStops(String values)
{
    SQLiteDatabase db = openDatabase();
    try {
        db.beginTransaction();
        db.execSQL("DELETE FROM RoutesStops;");
        boolean finished = false;
        while (!finished) {
            int index1 = MyUtils.nthOccurrence(values, "),(", 499);
            if (index1 != -1) {
                String temp = values.substring(0, index1 + 1);
                // Column order in each tuple: RoutesStop_ID, route_id, stop_id, RoutesStop_Order.
                db.execSQL("insert into RoutesStops(RoutesStop_ID,route_id,stop_id,RoutesStop_Order) values " + temp);
                values = values.substring(index1+2, values.length());
            } else {
                db.execSQL("insert into RoutesStops(RoutesStop_ID,route_id,stop_id,RoutesStop_Order) values " + values);
                finished = true;
            }
        }
        db.setTransactionSuccessful();
    }
    catch (SQLException e)
    {
        FirebaseCrashlytics.getInstance().recordException(e);
        Log.d("DatabaseManager",e.toString());
        // The early return still passes through finally, which rolls the transaction back and
        // releases the database.
        return false;
    }
    finally
    {
        db.endTransaction();
        this.closeDatabase();
    }
    return true;
}

/**
 * Replaces MASTERLINES, read by the getMasterLine methods, from tuples of ml_id, ml_code,
 * ml_descr, ml_descr_eng and ml_complex.
 */
public boolean insertOrUpdateMASTERLINES(String values)
{
    SQLiteDatabase db = this.openDatabase();

    try {
        db.beginTransaction();
        db.execSQL("DELETE FROM MASTERLINES;");
        boolean finished = false;
        while (!finished) {
            int index1 = MyUtils.nthOccurrence(values, "),(", 499);
            if (index1 != -1) {
                String temp = values.substring(0, index1 + 1);
                db.execSQL("insert into MASTERLINES([ml_id],[ml_code],[ml_descr],[ml_descr_eng],[ml_complex]) values " + temp);
                values = values.substring(index1+2, values.length());
            } else {
                db.execSQL("insert into MASTERLINES([ml_id],[ml_code],[ml_descr],[ml_descr_eng],[ml_complex])" +
                        "  values " + values);
                finished = true;
            }
        }
        db.setTransactionSuccessful();
    }
    catch (SQLException e)
    {
        FirebaseCrashlytics.getInstance().recordException(e);
        Log.d("DatabaseManager",e.toString());
        return false;
    }
    finally
    {
        // Without setTransactionSuccessful, this rolls back and the earlier master lines remain.
        db.endTransaction();
        this.closeDatabase();
    }
    return true;
}
/**
 * Replaces MASTERLINESDetails, the link of lines to master lines that most line and route queries
 * join on; tuples are mld_id, ml_id, line_id, mld_master.
 */
public boolean insertOrUpdateMASTERLINESDetails(String values)
{
    SQLiteDatabase db = this.openDatabase();

    try {
        db.beginTransaction();
        db.execSQL("DELETE FROM MASTERLINESDetails;");
        boolean finished = false;
        while (!finished) {
            int index1 = MyUtils.nthOccurrence(values, "),(", 499);
            if (index1 != -1) {
                String temp = values.substring(0, index1 + 1);
                // mld_master is the flag that getLines() requires to be 1 and that
                // getLines(MasterLine) sorts on.
                db.execSQL("insert into MASTERLINESDetails([mld_id],[ml_id],[line_id],[mld_master]) values " + temp);
                values = values.substring(index1+2, values.length());
            } else {
                db.execSQL("insert into MASTERLINESDetails([mld_id],[ml_id],[line_id],[mld_master])" +
                        "  values " + values);
                finished = true;
            }
        }
        db.setTransactionSuccessful();
    }
    catch (SQLException e)
    {
        FirebaseCrashlytics.getInstance().recordException(e);
        Log.d("DatabaseManager",e.toString());
        return false;
    }
    finally
    {
        db.endTransaction();
        this.closeDatabase();
    }
    return true;
}

/**
 * Replaces SchedSeries; the third value, ml_code, is the number that getSchedules(int,int,Lines)
 * compares with master-line IDs.
 */
public boolean insertOrUpdateSchedSeries(String values)
{
    SQLiteDatabase db = this.openDatabase();

    try {
        db.beginTransaction();
        db.execSQL("DELETE FROM SchedSeries;");
        boolean finished = false;
        while (!finished) {
            int index1 = MyUtils.nthOccurrence(values, "),(", 499);
            if (index1 != -1) {
                String temp = values.substring(0, index1 + 1);
                db.execSQL("insert into SchedSeries([sds_id],[sds_code],[ml_code]) values " + temp);
                values = values.substring(index1+2, values.length());
            } else {
                db.execSQL("insert into SchedSeries([sds_id],[sds_code],[ml_code])" +
                        "  values " + values);
                finished = true;
            }
        }
        db.setTransactionSuccessful();
    }
    catch (SQLException e)
    {
        FirebaseCrashlytics.getInstance().recordException(e);
        Log.d("DatabaseManager",e.toString());
        return false;
    }
    finally
    {
        db.endTransaction();
        this.closeDatabase();
    }
    return true;
}

/**
 * Replaces SchedLineCats, the link of master lines to schedule categories, from tuples of ml_id,
 * sdc_id and month_valid.
 */
public boolean insertOrUpdateSchedLineCats(String values)
{
    SQLiteDatabase db = this.openDatabase();

    try {
        db.beginTransaction();
        db.execSQL("DELETE FROM SchedLineCats;");
        boolean finished = false;
        while (!finished) {
            int index1 = MyUtils.nthOccurrence(values, "),(", 499);
            if (index1 != -1) {
                String temp = values.substring(0, index1 + 1);
                // The category readers take their month mask from SchedCats.sdc_monthvalid, not
                // from month_valid stored here.
                db.execSQL("insert into SchedLineCats([ml_id],[sdc_id],[month_valid]) values " + temp);
                values = values.substring(index1+2, values.length());
            } else {
                db.execSQL("insert into SchedLineCats([ml_id],[sdc_id],[month_valid])" +
                        "  values " + values);
                finished = true;
            }
        }
        db.setTransactionSuccessful();
    }
    catch (SQLException e)
    {
        FirebaseCrashlytics.getInstance().recordException(e);
        Log.d("DatabaseManager",e.toString());
        return false;
    }
    finally
    {
        db.endTransaction();
        this.closeDatabase();
    }
    return true;
}
/**
 * Replaces SchedEntries, the timetable rows, from 16-value tuples that hold both directions side
 * by side.
 */
public boolean insertOrUpdateSchedEntries(String values)
{
    SQLiteDatabase db = this.openDatabase();

    try {
        db.beginTransaction();
        db.execSQL("DELETE FROM SchedEntries;");
        boolean finished = false;
        while (!finished) {
            int index1 = MyUtils.nthOccurrence(values, "),(", 499);
            if (index1 != -1) {
                String temp = values.substring(0, index1 + 1);
                // The "1" and "2" column groups (line, kp, start, end, sort, descr) are the pairs
                // that the schedule readers pick by direction number.
                db.execSQL("insert into SchedEntries(" +
                        "[sde_id],"+
                        "[sdc_id],"+
                        "[sds_id],"+
                        "[sde_aa],"+
                        "[sde_line1],"+
                        "[sde_kp1],"+
                        "[sde_start1],"+
                        "[sde_end1],"+
                        "[sde_line2],"+
                        "[sde_kp2],"+
                        "[sde_start2],"+
                        "[sde_end2],"+
                        "[sde_sort],"+
                        "[sde_sort2],"+
                        "[sde_descr1],"+
                        "[sde_descr2]) values " + temp);
                values = values.substring(index1+2, values.length());
            } else {
                db.execSQL("insert into SchedEntries(" +
                        "[sde_id],"+
                        "[sdc_id],"+
                        "[sds_id],"+
                        "[sde_aa],"+
                        "[sde_line1],"+
                        "[sde_kp1],"+
                        "[sde_start1],"+
                        "[sde_end1],"+
                        "[sde_line2],"+
                        "[sde_kp2],"+
                        "[sde_start2],"+
                        "[sde_end2],"+
                        "[sde_sort],"+
                        "[sde_sort2],"+
                        "[sde_descr1],"+
                        "[sde_descr2])" +
                        "  values " + values);
                finished = true;
            }
        }
        db.setTransactionSuccessful();
    }
    catch (SQLException e)
    {
        FirebaseCrashlytics.getInstance().recordException(e);
        Log.d("DatabaseManager",e.toString());
        return false;
    }
    finally
    {
        db.endTransaction();
        this.closeDatabase();
    }
    return true;
}
/**
 * Replaces SchedCats, whose weekly and monthly '0'/'1' masks decide which categories the readers
 * treat as valid.
 */
public boolean insertOrUpdateSchedCats(String values)
{
    SQLiteDatabase db = this.openDatabase();

    try {
        db.beginTransaction();
        db.execSQL("DELETE FROM SchedCats;");
        boolean finished = false;
        while (!finished) {
            int index1 = MyUtils.nthOccurrence(values, "),(", 499);
            if (index1 != -1) {
                String temp = values.substring(0, index1 + 1);
                // sdc_weekvalid needs 7 characters and sdc_monthvalid 12, because the readers
                // index into them by weekday and month.
                db.execSQL("insert into SchedCats(" +
                        "[sdc_id],"+
                        "[sdc_descr],"+
                        "[sdc_descr_eng],"+
                        "[sdc_weekvalid]," +
                        "[sdc_monthvalid]) values " + temp);
                values = values.substring(index1+2, values.length());
            } else {
                db.execSQL("insert into SchedCats(" +
                        "[sdc_id],"+
                        "[sdc_descr],"+
                        "[sdc_descr_eng],"+
                        "[sdc_weekvalid]," +
                        "[sdc_monthvalid])" +
                        "  values " + values);
                finished = true;
            }
        }
        db.setTransactionSuccessful();
    }
    catch (SQLException e)
    {
        FirebaseCrashlytics.getInstance().recordException(e);
        Log.d("DatabaseManager",e.toString());
        return false;
    }
    finally
    {
        db.endTransaction();
        this.closeDatabase();
    }
    return true;
}
/**
 * Replaces STOPS from 13-value tuples; the terminal columns use '|' separators, which the readers
 * turn into commas.
 */
public boolean insertOrUpdateStops(String values)
{
    SQLiteDatabase db = this.openDatabase();

    try {
        db.beginTransaction();
        db.execSQL("DELETE FROM STOPS;");
        boolean finished = false;
        while (!finished) {
            int index1 = MyUtils.nthOccurrence(values, "),(", 499);
            if (index1 != -1) {
                String temp = values.substring(0, index1 + 1);
                // Column order here differs from the readers' SELECT lists, so each tuple must
                // follow this list: ID, code, descr, descr_eng, street, street_eng, heading, lng,
                // lat, type, amea, then the two terminal texts.
                db.execSQL("insert into STOPS(" +
                        "[Stop_ID],"+
                        "[Stop_Code],"+
                        "[Stop_Descr],"+
                        "[Stop_Descr_Eng],"+
                        "[Stop_Street],"+
                        "[Stop_Street_Eng],"+
                        "[Stop_Heading]," +
                        "[Stop_Lng]," +
                        "[Stop_Lat]," +
                        "[Stop_Type]," +
                        "[Stop_Amea]," +
                        "[Stop_To_Terminal]," +
                        "[Stop_To_Terminal_Eng])" +
                        " values " + temp);
                values = values.substring(index1+2, values.length());
            } else {
                db.execSQL("insert into STOPS(" +
                        "[Stop_ID],"+
                        "[Stop_Code],"+
                        "[Stop_Descr],"+
                        "[Stop_Descr_Eng],"+
                        "[Stop_Street],"+
                        "[Stop_Street_Eng],"+
                        "[Stop_Heading]," +
                        "[Stop_Lng]," +
                        "[Stop_Lat]," +
                        "[Stop_Type]," +
                        "[Stop_Amea]," +
                        "[Stop_To_Terminal]," +
                        "[Stop_To_Terminal_Eng])" +
                        " values " + values);
                finished = true;
            }
        }
        db.setTransactionSuccessful();
    }
    catch (SQLException e)
    {
        FirebaseCrashlytics.getInstance().recordException(e);
        Log.d("DatabaseManager",e.toString());
        return false;
    }
    finally
    {
        db.endTransaction();
        this.closeDatabase();
    }
    return true;
}
    /**
     * Replaces LINES from tuples of ID, code, two descriptions and fourteen route IDs, two for
     * each of the seven days.
     */
    public boolean insertOrUpdateLines(String values)
{
    SQLiteDatabase db = this.openDatabase();

    try {
        db.beginTransaction();
        db.execSQL("DELETE FROM LINES;");
        boolean finished = false;
        while (!finished) {
            int index1 = MyUtils.nthOccurrence(values, "),(", 499);
            if (index1 != -1) {
                String temp = values.substring(0, index1 + 1);
                // Seven days times two give the fourteen Route_ID_DAYn_m columns, so each tuple
                // holds 18 values.
                db.execSQL("insert into LINES(" +
                        "[Line_ID],"+
                        "[Line_Code]," +
                        "[Line_Descr]," +
                        "[Line_Descr_Eng]" +"  ,[" +
                        "Route_ID_DAY1_1]" +",[Route_ID_DAY1_2],"+
                        "[Route_ID_DAY2_1],[Route_ID_DAY2_2],"+
                        "[Route_ID_DAY3_1],[Route_ID_DAY3_2],"+
                        "[Route_ID_DAY4_1],[Route_ID_DAY4_2]      ,"+
                        "[Route_ID_DAY5_1]      ,[Route_ID_DAY5_2]      ,"+
                        "[Route_ID_DAY6_1]      ,[Route_ID_DAY6_2]      ,"+
                        "[Route_ID_DAY7_1]      ,[Route_ID_DAY7_2]) values " + temp);
                values = values.substring(index1+2, values.length());
            } else {
                db.execSQL("insert into LINES(" +
                        "[Line_ID],"+
                        "[Line_Code]," +
                        "[Line_Descr]," +
                        "[Line_Descr_Eng]" +"  ,[" +
                        "Route_ID_DAY1_1]" +"      ,[Route_ID_DAY1_2]      ,"+
                        "[Route_ID_DAY2_1]      ,[Route_ID_DAY2_2]      ,"+
                        "[Route_ID_DAY3_1]      ,[Route_ID_DAY3_2]      ,"+
                        "[Route_ID_DAY4_1]      ,[Route_ID_DAY4_2]      ,"+
                        "[Route_ID_DAY5_1]      ,[Route_ID_DAY5_2]      ,"+
                        "[Route_ID_DAY6_1]      ,[Route_ID_DAY6_2]      ,"+
                        "[Route_ID_DAY7_1]      ,[Route_ID_DAY7_2]) values " + values);
                finished = true;
            }
        }
        db.setTransactionSuccessful();
    }
    catch (SQLException e)
    {
        FirebaseCrashlytics.getInstance().recordException(e);
        Log.d("DatabaseManager",e.toString());
        return false;
    }
    finally
    {
        db.endTransaction();
        this.closeDatabase();
    }
    return true;
}

/**
 * Same update-only rule as updateUVersions(UVersions): the row is matched by descr and given the
 * new long timestamp, and false is returned when no row matched.
 */
public boolean updateUVersions(String descr,long LastUpdate) {
    SQLiteDatabase db = this.openDatabase();
    ContentValues contentValues = new ContentValues();
        contentValues.put("UVersion_DESCR", descr);
        contentValues.put("UVersion_LASTUPDATELONG", LastUpdate);

        int result = db.update("UVersions",contentValues,"UVersion_DESCR =? ",
        new String[]{String.valueOf(descr)});
        this.closeDatabase();
        return (result > 0);
    }
}
