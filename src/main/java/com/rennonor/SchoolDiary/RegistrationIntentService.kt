package com.rennonor.SchoolDiary

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Started by the login screen to register the device for push messages. The push service is not
 * part of this app, so it only stops itself.
 */
class RegistrationIntentService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
