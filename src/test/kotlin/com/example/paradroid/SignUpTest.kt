/*
 * Tests SignUp. signUp signs out, fills in name, email and password, waits and clicks. A good name
 * creates the account, users/<uid> holding the name and a bigWrites/displayName document, then
 * finishes and opens MainActivity. A name that is too short, too long or taken, and an email that
 * is already used or empty, are refused with toasts.
 */
package com.example.paradroid

import android.view.View
import android.widget.EditText
import com.example.paradroid.dataBaseEntryClasses.User
import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import com.google.firebase.firestore.firestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    private val users = Firebase.firestore.collection("users")

    /**
     * Each call uses a new email unless one is given, since accounts persist for the whole run.
     */
    private fun signUp(name: String, email: String = unique("bob") + "@example.com"): SignUp {
        Firebase.auth.signOut()
        val screen = launch(SignUp::class.java)
        screen.findViewById<EditText>(R.id.editing_name).setText(name)
        screen.findViewById<EditText>(R.id.editing_email).setText(email)
        screen.findViewById<EditText>(R.id.editing_password).setText("secret")
        // Moves the clock a second ahead so the click is not dropped as too soon.
        idle(1000)
        screen.findViewById<View>(R.id.sign_up_button).performClick()
        idle()
        return screen
    }

    @Test
    fun goodInputMakesAccountAndUserRecords() {
        val name = unique("bob")
        assertTrue(signUp(name).isFinishing)
        val uid = Firebase.auth.currentUser!!.uid
        assertEquals(name, users.document(uid).get().result.get("name"))
        assertEquals(name, users.document(uid).collection("bigWrites").document("displayName").get().result.get("displayName"))
        assertStarted(MainActivity::class.java)
    }

    @Test
    fun badNameTakenNameAndUsedEmailAreRefused() {
        // 2 and 33 characters lie just outside the allowed 3 to 32.
        signUp("ab")
        assertToast("Your name must be in between 3 and 32 characters in length.")
        signUp("b".repeat(33))
        assertToast("Your name must be in between 3 and 32 characters in length.")

        val taken = unique("carl")
        // Another users document already carries this name, so signing up with it is refused.
        users.document("someone").set(User(taken, taken, "someone"))
        signUp(taken)
        assertToast("Username already in use")

        val email = unique("dora") + "@example.com"
        // signIn creates an account for this email, so SignUp's own account creation fails.
        signIn(email)
        signUp(unique("dora"), email)
        assertToast("Some error occured")
        // An empty email is refused by FirebaseAuth at once, and the screen still shows the same
        // toast.
        signUp(unique("erin"), email = "")
        assertToast("Some error occured")
        // None of the refused attempts started a screen.
        assertNull(nextActivity())
    }
}
