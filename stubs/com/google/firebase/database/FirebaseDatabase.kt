// Stand-in for Firebase Realtime Database, a server that no reachable registry serves: an in-memory
// tree of maps with the calls that this app makes; child listeners are called on the main thread.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase

/**
 * Keeps the tree in one in-memory map, and writes complete at once; dispatch then posts
 * onChildAdded to the main looper for each watched child not yet reported.
 */
val Firebase.database: FirebaseDatabase get() = FirebaseDatabase.instance

class FirebaseDatabase private constructor() {
    internal val root = HashMap<String, Any?>()
    private val watchers = ArrayList<Triple<DatabaseReference, ChildEventListener, MutableSet<String>>>()

    val reference get() = DatabaseReference(this, emptyList())

    internal fun watch(ref: DatabaseReference, listener: ChildEventListener) {
        watchers += Triple(ref, listener, HashSet())
        dispatch()
    }

    internal fun unwatch(listener: ChildEventListener) {
        watchers.removeAll { it.second === listener }
    }

    /** Tells each listener of the children that appeared under its place since it last heard. */
    internal fun dispatch() {
        for ((ref, listener, known) in watchers) {
            val children = ref.value() as? Map<*, *> ?: emptyMap<String, Any?>()
            known.retainAll(children.keys)
            for ((key, value) in children) {
                if (known.add(key as String)) {
                    val snapshot = DataSnapshot(ref.child(key), copy(value))
                    // Firebase also reports changed, removed and moved children and passes the
                    // preceding key, where this stub passes null.
                    Handler(Looper.getMainLooper()).post { listener.onChildAdded(snapshot, null) }
                }
            }
        }
    }

    internal companion object {
        val instance = FirebaseDatabase()

        fun copy(value: Any?): Any? = if (value is Map<*, *>) value.entries.associateTo(HashMap()) { it.key.toString() to copy(it.value) } else value
    }
}

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: List<String>) {
    fun child(pathString: String) = DatabaseReference(database, path + pathString.split('/').filter { it.isNotEmpty() })

    fun setValue(value: Any?): Task<Void?> {
        @Suppress("UNCHECKED_CAST")
        var node = database.root as MutableMap<String, Any?>
        val parents = ArrayList<MutableMap<String, Any?>>()
        for (key in path.dropLast(1)) {
            parents += node
            @Suppress("UNCHECKED_CAST")
            node = node[key] as? MutableMap<String, Any?> ?: HashMap<String, Any?>().also { node[key] = it }
        }
        if (value == null) node.remove(path.last()) else node[path.last()] = FirebaseDatabase.copy(value)
        // Like the real tree, a place left without children is gone.
        for (i in parents.indices.reversed()) {
            if ((parents[i][path[i]] as Map<*, *>).isEmpty()) parents[i].remove(path[i])
        }
        database.dispatch()
        return Tasks.forResult(null)
    }

    fun removeValue() = setValue(null)

    fun addChildEventListener(listener: ChildEventListener): ChildEventListener {
        database.watch(this, listener)
        return listener
    }

    fun removeEventListener(listener: ChildEventListener) = database.unwatch(listener)

    internal fun value(): Any? = path.fold(database.root as Any?) { node, key -> (node as? Map<*, *>)?.get(key) }
}

class DataSnapshot internal constructor(val ref: DatabaseReference, private val value: Any?) {
    fun child(path: String) = DataSnapshot(ref.child(path), (value as? Map<*, *>)?.get(path))

    /**
     * A plain cast here; Firebase converts the data into the requested class.
     */
    fun <T> getValue(valueType: Class<T>): T? = valueType.cast(value)
}

class DatabaseError internal constructor()

interface ChildEventListener {
    fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?)
    fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?)
    fun onChildRemoved(snapshot: DataSnapshot)
    fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?)
    fun onCancelled(error: DatabaseError)
}
