/*
 * Shows the player passed in: the name and photo come straight from the PlayerModel, and the score
 * comes from a one-time database read once the view exists. The player is read back from the
 * arguments each time it is used.
 */
package com.galvivo.katesh.firebase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.galvivo.katesh.R
import com.galvivo.katesh.firebase.models.PlayerModel
import com.galvivo.katesh.firebase.tables.DefaultDialogFragment
import com.galvivo.katesh.tools.fetchProfileImage

/** A player's name, photo and online score (users/<uid>/multiplayerScore). */
class UserProfileDialog() : DefaultDialogFragment() {

    // The player is kept in the arguments, so a dialog that the system re-creates still has it.
    constructor(player: PlayerModel) : this() {
        arguments = bundleOf("player" to player)
    }
    /**
     * requireArguments throws when the dialog was built with the no-argument constructor and never
     * given arguments.
     */
    private val player get() = requireArguments().getSerializable("player") as PlayerModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Asks for a window without a title bar; a window feature has to be requested before the
        // window's content is set.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_user_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.userProfileName).text = player.playerName
        view.findViewById<ImageView>(R.id.userProfileImg).fetchProfileImage(player)
        // A single read, so the score shown does not follow later changes.
        FirebaseDatabase.getInstance().getReference("users").child(player.userID).child("multiplayerScore")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // A missing score shows as 0.
                    view.findViewById<TextView>(R.id.userProfileScore).text = (snapshot.value ?: 0).toString()
                }

                override fun onCancelled(error: DatabaseError) {}
            })
    }
}
