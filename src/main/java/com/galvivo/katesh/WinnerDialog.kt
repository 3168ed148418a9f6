/*
 * Shows the end-of-game result and turns the final point totals into rank-based leaderboard
 * scores. playersScoreSorted pairs each seat's name from PlayerNames with p1_score to p4_score,
 * sorts the pairs in ascending order and replaces each entry's score with a power of two chosen by
 * rank. Both the dialog table and updateLeaderBoard read that list. updateLeaderBoard submits only
 * the bottom seat's value to leaderBoardCallback and, when a user ID is set, adds it to the total
 * stored in Firebase. playerNames is lateinit, so one of the two public methods must set it before
 * any private helper runs.
 */
package com.galvivo.katesh

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.galvivo.katesh.Variables.MULTIPLAYER_VETEM_LOJA
import com.galvivo.katesh.Variables.VETEM_LOJA
import com.galvivo.katesh.Variables.p1_score
import com.galvivo.katesh.Variables.p2_score
import com.galvivo.katesh.Variables.p3_score
import com.galvivo.katesh.Variables.p4_score

internal class WinnerDialog(var myUserID:String) {

    private lateinit var playerNames : PlayerNames


    fun showSinglePlayerWinnerDialog(activity: AppCompatActivity) {
        playerNames = PlayerNames(activity)

        // Scores are submitted as soon as this method is called, before the dialog is built.
        updateLeaderBoard(true)

        val builder = AlertDialog.Builder(activity, R.style.yesNoDialog)

        val winnerView =
            View.inflate(activity, R.layout.winner_layout, null)


        builder.setView(winnerView)

        val dialog = builder.create()
        // show() comes first because the dialog's content views exist only once it has been
        // created; the findViewById calls below would return null before that.
        dialog.show()

        populateWinnerTxtView(dialog)

        updateDialogScoreTable(dialog)

        val closeDialog = dialog.findViewById<MaterialButton>(R.id.okBtnWinnerDialog)
        closeDialog.setOnClickListener { dialog.dismiss() }
        // Closing the winner dialog opens the score table. Any fragment already tagged "dialog" is
        // removed in the same transaction, and the transaction goes on the back stack so Back
        // returns from it. executePendingTransactions then runs it at once.
        dialog.setOnDismissListener {
            val fragmentManager = activity.supportFragmentManager
            var fragment= ScoreDialogFragment()
            val ft = activity.supportFragmentManager.beginTransaction()
            val prev = activity.supportFragmentManager.findFragmentByTag("dialog")
            if (prev != null) ft.remove(prev)

            ft.addToBackStack(null)

            fragment.show(ft, "dialog")
            fragmentManager.executePendingTransactions()
        }

    }

    fun updateMultiplayerLeaderBoard(activity: AppCompatActivity) {
        playerNames = PlayerNames(activity)
        updateLeaderBoard(false)
    }

    private fun populateWinnerTxtView(dialog: AlertDialog) {
        val winnerTextView = dialog.findViewById<TextView>(R.id.winner_player)
        // <= gives a tie to the later player, in the order bottom, right, top, left, as the stable
        // ascending sort of the table below does. The text is set only when some score is above
        // -55555.
        var winnerPoints = -55555
        if(winnerPoints < p1_score)
        {
            winnerPoints = p1_score
            winnerTextView.text = playerNames.bottomPlayer
        }
        if(winnerPoints <= p2_score)
        {
            winnerPoints = p2_score
            winnerTextView.text = playerNames.rightPlayer
        }
        if(winnerPoints <= p3_score)
        {
            winnerPoints = p3_score
            winnerTextView.text = playerNames.topPlayer
        }
        if(winnerPoints <= p4_score)
        {
            winnerTextView.text = playerNames.leftPlayer
        }
    }

    private fun updateDialogScoreTable(dialog: AlertDialog) {

        //this is the leader board table
        val playerNameTxtView = ArrayList<TextView>()
        // Both lists run from fourth place to first, so index 0 matches the lowest total in the
        // ascending list from playersScoreSorted.
        playerNameTxtView.add(dialog.findViewById(R.id.fourth_place_name))
        playerNameTxtView.add(dialog.findViewById(R.id.third_place_name))
        playerNameTxtView.add(dialog.findViewById(R.id.seccond_place_name))
        playerNameTxtView.add(dialog.findViewById(R.id.first_place_name))

        val playerScoreTxtView = ArrayList<TextView>()
        playerScoreTxtView.add(dialog.findViewById(R.id.fourth_place))
        playerScoreTxtView.add(dialog.findViewById(R.id.third_place))
        playerScoreTxtView.add(dialog.findViewById(R.id.seccond_place))
        playerScoreTxtView.add(dialog.findViewById(R.id.first_place))

        val playersScores = playersScoreSorted()

        for(i in playersScores.indices) {
            val scoreItem = playersScores[i]
            playerNameTxtView[i].text = scoreItem.playerName
            playerScoreTxtView[i].text = scoreItem.score
        }

    }

    private fun playersScoreSorted() : ArrayList<PlayerPointsItem>
    {
        val playersScores = ArrayList<PlayerPointsItem>()
        playersScores.add(PlayerPointsItem(playerNames.bottomPlayer, p1_score))
        playersScores.add(PlayerPointsItem(playerNames.rightPlayer, p2_score))
        playersScores.add(PlayerPointsItem(playerNames.topPlayer, p3_score))
        playersScores.add(PlayerPointsItem(playerNames.leftPlayer, p4_score))

        playersScores.sort()

        // Each entry's score becomes 2 raised to basePow plus its rank index, and the raw points
        // are dropped. In the Shtatat and Kupat modes the four places get 4, 8, 16 and 32;
        // otherwise they get 16, 32, 64 and 128. Tied players still get different values by their
        // position after the sort.
        for(i in playersScores.indices)
        {
            val basePow = if(VETEM_LOJA == "Shtatat" ||
                VETEM_LOJA == "Kupat" ||
                MULTIPLAYER_VETEM_LOJA == "Shtatat" ||
                MULTIPLAYER_VETEM_LOJA == "Kupat") 2 else 4
            val powResult = Math.pow(2.0, (basePow + i).toDouble()).toInt()
            playersScores[i].score = powResult.toString()
        }

        return playersScores
    }

    private fun updateLeaderBoard(singlePlayer:Boolean)
    {
        val playersScores = playersScoreSorted()
        for(i in playersScores.indices)
        {
            val scoreItem = playersScores[i]
            val playerName = scoreItem.playerName
            // The local player is found by matching the bottom seat's name. The submitted value is
            // that seat's rank score, such as 32 for first place in a Kupat game.
            if(playerName == playerNames.bottomPlayer)
            {
                // Firebase is updated only when a user ID is set; the leaderboard callback gets
                // the score either way.
                if(myUserID != "") {
                    incrementScoreOnFirebase(scoreItem.score.toLong(), singlePlayer)
                }
                Variables.leaderBoardCallback.submitScore(scoreItem.score.toInt())
            }
        }
    }

    private fun incrementScoreOnFirebase(score: Long, singlePlayer: Boolean) {
        // Single-player and multiplayer scores build up under separate children of the same user
        // node.
        var scoreRef = FirebaseDatabase.getInstance().getReference("users/$myUserID/multiplayerScore")
        if(singlePlayer)
        {
            scoreRef = FirebaseDatabase.getInstance().getReference("users/$myUserID/singlePlayerScore")
        }
        // The stored total is read once and the new score is added before writing back. The cast
        // expects a whole number, which the database returns as Long.
        scoreRef.addListenerForSingleValueEvent(object:ValueEventListener {

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                var total = score
                if (dataSnapshot.exists()) {
                    total += dataSnapshot.value as Long
                }
                scoreRef.setValue(total)
            }

            // If the read is cancelled, nothing is written and this score is not added.
            override fun onCancelled(databaseError: DatabaseError) {

            }
        })
    }

    /**
     * Names are resolved once per dialog from the activity by seat key, in the same seat order as
     * p1_score to p4_score.
     */
    private class PlayerNames(activity: AppCompatActivity) {
        val bottomPlayer = PlayerAvatars.getPlayerName("POSHTE", activity)
        val rightPlayer = PlayerAvatars.getPlayerName("DJATHTAS", activity)
        val topPlayer = PlayerAvatars.getPlayerName("LART", activity)
        val leftPlayer = PlayerAvatars.getPlayerName("MAJTAS", activity)
    }

    /**
     * Ordering uses only points, so sort() gives ascending totals. score starts as "0", and
     * playersScoreSorted overwrites it with the rank value.
     */
    private class PlayerPointsItem(val playerName: String, private val points: Int) : Comparable<PlayerPointsItem> {
        var score: String

        init {
            score = "0"
        }

        override fun compareTo(other: PlayerPointsItem): Int {
            return this.points - other.points
        }
    }

}
