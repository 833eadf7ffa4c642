/*
 * Runs as a foreground service that holds a partial wake lock and listens on the realtime database
 * node sendLinks/<current uid>; each child there is deleted and its link is either opened in a
 * browser or shared to another app, depending on stored settings. Every start also queries the
 * Firestore links collection for the user's uid and stops the service when nothing matches.
 * onDestroy detaches the listener and, unless that check cleared stayAlive, broadcasts to
 * RestartServiceReceiver, which starts the service again. A signed-in Firebase user is required,
 * because currentUser is force-unwrapped.
 */
package com.example.paradroid.servicesAndReceivers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log
import android.widget.Toast

import androidx.core.app.NotificationCompat

import com.example.paradroid.companionObjects.DatastoreHandler
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.auth
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.database
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.firestore

class RTDBService: Service() {
    private lateinit var database: FirebaseDatabase
    private lateinit var firestore: FirebaseFirestore
    private lateinit var auth: FirebaseAuth
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * onStartCommand runs on every start request; this flag makes the listener and wake lock get
     * set up only once per instance.
     */
    private var isFirstTimeStarted = true
    /**
     * Read by onDestroy to decide whether to request a restart; only the empty Firestore result
     * clears it.
     */
    private var stayAlive = true

    /**
     * Last accepted link, used to drop repeats unless the same-link setting allows them; it is
     * empty until the first link arrives.
     */
    private var lastLink = ""
    /**
     * Both are kept so onDestroy can remove the listener from the same reference.
     */
    private var incomingLinks: DatabaseReference? = null
    private var incomingLinkListener: ChildEventListener? = null
    override fun onCreate() {
        super.onCreate()
        Log.i("service", "service created")
        // startForeground must be called soon after startForegroundService, so it happens first in
        // onCreate.
        setToForeground()
        database = Firebase.database
        firestore = Firebase.firestore
        auth = Firebase.auth
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i("service", "service started")
        if(isFirstTimeStarted){
            isFirstTimeStarted = false
            performServiceTask()
            //set the wakelock
            val powerManager = getSystemService(POWER_SERVICE) as PowerManager
            // Acquired with no timeout, it keeps the CPU running with the screen off until
            // onDestroy releases it.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "RealtimeDatabaseService::lock"
            ).apply { acquire() }
        }

        //check if paradroid should be running at all
        firestore.collection("links").whereEqualTo("uid", auth.currentUser!!.uid).get().addOnSuccessListener {
            // No matching links document: stayAlive is cleared before stopSelf so onDestroy skips
            // the restart broadcast.
            if(it == null || it.isEmpty){
                stayAlive = false
                stopSelf()
            }
        }

        // START_STICKY lets the system recreate the service after killing it; the intent, which
        // may then be null, is never read.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Binding isn't supported: the toast flags it and returning null refuses the bind.
        Toast.makeText(this, "this should not happen, please tell the dev that something was bound", Toast.LENGTH_SHORT).show()
        return null
    }

    override fun onDestroy() {

        Log.i("service", "service destroyed")
        // Failures here are only logged, so the listener removal and restart below still run.
        try {
            wakeLock?.let {
                if(it.isHeld){
                    it.release()
                }
            }
            stopForeground(STOP_FOREGROUND_REMOVE)
        }catch (e: Exception){
            Log.e("service", e.toString())
        }

        incomingLinkListener?.let { incomingLinks?.removeEventListener(it) }
        // Any destroy other than the deliberate stop, such as the system killing the service,
        // requests a restart.
        if(stayAlive){
            val broadcastIntent = Intent(this, RestartServiceReceiver::class.java)
            sendBroadcast(broadcastIntent)
        }
    }

    /**
     * Attaches the listener that handles incoming links; onCancelled also calls it again to
     * reattach.
     */
    private fun performServiceTask(){
        //listen for new incoming links from the realtime database
        incomingLinks = database.reference.child("sendLinks").child(auth.currentUser!!.uid)
        // The returned listener is stored for removal; onChildAdded also fires for children
        // already present, so links queued while the service was down are handled when it
        // attaches.
        incomingLinkListener = incomingLinks!!.addChildEventListener(object : ChildEventListener {
                override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                    //handle link incoming
                    val childRef = snapshot.ref
                    // The child is removed before any checks, so each link is handled at most once
                    // and never replayed on a later attach, even when it is rejected below.
                    childRef.removeValue()
                    var link = snapshot.child("link").getValue(String::class.java)
                    Log.i("incoming link", "received the following link: $link")
                    // Example: with repeats disallowed, a.com then a.com opens only once, while
                    // a.com, b.com, a.com opens all three; a null link is dropped.
                    if(link != null && (link != lastLink || DatastoreHandler.getSameLinkSpamAllowed(this@RTDBService))) {
                        lastLink = link
                    }else{
                        return
                    }


                    if(!(link.startsWith("https://") || link.startsWith("http://"))){
                        link = "http://$link"
                    }

                    //open link on this device
                    if(!DatastoreHandler.getMacroLinkHandling(this@RTDBService)) {

                        //buzz if requested
                        if (DatastoreHandler.getBuzzOnLink(this@RTDBService)) {
                            // API 31 and later get the default vibrator from VibratorManager;
                            // older versions use the deprecated VIBRATOR_SERVICE.
                            val vib: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                val vibratorManager by lazy {
                                    getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                                }
                                vibratorManager.defaultVibrator
                            } else {
                                @Suppress("DEPRECATION")
                                getSystemService(VIBRATOR_SERVICE) as Vibrator
                            }
                            val vibType = DatastoreHandler.getBuzzType(this@RTDBService)
                            // An unrecognised buzz type vibrates nothing; double tap plays 100 ms
                            // on, 100 ms off at amplitude 0, then 100 ms on, and -1 means no
                            // repeat.
                            when(vibType){
                                "tap" -> vib.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
                                "long" -> vib.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                                "double tap" -> vib.vibrate(VibrationEffect.createWaveform(longArrayOf(100, 100, 100), intArrayOf(VibrationEffect.DEFAULT_AMPLITUDE, 0, VibrationEffect.DEFAULT_AMPLITUDE), -1))
                            }
                        }
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                        // Starting an activity from a service context requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(browserIntent)
                    }else{
                        //send to other app
                        shareTextToApp(this@RTDBService, "link:$link", "com.arlosoft.macrodroid")
                    }
                }
                override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                }
                override fun onChildRemoved(snapshot: DataSnapshot) {
                }
                override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
                }
                override fun onCancelled(error: DatabaseError) {
                    // Cancellation reattaches by calling performServiceTask again, which replaces
                    // the stored reference and listener.
                    performServiceTask()
                }
            })
    }

    /**
     * Builds the silent, minimum-priority notification that keeps the service in the foreground;
     * on API 29 and later the service is declared as data sync type.
     */
    private fun setToForeground(){
        createNotificationChannel("permanent notification", "permanent notification channel to keep services running", "ParadroidPerm")
        val builder = NotificationCompat.Builder(this, "ParadroidPerm")
        builder.setContentTitle("Paradroid")
        builder.setContentText("Paradroid is currently running")
        builder.priority = Notification.PRIORITY_MIN
        builder.setSilent(true)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(-1, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        }else{
            startForeground(-1, builder.build())
        }
    }
    /**
     * Registers the channel the foreground notification posts to; registering an existing id again
     * doesn't reset that channel's importance.
     */
    private fun createNotificationChannel(name: String, descriptionText: String, channel_id: String) {
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val mChannel = NotificationChannel(channel_id, name, importance)
        mChannel.description = descriptionText
        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(mChannel)
    }
    /**
     * Sends the text as a plain-text ACTION_SEND limited to one package; the incoming-link path
     * passes the link prefixed with link:.
     */
    private fun shareTextToApp(context: Context, text: String, packageName: String) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
            setPackage(packageName) // Specify the package name of the app you want to open
        }

        // Check that the intent resolves to an activity
        if (shareIntent.resolveActivity(context.packageManager) != null) {
            context.startActivity(shareIntent)
        } else {
            // Handle the case where the target app is not installed
            Toast.makeText(context, "App not installed", Toast.LENGTH_SHORT).show()
        }
    }
}
