/*
 * Shows a toast when the download manager broadcasts that a download has completed.
 */
package com.example.paradroid.servicesAndReceivers

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast

class DownloadCompleteReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent!!.action
        if (action == DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
            // A missing id extra yields -1, so completion broadcasts without an id show nothing.
            val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (downloadId != -1L) {
                Toast.makeText(context, "downloading finished", Toast.LENGTH_SHORT).show()
            }
        }
    }

}
