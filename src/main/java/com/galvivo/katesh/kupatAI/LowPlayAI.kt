/*
 * Chooses the card a computer player puts down each time performAction is called, in a card game
 * where players follow the suit of the first card of a hand and the hand carries points. Each call
 * first handles forced plays, then rebuilds the per-suit lists spathi, karro, kup and mac from
 * letratNDore, then branches on whether the player opens the hand, cannot follow suit, plays last,
 * or follows in between. Every helper reads currentState (currentRound and cardsPlayed) or the
 * per-suit lists, so both must be refreshed before any helper runs. The chosen card is taken out
 * of letratNDore and each decision is written to Logcat and, when an activity is attached, to its
 * on-screen log.
 */
package com.galvivo.katesh.kupatAI

import android.graphics.Color
import android.util.Log
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.galvivo.katesh.R
import com.galvivo.katesh.cards.Card
import com.galvivo.katesh.cards.Deck
import com.galvivo.katesh.cards.Lulja
import com.galvivo.katesh.cards.Vlera

/**
 * Strategy player whose decisions come from value and suit checks on its own hand, the cards
 * already on the table and the cards recorded as played.
 */
class LowPlayAI : Player {
    /**
     * Set in performAction just before the per-suit lists are rebuilt; every helper that reads
     * currentState!! depends on that assignment having happened first.
     */
    private var currentState: State? = null
    /**
     * Null when built with the name-only constructor, in which case log writes only to Logcat and
     * nothing is drawn on screen.
     */
    private var activity: AppCompatActivity? = null
    /**
     * Logcat tag used by log and by the debug line in worstCard.
     */
    private var tag = "ddd"
    /**
     * The four suit lists are filtered copies of letratNDore rebuilt on every decision; kam,
     * kamCup, leaveCard and gjejLuleMeDyLetra read them instead of the full hand, so they are
     * stale until refreshed.
     */
    private var spathi = ArrayList<Card>()
    private var karro = ArrayList<Card>()
    private var kup = ArrayList<Card>()
    private var mac = ArrayList<Card>()

    /**
     * Creates a player with no activity, so output goes only to Logcat.
     */
    constructor(name: String) : super(name)
    /**
     * Keeps the activity so that the Toast and the on-screen log have a context and views to use.
     */
    constructor(activity: AppCompatActivity,name:String) : this(name){ this.activity = activity}

    /**
     * The result is always removed from letratNDore before it is returned, either through removeAt
     * or through removeCard, so the hand shrinks by one card per call.
     */
    override fun performAction(currentState: State): Card {
        // These forced plays run before currentState and the suit lists are refreshed, which is
        // possible because none of them reads either one.
        if (letratNDore.size==0){
            Toast.makeText(activity,"Zero cards left! :(",Toast.LENGTH_LONG).show()
            return letratNDore.removeAt(0)
        }else if (letratNDore.size==1){
            // With a single card left there is nothing to choose, so it is played at once, before
            // any state is read.
            val lastCard = letratNDore[0]
            log("$emri >> ${lastCard.shkurtesa} The very last card. Forced to deal")
            return letratNDore.removeAt(0)
        }
        // Whenever Deck.gameStartCard is in the hand it is played first, ahead of every other
        // rule.
        if (letratNDore.indexOf(Deck.gameStartCard)!=-1){
            log("$emri >> ${Deck.gameStartCard.shkurtesa}"+" game StartCard. Forced to deal")
            return removeCard(Deck.gameStartCard)
        }
        // The order here matters: the suit lists and the flags computed from them below must
        // reflect the hand as it is after the forced plays above have been ruled out.
        this.currentState = currentState
        // Each list keeps the order the cards have in letratNDore, and helpers such as
        // lowerThanHighest and gjejLuleMeDyLetra return cards based on that order.
        spathi = sameSuitCards(Lulja.SPATHI)
        karro = sameSuitCards(Lulja.KARRO)
        kup = sameSuitCards(Lulja.KUP)
        mac = sameSuitCards(Lulja.MAC)

        // True when nothing is on the table yet, so this player opens the hand and chooses its
        // suit.
        if (handsFisrtCard()) {
            // Flags for Vlera.AS and Vlera.DERR of MAC come from the hand (kam) or from the played
            // record (kaDale); the kamCup flags come from the refreshed suit lists.
            val kam_as_maq = kam(Vlera.AS, Lulja.MAC)
            val kam_kq_maq = kam(Vlera.DERR, Lulja.MAC)
            val kam_cup_maq = kamCup(Lulja.MAC)
            val kam_cup_spathi = kamCup(Lulja.SPATHI)
            val kam_cup_kup = kamCup(Lulja.KUP)
            val kam_cup_karro = kamCup(Lulja.KARRO)
            val ka_dale_as_maq = kaDale(Vlera.AS, Lulja.MAC)
            val ka_dale_kq_maq = kaDale(Vlera.DERR, Lulja.MAC)
            // Opening with Vlera.DERR of MAC requires that card in hand, at least 10 MAC cards in
            // invertedDeck, and Vlera.AS of MAC neither held nor already played.
            if (kam_kq_maq && playedCardsNr(Lulja.MAC) >= 10 && !kam_as_maq && !ka_dale_as_maq) {
                // The lead is made only when fewer than 3 MAC cards remain outside both the hand
                // and invertedDeck; for example, with 2 such cards left, Vlera.DERR of MAC is
                // played.
                if (unDealedCards(Lulja.MAC).size < 3) {
                    val chose = pickCard(Vlera.DERR, Lulja.MAC, mac)
                    log("$emri >> ${chose.shkurtesa} : Most probably A♠ will take the hand")
                    return removeCard(chose)
                }
            }
            // Leads Vlera.CUP of KUP when at least 10 KUP cards are played and either Vlera.DERR
            // or Vlera.AS of KUP is still neither held nor played, so a higher KUP card is still
            // outstanding.
            if (kam_cup_kup && playedCardsNr(Lulja.KUP) >= 10 && (!kaDale(Vlera.DERR, Lulja.KUP) && !kam(Vlera.DERR, Lulja.KUP) ||
                        !kaDale(Vlera.AS, Lulja.KUP) && !kam(Vlera.AS, Lulja.KUP))) {
                // The same rule of fewer than 3 unseen cards in the suit applies here as for the
                // MAC lead above.
                if (unDealedCards(Lulja.KUP).size < 3) {
                    val chose = pickCard(Vlera.CUP, Lulja.KUP, kup)
                    log("$emri >> ${chose.shkurtesa} : Most probably K♥ or A♥ will take the hand")
                    return removeCard(chose)
                }
            }
            // Same test as the KUP rule, applied to Vlera.CUP of MAC and reusing the MAC flags
            // computed earlier.
            if (kam_cup_maq && playedCardsNr(Lulja.MAC) >= 10 && (!ka_dale_kq_maq && !kam_kq_maq || !ka_dale_as_maq && !kam_as_maq)) {
                if (unDealedCards(Lulja.MAC).size < 3) {
                    val chose = pickCard(Vlera.CUP, Lulja.MAC, mac)
                    log("$emri >> ${chose.shkurtesa} : Most probably K♣ or A♣ will take the hand")
                    return removeCard(chose)
                }
            }
            // Same test for Vlera.CUP of SPATHI, checking the higher SPATHI cards directly with
            // kaDale and kam.
            if (kam_cup_spathi && playedCardsNr(Lulja.SPATHI) >= 10 && (!kaDale(Vlera.DERR, Lulja.SPATHI) && !kam(Vlera.DERR, Lulja.SPATHI) ||
                        !kaDale(Vlera.AS, Lulja.SPATHI) && !kam(Vlera.AS, Lulja.SPATHI))) {
                if (unDealedCards(Lulja.SPATHI).size < 3) {
                    val chose = pickCard(Vlera.CUP, Lulja.SPATHI, spathi)
                    log("$emri >> ${chose.shkurtesa} : Most probably K♣ or A♣ will take the hand")
                    return removeCard(chose)
                }
            }
            // Same test for Vlera.CUP of KARRO.
            if (kam_cup_karro && playedCardsNr(Lulja.KARRO) >= 10 && (!kaDale(Vlera.DERR, Lulja.KARRO) && !kam(Vlera.DERR, Lulja.KARRO) ||
                        !kaDale(Vlera.AS, Lulja.KARRO) && !kam(Vlera.AS, Lulja.KARRO))) {
                // Unlike the other suits, this size check counts the KARRO cards held in hand, not
                // the unseen ones.
                if (karro.size < 3) {
                    val chose = pickCard(Vlera.CUP, Lulja.KARRO, karro)
                    log("$emri >> ${chose.shkurtesa} : Most probably K♦ or A♦ will take the hand")
                    return removeCard(chose)
                }
            }
            // play from a suit that was dealt with only one or two cards
            var umergo = gjejLuleMeDyLetra()
            // When a short suit is found, its first card in hand order is led rather than its
            // lowest.
            if (umergo!=null){
                val chose = umergo[0]
                log("$emri >> ${chose.shkurtesa} : lule me dy letra")
                return removeCard(chose)
            }
            // Holding Vlera.DERR of MAC means lereDoren picks the lead, and that helper steers
            // away from MAC when it has another candidate.
            if (kam_kq_maq) {
                val leftCard = lereDoren()
                log("$emri >> ${leftCard.shkurtesa} kam K♠ keshtu qe po le doren")
                return removeCard(leftCard)
            } else {
                // With Vlera.AS of MAC but not Vlera.DERR, a MAC card below the top one is led
                // only under one of the two conditions below.
                if (kam_as_maq) {
                    // Applies when Vlera.DERR of MAC is still out, Vlera.CUP of MAC is not held,
                    // more than 4 MAC cards were held at the start, and at least 2 remain; for
                    // example, 5 initial and 2 current MAC cards qualify.
                    if (!ka_dale_kq_maq && !kam_cup_maq && initialCards(Lulja.MAC).size > 4 && mac.size >= 2) {
                        val chose = lowerThanHighest(mac)
                        log("$emri >> ${chose.shkurtesa} Kam A♠ nuk kam K♠. Hedh < se A♠. Kam me shume se 4 letra ♠")
                        return removeCard(chose)
                    }
                    // Once Vlera.DERR of MAC has been played, the initial-count condition is
                    // dropped and only the 2-card minimum remains.
                    if (ka_dale_kq_maq && !kam_cup_maq && mac.size >= 2) {
                        val chose = lowerThanHighest(mac)
                        log("$emri >> ${chose.shkurtesa} Kam A♠ nuk kam K♠. Hedh < se A♠. Kam me shume se 4 letra ♠")
                        return removeCard(chose)
                    }
                }
                // Reached without Vlera.DERR of MAC in hand; when it has not been played and
                // Vlera.AS of MAC is not held either, a MAC card is led through
                // nxirrDerrinMacNeseMundem.
                if (mac.size > 0 && !ka_dale_kq_maq && !kam_as_maq) {
                    val macSeperdori = nxirrDerrinMacNeseMundem()
                    log("$emri >> ${macSeperdori.shkurtesa} Po nxjerr K♠")
                    return removeCard(macSeperdori)
                }
                // Fallback lead when no rule above returned a card.
                val leave = lereDoren()
                log("$emri >> ${leave.shkurtesa} po provoj te le doren")
                return removeCard(leave)
            }
        }

        // From here on a card is already on the table, so handsHighestCard and currentRound[0] are
        // safe to read.
        val lulja = getHandSuit(this.currentState!!.currentRound)
        // When the player cannot follow the led suit, worstCard chooses a card of any suit.
        if (!kamKeteLule(lulja)) {
            // worstCard returns an element of letratNDore, so the indexOf below finds it.
            val shitLetrat = worstCard()
            log("$emri >> ${shitLetrat.shkurtesa} shita Leter")
            return letratNDore.removeAt(letratNDore.indexOf(shitLetrat))
        }
        // Highest card of the led suit on the table, computed once and reused by the suit branches
        // below.
        val handsHighestCard = handsHighestCard()
        // Playing last means the player knows every other card in the hand, so these branches may
        // use piketEDores to decide whether to take it.
        if (jamFunditiDores()) {
            // Each MAC branch below covers every combination of its conditions, so this block
            // returns whenever MAC was led.
            if (lulja==Lulja.MAC){
                if (mac.size==1){
                    val card = mac[0]
                    log("$emri >> ${card.shkurtesa} Last Mac card. Forced to deal")
                    return letratNDore.removeAt(letratNDore.indexOf(card))
                }else if (kam(Vlera.DERR,Lulja.MAC)){
                    if (kam(Vlera.AS, Lulja.MAC)) {
                        val card = highestCard(mac)
                        log("$emri >> ${card.shkurtesa}: [K♠, A♠] - Hands last card.")
                        return letratNDore.removeAt(letratNDore.indexOf(card))
                    } else if (kaDora(Vlera.AS, Lulja.MAC)) {
                        log("$emri >> Hands last card. Deal K♠ because the hand contains A♠")
                        val card = pickCard(Vlera.DERR, Lulja.MAC, mac)
                        return letratNDore.removeAt(letratNDore.indexOf(card))
                    } else if (!kaDora(Vlera.AS, Lulja.MAC)) {
                        val card = lowerThanHighest(mac)
                        log("$emri >> ${card.shkurtesa} Hands last card. Leave the Hand because I Have K♠")
                        return letratNDore.removeAt(letratNDore.indexOf(card))
                    }
                }else if (kam(Vlera.AS, Lulja.MAC)){
                    if (kaDora(Vlera.DERR, Lulja.MAC)) {
                        val card = lowerThanHighest(mac)
                        log("$emri >> ${card.shkurtesa}: Hands last card. [A♠] and Hand[K♠]. pick smaller card")
                        return letratNDore.removeAt(letratNDore.indexOf(card))
                    } else if (!kaDora(Vlera.DERR, Lulja.MAC) && !kaDale(Vlera.DERR, Lulja.MAC)) {
                        // Vlera.DERR of MAC is neither on the table nor played, so the highest MAC
                        // card is played.
                        val card = highestCard(mac) // kam as ketu nuk ka k
                        log("$emri >> ${card.shkurtesa} Hands last card. [A♠] and Hand{!K♠]. Free to take the Hand")
                        return letratNDore.removeAt(letratNDore.indexOf(card))
                    } else if (kaDale(Vlera.DERR, Lulja.MAC) && piketEDores()>=-2) {
                        val card = highestCard(mac)
                        log("$emri >> ${card.shkurtesa} Hands last card. [A♠] Free to take the Hand has max -2 points")
                        return letratNDore.removeAt(letratNDore.indexOf(card))
                    } else if (kaDale(Vlera.DERR, Lulja.MAC) && piketEDores()<-2) {
                        val card = lowerThanHighest(mac)
                        log("$emri >> ${card.shkurtesa} Hands last card. [A♠]K♠ is gone but can't take the Hand. It has more than -2 points")
                        return letratNDore.removeAt(letratNDore.indexOf(card))
                    }
                } else if (!kam(Vlera.DERR, Lulja.MAC) && !kam(
                        Vlera.AS,
                        Lulja.MAC
                    )
                ) {
                    // With neither top MAC card held, the highest MAC card is the default choice.
                    var card = highestCard(mac)
                    // The led suit's highest card is already above Vlera.CUP, so Vlera.CUP of that
                    // suit is placed under it instead.
                    if (handsHighestCard.vlera>Vlera.CUP && kamCup(Lulja.MAC)){
                        card = pickCard(Vlera.CUP, Lulja.MAC, mac)
                    }
                    log("$emri >> ${card.shkurtesa} Hands last card. Picked greatest card. No K♠ nor A♠")
                    return letratNDore.removeAt(letratNDore.indexOf(card))
                }
            }
            // KUP is led, so the player puts a card under the table's highest when it can.
            if(lulja==Lulja.KUP){
                if (kup.size==1){
                    val card = kup[0]
                    log("$emri >> ${card.shkurtesa} Last Kup card. Forced to deal")
                    return letratNDore.removeAt(letratNDore.indexOf(card))
                }else{
                    // lowerThanHand falls back to the list's first card when nothing is lower; a
                    // result above the table's highest therefore means the hand cannot be avoided,
                    // and the highest KUP is played instead.
                    var card = lowerThanHand(kup)
                    if (card.vlera>handsHighestCard.vlera){
                        card = highestCard(kup)
                    }
                    // Playing Vlera.CUP of the suit is chosen last, so it overrides the choices
                    // above whenever a higher card is already on the table.
                    if (handsHighestCard.vlera>Vlera.CUP && kamCup(Lulja.KUP)){
                        card = pickCard(Vlera.CUP, Lulja.KUP, kup)
                    }
                    log("$emri >> ${card.shkurtesa} Hands last card. Leave hand & try to not pick the Q")
                    return letratNDore.removeAt(letratNDore.indexOf(card))
                }
            }
            // For KARRO, the sign of piketEDores decides between taking the hand (zero or more)
            // and leaving it (negative); the two branches together cover every value.
            if(lulja==Lulja.KARRO){
                if (karro.size==1){
                    val card = karro[0]
                    log("$emri >> ${card.shkurtesa}"+ "  Last Karro card. Forced to deal")
                    return letratNDore.removeAt(letratNDore.indexOf(card))
                }else if (piketEDores()>=0) {
                    var card = highestCard(karro)
                    // Playing the highest card as Vlera.CUP while the table is below Vlera.CUP
                    // would take the hand with it, so a lower KARRO card is played instead.
                    if (card.vlera==Vlera.CUP && handsHighestCard.vlera<Vlera.CUP){
                        card = lowerThanHighest(karro)
                    }
                    if (handsHighestCard.vlera>Vlera.CUP && kamCup(Lulja.KARRO)){
                        card = pickCard(Vlera.CUP, Lulja.KARRO, karro)
                    }
                    log("$emri >> ${card.shkurtesa} Hands last card. Take hand")
                    return letratNDore.removeAt(letratNDore.indexOf(card))
                }else if (piketEDores()<0){
                    // Uses the same fallback detection as the KUP branch, but also refuses to play
                    // Vlera.CUP as the forced highest card.
                    var card = lowerThanHand(karro)
                    if (card.vlera>handsHighestCard.vlera){
                        card = highestCard(karro)
                        if (card.vlera==Vlera.CUP){
                            card = lowerThanHighest(karro)
                        }
                    }
                    if (handsHighestCard.vlera>Vlera.CUP && kamCup(Lulja.KARRO)){
                        card = pickCard(Vlera.CUP, Lulja.KARRO, karro)
                    }
                    log("$emri >> ${card.shkurtesa} Hands last card. Leave hand & try to not pick the Q")
                    return letratNDore.removeAt(letratNDore.indexOf(card))
                }
            }
            // SPATHI follows exactly the same rules as KARRO above, applied to the spathi list.
            if(lulja==Lulja.SPATHI){
                if (spathi.size==1){
                    val card = spathi[0]
                    log("$emri >> ${card.shkurtesa} Last Spathi card. Forced to deal")
                    return letratNDore.removeAt(letratNDore.indexOf(card))
                }else if (piketEDores()>=0) {
                    var card = highestCard(spathi)
                    if (card.vlera==Vlera.CUP && handsHighestCard.vlera<Vlera.CUP){
                        card = lowerThanHighest(spathi)
                    }
                    if (handsHighestCard.vlera>Vlera.CUP && kamCup(Lulja.SPATHI)){
                        card = pickCard(Vlera.CUP, Lulja.SPATHI, spathi)
                    }
                    log("$emri >> ${card.shkurtesa} Hands last card. Take hand")
                    return letratNDore.removeAt(letratNDore.indexOf(card))
                }else if (piketEDores()<0){
                    var card = lowerThanHand(spathi)
                    if (card.vlera>handsHighestCard.vlera){
                        card = highestCard(spathi)
                        if (card.vlera==Vlera.CUP){
                            card = lowerThanHighest(spathi)
                        }
                    }
                    if (handsHighestCard.vlera>Vlera.CUP && kamCup(Lulja.SPATHI)){
                        card = pickCard(Vlera.CUP, Lulja.SPATHI, spathi)
                    }
                    log("$emri >> ${card.shkurtesa} Hands last card. Leave hand & try to not pick the Q")
                    return letratNDore.removeAt(letratNDore.indexOf(card))
                }
            }
        }

        // Not playing last: each MAC branch here again covers every case of its conditions and
        // returns.
        if (lulja==Lulja.MAC){
            if(mac.size==1){
                val card = mac[0]
                log("$emri >> ${card.shkurtesa} Last Mac card. Forced to deal")
                return letratNDore.removeAt(letratNDore.indexOf(card))
            }  else if (kam(Vlera.DERR, Lulja.MAC)) {
                if (kam(Vlera.AS, Lulja.MAC)) {
                    var card = highestCard(mac)
                    // Holding both top MAC cards, the top one is played unless the hand is already
                    // negative and more than 2 MAC cards are held, in which case a card under the
                    // table's highest is tried.
                    if (piketEDores()<0 && mac.size>2){
                        card = lowerThanHand(mac)
                    }
                    log("$emri >> ${card.shkurtesa} [K♠, A♠] Try to get the Hand with A♠")
                    return letratNDore.removeAt(letratNDore.indexOf(card))
                } else if (kaDora(Vlera.AS, Lulja.MAC)) {
                    log("$emri >> Deal K♠ because the hand contains A♠")
                    val card = pickCard(Vlera.DERR, Lulja.MAC, mac)
                    return letratNDore.removeAt(letratNDore.indexOf(card))
                } else if (!kaDora(Vlera.AS, Lulja.MAC)) {
                    val card = lowerThanHighest(mac)
                    log("$emri >> ${card.shkurtesa} [K♠] - Leave the Hand")
                    return letratNDore.removeAt(letratNDore.indexOf(card))
                }
            }else if (kam(Vlera.AS, Lulja.MAC)) {
                if (kaDora(Vlera.DERR, Lulja.MAC)) {
                    val card = lowerThanHighest(mac)
                    log("$emri >> ${card.shkurtesa} : [A♠] - Hand[K♠]. pick smaller card")
                    return letratNDore.removeAt(letratNDore.indexOf(card))
                } else if (!kaDale(Vlera.DERR, Lulja.MAC)) {
                    val card = lowerThanHighest(mac)
                    log("$emri >> ${card.shkurtesa} : [A♠] - K♠ risk. Leave the Hand")
                    return letratNDore.removeAt(letratNDore.indexOf(card))
                } else if (kaDale(Vlera.DERR, Lulja.MAC) && piketEDores()>=0) {
                    val card = highestCard(mac)
                    log("$emri >> ${card.shkurtesa}: [A♠] - Free to take the Hand")
                    return letratNDore.removeAt(letratNDore.indexOf(card))
                } else if (kaDale(Vlera.DERR, Lulja.MAC) && piketEDores()<0) {
                    val card = lowerThanHighest(mac)
                    log("$emri >> ${card.shkurtesa}: K♠ is gone but can't take the Hand.")
                    return letratNDore.removeAt(letratNDore.indexOf(card))
                }
            } else if (!kam(Vlera.DERR, Lulja.MAC) && !kam(Vlera.AS, Lulja.MAC)) {
                var card = lowerThanHand(mac)
                if (handsHighestCard.vlera>Vlera.CUP && kamCup(Lulja.MAC)){
                    card = pickCard(Vlera.CUP, Lulja.MAC, mac)
                }
                log("$emri >> ${card.shkurtesa}: Pick smallerThanHand. No K♠ nor A♠")
                return letratNDore.removeAt(letratNDore.indexOf(card))
            }
        }

        // Stays nullable because the compiler cannot see that the MAC block always returned; only
        // KUP, KARRO and SPATHI reach the assignments below.
        var pick : Card? = null
        if (lulja==Lulja.KUP){
            if (kup.size==1){
                val card = kup[0]
                log("$emri >> ${card.shkurtesa} Last Kup card. Forced to deal")
                return letratNDore.removeAt(letratNDore.indexOf(card))
            }
            // If lowerThanHand yields Vlera.CUP while the table's highest is below it, no lower
            // card exists, so the highest card of the suit is played rather than taking the hand
            // with Vlera.CUP.
            pick = lowerThanHand(kup)
            if (handsHighestCard.vlera<Vlera.CUP && pick.vlera==Vlera.CUP){
                pick = highestCard(kup)
            }
            // Overrides the choice with Vlera.CUP of the suit when a higher card of the suit is
            // already on the table.
            if (handsHighestCard.vlera>Vlera.CUP && kamCup(Lulja.KUP)){
                pick = pickCard(Vlera.CUP, Lulja.KUP, kup)
            }
        }
        if (lulja==Lulja.KARRO){
            if (karro.size==1){
                val card = karro[0]
                log("$emri >> ${card.shkurtesa}"+ "  Last Karro card. Forced to deal")
                return letratNDore.removeAt(letratNDore.indexOf(card))
            }
            pick = lowerThanHand(karro)
            if (handsHighestCard.vlera<Vlera.CUP && pick.vlera==Vlera.CUP){
                pick = highestCard(karro)
            }
            if (handsHighestCard.vlera>Vlera.CUP && kamCup(Lulja.KARRO)){
                pick = pickCard(Vlera.CUP, Lulja.KARRO, karro)
            }
        }
        if (lulja==Lulja.SPATHI){
            if (spathi.size==1){
                val card = spathi[0]
                log("$emri >> ${card.shkurtesa} Last Spathi card. Forced to deal")
                return letratNDore.removeAt(letratNDore.indexOf(card))
            }
            pick = lowerThanHand(spathi)
            if (handsHighestCard.vlera<Vlera.CUP && pick.vlera==Vlera.CUP){
                pick = highestCard(spathi)
            }
            if (handsHighestCard.vlera>Vlera.CUP && kamCup(Lulja.SPATHI)){
                pick = pickCard(Vlera.CUP, Lulja.SPATHI, spathi)
            }
        }
        log("$emri >> ${pick?.shkurtesa}"+": Pick smaller than Hand. Avoid Q")
        // pick!! relies on the led suit being one of the three non-MAC suits handled above.
        return letratNDore.removeAt(letratNDore.indexOf(pick!!))
    }

    /**
     * Always reports false.
     */
    override fun setDebug(): Boolean {return false}

    /**
     * Three cards on the table means this player's card is the fourth one.
     */
    private fun jamFunditiDores(): Boolean {
        return currentState!!.currentRound.size == 3
    }
    /**
     * Returns the last card in list order whose value is below the table's highest, not the
     * largest such card; with no lower card it returns letrat[0]. Example: values 3, 9, 5 against
     * a table high of 8 give 5. An empty list throws.
     */
    private fun lowerThanHand(letrat: ArrayList<Card>): Card{
        val handsHighestCard = handsHighestCard()
        var lowerThanHand = letrat[0]
        for (card in letrat){
            if (handsHighestCard.vlera>card.vlera){
                lowerThanHand = card
            }
        }
        return lowerThanHand
    }
    /**
     * True if any card in the full hand has the led suit.
     */
    private fun kamKeteLule(firstSuit: Lulja): Boolean {
        for (c in letratNDore) {
            if (firstSuit == c.lulja) {
                return true
            }
        }
        return false
    }

    /**
     * Chooses a card to discard when the player cannot follow suit, in a fixed priority:
     * Vlera.DERR of MAC; then Vlera.AS of MAC, only while Vlera.DERR of MAC is unplayed; then
     * Vlera.CUP of KUP; then the highest KUP card if above Vlera.CUP; then the last Vlera.CUP of
     * any suit; then the highest KUP card; otherwise the highest card held.
     */
    private fun worstCard(): Card {
        var derrMac : Card? = null
        var asMac : Card? = null
        var lastCup : Card? = null
        var highestKup : Card? = null
        var cupKup : Card? = null
        for (card in letratNDore){
            // Stopping the scan early is harmless because this card wins the first priority check
            // anyway.
            if (card.vlera== Vlera.DERR && card.lulja==Lulja.MAC){
                derrMac = card
                break
            }
            if (card.vlera == Vlera.CUP && card.lulja==Lulja.KUP){
                cupKup = card
            }
            if (card.vlera == Vlera.AS && card.lulja==Lulja.MAC){
                if (!kaDale(Vlera.DERR,Lulja.MAC)){
                    asMac = card
                }
            }
            // highestKup keeps the highest KUP card by enum ordinal; ties keep the earlier card.
            if (card.lulja==Lulja.KUP){
                if (highestKup!=null){
                    if (highestKup.vlera.ordinal<card.vlera.ordinal){
                        Log.d(tag,highestKup.shkurtesa+" < "+card.shkurtesa)
                        highestKup = card
                    }
                }else{
                    highestKup = card
                }
            }
            if (card.vlera == Vlera.CUP){
                lastCup = card
            }
        }
        if (derrMac!=null){
            return derrMac
        }else if (asMac!=null){
            return asMac
        }else if (cupKup!=null){
            return cupKup
        } else if (highestKup!=null && highestKup.vlera>Vlera.CUP){
            return highestKup
        }else if (lastCup!=null){
            return lastCup
        }else if (highestKup!=null){
            return highestKup
        }else{
            var pick = letratNDore[0]
            for (card in letratNDore){
                if (card.vlera.ordinal>pick.vlera.ordinal){
                    pick = card
                }
            }
            return pick
        }
    }

    /**
     * True when getHandSuit returns null for the current round, which this code treats as nothing
     * having been played yet.
     */
    private fun handsFisrtCard(): Boolean {
        return getHandSuit(currentState!!.currentRound) == null
    }

    /**
     * Only cards of the first card's suit can replace the pick, so off-suit cards never count as
     * the table's highest; this needs currentRound to be non-empty.
     */
    private fun handsHighestCard(): Card {
        var pick = currentState!!.currentRound[0]
        val lulja = pick.lulja
        for (card in currentState!!.currentRound) {
            if (pick.vlera<card.vlera && card.lulja==lulja){
                pick = card
            }
        }
        return pick
    }

    /**
     * Enum comparison follows declaration order; ties keep the first card in list order.
     */
    private fun highestCard(l: ArrayList<Card>): Card{
        var pick = l[0]
        for (card in l) {
            if (card.vlera>pick.vlera){
                pick = card
            }
        }
        return pick
    }

    /**
     * Finds the maximum and then returns the last card in list order below it; with one card, or
     * an empty list (which throws), there is no second choice. Example: 7, 2, AS, 4 returns 4, not
     * 7.
     */
    private fun lowerThanHighest(l: ArrayList<Card>): Card{
        var pick = l[0]
        if (l.size>1){
            var maxCard = l[0]
            for (card in l) {
                if (card.vlera>maxCard.vlera){
                    maxCard = card
                }
            }
            pick = l[0]
            for (card in l){
                if (card.vlera<maxCard.vlera){
                    pick = card
                }
            }
        }
        return pick
    }

    /**
     * Gathers one candidate per suit from leaveCard and picks the lowest by value; the card is
     * returned but not removed, so callers remove it with removeCard.
     */
    private fun lereDoren(): Card {
        val leaveSpathi = leaveCard(Lulja.SPATHI, spathi)
        val leaveKarro = leaveCard(Lulja.KARRO, karro)
        val leaveMac = leaveCard(Lulja.MAC, mac)
        val leaveKup = leaveCard(Lulja.KUP, kup)
        val leavePoolers = ArrayList<Card>()
        if (leaveSpathi != null) {
            leavePoolers.add(leaveSpathi)
        }
        if (leaveKarro != null) {
            leavePoolers.add(leaveKarro)
        }
        if (leaveMac != null) {
            leavePoolers.add(leaveMac)
        }
        if (leaveKup != null) {
            leavePoolers.add(leaveKup)
        }
        if (leavePoolers.size > 0) {
            var pick = leavePoolers[0]
            for (card in leavePoolers) {
                if (card.vlera<pick.vlera){
                    pick = card
                }
            }
            // While Vlera.DERR of MAC is held, a MAC candidate is swapped for the lowest candidate
            // from another suit, which must exist because there is more than one candidate.
            if (leavePoolers.size>1 && kam(Vlera.DERR,Lulja.MAC)){
                if (pick.lulja==Lulja.MAC){
                    pick = leavePoolers.first { it.lulja != Lulja.MAC }
                    for (c in leavePoolers){
                        if (c.vlera<pick.vlera && c.lulja!=Lulja.MAC){
                            pick = c
                        }
                    }
                }
            }
            return pick
        }
        // Reached only when no suit has a card that an unseen card could beat; the hand's first
        // card is then used.
        log("$emri >> ${letratNDore[0].shkurtesa} po hedh kot se jane te gjitha te miat")
        return letratNDore[0]
    }

    /**
     * Returns the highest card of the suit that at least one unseen card outranks, skipping
     * Vlera.CUP and the card pickCard returns for Vlera.DERR of MAC; the first qualifying card is
     * accepted even if it is one of those. Returns null when no card qualifies.
     */
    private fun leaveCard(lulja: Lulja, handCards: ArrayList<Card>): Card? {
        val undealedCards = unDealedCards(lulja)
        var leave: Card? = null
        for (hc in handCards) {
            for (c in undealedCards) {
                // One higher unseen card is enough, hence the break after the first match.
                if (hc.vlera < c.vlera) {
                    if (leave == null) {
                        leave = hc
                    }
                    if ( leave.vlera < hc.vlera && hc!= pickCard(Vlera.DERR, Lulja.MAC, mac)
                        && hc.vlera!=Vlera.CUP) {
                        leave = hc
                    }
                    break
                }
            }
        }
        return leave
    }

    private fun handsPlayed(): Int {
        return currentState!!.cardsPlayed.hands.size
    }

    /**
     * Unseen cards of a suit are those in the suit list of cardsPlayed that are neither in
     * invertedDeck nor in this player's hand.
     */
    private fun unDealedCards(lulja: Lulja): ArrayList<Card> {
        val result = ArrayList<Card>()
        // The initial value is always replaced, because the when covers every suit.
        var letrat = currentState!!.cardsPlayed.letraSpathi

        when (lulja) {
            Lulja.SPATHI -> letrat = currentState!!.cardsPlayed.letraSpathi
            Lulja.KUP -> letrat = currentState!!.cardsPlayed.letraKup
            Lulja.MAC -> letrat = currentState!!.cardsPlayed.letraMac
            Lulja.KARRO -> letrat = currentState!!.cardsPlayed.letraKarro
        }

        for (c in letrat) {
            if (!(currentState!!.cardsPlayed.invertedDeck.contains(c)) && !letratNDore.contains(c)) {
                result.add(c)
            }
        }
        return result
    }

    /**
     * Counts the cards of the suit found in invertedDeck.
     */
    private fun playedCardsNr(lulja: Lulja): Int {
        var played = 0
        for (c in currentState!!.cardsPlayed.invertedDeck) {
            if (c.lulja == lulja) {
                played++
            }
        }
        return played
    }

    /**
     * Sums piketMinus over the cards on the table and adds 2; for example, cards worth 0, -1 and
     * -3 give -4 + 2 = -2.
     */
    private fun piketEDores(): Int {
        var piket = 0
        for (c in currentState!!.currentRound) {
            piket += c.piketMinus
        }
        piket += 2
        return piket
    }

    /**
     * Returns the highest MAC card, unless that card is Vlera.CUP and other MAC cards exist, in
     * which case lowerThanHighest supplies a lower one.
     */
    private fun nxirrDerrinMacNeseMundem(): Card {

        var highestCard = highestCard(mac)
        val lowerThanHighest = lowerThanHighest(mac)
        if (highestCard.vlera== Vlera.CUP){
            if (mac.size>1){
                highestCard = lowerThanHighest
            }
        }
        return highestCard;
    }

    /**
     * Reads the refreshed suit list, not the full hand, so it is only valid after performAction
     * has rebuilt the lists.
     */
    private fun kamCup(lulja: Lulja): Boolean {
        var letrat = spathi
        when (lulja) {
            Lulja.SPATHI -> letrat = spathi
            Lulja.KUP -> letrat = kup
            Lulja.MAC -> letrat = mac
            Lulja.KARRO -> letrat = karro
        }
        for (c in letrat) {
            if (c.lulja == lulja && c.vlera == Vlera.CUP) {
                return true
            }
        }
        return false
    }

    /**
     * Same lookup as kamCup for any value; a card removed from letratNDore stays visible here
     * until the lists are rebuilt.
     */
    private fun kam(vlera: Vlera, lulja: Lulja): Boolean {
        var letrat = spathi
        when (lulja) {
            Lulja.SPATHI -> letrat = spathi
            Lulja.KUP -> letrat = kup
            Lulja.MAC -> letrat = mac
            Lulja.KARRO -> letrat = karro
        }
        for (c in letrat) {
            if (c.lulja == lulja && c.vlera == vlera) {
                return true
            }
        }
        return false
    }

    /**
     * Checks invertedDeck, the record of played cards, not the cards on the table in the current
     * hand.
     */
    private fun kaDale(vlera: Vlera, lulja: Lulja): Boolean {
        for (c in currentState!!.cardsPlayed.invertedDeck) {
            if (c.lulja == lulja && c.vlera == vlera) {
                return true
            }
        }
        return false
    }

    /**
     * Looks only at the cards on the table in the current hand.
     */
    private fun kaDora(vlera: Vlera, lulja: Lulja): Boolean {
        for (c in currentState!!.currentRound) {
            if (c.lulja == lulja && c.vlera == vlera) {
                return true
            }
        }
        return false
    }

    /**
     * Finds a suit of which 1 or 2 cards were held at the start and at least one is still held,
     * and returns the live suit list itself, or null when no suit qualifies.
     */
    private fun gjejLuleMeDyLetra(): ArrayList<Card>? {
        var pickMe = ArrayList<Card>()
        val spathiLetters = ArrayList<Card>()
        val karroLetters = ArrayList<Card>()
        val kupLetters = ArrayList<Card>()
        val macLetters = ArrayList<Card>()
        val kam_kq_maq = kam(Vlera.DERR, Lulja.MAC)
        val kam_as_maq = kam(Vlera.AS, Lulja.MAC)
        // Counts are taken from letratQeNeFillim, so cards already played still count toward the
        // 1-or-2 limit.
        for (c in letratQeNeFillim) {
            when (c.lulja) {
                Lulja.SPATHI -> spathiLetters.add(c)
                Lulja.KUP -> kupLetters.add(c)
                Lulja.MAC -> macLetters.add(c)
                Lulja.KARRO -> karroLetters.add(c)
            }
        }
        // the suit whose highest card in hand is the lowest is picked
        var pickedHighest = Card(Vlera.AS,Lulja.SPATHI)
        // SPATHI is tested first and, when it qualifies, sets the reference without comparing;
        // later suits replace it only with a strictly lower highest card.
        if (spathiLetters.size in 1..2 && spathi.size>0){
            pickedHighest = highestCard(spathi)
            pickMe = spathi
        }
        if (karroLetters.size in 1..2 && karro.size>0){
            val kqKarro = highestCard(karro)
            if (pickedHighest.vlera>kqKarro.vlera){
                pickedHighest = kqKarro
                pickMe = karro
            }
        }
        // MAC qualifies only when neither Vlera.DERR nor Vlera.AS of MAC is held.
        if (macLetters.size in 1..2 && mac.size > 0) {
            if (!kam_kq_maq && !kam_as_maq) {
                val kq_maq = highestCard(mac)
                if (pickedHighest.vlera>kq_maq.vlera){
                    pickedHighest = kq_maq
                    pickMe = mac
                }
            }
        }
        if (kupLetters.size in 1..2 && kup.size>0){
            var shanset_letrash = true
            var i = 0
            while (i<kupLetters.size){
                // KUP qualifies only if every card dealt in it lies between DYSH and TETE
                // inclusive. Being checked last, it is compared but does not update pickedHighest.
                if (kupLetters[i].vlera<Vlera.DYSH || kupLetters[i].vlera>Vlera.TETE){
                    shanset_letrash = false
                    break
                }
                i++
            }
            if (shanset_letrash){
                val kupi = highestCard(kup)
                if (pickedHighest.vlera>kupi.vlera){
                    pickMe = kup
                }
            }
        }
        // An empty result means no suit qualified.
        return if (pickMe.size>0) pickMe else null
    }

    private fun sameSuitCards(lulja: Lulja): ArrayList<Card> {
        val result = ArrayList<Card>()
        for (c in letratNDore) {
            if (c.lulja == lulja) {
                result.add(c)
            }
        }
        return result
    }

    /**
     * Finds the exact card in the given list, falling back to the hand's first card when it is
     * absent.
     */
    private fun pickCard(_vlera: Vlera, _lulja: Lulja, l: ArrayList<Card>): Card {
        for (card in l) {
            if (card.lulja == _lulja && card.vlera == _vlera) {
                return card
            }
        }
        return letratNDore[0]
    }

    /**
     * Writes to Logcat always; with an activity it also replaces the latest-line view and appends
     * a line to the scrolling list.
     */
    private fun log(text:String){
        Log.d(tag,text)
        if (activity!=null){
            // The outlined heart and diamond symbols are turned into filled ones before display.
            val msg = text.replace("♡","♥").replace("♢","♦")
            activity!!.findViewById<TextView>(R.id.logTxt).text = msg
            val log  = activity!!.findViewById<LinearLayout>(R.id.log)
            val tv = TextView(activity)
            tv.setTextColor(Color.BLACK)
            tv.text = msg
            log.addView(tv)
            val sv = activity!!.findViewById<ScrollView>(R.id.scv)
            // After the new line is laid out, the list's bottom is the end of the content.
            sv.post { sv.scrollTo(0,log.bottom) }
        }
    }
    /**
     * Filters the starting hand, letratQeNeFillim, by suit; the count includes cards already
     * played.
     */
    private fun initialCards(lulja: Lulja): ArrayList<Card> {
        val result = ArrayList<Card>()
        for (c in letratQeNeFillim) {
            if (c.lulja == lulja) {
                result.add(c)
            }
        }
        return result
    }
}
