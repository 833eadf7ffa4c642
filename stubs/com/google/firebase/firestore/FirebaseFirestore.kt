// Stand-in for Cloud Firestore, a server that no reachable registry serves: an in-memory document
// store with the calls that this app makes. Plain objects are stored by their bean properties.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import java.beans.Introspector

/**
 * Keeps documents in one in-memory map keyed by full path, and every task it returns is already
 * complete.
 */
val Firebase.firestore: FirebaseFirestore get() = FirebaseFirestore.instance

class FirebaseFirestore private constructor() {
    /** Each document's fields, keyed by its full path ("users/<uid>/bigWrites/displayName"). */
    internal val documents = LinkedHashMap<String, Map<String, Any?>>()

    fun collection(name: String) = CollectionReference(this, name)

    internal companion object {
        val instance = FirebaseFirestore()
    }
}

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val filter: Pair<String, Any?>? = null
) {
    /**
     * Replaces any earlier filter, unlike Firestore, where chained whereEqualTo calls all apply.
     */
    fun whereEqualTo(field: String, value: Any?) = Query(firestore, path, field to value)

    fun get(): Task<QuerySnapshot> = Tasks.forResult(QuerySnapshot(firestore.documents
        .filter { (docPath, fields) -> docPath.substringBeforeLast('/') == path && (filter == null || fields[filter.first] == filter.second) }
        .map { (docPath, fields) -> DocumentSnapshot(docPath.substringAfterLast('/'), fields) }))
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {
    fun document(id: String) = DocumentReference(firestore, "$path/$id")
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, private val path: String) {
    fun collection(name: String) = CollectionReference(firestore, "$path/$name")

    fun set(data: Any): Task<Void?> {
        firestore.documents[path] = if (data is Map<*, *>) data.entries.associate { it.key.toString() to it.value }
            else Introspector.getBeanInfo(data.javaClass, Any::class.java).propertyDescriptors
                .filter { it.readMethod != null }.associate { it.name to it.readMethod.invoke(data) }
        return Tasks.forResult(null)
    }

    fun delete(): Task<Void?> {
        firestore.documents.remove(path)
        return Tasks.forResult(null)
    }

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(path.substringAfterLast('/'), firestore.documents[path]))
}

class DocumentSnapshot internal constructor(val id: String, private val fields: Map<String, Any?>?) {
    fun exists() = fields != null

    /**
     * Looks up a top-level key only; Firestore also resolves dotted field paths.
     */
    fun get(field: String): Any? = fields?.get(field)
}

class QuerySnapshot internal constructor(private val documents: List<DocumentSnapshot>) : Iterable<DocumentSnapshot> {
    val isEmpty get() = documents.isEmpty()

    override fun iterator() = documents.iterator()
}
