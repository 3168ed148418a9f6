/*
 * Plays online Kupat and Shtatat games on MultiplayerActivity against Firebase data that the test
 * writes itself. table() must run first: it signs in, writes game g1 with four seats, points the
 * user's oID at it and stores one deck per round. start() then builds the activity. The other
 * seats' moves are pushed under gamePlay/<round>/cards as single-entry maps of seat to card, while
 * this device's moves are dragged onto midCard1. read() fetches a path back, so a test can check
 * what this device wrote. Whose turn it is shows as the turnProgress view of a player panel.
 */
package com.galvivo.katesh.multiplayer

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.katesh.Host
import com.galvivo.katesh.HostRunner
import com.galvivo.katesh.R
import com.galvivo.katesh.Variables
import com.galvivo.katesh.cards.Card
import com.galvivo.katesh.firebase.models.GameTable
import com.galvivo.katesh.firebase.models.PlayerModel
import com.galvivo.katesh.online.Online
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The game at a full online table, seen from the device of the first seat ("Me", at the bottom;
 * Ron right, Tea top, Lea left, playing in that order). The other seats' moves are written into
 * the database as their devices would write them; mine are dragged.
 */
@RunWith(HostRunner::class)
class MultiplayerGameTest {
    /**
     * Set by table(), which every test calls before using it.
     */
    private lateinit var uid: String
    /**
     * Getters, so each use asks FirebaseDatabase for the instance again.
     */
    private val db get() = FirebaseDatabase.getInstance()
    private val game get() = db.getReference("_Online/games/g1")

    @Before
    fun setUp() = Host.reset()

    /**
     * Thirteen short names in rank order, 2 up to A, each followed by the suit sign.
     */
    private fun suit(s: String) = "2 3 4 5 6 7 8 9 10 J Q K A".split(" ").map { it + s }
    /**
     * Puts b where a was; called in pairs on two hands, it trades a card between them.
     */
    private fun List<String>.swap(a: String, b: String) = map { if (it == a) b else it }

    /** The deck that deals these hands, seat by seat: card i goes to seat i % 4. */
    private fun deck(vararg hands: List<String>) = (0 until 52).map { hands[it % 4][it / 4] }

    /**
     * Seat 0 gets the hearts, seat 1 the clubs, seat 2 the spades and seat 3 the diamonds; deck()
     * needs 13 cards in every hand, or the index runs past the end of a list.
     */
    private val wholeSuits = deck(suit("♡"), suit("♣"), suit("♠"), suit("♢"))
    /**
     * Seat 0 holds all the clubs, so it opens the round with 2♣.
     */
    private val myClubs = deck(suit("♣"), suit("♡"), suit("♠"), suit("♢"))
    /**
     * Seat 1's K♣ and seat 3's A♢ trade places, so seat 3 holds the highest club.
     */
    private val leaKingOfClubs = deck(suit("♡"), suit("♣").swap("K♣", "A♢"), suit("♠"), suit("♢").swap("A♢", "K♣"))
    /**
     * Seat 1 gets A♠ in place of 7♣, and seat 2 gets the 7♣.
     */
    private val ronWithoutSeven = deck(suit("♢"), suit("♣").swap("7♣", "A♠"), suit("♠").swap("A♠", "7♣"), suit("♡"))

    /** Ron leads every trick of wholeSuits with his clubs and takes it. */
    private val kupatRound = (0..12).joinToString(" ") { k -> "1:${suit("♣")[k]} 2:${suit("♠")[k]} 3:${suit("♢")[k]} 0:${suit("♡")[k]}" }

    /** The game as the lobby writes it, the decks as the first device writes them. */
    private fun table(type: String, speed: Int, dyshe: Boolean, vararg decks: List<String>) {
        // The anonymous user becomes seat 0, and its uid is read right after signing in.
        FirebaseAuth.getInstance().signInAnonymously()
        uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Seat 0 carries this user's uid; the other seats carry the fixed ids u1 to u3.
        val seats = listOf("Me", "Ron", "Tea", "Lea").mapIndexed { i, n -> PlayerModel().apply { playerName = n; userID = if (i == 0) uid else "u$i" } }
        game.setValue(GameTable().apply {
            name = "t"; gameType = type; this.speed = speed; this.dyshe = dyshe; time = 1
            firstPlayer = seats[0]; secondPlayer = seats[1]; thirdPlayer = seats[2]; fourthPlayer = seats[3]
        })
        // oID "g1" ties the user to the game, and multiplayerScore starts at 10, so the
        // end-of-match tests can see the points added.
        db.getReference("users/$uid").setValue(mapOf("userName" to "Me", "multiplayerScore" to 10, "oID" to "g1"))
        // Deck i goes to round kati(i + 1), so five decks prepare five rounds; with no decks, the
        // device deals.
        decks.forEachIndexed { i, d -> game.child("gamePlay/kati${i + 1}/$type/deck").setValue(d) }
    }

    /**
     * Returns the controller, so tests can recreate, pause or restart the activity.
     */
    private fun start() = Robolectric.buildActivity(MultiplayerActivity::class.java).setup().also { Host.idle(2000) }

    private fun write(round: String, move: String) {
        // Splits "seat:card"; a move without a colon fails the destructuring.
        val (seat, card) = move.split(":")
        // push gives each move a new key in time order, and its value maps the seat to the card,
        // for example {"1": "2♣"}.
        game.child("gamePlay/$round/cards").push().setValue(mapOf(seat to card))
    }

    /** Moves "seat:card": mine by dragging the card to my place on the table, the others' written. */
    private fun play(a: Activity, round: String, moves: String) {
        for (move in moves.split(" ")) {
            // This device's moves go through the UI, so the app checks them like a user's drag;
            // the other seats' moves reach the app only through the database.
            if (move.startsWith("0:")) Host.drag(view(a, move.substring(2)), a.findViewById(R.id.midCard1)) else write(round, move)
            Host.idle(100)
        }
    }

    /**
     * Finds a card's view by id: its vlera and lulja joined by an underscore and lowercased.
     */
    private fun view(a: Activity, card: String): View =
        Card(card).let { a.findViewById(a.resources.getIdentifier((it.vlera + "_" + it.lulja).lowercase(), "id", a.packageName)) }

    private fun read(path: String): DataSnapshot {
        var snapshot: DataSnapshot? = null
        // The listener only stores the snapshot in a local, so read() depends on Host.idle(0)
        // having delivered it.
        db.getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(s: DataSnapshot) { snapshot = s }
            override fun onCancelled(e: DatabaseError) {}
        })
        Host.idle(0)
        // Throws a NullPointerException if no snapshot was delivered.
        return snapshot!!
    }

    private fun text(a: Activity, panel: Int, label: Int) = a.findViewById<View>(panel).findViewById<TextView>(label).text.toString()
    /**
     * A panel counts as on turn only while its turnProgress view is visible.
     */
    private fun onTurn(a: Activity, panel: Int) = a.findViewById<View>(panel).findViewById<View>(R.id.turnProgress).visibility == View.VISIBLE

    @Test
    fun aKupatRoundEndsWithItsScoreRowAndTheDialogOfItsHands() {
        table("Kupat", 5, false, wholeSuits)
        val c = start()
        val a = c.get()
        play(a, "kati1/Kupat", kupatRound)

        val row = Variables.scoreItemsList[0]
        // Seat 1 took every trick and gets the -32; the other seats get 0.
        assertEquals(listOf("0", "-32", "0", "0"), listOf(row.p1, row.p2, row.p3, row.p4))
        Host.idle(500)
        val score = a.supportFragmentManager.findFragmentByTag("score") as DialogFragment
        // Clicking the first row of the score table opens that round's hands dialog, tagged
        // "invitePlayer".
        score.requireView().findViewById<ViewGroup>(R.id.scv).getChildAt(0).performClick()
        Host.idle(500)
        val hands = (a.supportFragmentManager.findFragmentByTag("invitePlayer") as DialogFragment).requireView()
            .findViewById<RecyclerView>(R.id.scrollview)
        // One entry per trick.
        assertEquals(13, hands.adapter!!.itemCount)
        // The RecyclerView creates no view holders until it has been measured and laid out.
        hands.measure(0, 0)
        hands.layout(0, 0, 1000, 5000)
        // Position 10 is the eleventh trick, which is the queens, the eleventh rank in suit().
        val queens = hands.findViewHolderForAdapterPosition(10)!!.itemView
        assertEquals("Ron", queens.findViewById<TextView>(R.id.handTaker).text.toString())
        assertEquals("-16", queens.findViewById<TextView>(R.id.handsPoints).text.toString())

        // closed again before its cards are read, then opened and re-created with the screen
        val handsDialog = { c.get().supportFragmentManager.findFragmentByTag("invitePlayer") as DialogFragment }
        // handsDialog looks the fragment up through c.get() each time, so after recreate() it
        // finds the dialog of the new activity.
        handsDialog().requireView().findViewById<View>(R.id.vazhdoBtn).performClick()
        Host.idle(100)
        score.requireView().findViewById<ViewGroup>(R.id.scv).getChildAt(0).performClick()
        handsDialog().requireView().findViewById<View>(R.id.vazhdoBtn).performClick()
        // Carries out the close now, so the next click opens the dialog anew.
        a.supportFragmentManager.executePendingTransactions()
        Host.idle(100)
        score.requireView().findViewById<ViewGroup>(R.id.scv).getChildAt(0).performClick()
        Host.idle(500)
        // Recreating the activity must bring the dialog back with its 13 hands.
        c.recreate()
        Host.idle(2000)
        assertEquals(13, handsDialog().requireView().findViewById<RecyclerView>(R.id.scrollview).adapter!!.itemCount)
    }

    @Test
    fun aShtatatRoundWithAPassAndAGivenCardEndsWithItsPrizes() {
        table("Shtatat", 5, false, ronWithoutSeven)
        val a = start().get()
        // up lists the ranks after the seven, alternately above and below, for clubs, spades and
        // this device's diamonds; hearts follows its own order, because seat 3 already played 8♡
        // in the opening moves.
        val up = "8 6 9 5 10 4 J 3 Q 2 K".split(" ")
        val hearts = "6 9 5 10 4 J 3 Q 2 K A".split(" ")
        // Ron passes after my 7♢, asks me for a card after my 8♢ and gets my A♢
        play(a, "kati1/Shtatat", "0:7♢ 2:7♠ 3:7♡ 0:8♢ 0:A♢ 2:7♣ 3:8♡ 0:6♢ " +
            (0..10).joinToString(" ") { r -> "1:${up[r]}♣ 2:${up[r]}♠ 3:${hearts[r]}♡" + if (r < 9) " 0:${up[r + 2]}♢" else "" })

        // The columns follow the seats (p1 seat 0, p2 seat 1, p3 seat 2, p4 seat 3), so from first
        // to last the prizes 32, 16 and 8 go to seats 0, 2 and 3, and 4 goes to seat 1.
        val row = Variables.scoreItemsList[0]
        // finishing order: me, Tea, Lea, then Ron with cards left
        assertEquals(listOf("Shtatat", "32", "4", "16", "8"), listOf(row.loja, row.p1, row.p2, row.p3, row.p4))
        Host.idle(500)
        assertNotNull(a.supportFragmentManager.findFragmentByTag("score"))
    }

    @Test
    fun aPlayerWithoutACardPassesFirstThenTakesOneFromThePreviousPlayer() {
        table("Shtatat", 5, false, ronWithoutSeven)
        val a = start().get()
        play(a, "kati1/Shtatat", "0:7♢")
        // Seat 1 passed on its own, so the turn is already at the top.
        assertTrue(onTurn(a, R.id.topPlayer))
        play(a, "kati1/Shtatat", "2:7♠ 3:7♡ 0:8♢")
        // Ron asks me: any card of mine may be given
        assertNotNull(shadowOf(view(a, "K♢")).onTouchListener)
        assertTrue(onTurn(a, R.id.bottomPlayer))
        play(a, "kati1/Shtatat", "0:K♢")
        // The given card joins seat 1's row and lines up with its 2♣.
        assertEquals(view(a, "2♣").x, view(a, "K♢").x)
        // After the gift, the turn passes to the top.
        assertTrue(onTurn(a, R.id.topPlayer))
    }

    @Test
    fun myIllegalCardIsRefusedAndACardDroppedOffTheTableGoesBack() {
        table("Kupat", 5, false, myClubs)
        val a = start().get()
        val five = view(a, "5♣")
        val x = five.x
        play(a, "kati1/Kupat", "0:5♣")
        // 5♣ is refused because 2♣ must open the round, so it stays where it was.
        assertEquals(x, five.x)
        val two = view(a, "2♣")
        val x2 = two.x
        // Dropped on a player panel instead of the middle, the card goes back.
        Host.drag(two, a.findViewById(R.id.topPlayer))
        Host.idle(100)
        assertEquals(x2, two.x)
        // Neither attempt wrote a move.
        assertFalse(read("_Online/games/g1/gamePlay/kati1/Kupat/cards").exists())
        play(a, "kati1/Kupat", "0:2♣")
        // The single move is stored under key "0", this device's seat.
        assertEquals("2♣", read("_Online/games/g1/gamePlay/kati1/Kupat/cards").children.single().child("0").value)
    }

    @Test
    fun myTimedOutTurnIsPlayedForMe() {
        // With speed 1, this device's turn times out during the idle in start().
        table("Kupat", 1, false, myClubs)
        val a = start().get()
        assertEquals("2♣", read("_Online/games/g1/gamePlay/kati1/Kupat/cards").children.single().child("0").value)
        // The card played for this device is shown at midCard1.
        assertEquals(a.findViewById<View>(R.id.midCard1).x, view(a, "2♣").x)
        assertTrue(onTurn(a, R.id.rightPlayer))
    }

    @Test
    fun theHighestCardOfTheSuitLedTakesTheTrickAndLeadsTheNext() {
        table("Kupat", 5, true, leaKingOfClubs)
        val a = start().get()
        // Seat 3's K♣ is the highest club, so seat 3 takes the trick.
        play(a, "kati1/Kupat", "1:2♣ 2:Q♠ 3:K♣ 0:5♡")
        // 2 - 4 (Q♠) - 2 (5♡), to Lea and her pair (the second and fourth seats)
        assertEquals("-4", text(a, R.id.leftPlayer, R.id.piket))
        // The other pair keeps 0.
        assertEquals("0", text(a, R.id.rightPlayer, R.id.piket))
        assertEquals("-4", a.findViewById<TextView>(R.id.blueSquadScore).text.toString())
        // The taker leads the next trick.
        assertTrue(onTurn(a, R.id.leftPlayer))
    }

    @Test
    fun restartingMidRoundShowsTheSameHandsAndScores() {
        table("Kupat", 5, true, leaKingOfClubs)
        val c = start()
        val a = c.get()
        // Two tricks in, the screen has played cards, scores and a turn to restore.
        play(a, "kati1/Kupat", "1:2♣ 2:Q♠ 3:K♣ 0:5♡ 3:2♢ 0:3♡")
        val screen = {
            (suit("♣") + suit("♢") + suit("♠") + suit("♡")).map { view(a, it).run { "$x,$y" } } +
                listOf(R.id.bottomPlayer, R.id.rightPlayer, R.id.topPlayer, R.id.leftPlayer).map { "${text(a, it, R.id.piket)} ${onTurn(a, it)}" } +
                a.findViewById<TextView>(R.id.blueSquadScore).text.toString()
        }
        // Every card view's position, each panel's piket and turn marker, and the team score.
        val before = screen()
        // The same activity goes through stop and restart; it is not recreated.
        c.pause().stop()
        Host.idle(1000)
        c.restart().resume()
        Host.idle(2000)
        assertEquals(before, screen())
    }

    @Test
    fun aKupatMatchEndsWithMyScoreRaisedAndTheGameLeft() {
        table("Kupat", 5, false, wholeSuits, wholeSuits, wholeSuits, wholeSuits, wholeSuits)
        // All moves of a round are written for four rounds, and the fifth round gets all but its
        // last move, so the app starts in the fifth round with four rows.
        val moves = kupatRound.split(" ")
        // four rounds played before, and the fifth up to my last card
        for (kati in 1..5) for (m in if (kati < 5) moves else moves.dropLast(1)) write("kati$kati/Kupat", m)
        val a = start().get()
        assertEquals(4, Variables.scoreItemsList.size)
        // The last move is this device's, 0:A♡, so it is dragged.
        play(a, "kati5/Kupat", moves.last())
        Host.idle(500)
        // Ron's -160 is last: my 0 comes second from last, 2^3
        assertEquals(18L, read("users/$uid/multiplayerScore").value)
        // Leaving the match clears the user's oID.
        assertNull(read("users/$uid/oID").value)
    }

    @Test
    fun aShtatatMatchGoesRoundInEachRoundAndEndsWithMyScoreRaised() {
        // Each seat holds one whole suit: seat 0 the diamonds, seat 1 the clubs, seat 2 the spades
        // and seat 3 the hearts.
        val suits = deck(suit("♢"), suit("♣"), suit("♠"), suit("♡"))
        table("Shtatat", 5, false, suits, suits, suits, suits, suits)
        // each plays his suit out from the seven; I finish first, then Ron and Tea
        val moves = "7 8 6 9 5 10 4 J 3 Q 2 K A".split(" ").flatMap { v -> listOf("0:$v♢", "1:$v♣", "2:$v♠", "3:$v♡") }.dropLast(1)
        // The dropLast(1) above leaves out seat 3's last card, because the round ends once three
        // players have finished; the fifth round leaves out three more moves, this device's A♢ and
        // the two aces after it.
        for (kati in 1..5) for (m in if (kati < 5) moves else moves.dropLast(3)) write("kati$kati/Shtatat", m)
        val a = start().get()
        // This device's A♢ comes next, so it is on turn after start().
        assertTrue(onTurn(a, R.id.bottomPlayer))
        play(a, "kati5/Shtatat", moves.takeLast(3).joinToString(" "))
        Host.idle(500)
        assertEquals(5, Variables.scoreItemsList.size)
        assertEquals("32", Variables.scoreItemsList[4].p1)
        // 10 plus 32.
        assertEquals(42L, read("users/$uid/multiplayerScore").value)
        assertNull(read("users/$uid/oID").value)
    }

    @Test
    fun onlyTheSevenOfDiamondsOpensAShtatatRound() {
        // After the swap, seat 0 holds both 7♢ and 7♣.
        table("Shtatat", 5, false, deck(suit("♢").swap("8♢", "7♣"), suit("♣").swap("7♣", "8♢"), suit("♠"), suit("♡")))
        val a = start().get()
        assertNotNull(shadowOf(view(a, "7♢")).onTouchListener)
        assertNull(shadowOf(view(a, "7♣")).onTouchListener)
    }

    @Test
    fun aClosedGameStopsAndOnContinuingOnlyMyLegalCardsAreDraggedAndATimeOutPlaysOneForMe() {
        // I take the first trick with 9♣ and lead 3♣ to the second; Ron takes it and leads J♣
        table("Kupat", 5, false, deck(suit("♣").subList(1, 8) + suit("♢").subList(0, 6),
            listOf("2♣") + suit("♣").subList(8, 13) + suit("♢").subList(6, 13), suit("♠"), suit("♡")))
        "1:2♣ 2:2♠ 3:2♡ 0:9♣ 0:3♣ 1:10♣ 2:3♠ 3:3♡ 1:J♣ 2:4♠ 3:4♡".split(" ").forEach { write("kati1/Kupat", it) }
        // The first activity is torn down, so the game is continued from SignInActivity.
        start().pause().stop().destroy()
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        Host.idle(100)
        signIn.findViewById<View>(R.id.continueGameBtn).performClick()
        // Online.next returns the activity that the button started.
        val a = Online.next(signIn, MultiplayerActivity::class.java)
        Host.idle(2000)
        // J♣ was led, so this device's clubs are legal and its diamonds are not.
        assertNotNull(shadowOf(view(a, "4♣")).onTouchListener)
        assertNull(shadowOf(view(a, "2♢")).onTouchListener)
        Host.idle(8000)
        // Three moves carry key "0": the 9♣ and 3♣ written above, and the card played for this
        // device on time-out.
        assertEquals(3, read("_Online/games/g1/gamePlay/kati1/Kupat/cards").children.count { it.hasChild("0") })
    }

    @Test
    fun twoDevicesDealTheSameHandsFromTheDeckTheFirstOneStored() {
        // No deck is written, so the first device to start deals and stores one.
        table("Kupat", 60, false)
        val a = start().get()
        FirebaseAuth.getInstance().signInAnonymously()
        val other = FirebaseAuth.getInstance().currentUser!!.uid
        // The second user takes the third seat and is pointed at the game too.
        game.child("thirdPlayer/userID").setValue(other)
        db.getReference("users/$other/oID").setValue("g1")
        val b = start().get()
        val all = suit("♣") + suit("♢") + suit("♠") + suit("♡")
        // This device's cards are those lying on the bottom row of device a.
        val mine = all.filter { view(a, it).y == a.findViewById<View>(R.id.bottom_player_cards).top.toFloat() }
        assertEquals(13, mine.size)
        // Device b, in the opposite seat, must show the same 13 cards on its top row; filter keeps
        // the order of all, so equal lists mean the same cards.
        assertEquals(mine, all.filter { view(b, it).y == b.findViewById<View>(R.id.top_player_cards).top.toFloat() })
    }
}
