/*
 * Shows a leaderboard dialog that pages users from the "users" node by multiplayerScore, highest
 * first, 50 at a time. onViewCreated starts the first query and wires the RecyclerView to
 * usersList, the same list each page is appended to before the adapter is told to refresh.
 * Scrolling to the last row, while no query is running, asks for the next page ending at the last
 * listed score. isLoading is set before each scroll-driven query and cleared in every callback, so
 * queries do not overlap. Users without a userName are deleted from the database and names
 * containing "anonim" are left out.
 */
package com.galvivo.katesh.firebase

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.galvivo.katesh.R
import com.galvivo.katesh.firebase.models.User
import com.galvivo.katesh.firebase.tables.DefaultDialogFragment

class LeaderBoardDialog: DefaultDialogFragment() {

    /**
     * Pairs a snapshot with its score so a page can be sorted; compareTo orders by score
     * ascending, so sortDescending puts 120 before 80.
     */
    private class PlayerScoreItem(val snapshot: DataSnapshot, private val score: Int) : Comparable<PlayerScoreItem>{
        override fun compareTo(other: PlayerScoreItem): Int {
            return score - other.score
        }

    }

    /**
     * Set by the scroll listener before it fetches and cleared on success, failure and the skipped
     * path.
     */
    var isLoading = false

    /**
     * fetchPlayers only queries while this is true; otherwise it just hides the progress bar.
     */
    private var canContinueFetchingUsers = true

    /**
     * The adapter reads this same list, so rows added here appear after notifyDataSetChanged;
     * order is highest score first across all pages.
     */
    val usersList : ArrayList<DataSnapshot> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window feature must be requested before the dialog content is set, which is why it
        // happens while the view is being created.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        return inflater.inflate(R.layout.dialog_leaderboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The query answers later on the main thread, after prepareFirebaseRecyclerView has set
        // the adapter the callback looks up.
        fetchPlayers()
        prepareFirebaseRecyclerView()
        changeHorizontalProgressBarColor()
    }

    override fun onPause() {
        super.onPause()
        // The dialog never survives leaving the foreground; it is dismissed instead.
        dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Width wraps the content and height fills the screen, applied on each resume once the
        // dialog window exists.
        dialog?.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    //Change the color of the progress bar
    private fun changeHorizontalProgressBarColor(){
        requireView().findViewById<ContentLoadingProgressBar>(R.id.leaderboardProgressBar)
            .indeterminateDrawable.colorFilter = PorterDuffColorFilter(Color.parseColor("#038138"), PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * The default endAt serves the first page; later pages pass the last listed score, and
     * limitToLast(50) then returns up to 50 users at or below it, e.g. everyone from 300 down when
     * the list ended at 300.
     */
    fun fetchPlayers(endAt: Double = 9.999999999999998E16) {
            if(canContinueFetchingUsers)
                FirebaseDatabase.getInstance().getReference("users")
                    .orderByChild("multiplayerScore").endAt(endAt).limitToLast(50)
                    .addListenerForSingleValueEvent(object : ValueEventListener {
                        // A failed read ends the loading, so scrolling can ask again.
                        override fun onCancelled(error: DatabaseError) {
                            isLoading = false
                            view?.findViewById<ContentLoadingProgressBar>(R.id.leaderboardProgressBar)?.visibility = View.GONE
                        }

                        override fun onDataChange(snapshot: DataSnapshot) {

                            if (snapshot.exists()) {
                                val items = ArrayList<PlayerScoreItem>()
                                snapshot.children.forEach { user ->
                                    val value = user.getValue<User>(User::class.java)
                                    // A null value or null userName falls through to the run block
                                    // below.
                                    value?.userName?.let {
                                        // These entries are only skipped and stay in the database.
                                        if (!it.contains("anonim")) {
                                            items.add(
                                                PlayerScoreItem(
                                                    user,
                                                    value?.multiplayerScore!!.toInt()
                                                )
                                            )
                                        }
                                    }  ?: run {
                                        println("${user.key} ${value?.userName}")
                                        // Deletes that user's node from the database, not just
                                        // from this page.
                                        user.ref.removeValue()
                                    }
                                }

                                // The query returns scores ascending, so the page is reversed to
                                // highest first before appending.
                                items.sortDescending()

                                // Because endAt is inclusive, a later page starts with the users
                                // who share the last listed score. Those already listed are
                                // dropped.
                                items.forEach { playerScoreItem ->
                                    if (usersList.none { it.key == playerScoreItem.snapshot.key })
                                        usersList.add(playerScoreItem.snapshot)
                                }

                                // The view is gone when the dialog closed before the page came.
                                view?.findViewById<RecyclerView>(R.id.leaderBoardScv)
                                    ?.adapter?.notifyDataSetChanged()
                            }
                            // Also reached when the page is empty; nothing is appended, so
                            // reaching the end again repeats the same endAt query.
                            isLoading = false
                            view?.findViewById<ContentLoadingProgressBar>(R.id.leaderboardProgressBar)?.visibility = View.GONE
                        }
                    })
            else {
                // Only reached when the flag is already false; it keeps the state idle and hides
                // the bar.
                canContinueFetchingUsers = false
                isLoading = false
                requireView().findViewById<ContentLoadingProgressBar>(R.id.leaderboardProgressBar).visibility = View.GONE
            }
    }

    private fun prepareFirebaseRecyclerView(){
        val llm = LinearLayoutManager(context)
      // llm is kept in a local because the scroll listener reads its last visible position.
      requireView().findViewById<RecyclerView>(R.id.leaderBoardScv).layoutManager = llm
      requireView().findViewById<RecyclerView>(R.id.leaderBoardScv).adapter = LeaderBoardFirebaseRecyclerAdapter(usersList)
      requireView().findViewById<RecyclerView>(R.id.leaderBoardScv).setHasFixedSize(true)

       requireView().findViewById<RecyclerView>(R.id.leaderBoardScv).itemAnimator = DefaultItemAnimator()
       requireView().findViewById<RecyclerView>(R.id.leaderBoardScv).addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lastVisible = llm.findLastVisibleItemPosition()
                // Fires when the last row is on screen, e.g. with 50 rows when position 49 becomes
                // visible.
                if(lastVisible == requireView().findViewById<RecyclerView>(R.id.leaderBoardScv)?.adapter?.itemCount!! -1 && !isLoading) {
                    isLoading = true
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.leaderboardProgressBar).visibility = View.VISIBLE
                    // The next page ends at the score of the last user in usersList.
                    fetchPlayers(usersList[(requireView().findViewById<RecyclerView>(R.id.leaderBoardScv)?.adapter?.itemCount)!! -1].getValue(User::class.java)?.multiplayerScore!!.toDouble())
                }

            }
        })

    }
}
