/*
 * Creates a new account from a name, an email and a password, then opens MainActivity. Input is
 * checked first: the name must be 3 to 32 characters, and the email and password must not be
 * empty. A Firestore query on "users" then rejects a name that is already taken, and only after
 * that is the Firebase Auth account created. On success, addUserToDatabase writes the profile
 * under the new uid, and this screen is replaced by MainActivity; each failure step shows its own
 * toast.
 */
package com.example.paradroid

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.activity.ComponentActivity
import com.example.paradroid.dataBaseEntryClasses.User
import com.example.paradroid.extensionFunctions.setSafeOnClickListener
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.firestore

class SignUp : ComponentActivity() {
    //-----Variables-----//
    private lateinit var signUpButton: Button
    private lateinit var editEmail: EditText
    private lateinit var editPassword: EditText
    private lateinit var editName: EditText
    private lateinit var mAuth: FirebaseAuth
    private lateinit var mFireStore: FirebaseFirestore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        mAuth = FirebaseAuth.getInstance()

        //-----UI Initialisations-----//
        editName = findViewById(R.id.editing_name)
        editEmail = findViewById(R.id.editing_email)
        editPassword = findViewById(R.id.editing_password)
        signUpButton = findViewById(R.id.sign_up_button)
        mFireStore = Firebase.firestore

        //-----On Click Listeners-----//
        signUpButton.setSafeOnClickListener {
            var name:String = editName.text.toString()
            val email:String = editEmail.text.toString()
            val password:String = editPassword.text.toString()
            signUp(name, email, password)
        }
    }

    //-----Method for new user account creation-----//
    private fun signUp(name:String, email:String, password:String){
        //-----Username criteria-----//
        if (name.length<3 || name.length>32){ Toast.makeText(this, "Your name must be in between 3 and 32 characters in length.", Toast.LENGTH_SHORT).show(); return }
        // Account creation throws on an empty email or password, so those are refused here
        if (email.isEmpty() || password.isEmpty()){ Toast.makeText(this, "Some error occured", Toast.LENGTH_SHORT).show(); return }

        //-----Firestore and auth user creation-----//
        // Names are unique only through this query. Two sign-ups with the same name at the same
        // moment can both pass.
        mFireStore.collection("users")
            .whereEqualTo("name", name)
            .get()
            .addOnSuccessListener { documents ->
                if (documents.isEmpty){
                    // Runs only when no "users" document has this name, so a taken name never
                    // leaves behind an orphan auth account.
                    mAuth.createUserWithEmailAndPassword(email, password)
                        .addOnCompleteListener(this) { task ->
                            if (task.isSuccessful) {
                                // After a successful createUserWithEmailAndPassword, Firebase
                                // signs the new user in, which is what the non-null assertion
                                // relies on.
                                val user = mAuth.currentUser
                                // The Firestore writes are started but not awaited, so
                                // MainActivity can open before they finish.
                                addUserToDatabase(name, user!!.uid)
                                val intent = Intent(this, MainActivity::class.java)
                                // Finishing first keeps this form off the back stack, so Back from
                                // MainActivity does not return to it.
                                finish()
                                startActivity(intent)
                            } else {

                                // Auth-side rejections, such as an email that is already
                                // registered or a password Firebase judges too weak, all end here
                                // with the same message.
                                Toast.makeText(this, "Some error occured", Toast.LENGTH_SHORT).show()
                            }
                        }
                } else {
                    Toast.makeText(this, "Username already in use", Toast.LENGTH_SHORT).show()
                }
            }
    }
    /**
     * Writes two documents keyed by the uid: the User object at users/{uid} and a
     * bigWrites/displayName document holding only the name. Firestore set overwrites any document
     * already at those paths, and neither write's result is observed.
     */
    private fun addUserToDatabase(name:String, uid:String){

        mFireStore.collection("users").document(uid).set(User(name, name, uid, null))
        mFireStore.collection("users").document(uid).collection("bigWrites")
            .document("displayName")
            .set(mapOf("displayName" to name))
    }
}
