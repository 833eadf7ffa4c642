package com.example.paradroid

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.Firebase
import com.google.firebase.firestore.firestore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The start (README: `mvn -q test -Dtest=AppStart`): does the Android host's part under Robolectric.
 * It launches the activity that the manifest names for MAIN/LAUNCHER, then each activity that the app
 * starts in turn, and prints every screen it reaches. Not a test of a job: it asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        // The one document that the server holds for the version check of this build.
        Firebase.firestore.collection("versionInfo").document("version").set(mapOf("version" to "Beta-1.1"))
        val app = RuntimeEnvironment.getApplication()
        // The launch intent comes from the manifest's MAIN/LAUNCHER activity. The loop ends when a
        // screen starts no further activity.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(screen, intent).setup().get()
            // Runs posted work, such as the Firestore callbacks, so the screen is filled in before
            // it is printed.
            ShadowLooper.idleMainLooper()
            println("Screen: ${screen.name}")
            printViews(activity.window.decorView)
            // Each read removes the intent it returns. Null means nothing is left to follow.
            intent = shadowOf(app).nextStartedActivity
        }
    }

    private fun printViews(view: View) {
        // Keeps only app resource ids, whose top byte is 0x7f, including the 0x7f8xxxxx ids
        // written by UnpackAars. Views with no id or a framework id are skipped.
        if (view.id > 0 && view.id ushr 24 == 0x7f) {
            // A TextView with empty text prints its hint. Any other view prints an empty value.
            println("  ${view.resources.getResourceEntryName(view.id)}: ${(view as? TextView)?.run { text.ifEmpty { hint } } ?: ""}")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { printViews(view.getChildAt(it)) }
    }
}
