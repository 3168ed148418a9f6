/*
 * Moves each played card to its player's slot on the table and records it in the current trick.
 * When four cards are in, the highest card of the first card's lulja wins the trick. The winner's
 * piketKupat and the score labels on screen each go up by the trick's points, and the trick's
 * cards are moved off-screen. If the winner has no cards left, the four players' totals are saved
 * as a score entry; otherwise the trick list is cleared. nextPlayer holds whose turn comes next,
 * and showGhostCard reads it.
 */
package com.galvivo.katesh.multiplayer.gameProgress

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.galvivo.katesh.R
import com.galvivo.katesh.Use
import com.galvivo.katesh.cards.Card
import com.galvivo.katesh.multiplayer.HandTurn
import com.galvivo.katesh.multiplayer.MultiPlayerVariables
import com.galvivo.katesh.multiplayer.PeskacOnlinePlayer
import com.galvivo.katesh.tools.getDysheScoreLabel

class KupatGameProgress(private val vars: MultiPlayerVariables) {

    /**
     * The seats and the activity are read from vars once, at construction.
     */
    private var myPlayer = vars.myPlayer
    private var rightPlayer = vars.rightPlayer
    private var topPlayer = vars.topPlayer
    private var leftPlayer = vars.leftPlayer
    private var activity: AppCompatActivity = vars.activity

    /**
     * Holds the current trick in play order; the first entry sets the suit that the other cards
     * must follow.
     */
    var currHand: ArrayList<HandTurn> = ArrayList()
    lateinit var nextPlayer: PeskacOnlinePlayer

    fun dealOneCard(playedCard: Card, currPlayer: PeskacOnlinePlayer) {
        // A card the player does not hold is ignored, so a repeated call for the same card changes
        // nothing.
        if (currPlayer.letratNDore.contains(playedCard)) {
            // This is set before the trick is checked, so when this card completes the trick,
            // takeHand overwrites it with the winner.
            nextPlayer = currPlayer.nextPlayer!!
            if (playedCard.cardView != null) {
                if (currPlayer != myPlayer) {
                    Use.flipCard(playedCard, true)
                }
                Use.bringCardToFront(playedCard.cardView!!)
                // The slot is looked up twice, once for x and once for y; both lookups return the
                // same view.
                playedCard.cardView!!.x = percaktoMidCard(currPlayer).x
                playedCard.cardView!!.y = percaktoMidCard(currPlayer).y
            }
            currHand.add(HandTurn(currPlayer, playedCard))
            currPlayer.letratNDore.remove(playedCard)
            currPlayer.letratQeNeFillim.remove(playedCard)
            if (playedCard.cardView != null) {
                Use.reArrangeCardsWithoutAnimation(currPlayer)
            }
            if (currHand.size == 4) takeHand()
        }
    }

    /**
     * Each seat has its own table slot; a player matching none of the four seats gets midCard1.
     */
    private fun percaktoMidCard(player: PeskacOnlinePlayer): View {
        return if (player == myPlayer) {
            activity.findViewById<View>(R.id.midCard1)
        } else if (player == rightPlayer) {
            activity.findViewById<View>(R.id.midCard2)
        } else if (player == topPlayer) {
            activity.findViewById<View>(R.id.midCard3)
        } else if (player == leftPlayer) {
            activity.findViewById<View>(R.id.midCard4)
        } else activity.findViewById<View>(R.id.midCard1)
    }

    /**
     * Points are added and the cards placed while currHand still holds the full trick; the list is
     * cleared only afterwards, and only when cards remain.
     */
    private fun takeHand() {
        val marresi = handTakerPlayer()
        marresi!!.piketKupat += calcPoints()
        positionHandCards(marresi)
        if (marresi.letratNDore.size == 0) saveGameScore() else resetHand()
        nextPlayer = marresi
    }

    /**
     * Only cards of the first card's lulja can win, and a tie keeps the earlier player because the
     * comparison is strict. Example: A-lulja 7 is led, then a 10 of another lulja, then an A-lulja
     * 9, so the player of the 9 wins.
     */
    private fun handTakerPlayer(): PeskacOnlinePlayer? {
        val nLulja = currHand[0].card!!.lulja
        var nVlera = currHand[0].card!!.vlera
        var nPlayer = currHand[0].player
        for (x in currHand) {
            if (x.card!!.lulja != nLulja) continue
            if (nVlera!! < x.card!!.vlera!!) {
                nVlera = x.card!!.vlera
                nPlayer = x.player
            }
        }
        return nPlayer
    }

    /**
     * The result is the sum of piketMinus plus 2; for cards with 0, 0, 1 and 3 it gives 6.
     */
    private fun calcPoints(): Int {
        var nPoints = 0
        for (x in currHand) {
            nPoints = nPoints + x.card!!.piketMinus
        }
        nPoints += 2
        return nPoints
    }

    private fun positionHandCards(marresi: PeskacOnlinePlayer) {
        // The avatar panel is chosen by the string in screenPosition; any other value leaves it
        // null.
        var handTakerAvatarPanel: View?
        when (marresi.screenPosition) {
            "MAJTAS" -> handTakerAvatarPanel = activity.findViewById(R.id.leftPlayer)
            "POSHTE" -> handTakerAvatarPanel = activity.findViewById(R.id.bottomPlayer)
            "LART" -> handTakerAvatarPanel = activity.findViewById(R.id.topPlayer)
            "DJATHTAS" -> handTakerAvatarPanel = activity.findViewById(R.id.rightPlayer)
            else -> handTakerAvatarPanel = null
        }
        letraQeMerrDorenBringToFront()
        // Move the taken cards off-screen
        for (x in currHand) {
            if (x.card!!.cardView != null) {
                x.card!!.cardView!!.x = -5000f
                x.card!!.cardView!!.y = -5000f
            }
        }
        showTotalPointsOnAvatar(handTakerAvatarPanel)
        showDyshePoints(marresi, calcPoints())
    }

    /**
     * Uses the same rule as handTakerPlayer, so the winning card is drawn on top.
     */
    private fun letraQeMerrDorenBringToFront() {
        var bigCardLulja = currHand[0].card!!.lulja
        var bigCard = currHand[0].card
        for (x in currHand) {
            if (x.card!!.lulja != bigCardLulja) continue
            if (bigCard!!.vlera!! < x.card!!.vlera!!) {
                bigCard = x.card
                bigCardLulja = x.card!!.lulja
            }
        }
        if (bigCard!!.cardView != null) {
            Use.bringCardToFront(bigCard.cardView!!)
        }
    }

    private fun showTotalPointsOnAvatar(handTakerAvatarPanel: View?) {
        // The label text must parse as an integer; calcPoints is run again on the same trick, so
        // it matches the amount added to piketKupat.
        val scoreLabel = handTakerAvatarPanel!!.findViewById<TextView>(R.id.piket)
        var score = scoreLabel.text.toString().toInt()
        val currHandPoints = calcPoints()
        score = score + currHandPoints
        scoreLabel.text = score.toString()
    }

    private fun showDyshePoints(player: PeskacOnlinePlayer, currHandPoints: Int) {
        // This adds the trick's points to the label that getDysheScoreLabel returns for this
        // player.
        val txt: TextView? = getDysheScoreLabel(player, vars)
        val dysheScore: String = txt?.text.toString()
        var score = dysheScore.toInt()
        score += currHandPoints
        txt?.text = score.toString()
    }

    private fun saveGameScore() {
        // The totals are passed in seat order: my, right, top, left.
        Use.addScoreItemToList("Kupat", myPlayer!!.piketKupat, rightPlayer!!.piketKupat, topPlayer!!.piketKupat, leftPlayer!!.piketKupat)
    }

    private fun resetHand() {
        currHand = ArrayList()
    }

    /**
     * nextPlayer is lateinit, so this needs at least one accepted card first. The pulsing
     * placeholder on midCard1 is reset, then shown only when it is this device's player's turn.
     */
    fun showGhostCard() {
        activity.findViewById<ImageView>(R.id.midCard1).visibility = View.INVISIBLE
        activity.findViewById<ImageView>(R.id.midCard1).animation = null
        if (nextPlayer == myPlayer) {
            val anim = AnimationUtils.loadAnimation(activity, R.anim.fade_in_fade_out)
            activity.findViewById<ImageView>(R.id.midCard1).animation = anim
            activity.findViewById<ImageView>(R.id.midCard1).visibility = View.VISIBLE
        }
    }


}
