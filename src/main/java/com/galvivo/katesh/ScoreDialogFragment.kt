/*
 * Shows the running score table in a full-screen dialog. Seat names come from
 * PlayerAvatars.getPlayerName, there is one row per entry of Variables.scoreItemsList, and the
 * totals come from Variables.p1_score to p4_score. The view is inflated in onCreateView and filled
 * in onViewCreated; onStart then loads the banner ad and stretches the window. On close, shared
 * state decides what follows: a reset at 10 or more rows, the next-game callback, and an
 * interstitial ad.
 */
package com.galvivo.katesh

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class ScoreDialogFragment : DialogFragment() {

    /**
     * Assigned in onCreateView; the row and total helpers read it only from onViewCreated, which
     * runs later.
     */
    private lateinit var dialogView : View

    override fun onStart() {
        super.onStart()

        // ---------------------- load ads  ---------------------------------------------
        val adRequest = AdRequest.Builder().build()
        if (Variables.showAds)
            requireView().findViewById<AdView>(R.id.adView_Score).loadAd(adRequest)

        if (dialog != null) {
            // super.onStart has already shown the dialog, so its window exists and can be
            // stretched to fill the screen.
            requireDialog().window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialogView = inflater.inflate(R.layout.dialog_score_table, container, false)
        // A window feature has to be requested before the dialog's content is set, and
        // DialogFragment sets it only after this view is returned.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialogView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showPlayerNames()
        addScoreItemRow()
        showTotalScore()

        requireView().findViewById<TextView>(R.id.vazhdoBtn).setOnClickListener {
            dismiss()
        }

        updateOkButton()
    }

    private fun updateOkButton() {
        // With 10 rows the button reads "Ok", because closing will then reset the scores.
        // Otherwise the layout's own text stays.
        if (Variables.scoreItemsList.size >= 10 || Variables.scoreItemsList.size == 0)
            requireView().findViewById<TextView>(R.id.vazhdoBtn).text = "Ok"
    }

    /**
     * Runs once however the dialog closes: by its button, which calls dismiss, by the back key or
     * by an outside tap.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        scoreDialogDismissed()
    }

    private fun scoreDialogDismissed(){
        // At 10 or more rows the scores are reset first. Then the next game is started through
        // the stored callback, if one is set.
        if(Variables.scoreItemsList.size >= 10)
            Use.resetScores()
        if (Variables.nextGameCallback != null) Variables.nextGameCallback!!.callback()

        // A null ad ends the method before showAds is checked.
        if (Variables.interstitialAd == null) return
        if (Variables.showAds) Variables.interstitialAd!!.show(requireActivity())
    }

    private fun showPlayerNames(){

        val act = activity as AppCompatActivity
        // P1 is the bottom seat, P2 the right, P3 the top and P4 the left. The names are looked up
        // in the host activity, which must hold those seat panels.
        requireView().findViewById<TextView>(R.id.scoreP1NameLbl).text = PlayerAvatars.getPlayerName("POSHTE" , act)
        requireView().findViewById<TextView>(R.id.scoreP2NameLbl).text = PlayerAvatars.getPlayerName("DJATHTAS" , act)
        requireView().findViewById<TextView>(R.id.scoreP3NameLbl).text = PlayerAvatars.getPlayerName("LART" , act)
        requireView().findViewById<TextView>(R.id.scoreP4NameLbl).text = PlayerAvatars.getPlayerName("MAJTAS" , act)
    }

    private fun addScoreItemRow() {
        for (si: Variables.ScoreItem in Variables.scoreItemsList){
            val lnlScoreTable = dialogView.findViewById<LinearLayout>(R.id.scv)
            // Inflating with a root attaches the row, so the new row is then taken as the
            // container's last child.
            dialog?.layoutInflater?.inflate( R.layout.score_item , lnlScoreTable)

            val scoreItem = lnlScoreTable.getChildAt(lnlScoreTable.childCount-1) as ConstraintLayout
            // The parity counts every child of scv after the add, so from an empty container the
            // first row is plain and the second is shaded.
            if(lnlScoreTable.childCount % 2 == 0) scoreItem.setBackgroundColor(Color.parseColor("#FFF4F1EE"))

            // For example, kati 3 and loja 7 give "3 / 7".
            scoreItem.findViewById<TextView>(R.id.katiNr).text = "${si.kati} / ${si.loja}"
            scoreItem.findViewById<TextView>(R.id.p1ScoreItemLbl).text = si.p1
            scoreItem.findViewById<TextView>(R.id.p2ScoreItemLbl).text = si.p2
            scoreItem.findViewById<TextView>(R.id.p3ScoreItemLbl).text = si.p3
            scoreItem.findViewById<TextView>(R.id.p4ScoreItemLbl).text = si.p4
        }

        // An empty list still gets one row of dashes.
        if(Variables.scoreItemsList.size==0) {
            val lnlScoreTable = dialogView.findViewById<LinearLayout>(R.id.scv)
            dialog?.layoutInflater?.inflate( R.layout.score_item , lnlScoreTable)

            val scoreItem = lnlScoreTable.getChildAt(lnlScoreTable.childCount-1) as ConstraintLayout
            scoreItem.findViewById<TextView>(R.id.katiNr).text = "-"
            scoreItem.findViewById<TextView>(R.id.p1ScoreItemLbl).text = "-"
            scoreItem.findViewById<TextView>(R.id.p2ScoreItemLbl).text = "-"
            scoreItem.findViewById<TextView>(R.id.p3ScoreItemLbl).text = "-"
            scoreItem.findViewById<TextView>(R.id.p4ScoreItemLbl).text = "-"
        }
    }

    private fun showTotalScore() {
        dialogView.findViewById<TextView>(R.id.totalP1).text = Variables.p1_score.toString()
        dialogView.findViewById<TextView>(R.id.totalP2).text = Variables.p2_score.toString()
        dialogView.findViewById<TextView>(R.id.totalP3).text = Variables.p3_score.toString()
        dialogView.findViewById<TextView>(R.id.totalP4).text = Variables.p4_score.toString()

    }

}
