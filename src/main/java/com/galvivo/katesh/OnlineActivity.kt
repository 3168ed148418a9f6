/*
 * onCreate reads the user's profile once into the top-level myPlayerModel, then binds the live
 * table list and starts listening to the user's invitations node. The list adapter hands each
 * table to showJoinedTableDialog, which keeps a single dialog for the table the user sits at and
 * passes a full table with no pending invitation to startGame. Invitations flow from
 * invitationsListener to a yes/no dialog and then answerInvitation, which edits the user's seat
 * and deletes the invitation. Seats are found through the tools helpers getPlayerFromUserID,
 * playerSlot, freeSlot and isFull.
 */
package com.galvivo.katesh

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.firebase.ui.database.FirebaseRecyclerOptions
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import com.galvivo.katesh.firebase.FirebaseListenerRef
import com.galvivo.katesh.firebase.LeaderBoardDialog
import com.galvivo.katesh.firebase.SearchForPlayerToInvite
import com.galvivo.katesh.firebase.models.GameTable
import com.galvivo.katesh.firebase.models.PlayerModel
import com.galvivo.katesh.firebase.models.User
import com.galvivo.katesh.firebase.tables.FirebaseRcvAdapterTable
import com.galvivo.katesh.firebase.tables.TablesFirebaseRecyclerAdapter
import com.galvivo.katesh.multiplayer.MultiplayerActivity
import com.galvivo.katesh.tools.freeSlot
import com.galvivo.katesh.tools.getPlayerFromUserID
import com.galvivo.katesh.tools.hideWaitDialog
import com.galvivo.katesh.tools.isFull
import com.galvivo.katesh.tools.playerSlot
import com.galvivo.katesh.tools.playersList
import com.galvivo.katesh.tools.showWaitDialog

/**
 * Set in OnlineActivity.onCreate once the profile read returns; being lateinit, any read before
 * that throws UninitializedPropertyAccessException.
 */
lateinit var myPlayerModel: PlayerModel

/**
 * The lobby: the tables under _Online/friendsTables, a form that creates one, the dialog of the
 * table the user sits at, invitations to tables and the leaderboard. When the user's table is full
 * the game is written under _Online/games and MultiplayerActivity opens.
 */
class OnlineActivity : AppCompatActivity() {

    /**
     * One dialog, reused across list updates; joinedTableID names the table it shows, so an update
     * for another table does not close it.
     */
    private var joinedTableDialog: AlertDialog? = null
    private var joinedTableID: String? = null
    private var invitationDialog: AlertDialog? = null
    /**
     * Keeps the invitations listener with its reference so onDestroy can detach it; stays null
     * until the profile read completes.
     */
    private var invitations: FirebaseListenerRef? = null

    /**
     * Assumes a signed-in user and throws otherwise; ProfileActivity signs in before it opens this
     * screen.
     */
    private fun myUserID(): String = FirebaseAuth.getInstance().currentUser!!.uid
    private fun tablesRef() = FirebaseDatabase.getInstance().getReference("_Online").child("friendsTables")
    /**
     * One node per user id, with one child per table id beneath it.
     */
    private fun invitationsRef() = FirebaseDatabase.getInstance().getReference("OnlineGameInvitations").child(myUserID())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online)
        // The wait dialog stays until the profile read returns; onCancelled does nothing, so after
        // a failed read it stays and the lobby is not loaded.
        showWaitDialog(this)
        // The lobby starts once the user's profile is known: myPlayerModel is who sits at tables.
        FirebaseDatabase.getInstance().getReference("users").child(myUserID()).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val user = snapshot.getValue(User::class.java)
                // A missing users node gives user null, leaving the name and image null while
                // userID is still set.
                myPlayerModel = PlayerModel().apply {
                    playerName = user?.userName
                    userID = myUserID()
                    imgIndex = user?.imgIndex
                }
                hideWaitDialog()
                showTables()
                invitations = FirebaseListenerRef(invitationsRef(), invitationsListener)
            }

            override fun onCancelled(error: DatabaseError) {}
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the invitation listener and closes both dialogs along with the activity.
        invitations?.removeEventListener()
        joinedTableDialog?.dismiss()
        invitationDialog?.dismiss()
    }

    private fun showTables() {
        // setLifecycleOwner makes the adapter start and stop listening with this activity, so no
        // manual stop is needed.
        val options = FirebaseRecyclerOptions.Builder<GameTable>()
            .setQuery(tablesRef(), GameTable::class.java)
            .setLifecycleOwner(this)
            .build()
        // Three callbacks: a table to check for the user's seat, the item count that shows the
        // empty label only at 0, and a per-row hook that loads that row's profiles.
        findViewById<RecyclerView>(R.id.tablesRcv).adapter = TablesFirebaseRecyclerAdapter(options,
            { table, pushId -> showJoinedTableDialog(table, pushId) },
            { count -> findViewById<View>(R.id.noTablesLbl).visibility = if (count == 0) View.VISIBLE else View.GONE },
            { table, ref, view -> FirebaseRcvAdapterTable(table, ref, view).loadProfiles() })
    }

    /**
     * Validates the form, builds a table with the user in the first seat and pushes it; the list
     * then reports the new table, and showJoinedTableDialog opens the waiting dialog for it.
     */
    fun createTableClick(v: View) {
        val nameEdt = findViewById<EditText>(R.id.tableNameEdt)
        val codeEdt = findViewById<EditText>(R.id.tableCodeEdt)
        val code = codeEdt.text.toString()
        if (nameEdt.text.isBlank()) {
            nameEdt.error = getString(R.string.empty_table_name)
            return
        }
        // The pin is optional: empty means an open table, otherwise the length must be exactly
        // four; "12" is rejected, while "" and "1234" pass. Only the length is checked here.
        if (code.isNotEmpty() && code.length != 4) {
            codeEdt.error = getString(R.string.wrong_code_length)
            return
        }
        val table = GameTable().apply {
            // The blank check ran on the raw text; the stored name is trimmed.
            name = nameEdt.text.toString().trim()
            gameType = checkedText(R.id.tableGameType)
            // The speed buttons' labels must be whole numbers, since toInt throws on any other
            // text.
            speed = checkedText(R.id.tableSpeed).toInt()
            clockwise = findViewById<CheckBox>(R.id.tableClockwise).isChecked
            // Only pairs tables carry the flag: the list shows any table with one as a pairs table.
            dyshe = if (findViewById<CheckBox>(R.id.tableDyshe).isChecked) true else null
            this.code = code.ifEmpty { null }
            firstPlayer = myPlayerModel
        }
        // push() creates a new unique key, which becomes the table's pushId; the form is cleared
        // without waiting for the write.
        tablesRef().push().setValue(table)
        nameEdt.text.clear()
        codeEdt.text.clear()
    }

    /**
     * Reads the label of the group's checked button; with none checked the id is -1, the lookup
     * finds no view and this throws.
     */
    private fun checkedText(group: Int) =
        findViewById<RadioButton>(findViewById<RadioGroup>(group).checkedRadioButtonId).text.toString()

    fun leaderboardClick(v: View) {
        LeaderBoardDialog().show(supportFragmentManager, "leaderboard")
    }

    /**
     * Called with every table the list shows or sees change. A table the user has joined (sits at,
     * not just invited to) shows its dialog while it waits for players, and starts the game when
     * its four seats are taken.
     */
    private fun showJoinedTableDialog(table: GameTable, pushId: String) {
        // Updates can still arrive while the activity is closing; no dialog is shown then.
        if (isFinishing) return
        val me = getPlayerFromUserID(table, myUserID())
        // With no seat, or only an invitation, the dialog closes only if it shows this table, so
        // updates for other tables leave it open. Leaving a table removes the seat, and the next
        // update ends here.
        if (me == null || me.invitation == true) {
            if (pushId == joinedTableID) hideJoinedTableDialog()
            return
        }
        // Being full is not enough, because a seat held by an invitation waits for its answer. For
        // example, with four seats and one invited the dialog stays; once that invitation field is
        // removed, the next update starts the game.
        if (table.isFull() && playersList(table).none { it.invitation == true }) {
            hideJoinedTableDialog()
            startGame(table, pushId)
            return
        }
        joinedTableID = pushId
        // Built once, so later updates only refresh its text and button listeners.
        val dialog = joinedTableDialog ?: AlertDialog.Builder(this, R.style.yesNoDialog)
            .setView(View.inflate(this, R.layout.dialog_joined_table, null))
            .setCancelable(false)
            .create().also { joinedTableDialog = it }
        dialog.show()
        dialog.findViewById<TextView>(R.id.joinedTableTxt).text = getString(R.string.waiting_players, table.name)
        // The listeners are set again on every update so they use the newest table; when freeSlot
        // gives null, a tap does nothing.
        dialog.findViewById<View>(R.id.invitePlayerBtn).setOnClickListener {
            freeSlot(table)?.let { SearchForPlayerToInvite(table, pushId, it).show(supportFragmentManager, "invite") }
        }
        dialog.findViewById<View>(R.id.leaveTableBtn).setOnClickListener {
            // Removing the user's seat triggers a list update, which closes the dialog through the
            // no-seat branch.
            tablesRef().child(pushId).child(playerSlot(table, myUserID())!!).removeValue()
        }
    }

    /**
     * joinedTableID is cleared as well, so the next table the user sits at opens a new dialog.
     */
    private fun hideJoinedTableDialog() {
        joinedTableDialog?.dismiss()
        joinedTableDialog = null
        joinedTableID = null
    }

    /**
     * The full table becomes the game _Online/games/<table id>, written only by the first device to
     * get there, so that a later one does not replace its gamePlay; this user's oID points to it.
     */
    private fun startGame(table: GameTable, tableID: String) {
        // The time is stamped on this device's copy; only the copy that the transaction writes
        // keeps it.
        table.time = System.currentTimeMillis()
        FirebaseDatabase.getInstance().getReference("_Online").child("games").child(tableID).runTransaction(object : Transaction.Handler {
            override fun doTransaction(data: MutableData): Transaction.Result {
                // Writes only into an empty node; a device that arrives later commits the data it
                // read unchanged. The false passed below stops local events for intermediate
                // states.
                if (data.value == null) data.value = table
                return Transaction.success(data)
            }

            // The result is not awaited: oID, the removal from the lobby and the switch to
            // MultiplayerActivity go ahead at once.
            override fun onComplete(error: DatabaseError?, committed: Boolean, game: DataSnapshot?) {}
        }, false)
        // Each player's own device sets that player's oID, because every device runs startGame
        // when it sees the full table.
        FirebaseDatabase.getInstance().getReference("users").child(myUserID()).child("oID").setValue(tableID)
        // The table leaves the lobby, so that coming back after the game does not start it again.
        tablesRef().child(tableID).removeValue()
        startActivity(Intent(this, MultiplayerActivity::class.java))
        finish()
    }

    /** OnlineGameInvitations/<me>/<table id>/<inviter id> = inviter name; the first one is asked. */
    private val invitationsListener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            // An empty node returns without a dialog; after an answer deletes an invitation the
            // listener fires again, and the next invitation is asked.
            val invitation = snapshot.children.firstOrNull() ?: return
            val tableID = invitation.key!!
            // A new snapshot replaces any invitation dialog still open, so at most one is shown.
            invitationDialog?.dismiss()
            val dialog = AlertDialog.Builder(this@OnlineActivity, R.style.yesNoDialog)
                .setView(View.inflate(this@OnlineActivity, R.layout.dialog_yes_no, null))
                .create().also { invitationDialog = it }
            dialog.show()
            dialog.findViewById<TextView>(R.id.title).text = getString(R.string.invitation)
            dialog.findViewById<TextView>(R.id.textViewTitle).text =
                getString(R.string.invitation_from, invitation.children.first().value.toString())
            dialog.findViewById<MaterialButton>(R.id.btnYes).apply {
                text = getString(R.string.accept)
                setOnClickListener { dialog.dismiss(); answerInvitation(tableID, true) }
            }
            dialog.findViewById<MaterialButton>(R.id.btnNo).apply {
                text = getString(R.string.decline)
                setOnClickListener { dialog.dismiss(); answerInvitation(tableID, false) }
            }
        }

        override fun onCancelled(error: DatabaseError) {}
    }

    /** Accepting turns the invited seat into a joined one; declining frees it. */
    private fun answerInvitation(tableID: String, accept: Boolean) {
        val tableRef = tablesRef().child(tableID)
        tableRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // The seat is looked up in the table's current state; if the table is gone or
                // holds no seat for the user, only the invitation is deleted.
                val slot = snapshot.getValue(GameTable::class.java)?.let { playerSlot(it, myUserID()) }
                if (slot != null) {
                    // Removing just the invitation field turns the seat into a joined one, which
                    // showJoinedTableDialog then picks up; removing the seat frees it.
                    if (accept) tableRef.child(slot).child("invitation").removeValue() else tableRef.child(slot).removeValue()
                }
                // Deleted in both cases, so the listener moves on to any next invitation.
                invitationsRef().child(tableID).removeValue()
            }

            override fun onCancelled(error: DatabaseError) {}
        })
    }
}
