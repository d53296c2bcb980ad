/*
 * Enqueues an ESAVL update with cause Alarm on every broadcast, without reading the intent.
 */
package fenteza.transport.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fenteza.transport.app.services.EsavlUpdater;

public class UpdateAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
            EsavlUpdater.enqueueWork(context, EsavlUpdater.UpdateCause.Alarm, false, false);
    }
}
