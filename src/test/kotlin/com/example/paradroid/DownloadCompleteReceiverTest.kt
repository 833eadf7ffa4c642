/*
 * Sends the download-complete broadcast twice. Without EXTRA_DOWNLOAD_ID no toast appears; with id
 * 7 the latest toast reads "downloading finished".
 */
package com.example.paradroid

import android.app.DownloadManager
import android.content.Intent
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DownloadCompleteReceiverTest {
    @Test
    fun finishedDownloadBroadcastToasts() {
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        // Runs the main looper so the broadcast has been handled before the toast is checked.
        idle()
        assertNull(ShadowToast.getTextOfLatestToast())

        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L))
        idle()
        assertToast("downloading finished")
    }
}
