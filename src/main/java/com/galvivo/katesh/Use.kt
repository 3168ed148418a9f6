/*
 * Keeps the shared game helpers: running work once the activity is no longer on hold, moving and
 * flipping card views, and keeping the score table in Variables. addScoreItemToList appends a row
 * to scoreItemsList and adds to the four running totals. kati, gameType and gameOver each derive
 * their answer from the number of rows in that list together with VETEM_LOJA and
 * MULTIPLAYER_VETEM_LOJA. scoreItemsList must be non-null before any of these run, since each
 * access uses !!; resetScores gives it a fresh empty list.
 */
package com.galvivo.katesh

import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.galvivo.katesh.Variables.MULTIPLAYER_VETEM_LOJA
import com.galvivo.katesh.Variables.VETEM_LOJA
import com.galvivo.katesh.Variables.activityOnHold
import com.galvivo.katesh.Variables.card_backface
import com.galvivo.katesh.Variables.mRunnable
import com.galvivo.katesh.Variables.p1_score
import com.galvivo.katesh.Variables.p2_score
import com.galvivo.katesh.Variables.p3_score
import com.galvivo.katesh.Variables.p4_score
import com.galvivo.katesh.Variables.scoreItemsList
import com.galvivo.katesh.cards.Card
import com.galvivo.katesh.multiplayer.PeskacOnlinePlayer

object Use {


    //used to run tasks that requires activity to be in resume state
    //runs the task right away, or, while the activity is on hold, stores it
    //so that it is posted with the given delay later
    fun runOnResume(runnable: Runnable, delay: Long)
    {
        // With no hold the task runs at once on the calling thread, and the delay is not used.
        if (!activityOnHold) {
            runnable.run()
        } else {
            Log.d("ddd", "activity on hold")
            // Only one task is kept, so a later call while on hold replaces the stored one. The
            // Handler is created when the wrapper itself runs, so it posts to the looper of
            // whichever thread runs mRunnable.
            mRunnable = Runnable { Handler().postDelayed(runnable, delay) }
        }
    }


    //re-arrange cards without animation for OnlinePlayer instance only
    fun reArrangeCardsWithoutAnimation(currPlayer: PeskacOnlinePlayer)
    {
        // An empty letratNDore is skipped; otherwise its first card is what arrangeCardsNoAnim
        // receives.
        if (currPlayer.letratNDore.size > 0) {
            val firstCard = currPlayer.letratNDore[0]
            currPlayer.arrangeCardsNoAnim(firstCard)
        }
    }

    fun flipCard(card: Card, faceUp: Boolean) {
        if (faceUp) {
            DrawCards.drawCardFrontFace(card)
        } else {
            // The backface drawable is looked up by the name in card_backface, within the package
            // that owns avatar_boy, so that name must match a drawable there; getIdentifier
            // returns 0 when it does not.
            val avatarPackageName = App.getRes()
                .getResourcePackageName(R.drawable.avatar_boy)
            val backfaceRes = App.getRes()
                .getIdentifier(card_backface, "drawable", avatarPackageName)
            card.cardView.setImageResource(backfaceRes)
        }
    }

    fun bringCardToFront(view: View) {
        //on lollipop and below the card is brought to front through its parent
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            // On these versions the view must have a ViewGroup parent, or the cast throws.
            val viewGroup = view.parent as ViewGroup
            viewGroup.bringChildToFront(view)
            // A layout pass and a redraw are requested so that the new child order is applied.
            viewGroup.requestLayout()
            viewGroup.invalidate()
        } else {
            view.bringToFront()
        }
    }

    fun resetScores() {
        p1_score = 0
        p2_score = 0
        p3_score = 0
        p4_score = 0
        // The list is replaced rather than cleared in place, so any code still holding the old
        // list keeps its rows; the clear on the next line acts on the new empty list.
        scoreItemsList = ArrayList()
        scoreItemsList!!.clear()
    }

    /**
     * Derived from the row count. In the default mode two rows share each value, so 5 rows give 3.
     * In the Kupat, Shtatat and Peskac- modes each row adds one up to 5, so 2 rows give 3 and 7
     * rows give 5. Counts of 10 or more match no case and keep the initial 1.
     */
    val kati: Int
        get() {
            var ret = 1


            if (MULTIPLAYER_VETEM_LOJA != "Kupat" && MULTIPLAYER_VETEM_LOJA != "Shtatat" &&
                MULTIPLAYER_VETEM_LOJA != "Peskac-" && VETEM_LOJA != "Kupat" &&
                VETEM_LOJA != "Shtatat"
            ) {
                when (scoreItemsList!!.size) {
                    0, 1 -> ret = 1
                    2, 3 -> ret = 2
                    4, 5 -> ret = 3
                    6, 7 -> ret = 4
                    8, 9 -> ret = 5
                }

            } else {


                when (scoreItemsList!!.size) {
                    0 -> ret = 1
                    1 -> ret = 2
                    2 -> ret = 3
                    3 -> ret = 4
                    4, 5, 6, 7, 8, 9 -> ret = 5
                }

            }
            return ret
        }

    val gameType: String
        get() {
            // The fixed modes win, with VETEM_LOJA checked before MULTIPLAYER_VETEM_LOJA; the
            // initial value is always overwritten.
            var ret = "Shtatat"


            if (VETEM_LOJA == "Shtatat")
                return "Shtatat"
            else if (VETEM_LOJA == "Kupat")
                return "Kupat"

            if (MULTIPLAYER_VETEM_LOJA == "Shtatat")
                return "Shtatat"
            else if (MULTIPLAYER_VETEM_LOJA == "Kupat")
                return "Kupat"



            // In Peskac- the first four rows are Kupat and the fifth is Shtatat; other counts fall
            // through to the parity rule below.
            if (MULTIPLAYER_VETEM_LOJA == "Peskac-") {

                when (scoreItemsList!!.size) {
                    0, 1, 2, 3 -> return "Kupat"
                    4 -> return "Shtatat"
                }
            }



            // Otherwise the type alternates by row count. Odd counts up to 9 give Shtatat, while
            // 0, even counts and counts of 10 or more give Kupat, so the first row played is Kupat
            // and the second is Shtatat.
            if (scoreItemsList!!.size == 1 || scoreItemsList!!.size == 3 || scoreItemsList!!.size == 5 || scoreItemsList!!.size == 7 || scoreItemsList!!.size == 9)
                ret = "Shtatat"
            else
                ret = "Kupat"

            return ret

        }

    fun addScoreItemToList(gameType: String, p1: Int, p2: Int, p3: Int, p4: Int) {
        /*this function adds score to the scoretable
        take in mind that I separeted the p1-p4 p_scorestring with p1-p4 score, which means
        that there are 2 different variables with the same content but with different data type*/

        val scoreItem = Variables.ScoreItem()
        // kati is read before the row is added, so it reflects the rows already stored; in the
        // default mode an empty list gives 1 and the third row gets 2.
        scoreItem.kati = kati.toString()
        scoreItem.loja = gameType //this is different based on whether it's kupa or shtate
        scoreItem.p1 = p1.toString()
        scoreItem.p2 = p2.toString()
        scoreItem.p3 = p3.toString()
        scoreItem.p4 = p4.toString()

        // The integer totals are kept apart from the string copies in the row and only grow here;
        // resetScores zeroes them.
        p1_score += p1
        p2_score += p2
        p3_score += p3
        p4_score += p4


        scoreItemsList!!.add(scoreItem)
    }

    fun gameOver(): Boolean {

        var over = false

        // The three multiplayer modes end after 5 rows and the empty mode after 10; any other
        // MULTIPLAYER_VETEM_LOJA value never ends the game here.
        if (MULTIPLAYER_VETEM_LOJA == "Kupat" && scoreItemsList!!.size >= 5) {
            over = true
        } else if (MULTIPLAYER_VETEM_LOJA == "Shtatat" && scoreItemsList!!.size >= 5) {
            over = true
        } else if (MULTIPLAYER_VETEM_LOJA == "Peskac-" && scoreItemsList!!.size >= 5) {
            over = true
        } else if (MULTIPLAYER_VETEM_LOJA == "" && scoreItemsList!!.size >= 10)
        {
            over = true
        }


        return over
    }


}
