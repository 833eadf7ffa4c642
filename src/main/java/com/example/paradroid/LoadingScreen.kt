/*
 * Gates app start on a version check, then routes the user by sign-in state. It reads the
 * "version" field of versionInfo/version and compares it to the hard-coded string. On a match, a
 * signed-in user gets a forced token refresh: success opens MainActivity, while failure signs the
 * user out and opens LogIn. With no user it opens LogIn directly, and on a mismatch it shows a
 * long toast and stays here.
 */
package com.example.paradroid

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.auth.auth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.firestore

class LoadingScreen : ComponentActivity() {
    private lateinit var mAuth: FirebaseAuth
    private lateinit var mFirestore: FirebaseFirestore
    /**
     * Must equal the stored field exactly; a missing field becomes "null" through toString and so
     * never matches.
     */
    private val version: String = "Beta-1.1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading_screen)
        mAuth = Firebase.auth
        mFirestore = Firebase.firestore



        // Only proceed when the app version matches the one stored in Firestore
        mFirestore.collection("versionInfo").document("version").get()
            .addOnSuccessListener { document: DocumentSnapshot? ->
                if (document!!.get("version").toString() == version) {
                    if (mAuth.currentUser != null) {
                        // Passing true forces a fresh token from the server instead of a cached
                        // one, so an account the backend rejects fails here.
                        mAuth.currentUser!!.getIdToken(true).addOnCompleteListener { task: Task<GetTokenResult> ->
                            if (task.isSuccessful) {
                                val intent: Intent = Intent(this,MainActivity::class.java)
                                // Finishing first drops this screen from the back stack, so Back
                                // from the next screen does not return to it.
                                finish()
                                startActivity(intent)
                            } else {
                                // Signing out before LogIn leaves no stale user for the next
                                // launch to retry.
                                mAuth.signOut()
                                val intent: Intent = Intent(this,LogIn::class.java)
                                finish()
                                startActivity(intent)
                            }
                        }
                    }
                    else{
                        val intent: Intent = Intent(this,LogIn::class.java)
                        finish()
                        startActivity(intent)
                    }
                }
                else{
                    // No navigation happens on this path; the app remains on the loading screen.
                    Toast.makeText(this, "Your app version is incorrect, please update your app to proceed", Toast.LENGTH_LONG).show()
                }
            }
    }
}
