/*
 * Shows one round's Kupat cards of an online game. They are read once from Firebase Realtime
 * Database under _Online/games/<gameID>/gamePlay/kati<kati>/Kupat/cards. The game and the round
 * come from the fragment arguments through getters. Once the view exists the read starts. A reply
 * with exactly 52 children is split, in order, into groups of four for KupatHandsRecyclerAdapter,
 * and any other count closes the dialog. Every way of closing goes through onDismiss, which may
 * show an interstitial ad.
 */
package com.galvivo.katesh.multiplayer

import android.content.DialogInterface
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.galvivo.katesh.R
import com.galvivo.katesh.Use
import com.galvivo.katesh.Variables
import com.galvivo.katesh.firebase.tables.DefaultDialogFragment

class KupatHandsDialogFragment(): DefaultDialogFragment() {

    // The game and the round are kept in the arguments, so a dialog that the system re-creates
    // still has them.
    constructor(gameID: String, kati: String) : this() {
        arguments = bundleOf("gameID" to gameID, "kati" to kati)
    }
    /**
     * These getters read the arguments on each access, so requireArguments throws if the
     * no-argument constructor was used without setting arguments, and !! throws if the key is
     * absent.
     */
    private val gameID get() = requireArguments().getString("gameID")!!
    private val kati get() = requireArguments().getString("kati")!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only has effect before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.wrapContentDialog)

    }

    override fun onResume() {
        super.onResume()

        val size = Point()
        activity?.window?.windowManager?.defaultDisplay?.getSize(size)

        val onePixel = resources.getDimension(R.dimen.oneDP)
        // The width is 560 times the oneDP dimension, so if that dimension resolves to 2 px the
        // width is 1120 px, while the height fills the screen.
        val width = (560 * onePixel).toInt()

        dialog?.window?.setLayout(width, WindowManager.LayoutParams.MATCH_PARENT)

    }

    override fun onStart() {
        super.onStart()

        // onStart runs after onViewCreated, so requireView already returns the inflated layout
        // here.
        val mAdView = requireView().findViewById<AdView>(R.id.adView_Score)
        val adRequest = AdRequest.Builder().build()
        if (Variables.showAds)
            mAdView.loadAd(adRequest)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // requestFeature has to come before the window gets its content, so it runs before
        // anything is inflated.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // The fullscreen flag goes on the host activity's window, not the dialog's, and nothing in
        // this class clears it on dismiss.
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)

        return inflater.inflate(R.layout.dialog_kupat_hands_table, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The read is asynchronous; its result arrives later, after the button below is already
        // set up.
        fetchGamePlay()

        requireView().findViewById<TextView>(R.id.vazhdoBtn).setOnClickListener {
            dismiss()
        }

        // When the game is over the button text becomes Ok; otherwise it keeps the text from the
        // layout.
        if (Use.gameOver())
            requireView().findViewById<TextView>(R.id.vazhdoBtn).text = "Ok"

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs for the button, back press and outside taps alike, since all of them end in
        // onDismiss.
        scoreDialogDismissed()
    }

    private fun fetchGamePlay() {
        FirebaseDatabase.getInstance().getReference("_Online")
            .child("games")
            .child(gameID)
            .child("gamePlay")
            .child("kati$kati")
            .child("Kupat")
            .child("cards").addListenerForSingleValueEvent(object : ValueEventListener{
                override fun onCancelled(error: DatabaseError) {

                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    // A dialog closed before the read returned has no view left to fill.
                    if (view == null) return

                    // Exactly 52 cards give 13 full hands of four, which the adapter needs because
                    // it reads four cards per row.
                    if (snapshot.childrenCount!=52L) {
                        dismiss()
                        return
                    }

                    // The adapter is given this same list while it is still empty, and the loop
                    // below fills it after the adapter is attached.
                    val hands = ArrayList<ArrayList<DataSnapshot>>()
                    var hand = ArrayList<DataSnapshot>()
                    requireView().findViewById<RecyclerView>(R.id.scrollview).layoutManager = LinearLayoutManager(context)
                    requireView().findViewById<RecyclerView>(R.id.scrollview).adapter = KupatHandsRecyclerAdapter(hands)
                    val dividerItemDecoration = DividerItemDecoration(
                        context,
                        (requireView().findViewById<RecyclerView>(R.id.scrollview).layoutManager as LinearLayoutManager).orientation
                    )
                    requireView().findViewById<RecyclerView>(R.id.scrollview).addItemDecoration(dividerItemDecoration)

                    // Cards are grouped in the order the snapshot returns them: indices 0 to 3
                    // form hand 1, 4 to 7 form hand 2, and so on up to 48 to 51 for hand 13. Each
                    // index divisible by 4 starts a new hand.
                    snapshot.children.forEachIndexed { index, it ->

                        if (index % 4 ==0) {
                            hand = ArrayList()
                            hands.add(hand)
                        }
                        hand.add(it)

                    }

                }

            })
    }

    private fun scoreDialogDismissed() {

        //Admobi InterstitialAds
        if (Variables.interstitialAd!=null && Variables.interstitialAd!=null)
        {
            // The ad shows only while the game is not over and ads are on, and requireActivity
            // throws if the fragment is already detached.
            if (!Use.gameOver() && Variables.showAds)
                Variables.interstitialAd.show(requireActivity())
        }



    }

}
