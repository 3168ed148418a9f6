/*
 * Sets up a four-player card game and its turn order: the constructor lists the players as bottom,
 * right, top, left, assigns their screen positions, links them into a next/previous ring whose
 * direction follows Variables.clockwiseDirection, then deals from the deck. Turn methods walk that
 * ring from currentPlayer, either advancing it or only peeking at a neighbour that still holds
 * cards. Other methods log hands and scores and open the score and winner dialogs.
 */
package com.galvivo.katesh;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.auth.FirebaseAuth;

import com.galvivo.katesh.cards.Card;
import com.galvivo.katesh.cards.Deck;
import com.galvivo.katesh.shtatatAI.ShtatatState;

import java.util.ArrayList;

public class PeskacGame {
    /**
     * Always four entries in the order bottom, right, top, left; loops below index 0 to 3
     * directly.
     */
    public ArrayList<PeskacPlayer> lojtaret;
    public ShtatatState gameState;
    /**
     * Starts as bottom; dealing replaces it with whoever kaShtatenKarro finds, and whosNext moves
     * it along the ring.
     */
    public PeskacPlayer currentPlayer;
    public PeskacPlayer humanPlayer;

    private Deck deck;

    public PeskacGame(Deck deck, PeskacPlayer bottom, PeskacPlayer right, PeskacPlayer top, PeskacPlayer left){
        this.lojtaret = new ArrayList<>();
        lojtaret.add(bottom);
        lojtaret.add(right);
        lojtaret.add(top);
        lojtaret.add(left);
        bottom.screen_position = PeskacPlayer.POSHTE;
        top.screen_position = PeskacPlayer.LART;
        left.screen_position =PeskacPlayer.MAJTAS;
        right.screen_position = PeskacPlayer.DJATHTAS;
        // link the players into a ring; the order depends on the play direction
        if(Variables.clockwiseDirection){
            // Clockwise ring: bottom, left, top, right, back to bottom; previousPlayer links run
            // the reverse way.
            bottom.nextPlayer = left;
            bottom.previousPlayer = right;
            right.nextPlayer = bottom;
            right.previousPlayer = top;
            top.nextPlayer = right;
            top.previousPlayer = left;
            left.nextPlayer = top;
            left.previousPlayer = bottom;
        }else {
            bottom.nextPlayer = right;
            bottom.previousPlayer = left;
            right.nextPlayer = top;
            right.previousPlayer = bottom;
            top.nextPlayer = left;
            top.previousPlayer = right;
            left.nextPlayer = bottom;
            left.previousPlayer = top;
        }
        this.currentPlayer = bottom;
        this.humanPlayer = bottom;

        this.deck = deck;
        initNewGame();
    }

    private void initNewGame(){

        gameState = new ShtatatState();

        // deal 13 cards to each player
        for (int i = 0; i < 13; i++) {
            for (PeskacPlayer p : lojtaret) {
                Card c = deck.hiqNjeLeter();
                p.letratQeNeFillim.add(c);
                p.shtoNjeLeter(c);
            }
        }
        humanPlayer.renditLetrat();
        // the player holding the seven of diamonds starts
        for (int i = 0; i < 4; i++) {
            // With no break the last match is kept; with none, currentPlayer stays bottom.
            if(lojtaret.get(i).kaShtatenKarro() != null){
                currentPlayer = lojtaret.get(i);
            }
        }
        afishoLetratLojtareve();
    }

    public void afishoLetratLojtareve(){
        for (int i = 0; i < 4; i++) {
            StringBuilder sb = new StringBuilder(lojtaret.get(i).emri + ":  ");
            for (Card c : lojtaret.get(i).letratNDore) {
                sb.append(c.shkurtesa).append("|");
            }
            Log.d("LOG", sb.toString());
        }
    }

    protected void afishoLetratPerNjeLojtar(PeskacPlayer p){
        StringBuilder sb = new StringBuilder(p.emri + ":  ");
        for (Card c : p.letratNDore) {
            sb.append(c.shkurtesa).append("|");
        }
        Log.d("LOG", sb.toString());
        Log.d("LOG", "=================");
    }

    /**
     * Takes the next seat without checking hands, unlike nextPlayer, which skips empty hands but
     * leaves currentPlayer unchanged.
     */
    public void whosNext(){
        currentPlayer = currentPlayer.nextPlayer;
    }

    public PeskacPlayer getPlayer(int i){
        return lojtaret.get(i);
    }

    /**
     * Skips at most two empty hands: if the next seat is empty and the one after holds cards, that
     * one is returned.
     */
    public PeskacPlayer nextPlayer(){
        PeskacPlayer nextP = currentPlayer.nextPlayer;
        if(nextP.letratNDore.isEmpty()){
            nextP = nextP.nextPlayer;
        }
        if(nextP.letratNDore.isEmpty()){
            nextP = nextP.nextPlayer;
        }
        return nextP;
    }

    public PeskacPlayer previousPlayer(){
        PeskacPlayer p = currentPlayer.previousPlayer;
        if(p.letratNDore.isEmpty()){
            p = p.previousPlayer;
        }
        if(p.letratNDore.isEmpty()){
            p = p.previousPlayer;
        }
        return p;
    }
    /**
     * Links the neighbours to each other so the ring bypasses player; its own links and its
     * lojtaret entry are left as they were.
     */
    private void removePlayer(PeskacPlayer player){
        PeskacPlayer previous = player.previousPlayer, next = player.nextPlayer;
        previous.nextPlayer = next;
        next.previousPlayer = previous;
    }

    public void afishoPiket(){
        afishoLetratLojtareve();
        Log.d("LOG", "Piket:");
        Log.d("LOG", "===============");
        for (int i = 0; i <lojtaret.size() ; i++) {
            PeskacPlayer p = lojtaret.get(i);
            Log.d("LOG", p.emri + " ka: " + p.piketShtatat + " pik\u00eb");
        }
    }

    /**
     * The score table after a round, in either game.
     */
    protected void showScoreDialog(AppCompatActivity activity){
        FragmentManager manager = activity.getSupportFragmentManager();
        ScoreDialogFragment score_dialog_fragment = new ScoreDialogFragment();
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // Any earlier fragment tagged dialog is removed in the same transaction that shows the new
        // one, so one score dialog sits under that tag.
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        score_dialog_fragment.show(ft, "dialog");
        // show has added and committed ft; this runs that commit now rather than on a later
        // main-thread pass.
        manager.executePendingTransactions();
    }

    protected void showWinnerDialog(AppCompatActivity activity) {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        String userId = "";
        // With nobody signed in the empty string is passed on instead of a uid.
        if (mAuth.getCurrentUser() != null){
            userId = mAuth.getCurrentUser().getUid();
        }
        WinnerDialog winnerDialog = new WinnerDialog(userId);
        winnerDialog.showSinglePlayerWinnerDialog(activity);
    }

}
