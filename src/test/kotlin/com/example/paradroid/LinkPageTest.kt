/*
 * Drives LinkPage against the links collection, whose documents are keyed by "@" plus the link
 * name and hold the owner's uid. Each test signs in a new account, may publish a link with ownLink
 * first, then launches the page. It clicks or types, then idles so the page's Firestore calls have
 * finished before the switch, the preview, the started or stopped RTDBService and the toast are
 * checked.
 */
package com.example.paradroid

import android.content.ClipboardManager
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.example.paradroid.servicesAndReceivers.RTDBService
import com.google.firebase.Firebase
import com.google.firebase.firestore.firestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LinkPageTest {
    private val links = Firebase.firestore.collection("links")
    private val preview = "Link preview:\nhttps://share-page.example/sendLink.html?id=@"

    @Test
    fun existingLinkShownThenUnpublished() {
        // Because the signed-in user owns a link, the page opens with the switch on and that name
        // filled in.
        val name = ownLink(signIn())
        val page = launch(LinkPage::class.java)
        val switch = page.findViewById<Switch>(R.id.publish_link_switch)
        assertTrue(switch.isChecked)
        assertEquals(name, page.findViewById<EditText>(R.id.link_name).text.toString())
        assertEquals(preview + name, page.findViewById<TextView>(R.id.link_preview).text)

        switch.performClick()
        idle()
        // Switching off deletes the "@name" document, stops RTDBService and shows a toast.
        assertFalse(links.document("@$name").get().result.exists())
        assertEquals(RTDBService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
        assertToast("link deleted")
    }

    @Test
    fun unpublishingALinkThatIsAlreadyGoneStillStopsTheService() {
        val name = ownLink(signIn())
        val page = launch(LinkPage::class.java)
        // Removes the document directly, so the page still shows the switch as on when it is
        // clicked.
        links.document("@$name").delete()
        page.findViewById<Switch>(R.id.publish_link_switch).performClick()
        idle()
        assertEquals(RTDBService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
        assertToast("link deleted")
    }

    @Test
    fun typedNameCheckedAndCopied() {
        signIn()
        val page = launch(LinkPage::class.java)
        val name = page.findViewById<EditText>(R.id.link_name)
        val switch = page.findViewById<Switch>(R.id.publish_link_switch)
        // The switch stays disabled until the name is valid. A hyphen makes "ab-c" invalid, while
        // "abc1" is accepted.
        assertFalse(switch.isEnabled)
        name.setText("ab-c")
        assertEquals("Link contains illegal character(s)", page.findViewById<TextView>(R.id.link_preview).text)
        assertFalse(switch.isEnabled)
        name.setText("abc1")
        assertEquals(preview + "abc1", page.findViewById<TextView>(R.id.link_preview).text)
        assertTrue(switch.isEnabled)

        page.findViewById<TextView>(R.id.copy_link_button).performClick()
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // The clipboard holds only the URL, without the "Link preview:" label.
        assertEquals("https://share-page.example/sendLink.html?id=@abc1", clipboard.primaryClip!!.getItemAt(0).text)
        assertToast("Copied to clipboard")
    }

    @Test
    fun publishRefusesEmptyAndTakenNamesAndWritesFreeOne() {
        val taken = ownLink(signIn())
        // The second account becomes the current user. The name taken by the first account is
        // therefore owned by someone else.
        val uid = signIn()
        val page = launch(LinkPage::class.java)
        val name = page.findViewById<EditText>(R.id.link_name)
        val switch = page.findViewById<Switch>(R.id.publish_link_switch)
        // An empty name is refused, and the switch goes back to off.
        name.setText("")
        switch.performClick()
        idle()
        assertToast("the link you tried to enter is invalid")
        assertFalse(switch.isChecked)

        name.setText(taken)
        switch.performClick()
        idle()
        assertToast("the link you tried to enter already exists")
        assertFalse(switch.isChecked)

        val free = unique("free")
        name.setText(free)
        switch.performClick()
        idle()
        // The free name is written with the current user's uid, and publishing starts RTDBService.
        assertEquals(uid, links.document("@$free").get().result.get("uid"))
        assertEquals(RTDBService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
        assertToast("link published")
    }
}
