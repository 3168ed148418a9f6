/*
 * Places the card ImageViews of four hands at their seats, either as a staggered animated deal
 * with a sound or instantly. Every hand follows one pattern: find the view whose resource id name
 * is built from the card's vlera and lulja, link the card and view to each other, bring the view
 * to front, then translate it from its layout position to a computed target. In the animated path,
 * start delays offset each hand by a multiple of dealCardAnimOfsetDuration, so the deal runs
 * bottom, right, top, left. The bottom and top routines write seat positions and gaps into the
 * shared Variables object, and all of them read the views' laid-out top and left values.
 */
package com.galvivo.katesh.cards

import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.galvivo.katesh.R
import com.galvivo.katesh.Use
import com.galvivo.katesh.Variables

/**
 * The four lists are the bottom, right, top and left hands in that order; the activity supplies
 * views, resources and the context for the sound.
 */
class LayCards(private var myCards: ArrayList<Card>, private var rightCards: ArrayList<Card>, private var topCards: ArrayList<Card>, private var leftCards: ArrayList<Card>, private var activity: AppCompatActivity) {

    /**
     * These calls return at once; the on-screen order of the deal comes from the start delays each
     * routine sets, and the sound starts together with the first card.
     */
    fun layCards() {
        layBottom()
        layRightCards()
        layTopCards()
        layLeftCards()
        playSpreadCardsSound()
    }

    /**
     * The player is held only by this local and the listener, which releases it once playback
     * finishes.
     */
    private fun playSpreadCardsSound() {
        val player = MediaPlayer.create(activity, R.raw.card_spread)
        player.start()
        player.setOnCompletionListener { player.release() }
    }

    private fun layBottom() {
        // Sorting uses Card's own ordering and runs before positions are assigned, so list index
        // equals left-to-right place on screen.
        myCards.sort()
        Variables.humanPlayerY = activity.findViewById<View>(R.id.bottom_player_cards).top
        Variables.humanCardsGap = activity.resources.getDimension(R.dimen.human_cards_gap)
        // The gap is 5% of screen width but never below the human_cards_gap dimension, e.g. a
        // width of 1080 gives 54, which is raised to 60 if the dimension is 60.
        var gap = (Variables.screenW * 0.05).toFloat()

        if (gap < Variables.humanCardsGap)
            gap = Variables.humanCardsGap

        for (i in myCards.indices) {
            // Puts index 6 at the centre: with width 1080, gap 54 and card width 100, base is 540
            // - 324 - 50 = 166, so card 6 sits at 490 and its centre is at 540.
            val baseXPos = (((Variables.screenW / 2 - 6 * gap) - Variables.cardWidthPX / 2)).toInt()
            val humanCardXPosAddition = (gap * i).toInt()
            val card = myCards[i]

            val imageName = (card.vlera + "_" + card.lulja).lowercase()
            // The id name is vlera and lulja joined by an underscore and lowercased, so each card
            // is bound to a view declared in the layout under that name.
            val cardImageViewId = activity.resources.getIdentifier(imageName, "id", activity.packageName)
            val imageView = activity.findViewById<ImageView>(cardImageViewId)
            // The card keeps its view and the view's tag keeps the card, so code holding either
            // one can reach the other.
            card.cardView = imageView
            imageView.tag = card
            Use.bringCardToFront(imageView)

            val finalXPosition = (baseXPos + humanCardXPosAddition).toFloat()

            // Translation is relative to the view's layout position, so subtracting left and top
            // makes the view end at the absolute target; each card starts four delayBetweenCards
            // later than the one before it.
            imageView.animate()
                    .translationX(finalXPosition - imageView.left)
                    .translationY(Variables.humanPlayerY.toFloat() - imageView.top)
                    .setDuration(Variables.shperndaNjeLeterDuration)
                    .setStartDelay(i * Variables.delayBetweenCards * 4L)
                    .start()
            // Only the bottom hand is passed to flipCard here; the other three hands never are.
            Use.flipCard(card, true)
        }
    }

    private fun layRightCards() {
        for (i in rightCards.indices) {
            // Side hands step 1.3% of screen width vertically, e.g. 1080 gives 14 after
            // truncation.
            val sideCardsStep = (Variables.screenW * 0.013).toInt()
            val card = rightCards[i]

            val imageName = (card.vlera + "_" + card.lulja).lowercase()
            val cardImageViewId = activity.resources.getIdentifier(imageName, "id", activity.packageName)
            val imageView = activity.findViewById<ImageView>(cardImageViewId)
            card.cardView = imageView
            imageView.tag = card
            Use.bringCardToFront(imageView)

            // X places the card's right edge borderMargin from the screen's right edge. In Y,
            // index 6 is centred: height 1920, step 14 and card height 150 give 960 - 84 - 75 =
            // 801 for card 0. The delay starts one hand offset after the bottom hand.
            imageView.animate()
                    .translationX(Variables.screenW - Variables.borderMargin - Variables.cardWidthPX - imageView.left)
                    .translationY(((Variables.screenH / 2 - sideCardsStep * 6 - Variables.cardHeightPX / 2) + sideCardsStep * i - imageView.top).toFloat())
                    .setDuration(Variables.shperndaNjeLeterDuration)
                    .setStartDelay(Variables.dealCardAnimOfsetDuration + i * Variables.delayBetweenCards * 4L)
                    .start()
        }
    }

    private fun layTopCards() {
        // The top seat's Y comes from the top_player_cards view and is stored in shared Variables
        // for other code to read.
        Variables.topPlayerY = activity.findViewById<View>(R.id.top_player_cards).top

        for (i in topCards.indices) {
            // cardsVertGap is truncated to whole pixels before use.
            val topCardsGap = Variables.cardsVertGap.toInt()
            // The x position of card 0. It makes index 6 of the top hand horizontally centred, with
            // steps of cardsVertGap.
            val topCardsStartX = (Variables.screenW / 2 - topCardsGap * 6 - Variables.cardWidthPX / 2).toFloat()
            val topcardAdditionX = topCardsGap * i
            val card = topCards[i]

            val imageName = (card.vlera + "_" + card.lulja).lowercase()
            val cardImageViewId = activity.resources.getIdentifier(imageName, "id", activity.packageName)
            val imageView = activity.findViewById<ImageView>(cardImageViewId)
            card.cardView = imageView
            imageView.tag = card
            Use.bringCardToFront(imageView)

            // Twice the hand offset makes the top hand follow the right hand.
            imageView.animate()
                    .translationX(topCardsStartX + topcardAdditionX - imageView.left)
                    .translationY(Variables.topPlayerY.toFloat() - imageView.top)
                    .setDuration(Variables.shperndaNjeLeterDuration)
                    .setStartDelay(Variables.dealCardAnimOfsetDuration * 2 + i * Variables.delayBetweenCards * 4L)
                    .start()
        }
    }

    private fun layLeftCards() {
        for (i in leftCards.indices) {
            val sideCardsStep = (Variables.screenW * 0.013).toInt()
            val card = leftCards[i]

            val imageName = (card.vlera + "_" + card.lulja).lowercase()
            val cardImageViewId = activity.resources.getIdentifier(imageName, "id", activity.packageName)
            val imageView = activity.findViewById<ImageView>(cardImageViewId)
            card.cardView = imageView
            imageView.tag = card
            Use.bringCardToFront(imageView)

            // The left edge is borderMargin truncated to whole pixels; three times the hand offset
            // makes this hand last.
            imageView.animate()
                    .translationX(Variables.borderMargin.toInt().toFloat() - imageView.left)
                    .translationY(((Variables.screenH / 2 - sideCardsStep * 6 - Variables.cardHeightPX / 2) + sideCardsStep * i - imageView.top).toFloat())
                    .setDuration(Variables.shperndaNjeLeterDuration)
                    .setStartDelay(Variables.dealCardAnimOfsetDuration * 3 + i * Variables.delayBetweenCards * 4L)
                    .start()
        }
    }

    /**
     * Uses the same targets as layCards but with no sound and no delays, so every view jumps
     * straight into place.
     */
    fun layCardsWithoutAnimation() {
        layBottomNoAnim()
        layRightCardsNoAnim()
        layTopCardsNoAnim()
        layLeftCardsNoAnim()
    }

    /**
     * Unlike the other no-animation routines this one is public, so the bottom hand can be re-laid
     * alone; it re-sorts and rewrites humanPlayerY and humanCardsGap just as layBottom does.
     */
    fun layBottomNoAnim() {
        myCards.sort()
        Variables.humanPlayerY = activity.findViewById<View>(R.id.bottom_player_cards).top
        Variables.humanCardsGap = activity.resources.getDimension(R.dimen.human_cards_gap)
        var gap = (Variables.screenW * 0.05).toFloat()

        if (gap < Variables.humanCardsGap)
            gap = Variables.humanCardsGap

        for (i in myCards.indices) {
            val humanCardXPosAddition = (gap * i).toInt()
            val baseXPos = (((Variables.screenW / 2 - 6 * gap) - Variables.cardWidthPX / 2)).toInt()
            val card = myCards[i]

            val imageName = (card.vlera + "_" + card.lulja).lowercase()
            val cardImageViewId = activity.resources.getIdentifier(imageName, "id", activity.packageName)
            val imageView = activity.findViewById<ImageView>(cardImageViewId)
            card.cardView = imageView
            imageView.tag = card
            Use.bringCardToFront(imageView)

            // Setting translation directly instead of through animate() places the view
            // immediately, at the same spot layBottom animates to.
            imageView.translationX = (baseXPos + humanCardXPosAddition).toFloat() - imageView.left
            imageView.translationY = Variables.humanPlayerY.toFloat() - imageView.top

            Use.flipCard(card, true)
        }
    }

    private fun layRightCardsNoAnim() {
        for (i in rightCards.indices) {
            val sideCardsStep = (Variables.screenW * 0.013).toInt()
            val card = rightCards[i]

            val imageName = (card.vlera + "_" + card.lulja).lowercase()
            val cardImageViewId = activity.resources.getIdentifier(imageName, "id", activity.packageName)
            val imageView = activity.findViewById<ImageView>(cardImageViewId)
            card.cardView = imageView
            imageView.tag = card
            Use.bringCardToFront(imageView)

            // Same right-edge X and centred fan in Y as layRightCards.
            imageView.translationX = Variables.screenW - Variables.borderMargin - Variables.cardWidthPX - imageView.left
            imageView.translationY = ((Variables.screenH / 2 - sideCardsStep * 6 - Variables.cardHeightPX / 2) + sideCardsStep * i - imageView.top).toFloat()
        }
    }

    private fun layTopCardsNoAnim() {
        Variables.topPlayerY = activity.findViewById<View>(R.id.top_player_cards).top

        for (i in topCards.indices) {
            val topCardsGap = Variables.cardsVertGap.toInt()
            val topCardsStartX = (Variables.screenW / 2 - topCardsGap * 6 - Variables.cardWidthPX / 2).toFloat()
            val topcardAdditionX = topCardsGap * i
            val card = topCards[i]

            val imageName = (card.vlera + "_" + card.lulja).lowercase()
            val cardImageViewId = activity.resources.getIdentifier(imageName, "id", activity.packageName)
            val imageView = activity.findViewById<ImageView>(cardImageViewId)
            card.cardView = imageView
            imageView.tag = card
            Use.bringCardToFront(imageView)

            // Same start X and index-6 centring as layTopCards.
            imageView.translationX = topCardsStartX + topcardAdditionX - imageView.left
            imageView.translationY = Variables.topPlayerY.toFloat() - imageView.top
        }
    }

    private fun layLeftCardsNoAnim() {
        for (i in leftCards.indices) {
            val sideCardsStep = (Variables.screenW * 0.013).toInt()
            val card = leftCards[i]

            val imageName = (card.vlera + "_" + card.lulja).lowercase()
            val cardImageViewId = activity.resources.getIdentifier(imageName, "id", activity.packageName)
            val imageView = activity.findViewById<ImageView>(cardImageViewId)
            card.cardView = imageView
            imageView.tag = card
            Use.bringCardToFront(imageView)

            // Same truncated left margin and vertical fan as layLeftCards.
            imageView.translationX = Variables.borderMargin.toInt().toFloat() - imageView.left
            imageView.translationY = ((Variables.screenH / 2 - sideCardsStep * 6 - Variables.cardHeightPX / 2) + sideCardsStep * i - imageView.top).toFloat()
        }
    }
}
