/*
 * Restarts RTDBService whenever it receives a broadcast, which RTDBService.onDestroy sends unless
 * the service stopped itself deliberately.
 */
package com.example.paradroid.servicesAndReceivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class RestartServiceReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null) {
            val serviceIntent = Intent(context, RTDBService::class.java)
            // A foreground start obliges the service to call startForeground soon, which its
            // onCreate does.
            context.startForegroundService(serviceIntent)
        }else{
            Log.e("service", "service ended without sending context")
        }
    }
}
