/*
 * Helpers for the card table screen. Hand layout and score-label choice read shared screen metrics
 * and seating from Variables and MultiPlayerVariables. The image loaders build a Firebase Storage
 * reference under userImages and pass it to Glide with a cross-fade and an error drawable. The
 * animation and touch extensions wrap single-listener setters.
 */
package com.galvivo.katesh.tools

import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.google.firebase.storage.FirebaseStorage
import com.galvivo.katesh.R
import com.galvivo.katesh.Use
import com.galvivo.katesh.Variables
import com.galvivo.katesh.cards.Card
import com.galvivo.katesh.firebase.GlideApp
import com.galvivo.katesh.firebase.models.PlayerModel
import com.galvivo.katesh.multiplayer.KupatOnlineGame
import com.galvivo.katesh.multiplayer.MultiPlayerVariables
import com.galvivo.katesh.multiplayer.PeskacOnlinePlayer

inline fun Animation.onEnd(crossinline doAfter: () -> Unit) {
    // setAnimationListener holds one listener, so this replaces any earlier one; only the end
    // event runs doAfter.
    this.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            doAfter()
        }

        override fun onAnimationRepeat(animation: Animation?) {

        }

    })
}

fun View.removeTouch() {
    this.setOnTouchListener(null)
}


fun reOrderHumanCards( letra: View, letrat: ArrayList<Card>) {
    // Spacing is 5% of screen width, but never less than humanCardsGap.
    var gap=(Variables.screenW * 0.05).toFloat()
    if (gap < Variables.humanCardsGap)
        gap = Variables.humanCardsGap

    letrat.forEachIndexed { index, card ->

        card.cardView.run {
            Use.bringCardToFront(this)
            // Centers the hand on screen. With screenW 1000, gap 50, five cards and cardWidthPX
            // 100, card 0 sits at 500 - 100 - 50 = 350 and card 4 at 550. Subtracting letra.left
            // and letra.top turns these screen positions into offsets from the container.
            translationX = (Variables.screenW / 2) - ((letrat.size - 1) / 2f * gap) - (Variables.cardWidthPX / 2f) + (index * gap) - letra.left
            translationY = Variables.humanPlayerY.toFloat() - letra.top
        }

    }


}


/**
 * Attaches the game's touch handler; removeTouch clears it again.
 */
fun View.onTouch(touch: KupatOnlineGame.CardOnTouch) {
    this.setOnTouchListener(touch)
}


fun getDysheScoreLabel(player: PeskacOnlinePlayer, vars: MultiPlayerVariables): TextView {
    val scoreView =
        when {
            // The local squad is red when the local player sits first or third, and blue
            // otherwise.
            vars.table.firstPlayer?.userID == vars.myPlayerId || vars.table.thirdPlayer?.userID == vars.myPlayerId -> {
                vars.getActivity().findViewById<TextView>(R.id.redSquadScore)
            }
            else -> {
                vars.getActivity().findViewById<TextView>(R.id.blueSquadScore)
            }
        }

    // The local player and topPlayer get the local squad's label; every other player gets the
    // opposite label.
    if (player == vars.myPlayer || player == vars.topPlayer) {
        return scoreView

    } else {
        return if (scoreView == vars.getActivity().findViewById<TextView>(R.id.redSquadScore)) {
            vars.getActivity().findViewById<TextView>(R.id.blueSquadScore)
        } else {
            vars.getActivity().findViewById<TextView>(R.id.redSquadScore)
        }
    }
}


fun ImageView.fetchProfileImage(player: PlayerModel,errorDrawable:Int=R.drawable.table_empty_profile_photo,circleCrop:Boolean=true){
    // The storage object name is the user ID followed by imgIndex, or the ID alone when imgIndex
    // is null.
    var userImage = "${player.userID}${player.imgIndex ?: ""}"

    // Fallback storage path when the player has no image name
    if (userImage.isEmpty())
        userImage = "kotsamoselemebosh"

    val storage = FirebaseStorage.getInstance()
    val ref = storage.getReference("userImages").child(userImage)


    // Any exception thrown while building or starting the Glide request is caught and ignored.
    try {
        val glide = GlideApp.with(context)
            .load(ref)
            .error(errorDrawable)
            .transition(DrawableTransitionOptions.withCrossFade(DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()))

        // optionalCircleCrop applies the circle only to resource types Glide can transform and
        // skips the rest without failing.
        if (circleCrop)
            glide
                .optionalCircleCrop()
                .into(this)
        else
            glide.into(this)

    } catch (e: java.lang.Exception) {}

}

/**
 * Loads the same storage path as fetchProfileImage, but never crops.
 */
fun ImageView.fetchImage(player: PlayerModel, errorDrawable:Int=R.drawable.table_empty_profile_photo){
    var userImage = "${player.userID}${player.imgIndex ?: ""}"

    // Fallback storage path when the player has no image name
    if (userImage.isEmpty())
        userImage = "kotsamoselemebosh"

    val storage = FirebaseStorage.getInstance()
    val ref = storage.getReference("userImages").child(userImage)


    try {
        GlideApp.with(context)
            .load(ref)
            .error(errorDrawable)
            .transition(DrawableTransitionOptions.withCrossFade(DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()))
            .into(this)

    } catch (e: java.lang.Exception) {}

}
