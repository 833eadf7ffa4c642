/*
 * Times the two TextView extension functions against the looper clock, which idle moves forward,
 * so each boundary is checked to the millisecond.
 */
package com.example.paradroid

import android.widget.TextView
import com.example.paradroid.extensionFunctions.afterTextChangedDelayed
import com.example.paradroid.extensionFunctions.setSafeOnClickListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExtensionFunctionsTest {
    @Test
    fun safeClickIgnoresSecondClickWithinASecond() {
        var clicks = 0
        val view = TextView(app).apply { setSafeOnClickListener { clicks++ } }
        // Moves the clock a full second ahead before the first click, so that click falls outside
        // the one-second window.
        idle(1000)
        view.performClick()
        idle(999)
        // Only 999 ms after the counted click, so this click is dropped.
        view.performClick()
        assertEquals(1, clicks)
        idle(1)
        // The clock now reaches 1000 ms after the counted click, so this click counts.
        view.performClick()
        assertEquals(2, clicks)
    }

    @Test
    fun delayedTextCallbackComes650msAfterLastChange() {
        val texts = ArrayList<String>()
        val view = TextView(app).apply { afterTextChangedDelayed { texts += it } }
        view.text = "a"
        idle(400)
        // The second change at 400 ms restarts the wait, so the callback is due at 400 + 650 =
        // 1050 ms. "a" is never delivered.
        view.text = "ab"
        idle(649)
        assertEquals(emptyList<String>(), texts)
        idle(1)
        assertEquals(listOf("ab"), texts)
    }
}
