package com.example.paradroid

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.example.paradroid.companionObjects.DatastoreHandler
import com.example.paradroid.dataBaseEntryClasses.Link
import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import com.google.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.UUID

// The set-up that the tests share. The stand-ins keep their data for the whole run, so each test
// makes its own accounts and names.

val app get() = RuntimeEnvironment.getApplication()

/**
 * Eight hex characters of a random UUID keep names and emails from colliding within a run.
 */
fun unique(prefix: String) = prefix + UUID.randomUUID().toString().take(8)

/** Makes a new account, signed in, and returns its uid. */
fun signIn(email: String = unique("user") + "@example.com", password: String = "secret"): String {
    // Creating the account also signs it in, replacing the previous user. An email that already
    // exists is not signed in, so the uid returned belongs to whoever was signed in before.
    Firebase.auth.createUserWithEmailAndPassword(email, password)
    return Firebase.auth.currentUser!!.uid
}

/** Publishes a link for the user straight into Firestore, as LinkPage does. */
fun ownLink(uid: String, name: String = unique("link")) = name.also {
    // The document id carries the "@", but the name returned does not.
    Firebase.firestore.collection("links").document("@$name").set(Link(uid))
}

/** Stores the three switches of the settings page. */
fun settings(macroDroid: Boolean, buzz: Boolean = false, spam: Boolean = false) = runBlocking {
    DatastoreHandler.setMacroLinkHandling(app, macroDroid)
    DatastoreHandler.setBuzzOnLink(app, buzz)
    DatastoreHandler.setSameLinkSpamAllowed(app, spam)
}

/** Runs the main looper after moving the clock on, so that debounced clicks go through. */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/**
 * setup() runs create, start and resume, and the idle then runs whatever they posted.
 */
fun <T : Activity> launch(screen: Class<T>, intent: Intent = Intent(app, screen)): T =
    Robolectric.buildActivity(screen, intent).setup().get().also { idle() }

/**
 * Each call removes the intent it returns, newest first.
 */
fun nextActivity(): Intent? = shadowOf(app).nextStartedActivity

fun assertStarted(screen: Class<*>) = assertEquals(screen.name, nextActivity()?.component?.className)

/**
 * Only the latest toast is compared, and earlier ones are not checked.
 */
fun assertToast(text: String) = assertEquals(text, ShadowToast.getTextOfLatestToast())
