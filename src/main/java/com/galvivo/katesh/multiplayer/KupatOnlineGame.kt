package com.galvivo.katesh.multiplayer

import android.graphics.Point
import android.view.MotionEvent
import android.view.View
import com.galvivo.katesh.R
import com.galvivo.katesh.Use
import com.galvivo.katesh.Variables
import com.galvivo.katesh.cards.Card
import com.galvivo.katesh.tools.reOrderHumanCards
import kotlin.math.abs

/**
 * My turn at an online table: a card that takes the drag and is dropped on my place on the table
 * (midCard1) is played; dropped anywhere else it goes back to my hand.
 */
class KupatOnlineGame(private val game: MultiplayerGame) {
    inner class CardOnTouch : View.OnTouchListener {
        private val start = Point()

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    start.set((v.x - event.rawX).toInt(), (v.y - event.rawY).toInt())
                    Use.bringCardToFront(v)
                }
                MotionEvent.ACTION_MOVE -> {
                    v.x = event.rawX + start.x
                    v.y = event.rawY + start.y
                }
                MotionEvent.ACTION_UP ->
                    if (onTable(v)) game.playMyCard(v.tag as Card) else reOrderHumanCards(v, game.vars.myPlayer.letratNDore)
                else -> return false
            }
            return true
        }

        private fun onTable(v: View): Boolean {
            val card = IntArray(2)
            val place = IntArray(2)
            v.getLocationOnScreen(card)
            game.vars.activity.findViewById<View>(R.id.midCard1).getLocationOnScreen(place)
            return abs(card[0] - place[0]) < Variables.cardHeightPX && abs(card[1] - place[1]) < Variables.cardHeightPX
        }
    }
}
