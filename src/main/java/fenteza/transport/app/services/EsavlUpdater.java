/*
 * Runs one data-update pass per queued work item. It reads the local version list, fetches the
 * server's version list over Volley, pairs entries by description whose timestamps differ, and
 * downloads each changed data set. Each downloaded body is written to the database by an
 * AsyncDBUpdateData task, while numberOfItemsToUpdate counts the downloads still outstanding.
 * Every failure or finished task lowers that count and calls ckeckUpdateProcess, which at zero
 * posts the outcome on EventBus, schedules the next exact alarm and releases the run. onHandleWork
 * blocks on a CountDownLatch that only endUpdate opens, so the work stays alive while the
 * callbacks run.
 */
package fenteza.transport.app.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.events.EsavlUpdateEvents;
import fenteza.transport.app.helpers.DateHelpers;
import fenteza.transport.app.helpers.NetworkHelpers;
import fenteza.transport.app.helpers.NumbersHelper;
import fenteza.transport.app.model.UVersions;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.model.data.LocalPrefs;
import fenteza.transport.app.network.Api;
import fenteza.transport.app.network.VolleyRequestSingletton;
import fenteza.transport.app.receivers.NetworkChangeReceiver;
import fenteza.transport.app.receivers.UpdateAlarmReceiver;

import utils.GZipRequest;
import utils.MyUtils;

/**
 * A {@link JobIntentService} that compares the local data versions with the web versions,
 * downloads the changed data sets and schedules the next update.
 */
public class EsavlUpdater extends JobIntentService {
    private final String TAG = this.getClass().getSimpleName();
    public static final String NOTIFICATION_CHANNEL_ID = "UpdateNotificationChannel";
    public static final String EXTRA_PARAM_NAME = "action";
    public static final String EXTRA_PARAM_VALUE = "update";
    // Unique job ID for this service
    static final int JOB_ID = 1;
    /**
     * Minutes to postpone the next check when the database is not ready or retrieving the web versions fails.
     */
    private static final int SHORT_POSTPONE_MINUTES = 1;
    private static final int NOTIFICATION_ID = 1;
    private static final int REQUEST_UPDATE = 2;
    /**
     * Application context taken in onHandleWork; passed to Volley, DatabaseManager and each
     * AsyncDBUpdateData task.
     */
    Context context;
    private DatabaseManager db;
    private ApplicationController myApp;
    /**
     * Read from the database in start and kept here so the versions response callback can compare
     * against it.
     */
    List<UVersions> localVersions;
    public static final String ALARM_INTENT_ACTION = "Esavl.Update";
    /**
     * Counts data sets that failed in this run, whether by network error, a false result from the
     * database insert or an exception. Any value above zero makes ckeckUpdateProcess report
     * failure and retry in 90 to 140 minutes.
     */
    private int numberOfItemsFailedToUpdate;
    /**
     * Set by compareLocalVersionsWithWeb. When a run finishes without failures, it decides whether
     * the updated-and-completed event is posted.
     */
    boolean needsUpdate=false;
    UpdateCause updateCause;
    /**
     * Outstanding downloads. Raised once per request queued in updateDB, and lowered once per
     * request when its error handler runs or its database task finishes or is cancelled.
     * ckeckUpdateProcess finishes the run only when it is zero.
     */
    int numberOfItemsToUpdate;
    /**
     * Each field below holds the last database task started for one data set. schedLineCatsAsyncDB
     * is overwritten when line categories are fetched more than once in a run.
     */
    AsyncDBUpdateData linesAsyncDB;
    AsyncDBUpdateData stopsAsyncDB;
    AsyncDBUpdateData routesAsyncDB;
    AsyncDBUpdateData routeDetailsAsyncDB;
    AsyncDBUpdateData schedseriesAsyncDB;
    AsyncDBUpdateData schedEntriesAsyncDB;
    AsyncDBUpdateData schedMasterlinesAsyncDB;
    AsyncDBUpdateData schedMasterlinesDetailsAsyncDB;
    AsyncDBUpdateData schedLineCatsAsyncDB;
    AsyncDBUpdateData routeStopsAsyncDB;
    AsyncDBUpdateData schedCatsAsyncDB;
    /**
     * Pairs a local version entry with the web entry of the same description whose timestamp
     * differs. updateDB uses the local one to choose the data set and hands the web one on, so
     * after a successful insert the database stores the web timestamp.
     */
    private static class Versions{
        UVersions localVersion;
        UVersions webVersion;
        Versions(UVersions v1,UVersions v2)
        {
            localVersion = v1;
            webVersion=v2;
        }

    }

    /**
     * Queues one run. The extras are read back later: cause in onHandleWork, manual in start and
     * checkWifiToContinue, and onlyCheckIfNeedToUpdate in calledOnlyToCheckIfUpdatesAreNeeded and
     * setUpdatesNeeded. All work shares JOB_ID, and JobIntentService handles queued work one item
     * at a time, so a second run starts only after the first one's latch opens.
     */
    public static void enqueueWork(Context context, UpdateCause cause,boolean manual, boolean onlyCheckIfNeedToUpdate) {
        Intent intent = new Intent();
        intent.putExtra("cause",cause);
        intent.putExtra("manual",manual);
        intent.putExtra("onlyCheckIfNeedToUpdate", onlyCheckIfNeedToUpdate);
        enqueueWork(context, EsavlUpdater.class, JOB_ID, intent);
    }

    /**
     * Intent of the work being handled; its extras steer the auto-update, Wi-Fi and check-only
     * decisions.
     */
    Intent intent;
    /**
     * Opened by endUpdate. onHandleWork waits on it so the work item does not finish while Volley
     * and AsyncTask callbacks are still pending.
     */
    private CountDownLatch updateEnded;

    /**
     * Runs on the JobIntentService worker thread and returns only after endUpdate opens the latch.
     * The same service instance can handle several queued works in turn, so every per-run field is
     * set again here before start.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.i(TAG,"onCreate");
        context=getApplicationContext();
        this.intent=intent;
        db= DatabaseManager.getInstance(context);
        myApp = ApplicationController.getInstance(null);
        updateCause = (UpdateCause)intent.getSerializableExtra("cause");
        // Each work counts its own items.
        numberOfItemsToUpdate = 0;
        numberOfItemsFailedToUpdate = 0;
        // A fresh latch per work, since a latch that has been counted down cannot be reset.
        updateEnded = new CountDownLatch(1);
        // start only queues the versions request. The rest of the update runs later, in the Volley
        // callbacks, and the work waits until it ends.
        start();
        try {
            updateEnded.await();
        } catch (InterruptedException e) {
            // An interrupt is only logged; returning from onHandleWork ends the work item.
            Log.d(TAG, e.toString());
        }

    }

    /**
     * Every way a run ends comes here: the work waiting in onHandleWork returns and the service
     * stops.
     */
    private void endUpdate() {
        // countDown on a latch that is already open does nothing, so a second call in the same run
        // changes nothing here.
        updateEnded.countDown();
        stopSelf();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "EsavlUpdater service destroyed");
    }

    /**
     * Starting the service: reads the local versions, checks the network and requests the web versions.
     *
     */
    public void start()
    {
        // Runs on the worker thread up to the point where the versions request is queued. Every
        // early exit below calls endUpdate itself, so the waiting onHandleWork is released.
        LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL Service Started");
        Log.i(TAG,"EsavlUpdater started, cause : "+ updateCause);
        // With auto update turned off, only a manual run goes on. Any other run posts a completed
        // event and ends without scheduling another alarm.
        if(!LocalPrefs.getauto_update_enabled(getApplicationContext()))
        {
            if(!(this.intent != null && this.intent.getExtras() != null && this.intent.getExtras().getBoolean("manual"))) {
                LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(), "ESAVL auto_update_disabled");
                EsavlUpdateEvents esavlevents = new EsavlUpdateEvents();
                esavlevents.setCompleted(true);
                EventBus.getDefault().post(esavlevents);
                endUpdate();
                return;
            }
        }
        LocalPrefs.getLast_updated_at(getApplicationContext());
        DateHelpers.getCurrentDay();
        try {
            // A read failure means the database is not usable yet, so a retry is scheduled one
            // minute later instead of the usual 90 to 140 minutes.
            localVersions = db.getUVersions();
        }catch (Exception e)
        {

            postponeUpdate(SHORT_POSTPONE_MINUTES);
            error_in_service();
            LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL service database not ready");
            endUpdate();
            return;
        }
        // Without a network, the next try is scheduled in 90 to 140 minutes and the
        // NetworkChangeReceiver component is switched on. DONT_KILL_APP keeps the app process
        // alive while that component state changes.
        if(!MyUtils.getInstance(this).isNetworkAvailable(this)) {
            setAlarmForEsavlUpdater(false);
            error_in_service();
            LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL no internet");
            LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"Enabling netowrk changed receiver");
            ComponentName androidReceiver = new ComponentName(this, NetworkChangeReceiver.class);
            PackageManager pm = getApplicationContext().getPackageManager();
            pm.setComponentEnabledSetting(androidReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    , PackageManager.DONT_KILL_APP);
            endUpdate();
            return;
        }
        //////////////// getUVersions Request ////////
        LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"?act=getUVersions start");
        // The server is expected to answer with a JSON array of objects, each holding UV_DESCR and
        // UV_LASTUPDATELONG. On success the callback hands both lists to updateIfNeeded, which
        // decides whether the run ends at once or after the downloads.
        StringRequest getUVersions = new StringRequest(Api.WebServer + "?act=getUVersions", new Response.Listener<String>() {
            public void onResponse(String response) {

                try{

                    LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"?act=getUVersions received");

                    JSONArray jsonarray = new JSONArray(response);
                    List<UVersions> webVersions = new ArrayList<>();
                    // Each element becomes a UVersions with only description and timestamp filled
                    // in. An empty array yields no pairs, so no download happens.
                    for (int i = 0; i < jsonarray.length(); i++) {

                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        UVersions version = new UVersions();
                        version.setLASTUPDATE(jsonobject.getLong("UV_LASTUPDATELONG"));
                        version.setDescr(jsonobject.getString("UV_DESCR"));
                        webVersions.add((version));
                    }
                    // Reached only after the whole array parsed, so a malformed reply leaves this
                    // preference unchanged.
                    LocalPrefs.setLongCheckForUpdate(getApplicationContext());
                    updateIfNeeded(webVersions,localVersions);
                }
                catch(Throwable e)
                {

                    // Any parse failure, including a missing key, schedules a retry in one minute
                    // and ends the run, the same as a network error below.
                    Log.d(TAG,"Failed to retrieve web versions");
                    postponeUpdate(SHORT_POSTPONE_MINUTES);
                    error_in_service();
                    endUpdate();
                }
            }
        }, new Response.ErrorListener(){
            // Volley calls this once its retry policy gives up. The run ends with a retry one
            // minute later.
            @Override
            public void onErrorResponse(VolleyError e){
                e.printStackTrace();
                error_in_service();
                postponeUpdate(SHORT_POSTPONE_MINUTES);
                endUpdate();
            }
        });
        // The tag lets the Volley queue cancel this request together with others tagged the same
        // way.
        getUVersions.setTag("updateData");
        getUVersions.setRetryPolicy(VolleyRequestSingletton.getDefaultRetryPolicy());
        VolleyRequestSingletton.getInstance(context).addToRequestQueue(getUVersions);
    }

    /**
     * Only posts a failed event; callers schedule the retry and call endUpdate themselves.
     */
    public void error_in_service()
    {
        EsavlUpdateEvents esavlevents = new EsavlUpdateEvents();
        esavlevents.setFailed(true);
        EventBus.getDefault().post(esavlevents);
    }

    /**
     * Check Wifi state here because we know if updates are needed.
     * @return true if the update may continue
     */
    private boolean checkWifiToContinue() {
        // A manual run skips the Wi-Fi rule. Otherwise, with the Wi-Fi-only preference set and
        // Wi-Fi off, it schedules a retry in 90 to 140 minutes and ends the run before returning
        // false.
        if(!(intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("manual"))) {
            if (LocalPrefs.getAuto_update_enabled_only_wifi(getApplicationContext()) && !NetworkHelpers.wifiState(getApplicationContext())) {
                setAlarmForEsavlUpdater(false);
                LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(), "Auto update enabled, but wifi is closed, so i am gonna try later.");
                Log.d(TAG, "Auto update enabled, but wifi is closed, so i am gonna try later.");
                endUpdate();
                return false;
            }
        }
        Log.d(TAG,"CheckWifi completed, continuing with update");
        return true;
    }


    /**
     * True only when the run was queued with onlyCheckIfNeedToUpdate; such a run reports whether
     * updates exist and downloads nothing.
     */
    private boolean calledOnlyToCheckIfUpdatesAreNeeded(){
        return  intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("onlyCheckIfNeedToUpdate");
    }

    /**
     * Checking versions of local db with the web and updating database if necessary.
     *
     * @param webVersions web versions
     * @param localVersions local versions
     *
     */
    private void updateIfNeeded(List<UVersions> webVersions, List<UVersions> localVersions) {
        // There are three outcomes. A check-only run posts needsUpdate and ends. A full run
        // downloads the changed sets unless the Wi-Fi rule stops it. With nothing changed, the run
        // records the check and schedules the next daily alarm.
        List<Versions> versions = compareLocalVersionsWithWeb(webVersions, localVersions);
        if(needsUpdate )  {
            if(calledOnlyToCheckIfUpdatesAreNeeded()){
                setUpdatesNeeded();
            } else if(checkWifiToContinue()){
                updateDB(versions);
            } else {
                endUpdate();
            }
        }
        else {
            setUpdatesNotNeeded();
        }
    }

    private void setUpdatesNotNeeded(){
        Log.d(TAG, "Updates not needed");
        EsavlUpdateEvents esavlupdateevents = new EsavlUpdateEvents();
        esavlupdateevents.setNotNeedUpdate(true);
        EventBus.getDefault().post(esavlupdateevents);
        LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL doesn't need update");
        // With nothing queued, this records the check and schedules the next daily update.
        ckeckUpdateProcess();
    }

    /**
     * Posts needsUpdate and ends the run only for a check-only run. For any other run it returns
     * without posting or ending.
     */
    private void setUpdatesNeeded(){
        Log.d(TAG, "Checked and updates are needed");
        if(!(intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("onlyCheckIfNeedToUpdate"))) {
            return;
        }
        EsavlUpdateEvents esavlupdateevents = new EsavlUpdateEvents();
        esavlupdateevents.setNeedsUpdate(true);
        EventBus.getDefault().post(esavlupdateevents);
        LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"Check if need update and informed user");
        endUpdate();
    }


    /**
     * needsUpdate is reset first so a value from an earlier work on this instance cannot carry
     * over. Each local entry is matched against every web entry by exact description, so a
     * description present only on the server is ignored and one listed twice on the server yields
     * two pairs. Example: local LINES with LASTUPDATE 100 and web LINES with 200 gives one pair
     * and needsUpdate true.
     */
    private List<Versions> compareLocalVersionsWithWeb(List<UVersions> webVersions,List<UVersions> localVersions) {
        // Compare local and web dates and collect the entries that differ
        needsUpdate = false;
        List<Versions> versions = new ArrayList<Versions>();
        Log.d(TAG,"compareLocalVersionsWithWeb");
        for (UVersions localVersion : localVersions) {
            for (UVersions webVersion : webVersions) {
                if (localVersion.getDescr().compareTo(webVersion.getDescr()) == 0) {
                    // Any difference counts, not only a newer server value, so a server timestamp
                    // older than the local one also triggers a download.
                    if (localVersion.getLASTUPDATE() != webVersion.getLASTUPDATE()) {
                        versions.add(new Versions(localVersion, webVersion));
                        needsUpdate = true;
                    }
                }
            }
        }

        return versions;
    }

    //////////////// Update Database   ////////
    private void updateDB(List<Versions> versions) {

        // Queues one download per changed pair, chosen by the local description, and counts each
        // queued request; descriptions not listed here queue nothing. ckeckUpdateProcess ends the
        // run once the count is zero, so the count must cover every queued request before any
        // response lowers it.
        UVersions sub_uv;
        UVersions webversion;

        Log.d(TAG,"Updating Database...");
        for (Versions versionsObj: versions) {
            sub_uv=versionsObj.localVersion;
            webversion=versionsObj.webVersion;
            if(sub_uv.getDescr().compareTo("LINES")==0){
                Log.d(TAG, "need to update Lines");
                updateLines(webversion);
                numberOfItemsToUpdate++;
            }

            else if(sub_uv.getDescr().compareTo("STOPS")==0){
                Log.d(TAG, "need to update Stops");
                updateStops(webversion);
                numberOfItemsToUpdate++;
            }
            else if(sub_uv.getDescr().compareTo("ROUTES")==0){
                Log.d(TAG, "need to update Routes");
                updateRoutes(webversion);
                numberOfItemsToUpdate++;
            }
            else if(sub_uv.getDescr().compareTo("ROUTE STOPS")==0){
                Log.d(TAG, "need to update ROUTE STOPS");
                updateRouteStops(webversion);
                numberOfItemsToUpdate++;
            } else if(sub_uv.getDescr().compareTo("MASTERLINES")==0){
                Log.d(TAG, "need to update " + sub_uv.getDescr());
                updateMasterlines(webversion);
                numberOfItemsToUpdate++;
            }
            else if(sub_uv.getDescr().compareTo("MASTERLINES_DETAIL")==0){
                Log.d(TAG, "need to update " + sub_uv.getDescr());
                updateMasterlinesDetails(webversion);
                numberOfItemsToUpdate++;
            }
            else if(sub_uv.getDescr().compareTo("SCHED_CATS")==0){
                Log.d(TAG, "need to update " + sub_uv.getDescr());
                updateSchedCats(webversion);
                numberOfItemsToUpdate++;
                // A change to SCHED_CATS, SCHED_SERIES or SCHED_ENTRIES also refetches
                // SCHED_LINE_CATS, under a built version entry with a fixed LASTUPDATE that
                // doInBackground later stores. Example: if SCHED_CATS and SCHED_ENTRIES both
                // changed, four requests are queued, two of them for line categories, and the
                // count reaches 4.
                UVersions sched_line_cats_version=new UVersions();
                sched_line_cats_version.setDescr("SCHED_LINE_CATS");
                sched_line_cats_version.setLASTUPDATE(1111111111L);
                Log.d(TAG, "need to update SchedLineCats ");
                updateSchedLineCats(sched_line_cats_version);
                numberOfItemsToUpdate++;
            }
            else if(sub_uv.getDescr().compareTo("SCHED_SERIES")==0){
                Log.d(TAG, "need to update " + sub_uv.getDescr());
                updateSchedSeries(webversion);
                numberOfItemsToUpdate++;
                UVersions sched_line_cats_version=new UVersions();
                sched_line_cats_version.setDescr("SCHED_LINE_CATS");
                sched_line_cats_version.setLASTUPDATE(1111111111L);
                Log.d(TAG, "need to update SchedLineCats ");
                updateSchedLineCats(sched_line_cats_version);
                numberOfItemsToUpdate++;
            }
            else if(sub_uv.getDescr().compareTo("SCHED_ENTRIES")==0){
                Log.d(TAG, "need to update " + sub_uv.getDescr());
                updateSchedEntries(webversion);
                numberOfItemsToUpdate++;
                UVersions sched_line_cats_version=new UVersions();
                sched_line_cats_version.setDescr("SCHED_LINE_CATS");
                sched_line_cats_version.setLASTUPDATE(1111111111L);
                Log.d(TAG, "need to update SchedLineCats ");
                updateSchedLineCats(sched_line_cats_version);
                numberOfItemsToUpdate++;
            }

        }
        // Posted before any download completes, telling listeners an update is under way.
        EsavlUpdateEvents esavlevents = new EsavlUpdateEvents();
        esavlevents.setNeedsUpdate(true);
        EventBus.getDefault().post(esavlevents);
        LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL needsUpdate");

        // If no pair matched a known description, the count is still zero here, so the run
        // finishes right away and schedules the daily alarm.
        ckeckUpdateProcess();//this will set Alarm if all updates are done.

    }


    /**
     * Writes the request name and headers to standard output. Volley's getHeaders declares
     * AuthFailureError, which is only printed here.
     */
    void printHeaders(GZipRequest gzipRequest){
        try {
            System.out.println("Request Haders " + gzipRequest.getName()+" "+gzipRequest.getHeaders());
        } catch (AuthFailureError authFailureError) {
            authFailureError.printStackTrace();
        }
    }
    //////////////// updateRoutes  Request ////////
    private void updateRoutes(final UVersions sub_uv) {

        // Every download lowers numberOfItemsToUpdate exactly once on either path. The error
        // handler does it directly, while a successful body goes to an AsyncDBUpdateData task that
        // lowers it when it finishes or is cancelled.
        GZipRequest getRoutes = new GZipRequest("UpdateRoutes",Api.WebServer + "?act=getRoutes", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                routesAsyncDB = new AsyncDBUpdateData(context,sub_uv, response);
                routesAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Log.d(TAG,"UpdateRoutes failed " + e.getLocalizedMessage());
                e.printStackTrace();
                numberOfItemsToUpdate--;
                LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL FAILED TO UPDATE " + sub_uv.getDescr());
                numberOfItemsFailedToUpdate++;
                ckeckUpdateProcess();
            }
        });
        printHeaders(getRoutes);
        VolleyRequestSingletton.getInstance(context).addToRequestQueue(getRoutes);
    }
    //////////////// updateRouteStops   Request ////////
    private void updateRouteStops(final UVersions sub_uv) {

        // Same shape as updateRoutes, for route stops; the first GZipRequest argument only names
        // the request for printHeaders.
        GZipRequest getRouteStops = new GZipRequest("UpdateRouteStps",Api.WebServer + "?act=getRouteStops", new Response.Listener<String>() {
            public void onResponse(String response) {
                routeStopsAsyncDB = new AsyncDBUpdateData(context,sub_uv, response);
                routeStopsAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Log.d(TAG,"UpdateRouteStps failed " + e.getLocalizedMessage());
                e.printStackTrace();
                numberOfItemsToUpdate--;
                LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL FAILED TO UPDATE " + sub_uv.getDescr());
                numberOfItemsFailedToUpdate++;
                ckeckUpdateProcess();

            }
        });
        printHeaders(getRouteStops);
        VolleyRequestSingletton.getInstance(context).addToRequestQueue(getRouteStops);
    }
    //////////////// updateStops Request ////////
    private void updateStops(final UVersions sub_uv) {
        // Stops are fetched with the getStopsW action and stored by the STOPS branch of
        // doInBackground.
        GZipRequest getStopsW = new GZipRequest("UpdateStops",Api.WebServer + "?act=getStopsW", new Response.Listener<String>() {
            public void onResponse(String response) {
                stopsAsyncDB = new AsyncDBUpdateData(context,sub_uv, response);
                stopsAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Log.d(TAG,"UpdateStops failed " + e.getLocalizedMessage());
                e.printStackTrace();
                LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL FAILED TO UPDATE " + sub_uv.getDescr());
                numberOfItemsToUpdate--;
                numberOfItemsFailedToUpdate++;
                ckeckUpdateProcess();
            }
        });
        printHeaders(getStopsW);
        VolleyRequestSingletton.getInstance(context).addToRequestQueue(getStopsW);
    }
    //////////////// UPDATE LINES REQUEST //////////
    private void updateLines(final UVersions sub_uv){
        // Lines are stored by the LINES branch of doInBackground, which on success also writes
        // this web version so the next comparison sees them as current.
        GZipRequest getLines = new GZipRequest("UpdateLines",Api.WebServer + "?act=getLines", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                linesAsyncDB = new AsyncDBUpdateData(context,sub_uv, response);
                linesAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Log.d(TAG,"UpdateLines failed " + e.getLocalizedMessage());
                e.printStackTrace();
                numberOfItemsToUpdate--;
                LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL FAILED TO UPDATE " + sub_uv.getDescr());
                numberOfItemsFailedToUpdate++;
                ckeckUpdateProcess();

            }
        });
        printHeaders(getLines);
        VolleyRequestSingletton.getInstance(context).addToRequestQueue(getLines);

    }
    //////////////// UPDATE SCHED SERIES REQUEST //////////
    private void updateSchedSeries(final UVersions sub_uv){
        // Fetched when SCHED_SERIES changed; updateDB queues a line-categories request next to it.
        GZipRequest getSched_series = new GZipRequest("UpdateSchedSeries",Api.WebServer + "?act=getSched_series", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                schedseriesAsyncDB = new AsyncDBUpdateData(context,sub_uv, response);
                schedseriesAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Log.d(TAG,"UpdateSchedSeries failed " + e.getLocalizedMessage());
                e.printStackTrace();
                numberOfItemsToUpdate--;
                LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL FAILED TO UPDATE " + sub_uv.getDescr());
                numberOfItemsFailedToUpdate++;
                ckeckUpdateProcess();

            }
        });
        printHeaders(getSched_series);
        VolleyRequestSingletton.getInstance(context).addToRequestQueue(getSched_series);

    }
    //////////////// Updateschedline cats REQUEST //////////
    private void updateSchedLineCats(final UVersions sub_uv){
        // Called only with the built SCHED_LINE_CATS entry from updateDB, never with a pair from
        // the comparison, so a success stores that fixed timestamp locally.
        GZipRequest getSched_line_cats = new GZipRequest("UpdateLineCats",Api.WebServer + "?act=getSched_line_cats", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                schedLineCatsAsyncDB = new AsyncDBUpdateData(context,sub_uv, response);
                schedLineCatsAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Log.d(TAG,"UpdateLineCats failed " + e.getLocalizedMessage());
                e.printStackTrace();
                numberOfItemsToUpdate--;
                LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL FAILED TO UPDATE " + sub_uv.getDescr());
                numberOfItemsFailedToUpdate++;
                ckeckUpdateProcess();
            }
        });
        printHeaders(getSched_line_cats);
        VolleyRequestSingletton.getInstance(context).addToRequestQueue(getSched_line_cats);

    }
    //////////////// UpdateSchedEntries REQUEST //////////
    private void updateSchedEntries(final UVersions sub_uv){
        // Schedule entries use the getSched_entriesW action and the SCHED_ENTRIES branch of
        // doInBackground.
        GZipRequest getSched_entries = new GZipRequest("UpdateSchedEntries",Api.WebServer + "?act=getSched_entriesW", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                schedEntriesAsyncDB = new AsyncDBUpdateData(context,sub_uv, response);
                schedEntriesAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Log.d(TAG,"UpdateSchedEntries failed " + e.getLocalizedMessage());
                e.printStackTrace();
                numberOfItemsToUpdate--;
                LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL FAILED TO UPDATE " + sub_uv.getDescr());
                numberOfItemsFailedToUpdate++;
                ckeckUpdateProcess();
            }
        });
        printHeaders(getSched_entries);
        VolleyRequestSingletton.getInstance(context).addToRequestQueue(getSched_entries);
    }
    //////////////// UpdateSchedCats REQUEST //////////
    private void updateSchedCats(final UVersions sub_uv){
        // A failure here counts once and does not affect the line-categories request queued beside
        // it.
        GZipRequest getSched_cats = new GZipRequest("UpdateSchedCats",Api.WebServer + "?act=getSched_Cats", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                schedCatsAsyncDB = new AsyncDBUpdateData(context,sub_uv, response);
                schedCatsAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Log.d(TAG,"UpdateSchedCats failed " + e.getLocalizedMessage());
                e.printStackTrace();
                numberOfItemsToUpdate--;
                LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL FAILED TO UPDATE " + sub_uv.getDescr());
                numberOfItemsFailedToUpdate++;
                ckeckUpdateProcess();
            }
        });
        printHeaders(getSched_cats);
        VolleyRequestSingletton.getInstance(context).addToRequestQueue(getSched_cats);
    }
    //////////////// UpdateMasterlines REQUEST //////////
    private void updateMasterlines(final UVersions sub_uv){
        // Master lines; the web version passed in reaches the MASTERLINES branch of
        // doInBackground.
        GZipRequest getMaster_lines = new GZipRequest("UpdateMasterLines",Api.WebServer + "?act=getMasterlines", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                schedMasterlinesAsyncDB = new AsyncDBUpdateData(context,sub_uv, response);
                schedMasterlinesAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Log.d(TAG,"UpdateMasterLines failed " + e.getLocalizedMessage());
                e.printStackTrace();
                numberOfItemsToUpdate--;
                LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL FAILED TO UPDATE " + sub_uv.getDescr());
                numberOfItemsFailedToUpdate++;
                ckeckUpdateProcess();
            }
        });
        printHeaders(getMaster_lines);

        VolleyRequestSingletton.getInstance(context).addToRequestQueue(getMaster_lines);
    }
    //////////////// UpdateMasterlines Details REQUEST //////////
    private void updateMasterlinesDetails(final UVersions sub_uv){
        // The MASTERLINES_DETAIL description is matched both in updateDB and in doInBackground, so
        // renaming it in only one place would stop the data from being stored.
        GZipRequest getMasterlinesDetails = new GZipRequest("UpdateMasterLinesDetails",Api.WebServer + "?act=getMasterlinesDetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                schedMasterlinesDetailsAsyncDB = new AsyncDBUpdateData(context,sub_uv, response);
                schedMasterlinesDetailsAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Log.d(TAG,"UpdateMasterLinesDetails failed " + e.getLocalizedMessage());
                e.printStackTrace();
                numberOfItemsToUpdate--;
                LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL FAILED TO UPDATE " + sub_uv.getDescr());
                numberOfItemsFailedToUpdate++;
                ckeckUpdateProcess();
            }
        });
        printHeaders(getMasterlinesDetails);
        VolleyRequestSingletton.getInstance(context).addToRequestQueue(getMasterlinesDetails);
    }

    /**
     * Writes one downloaded body to the database off the main thread. execute() runs tasks on
     * AsyncTask's serial executor, so inserts for different data sets run one after another.
     * Failures are counted in doInBackground, while the outstanding count is lowered in
     * onPostExecute or onCancelled on the main thread.
     */
    private class AsyncDBUpdateData extends AsyncTask<Object, String, String> {

        ApplicationController appControl;
        UVersions version;
        String res;
        Context context;
        private DatabaseManager db;
        private final WeakReference<Context> activityWeakRef;
        /**
         * Keeps the web version and the raw response body; the database handle is fetched in
         * onPreExecute.
         */
        private AsyncDBUpdateData(Context context, UVersions version,String res) {
            activityWeakRef = new WeakReference<Context>(context);
            appControl = ApplicationController.getInstance(null);
            this.version=version;
            this.res=res;
            this.context=context;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            db= DatabaseManager.getInstance(context);

        }

        /**
         * A cancelled task must still lower the count, or ckeckUpdateProcess would never reach
         * zero and the latch would stay closed.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(db!=null)
                db.close();

            numberOfItemsToUpdate--;
            ckeckUpdateProcess();
        }

        /**
         * Runs after doInBackground whatever its outcome, so each task that completes lowers the
         * count exactly once.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(db!=null)
                db.close();

            numberOfItemsToUpdate--;
            ckeckUpdateProcess();
        }

        /**
         * Dispatches on the description to the matching DatabaseManager insert. On success the web
         * version is written locally so the next comparison finds equal timestamps. On a false
         * result or an exception only the failure count rises, so the set is fetched again next
         * run. An unknown description counts as success and stores its version without inserting
         * data.
         */
        @Override
        protected String doInBackground(Object... arg0) {
            try {
                // true when the data was stored successfully
                boolean dbIserror=false;
                String description=this.version.getDescr();
                if(description.compareTo("LINES")==0) {
                    Log.d(TAG,"Start insert data for: "+description);
                    dbIserror = db.insertOrUpdateLines(res);
                    Log.d(TAG,"End insert data for: "+description);
                } else if(description.compareTo("STOPS")==0) {
                    Log.d(TAG,"Start insert data for: "+description);
                    dbIserror = db.insertOrUpdateStops(res);
                    Log.d(TAG,"End insert data for: "+description);
                } else if(description.compareTo("ROUTES")==0) {
                    Log.d(TAG,"Start insert data for: "+description);
                    dbIserror = db.insertOrUpdateRoutes(res);
                    Log.d(TAG,"End insert data for: "+description);
                } else if(description.compareTo("ROUTE STOPS")==0) {
                    Log.d(TAG,"Start insert data for: "+description);
                    dbIserror = db.insertOrUpdateRouteStops(res);
                    Log.d(TAG,"End insert data for: "+description);
                }  else if(description.compareTo("MASTERLINES")==0) {
                    Log.d(TAG,"Start insert data for: "+description);
                    dbIserror = db.insertOrUpdateMASTERLINES(res);
                    Log.d(TAG,"End insert data for: "+description);
                }  else if(description.compareTo("MASTERLINES_DETAIL")==0) {
                    Log.d(TAG,"Start insert data for: "+description);
                    dbIserror = db.insertOrUpdateMASTERLINESDetails(res);
                    Log.d(TAG,"End insert data for: "+description);
                }  else if(description.compareTo("SCHED_CATS")==0) {
                    Log.d(TAG,"Start insert data for: "+description);
                    dbIserror = db.insertOrUpdateSchedCats(res);
                    Log.d(TAG,"End insert data for: "+description);
                }  else if(description.compareTo("SCHED_SERIES")==0) {
                    Log.d(TAG,"Start insert data for: "+description);
                    dbIserror = db.insertOrUpdateSchedSeries(res);
                    Log.d(TAG,"End insert data for: "+description);
                }  else if(description.compareTo("SCHED_ENTRIES")==0) {
                    Log.d(TAG,"Start insert data for: "+description);
                    dbIserror = db.insertOrUpdateSchedEntries(res);
                    Log.d(TAG,"End insert data for: "+description);
                }  else if(description.compareTo("SCHED_LINE_CATS")==0) {
                    Log.d(TAG,"Start insert data for: "+description);
                    dbIserror = db.insertOrUpdateSchedLineCats(res);
                    Log.d(TAG,"End insert data for: "+description);
                } else
                    dbIserror=true;

                if(dbIserror)
                {
                    db.updateUVersions(this.version);//set new datetime in local database so to avoid updating next time
                }
                else {
                    LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL FAILED TO UPDATE " + version.getDescr());
                    numberOfItemsFailedToUpdate++;
                }
            }catch(Exception e){
                Log.d(TAG,e.toString());
                numberOfItemsFailedToUpdate++;
            }
            return "Executed";
        }
    }

    /**
     * Does nothing until every queued download is accounted for. Example: three requests queued,
     * one fails on the network (count 3 to 2, failures 1), then two tasks finish (2 to 1 to 0).
     * The last call then posts failed and retries in 90 to 140 minutes. With no failures it
     * records the last update and schedules the daily alarm. Either way it ends the run.
     */
    private void ckeckUpdateProcess() {
        if(numberOfItemsToUpdate==0) {
            if(numberOfItemsFailedToUpdate>0){
                EsavlUpdateEvents esavlevents = new EsavlUpdateEvents();
                esavlevents.setFailed(true);
                EventBus.getDefault().post(esavlevents);
                setAlarmForEsavlUpdater(false);
                LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(), "ESAVL failed to update one entity at least");
                Log.d(TAG,"Updating Database Failed");
            } else {
                // needsUpdate is false when reached from setUpdatesNotNeeded, so only a run that
                // downloaded data posts the updated event.
                if (needsUpdate) {
                    EsavlUpdateEvents esavlevents = new EsavlUpdateEvents();
                    esavlevents.setUpdatedAndCompleted(true);
                    EventBus.getDefault().post(esavlevents);
                    LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL updated successfully!");
                    Log.d(TAG, "Finished updating Database");
                }
                LocalPrefs.setLast_updated_at_DateTime(new Date().getTime(), context);
                // Both the time and the current day are stored; these preferences are written only
                // by a run with no failures.
                LocalPrefs.setLast_updated_at(DateHelpers.getCurrentDay(), context);
                setAlarmForEsavlUpdater(true);
            }
            Log.d(TAG,"numberOfItemsFailedToUpdate: "+numberOfItemsFailedToUpdate);
            endUpdate();
        }
    }

    /**
     * timeInMillis is a delay; adding it to the current wall-clock time gives the RTC_WAKEUP
     * trigger. FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent for
     * this receiver and action, so only the latest scheduled update remains.
     */
    private void registerExactAlarm(long timeInMillis) {
        AlarmManager alarmManager;
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        long millisTillAlarm = now + timeInMillis;
        Log.d(TAG, "Set alarm after " + timeInMillis / 1000 / 60 + " mins");
        Intent serviceIntent = new Intent(this, UpdateAlarmReceiver.class);
        serviceIntent.setAction(ALARM_INTENT_ACTION);
        PendingIntent restartServicePI = PendingIntent.getBroadcast(this, 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if(alarmManager != null) {
            // From Android 12, exact alarms need the user's permission; without it no alarm is
            // set. The toast is posted through the main looper because this can run on the worker
            // thread. The settings screen opens in a new task because a service has no activity
            // task of its own.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                    // Exact alarms are not permitted: tell the user and open the app settings
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Permission to schedule exact alarms is required. Please enable it in the app settings.",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);
            } else {
                // setExactAndAllowWhileIdle lets the alarm fire at that time even while the device
                // is idle.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millisTillAlarm, restartServicePI);
            }


        }
    }

    /**
     * Method responsible for postpone the next update when something goes wrong  or to set the next update alarm when everything is O.K
     *
     * @param minutesTillUpdate in minutes
     */
    private void postponeUpdate(long minutesTillUpdate) {
        // Example: 125 minutes gives 7,500,000 ms and logs 2 hours and 5 mins. A completed event
        // is also posted, so every reschedule, including the one after a successful run, reaches
        // listeners as completed.
        long timeTillNextUpdate = minutesTillUpdate * 60 * 1000;
        registerExactAlarm( timeTillNextUpdate);//minutes x 60 seconds x 1000 millisec = milliseconds to next alarm
        long hoursTillNextUpdate = minutesTillUpdate / 60;
        long minutesTillNextUpdate = minutesTillUpdate % 60;
        LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL alarm set in " + hoursTillNextUpdate + " hours and " + minutesTillNextUpdate + " mins");

        EsavlUpdateEvents esavlevents = new EsavlUpdateEvents();
        esavlevents.setCompleted(true);
        EventBus.getDefault().post(esavlevents);
    }


    /**
     * A full update schedules the next run for a random time between 4 and 11 in the morning;
     * anything else retries in 90 to 140 minutes. Both go through postponeUpdate, which turns the
     * minutes into an exact alarm.
     */
    public void setAlarmForEsavlUpdater(boolean isFullUpdate) {
        //Full update means that all databases have been updated and now we are gonna set the alarm for the next update

        long timetillupdate;
        if (isFullUpdate) {
            // Update between 4am and 11am
            Date now = new Date();
            Date tomorrow = new Date();
            Log.d(TAG, String.valueOf(now.getHours()));
            // Before 4:00 the target stays today; otherwise it moves to the next day, and Date
            // rolls day overflow into the next month. Example: at 15:20 with random picks 7 and
            // 30, the alarm is set for 07:30 tomorrow with seconds carried over from now. At 02:10
            // the same picks give 07:30 today.
            if (now.getHours() >= 4||now.getHours() < 0) {
                //if it is already 4:00 or later, schedule it for tomorrow
                tomorrow.setDate(tomorrow.getDate()+1);
                now=tomorrow;
            }
            now.setHours(NumbersHelper.randomBetween(4,11));//upadteDB daily cron-job from 4-11 daily
            now.setMinutes(NumbersHelper.randomBetween(1,59));//upadteDB daily cron-job from 4-11 daily
            // Converted by DateHelpers into minutes from now, the unit postponeUpdate expects.
            timetillupdate = DateHelpers.dateDifferenceFrom(now);//in minutes
        } else {
            //Update it between 90-140 minutes from now
            timetillupdate = NumbersHelper.randomBetween(90, 140);// random minutes in 90-140
        }

        postponeUpdate(timetillupdate);
    }

    /**
     * Sent as a Serializable extra and only logged by this service; no branch of a run depends on
     * it.
     */
    public enum UpdateCause {
        Gcm,
        Manual,
        Alarm,
        Boot,
        FirstTime,
        NetworkChange,
        CheckIfNotUpdated,
        CheckTimeTables, NeedsUpdateClicked, SettingChanged
    }
}
