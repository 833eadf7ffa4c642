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
        requireFilled(email, password)
        val account = accounts[email]
        if (account == null || account.first != password) {
            return Tasks.forException(Exception("No account with that email and password"))
        }
        currentUser = account.second
        return Tasks.forResult(account.second)
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<FirebaseUser> {
        requireFilled(email, password)
        if (email in accounts) {
            return Tasks.forException(Exception("Email already in use"))
        }
        val user = FirebaseUser(UUID.randomUUID().toString().replace("-", ""), this)
        accounts[email] = password to user
        currentUser = user
        return Tasks.forResult(user)
    }

    fun signOut() {
        currentUser = null
    }

    /** Like the real calls, an empty email or password is thrown back at once rather than failing the task. */
    private fun requireFilled(email: String, password: String) =
        require(email.isNotEmpty() && password.isNotEmpty()) { "Given String is empty or null" }

    internal fun holds(user: FirebaseUser) = accounts.values.any { it.second === user }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}

class FirebaseUser internal constructor(val uid: String, private val auth: FirebaseAuth) {
    /**
     * forceRefresh is ignored in this stub, whereas the real call fetches a fresh token when it is
     * true.
     */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> =
        if (auth.holds(this)) Tasks.forResult(GetTokenResult()) else Tasks.forException(Exception("Account no longer exists"))
}

class GetTokenResult internal constructor()
