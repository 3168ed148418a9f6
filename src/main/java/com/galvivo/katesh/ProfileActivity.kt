/*
 * saveProfileClick validates the trimmed name and makes sure a Firebase user exists before
 * saveProfile writes users/<uid>. The lobby opens only after that write succeeds, so
 * OnlineActivity finds the profile when it reads it.
 */
package com.galvivo.katesh

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.galvivo.katesh.firebase.models.User

/**
 * The user signs in (anonymously) and picks a user name, which is written to users/<uid>; then
 * the lobby opens.
 */
class ProfileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
    }

    fun saveProfileClick(v: View) {
        val nameEdt = findViewById<EditText>(R.id.userNameEdt)
        val name = nameEdt.text.toString().trim()
        if (name.isEmpty()) {
            nameEdt.error = getString(R.string.empty_user_name)
            return
        }
        val auth = FirebaseAuth.getInstance()
        // An existing session keeps its uid. Without one, the profile waits for anonymous sign-in
        // to succeed, and nothing happens if sign-in fails.
        if (auth.currentUser == null)
            auth.signInAnonymously().addOnSuccessListener { saveProfile(it.user.uid, name) }
        else
            saveProfile(auth.currentUser!!.uid, name)
    }

    private fun saveProfile(uid: String, name: String) {
        val user = User().apply {
            userName = name
            // setValue replaces the whole node, so saving again sets the score back to 0 and the
            // image to "0".
            multiplayerScore = 0
            imgIndex = "0"
        }
        FirebaseDatabase.getInstance().getReference("users").child(uid).setValue(user).addOnSuccessListener {
            startActivity(Intent(this, OnlineActivity::class.java))
            finish()
        }
    }
}
