/*
 * Settings screen that shows stored preferences from DatastoreHandler, saves each change, previews
 * the chosen vibration and downloads a macro file. onCreate fills the controls from stored values,
 * then attaches listeners. Each listener writes its change back inside runBlocking, so the UI
 * thread waits until the store call returns. Letting MacroDroid handle links forces the buzz
 * switch off and disables it. A vibration choice from the dropdown goes through
 * handleDropdownSelection, which needs vib to be set by the end of onCreate.
 */
package com.example.paradroid

import android.app.DownloadManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import com.example.paradroid.companionObjects.DatastoreHandler
import com.google.firebase.Firebase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.storage
import kotlinx.coroutines.runBlocking

class SettingsPage : ComponentActivity() {
    /**
     * Starts true so the first onItemSelected call is ignored; handleDropdownSelection flips it to
     * false on that call.
     */
    private var isFirstRodeo: Boolean = true
    private lateinit var vib: Vibrator
    private lateinit var dropDownVibrationOptions: Spinner
    private lateinit var downloadMacrosText: TextView
    lateinit var buzzOnLinkSwitch: Switch
    lateinit var letMacroDroidHandleLink: Switch
    lateinit var allowLinkSpamSwitch: Switch
    private lateinit var storage: FirebaseStorage
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_page)
        buzzOnLinkSwitch = findViewById(R.id.buzz_on_link_switch)
        dropDownVibrationOptions = findViewById(R.id.vibration_types_dropdown)
        letMacroDroidHandleLink = findViewById(R.id.let_macrodroid_handle_link_switch)
        downloadMacrosText = findViewById(R.id.download_macros_text)
        allowLinkSpamSwitch = findViewById(R.id.same_link_spam_switch)
        storage = Firebase.storage

        buzzOnLinkSwitch.isChecked = DatastoreHandler.getBuzzOnLink(this)
        letMacroDroidHandleLink.isChecked = DatastoreHandler.getMacroLinkHandling(this)
        // The buzz switch starts disabled whenever MacroDroid link handling is stored as on,
        // matching the rule in the listener below.
        buzzOnLinkSwitch.isEnabled = !DatastoreHandler.getMacroLinkHandling(this)
        allowLinkSpamSwitch.isChecked = DatastoreHandler.getSameLinkSpamAllowed(this)

        buzzOnLinkSwitch.setOnClickListener {
            runBlocking {
                DatastoreHandler.setBuzzOnLink(this@SettingsPage, buzzOnLinkSwitch.isChecked)
            }
        }

        letMacroDroidHandleLink.setOnClickListener {
            // Turning handling on first sets buzz to false and saves it. Turning handling off
            // re-enables the switch but leaves buzz unchecked.
            if (letMacroDroidHandleLink.isChecked) {
                buzzOnLinkSwitch.isChecked = false
                runBlocking {
                    DatastoreHandler.setBuzzOnLink(this@SettingsPage, buzzOnLinkSwitch.isChecked)
                }
            }
            buzzOnLinkSwitch.isEnabled = !letMacroDroidHandleLink.isChecked
            runBlocking {
                DatastoreHandler.setMacroLinkHandling(this@SettingsPage, letMacroDroidHandleLink.isChecked)
            }
        }

        val buzzOptions = arrayOf("tap", "long", "double tap")
        val adapter = ArrayAdapter(this, R.layout.dropdown_rv_item, buzzOptions)
        dropDownVibrationOptions.adapter = adapter
        // The stored buzz type string is looked up in buzzOptions, so it must match one of those
        // three strings exactly. getPosition returns -1 when it is absent.
        dropDownVibrationOptions.setSelection(adapter.getPosition(DatastoreHandler.getBuzzType(this)))
        dropDownVibrationOptions.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                // For an ArrayAdapter the item id equals the position, so ids 0 to 2 follow the
                // order of buzzOptions.
                when (id) {
                    0L -> {
                        //tap
                        handleDropdownSelection("tap")
                    }
                    1L -> {
                        //long
                        handleDropdownSelection("long")
                    }
                    2L -> {
                        //double tap
                        handleDropdownSelection("double tap")
                    }
                    else -> { Toast.makeText(this@SettingsPage, "an error has occurred", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        downloadMacrosText.setOnClickListener {
            Toast.makeText(this, "downloading file...", Toast.LENGTH_SHORT).show()

            val storageRef = storage.reference
            val pathReference = storageRef.child("downloadable_files/paradroid_macros.category")

            // Only the success callback is handled. The resolved URI is handed to DownloadManager,
            // which saves the file under the public Downloads folder and posts a notification when
            // it finishes.
            pathReference.downloadUrl.addOnSuccessListener { uri ->
                val downloadManager = this.getSystemService(
                    DownloadManager::class.java)

                val request = DownloadManager.Request(uri)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setTitle("paradroid_macros.category")
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "paradroid_macros.category")
                downloadManager.enqueue(request)
            }
        }

        allowLinkSpamSwitch.setOnClickListener {
            runBlocking {
                DatastoreHandler.setSameLinkSpamAllowed(this@SettingsPage, allowLinkSpamSwitch.isChecked)
            }
        }

        // API 31 and later get the vibrator from VibratorManager, and older versions use
        // VIBRATOR_SERVICE. Either way vib is assigned before onCreate returns, which is before
        // any spinner callback can use it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // use the new VibratorManager API
            val vibratorManager by lazy { getSystemService(VIBRATOR_MANAGER_SERVICE) as VibratorManager }
            vib = vibratorManager.defaultVibrator
        } else {
            // Legacy API <31
            vib = getSystemService(VIBRATOR_SERVICE) as Vibrator
        }
    }

    private fun handleDropdownSelection(strSelection: String) {
        // On the first call nothing vibrates and nothing is saved. From the second call on, the
        // effect plays and the choice is stored.
        if (!isFirstRodeo) {
            when (strSelection) {
                "tap" -> {
                    // A single 100 ms pulse at the device's default strength. "long" uses the same
                    // shape for 500 ms.
                    val effect = VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE)
                    vib.vibrate(effect)
                }
                "long" -> {
                    val effect = VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE)
                    vib.vibrate(effect)
                }
                "double tap" -> {
                    // The timings and amplitudes pair up by index: 100 ms on, 100 ms silent at
                    // amplitude 0, then 100 ms on. The -1 in createWaveform means the pattern does
                    // not repeat.
                    val timings = longArrayOf(100, 100, 100)
                    val amplitudes = intArrayOf(VibrationEffect.DEFAULT_AMPLITUDE, 0, VibrationEffect.DEFAULT_AMPLITUDE)
                    val effect = VibrationEffect.createWaveform(timings, amplitudes,-1)
                    vib.vibrate(effect)
                }
            }
            // The selection string is saved even if it matched no branch above.
            runBlocking {
                DatastoreHandler.setBuzzType(this@SettingsPage, strSelection)
            }
        } else {
            // the spinner reports its initial selection once; skip it
            isFirstRodeo = false
        }
    }
}
