// Stand-in for Firebase Authentication, a sign-in service that no reachable registry serves: accounts
// made here by email and password, kept in memory for the run. Written from this app's calls only.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import java.util.UUID

val Firebase.auth: FirebaseAuth get() = FirebaseAuth.getInstance()

class FirebaseAuth private constructor() {
    private val accounts = HashMap<String, Pair<String, FirebaseUser>>()

    var currentUser: FirebaseUser? = null
        private set

    fun signInWithEmailAndPassword(email: String, password: String): Task<FirebaseUser> {
        val account = accounts[email]
        if (account == null || account.first != password) {
            return Tasks.forException(Exception("No account with that email and password"))
        }
        currentUser = account.second
        return Tasks.forResult(account.second)
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<FirebaseUser> {
        if (email.isEmpty() || password.isEmpty() || email in accounts) {
            return Tasks.forException(Exception("Email empty or already in use, or password empty"))
        }
        val user = FirebaseUser(UUID.randomUUID().toString().replace("-", ""), this)
        accounts[email] = password to user
        currentUser = user
        return Tasks.forResult(user)
    }

    fun signOut() {
        currentUser = null
    }

    internal fun holds(user: FirebaseUser) = accounts.values.any { it.second === user }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}

class FirebaseUser internal constructor(val uid: String, private val auth: FirebaseAuth) {
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> =
        if (auth.holds(this)) Tasks.forResult(GetTokenResult()) else Tasks.forException(Exception("Account no longer exists"))
}

class GetTokenResult internal constructor()
