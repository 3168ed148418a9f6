/*
 * A bottom sheet that finds a user in the "users" node by exact userName and lets the signed-in
 * player invite them to a seat at a friends' table. A tap on the search button clears the last
 * result, rejects an empty name or the first seat's own name, then runs one query; a match not
 * already seated is shown, and a seated one gets a toast instead. The found user's snapshot is
 * kept as the result Group's tag, and both click actions read it, so they work only after
 * populateFoundPlayerItem has run. A tap on the result writes the seat and the invitation, and the
 * sheet closes once the seat write succeeds or whenever it pauses.
 */
package com.galvivo.katesh.firebase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.galvivo.katesh.R
import com.galvivo.katesh.firebase.models.GameTable
import com.galvivo.katesh.firebase.models.PlayerModel
import com.galvivo.katesh.firebase.models.User
import com.galvivo.katesh.myPlayerModel
import com.galvivo.katesh.tools.fetchProfileImage
import com.galvivo.katesh.tools.getPlayerFromUserID
import com.galvivo.katesh.tools.hideKeyboard

/**
 * table is used to check who is already seated and who holds the first seat, while tableID and
 * slot together pick the database path the invited player is written to.
 */
class SearchForPlayerToInvite(val table: GameTable, private val tableID: String, private val slot: String) : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is built, so the custom bottom sheet
        // theme reaches it.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // dialog is null when the fragment is not shown as a dialog, and then the call is skipped.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_invite_friend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        //close button
        requireView().findViewById<ImageView>(R.id.closeDialog)!!.setOnClickListener { dismiss() }
        // The sheet is expanded on show, so the whole panel is visible at once instead of only its
        // peek height.
        dialog?.setOnShowListener {

            val bottomSheet = getDialog()!!.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            val behaviour: BottomSheetBehavior<View> = BottomSheetBehavior.from(bottomSheet)
            behaviour.state = BottomSheetBehavior.STATE_EXPANDED
        }

        //find friend button
        requireView().findViewById<ImageView>(R.id.searchPlayer)!!.setOnClickListener {
            // This clears the old error, hides the keyboard and hides the previous result, so a
            // stale player can't be tapped while a new search runs.
            resetSearchPanel()
            if (requireView().findViewById<EditText>(R.id.userName).text.isNotBlank()) {
                // If the typed text equals the first seat's playerName exactly, an error is set
                // and no query is made.
                if (foundMyself()) {
                    requireView().findViewById<EditText>(R.id.userName)!!.error = "Nuk mund të ftosh veten!"
                } else {
                    // equalTo is an exact match, so "ana" will not find "Ana".
                    val query = FirebaseDatabase.getInstance().getReference("users").orderByChild("userName")
                        .equalTo(requireView().findViewById<EditText>(R.id.userName).text.toString())
                    query.addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(snapshot: DataSnapshot) {
                            if (snapshot.exists()) {
                                // A sheet dismissed before the result came has no view to show it.
                                if (this@SearchForPlayerToInvite.view == null) return
                                // When several users share the name, only the first child of the
                                // result is used.
                                val userSnapshot: DataSnapshot = snapshot.children.first()
                                val userID = userSnapshot.key.toString()
                                // A null result means the user holds no seat at this table yet, so
                                // they can be offered.
                                val inGamePlayer = getPlayerFromUserID(table, userID)
                                if (inGamePlayer == null) {
                                    populateFoundPlayerItem(userSnapshot)
                                    addFoundPLayerClickListener()
                                } else {
                                    showPlayerAlreadyAddedMessage(userSnapshot)
                                }
                            } else {
                                // requireView throws once the sheet's view is gone, and the catch
                                // drops that case, so a late "not found" result does nothing.
                                try {
                                    requireView().findViewById<EditText>(R.id.userName)!!
                                        .error = "Nuk nuk u gjet lojtar me këtë emër!"
                                } catch (e: Exception) {

                                }
                            }
                        }

                        override fun onCancelled(error: DatabaseError) {
                            // Safe calls are used because this can arrive after the view is
                            // destroyed.
                            this@SearchForPlayerToInvite.view?.findViewById<EditText>(R.id.userName)?.error = "Serveri është përkohësisht jashtë shërbimit"
                        }
                    })
                }
            } else {
                requireView().findViewById<EditText>(R.id.userName)!!.error = "Shkruaj emrin e saktë"
            }
        }
    }

    internal fun showPlayerAlreadyAddedMessage(currData: DataSnapshot) {
        val currentPlayer = currData.getValue(User::class.java)
        Toast.makeText(activity, "${currentPlayer?.userName} është shtuar një herë", Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * The typed text is compared with the first seat's playerName, and a null first player never
     * matches.
     */
    private fun foundMyself(): Boolean {
        val search = requireView().findViewById<EditText>(R.id.userName).text.toString()
        val firstPlayer = table.firstPlayer?.playerName
        return search == firstPlayer
    }

    override fun onPause() {
        super.onPause()
        // The sheet is closed whenever the fragment pauses, so it does not outlive the screen
        // being left.
        dismiss()
    }

    private fun resetSearchPanel() {
        requireView().findViewById<EditText>(R.id.userName)!!.error = null
        hideKeyboard(requireView().findViewById(R.id.searchPlayer))
        requireView().findViewById<Group>(R.id.foundPlayer)!!.visibility = View.GONE
    }

    internal fun populateFoundPlayerItem(dataSnapshot: DataSnapshot) {
        val currentPlayer = dataSnapshot.getValue(User::class.java)
        // The Group is made visible first, and its views are then filled from the snapshot.
        requireView().findViewById<Group>(R.id.foundPlayer)!!.visibility = View.VISIBLE
        (requireView().findViewById<TextView>(R.id.foundUserName)!!).text = currentPlayer?.userName
        (requireView().findViewById<TextView>(R.id.foundUserScore)!!).text =
            currentPlayer?.multiplayerScore.toString()
        //keep the found user's data for the click handlers
        requireView().findViewById<Group>(R.id.foundPlayer)!!.tag = dataSnapshot
        val imageView = requireView().findViewById<ImageView>(R.id.foundPlayerIco)!!
        // The found user's key and imgIndex are passed on to load their profile picture.
        loadUserImage(
            imageView,
            dataSnapshot.key,
            imgIndex = currentPlayer?.imgIndex
        )

    }

    internal fun addFoundPLayerClickListener() {
        // One tap writes the seat first and then the invitation, and both read the snapshot stored
        // in the tag.
        requireView().findViewById<Group>(R.id.foundPlayer)!!.setOnClickListener {
            addPlayerToTable()
            sendInvitationToThisUser()

        }
        // A Group has no size of its own, so a tap reaches only its views: each of them clicks it.
        requireView().findViewById<Group>(R.id.foundPlayer)!!.let { g -> g.referencedIds.forEach { requireView().findViewById<View>(it).setOnClickListener { g.performClick() } } }
    }

    private fun addPlayerToTable() {
        // The tag is only set by populateFoundPlayerItem, so the cast fails if this runs before a
        // result has been shown.
        val dataSnapshot = (requireView().findViewById<Group>(R.id.foundPlayer)!!.tag as DataSnapshot)
        val currentPlayer = dataSnapshot.getValue(User::class.java)
        val userID = dataSnapshot.key.toString()
        val playerName = currentPlayer?.userName.toString()
        val playerModel = PlayerModel()
        playerModel.playerName = playerName
        playerModel.userID = userID
        playerModel.imgIndex = currentPlayer?.imgIndex
        // The invitation flag marks the seat as offered but not yet taken.
        playerModel.invitation = true

        // The player is written to _Online/friendsTables/tableID/slot, and the sheet closes only
        // when the write succeeds; on failure it stays open.
        FirebaseDatabase.getInstance().getReference("_Online").child("friendsTables")
            .child(tableID)
            .child(slot).setValue(playerModel).addOnSuccessListener {
                dismiss()
            }

    }

    private fun sendInvitationToThisUser() {
        val foundPlayerData = requireView().findViewById<Group>(R.id.foundPlayer)!!.tag as DataSnapshot
        val userID = foundPlayerData.key.toString()
        //send invitation
        // The inviter is the signed-in user, whichever seat they hold.
        val invitedBy = myPlayerModel.userID
        val invitedByName = myPlayerModel.playerName
        // The invitation is stored at OnlineGameInvitations/userID/tableID/invitedBy with the
        // inviter's name as its value, so inviting again to the same table overwrites the entry
        // rather than adding one.
        FirebaseDatabase.getInstance().getReference("OnlineGameInvitations").child(userID).child(tableID)
            .child(invitedBy).setValue(invitedByName)

    }

    private fun loadUserImage(img: ImageView, userID: String?, imgIndex: String?) {
        // The border is set before the image is fetched, so it shows even while loading.
        img.setBackgroundResource(R.drawable.table_profile_photo_border)
        // Load Profile Image
        val currentPlayer = PlayerModel()
        // The !! means a null userID throws here.
        currentPlayer.userID = userID!!
        currentPlayer.imgIndex = imgIndex
        img.fetchProfileImage(currentPlayer)
    }

}
