/*
 * Tests MainActivity for a signed-in user: where its buttons lead, that RTDBService starts only
 * when the user owns a link, and which permission screens open when the overlay and notification
 * permissions are missing. The first two tests grant the overlay permission first, so that no
 * RequestPermission prompt is started ahead of the activities they check.
 */
package com.example.paradroid

import android.Manifest
import android.app.NotificationManager
import android.view.View
import com.example.paradroid.servicesAndReceivers.RTDBService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun buttonsOpenPagesAndNoServiceWithoutLink() {
        signIn()
        ShadowSettings.setCanDrawOverlays(true)
        val screen = launch(MainActivity::class.java)
        // Without an owned link, no service is started.
        assertNull(shadowOf(app).nextStartedService)

        screen.findViewById<View>(R.id.settings_button).performClick()
        assertStarted(SettingsPage::class.java)
        screen.findViewById<View>(R.id.link_button).performClick()
        assertStarted(LinkPage::class.java)
        screen.findViewById<View>(R.id.history_button).performClick()
        // The history button starts nothing and only shows a toast.
        assertToast("History will be added in a future update")
    }

    @Test
    fun startsServiceWhenUserOwnsLink() {
        ownLink(signIn())
        ShadowSettings.setCanDrawOverlays(true)
        launch(MainActivity::class.java)
        assertEquals(RTDBService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
    }

    @Test
    fun asksForOverlayAndNotificationPermissions() {
        signIn()
        // The overlay permission is not granted here, so both the notification request and the
        // overlay prompt are expected.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        launch(MainActivity::class.java)
        // Started activities come back newest first: the notification request, then the prompt.
        val request = nextActivity()!!
        // The notification request is the system permission-request intent, which lists
        // POST_NOTIFICATIONS as its only name.
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
        val prompt = nextActivity()!!
        assertEquals(RequestPermission::class.java.name, prompt.component?.className)
        // The prompt asks for "systemWindow", the same extra that RequestPermissionTest launches
        // with.
        assertEquals("systemWindow", prompt.getStringExtra("permission"))
    }
}
