package fenteza.transport.app.services;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import fenteza.transport.app.model.data.LocalPrefs;

/**
 * Registers the app for push messages and keeps the push token, which arrival reminders send to
 * the server.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                LocalPrefs.setGCMToken(token, getApplicationContext());
            }
        });
    }
}
