/*
 * Tests RequestPermission launched for "systemWindow". It shows the overlay title and body, and
 * Allow opens the overlay settings for this package and finishes. Deny finishes the screen, and a
 * permission that is already granted finishes it right away.
 */
package com.example.paradroid

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class RequestPermissionTest {
    /**
     * The screen reads which permission to ask for from the "permission" extra.
     */
    private fun ask() = launch(RequestPermission::class.java, Intent(app, RequestPermission::class.java).putExtra("permission", "systemWindow"))

    @Test
    fun systemWindowTextsAndAllowOpensOverlaySettings() {
        val dialog = ask()
        assertEquals("Allow Paradroid to display over other apps?", dialog.findViewById<TextView>(R.id.title).text)
        assertEquals("Paradroid needs to be able to display over other apps, otherwise it may not function properly.",
            dialog.findViewById<TextView>(R.id.body).text)
        assertFalse(dialog.isFinishing)

        dialog.findViewById<View>(R.id.allow_button).performClick()
        val settings = nextActivity()!!
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.action)
        // The settings intent targets this app with a "package:" URI.
        assertEquals(Uri.parse("package:com.example.paradroid"), settings.data)
        assertTrue(dialog.isFinishing)
    }

    @Test
    fun denyClosesAndGrantedPermissionCloses() {
        val dialog = ask()
        dialog.findViewById<View>(R.id.deny_button).performClick()
        assertTrue(dialog.isFinishing)

        ShadowSettings.setCanDrawOverlays(true)
        // The permission is granted before launch, so the screen finishes during setup without
        // waiting for a click.
        assertTrue(ask().isFinishing)
    }
}
