/*
 * Shared helpers for the online tests, which run against the test host's database and sign-in.
 * `ref` turns a path into a database reference, and `signIn` and `addUser` write user records
 * there. `player` and `table` build the seat and table models that the tests write under
 * `_Online`. `read` fetches one value and idles the host so the listener has run before it
 * returns. `next` checks which activity the previous screen started and then builds it.
 */
package com.galvivo.katesh.online

import android.app.Activity
import android.content.Intent
import com.galvivo.katesh.Host
import com.galvivo.katesh.firebase.models.GameTable
import com.galvivo.katesh.firebase.models.PlayerModel
import com.galvivo.katesh.firebase.models.User
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The online tests' shared steps: this device's user, other users' data, reading the database. */
object Online {
    fun ref(path: String): DatabaseReference = FirebaseDatabase.getInstance().getReference(path)

    /** Signs this device in and writes its profile, as ProfileActivity does. */
    fun signIn(name: String, score: Long = 0): String {
        FirebaseAuth.getInstance().signInAnonymously()
        // The uid is read straight after the sign-in call with no wait, so this relies on
        // `currentUser` being set by then; otherwise the `!!` throws.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        addUser(uid, name, score)
        return uid
    }

    /**
     * Writes the same three fields that `OnlineEntryTest` reads back as a map after a real profile
     * save, with `imgIndex` fixed at "0".
     */
    fun addUser(uid: String, name: String, score: Long = 0) =
        ref("users/$uid").setValue(User().apply { userName = name; multiplayerScore = score; imgIndex = "0" })

    fun player(uid: String, name: String) = PlayerModel().apply { userID = uid; playerName = name; imgIndex = "0" }

    /**
     * Seats follow argument order, and missing arguments leave seats null, so `table("t", null,
     * p)` leaves the first seat empty and puts `p` second. The game type "Kupat" and speed 10 are
     * the same for every table built here.
     */
    fun table(name: String, vararg players: PlayerModel?) = GameTable().apply {
        this.name = name; gameType = "Kupat"; speed = 10
        firstPlayer = players.getOrNull(0); secondPlayer = players.getOrNull(1)
        thirdPlayer = players.getOrNull(2); fourthPlayer = players.getOrNull(3)
    }

    /**
     * A null result means either that nothing is stored at the path or that no answer came within
     * `Host.idle(10)`, because `onCancelled` leaves `value` untouched. Numbers come back as `Long`
     * and objects as maps.
     */
    fun read(path: String): Any? {
        var value: Any? = null
        ref(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        Host.idle(10)
        return value
    }

    /** Starts the activity the last one opened, after checking which one it is. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // Robolectric removes the intent from the shadow's queue, so each started activity can be
        // taken only once, and a second call with nothing queued fails on `intent.component`.
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // The idle after `setup()` lets the new screen's database loads finish before the test
        // inspects it.
        return Robolectric.buildActivity(cls, intent).setup().get().also { Host.idle(100) }
    }
}
