/*
 * Shows a full-screen score table dialog whose rows, player names and totals all come from the
 * shared state in Variables and PlayerAvatars, not from the vars passed in. Lifecycle order
 * matters: onCreate sets the dialog style, onCreateView drops the title bar before inflating,
 * onViewCreated fills the table, and onStart loads the banner and stretches the window. Tapping a
 * row whose loja is "Kupat" opens KupatHandsDialogFragment for that round. On dismiss, an
 * interstitial is shown when one is loaded, ads are enabled and the game is not over.
 */
package com.galvivo.katesh.multiplayer

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.galvivo.katesh.PlayerAvatars
import com.galvivo.katesh.R
import com.galvivo.katesh.Use
import com.galvivo.katesh.Variables
import android.content.DialogInterface

/**
 * The game id of the vars passed here is kept in the arguments, so a dialog that the system
 * re-creates still has it, and is handed on to KupatHandsDialogFragment when a "Kupat" row is
 * tapped.
 */
class MultiplayerScoreDialogFragment() : DialogFragment() {
    constructor(vars: MultiPlayerVariables) : this() {
        arguments = bundleOf("gameID" to vars.gameID)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle only takes effect if it is called before the dialog is built, which is why it
        // runs here and not in a later callback.
        setStyle(STYLE_NORMAL, R.style.ScoreDialog)
    }

    override fun onStart() {
        super.onStart()
        // The view already exists by onStart, so requireView does not throw here; the banner
        // request is only sent when showAds is on.
        val mAdView2 = requireView().findViewById<AdView>(R.id.adView_Score)
        val adRequest2 = AdRequest.Builder().build()

        if (Variables.showAds) mAdView2.loadAd(adRequest2)


            // Makes the dialog window fill the screen in both directions; dialog is null when the
            // fragment is used without a dialog, and then nothing changes.
            if (dialog != null)
                dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)



    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // requestFeature must run before any content is added to the window, which onCreateView
        // does. The fullscreen flag goes on the host activity's window, not the dialog's.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // attachToRoot is false because the dialog attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_score_table, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The table is filled once per view creation: names, then one row per score entry, then
        // totals.
        showPlayerNames()

        addScoreItemRows()
        showTotalScore()

        requireView().findViewById<TextView>(R.id.vazhdoBtn).setOnClickListener {
            dismiss()
        }

        // After game over only the label changes; the button still just dismisses.
        if(Use.gameOver())
        {
            requireView().findViewById<TextView>(R.id.vazhdoBtn).text = "Ok"
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        scoreDialogDismissed()
    }

    private fun scoreDialogDismissed() {
        if (Variables.interstitialAd != null) {
            if (Variables.interstitialAd != null) {
                // The interstitial is shown only between rounds, never once the game is over, and
                // only when showAds is on.
                if (!Use.gameOver()) {
                    if (Variables.showAds) Variables.interstitialAd.show(requireActivity())
                }
            }
        }

    }

    /**
     * Seats map to columns in a fixed order: P1 POSHTE, P2 DJATHTAS, P3 LART, P4 MAJTAS.
     */
    private fun showPlayerNames() {
        requireView().findViewById<TextView>(R.id.scoreP1NameLbl).text = PlayerAvatars.getPlayerName(
            PeskacOnlinePlayer.POSHTE, requireActivity() as AppCompatActivity)
        requireView().findViewById<TextView>(R.id.scoreP2NameLbl).text = PlayerAvatars.getPlayerName(
            PeskacOnlinePlayer.DJATHTAS, requireActivity() as AppCompatActivity)
        requireView().findViewById<TextView>(R.id.scoreP3NameLbl).text = PlayerAvatars.getPlayerName(
            PeskacOnlinePlayer.LART, requireActivity() as AppCompatActivity)
        requireView().findViewById<TextView>(R.id.scoreP4NameLbl).text = PlayerAvatars.getPlayerName(
            PeskacOnlinePlayer.MAJTAS, requireActivity() as AppCompatActivity)
    }

    private fun addScoreItemRows() {
        for (scoreItem in Variables.scoreItemsList) {

            val factory = dialog!!.layoutInflater
            // With a root given, inflate attaches the row to scv, so the new row is scv's last
            // child, which the next line picks up.
            factory.inflate(
                R.layout.score_item,
                requireView().findViewById<View>(R.id.scv) as ViewGroup
            )

            val nScoreItem = requireView().findViewById<LinearLayout>(R.id.scv)
                .getChildAt(requireView().findViewById<LinearLayout>(R.id.scv).childCount - 1) as ConstraintLayout

            // The count includes the row just added, so with scv starting empty, rows 2, 4, 6 and
            // so on get the light background.
            if (requireView().findViewById<LinearLayout>(R.id.scv).childCount % 2 == 0) {
                nScoreItem.setBackgroundColor(Color.parseColor("#FFF4F1EE"))
            }

            // For example, kati "3" and loja "Kupat" give "3 / Kupat".
            val kati = "${scoreItem.kati} / ${scoreItem.loja}"
            nScoreItem.findViewById<TextView>(R.id.katiNr).text = kati

            showKupatCardsButton(scoreItem, nScoreItem)

            nScoreItem.findViewById<TextView>(R.id.p1ScoreItemLbl).text = scoreItem.p1
            nScoreItem.findViewById<TextView>(R.id.p2ScoreItemLbl).text = scoreItem.p2
            nScoreItem.findViewById<TextView>(R.id.p3ScoreItemLbl).text = scoreItem.p3
            nScoreItem.findViewById<TextView>(R.id.p4ScoreItemLbl).text = scoreItem.p4

        }

        // An empty list still gets one placeholder row, so the table is never blank.
        if (Variables.scoreItemsList.size == 0) {
            addEmptyRow()
        }
    }


    private fun showKupatCardsButton(
        scoreItem: Variables.ScoreItem, nScoreItem: ConstraintLayout
    ) {
        // Only an exact "Kupat" match shows the marker and becomes clickable; other rows get no
        // click listener.
        if (scoreItem.loja == "Kupat") {

            nScoreItem.findViewById<TextView>(R.id.showCards).visibility = View.VISIBLE

            nScoreItem.setOnClickListener {
                showTekeWinnerDialog(scoreItem.kati)
            }
        }
    }

    private fun addEmptyRow() {
        // Uses the same inflate-then-take-last-child step as the score rows, but the row is never
        // shaded.
        val factory = dialog!!.layoutInflater
        factory.inflate(
            R.layout.score_item,
            requireView().findViewById<View>(R.id.scv) as ViewGroup
        )

        val nScoreItem = requireView().findViewById<LinearLayout>(R.id.scv)
            .getChildAt(requireView().findViewById<LinearLayout>(R.id.scv).childCount - 1) as ConstraintLayout

        nScoreItem.findViewById<TextView>(R.id.katiNr).text = "-"
        nScoreItem.findViewById<TextView>(R.id.p1ScoreItemLbl).text = "-"
        nScoreItem.findViewById<TextView>(R.id.p2ScoreItemLbl).text = "-"
        nScoreItem.findViewById<TextView>(R.id.p3ScoreItemLbl).text = "-"
        nScoreItem.findViewById<TextView>(R.id.p4ScoreItemLbl).text = "-"
    }

    /**
     * Opens the hands dialog for round kati, using the game id kept in the arguments; the !!
     * throws if that key is absent. The shared tag "invitePlayer" lets any fragment already shown
     * under it be removed first, so only one is open.
     */
    private fun showTekeWinnerDialog(kati: String) {
        val fm = activity?.supportFragmentManager

        val kupatHandsDialog = KupatHandsDialogFragment(requireArguments().getString("gameID")!!, kati)

        val ft = activity?.supportFragmentManager?.beginTransaction()
        val prev = activity?.supportFragmentManager?.findFragmentByTag("invitePlayer")
        if (prev != null) {
            if (ft != null) {
                ft.remove(prev)
            }
        }

        if (ft != null) {
            ft.addToBackStack(null)
        }

        try {
            // The dialog is shown in the same transaction that removes the previous one and goes
            // on the back stack, so closing it pops that entry. Exceptions from showing the dialog
            // are swallowed, so a failed show leaves the score dialog as it was.
            ft?.let { kupatHandsDialog.show(it, "invitePlayer") }
            // Runs the committed transaction at once, so the dialog is attached before this method
            // returns.
            fm?.executePendingTransactions()
        } catch (e: Exception) {
        }
    }


    /**
     * Totals are read from the global scores, not summed from the rows above.
     */
    private fun showTotalScore() {
        requireView().findViewById<TextView>(R.id.totalP1).text = Variables.p1_score.toString()
        requireView().findViewById<TextView>(R.id.totalP2).text = Variables.p2_score.toString()
        requireView().findViewById<TextView>(R.id.totalP3).text = Variables.p3_score.toString()
        requireView().findViewById<TextView>(R.id.totalP4).text = Variables.p4_score.toString()
    }
}
