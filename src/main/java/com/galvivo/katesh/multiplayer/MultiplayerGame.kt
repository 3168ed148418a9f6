/*
 * Rebuilds an online match from the database and then follows it live. When the game is built, it
 * reads gamePlay once. It replays each finished round through deal and applyMove without touching
 * any views, then plays the last stored round, or a new one, with views. Every move, mine
 * included, comes back through the cards listener into applyMove, which hands it to the Kupat or
 * Shtatat progress object; then resolveTurn and showTurn pick and mark the next player. A new
 * score row marks the end of a round, and endRound starts the next one until the game is over.
 */
package com.galvivo.katesh.multiplayer

import android.os.CountDownTimer
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import com.galvivo.katesh.R
import com.galvivo.katesh.Use
import com.galvivo.katesh.Variables
import com.galvivo.katesh.WinnerDialog
import com.galvivo.katesh.cards.Card
import com.galvivo.katesh.cards.Deck
import com.galvivo.katesh.cards.LayCards
import com.galvivo.katesh.cards.Lulja
import com.galvivo.katesh.cards.Vlera
import com.galvivo.katesh.firebase.FirebaseListenerRef
import com.galvivo.katesh.kupatAI.KupatGame
import com.galvivo.katesh.multiplayer.PeskacOnlinePlayer.Companion.DJATHTAS
import com.galvivo.katesh.multiplayer.PeskacOnlinePlayer.Companion.LART
import com.galvivo.katesh.multiplayer.PeskacOnlinePlayer.Companion.MAJTAS
import com.galvivo.katesh.multiplayer.PeskacOnlinePlayer.Companion.POSHTE
import com.galvivo.katesh.multiplayer.gameProgress.KupatGameProgress
import com.galvivo.katesh.multiplayer.gameProgress.ShtatatGameProgress
import com.galvivo.katesh.tools.onTouch
import com.galvivo.katesh.tools.playersList
import com.galvivo.katesh.tools.removeTouch

/** The online players by seat index (0 = firstPlayer). */
val playersList = HashMap<Int, PeskacOnlinePlayer>()

/**
 * A match at a full online table. Every device deals a round from the deck kept under
 * gamePlay/kati<N>/<Kupat|Shtatat>/deck (card i to seat i % 4) and applies every move of its cards
 * node, its own included. A move is {"<seat index>": "<card>"}; in Shtatat, when a player has to ask
 * for a card, the move of the previous player is the card given.
 */
class MultiplayerGame(val vars: MultiPlayerVariables) {
    private val activity = vars.activity
    private val gamePlay = FirebaseDatabase.getInstance().getReference("_Online").child("games").child(vars.gameID).child("gamePlay")
    private val listeners = ArrayList<FirebaseListenerRef>()
    private val onlineGame = KupatOnlineGame(this)
    // My index in the table's seat order; the seat keys of moves and the keys of playersList use
    // the same numbering.
    private val mySeat: Int
    // the gamePlay node as it was when the game was built
    private lateinit var stored: DataSnapshot
    // Round nodes that hold a deck, counted across all kati nodes; every one but the last is
    // replayed without views.
    private var storedRounds = 0
    // Path of the current round below gamePlay, as kati<N>/<game type>.
    private lateinit var round: String
    // played with views; rounds already played are applied without them
    private var live = false
    // deal sets exactly one of kupat and shtatat, chosen by Use.gameType.
    private var kupat: KupatGameProgress? = null
    private var shtatat: ShtatatGameProgress? = null
    // Moves applied in this round; zero means the round's first card is due.
    private var moves = 0
    // in Shtatat: the current player asks the previous one for a card
    private var giving = false
    private var timer: CountDownTimer? = null

    init {
        val seats = playersList(vars.table)
        mySeat = seats.indexOfFirst { it.userID == vars.myPlayerId }
        playersList.clear()
        val around = listOf(POSHTE, DJATHTAS, LART, MAJTAS).mapIndexed { i, position ->
            PeskacOnlinePlayer(seats[(mySeat + i) % 4], position).also { playersList[(mySeat + i) % 4] = it }
        }
        vars.myPlayer = around[0]
        vars.rightPlayer = around[1]
        vars.topPlayer = around[2]
        vars.leftPlayer = around[3]
        Use.resetScores()
        for (id in listOf(R.id.redSquadScore, R.id.blueSquadScore)) activity.findViewById<TextView>(id).text = "0"
        for (id in listOf(R.id.shtatat_poshte, R.id.shtatat_djathtas, R.id.shtatat_lart, R.id.shtatat_majtas))
            activity.findViewById<View>(id).findViewById<TextView>(R.id.shtatat_score_label).text = "0"
        // stored is set only by this single read, so nextRound, which reads stored, is first
        // called from here.
        gamePlay.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                stored = snapshot
                // Example: kati1 holding Kupat and Shtatat decks and kati2 holding a Kupat deck
                // gives 3.
                storedRounds = snapshot.children.sumOf { kati -> kati.children.count { it.hasChild("deck") } }
                nextRound()
            }

            override fun onCancelled(error: DatabaseError) {}
        })
    }

    private fun nextRound() {
        round = "kati${Use.kati}/${Use.gameType}"
        // With storedRounds 3, the rounds at 0 and 1 score rows are replayed, and the third goes
        // live once 2 rows exist. A new game, with storedRounds 0, is live at once.
        live = Variables.scoreItemsList.size >= storedRounds - 1
        if (!live) {
            deal(stored.child("$round/deck"))
            // A replayed move that ends its round goes through endRound, which calls nextRound
            // again, so the replay walks through the stored rounds one by one.
            stored.child("$round/cards").children.forEach { applyMove(it) }
            return
        }
        // the first device to find the round's deck missing writes it
        gamePlay.child("$round/deck").runTransaction(object : Transaction.Handler {
            override fun doTransaction(data: MutableData): Transaction.Result {
                // The transaction writes only when no deck exists yet, so every device deals from
                // the same card list.
                if (data.value == null) data.value = Deck().allCards.map { it.shkurtesa }
                return Transaction.success(data)
            }

            // The written or already existing deck is dealt before the listener is added, so no
            // move reaches an undealt round. A ChildEventListener also receives the children
            // already present, so a round in progress has its stored moves applied through it.
            override fun onComplete(error: DatabaseError?, committed: Boolean, deck: DataSnapshot?) {
                deal(deck!!)
                listeners.add(FirebaseListenerRef(gamePlay.child("$round/cards"), childEventListener = object : ChildEventListener {
                    override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) = applyMove(snapshot)
                    override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {}
                    override fun onChildRemoved(snapshot: DataSnapshot) {}
                    override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
                    override fun onCancelled(error: DatabaseError) {}
                }))
            }
        }, false)
    }

    private fun deal(deck: DataSnapshot) {
        // a new Deck, so that Deck.gameStartCard is this round's 2♣
        val cards = Deck().allCards.associateBy { it.shkurtesa }
        // firstTime is reset so that each player may pass once again in this round's Shtatat.
        for (p in playersList.values) {
            p.hiqiGjitheLetrat()
            p.resetPoints()
            p.firstTime = true
        }
        // Card i of the list goes to seat i % 4, so the seats are dealt 0, 1, 2, 3, 0 and so on. A
        // code missing from the map fails on !!.
        deck.children.forEachIndexed { i, card -> playersList[i % 4]!!.shtoNjeLeter(cards[card.value as String]!!) }
        // as PeskacGame links its players: bottom, right, top, left, or the other way round; linked
        // again each round, since a Shtatat round unlinks the players who finish
        val around = listOf(vars.myPlayer, vars.rightPlayer, vars.topPlayer, vars.leftPlayer)
        for (i in 0..3) {
            // Clockwise, bottom's next player is left, since (0 + 3) % 4 = 3. Otherwise it is
            // right, since (0 + 1) % 4 = 1.
            val next = around[if (Variables.onlineClockwiseDirection) (i + 3) % 4 else (i + 1) % 4]
            around[i].nextPlayer = next
            next.prevPlayer = around[i]
        }
        moves = 0
        kupat = null
        shtatat = null
        // Kupat starts with the holder of Deck.gameStartCard; Shtatat starts with the holder of
        // 7♢.
        if (Use.gameType == "Kupat") {
            vars.resetAvatarPoints.callback()
            kupat = KupatGameProgress(vars).apply { nextPlayer = holder(Deck.gameStartCard) }
        } else
            shtatat = ShtatatGameProgress(vars).apply { currentPlayer = holder(cards["7♢"]!!) }
        // resolveTurn also runs for replayed rounds, so their passes and asks for a card match the
        // live ones.
        resolveTurn()
        if (!live) return
        val lay = LayCards(vars.myPlayer.letratNDore, vars.rightPlayer.letratNDore, vars.topPlayer.letratNDore, vars.leftPlayer.letratNDore, activity)
        // stored is the snapshot taken at build time, so a round that already had moves then is
        // laid out without animation.
        if (stored.hasChild("$round/cards")) lay.layCardsWithoutAnimation() else lay.layCards()
        // Every card view starts upright and without touch; only showTurn gives my legal cards a
        // listener.
        for (p in playersList.values) for (c in p.letratNDore) {
            c.cardView.rotation = 0f
            c.cardView.removeTouch()
            if (p != vars.myPlayer) Use.flipCard(c, false)
        }
        showTurn()
    }

    // Kotlin's first throws when no hand holds the card.
    private fun holder(card: Card) = playersList.values.first { it.letratNDore.contains(card) }

    private fun applyMove(move: DataSnapshot) {
        // Only the last child is read: its key is the seat index and its value is the card code.
        val seat = move.children.last()
        val player = playersList[seat.key!!.toInt()]!!
        // A card that is not in that seat's hand is dropped without being counted.
        val card = player.letratNDore.firstOrNull { it.shkurtesa == seat.value } ?: return
        // Score rows before the move; a new row means this move ended the round.
        val rows = Variables.scoreItemsList.size
        moves++
        when {
            kupat != null -> kupat!!.dealOneCard(card, player)
            giving -> shtatat!!.dealPassCard(card, player)
            else -> shtatat!!.dealOneCard(card, player)
        }
        // The move that ends a round skips resolveTurn and showTurn.
        if (Variables.scoreItemsList.size > rows) return endRound()
        resolveTurn()
        if (live) showTurn()
    }

    /** Shtatat: a player without a playable card passes the first time, later asks the previous player for one. */
    private fun resolveTurn() {
        val s = shtatat ?: return
        var p = s.currentPlayer!!
        // Each pass clears one firstTime, so the loop runs at most four times. Example: A has no
        // playable card and still has firstTime, so A passes and B, who can play, becomes current.
        // If A later has none again, A stays current and giving is set.
        while (p.firstTime && p.letratNDore.none { playable(it) }) {
            p.firstTime = false
            p = p.nextPlayer!!
        }
        s.currentPlayer = p
        giving = p.letratNDore.none { playable(it) }
    }

    // When giving, the turn belongs to the previous player of the current one, who gives the card.
    private fun turnPlayer() = kupat?.nextPlayer ?: shtatat!!.currentPlayer!!.let { if (giving) it.prevPlayer!! else it }

    // the rule of Logjika.isCardPlayable on the columns of ShtatatGameProgress; 7♢ opens the round
    private fun playable(card: Card): Boolean {
        // A suit name is turned into the map's form: KARRO becomes Karro, which gives the keys
        // poshteKarro and lartKarro.
        val suit = card.lulja.name.lowercase().replaceFirstChar { it.uppercase() }
        // No low end means the suit's column is not open. Only a seven can open it, and before the
        // round's first move only the seven of KARRO.
        val low = shtatat!!.lartPoshteMap()["poshte$suit"] ?: return card.vlera == Vlera.SHTATE && (card.lulja == Lulja.KARRO || moves > 0)
        val high = shtatat!!.lartPoshteMap()["lart$suit"]!!
        // Example: a column from rendi 5 to 9 takes rendi 4 (unless it is a DERR) or rendi 10. An
        // AS goes below a column whose low end is DYSH.
        return card.rendi == low.rendi - 1 && card.vlera != Vlera.DERR || card.rendi == high.rendi + 1 ||
                card.vlera == Vlera.AS && low.vlera == Vlera.DYSH
    }

    private fun legalCards(): List<Card> {
        val hand = vars.myPlayer.letratNDore
        return when {
            // moves == 0 tells isLegal that the round's first card is due; the trick passed in is
            // the cards of currHand.
            kupat != null -> hand.filter { KupatGame.isLegal(it, hand, kupat!!.currHand.mapTo(ArrayList()) { t -> t.card!! }, moves == 0) }
            // When giving, any card of the hand may be given.
            giving -> hand
            else -> hand.filter { playable(it) }
        }
    }

    /** The turn bar of the player to move runs down; when mine runs out, a legal card is played for me. */
    private fun showTurn() {
        kupat?.showGhostCard()
        stopTimer()
        val p = turnPlayer()
        for (o in playersList.values) panel(o).findViewById<View>(R.id.turnProgress).visibility = if (o == p) View.VISIBLE else View.GONE
        val bar = panel(p).findViewById<ProgressBar>(R.id.turnProgress)
        // The bar's max is used as milliseconds, and progress is set to the time left every 50 ms.
        // With a max of 10000, a turn lasts 10 s.
        timer = object : CountDownTimer(bar.max.toLong(), 50) {
            override fun onTick(left: Long) {
                bar.progress = left.toInt()
            }

            override fun onFinish() {
                // Only my own device plays for me; when another player's bar runs out, nothing is
                // done here.
                if (p == vars.myPlayer) playMyCard(legalCards().first())
            }
        }.start()
        // Touch is taken from all my cards, then given back only to the legal ones on my turn, so
        // an illegal card can't be dragged.
        vars.myPlayer.letratNDore.forEach { it.cardView.removeTouch() }
        if (p == vars.myPlayer) legalCards().forEach { it.cardView.onTouch(onlineGame.CardOnTouch()) }
    }

    private fun panel(p: PeskacOnlinePlayer) = activity.findViewById<View>(
        when (p.screenPosition) {
            POSHTE -> R.id.bottomPlayer
            DJATHTAS -> R.id.rightPlayer
            LART -> R.id.topPlayer
            else -> R.id.leftPlayer
        }
    )

    private fun stopTimer() {
        timer?.cancel()
    }

    /** My move is written; it is applied when it comes back, as every other move. */
    fun playMyCard(card: Card) {
        // Timer and touch are stopped first, so no second card is sent before this one comes back.
        stopTimer()
        vars.myPlayer.letratNDore.forEach { it.cardView.removeTouch() }
        // push() makes a new key that sorts in time order, so every device receives the moves in
        // the same order.
        gamePlay.child("$round/cards").push().setValue(mapOf(mySeat.toString() to card.shkurtesa))
    }

    private fun endRound() {
        // Replayed rounds end without views or dialogs.
        if (!live) return nextRound()
        stopTimer()
        activity.findViewById<View>(R.id.midCard1).run {
            clearAnimation()
            visibility = View.INVISIBLE
        }
        (activity.supportFragmentManager.findFragmentByTag("score") as DialogFragment?)?.dismiss()
        MultiplayerScoreDialogFragment(vars).show(activity.supportFragmentManager, "score")
        // Once the game is over, the leaderboard is updated and the user's oID entry is removed.
        if (!Use.gameOver()) return nextRound()
        WinnerDialog(vars.myPlayerId).updateMultiplayerLeaderBoard(activity)
        FirebaseDatabase.getInstance().getReference("users").child(vars.myPlayerId).child("oID").removeValue()
    }

    // After this, moves that arrive are no longer applied.
    fun removeFirebaseEventListeners() {
        listeners.forEach { it.removeEventListener() }
        stopTimer()
    }
}
