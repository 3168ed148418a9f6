/*
 * Fills the four seat panels of an activity layout with default names and images, resets their
 * point labels and makes one seat's background blink. Each panel can carry a PlayerModel as a view
 * tag. getPlayerName reads the tag on a panel's name label and falls back to the label's text, so
 * it returns the model's name after setAvatar and the shown text after defaultPlayerAvatars. Seats
 * are chosen by the strings "MAJTAS", "POSHTE", "LART" and "DJATHTAS", which select the left,
 * bottom, top and right panels.
 */
package com.galvivo.katesh

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.galvivo.katesh.firebase.UserProfileDialog
import com.galvivo.katesh.firebase.models.PlayerModel
import com.galvivo.katesh.tools.fetchProfileImage

import kotlin.jvm.JvmStatic

object PlayerAvatars {
    @JvmField var TOP_PLAYER_NAME = "Berti"
    @JvmField var BOTTOM_PLAYER_NAME = "Niku"
    @JvmField var LEFT_PLAYER_NAME = "Ana"
    @JvmField var RIGHT_PLAYER_NAME = "Mondi"

    @JvmStatic
    fun defaultPlayerAvatars(act: AppCompatActivity){
        act.findViewById<View>(R.id.topPlayer).findViewById<TextView>(R.id.emri).text = TOP_PLAYER_NAME
        // The model is tagged on the panel view, but getPlayerName reads the name label's tag, so
        // for these seats it returns the label text set just above.
        act.findViewById<View>(R.id.topPlayer).tag = playerModel(
            TOP_PLAYER_NAME)
        act.findViewById<View>(R.id.topPlayer).findViewById<ImageView>(R.id.image).setImageResource(R.drawable.avatar_boy_cool)

        act.findViewById<View>(R.id.bottomPlayer).findViewById<TextView>(R.id.emri).text = BOTTOM_PLAYER_NAME
        act.findViewById<View>(R.id.bottomPlayer).tag = playerModel(
            BOTTOM_PLAYER_NAME)

        act.findViewById<View>(R.id.leftPlayer).findViewById<TextView>(R.id.emri).text = LEFT_PLAYER_NAME
        act.findViewById<View>(R.id.leftPlayer).tag = playerModel(
            LEFT_PLAYER_NAME)
        act.findViewById<View>(R.id.leftPlayer).findViewById<ImageView>(R.id.image).setImageResource(R.drawable.avatar_girl)


        act.findViewById<View>(R.id.rightPlayer).findViewById<TextView>(R.id.emri).text = RIGHT_PLAYER_NAME
        act.findViewById<View>(R.id.rightPlayer).tag = playerModel(
            RIGHT_PLAYER_NAME)
        act.findViewById<View>(R.id.rightPlayer).findViewById<ImageView>(R.id.image).setImageResource(R.drawable.avatar_man)

    }

    /**
     * The userID is set equal to the display name, so "Ana" gets the userID "Ana".
     */
    private fun playerModel(name: String): PlayerModel{
        val playerModel = PlayerModel()
        playerModel.playerName = name
        playerModel.userID = name
        return playerModel
    }

    @JvmStatic
    fun resetPlayerPoints(act: AppCompatActivity){
        // Only the label text changes here; no score value is stored.
        act.findViewById<View>(R.id.bottomPlayer).findViewById<TextView>(R.id.piket).text = "0"
        act.findViewById<View>(R.id.rightPlayer).findViewById<TextView>(R.id.piket).text = "0"
        act.findViewById<View>(R.id.topPlayer).findViewById<TextView>(R.id.piket).text = "0"
        act.findViewById<View>(R.id.leftPlayer).findViewById<TextView>(R.id.piket).text = "0"
    }

    @JvmStatic
    fun getPlayerName(side: String?, act: AppCompatActivity): String {
        // A null or unrecognised side matches no branch and keeps this left-panel label, so side
        // "X" returns the left player's name.
        var player = act.findViewById<View>(R.id.leftPlayer).findViewById<TextView>(R.id.emri)
        when(side) {
            "MAJTAS" -> player = act.findViewById<View>(R.id.leftPlayer).findViewById(R.id.emri)
            "POSHTE" -> player = act.findViewById<View>(R.id.bottomPlayer).findViewById(R.id.emri)
            "LART" -> player = act.findViewById<View>(R.id.topPlayer).findViewById(R.id.emri)
            "DJATHTAS" -> player = act.findViewById<View>(R.id.rightPlayer).findViewById(R.id.emri)
        }

        // A null tag or a null playerName falls back to the label text. A tag that is not a
        // PlayerModel makes the cast throw.
        return (player.tag as PlayerModel?)?.playerName ?: player.text.toString()
    }

    fun setAvatar(
            playerPanel: View,
            playerModel: PlayerModel,
            userName: String?,
            act: AppCompatActivity) {

        val emri: TextView = playerPanel.findViewById(R.id.emri)
        val playerIcon: ImageView = playerPanel.findViewById(R.id.image)
        emri.text = userName
        emri.tag = playerModel
        loadUserImage(playerIcon, playerModel)

        playerPanel.setOnClickListener {
            playerPanelOnClick(playerModel, act)
        }
    }

    private fun playerPanelOnClick(player: PlayerModel, act: AppCompatActivity){
        val profileDialog = UserProfileDialog(player)
        profileDialog.show(act.supportFragmentManager, "playerInfo")
    }

    private fun loadUserImage(img: ImageView, player: PlayerModel){
        img.fetchProfileImage(player, R.drawable.profile_photo_square, false)
    }

    @JvmStatic
    fun blinkAvatar(screen_position: String?, act: AppCompatActivity){
        // Every seat is stopped and hidden first, so at most one seat blinks after the call.
        act.findViewById<View>(R.id.leftPlayer).findViewById<FrameLayout>(R.id.blink_bg).clearAnimation()
        act.findViewById<View>(R.id.rightPlayer).findViewById<FrameLayout>(R.id.blink_bg).clearAnimation()
        act.findViewById<View>(R.id.topPlayer).findViewById<FrameLayout>(R.id.blink_bg).clearAnimation()
        act.findViewById<View>(R.id.bottomPlayer).findViewById<FrameLayout>(R.id.blink_bg).clearAnimation()
        act.findViewById<View>(R.id.leftPlayer).findViewById<FrameLayout>(R.id.blink_bg).visibility = View.GONE
        act.findViewById<View>(R.id.rightPlayer).findViewById<FrameLayout>(R.id.blink_bg).visibility = View.GONE
        act.findViewById<View>(R.id.topPlayer).findViewById<FrameLayout>(R.id.blink_bg).visibility = View.GONE
        act.findViewById<View>(R.id.bottomPlayer).findViewById<FrameLayout>(R.id.blink_bg).visibility = View.GONE
        // A null or unknown position selects no panel, so blinkAvatar(null, act) only turns every
        // highlight off.
        val blink: FrameLayout? = when(screen_position){
            "MAJTAS"        -> act.findViewById<View>(R.id.leftPlayer).findViewById(R.id.blink_bg)
            "POSHTE"        -> act.findViewById<View>(R.id.bottomPlayer).findViewById(R.id.blink_bg)
            "LART"          -> act.findViewById<View>(R.id.topPlayer).findViewById(R.id.blink_bg)
            "DJATHTAS"      -> act.findViewById<View>(R.id.rightPlayer).findViewById(R.id.blink_bg)
            else            -> null
        }
        blink?.visibility = View.VISIBLE
        blink?.startAnimation(AnimationUtils.loadAnimation(act, R.anim.fade_in_fade_out))
    }

}
