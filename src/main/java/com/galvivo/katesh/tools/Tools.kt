/*
 * Small view helpers, one shared wait dialog, and helpers for a GameTable's four seats. The seat
 * helpers read the seats in order, firstPlayer to fourthPlayer, and treat a null seat as empty.
 */
package com.galvivo.katesh.tools

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.galvivo.katesh.firebase.models.GameTable
import com.galvivo.katesh.firebase.models.PlayerModel

/**
 * attachToRoot is false: the view gets the parent's layout params but is not added to it.
 */
infix fun ViewGroup.inflate(layout: Int): View = LayoutInflater.from(context).inflate(layout, this, false)

inline fun <T> ifNotNull(value: T?, block: (T) -> Unit) {
    if (value != null) block(value)
}

fun hideKeyboard(view: View) {
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

private var waitDialog: AlertDialog? = null

fun showWaitDialog(activity: AppCompatActivity) {
    // Any dialog already open is dismissed first, so at most one wait dialog is shown; the user
    // can't cancel it.
    hideWaitDialog()
    waitDialog = AlertDialog.Builder(activity).setView(ProgressBar(activity)).setCancelable(false).show()
}

fun hideWaitDialog() {
    waitDialog?.dismiss()
    waitDialog = null
}

// ---------------------------- seats of a table ----------------------------
// The seats are firstPlayer..fourthPlayer, numbered "1".."4" by the lobby.

private val seatKeys = arrayOf("firstPlayer", "secondPlayer", "thirdPlayer", "fourthPlayer")

/**
 * Seat order with nulls for empty seats; indexes 0 to 3 match the keys in seatKeys.
 */
private fun seats(table: GameTable) = arrayOf(table.firstPlayer, table.secondPlayer, table.thirdPlayer, table.fourthPlayer)

/** The seated players in seat order. */
fun playersList(table: GameTable): ArrayList<PlayerModel> = ArrayList(seats(table).filterNotNull())

/**
 * Returns null when no seated player has the id.
 */
fun getPlayerFromUserID(table: GameTable, userID: String): PlayerModel? = playersList(table).firstOrNull { it.userID == userID }

fun GameTable.containsPlayer(userID: String): Boolean = getPlayerFromUserID(this, userID) != null

fun GameTable.isFull(): Boolean = playersList(this).size == 4

/** The database key of the user's seat, or null when the user has none. */
fun playerSlot(table: GameTable, userID: String): String? {
    // Index into all four seats, empty ones included, so the key returned names the real seat.
    val index = seats(table).indexOfFirst { it?.userID == userID }
    return if (index == -1) null else seatKeys[index]
}

fun GameTable.addPlayer(player: PlayerModel, slot: String) {
    // Takes "1" to "4"; any other slot value leaves the table unchanged.
    when (slot) {
        "1" -> firstPlayer = player
        "2" -> secondPlayer = player
        "3" -> thirdPlayer = player
        "4" -> fourthPlayer = player
    }
}

/**
 * Uses all, which is true on an empty list, so a table with nobody seated counts as left.
 */
fun allPlayersLeft(table: GameTable): Boolean = playersList(table).all { it.s == "x" }

/** Whether seat "1".."4" is empty. */
fun GameTable.isFree(slot: String): Boolean = seats(this)[slot.toInt() - 1] == null

/** The database key of the first empty seat, or null when the table is full. */
fun freeSlot(table: GameTable): String? = seats(table).indexOfFirst { it == null }.let { if (it == -1) null else seatKeys[it] }
