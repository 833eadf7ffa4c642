/*
 * Checks that LoadingScreen compares the version stored in versionInfo/version with "Beta-1.1". On
 * a match it finishes and starts LogIn when signed out or MainActivity when signed in. On a
 * mismatch it stays open, starts nothing and shows a toast.
 */
package com.example.paradroid

import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import com.google.firebase.firestore.firestore
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoadingScreenTest {
    /**
     * The document is written before launch because the screen's result is already known once
     * launch returns.
     */
    private fun launchWithServerVersion(version: String): LoadingScreen {
        Firebase.firestore.collection("versionInfo").document("version").set(mapOf("version" to version))
        return launch(LoadingScreen::class.java)
    }

    @Test
    fun rightVersionLeadsToLogInOrMainScreen() {
        Firebase.auth.signOut()
        assertTrue(launchWithServerVersion("Beta-1.1").isFinishing)
        assertStarted(LogIn::class.java)

        signIn()
        assertTrue(launchWithServerVersion("Beta-1.1").isFinishing)
        assertStarted(MainActivity::class.java)
    }

    @Test
    fun wrongVersionStaysWithToast() {
        assertFalse(launchWithServerVersion("Beta-1.0").isFinishing)
        assertNull(nextActivity())
        assertToast("Your app version is incorrect, please update your app to proceed")
    }
}
