/*
 * Tests the LogIn screen against accounts made with signIn. logIn signs out, fills in the shared
 * email and the given password, waits, clicks and idles, then returns the screen for its checks.
 */
package com.example.paradroid

import android.view.View
import android.widget.EditText
import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogInTest {
    /**
     * Unique per test instance, because accounts persist for the whole run and the email would
     * otherwise already be in use.
     */
    private val email = unique("ann") + "@example.com"

    private fun logIn(password: String): LogIn {
        Firebase.auth.signOut()
        val screen = launch(LogIn::class.java)
        screen.findViewById<EditText>(R.id.editing_email).setText(email)
        screen.findViewById<EditText>(R.id.editing_password).setText(password)
        // Moves the clock a second ahead so the click is not dropped as too soon.
        idle(1000)
        screen.findViewById<View>(R.id.log_in_button).performClick()
        idle()
        return screen
    }

    @Test
    fun goodCredentialsOpenMainScreen() {
        // signIn creates the account and signs it in, and logIn then signs out first, so
        // currentUser is only set again by the screen.
        val uid = signIn(email, "secret")
        val screen = logIn("secret")
        assertEquals(uid, Firebase.auth.currentUser?.uid)
        assertTrue(screen.isFinishing)
        assertStarted(MainActivity::class.java)
    }

    @Test
    fun wrongPasswordToastsAndSignUpButtonOpensSignUp() {
        signIn(email, "secret")
        val screen = logIn("wrong")
        assertNull(Firebase.auth.currentUser)
        assertFalse(screen.isFinishing)
        assertNull(nextActivity())
        assertToast("Wrong password or username")
        // An empty password gets the same toast as a wrong one.
        logIn("")
        assertToast("Wrong password or username")

        // The refused screen is still open, so its sign-up button can still be used.
        screen.findViewById<View>(R.id.sign_up_button).performClick()
        assertStarted(SignUp::class.java)
    }
}
