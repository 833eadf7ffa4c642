/*
 * Tests SettingsPage, which loads its switches and buzz type from DatastoreHandler when it opens
 * and saves them when they change. Most tests change a value, then launch a second page to show
 * that it was stored. The last test points storage at a temporary folder and checks that a
 * download is only requested when the macro file exists.
 */
package com.example.paradroid

import android.app.DownloadManager
import android.net.Uri
import android.os.Vibrator
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import com.example.paradroid.companionObjects.DatastoreHandler
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class SettingsPageTest {
    /**
     * Shorthand for looking up one of the page's switches by id.
     */
    private fun SettingsPage.switch(id: Int) = findViewById<Switch>(id)

    @Test
    fun switchesSavedAndReadBackOnNextOpening() {
        // Stored values persist for the whole run, so each test first sets the state it starts
        // from.
        settings(macroDroid = false)
        val page = launch(SettingsPage::class.java)
        assertFalse(page.switch(R.id.buzz_on_link_switch).isChecked)
        page.switch(R.id.buzz_on_link_switch).performClick()
        page.switch(R.id.same_link_spam_switch).performClick()

        val again = launch(SettingsPage::class.java)
        assertTrue(again.switch(R.id.buzz_on_link_switch).isChecked)
        // Buzz stays enabled because MacroDroid handling is off.
        assertTrue(again.switch(R.id.buzz_on_link_switch).isEnabled)
        assertTrue(again.switch(R.id.same_link_spam_switch).isChecked)
        assertFalse(again.switch(R.id.let_macrodroid_handle_link_switch).isChecked)
    }

    @Test
    fun macroDroidHandlingForcesBuzzOffAndLocksIt() {
        settings(macroDroid = false, buzz = true)
        val page = launch(SettingsPage::class.java)
        // Turning MacroDroid handling on turns buzz off and disables its switch, and a reopened
        // page keeps both.
        page.switch(R.id.let_macrodroid_handle_link_switch).performClick()
        assertFalse(page.switch(R.id.buzz_on_link_switch).isChecked)
        assertFalse(page.switch(R.id.buzz_on_link_switch).isEnabled)

        val again = launch(SettingsPage::class.java)
        assertTrue(again.switch(R.id.let_macrodroid_handle_link_switch).isChecked)
        assertFalse(again.switch(R.id.buzz_on_link_switch).isChecked)
        assertFalse(again.switch(R.id.buzz_on_link_switch).isEnabled)
    }

    @Test
    fun buzzTypePreviewedAndSaved() {
        // Starts from "tap" so that choosing position 1 is a change.
        runBlocking { DatastoreHandler.setBuzzType(app, "tap") }
        val page = launch(SettingsPage::class.java)
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        assertFalse(vibrator.isVibrating)

        page.findViewById<Spinner>(R.id.vibration_types_dropdown).setSelection(1)
        idle()
        // Position 1 is "long". It is previewed as a 500 ms vibration once the looper runs, then
        // saved, and a reopened page selects position 1 again.
        assertEquals(500L, vibrator.milliseconds)
        assertEquals("long", DatastoreHandler.getBuzzType(app))
        assertEquals(1, launch(SettingsPage::class.java).findViewById<Spinner>(R.id.vibration_types_dropdown).selectedItemPosition)
    }

    @Test
    fun downloadEnqueuedOnlyForStoredMacros() {
        val storage = Files.createTempDirectory("storage").toFile()
        // The page reads this property as its storage folder, which here is a new empty directory.
        System.setProperty("paradroid.storage.dir", storage.path)
        val page = launch(SettingsPage::class.java)
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        page.findViewById<TextView>(R.id.download_macros_text).performClick()
        idle()
        assertToast("downloading file...")
        // With no macro file the toast still appears, but no download is queued.
        assertEquals(0, downloads.requestCount)

        File(storage, "downloadable_files").mkdirs()
        File(storage, "downloadable_files/paradroid_macros.category").writeText("macros")
        page.findViewById<TextView>(R.id.download_macros_text).performClick()
        idle()
        assertEquals(1, downloads.requestCount)
        val request = shadowOf(downloads.getRequest(0))
        // With the file present, one request is queued for the file under localhost, titled with
        // the file's name.
        assertEquals(Uri.parse("http://localhost/downloadable_files/paradroid_macros.category"), request.uri)
        assertEquals("paradroid_macros.category", request.title)
    }
}
