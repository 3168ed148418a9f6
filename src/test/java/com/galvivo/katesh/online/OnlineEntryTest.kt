/*
 * End-to-end tests of entering online play, with each test starting from `Host.reset()` and
 * writing its own database data. The first test walks from the game drawer through sign-in and the
 * profile screen into the lobby, and checks that an empty name is rejected before any account
 * exists. The others seed an unfinished game linked from `users/<uid>/oID` and check what
 * `SignInActivity` shows for it. They also check that continuing opens `MultiplayerActivity`, and
 * that deleting unlinks the game, takes points off the score and marks the user's seat.
 */
package com.galvivo.katesh.online

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.galvivo.katesh.GameActivity
import com.galvivo.katesh.Host
import com.galvivo.katesh.HostRunner
import com.galvivo.katesh.OnlineActivity
import com.galvivo.katesh.ProfileActivity
import com.galvivo.katesh.R
import com.galvivo.katesh.Variables
import com.galvivo.katesh.multiplayer.MultiplayerActivity
import com.galvivo.katesh.multiplayer.SignInActivity
import com.galvivo.katesh.online.Online.next
import com.galvivo.katesh.online.Online.player
import com.galvivo.katesh.online.Online.read
import com.galvivo.katesh.online.Online.ref
import com.galvivo.katesh.online.Online.signIn
import com.galvivo.katesh.online.Online.table
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(HostRunner::class)
class OnlineEntryTest {

    @Before
    fun setUp() = Host.reset()

    @Test
    fun newUserGoesFromTheDrawerThroughTheProfileToTheLobby() {
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        game.findViewById<View>(R.id.drawer_online).performClick()
        // The nested `next` calls check each hop: the drawer opens `SignInActivity`, which opens
        // `ProfileActivity`.
        val profile = next(next(game, SignInActivity::class.java), ProfileActivity::class.java)

        profile.findViewById<View>(R.id.saveProfileBtn).performClick()
        assertEquals(profile.getString(R.string.empty_user_name), profile.findViewById<EditText>(R.id.userNameEdt).error)
        // The empty-name error must appear before any sign-in, so no user exists yet.
        assertNull(FirebaseAuth.getInstance().currentUser)

        profile.findViewById<EditText>(R.id.userNameEdt).setText("Ana")
        profile.findViewById<View>(R.id.saveProfileBtn).performClick()
        // The idle lets the sign-in and the profile write finish before the uid and record are
        // read.
        Host.idle(100)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals(mapOf("userName" to "Ana", "multiplayerScore" to 0L, "imgIndex" to "0"), read("users/$uid"))
        next(profile, OnlineActivity::class.java)
    }

    /** The user's game g1 (started 15 June 2026) with the other three seats in the given states. */
    private fun unfinishedGame(score: Long, othersLeft: Boolean): String {
        val me = signIn("Ana", score)
        val g = table("Tavolina", player(me, "Ana"), player("b", "Bora"), player("c", "Cim"), player("d", "Dea"))
        if (othersLeft) listOf(g.secondPlayer, g.thirdPlayer, g.fourthPlayer).forEach { it.s = "x" }
        // A fixed start time so the test can check the formatted date on the continue screen.
        g.time = Calendar.getInstance().apply { set(2026, Calendar.JUNE, 15, 12, 0) }.timeInMillis
        ref("_Online/games/g1").setValue(g)
        ref("users/$me/oID").setValue("g1")
        return me
    }

    /**
     * Presses yes on whichever dialog was shown last, so each confirmation step needs its own
     * call.
     */
    private fun clickYes() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYes).performClick()

    @Test
    fun unfinishedGameContinuesOrIsDeletedForThirtyTwoPoints() {
        val me = unfinishedGame(40, othersLeft = false)
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        Host.idle(100)
        assertEquals(View.VISIBLE, signIn.findViewById<View>(R.id.continueGameScreen).visibility)
        assertEquals("Ana", signIn.findViewById<TextView>(R.id.userNameTxt).text.toString())
        assertTrue(signIn.findViewById<TextView>(R.id.gameStartDateTxt).text.endsWith("15/06/2026"))

        // `SignInActivity` stays alive after continuing, so the same screen can then be used to
        // try deleting.
        signIn.findViewById<View>(R.id.continueGameBtn).performClick()
        next(signIn, MultiplayerActivity::class.java)

        signIn.findViewById<View>(R.id.deleteOnlineGameBtn).performClick()
        clickYes() // watch the video: none is loaded
        clickYes() // delete
        Host.idle(100)
        assertNull(read("users/$me/oID"))
        // The delete takes 32 points off: 40 - 32 = 8.
        assertEquals(8L, read("users/$me/multiplayerScore"))
        assertEquals("x", read("_Online/games/g1/firstPlayer/s"))
        // The game is not closed (`x` stays unset) because the other three seats have not left.
        assertNull(read("_Online/games/g1/x"))
        next(signIn, OnlineActivity::class.java)
    }

    @Test
    fun lastPlayerToDeleteClosesTheGameAndTheScoreStopsAtZero() {
        // With ads off no video offer comes first, so the single `clickYes` confirms the delete.
        Variables.showAds = false
        val me = unfinishedGame(20, othersLeft = true)
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        Host.idle(100)
        signIn.findViewById<View>(R.id.deleteOnlineGameBtn).performClick()
        clickYes()
        Host.idle(100)
        // All four seats now carry the marker, so this delete closes the game.
        assertEquals(true, read("_Online/games/g1/x"))
        // 20 - 32 would be -12, but the stored score is held at 0.
        assertEquals(0L, read("users/$me/multiplayerScore"))
    }
}
