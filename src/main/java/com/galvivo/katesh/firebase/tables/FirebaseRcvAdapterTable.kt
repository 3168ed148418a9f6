/*
 * Binds the four seat views of one table row to a GameTable and lets the signed-in user take an
 * empty seat. loadProfiles clears all four slots, then fills each slot whose player is set,
 * showing the name, storing the user ID as the text view's tag, loading an image and opening a
 * profile dialog on click. An empty slot shows a take-place icon; clicking it seats the user
 * directly, or first asks for the table's code in a dialog when one is set. Seating runs as a
 * Firebase transaction on tableRef that writes the user's player model only if the table isn't
 * full, the user isn't already seated and the chosen slot is free.
 */
package com.galvivo.katesh.firebase.tables

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.galvivo.katesh.R
import com.galvivo.katesh.firebase.UserProfileDialog
import com.galvivo.katesh.firebase.models.GameTable
import com.galvivo.katesh.firebase.models.PlayerModel
import com.galvivo.katesh.myPlayerModel
import com.galvivo.katesh.tools.addPlayer
import com.galvivo.katesh.tools.containsPlayer
import com.galvivo.katesh.tools.fetchProfileImage
import com.galvivo.katesh.tools.isFree
import com.galvivo.katesh.tools.isFull

/**
 * table is the snapshot given at construction and is not refreshed here, so slot contents and the
 * code check reflect that snapshot; tableRef points at the same table node in the database.
 */
class FirebaseRcvAdapterTable(val table: GameTable, private val tableRef: DatabaseReference, val holder: View) {

    /**
     * All eight views are looked up once at construction, so holder must contain every one of
     * these IDs.
     */
    private val player1Ico: ImageView = holder.findViewById(R.id.tablePLayerIco1)
    private val player2Ico: ImageView = holder.findViewById(R.id.tablePLayerIco2)
    private val player3Ico: ImageView = holder.findViewById(R.id.tablePLayerIco3)
    private val player4Ico: ImageView = holder.findViewById(R.id.tablePLayerIco4)
    private val player1Txt: TextView = holder.findViewById(R.id.tablePLayerName1)
    private val player2Txt: TextView = holder.findViewById(R.id.tablePLayerName2)
    private val player3Txt: TextView = holder.findViewById(R.id.tablePLayerName3)
    private val player4Txt: TextView = holder.findViewById(R.id.tablePLayerName4)

    private fun getAuth(): FirebaseAuth = FirebaseAuth.getInstance()
    /**
     * The !! throws if no user is signed in, so seating and the completion check need an
     * authenticated session.
     */
    private fun getMyUserID(): String = getAuth().currentUser!!.uid


    fun loadProfiles() {
        // Every slot is cleared first; populatePlayerChanges then resets the empty ones again and
        // overwrites the occupied ones.
        resetProfiles()
        populatePlayerChanges()
    }

    private fun populatePlayerChanges() {
        when {

            // Each seat is checked on its own, so a table with seats one and three taken shows two
            // filled and two take-place slots.
            table.firstPlayer != null -> {
                populatePlayerSlot(player1Txt, player1Ico, table.firstPlayer!!)
            }
            else -> resetPlayerSlot("1")
        }
        when {
            table.secondPlayer != null -> {
                populatePlayerSlot(player2Txt, player2Ico, table.secondPlayer!!)
            }
            else -> resetPlayerSlot("2")
        }
        when {
            table.thirdPlayer != null -> {
                populatePlayerSlot(player3Txt, player3Ico, table.thirdPlayer!!)
            }
            else -> resetPlayerSlot("3")
        }
        when {
            table.fourthPlayer != null -> {
                populatePlayerSlot(player4Txt, player4Ico, table.fourthPlayer!!)
            }
            else -> resetPlayerSlot("4")
        }

    }

    private fun populatePlayerSlot(tablePLayerName: TextView, tablePLayerIco: ImageView, player: PlayerModel) {
        tablePLayerName.text = player.playerName
        // The tag carries the seated user's ID; resetPlayerSlot sets it back to null.
        tablePLayerName.tag = player.userID
        loadUserImage(tablePLayerIco, player)
        // This replaces the take-seat listener set by resetPlayerSlot. The cast needs the row's
        // context to be a FragmentActivity, otherwise the click throws ClassCastException.
        tablePLayerIco.setOnClickListener {
            val userProfileDialog = UserProfileDialog(player)
            userProfileDialog.show((holder.context as FragmentActivity).supportFragmentManager, "playerInfo")
        }
    }


    private fun resetPlayerSlot(slot: String) {
        // Slot four is the default, so any slot string other than "1", "2" or "3" resolves to the
        // fourth seat.
        var slotTxt = player4Txt
        var slotIco = player4Ico
        when (slot) {
            "1" -> {
                slotTxt = player1Txt
                slotIco = player1Ico
            }
            "2" -> {
                slotTxt = player2Txt
                slotIco = player2Ico
            }
            "3" -> {
                slotTxt = player3Txt
                slotIco = player3Ico
            }
        }
        slotTxt.text = ""
        slotTxt.tag = null
        slotIco.setImageResource(R.drawable.ic_take_place_35)
        slotIco.setBackgroundResource(R.color.transparent)
        // The choice is made on each click: a null code seats the user at once, any other value
        // requires the code dialog.
        slotIco.setOnClickListener { if (table.code == null) sitToThisSlot(slot) else showPinCodeDialog(slot) }
    }

    private fun showPinCodeDialog(slot: String) {
        val view = holder

        // Show the dialog right away if the holder is laid out, otherwise wait for its next layout pass
        val testIfLaidOut = ViewCompat.isLaidOut(view) && !view.isLayoutRequested
        if (testIfLaidOut) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(view.context, R.style.tableCodeDialog)
            val dialogView = View.inflate(view.context, R.layout.dialog_table_code, null)
            builder.setView(dialogView)
            val dialog: AlertDialog = builder.create()
            dialog.show()
            dialogView.findViewById<TextView>(R.id.dialogOkBtn).setOnClickListener {
                val pinCode = dialogView.findViewById<EditText>(R.id.code).text.toString()
                // The entered text must equal table.code exactly; the dialog closes either way and
                // a mismatch only shows a toast.
                if (pinCode == table.code) {
                    sitToThisSlot(slot)
                } else {
                    Toast.makeText(view.context, "Kod i gabuar!", Toast.LENGTH_SHORT).show()
                }
                dialog.dismiss()
            }

        } else {
            // The listener removes itself on its first call, so the dialog opens once after the
            // next layout pass rather than on every one.
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(layoutView: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    layoutView.removeOnLayoutChangeListener(this)
                    val builder: AlertDialog.Builder = AlertDialog.Builder(view.context, R.style.tableCodeDialog)
                    val dialogView = View.inflate(view.context, R.layout.dialog_table_code, null)
                    builder.setView(dialogView)
                    val dialog: AlertDialog = builder.create()
                    dialog.show()
                    dialogView.findViewById<TextView>(R.id.dialogOkBtn).setOnClickListener {
                        val pinCode = dialogView.findViewById<EditText>(R.id.code).text.toString()
                        if (pinCode == table.code) {
                            sitToThisSlot(slot)
                        } else {
                            Toast.makeText(view.context, "Kod i gabuar!", Toast.LENGTH_SHORT).show()
                        }
                        dialog.dismiss()
                    }
                }
            })
        }
    }

    fun sitToThisSlot(slot: String) {
        // Take the seat in a transaction so two players can't claim the same slot
        tableRef.runTransaction(object : Transaction.Handler {

            override fun doTransaction(mutableData: MutableData): Transaction.Result {
                // A null value, meaning no table here or no cached copy yet, is passed back
                // unchanged; Firebase reruns doTransaction with the server value if one exists.
                return if (mutableData.value == null) {
                    Transaction.success(mutableData)
                } else {
                    val tablePOJO = mutableData.getValue(GameTable::class.java)
                    // Seating needs three things at once: a free seat somewhere, the user not
                    // seated anywhere on the table, and this particular slot free.
                    val hasFreeSeat = !tablePOJO?.isFull()!!
                    if (hasFreeSeat && !tablePOJO.containsPlayer(getMyUserID()) && tablePOJO.isFree(slot)) {
                        // myPlayerModel is changed in place. Its onlineStatus becomes an empty
                        // string, which loadUserImage shows with the not-ready border because only
                        // null counts as ready.
                        val player = myPlayerModel
                        player.onlineStatus = ""
                        tablePOJO.addPlayer(player, slot)
                        mutableData.value = tablePOJO
                        Transaction.success(mutableData)
                    } else {
                        // Aborting leaves the node as it was; onComplete still runs with committed
                        // false.
                        Transaction.abort()
                    }
                }

            }

            override fun onComplete(error: DatabaseError?, committed: Boolean, resultData: DataSnapshot?) {
                val tablePOJO = resultData?.getValue(GameTable::class.java)
                // The toast appears whenever the final table exists but doesn't list the current
                // user, which is the case after an abort because someone else took the seat.
                if (tablePOJO != null && !tablePOJO.containsPlayer(getMyUserID())) {
                    Toast.makeText(holder.context, "Dikush e zuri kët vend para teje", Toast.LENGTH_SHORT).show()
                }
            }
        }, false)
    }


    private fun resetProfiles() {
        resetPlayerSlot("1")
        resetPlayerSlot("2")
        resetPlayerSlot("3")
        resetPlayerSlot("4")
    }

    private fun loadUserImage(img: ImageView, player: PlayerModel) {
        val onlineStatus = player.onlineStatus
        // The not-ready border is set first and swapped for the ready one only when onlineStatus
        // is null; an empty string keeps the not-ready border.
        img.setBackgroundResource(R.drawable.table_profile_photo_border_ready_not)
        if (onlineStatus == null) {
            img.setBackgroundResource(R.drawable.table_profile_photo_border_ready)
        }
        // Names starting with "anonim" get the empty-profile placeholder; every other name loads
        // its picture through fetchProfileImage.
        if (!player.playerName.startsWith("anonim")) {
            img.fetchProfileImage(player)
        } else {
            img.setImageResource(R.drawable.table_empty_profile_photo)
        }
    }

}
