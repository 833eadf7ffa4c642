// Stand-in for Firebase Storage, a server that no reachable registry serves: its objects are the files
// under the folder that the system property paradroid.storage.dir names ("storage" when unset), and
// a download URL points at the same path on http://localhost/.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import java.io.File
import java.io.FileNotFoundException

val Firebase.storage: FirebaseStorage get() = FirebaseStorage()

class FirebaseStorage internal constructor() {
    val reference get() = StorageReference("")
}

class StorageReference internal constructor(private val path: String) {
    fun child(pathString: String) = StorageReference(if (path.isEmpty()) pathString else "$path/$pathString")

    val downloadUrl: Task<Uri>
        get() = if (File(System.getProperty("paradroid.storage.dir", "storage"), path).isFile) {
            Tasks.forResult(Uri.parse("http://localhost/$path"))
        } else {
            // Real Firebase Storage fails with StorageException instead.
            Tasks.forException(FileNotFoundException("No object at $path"))
        }
}
