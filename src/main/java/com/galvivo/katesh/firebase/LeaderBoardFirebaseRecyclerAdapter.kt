/*
 * Binds the leaderboard's shared snapshot list to rows, showing rank, name, score and profile
 * image for each user. The list is read at bind time, so entries the dialog appends show up once
 * it notifies the adapter. Because getItemViewType returns the position, every row has its own
 * view type, and RecyclerView reuses a holder only for the same position.
 */
package com.galvivo.katesh.firebase

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.galvivo.katesh.R
import com.galvivo.katesh.firebase.models.PlayerModel
import com.galvivo.katesh.firebase.models.User
import com.galvivo.katesh.tools.fetchProfileImage
import com.galvivo.katesh.tools.inflate

class LeaderBoardFirebaseRecyclerAdapter(private val users: ArrayList<DataSnapshot>) :
    RecyclerView.Adapter<LeaderBoardFirebaseRecyclerAdapter.UsersItemsHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UsersItemsHolder {
        // Every branch inflates the same leaderboard_item layout.
        return UsersItemsHolder(when (viewType) {
            1 -> parent.inflate(R.layout.leaderboard_item)
            2 -> parent.inflate(R.layout.leaderboard_item)
            3 -> {
                parent.inflate(R.layout.leaderboard_item)
            }
            else -> parent.inflate(R.layout.leaderboard_item)
        })
    }

    override fun onBindViewHolder(holder: UsersItemsHolder, position: Int) {
        holder.bindItem(users[position], position)
    }

    override fun getItemCount(): Int {
        return users.size
    }

    override fun getItemViewType(position: Int): Int {
        // Each position counts as a distinct view type, so holders are never shared between rows.
        return position
    }


    //Item holder class
    class UsersItemsHolder(private val holder: View) : RecyclerView.ViewHolder(holder) {

        /**
         * Rank is position + 1, so the top row shows 1; a snapshot that does not convert to User
         * shows an empty name and the text "null" as score.
         */
        fun bindItem(snapshot: DataSnapshot, position: Int) {

            val user = snapshot.getValue(User::class.java)
            holder.findViewById<TextView>(R.id.playerNameLbl).text = user?.userName
            holder.findViewById<TextView>(R.id.playerScoreLbl).text = user?.multiplayerScore.toString()
            holder.findViewById<TextView>(R.id.nrLbl).text = (position + 1).toString()

            //Set player model
            val playerModel = PlayerModel()
            // The snapshot key serves as the user ID in the PlayerModel used for the image lookup.
            playerModel.setUserID(snapshot.key.toString())
            playerModel.setImgIndex(user?.imgIndex)
            showProfilePhoto(snapshot, playerModel)
        }

        private fun showProfilePhoto(player: DataSnapshot, playerModel: PlayerModel){
            // Loads the image for this PlayerModel into playerImg, passing R.color.transparent
            // along with it.
            holder.findViewById<ImageView>(R.id.playerImg).fetchProfileImage(playerModel, R.color.transparent)

        }

    }
}
