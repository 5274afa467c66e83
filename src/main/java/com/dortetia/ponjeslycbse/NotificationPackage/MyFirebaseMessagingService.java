package com.dortetia.ponjeslycbse.NotificationPackage;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dortetia.ponjeslycbse.ActivityNotifications;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the push messages of the school. A new token is kept under PUSH_TOKEN and announced with
 * "registrationComplete"; a message (data keys title, message, type, timestamp) is stored in the local
 * inbox, shown as a system notification and announced with "pushNotification".
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        CommonClass common = new CommonClass(getApplicationContext());
        common.setSession(ConstValue.PUSH_TOKEN, token);
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String message = data.get("message");
        String type = data.get("type");
        String timestamp = data.get("timestamp");

        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        db.AddtoNotifications(title, type, timestamp, message);

        Intent resultIntent = new Intent(getApplicationContext(), ActivityNotifications.class);
        NotificationUtils.showNotificationMessage(getApplicationContext(), title, message, timestamp, resultIntent);

        Intent pushNotification = new Intent("pushNotification");
        pushNotification.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
    }
}
