/*
 * Serves as the home screen that sign-in and sign-up open, and it assumes a signed-in user, since
 * the first query reads auth.currentUser with a non-null assertion. On creation it looks up
 * Firestore "links" documents whose "uid" field matches the current user and starts RTDBService in
 * the foreground only when at least one exists. Its buttons open SettingsPage and LinkPage, while
 * the history button only shows a toast. It then checks permissions, sending the user to
 * RequestPermission when drawing over other apps is not allowed and asking for notifications at
 * runtime when they are off.
 */
package com.example.paradroid

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Button
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat
import com.example.paradroid.servicesAndReceivers.RTDBService
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.auth
import com.google.firebase.database.database
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.firestore

class MainActivity : ComponentActivity() {
    //-----Variables-----//
    private lateinit var linkButton:Button
    private lateinit var historyButton: Button
    private lateinit var settingsButton: Button
    private lateinit var auth: FirebaseAuth
    private lateinit var firestore: FirebaseFirestore
//--------------------------------------------------------------------------------------------------------------------//
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { }
//--------------------------------------------------------------------------------------------------------------------//
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        //-----On creation code-----//
        firestore = Firebase.firestore
        auth = Firebase.auth

        //Starts the real time database link service
        firestore.collection("links").whereEqualTo("uid", auth.currentUser!!.uid).get()
            .addOnSuccessListener { document ->
                if (document != null && document.isEmpty == false){
                    // Reached only when the query succeeded and returned at least one link; an
                    // empty result or a failed query starts no service.
                    val serviceIntent = Intent(this, RTDBService::class.java)
                    startForegroundService(serviceIntent)
                }
            }

        //-----UI Initialisation-----//
        settingsButton = findViewById(R.id.settings_button)
        linkButton = findViewById(R.id.link_button)
        historyButton = findViewById(R.id.history_button)

        //-----On Click Listeners-----//
        settingsButton.setOnClickListener {
            val intent = Intent(this@MainActivity, SettingsPage::class.java)
            startActivity(intent)
        }
        linkButton.setOnClickListener {
            val intent = Intent(this@MainActivity, LinkPage::class.java)
            startActivity(intent)
        }
        Firebase.database
        historyButton.setOnClickListener {
            Toast.makeText(this@MainActivity, "History will be added in a future update", Toast.LENGTH_SHORT).show()
        }
//--------------------------------------------------------------------------------------------------------------------//
        //Going to request notification permissions
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            Log.i("perm", "granted")

            // Both branches open RequestPermission for the overlay permission whenever it is
            // missing; the "systemWindow" extra picks the overlay text and settings action there.
            if (Settings.canDrawOverlays(this) == false){
                val intent = Intent(this@MainActivity, RequestPermission::class.java)
                intent.putExtra("permission", "systemWindow")
                startActivity(intent)
            }
        } else {
            if (Settings.canDrawOverlays(this) == false){
                val intent = Intent(this@MainActivity, RequestPermission::class.java)
                intent.putExtra("permission", "systemWindow")
                startActivity(intent)
            }
            // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
            // versions skip the request; the launcher's result callback is empty, so a refusal
            // changes nothing here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) requestPermissionLauncher.launch(
                Manifest.permission.POST_NOTIFICATIONS
            )
        }
    }
}
