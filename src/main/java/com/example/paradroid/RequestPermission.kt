/*
 * Shows a small dimmed dialog-style window that explains one permission, chosen by the
 * "permission" string extra of the starting intent. Only "systemWindow" is handled: it sets the
 * title and body text, and Allow opens the system overlay settings for this app and then closes
 * the window. Deny just closes it. Each time the activity resumes it closes itself if drawing over
 * other apps is already allowed, so coming back from settings with the permission granted does not
 * leave it showing.
 */
package com.example.paradroid

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts

class RequestPermission : ComponentActivity() {
   private lateinit var title: TextView
   private lateinit var body: TextView
   private lateinit var allowButton: Button
   private lateinit var denyButton: Button

    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_permission)

        //-----Size and position initialisations-----//
        // The attributes are changed on a copy and set back, so the 0.5 dim takes effect with
        // FLAG_DIM_BEHIND.
        val layoutParams = window.attributes
        layoutParams.dimAmount = 0.5f
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.attributes = layoutParams
        // The window takes 70% of the screen width and 40% of its height, truncated to whole
        // pixels; on a 1080 x 2400 screen that is 756 x 960.
        window.setLayout(
            (resources.displayMetrics.widthPixels * 0.7).toInt(),
            (resources.displayMetrics.heightPixels * 0.4).toInt()
        )

        //-----UI Initialisations-----//
        title = findViewById(R.id.title)
        body = findViewById(R.id.body)
        allowButton = findViewById(R.id.allow_button)
        denyButton = findViewById(R.id.deny_button)

        //-----Permission checking-----//
        val permType = intent.getStringExtra("permission")

        //-----Changing displayed strings based on permission-----//
        if (permType == "systemWindow"){
            title.text = "Allow Paradroid to display over other apps?"
            body.text = "Paradroid needs to be able to display over other apps, otherwise it may not function properly."
        }

        //-----On click listeners-----//
        allowButton.setOnClickListener {
            if (permType == "systemWindow"){
                // The "package:" URI makes the settings screen open on this app's own overlay
                // entry rather than the full list.
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
                startActivity(intent)
                finish()
            }
        }
        denyButton.setOnClickListener {
            finish()
        }
    }

    //-----Resume function-----//
    override fun onResume() {
        super.onResume()

        // Also runs on the first resume, so if the permission is already granted when the activity
        // opens, it closes at once.
        if (Settings.canDrawOverlays(this)){
            finish()
        }
    }
}
