package com.example.paradroid

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.activity.ComponentActivity
import com.example.paradroid.extensionFunctions.setSafeOnClickListener
import com.google.firebase.auth.FirebaseAuth

/**
 * Login screen. A successful sign-in replaces this activity with MainActivity, and the sign-up
 * button opens SignUp on top of it.
 */
class LogIn : ComponentActivity() {
    //-----Variables-----//
    private lateinit var signUpButton: Button
    private lateinit var editEmail: EditText
    private lateinit var editPassword: EditText
    private lateinit var loginButton: Button
    private lateinit var mAuth: FirebaseAuth

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_in)
        mAuth = FirebaseAuth.getInstance()

        //-----UI Initialisations-----//
        editEmail = findViewById(R.id.editing_email)
        editPassword = findViewById(R.id.editing_password)
        loginButton = findViewById(R.id.log_in_button)
        signUpButton = findViewById(R.id.sign_up_button)

        //-----On Click Listeners-----//
        signUpButton.setOnClickListener {
            val intent = Intent(this@LogIn, SignUp::class.java)
            startActivity(intent)
        }
        // The safe listener is used here so repeated taps do not start several sign-in requests at
        // once.
        loginButton.setSafeOnClickListener {
            // The fields are read as typed; empty input is refused in logIn with the error toast.
            val email: String = editEmail.text.toString()
            val password: String = editPassword.text.toString()
            logIn(email, password)
        }
    }

    //-----Method for user logging in-----//
    private fun logIn(email: String, password: String) {
        // Sign-in throws on an empty email or password, so those get the error message here
        if (email.isEmpty() || password.isEmpty()) { Toast.makeText(this@LogIn, "Wrong password or username", Toast.LENGTH_SHORT).show(); return }
        //Attempts sign in
        mAuth.signInWithEmailAndPassword(email, password)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    //If successful, it starts the main activity
                    val intent = Intent(this@LogIn, MainActivity::class.java)
                    // Finishing before starting MainActivity drops the login screen from the back
                    // stack, so Back from the main screen does not return here.
                    finish()
                    startActivity(intent)
                } else {
                    //If not, it shows an error message
                    Toast.makeText(this@LogIn, "Wrong password or username", Toast.LENGTH_SHORT).show()
                }
            }
    }
}
