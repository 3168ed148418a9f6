/*
 * Decides where the app goes after launch. It can open the profile screen, open the online lobby,
 * or show a screen that offers to continue or delete an unfinished online game. checkSignIn reads
 * the sign-in provider from the ID token. checkUserFirebaseData then loads the user record into
 * myUser, and checkMyOnlineGameID looks for an oID on that record. When an oID is set, the
 * continue screen is shown and showGameDate reads the game node into gameTable. Deleting may first
 * show a rewarded ad, then asks for confirmation, then removes oID, marks the player's seat as
 * left and lowers the multiplayer score by 32.
 */
package com.galvivo.katesh.multiplayer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.tasks.Task
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import com.galvivo.katesh.OnlineActivity
import com.galvivo.katesh.ProfileActivity
import com.galvivo.katesh.R
import com.galvivo.katesh.Variables.rewardedAd
import com.galvivo.katesh.Variables.showAds
import com.galvivo.katesh.firebase.models.GameTable
import com.galvivo.katesh.firebase.models.PlayerModel
import com.galvivo.katesh.firebase.models.User
import com.galvivo.katesh.tools.allPlayersLeft
import com.galvivo.katesh.tools.fetchProfileImage
import com.galvivo.katesh.tools.hideWaitDialog
import com.galvivo.katesh.tools.ifNotNull
import com.galvivo.katesh.tools.playerSlot
import com.galvivo.katesh.tools.showWaitDialog
import java.util.Calendar

class SignInActivity : AppCompatActivity() {

    /**
     * Time in milliseconds of the last back press that was only recorded; a second press within
     * 1000 ms of it lets the activity close.
     */
    private var exitTime: Long = 0
    /**
     * Set from the user's database record in checkUserFirebaseData before the oID check runs;
     * loadUserImage reads imgIndex from it, so it must be set by then.
     */
    lateinit var myUser: User
    /**
     * Set only when showGameDate finds the game node; putLeftFlagToGame and putCloseFlagToGame
     * write through its ref.
     */
    private lateinit var gameTable: DataSnapshot

    private fun getAuth(): FirebaseAuth {
        return FirebaseAuth.getInstance()
    }

    private fun getUserIdPath(): String {
        return "users/${getMyUserID()}"
    }

    /**
     * The !! throws when nobody is signed in; in this class it is reached only on paths that began
     * with checkSignIn finding a current user.
     */
    private fun getMyUserID(): String {
        return getAuth().currentUser?.uid!!
    }

    private fun getLoggedUserProvider(token: Task<GetTokenResult>): String? {
        // Null when the token could not be had or gives no provider, and both cases go to the
        // profile screen.
        return if (token.isSuccessful) token.result?.signInProvider else null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        // The wait dialog stays up until a start method or the oID check hides it.
        showWaitDialog(this)
        checkSignIn()
    }

    override fun onBackPressed() {
        hideWaitDialog()
        // For presses at 5000 ms and then 5600 ms, the second is 600 ms later, so it reaches super
        // and closes; a press more than 1000 ms later only records the new time.
        if ((System.currentTimeMillis() - exitTime) > 1000) {
            exitTime = System.currentTimeMillis()
            hideWaitDialog()
        } else {
            super.onBackPressed()
        }
    }

    private fun checkSignIn() {
        if (getAuth().currentUser != null) {
            // An expired token is still being refreshed, so its provider is read once it is had.
            getAuth().currentUser!!.getIdToken(false).addOnCompleteListener(this) { token ->
                when (getLoggedUserProvider(token)) {
                    "facebook.com", "google.com", "anonymous" -> {
                        checkUserFirebaseData()
                    }
                    null -> {
                        startProfileActivity()
                    }
                }
            }
        } else {
            startProfileActivity()
        }
    }

    private fun checkUserFirebaseData() {
        // Reads users/<uid> once; a missing record and a cancelled read both lead to the profile
        // screen.
        FirebaseDatabase.getInstance().getReference(getUserIdPath()).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    // The !! relies on exists() having been true and on the record mapping onto
                    // User.
                    myUser = dataSnapshot.getValue(User::class.java)!!
                    checkMyOnlineGameID(dataSnapshot)
                } else {
                    startProfileActivity()
                }
            }

            override fun onCancelled(error: DatabaseError) {
                startProfileActivity()
            }
        })
    }

    private fun checkMyOnlineGameID(userData: DataSnapshot) {
        // Reads users/<uid>/oID, the same node that deleteOnlineGme removes; when it holds a
        // value, there is an unfinished online game.
        FirebaseDatabase.getInstance().getReference("users").child(getMyUserID()).child("oID").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                // On a cancelled read only a toast is shown, so the wait dialog stays and nothing
                // navigates.
                Toast.makeText(this@SignInActivity, "Serveri është përkohësisht jashtë shërbimit", Toast.LENGTH_LONG).show()
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()) {
                    // The dialog is hidden and the screen is shown before the game and user
                    // details load, and those details then fill it in as they arrive.
                    hideWaitDialog()
                    showContinueGameScreen()
                    loadCurrentGameInfo(userData, snapshot)
                } else {
                    startOnlineActivity()
                }
            }
        })
    }


    private fun loadCurrentGameInfo(userData: DataSnapshot, gameData: DataSnapshot) {
        val user = userData.getValue(User::class.java)
        showGameDate(gameData)
        showUserInfo(user)
    }

    private fun showGameDate(gameData: DataSnapshot) {
        // The oID value, turned into a string, is used as the key under _Online/games.
        val gameID = gameData.value.toString()
        FirebaseDatabase.getInstance().getReference("_Online").child("games").child(gameID).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                startOnlineActivity()
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                // When the game node is missing, this code does not show the delete button and
                // gameTable stays unset.
                if (snapshot.exists()) {
                    showDeleteGameBtn()
                    gameTable = snapshot
                    val gt = snapshot.getValue(GameTable::class.java)
                    // The !! throws when the game record cannot be mapped or has no time.
                    val time = gt?.time!!
                    findViewById<TextView>(R.id.gameStartDateTxt).text = loadDate(time)
                }
            }
        })
    }

    /**
     * Uses the device's default time zone; zero or a negative value gives "-". Day and month are
     * padded, so day 7 and month 3 print as 07/03, while the hour comes from the 12-hour field and
     * the minute is printed as a plain number.
     */
    private fun loadDate(date: Long): String {
        if (date > 0L) {
            val c = Calendar.getInstance()
            c.timeInMillis = date
            val year = c[Calendar.YEAR]
            val month = c[Calendar.MONTH] + 1
            val day = c[Calendar.DAY_OF_MONTH]
            val hour = c[Calendar.HOUR]
            val minutes = c[Calendar.MINUTE]
            val am_pm = if (c[Calendar.AM_PM] == 0) "AM" else "PM"

            return "$hour:$minutes $am_pm - ${if (day >= 10) day else "0$day"}/${if (month >= 10) month else "0$month"}/$year"
        }
        return "-"
    }

    private fun showUserInfo(user: User?) {
        // The name view is changed only when the record has a non-null userName.
        ifNotNull(user?.userName) {
            findViewById<TextView>(R.id.userNameTxt).text = it
        }
        loadUserImage()
    }

    private fun showContinueGameScreen() {
        findViewById<View>(R.id.continueGameScreen).visibility = View.VISIBLE
    }

    private fun loadUserImage() {
        // Builds a PlayerModel only to pass the uid and image index to fetchProfileImage.
        val player = PlayerModel().apply {
            userID = getMyUserID()
            imgIndex = myUser.imgIndex
        }
        findViewById<ImageView>(R.id.profileImg).setBackgroundResource(R.drawable.table_profile_photo_border)
        findViewById<ImageView>(R.id.profileImg).fetchProfileImage(player)
    }

    private fun askToWatchRewardedVideo() {
        val builder = AlertDialog.Builder(this, R.style.yesNoDialog)
        builder.setView(View.inflate(this, R.layout.dialog_yes_no, null))
        val dialog = builder.create()
        dialog.show()

        dialog.findViewById<TextView>(R.id.textViewTitle).text = "Që të mund të fshish lojën duhet të shikosh një video deri në fund?"
        dialog.findViewById<TextView>(R.id.title).text = "Kujdes!"
        dialog.findViewById<MaterialButton>(R.id.btnYes).text = "Shiko videon"

        dialog.findViewById<MaterialButton>(R.id.btnNo).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<MaterialButton>(R.id.btnYes).setOnClickListener {
            dialog.dismiss()
            // When no rewarded ad is loaded, the user goes straight to the delete confirmation.
            if (rewardedAd != null) {
                showRewardedAd()
            } else {
                deleteOnlineGme()
            }
        }
    }

    private fun showRewardedAd() {
        // The confirmation opens only once the reward is earned; closing the ad early opens
        // nothing.
        val listener = OnUserEarnedRewardListener { deleteOnlineGme() }
        rewardedAd.show(this, listener)
    }

    private fun hideDeleteGameBtn() {
        findViewById<Button>(R.id.deleteOnlineGameBtn).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.deleteOnlineGameLbl).visibility = View.INVISIBLE
    }

    private fun showDeleteGameBtn() {
        findViewById<Button>(R.id.deleteOnlineGameBtn).visibility = View.VISIBLE
        findViewById<TextView>(R.id.deleteOnlineGameLbl).visibility = View.VISIBLE
    }

    private fun deleteOnlineGme() {
        val builder = AlertDialog.Builder(this, R.style.yesNoDialog)
        builder.setView(View.inflate(this, R.layout.dialog_yes_no, null))
        val dialog = builder.create()
        dialog.show()

        dialog.findViewById<TextView>(R.id.title).text = "Fshi lojën Online"
        // The 32 points named here are what decrementScoreOnFirebaseBy32 subtracts.
        dialog.findViewById<TextView>(R.id.textViewTitle).text = "Nëse fshin lojën do të të zbriten 32 pikë nga pikët online.\nJe i sigurt që do të fshish lojën online qe ka filluar?"
        dialog.findViewById<MaterialButton>(R.id.btnNo).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<MaterialButton>(R.id.btnYes).setOnClickListener {
            dialog.dismiss()
            // Only the move to the lobby waits for oID to be removed. The seat flag and the score
            // change start right away without waiting, so they can finish after this activity has
            // closed.
            FirebaseDatabase.getInstance().getReference("users").child(getMyUserID()).child("oID").removeValue().addOnSuccessListener {
                startOnlineActivity()
            }
            putLeftFlagToGame()
            decrementScoreOnFirebaseBy32()
        }
    }

    private fun putLeftFlagToGame() {
        // When the table cannot be mapped or playerSlot gives null, slot is null and nothing is
        // written to the game.
        val slot = gameTable.getValue(GameTable::class.java)?.let { playerSlot(it, getMyUserID()) }
        val ref = gameTable.ref
        if (slot != null) {
            // The seat's s field is set to "x". The transaction starts only after this write
            // succeeds, so its check of whether all players have left already sees this seat as
            // gone.
            ref.child(slot).child("s").setValue("x").addOnSuccessListener {
                // The transaction returns the data unchanged and serves only to read the current
                // table. The close flag is written outside it, and doTransaction can run more than
                // once, so that write may repeat; false keeps local events from firing for the
                // intermediate states.
                ref.runTransaction(object: Transaction.Handler{
                    override fun doTransaction(currentData: MutableData): Transaction.Result {
                        // A transaction can first run with null local data, and that pass is
                        // skipped.
                        if (currentData.value != null){
                            if (allPlayersLeft(currentData.getValue(GameTable::class.java)!!)){
                                putCloseFlagToGame()
                            }
                        }
                        return Transaction.success(currentData)
                    }

                    override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
                    }

                },false)
            }
        }
    }

    fun putCloseFlagToGame() {
        // Setting x to true on the game node marks the game as closed.
        gameTable.ref.child("x").setValue(true)
    }

    private fun decrementScoreOnFirebaseBy32() {
        val reference = FirebaseDatabase.getInstance().getReference("users").child(getMyUserID()).child("multiplayerScore")
        reference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A missing score is written back as 0.
                var myScore: Long = 0
                if (dataSnapshot.exists()) {
                    // The cast assumes the score is stored as a whole number and throws otherwise.
                    myScore = dataSnapshot.value as Long
                    // A score of 50 becomes 18, while 32 or 20 becomes 0, because only scores
                    // above 32 are reduced.
                    if (myScore > 32) {
                        myScore -= 32
                    } else {
                        myScore = 0
                    }
                }
                reference.setValue(myScore)
            }

            // A cancelled read leaves the score unchanged.
            override fun onCancelled(databaseError: DatabaseError) {}
        })
    }

    private fun startOnlineActivity() {
        hideWaitDialog()
        startActivity(Intent(this, OnlineActivity::class.java))
        // finish() removes this screen from the back stack, so Back from the lobby does not come
        // here; the other start methods do the same.
        finish()
    }

    private fun startProfileActivity() {
        hideWaitDialog()
        startActivity(Intent(this, ProfileActivity::class.java))
        finish()
    }

    private fun startMultiPlayerActivity() {
        hideWaitDialog()
        startActivity(Intent(this, MultiplayerActivity::class.java))
        finish()
    }

    /**
     * Click handler with a View parameter; v is unused.
     */
    fun continueGameClick(v: View) {
        startMultiPlayerActivity()
    }

    fun deleteOnlineGameClick(v: View) {
        // showAds decides whether the rewarded-ad prompt comes before the delete confirmation.
        if (showAds){
            askToWatchRewardedVideo()
        } else{
            deleteOnlineGme()
        }
    }
}
