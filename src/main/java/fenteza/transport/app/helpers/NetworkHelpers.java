package fenteza.transport.app.helpers;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Reports whether the Wi-Fi radio is switched on, not whether a network is connected.
 */
public class NetworkHelpers {

    public static boolean wifiState(Context context) {
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

}
