/*
 * Decides, each time the screen starts, whether the signed-in Firebase user has an online game to
 * join, and sets that game up. onStart clears the shared game settings in Variables and shows the
 * wait screen. It then reads users/<uid>/oID and after that the game under _Online/games. If the
 * user is in that game, it sets the game type, play direction, speed, pair mode and avatars, shows
 * the game screen and builds a MultiplayerGame. Otherwise it removes oID and opens OnlineActivity;
 * with no user it opens SignInActivity. It also stores screen and card sizes in Variables and
 * DrawCards, and registers a callback that adds points to a Play Games leaderboard.
 */
package com.galvivo.katesh.multiplayer

import android.content.Intent
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.games.Games
import com.google.android.gms.games.leaderboard.LeaderboardVariant
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.galvivo.katesh.Callback
import com.galvivo.katesh.DrawCards
import com.galvivo.katesh.LeaderBoardCallback
import com.galvivo.katesh.OnlineActivity
import com.galvivo.katesh.PlayerAvatars
import com.galvivo.katesh.R
import com.galvivo.katesh.Variables
import com.galvivo.katesh.firebase.models.GameTable
import com.galvivo.katesh.firebase.models.PlayerModel
import com.galvivo.katesh.tools.containsPlayer
import com.galvivo.katesh.tools.playersList
import java.util.Locale

class MultiplayerActivity : AppCompatActivity() {

    /**
     * Set from users/<uid>/oID before the game is read; it names the game node and is passed into
     * MultiPlayerVariables.
     */
    private var onlineGameID: String? = null
    /**
     * Time of the last back press that showed the toast; starting at 0 means the first press
     * always shows it.
     */
    private var exitTime = 0L
    private var multiplayerGame: MultiplayerGame? = null
    private fun auth() = FirebaseAuth.getInstance()
    /**
     * Asserts a signed-in user, so callers must run only after checkSignIn has found currentUser
     * non-null.
     */
    private fun myUserID() = auth().currentUser!!.uid

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multiplayer)
    }

    override fun onStart() {
        super.onStart()
        // Removes the listeners of any earlier game before the state is reset; checkOnlineGame
        // replaces multiplayerGame later.
        if (multiplayerGame != null)
            multiplayerGame?.removeFirebaseEventListeners()
        Variables.onResume?.callback(this)
        resetMultiplayerGameVariables()
        switchToWaitScreen()
        // The Firebase reads below finish asynchronously on the main thread, after onStart
        // returns, so the graphics values set afterwards are ready before MultiplayerGame is
        // built.
        checkSignIn()
        intializeLeaderBoardCallback()
        initializeGraphicsVariables()
    }

    override fun onStop() {
        super.onStop()
        Variables.onPause?.callback(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        multiplayerGame?.removeFirebaseEventListeners()
    }

    override fun onBackPressed() {
        exitApp()
    }

    private fun exitApp() {
        // Two presses within 2000 ms exit. A press at 10000 shows the toast; one at 11500 (gap
        // 1500) finishes; one at 12500 (gap 2500) shows the toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(this, "Shtype edhe një herë për të dalë", Toast.LENGTH_SHORT)
                .show()
            exitTime = System.currentTimeMillis()
        } else
            finish()
    }

    /**
     * Clears values a previous game may have left, so a game type that matches no case stays "".
     */
    private fun resetMultiplayerGameVariables() {
        Variables.MULTIPLAYER_VETEM_LOJA = ""
        Variables.VETEM_LOJA = ""
        Variables.DYSHE = false
        Variables.nextGameCallback = null
    }

    private fun checkSignIn() {
        if (auth().currentUser != null) checkOnlineGameID() else startSignInActivity()
    }

    private fun checkOnlineGameID() {
        val gameIDQuery = FirebaseDatabase.getInstance().getReference("users").child(myUserID()).child("oID")
        // A single read. A missing oID or a cancelled read sends the user to OnlineActivity.
        gameIDQuery.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Expects oID to be stored as a string; any other type makes this cast throw.
                    onlineGameID = dataSnapshot.value as String
                    checkOnlineGame()
                } else
                    startOnlineActivity()
            }

            override fun onCancelled(databaseError: DatabaseError) {
                startOnlineActivity()
            }
        })
    }

    private fun checkOnlineGame() {
        val mFirebaseDatabaseQuery = FirebaseDatabase.getInstance().getReference("_Online").child("games").child(onlineGameID.toString())
        mFirebaseDatabaseQuery.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    val gameTable = dataSnapshot.getValue(GameTable::class.java)!!
                    // A game that is missing, or that does not list this user, loses its oID link
                    // before OnlineActivity opens. The views are set up before the game screen
                    // shows, and MultiplayerGame is built last.
                    if (gameTable.containsPlayer(myUserID())) {
                        getGameType(gameTable.gameType!!)
                        getGamePlayDirection(gameTable.clockwise)
                        getGameSpeed(gameTable.speed)
                        getGameDyshe(gameTable.dyshe)
                        populateAvatars(playersList(gameTable))
                        populateDysheLayout(gameTable)
                        switchToGameScreen()
                        multiplayerGame = MultiplayerGame(initializeMultiplayerVariables(gameTable))
                    } else
                        deleteMyOnlineGameID()
                } else
                    deleteMyOnlineGameID()
            }

            override fun onCancelled(databaseError: DatabaseError) {
                startOnlineActivity()
            }
        })
    }

    private fun populateDysheLayout(gameTable: GameTable) {
        // Seats one and three are shown as the red pair, seats two and four as the blue pair.
        findViewById<TextView>(R.id.dysheRedPl1Name).text = gameTable.firstPlayer?.playerName
        findViewById<TextView>(R.id.dysheRedPl2Name).text = gameTable.thirdPlayer?.playerName
        findViewById<TextView>(R.id.dysheBluePl1Name).text = gameTable.secondPlayer?.playerName
        findViewById<TextView>(R.id.dysheBluePl2Name).text = gameTable.fourthPlayer?.playerName
    }

    private fun getGameDyshe(dyshe: Boolean?) {
        // A null dyshe counts as false and hides the pair layout.
        Variables.DYSHE = dyshe ?: false
        findViewById<Group>(R.id.dysheLayout).visibility = if (!Variables.DYSHE) View.GONE else View.VISIBLE
    }

    private fun deleteMyOnlineGameID() {
        val ref = FirebaseDatabase.getInstance().getReference("users").child(myUserID())
            .child("oID")
        // The completion listener runs on both success and failure, so navigation happens either
        // way.
        ref.removeValue().addOnCompleteListener { startOnlineActivity() }
    }

    private fun getGameType(gameType: String) {
        // Matching ignores case in the default locale, so "PESKAC" and "peskac" both give "".
        // "Peskac-" is a separate case, and any other value keeps the "" set in onStart.
        when (gameType.toLowerCase(Locale.getDefault())) {
            "Peskac".toLowerCase(Locale.getDefault()) -> {
                Variables.MULTIPLAYER_VETEM_LOJA = ""
            }
            "Kupat".toLowerCase(Locale.getDefault()) -> {
                Variables.MULTIPLAYER_VETEM_LOJA = "Kupat"
            }
            "Shtatat".toLowerCase(Locale.getDefault()) -> {
                Variables.MULTIPLAYER_VETEM_LOJA = "Shtatat"
            }
            "Peskac-".toLowerCase(Locale.getDefault()) -> {
                Variables.MULTIPLAYER_VETEM_LOJA = "Peskac-"
            }
        }
    }

    private fun getGameSpeed(spd: Int) {
        // Every player's turn bar gets the same max, 1000 times spd; for example, spd 15 gives
        // 15000.
        findViewById<View>(R.id.topPlayer).findViewById<ProgressBar>(R.id.turnProgress).max = 1000 * spd
        findViewById<View>(R.id.leftPlayer).findViewById<ProgressBar>(R.id.turnProgress).max = 1000 * spd
        findViewById<View>(R.id.bottomPlayer).findViewById<ProgressBar>(R.id.turnProgress).max = 1000 * spd
        findViewById<View>(R.id.rightPlayer).findViewById<ProgressBar>(R.id.turnProgress).max = 1000 * spd
    }

    private fun getGamePlayDirection(clockwiseDirection: Boolean?) {
        // A null value keeps whatever onlineClockwiseDirection already holds, because the reset in
        // onStart does not touch it.
        if (clockwiseDirection != null)
            Variables.onlineClockwiseDirection = clockwiseDirection
    }

    private fun initializeMultiplayerVariables(gameTable: GameTable) =
        MultiPlayerVariables(this, myUserID(), onlineGameID!!, Callback { resetAvatarPoints() }, gameTable)

    private fun populateAvatars(players: ArrayList<PlayerModel>) {
        val avatarPanels = getAvatarPanels()
        val bottom = bottomPlayerIndex(players)
        // Turns the seat order so the local player sits at the bottom, then fills bottom, right,
        // top and left. With four players and this user at index 2, the panels get players 2, 3, 0
        // and 1.
        for (i in 0..3)
            PlayerAvatars.setAvatar(
                avatarPanels[i],
                players[(bottom + i) % players.size],
                players[(bottom + i) % players.size].playerName,
                this
            )
    }

    /**
     * Returns 0 if the user is not found, so the first player goes at the bottom.
     */
    private fun bottomPlayerIndex(players: ArrayList<PlayerModel>): Int {
        for ((index, player) in players.withIndex()) {
            if (myUserID() == player.userID)
                return index
        }
        return 0
    }

    private fun getAvatarPanels() = ArrayList<View>().apply {
        add(findViewById(R.id.bottomPlayer))
        add(findViewById(R.id.rightPlayer))
        add(findViewById(R.id.topPlayer))
        add(findViewById(R.id.leftPlayer))
    }

    private fun initializeGraphicsVariables() {
        windowManager.defaultDisplay.getMetrics(DrawCards.metrics)
        Variables.screenH = DrawCards.metrics.heightPixels
        Variables.screenW = DrawCards.metrics.widthPixels
        Variables.cardWidthPX = this.resources.getDimension(R.dimen.card_width).toInt()
        Variables.cardHeightPX = this.resources.getDimension(R.dimen.card_height).toInt()
        Variables.dpi = DrawCards.metrics.scaledDensity
        Variables.borderMargin = 2 * Variables.dpi
        // Values scale with screen width. For 1080 px the gap is 14.04, and the x positions are
        // 248, 615, 799 and 432 after truncation.
        Variables.cardsVertGap = Variables.screenW.toFloat() * 0.013f
        Variables.middleKarroX = (Variables.screenW.toFloat() * 0.23f).toInt()
        Variables.middleKupX = (Variables.screenW.toDouble() * 0.57).toInt()
        Variables.middleMacX = (Variables.screenW.toDouble() * 0.74).toInt()
        Variables.middleSpathiX = (Variables.screenW.toDouble() * 0.4).toInt()
        DrawCards.font = Typeface.createFromAsset(this.assets, Variables.fontPath)
        setFontSize()
    }

    /**
     * Searches upward from size 2 in steps of 1 for the first text size at which the "[" glyph is
     * at least cardHeightPX / 1.8 tall. A card height of 180 px needs a glyph height of 100 px.
     */
    private fun setFontSize() {
        var counter = 1.0f
        val tf = Typeface.createFromAsset(assets, "fonts/cards")
        val canvasPaint = Paint()
        val textBounds = Rect()
        canvasPaint.typeface = tf
        canvasPaint.style = Paint.Style.FILL
        canvasPaint.strokeWidth = 0f
        canvasPaint.textAlign = Paint.Align.CENTER
        canvasPaint.textSize = 1f
        canvasPaint.getTextBounds("[", 0, 1, textBounds)
        // Grow the text size until the glyph reaches the target fraction of the card height
        while (textBounds.height() < Variables.cardHeightPX / 1.8) {
            counter += 1f
            canvasPaint.textSize = counter
            canvasPaint.getTextBounds("[", 0, 1, textBounds)
        }
        DrawCards.FONT_SIZE = counter
    }

    /**
     * Called through the Callback handed to MultiPlayerVariables.
     */
    private fun resetAvatarPoints() {
        findViewById<View>(R.id.bottomPlayer).findViewById<TextView>(R.id.piket).text = "0"
        findViewById<View>(R.id.topPlayer).findViewById<TextView>(R.id.piket).text = "0"
        findViewById<View>(R.id.leftPlayer).findViewById<TextView>(R.id.piket).text = "0"
        findViewById<View>(R.id.rightPlayer).findViewById<TextView>(R.id.piket).text = "0"
    }

    private fun startOnlineActivity() {
        startActivity(Intent(this, OnlineActivity::class.java))
        // finish keeps this screen off the back stack, so Back does not come back to the wait
        // screen.
        finish()
    }

    private fun startSignInActivity() {
        startActivity(Intent(this, SignInActivity::class.java))
        finish()
    }

    private fun switchToWaitScreen() {
        findViewById<LinearLayout>(R.id.waitLayout).visibility = View.VISIBLE
        findViewById<View>(R.id.screen_game).visibility = View.GONE
    }

    private fun switchToGameScreen() {
        findViewById<LinearLayout>(R.id.waitLayout).visibility = View.GONE
        findViewById<View>(R.id.screen_game).visibility = View.VISIBLE
    }

    private fun intializeLeaderBoardCallback() {
        // Stored globally, so code elsewhere can report an amount that goes to
        // incrementOnlineLeaderboard.
        Variables.leaderBoardCallback = LeaderBoardCallback { amount: Int -> incrementOnlineLeaderboard(amount) }
    }

    private fun incrementOnlineLeaderboard(amount: Int) {
        // Does nothing without a Google account. Otherwise it reads the player's all-time public
        // score, adds the amount and submits the sum. A missing score counts as 0, so a score of
        // 120 plus 5 submits 125.
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            val leaderboardID = getString(R.string.leaderboard_peskac_online)
            val leaderboardsClient = Games.getLeaderboardsClient(
                this,
                GoogleSignIn.getLastSignedInAccount(this)!!
            )
            leaderboardsClient
                .loadCurrentPlayerLeaderboardScore(leaderboardID, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(this) { data ->
                    if (data != null) {
                        var highscore: Long = 0
                        if (data.get() != null)
                            highscore = data.get()!!.rawScore
                        leaderboardsClient
                            .submitScoreImmediate(leaderboardID, highscore + amount)
                            .addOnSuccessListener { Log.d("ddd", "LeaderBoard score added") }
                    }
                }.addOnFailureListener { Log.d("ddd", "failed retrieving online LeaderBoard") }
        }
    }


}
