/*
 * Lets the signed-in user claim, share and release one public link name stored in the Firestore
 * "links" collection, where each document id is "@" plus the name and the document holds the
 * owner's uid. On creation it looks up any link the user already owns and fills the name field and
 * switch from it. A text watcher checks each edit, updating the preview text and whether the
 * switch can be used. Turning the switch on checks the name, makes sure no document exists for it,
 * writes one and starts RTDBService; turning it off deletes the user's link and stops that
 * service. The copy button puts the share URL for the current text on the clipboard, and every
 * Firestore path assumes a signed-in user.
 */
package com.example.paradroid

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import com.example.paradroid.dataBaseEntryClasses.Link
import com.example.paradroid.servicesAndReceivers.RTDBService
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.auth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.firestore

class LinkPage : ComponentActivity() {
    private lateinit var auth: FirebaseAuth
    private lateinit var firestore: FirebaseFirestore
    private lateinit var linkName: EditText
    private lateinit var linkPreview: TextView
    private lateinit var publishLinkSwitch: Switch
    private lateinit var copyLink: Button


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_link_page)
        linkName = findViewById(R.id.link_name)
        linkPreview = findViewById(R.id.link_preview)
        publishLinkSwitch = findViewById(R.id.publish_link_switch)
        copyLink = findViewById(R.id.copy_link_button)


        auth = Firebase.auth
        firestore = Firebase.firestore
        // Link documents are keyed by "@" + link name and store the owner's uid
        firestore.collection("links").whereEqualTo("uid", auth.currentUser!!.uid).get()
            .addOnSuccessListener { document: QuerySnapshot? ->
                if (document != null && !document.isEmpty) {
                    // A match means the user already owns a link, so the switch starts on and the
                    // name is restored from the document id with every "@" removed, e.g. id "@bob"
                    // becomes "bob".
                    publishLinkSwitch.isChecked = true
                    publishLinkSwitch.isEnabled = true
                    linkName.setText(
                        document.first().id.replace(
                            "@",
                            ""
                        )
                    )
                    // Built from the field after setText, so the preview shows the restored name.
                    linkPreview.text = "Link preview:\n" +
                            "https://share-page.example/sendLink.html?id=@" +
                            linkName.text
                } else {
                    // With no owned link the switch starts off and disabled; only the text watcher
                    // below can enable it.
                    publishLinkSwitch.isChecked = false
                    publishLinkSwitch.isEnabled = false
                }
            }


        linkName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // An empty field passes this loop because it runs zero times, so the switch can be
                // enabled while empty; the click handler rejects that case. For "ab_1" the '_'
                // fails and the loop stops there.
                var legal = true
                for (c in linkName.text.toString()) {
                    if (!c.isLetterOrDigit()) {
                        legal = false
                        break
                    }
                }
                publishLinkSwitch.isEnabled = legal
                if (legal) {
                    linkPreview.text = "Link preview:\n" +
                            "https://share-page.example/sendLink.html?id=@" +
                            linkName.text
                } else {
                    linkPreview.text = "Link contains illegal character(s)"
                }
            }
        })

        publishLinkSwitch.setOnClickListener {
            if (publishLinkSwitch.isChecked) {
                // Starts false for an empty name, then applies the same letter-or-digit rule as
                // the watcher, so a name that reaches Firestore is non-empty and alphanumeric.
                var isValid = linkName.text.toString() != ""
                for (c in linkName.text.toString())  {
                    if (!c.isDigit() and !c.isLetter())  {
                        isValid = false
                        break
                    }
                }
                if (!isValid)  {
                    Toast.makeText(
                        this@LinkPage,
                        "the link you tried to enter is invalid",
                        Toast.LENGTH_SHORT
                    ).show()
                    // Flips the switch back so its state never shows a link that was not
                    // published.
                    publishLinkSwitch.isChecked = false
                } else {
                    // Reads the target document first, so a name held by any user, this one
                    // included, is refused instead of overwritten.
                    firestore.collection("links").document("@" + linkName.text)
                        .get()
                        .addOnSuccessListener { document: DocumentSnapshot? ->
                            if (document!!.exists()) {
                                Toast.makeText(
                                    this@LinkPage,
                                    "the link you tried to enter already exists",
                                    Toast.LENGTH_SHORT
                                ).show()
                                publishLinkSwitch.isChecked = false
                            } else {
                                // The write is not awaited: the service starts and "link
                                // published" shows before Firestore confirms the set.
                                firestore.collection("links")
                                    .document("@" + linkName.text).set(
                                        Link(auth.currentUser!!.uid)
                                    )
                                startService(Intent(this@LinkPage, RTDBService::class.java))
                                Toast.makeText(
                                    this@LinkPage,
                                    "link published",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                }
            } else {
                // Finds the link by owner uid, not by the field text, so the stored link is
                // removed even if the name was edited after publishing.
                firestore.collection("links").whereEqualTo("uid", auth.currentUser!!.uid).get()
                    .addOnSuccessListener { documents: QuerySnapshot? ->
                        documents!!.firstOrNull()?.let { firestore.collection("links").document(it.id).delete() }
                        stopService(Intent(this@LinkPage, RTDBService::class.java))
                        Toast.makeText(
                            this@LinkPage,
                            "link deleted",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
            }
        }

        copyLink.setOnClickListener {
            val clipboard: ClipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // Uses the current field text, which may differ from the published document's name.
            val clip = ClipData.newPlainText("paradroid link", "https://share-page.example/sendLink.html?id=@" + linkName.text)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this@LinkPage, "Copied to clipboard", Toast.LENGTH_SHORT).show()
        }
    }
}
