/*
 * Starts an ESAVL update once the device regains connectivity. On each broadcast it checks whether
 * Wi-Fi or mobile data is connected or connecting. If either is, it writes two entries to the
 * update log in LocalPrefs, disables this receiver in the package manager, and enqueues
 * EsavlUpdater work with cause NetworkChange. Otherwise it only writes a debug log line.
 */
package fenteza.transport.app.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import fenteza.transport.app.model.data.LocalPrefs;
import fenteza.transport.app.services.EsavlUpdater;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // A null NetworkInfo means the device has no network of that type, so it is skipped rather
        // than dereferenced.
        if ((wifiInfo != null && wifiInfo.isConnectedOrConnecting()) ||
                (mobileInfo != null && mobileInfo.isConnectedOrConnecting())) {
            LocalPrefs.addESAVL_UPDATE_LOG(context,"NetworkChangeReceiver  onReceive " + "isConnected");
            LocalPrefs.addESAVL_UPDATE_LOG(context,"Disabling netowrk changed receiver");
            //disable NetworkChangeReceiver
            PackageManager pm = context.getPackageManager();
            ComponentName compName =
                    new ComponentName(context, NetworkChangeReceiver.class);
            // DONT_KILL_APP keeps the running process alive while the component is disabled, and
            // no further broadcasts reach this receiver until it is enabled again.
            pm.setComponentEnabledSetting(compName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);

                EsavlUpdater.enqueueWork(context, EsavlUpdater.UpdateCause.NetworkChange, false, false);
        } else {
            Log.d("Network Available ", "NO");
        }
    }

}
