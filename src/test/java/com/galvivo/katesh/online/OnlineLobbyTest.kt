/*
 * Lobby tests for `OnlineActivity`. The other devices are imitated by writing straight to the
 * database: tables under `_Online/friendsTables`, invitations under
 * `OnlineGameInvitations/<invitee>/<table>/<inviter>`, and started games under `_Online/games`.
 * The tests cover creating, joining and leaving tables, inviting by name, seats locked by a PIN,
 * two devices taking one seat, starting the game once all four seats are filled, the leaderboard's
 * order, and dialogs that are closed, paused or recreated while loads are pending. Each check
 * waits with `Host.idle` so database callbacks have reached the screen.
 */
package com.galvivo.katesh.online

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.katesh.Host
import com.galvivo.katesh.HostRunner
import com.galvivo.katesh.OnlineActivity
import com.galvivo.katesh.R
import com.galvivo.katesh.firebase.LeaderBoardDialog
import com.galvivo.katesh.firebase.SearchForPlayerToInvite
import com.galvivo.katesh.firebase.UserProfileDialog
import com.galvivo.katesh.multiplayer.MultiplayerActivity
import com.galvivo.katesh.multiplayer.SignInActivity
import com.galvivo.katesh.online.Online.addUser
import com.galvivo.katesh.online.Online.next
import com.galvivo.katesh.online.Online.player
import com.galvivo.katesh.online.Online.read
import com.galvivo.katesh.online.Online.ref
import com.galvivo.katesh.online.Online.signIn
import com.galvivo.katesh.online.Online.table
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(HostRunner::class)
class OnlineLobbyTest {

    @Before
    fun setUp() = Host.reset()

    /**
     * The longer idle lets the table list and any invitation dialog load.
     */
    private fun lobby() = Robolectric.buildActivity(OnlineActivity::class.java).setup().get().also { Host.idle(500) }

    /**
     * Returns the laid-out row view at `index`, or null if the list has no row there.
     */
    private fun row(lobby: OnlineActivity, index: Int = 0) = lobby.findViewById<RecyclerView>(R.id.tablesRcv).getChildAt(index)

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun tableCreatedThenFilledByAnInvitedAndTwoOtherUsersStartsTheGame() {
        val me = signIn("Ana")
        addUser("b", "Bora", 5)
        // The lobby is reached through `SignInActivity`, so that step of the route is checked too.
        val lobby = next(Robolectric.buildActivity(SignInActivity::class.java).setup().get().also { Host.idle(100) }, OnlineActivity::class.java)
        assertEquals(View.VISIBLE, lobby.findViewById<View>(R.id.noTablesLbl).visibility)

        lobby.findViewById<EditText>(R.id.tableNameEdt).setText("Tavolina e Anës")
        lobby.findViewById<View>(R.id.typeShtatat).performClick()
        lobby.findViewById<View>(R.id.createTableBtn).performClick()
        Host.idle(500)
        // The table's key is generated on creation; `single()` also checks that exactly one table
        // was written.
        val id = (read("_Online/friendsTables") as Map<*, *>).keys.single() as String
        assertEquals("Tavolina e Anës", text(row(lobby), R.id.tableItemNameTxt))
        assertEquals("Shtatat", text(row(lobby), R.id.tableGameTypeTxt))
        assertEquals("Ana", text(row(lobby), R.id.tablePLayerName1))
        assertEquals(View.GONE, lobby.findViewById<View>(R.id.noTablesLbl).visibility)
        // The creator is seated at once, and the dialog confirming the joined table is the latest
        // one shown.
        val joined = ShadowDialog.getLatestDialog()
        assertTrue(text(joined.window!!.decorView, R.id.joinedTableTxt).contains("Tavolina e Anës"))

        // a tap on a seated player shows the profile
        row(lobby).findViewById<View>(R.id.tablePLayerIco1).performClick()
        Host.idle(100)
        val profile = lobby.supportFragmentManager.findFragmentByTag("playerInfo") as UserProfileDialog
        assertEquals("Ana", text(profile.requireView(), R.id.userProfileName))
        // The score is "0" because `signIn` was called without a score.
        assertEquals("0", text(profile.requireView(), R.id.userProfileScore))
        profile.dismiss()

        // Bora is invited by name into the next free seat
        joined.findViewById<View>(R.id.invitePlayerBtn).performClick()
        Host.idle(100)
        val invite = (lobby.supportFragmentManager.findFragmentByTag("invite") as SearchForPlayerToInvite).requireView()
        invite.findViewById<EditText>(R.id.userName).setText("Bora")
        invite.findViewById<View>(R.id.searchPlayer).performClick()
        Host.idle(100)
        assertEquals("5", text(invite, R.id.foundUserScore))
        invite.findViewById<View>(R.id.foundUserName).performClick()
        Host.idle(100)
        // The invited user takes the next free seat, here the second, flagged as invited, while
        // the invitation is stored under the invitee, then the table, then the inviter's uid, with
        // the inviter's name as value.
        assertEquals(true, read("_Online/friendsTables/$id/secondPlayer/invitation"))
        assertEquals("Ana", read("OnlineGameInvitations/b/$id/$me"))

        // Bora's device accepts; Cim's and Dea's take the last two seats
        ref("_Online/friendsTables/$id/secondPlayer/invitation").removeValue()
        ref("OnlineGameInvitations/b/$id").removeValue()
        ref("_Online/friendsTables/$id/thirdPlayer").setValue(player("c", "Cim"))
        Host.idle(100)
        // With three of four seats filled the game has not started and the dialog stays open.
        assertTrue(joined.isShowing)
        ref("_Online/friendsTables/$id/fourthPlayer").setValue(player("d", "Dea"))
        // Filling the fourth seat copies the table into `_Online/games` under the same key, stamps
        // the time, links the user's `oID` and starts `MultiplayerActivity`.
        Host.idle(500)
        assertEquals("Bora", read("_Online/games/$id/secondPlayer/playerName"))
        assertEquals("Dea", read("_Online/games/$id/fourthPlayer/playerName"))
        assertTrue(read("_Online/games/$id/time") as Long > 0)
        assertEquals(id, read("users/$me/oID"))
        next(lobby, MultiplayerActivity::class.java)
    }

    @Test
    fun invitationAcceptedSeatsTheUserWhoCanLeaveAgain() {
        val me = signIn("Bora")
        // Bora already sits second with the invitation flag, as a write by `addUser`-style
        // inviters would leave it.
        ref("_Online/friendsTables/t1").setValue(table("Tavolina", player("a", "Ana"), player(me, "Bora").apply { invitation = true }))
        ref("OnlineGameInvitations/$me/t1/a").setValue("Ana")
        val lobby = lobby()
        val invitation = ShadowDialog.getLatestDialog()
        assertTrue(invitation.findViewById<TextView>(R.id.textViewTitle).text.contains("Ana"))
        invitation.findViewById<View>(R.id.btnYes).performClick()
        Host.idle(500)
        // Accepting clears the seat's flag and removes every invitation stored for this user.
        assertNull(read("_Online/friendsTables/t1/secondPlayer/invitation"))
        assertNull(read("OnlineGameInvitations/$me"))

        val joined = ShadowDialog.getLatestDialog()
        assertTrue(joined.isShowing)
        joined.findViewById<View>(R.id.leaveTableBtn).performClick()
        Host.idle(500)
        assertNull(read("_Online/friendsTables/t1/secondPlayer"))
        assertTrue(!joined.isShowing)
        // The row reads "" once the seat is cleared, so the empty seat shows no name.
        assertEquals("", text(row(lobby), R.id.tablePLayerName2))
    }

    @Test
    fun codedTableRefusesAWrongPin() {
        val me = signIn("Cim")
        // The table carries a PIN, so tapping a free seat asks for it before sitting.
        ref("_Online/friendsTables/t1").setValue(table("Me kod", player("a", "Ana")).apply { code = "1234" })
        val lobby = lobby()
        fun sitWithPin(pin: String) {
            row(lobby).findViewById<View>(R.id.tablePLayerIco2).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.code).setText(pin)
            dialog.findViewById<View>(R.id.dialogOkBtn).performClick()
            Host.idle(500)
        }
        sitWithPin("0000")
        assertEquals("Kod i gabuar!", ShadowToast.getTextOfLatestToast())
        // After the wrong PIN the second seat is still empty; the right one then seats this user.
        assertNull(read("_Online/friendsTables/t1/secondPlayer"))
        sitWithPin("1234")
        assertEquals(me, read("_Online/friendsTables/t1/secondPlayer/userID"))
    }

    @Test
    fun seatTakenBeforeTheTransactionRunsIsRefused() {
        signIn("Cim")
        ref("_Online/friendsTables/t1").setValue(table("Tavolina", player("a", "Ana")))
        val lobby = lobby()
        row(lobby).findViewById<View>(R.id.tablePLayerIco2).performClick()
        // This write must come after the tap and before the idle, so it is in place when the seat
        // transaction runs.
        ref("_Online/friendsTables/t1/secondPlayer").setValue(player("b", "Bora")) // Bora's device was first
        Host.idle(500)
        assertEquals("b", read("_Online/friendsTables/t1/secondPlayer/userID"))
        // The refused user is not moved to another free seat.
        assertNull(read("_Online/friendsTables/t1/thirdPlayer"))
        assertEquals("Dikush e zuri kët vend para teje", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun laterDeviceStartingTheGameKeepsItsStoredDeck() {
        val me = signIn("Dea")
        val full = table("Tavolina", player("a", "Ana"), player("b", "Bora"), player("c", "Cim"), player(me, "Dea"))
        // Imitates another device that has already started this game and dealt, by writing a
        // stored deck.
        ref("_Online/games/t1").setValue(full) // Ana's device started the game first and dealt
        ref("_Online/games/t1/gamePlay/kati1/Kupat/deck").setValue(listOf("AS", "KS"))
        ref("_Online/friendsTables/t1").setValue(full)
        val lobby = lobby()
        // The deck is stored as a list, so index 1 is still "KS", which shows that starting again
        // here did not overwrite it.
        assertEquals("KS", read("_Online/games/t1/gamePlay/kati1/Kupat/deck/1"))
        assertEquals("t1", read("users/$me/oID"))
        // `shadowOf` is used directly because only the started class is checked, not the new
        // screen.
        assertEquals(MultiplayerActivity::class.java.name, shadowOf(lobby).nextStartedActivity.component!!.className)
    }

    @Test
    fun userInTheSecondSeatInvitesWhenTheFirstIsEmpty() {
        val me = signIn("Bora")
        addUser("c", "Cim")
        ref("_Online/friendsTables/t1").setValue(table("Tavolina", null, player(me, "Bora")))
        val lobby = lobby()
        // The latest dialog is the joined-table dialog, shown because the user is already seated.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.invitePlayerBtn).performClick()
        Host.idle(100)
        val invite = (lobby.supportFragmentManager.findFragmentByTag("invite") as SearchForPlayerToInvite).requireView()
        invite.findViewById<EditText>(R.id.userName).setText("Cim")
        invite.findViewById<View>(R.id.searchPlayer).performClick()
        Host.idle(100)
        invite.findViewById<View>(R.id.foundUserName).performClick()
        Host.idle(100)
        // Inviting still works with the first seat empty, and the inviter's name comes from Bora's
        // seat.
        assertEquals("Bora", read("OnlineGameInvitations/c/t1/$me"))
    }

    @Test
    fun leaderboardListsUsersByScore() {
        signIn("Ana", 10)
        addUser("b", "Bora", 30)
        addUser("c", "Cim", 20)
        addUser("d", "Dea", 10)
        val lobby = lobby()
        lobby.findViewById<View>(R.id.leaderboardBtn).performClick()
        Host.idle(500)
        val list = (lobby.supportFragmentManager.findFragmentByTag("leaderboard") as LeaderBoardDialog)
            .requireView().findViewById<RecyclerView>(R.id.leaderBoardScv)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
            .map { "${text(it, R.id.nrLbl)} ${text(it, R.id.playerNameLbl)} ${text(it, R.id.playerScoreLbl)}" }
        // the next page, asked for at the last row, starts with the two who share its score
        assertEquals(listOf("1 Bora 30", "2 Cim 20"), rows.take(2))
        // Ana and Dea share 10 points, so their order is not fixed; the rank is dropped ("3 Ana
        // 10" becomes "Ana 10") and the rest sorted.
        assertEquals(listOf("Ana 10", "Dea 10"), rows.drop(2).map { it.substringAfter(" ") }.sorted())
    }

    @Test
    fun dialogsClosedBeforeTheirDataComesOrReCreatedWithTheScreenHoldUp() {
        val me = signIn("Ana", 10)
        addUser("c", "Cim")
        ref("_Online/friendsTables/t1").setValue(table("Tavolina", player(me, "Ana")))
        // The controller is kept so the test can pause, resume and recreate the same screen.
        val screen = Robolectric.buildActivity(OnlineActivity::class.java).setup().also { Host.idle(500) }
        val lobby = screen.get()
        // the sheet is closed while the search for Cim runs
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.invitePlayerBtn).performClick()
        Host.idle(100)
        val invite = (lobby.supportFragmentManager.findFragmentByTag("invite") as SearchForPlayerToInvite).requireView()
        invite.findViewById<EditText>(R.id.userName).setText("Cim")
        invite.findViewById<View>(R.id.searchPlayer).performClick()
        // The sheet is closed before the search result arrives, and the idle then delivers that
        // result to a closed sheet without failing.
        invite.findViewById<View>(R.id.closeDialog).performClick()
        lobby.supportFragmentManager.executePendingTransactions()
        Host.idle(100)
        // the user leaves the app while the leaderboard loads
        lobby.findViewById<View>(R.id.leaderboardBtn).performClick()
        lobby.supportFragmentManager.executePendingTransactions()
        // Pausing right after the leaderboard is asked for removes it before its data loads.
        screen.pause()
        lobby.supportFragmentManager.executePendingTransactions()
        Host.idle(100)
        assertNull(lobby.supportFragmentManager.findFragmentByTag("leaderboard"))
        screen.resume()
        // a player's profile stays up when the screen is made again
        row(lobby).findViewById<View>(R.id.tablePLayerIco1).performClick()
        Host.idle(100)
        // The profile dialog is restored by tag on the new screen and shows its data again.
        screen.recreate()
        Host.idle(500)
        val profile = screen.get().supportFragmentManager.findFragmentByTag("playerInfo") as UserProfileDialog
        assertEquals("Ana", text(profile.requireView(), R.id.userProfileName))
    }
}
