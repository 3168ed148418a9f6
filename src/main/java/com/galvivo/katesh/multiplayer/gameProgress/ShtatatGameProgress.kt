/*
 * Tracks one round of a four-player card-laying game: played cards form one column per suit that
 * grows down and up from its SHTATE card, and a pass hands a card to the next player. dealOneCard
 * and dealPassCard each check the giver's hand, move the card between hands, place its view if it
 * has one, and finish in whosNext. whosNext unlinks an empty-handed player from the
 * prevPlayer/nextPlayer chain, advances currentPlayer and, once at most one player holds cards,
 * awards the remaining points and saves the score. Target positions pass between steps through the
 * global Variables.CARD_X and CARD_Y.
 */
package com.galvivo.katesh.multiplayer.gameProgress

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children

import com.galvivo.katesh.R
import com.galvivo.katesh.Use
import com.galvivo.katesh.Variables
import com.galvivo.katesh.cards.Card
import com.galvivo.katesh.cards.Lulja.KARRO
import com.galvivo.katesh.cards.Lulja.KUP
import com.galvivo.katesh.cards.Lulja.MAC
import com.galvivo.katesh.cards.Lulja.SPATHI
import com.galvivo.katesh.cards.Vlera.AS
import com.galvivo.katesh.cards.Vlera.DERR
import com.galvivo.katesh.cards.Vlera.DYSH
import com.galvivo.katesh.cards.Vlera.SHTATE
import com.galvivo.katesh.multiplayer.MultiPlayerVariables
import com.galvivo.katesh.multiplayer.PeskacOnlinePlayer
import com.galvivo.katesh.tools.getDysheScoreLabel

class ShtatatGameProgress(private val vars: MultiPlayerVariables) {

    /**
     * These are read once from vars when the object is built, so later changes to those properties
     * of vars are not seen here. They serve scoring, the end check and the face-up choice for
     * passes, while turn order follows each player's nextPlayer link.
     */
    private var myPlayer = vars.myPlayer
    private var rightPlayer = vars.rightPlayer
    private var topPlayer = vars.topPlayer
    private var leftPlayer = vars.leftPlayer

    private var activity = vars.activity

    // Pikat per lojtarin e radhes qe mbaron, pergjysmohen pas secilit
    var katerCmimet = 32

    // 4 shenjuesi
    private var poshteMac: Card? = null
    private var lartMac: Card? = null

    /**
     * Each suit keeps its lowest and highest placed card. Both stay null until that suit's SHTATE
     * card sets them to itself, and the !! reads in movingCardNewYX, setUpperLowerCards and
     * sameSuitCardsDone throw if one of them is still null.
     */
    private var poshteSpathi: Card? = null
    private var lartSpathi: Card? = null

    private var poshteKarro: Card? = null
    private var lartKarro: Card? = null

    private var poshteKup: Card? = null
    private var lartKup: Card? = null

    // Lojtari qe ka te drejt me therrit kartelen
    var currentPlayer: PeskacOnlinePlayer? = null

    /**
     * Plays a card from the player's hand onto its suit column. The order matters: movingCardNewYX
     * must run before setUpperLowerCards because it positions the card against the old bounds, and
     * moveCard must run after it because sameSuitCardsDone checks the new ones.
     */
    fun dealOneCard(card: Card, player: PeskacOnlinePlayer){
        // A card not in the hand is ignored, so a repeated call for the same card changes nothing.
        if (!player.letratNDore.contains(card)) return
        // This is set before whosNext so that whosNext checks this player's hand and then passes
        // the turn to player.nextPlayer.
        currentPlayer = player

        removeDealedCard(card, player)

        if(card.cardView != null) {
            Use.flipCard(card, true) // Ta kth letren
            movingCardNewYX(card) // Vendos variablat globale X dhe Y te letres
        }

        // Perditeson letren e poshtme dhe te siperme te lulles
        setUpperLowerCards(card)

        removeFirstTimeFlag(player)

        // For every card except the one with shorthand 7♢, the previous player's firstTime flag is
        // cleared as well, and prevPlayer must be non-null here.
        if (card.shkurtesa != "7♢") {
            val prevPlayer = player.prevPlayer
            prevPlayer!!.firstTime = false
        }

        if(card.cardView != null) {
            moveCard(card)
            Use.reArrangeCardsWithoutAnimation(player)
        }

        whosNext()
    }

    /**
     * Hands passCard from the donor to donor.nextPlayer. currentPlayer is set to the receiver and
     * whosNext advances it once more, so the turn goes to the receiver's nextPlayer.
     */
    fun dealPassCard(passCard: Card, donor: PeskacOnlinePlayer){
        if(!donor.letratNDore.contains(passCard)) return

        val nextPlayer = donor.nextPlayer
        currentPlayer = nextPlayer

        if (passCard.cardView != null) {
            if(donor == myPlayer){
                Use.flipCard(passCard, false) // Ta kth letren me fytyr poshte nese e ben kete lojtari
            }

            if(nextPlayer == myPlayer) {
                Use.flipCard(passCard, true) // Ta kth letren me fytyr lartee nese e merr lojtari
            }
        }

        // Hands change before the check below, so noCardsLeft already reflects this pass.
        putCardToReceiverArrayList(donor, passCard)

        // The donor is scored and unlinked here because whosNext only checks currentPlayer, which
        // is now the receiver and has just gained a card.
        if(donor.noCardsLeft){
            showOnePlayerPointsOnAvatar(donor)
            removePlayer(donor)
        }

        if(passCard.cardView != null) {
            nextPlayer!!.arrangeCardsNoAnim(passCard)
        }

        whosNext()
    }

    /**
     * The card is added to the receiver before it leaves the donor. A null nextPlayer skips the
     * add, but the card is still removed from the donor.
     */
    private fun putCardToReceiverArrayList(donor: PeskacOnlinePlayer, passCard: Card){
        val nextPlayer = donor.nextPlayer
        nextPlayer?.shtoNjeLeter(passCard)
        donor.hiqNjeLeter(passCard)
    }

    private fun removeDealedCard(card: Card, player: PeskacOnlinePlayer){
        player.hiqNjeLeter(card)
    }

    // Llogarit X dhe Y te letres ne mes sipas lulles dhe vleres se saj
    private fun movingCardNewYX(card: Card){
        // init sepse te MejDy do vendos letra 7 sipas references se kartelave ne xml
        val mesY = activity.findViewById<View>(R.id.karta_mej_dy).top - (Variables.cardHeightPX / 2)

        // mesY is the top of karta_mej_dy minus half a card height, so a card placed at mesY has
        // its centre on that view's top edge. The when picks the suit's middle X and its current
        // bounds; if the suit matches none of the four branches, CARD_X and CARD_Y keep their
        // previous values.
        var cardBellow: Card? = null
        var cardAbove: Card? = null
        when(card.lulja!!){
            (KARRO) -> {
                Variables.CARD_X = Variables.middleKarroX
                Variables.CARD_Y = mesY
                cardBellow = poshteKarro
                cardAbove = lartKarro
            }
            (SPATHI) -> {
                Variables.CARD_X = Variables.middleSpathiX
                Variables.CARD_Y = mesY
                cardBellow = poshteSpathi
                cardAbove = lartSpathi
            }
            (KUP) -> {
                Variables.CARD_X = Variables.middleKupX
                Variables.CARD_Y = mesY
                cardBellow = poshteKup
                cardAbove = lartKup
            }
            (MAC) -> {
                Variables.CARD_X = Variables.middleMacX
                Variables.CARD_Y = mesY
                cardBellow = poshteMac
                cardAbove = lartMac
            }
            else -> {}
        }

        // gap is one vertical step in a column; pesha scales it below, so pesha sets how many
        // steps a card sits from the middle.
        var gap: Int = activity.resources.getDimension(R.dimen.shtatat_middle_cards_vertical_gap).toInt()

        // A card with rendi 12 can go at either end of its column, so its offset depends on the
        // suit's current lower and upper cards. They are not updated yet; a 2 at the lower end
        // takes the card there first, as setUpperLowerCards does.
        if (card.rendi == 12){
            if (cardBellow!!.rendi == 12){
                // If the lower bound already has rendi 12, the card goes down by half a height
                // plus gap*(pesha-1). For example, height 200, gap 30 and pesha 7 give 100 + 180 =
                // 280 px below mesY.
                Variables.CARD_Y += ((Variables.cardHeightPX / 2) + (gap * (card.pesha-1)) )
            }
            else if(cardBellow.rendi == 0){
                // If the lower bound has rendi 0, the drop is half a height plus five gaps,
                // whatever the card's pesha.
                Variables.CARD_Y += ((Variables.cardHeightPX / 2) + (gap * 5))
            }
            else if (cardAbove!!.rendi == 12){
                // Otherwise the card goes up by half a height plus gap*pesha when the upper bound
                // has rendi 12 or 11; if none of the four cases match, it stays at mesY.
                Variables.CARD_Y -= ((Variables.cardHeightPX / 2) + (gap * card.pesha))
            }
            else if(cardAbove.rendi == 11){
                Variables.CARD_Y -= ((Variables.cardHeightPX / 2) + (gap * card.pesha))
            }
        }

        else {
            // For other cards, rendi above 5 goes up and rendi below 5 goes down, each by half a
            // height plus gap*(pesha-1), while rendi 5 stays at mesY. For example, height 200, gap
            // 30 and pesha 3 above 5 end 100 + 60 = 160 px above mesY.
            if(card.rendi > 5){
                Variables.CARD_Y -= ((Variables.cardHeightPX / 2) + (gap * (card.pesha-1)) )
            }
            else if (card.rendi < 5){
                Variables.CARD_Y += ((Variables.cardHeightPX / 2) + (gap * (card.pesha-1)) )
            }
        }

        // Subtracting the layout position turns the absolute target into an offset, because
        // moveCard and placeShtataCard assign it to translationX and translationY.
        Variables.CARD_X -= card.cardView!!.left
        Variables.CARD_Y -= card.cardView!!.top
    }

    /**
     * The order of the branches matters. SHTATE resets both bounds to itself, a lower rendi moves
     * the lower bound, an AS becomes the lower bound only while that bound is DYSH, and a higher
     * rendi moves the upper bound. A card that matches no branch leaves both bounds as they were.
     */
    private fun setUpperLowerCards(letra: Card){
        when(letra.lulja!!){
            (KARRO) -> {
                when {
                    letra.vlera == SHTATE -> {  // 7Karro
                        poshteKarro = letra
                        lartKarro = letra
                    }
                    letra.rendi < SHTATE.ordinal -> { // nen shtate
                        poshteKarro = letra
                    }
                    letra.vlera == AS && poshteKarro!!.vlera == DYSH -> { // nen shtate, per 1Karro
                        poshteKarro = letra
                    }
                    letra.rendi > SHTATE.ordinal -> { // mbi shtate
                        lartKarro = letra
                    }
                }
            }
            (SPATHI) -> {
                when {
                    letra.vlera == SHTATE -> {  // 7Spathi
                        poshteSpathi = letra
                        lartSpathi = letra
                    }
                    letra.rendi < SHTATE.ordinal -> { // nen shtate
                        poshteSpathi = letra
                    }
                    letra.vlera == AS && poshteSpathi!!.vlera == DYSH -> { // nen shtate, per 1Spathi
                        poshteSpathi = letra
                    }
                    letra.rendi > SHTATE.ordinal -> { // mbi shtate
                        lartSpathi = letra
                    }
                }
            }
            (KUP) -> {
                when {
                    letra.vlera == SHTATE -> {  // 7Kup
                        poshteKup = letra
                        lartKup = letra
                    }
                    letra.rendi < SHTATE.ordinal -> { // nen shtate
                        poshteKup = letra
                    }
                    letra.vlera == AS && poshteKup!!.vlera == DYSH -> { // nen shtate, per 1Kup
                        poshteKup = letra
                    }
                    letra.rendi > SHTATE.ordinal -> { // mbi shtate
                        lartKup = letra
                    }
                }
            }
            (MAC) -> {
                when {
                    letra.vlera == SHTATE -> {  // 7Mac
                        poshteMac = letra
                        lartMac = letra
                    }
                    letra.rendi < SHTATE.ordinal -> { // nen shtate
                        poshteMac = letra
                    }
                    letra.vlera == AS && poshteMac!!.vlera == DYSH -> { // nen shtate, per 1Mac
                        poshteMac = letra
                    }
                    letra.rendi > SHTATE.ordinal -> { // mbi shtate
                        lartMac = letra
                    }
                }
            }
            else -> {}
        }
    }

    private fun moveCard(card: Card) {
        val view = card.cardView
        Use.bringCardToFront(view!!)

        // A SHTATE card gets its own placement and never reaches the column-finished check.
        if (card.vlera == SHTATE) { // 7
            placeShtataCard(card)
        }
        else {
            val cardX = Variables.CARD_X.toFloat()
            val cardY = Variables.CARD_Y.toFloat()
            view.translationX = cardX
            view.translationY = cardY

            // The bounds already include this card here, since setUpperLowerCards ran before
            // moveCard.
            if (sameSuitCardsDone(card)) { // Kontrallo vetem ndihmuesit e atij kolori
                mblidhKolorinNeMes(card)
            }
        }
    }

    private fun removeFirstTimeFlag(p: PeskacOnlinePlayer){
        p.firstTime = false
    }

    private fun placeShtataCard(card: Card){
        val view = card.cardView
        val cardX = Variables.CARD_X
        val cardY = Variables.CARD_Y

        // The card is rotated -90 degrees so it lies across its column, shifted left by 23% of the
        // card width, and CARD_Y is used unchanged.
        view!!.translationX = (cardX - Variables.cardWidthPX * 0.23F)
        view.translationY = cardY.toFloat()
        view.rotation = -90F
    }

    private fun whosNext() {
        // The finished player is unlinked before the turn advances; removePlayer leaves that
        // player's own nextPlayer intact, so setCurrentPlayer still reaches its successor.
        removeCurrentPlayerIfDone()
        setCurrentPlayer()

        if(gameHasEnded()){
            setLastPlayerPoints()
            saveGameScore()
        }
    }

    private fun removeCurrentPlayerIfDone(){
        if (currentPlayer != null) {
            if (currentPlayer!!.noCardsLeft) {

                // A player who already has points is not scored again, so katerCmimet is not
                // halved twice for one player.
                if (currentPlayer!!.piketShtatat == 0) { // Nese shtatat ende nuk mevedh pike tregoji te dielte
                    showOnePlayerPointsOnAvatar(currentPlayer!!)
                }

                removePlayer(currentPlayer!!)
            }
        }
    }

    private fun setCurrentPlayer(){
        // This throws if currentPlayer is null; both entry points set it before calling whosNext.
        currentPlayer = currentPlayer!!.nextPlayer
    }

    private fun removePlayer(player: PeskacOnlinePlayer){
        // Joins the player's neighbours to drop it from the chain. Both neighbour links must be
        // non-null, and the player's own links stay unchanged.
        player.prevPlayer!!.nextPlayer = player.nextPlayer
        player.nextPlayer!!.prevPlayer = player.prevPlayer
    }

    /**
     * Runs when the round ends: each player still holding cards and not yet scored takes the next
     * award, in the fixed order my, right, top, left. For example, after finishers took 32, 16 and
     * 8, the last holder gets 4.
     */
    private fun setLastPlayerPoints(){
        // Vetem lojtaret qe kane ende letra dhe nuk kane marre pike
        if(!myPlayer.noCardsLeft && myPlayer.piketShtatat == 0) showOnePlayerPointsOnAvatar(myPlayer)

        if(!rightPlayer.noCardsLeft && rightPlayer.piketShtatat == 0) showOnePlayerPointsOnAvatar(rightPlayer)

        if(!topPlayer.noCardsLeft && topPlayer.piketShtatat == 0) showOnePlayerPointsOnAvatar(topPlayer)

        if(!leftPlayer.noCardsLeft && leftPlayer.piketShtatat == 0) showOnePlayerPointsOnAvatar(leftPlayer)
    }

    /** Vendos pikat e lojtarit mbi avatarin e tij dhe te etiketa e dyshes. */
    private fun showOnePlayerPointsOnAvatar(player: PeskacOnlinePlayer){
        player.piketShtatat = katerCmimet
        // Integer division halves the award after each call: 32, 16, 8, 4, 2, 1, then 0.
        katerCmimet /= 2

        val pts: Int? // numri i pikave te bera ne shtate nga te gjithe

        val viewGroupForAvatar = when(player.screenPosition){
            "MAJTAS" -> activity.findViewById<ViewGroup>(R.id.shtatat_majtas)
            "POSHTE" -> activity.findViewById<ViewGroup>(R.id.shtatat_poshte)
            "LART" -> activity.findViewById<ViewGroup>(R.id.shtatat_lart)
            "DJATHTAS" -> activity.findViewById<ViewGroup>(R.id.shtatat_djathtas)
            else -> null
        }
        // screenPosition must be one of the four names, otherwise the when gives null and !!
        // throws. The label text must parse as an Int, since the new points are added to it.
        val sc = viewGroupForAvatar!!.findViewById<TextView>(R.id.shtatat_score_label)
        pts = sc.text.toString().toInt() + player.piketShtatat // shtojme pikat e reja
        sc.text = pts.toString()

        // Vendos pikat edhe te etiketa e dyshes
        showDyshePoints(player, player.piketShtatat)
    }

    private fun showDyshePoints(player: PeskacOnlinePlayer, earnedPoints: Int){
        val scoreLabelTV = getDysheScoreLabel(player, vars)
        // The Dyshe label is updated the same way, by parsing its current text and adding the
        // points.
        val scoreTotal = scoreLabelTV?.text.toString().toInt() + earnedPoints
        scoreLabelTV?.text = scoreTotal.toString()
    }

    /**
     * Counts a column as finished only when the card just placed sits at one end and the ends are
     * AS below with DERR above, or DYSH below with AS above. For example, with lower DYSH and
     * upper DERR, placing an AS makes it the lower bound, so the first test returns true.
     */
    private fun sameSuitCardsDone(card: Card): Boolean {
        var cardBellow: Card? = null
        var cardAbove: Card? = null
        when(card.lulja!!){
            (KARRO) -> {
                cardBellow = poshteKarro
                cardAbove = lartKarro
            }
            (SPATHI) -> {
                cardBellow = poshteSpathi
                cardAbove = lartSpathi
            }
            (KUP) -> {
                cardBellow = poshteKup
                cardAbove = lartKup
            }
            (MAC) -> {
                cardBellow = poshteMac
                cardAbove = lartMac
            }
            else -> {}
        }

        // Kontrollon nese jane vendosur te gjitha letrat e lulles
        var closedByAs = false
        if(card.vlera == AS && cardBellow!!.vlera == AS && cardAbove!!.vlera == DERR) {
            closedByAs = true
        }
        else if(card.vlera == AS && cardBellow!!.vlera == DYSH && cardAbove!!.vlera == AS){
            closedByAs = true
        }

        var closedByDerr = false
        if(card.vlera == DERR && cardBellow!!.vlera == AS){
            closedByDerr = true
        }

        var closedByDysh = false
        if(card.vlera == DYSH && cardAbove!!.vlera == AS){
            closedByDysh = true
        }

        return closedByAs || closedByDerr || closedByDysh
    }

    private fun mblidhKolorinNeMes(card: Card){
        val cardsBg = activity.findViewById<ConstraintLayout>(R.id.cards_bg)
        for (view in cardsBg.children){
            // Every child of cards_bg must carry a Card tag, otherwise the cast throws.
            val placedCard = view.tag as Card
            if(placedCard.lulja == card.lulja) {
                // This uses y, which includes the view's translation, while movingCardNewYX
                // measures from top.
                val meseY = activity.findViewById<View>(R.id.karta_mej_dy).y
                val cardViewTop = placedCard.cardView!!.top
                // For example, with karta_mej_dy at y 800, a card with top 300 and height 200 gets
                // translationY 800 - 300 - 100 = 400, which puts its centre at 800. Only Y
                // changes, so the suit's cards overlap at one height.
                val y = meseY - cardViewTop - (Variables.cardHeightPX / 2F) // 2 se e vendojme te mesi...
                placedCard.cardView!!.translationY = y
            }
        }
    }

    private fun saveGameScore(){
        // The points are stored in the fixed order my, right, top, left.
        Use.addScoreItemToList("Shtatat", myPlayer.piketShtatat, rightPlayer.piketShtatat, topPlayer.piketShtatat, leftPlayer.piketShtatat)
    }

    fun lartPoshteMap(): Map<String, Card?> {
        // The map is a snapshot of the eight bounds in insertion order, Spathi, Karro, Kup, Mac,
        // with the lower bound before the upper. Suits not yet opened map to null, and the entries
        // refer to the same Card objects.
        val map = LinkedHashMap<String, Card?>()

        map["poshteSpathi"] = poshteSpathi
        map["lartSpathi"] = lartSpathi
        map["poshteKarro"] = poshteKarro
        map["lartKarro"] = lartKarro
        map["poshteKup"] = poshteKup
        map["lartKup"] = lartKup
        map["poshteMac"] = poshteMac
        map["lartMac"] = lartMac

        return map
    }

    fun gameHasEnded(): Boolean{
        var i = 0

        // Counts the players who still hold cards; the round ends once one or none remain, that
        // is, when the third of four players empties their hand.
        if (!myPlayer.noCardsLeft) i++
        if (!rightPlayer.noCardsLeft) i++
        if (!topPlayer.noCardsLeft) i++
        if (!leftPlayer.noCardsLeft) i++

        return i <= 1
    }
}
