/*
 * Holds one online player's hand and seat, and lays that hand's card views out on screen for the
 * seat. Cards are added to and removed from two lists together; only letratNDore is sorted and
 * drawn. Each arrange call first runs setPassCardsPosition, which sets the pass card's face and
 * recomputes the private gaps and margins from the shared screen metrics in Variables. The arrange
 * call then places card i at leftMargin + i * cardsXGap, topMargin + i * cardsYGap, either
 * animated or directly.
 */
package com.galvivo.katesh.multiplayer

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.galvivo.katesh.App
import com.galvivo.katesh.DrawCards
import com.galvivo.katesh.R
import com.galvivo.katesh.Use
import com.galvivo.katesh.Variables
import com.galvivo.katesh.cards.Card
import com.galvivo.katesh.firebase.models.PlayerModel

class PeskacOnlinePlayer(val playerModel: PlayerModel, var screenPosition: String) {

    var emri:String = playerModel.playerName
    var firstTime: Boolean = true
    var letratNDore: ArrayList<Card> = arrayListOf()
    /**
     * Kept in step with letratNDore on add, remove and clear, but never sorted, so it stays in
     * insertion order.
     */
    var letratQeNeFillim: ArrayList<Card> = arrayListOf()

    var piketShtatat = 0
    var piketKupat = 0

    var nextPlayer: PeskacOnlinePlayer? = null
    var prevPlayer: PeskacOnlinePlayer? = null

    fun resetPoints() {
        piketShtatat = 0
        piketKupat = 0
    }

    /**
     * Indexes the hand as currently ordered, which is sorted after a POSHTE layout; an index out
     * of range throws.
     */
    fun getCard(index: Int): Card {
        return letratNDore[index]
    }

    fun shtoNjeLeter(newCard: Card) {
        letratNDore.add(newCard)
        letratQeNeFillim.add(newCard)
    }

    /**
     * Removes the first equal card from each list; a card that is absent leaves the list
     * unchanged.
     */
    fun hiqNjeLeter(letra: Card) {
        letratNDore.remove(letra)
        letratQeNeFillim.remove(letra)
    }

    fun hiqiGjitheLetrat() {
        letratNDore.clear()
        letratQeNeFillim.clear()
    }

    fun renditLetrat() {
        letratNDore.sortWith { a: Card, b: Card -> a.compareTo(b) }
    }

    /**
     * Starts one animation per card at once and returns only the last one, for the highest index;
     * with an empty hand, reading anim throws.
     */
    fun arrangeCards(passCard: Card): Animator {
        setPassCardsPosition(passCard)

        lateinit var anim: Animator
        for (i in letratNDore.indices) {
            val curCard: Card = letratNDore[i]

            // Cards are raised in index order, so higher-index cards end up on top of the earlier
            // ones.
            Use.bringCardToFront(curCard.cardView)

            // For example, with leftMargin 100 and cardsXGap 40, card 2 goes to x 180.
            anim = moveCardAnimation(
                curCard.cardView,
                leftMargin + i * cardsXGap,
                topMargin + i * cardsYGap,
                700
            )

        }

        return anim
    }

    /**
     * Gives the same end positions as arrangeCards, but sets x and y at once.
     */
    fun arrangeCardsNoAnim(passCard: Card) {
        setPassCardsPosition(passCard)

        for (i in letratNDore.indices) {
            val curCard: Card = letratNDore[i]

            Use.bringCardToFront(curCard.cardView)

            curCard.cardView.x = leftMargin + i * cardsXGap
            curCard.cardView.y = topMargin + i * cardsYGap
        }
    }

    fun shfaqLetratNeLog() {
        val line = StringBuilder()

        for (n in letratNDore.indices) {
            line.append("|" + letratNDore[n].shkurtesa)
        }

        Log.d("d", line.toString())
    }

    val noCardsLeft: Boolean
        get() = letratNDore.size == 0

    /**
     * Only the bottom seat has its hand sorted and the pass card shown face up; other seats show
     * the backface drawable named by Variables.card_backface. An unknown screenPosition matches no
     * branch and keeps the previous gaps and margins, which start at 0.
     */
    private fun setPassCardsPosition(passCard: Card) {
        if (screenPosition == POSHTE) {
            renditLetrat()
            DrawCards.drawCardFrontFace(passCard)
        } else {


            val packageName = App.getRes().getResourcePackageName(R.drawable.avatar_boy)
            val cardBackface = App.getRes().getIdentifier(
                Variables.card_backface, "drawable", packageName
            )

            passCard.cardView.setImageResource(cardBackface)

        }

        when (screenPosition) {
            MAJTAS -> {
                cardsXGap = 0F
                cardsYGap = Variables.cardsVertGap
                // Centres the column vertically: with screenH 1000, 5 cards, gap 30 and card
                // height 120, top is 500 - 60 - 60 = 380, so the middle card's centre sits at 500.
                topMargin = (Variables.screenH / 2) - ((letratNDore.size - 1) / 2.0F) * cardsYGap - Variables.cardHeightPX / 2.0F
                leftMargin = Variables.borderMargin
            }
            POSHTE -> {

                // The gap is 5% of the screen width, but at least humanCardsGap; for example,
                // width 1080 gives 54.
                var gap = (Variables.screenW * 0.05).toFloat()
                if(gap < Variables.humanCardsGap) gap = Variables.humanCardsGap

                cardsXGap = gap


                cardsYGap = 0F
                leftMargin = (Variables.screenW / 2) - ((letratNDore.size - 1) / 2.0F) * cardsXGap - Variables.cardWidthPX / 2.0F

                topMargin = Variables.humanPlayerY.toFloat()
            }
            LART -> {
                cardsXGap = Variables.cardsVertGap
                cardsYGap = 0F
                topMargin = Variables.topPlayerY.toFloat()
                leftMargin = (Variables.screenW / 2) - ((letratNDore.size - 1) / 2.0F) * cardsXGap - Variables.cardWidthPX / 2.0F
            }
            DJATHTAS -> {
                cardsXGap = 0F
                cardsYGap = Variables.cardsVertGap
                topMargin = (Variables.screenH / 2) - ((letratNDore.size - 1) / 2.0F) * cardsYGap - Variables.cardHeightPX / 2.0F
                // Sets the card's right edge borderMargin in from the right screen edge.
                leftMargin = (Variables.screenW - Variables.borderMargin).toInt().toFloat() - Variables.cardWidthPX
            }
        }
    }

    private fun moveCardAnimation(
        card: View,
        toXDelta: Float,
        toYDelta: Float,
        duration: Long,
    ): AnimatorSet {
        val animatorSet = AnimatorSet()

        // The translation is the target minus the layout position, so the view ends at the target
        // coordinate, the same spot that arrangeCardsNoAnim sets through x and y.
        val animX =
            ObjectAnimator.ofFloat(card, "translationX", toXDelta - card.left)
        val animY =
            ObjectAnimator.ofFloat(card, "translationY", toYDelta - card.top)

        animatorSet.playTogether(animX, animY)
        animatorSet.interpolator = DecelerateInterpolator(1F)
        animatorSet.duration = duration
        animatorSet.start()

        return animatorSet
    }

    companion object {
        const val POSHTE = "POSHTE"
        const val MAJTAS = "MAJTAS"
        const val DJATHTAS = "DJATHTAS"
        const val LART = "LART"
    }

    /**
     * These fields are overwritten on every arrange call, so they only hold the layout from the
     * latest call.
     */
    private var cardsXGap: Float = 0.0F
    private var cardsYGap: Float = 0.0F
    private var topMargin: Float = 0.0F
    private var leftMargin: Float = 0.0F
}
