/*
 * Tests RTDBService, which listens under sendLinks/<uid> in the Realtime Database for a user who
 * owns a link. Each test signs in, owns a link, stores settings and starts the service. send then
 * writes one link under a new key and idles so the listener has handled it. The checks cover
 * removal of the entry, opening the link, suppressing repeats, buzzing, handing the link to
 * MacroDroid, stopping without a link and being restarted after destruction.
 */
package com.example.paradroid

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Vibrator
import com.example.paradroid.companionObjects.DatastoreHandler
import com.example.paradroid.servicesAndReceivers.RTDBService
import com.example.paradroid.servicesAndReceivers.RestartServiceReceiver
import com.google.firebase.Firebase
import com.google.firebase.database.database
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RTDBServiceTest {
    /**
     * Package name the share intent must target.
     */
    private val macroDroid = "com.arlosoft.macrodroid"

    /**
     * Creates the service, delivers one start command with flags 0 and start id 1, then idles so
     * its listener is attached before any link is sent.
     */
    private fun startService() = Robolectric.buildService(RTDBService::class.java).create().startCommand(0, 1).also { idle() }

    /** Signs a link owner in with these settings and starts the service; returns the uid. */
    private fun listening(macroDroid: Boolean, buzz: Boolean = false) = signIn().also {
        ownLink(it)
        settings(macroDroid, buzz)
        startService()
    }

    private fun send(uid: String, key: String, link: String) {
        // Only the link child under a new key is written, so each call is a separate arrival.
        Firebase.database.reference.child("sendLinks/$uid/$key/link").setValue(link)
        idle()
    }

    @Test
    fun arrivingLinkRemovedAndOpenedInBrowserOnceUnlessSpamAllowed() {
        val uid = listening(macroDroid = false)
        send(uid, "a", "example.com")
        // The whole sendLinks/<uid> node is gone after handling, so the service deletes each entry
        // it has processed.
        assertNull(Firebase.database.reference.child("sendLinks/$uid").value())
        val browser = nextActivity()!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(Uri.parse("http://example.com"), browser.data)

        send(uid, "b", "example.com")
        // The same link is ignored the second time. After spam is allowed, it opens again, so the
        // setting is read per arrival while the service runs.
        assertNull(nextActivity())
        settings(macroDroid = false, spam = true)
        send(uid, "c", "example.com")
        assertEquals(Uri.parse("http://example.com"), nextActivity()?.data)
    }

    @Test
    fun buzzesByTypeBeforeOpening() {
        val uid = listening(macroDroid = false, buzz = true)
        runBlocking { DatastoreHandler.setBuzzType(app, "long") }
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        send(uid, "a", "https://one.example")
        // "long" gives one 500 ms vibration, and "double tap" gives the pattern 100, 100, 100. The
        // https link keeps its scheme and is still opened after the buzz.
        assertEquals(500L, vibrator.milliseconds)
        runBlocking { DatastoreHandler.setBuzzType(app, "double tap") }
        send(uid, "b", "https://two.example")
        assertArrayEquals(longArrayOf(100, 100, 100), vibrator.pattern)
        assertEquals(Uri.parse("https://two.example"), nextActivity()?.data)
    }

    @Test
    fun macroDroidHandlingSharesLinkOrSaysNotInstalled() {
        val uid = listening(macroDroid = true)
        send(uid, "a", "one.example")
        // No activity resolves a MacroDroid share, so only a toast appears and nothing opens.
        assertToast("App not installed")
        assertNull(nextActivity())

        val share = Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(macroDroid)
        shadowOf(app.packageManager).addResolveInfoForIntent(share, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = macroDroid; name = "Share" }
        })
        send(uid, "b", "two.example")
        val shared = nextActivity()!!
        assertEquals(macroDroid, shared.`package`)
        // Once the share resolves, the link goes to MacroDroid as "link:" followed by the link
        // with http added.
        assertEquals("link:http://two.example", shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun stopsItselfWithoutLinkAndIsThenNotRestarted() {
        signIn()
        val service = startService()
        // Without an owned link the service stops itself, and after that its destruction triggers
        // no restart.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        service.destroy()
        idle()
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun destroyedWhileNeededIsRestartedByReceiverAndNoLongerOpensLinks() {
        val uid = signIn()
        ownLink(uid)
        settings(macroDroid = false)
        startService().destroy()
        idle()
        // Destroying the service while the link is still owned sends exactly one broadcast, to
        // RestartServiceReceiver, which starts RTDBService again.
        val restart = shadowOf(app).broadcastIntents.single()
        assertEquals(RestartServiceReceiver::class.java.name, restart.component?.className)
        assertEquals(RTDBService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
        send(uid, "a", "example.com")
        // The destroyed instance no longer listens, so a new link opens nothing.
        assertNull(nextActivity())
    }
}
