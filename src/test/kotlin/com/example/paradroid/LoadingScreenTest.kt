package com.example.paradroid

import android.widget.Toast
import com.google.firebase.Firebase
import com.google.firebase.firestore.firestore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoadingScreenTest {
    @Test
    fun rightVersionSignedOutGoesToLogIn() {
        Firebase.firestore.collection("versionInfo").document("version").set(mapOf("version" to "Beta-1.1"))
        Robolectric.buildActivity(LoadingScreen::class.java).setup()
        ShadowLooper.idleMainLooper()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LogIn::class.java.name, next.component!!.className)
    }
}
