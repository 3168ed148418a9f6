/*
 * Runs a single-device card table for four seats: it measures the screen into shared Variables,
 * shows a start screen with every card face down, and on start builds a deck, four players and
 * either a Kupat or a Shtatat game. It then animates the deal to the bottom, right, top and left
 * seats, each seat with a larger start delay, and starts the chosen game once the last left-seat
 * card lands. The drawer buttons reset scores, show points, open options, go online, open the
 * store or exit. A silent Play Games sign-in on every resume fills the bottom avatar, and a
 * leaderboard callback adds single-player points to the stored total.
 */
package com.galvivo.katesh;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.galvivo.katesh.cards.Card;
import com.galvivo.katesh.cards.Deck;
import com.galvivo.katesh.firebase.models.PlayerModel;
import com.galvivo.katesh.kupatAI.HumanPlayer;
import com.galvivo.katesh.kupatAI.KupatGame;
import com.galvivo.katesh.kupatAI.LowPlayAI;
import com.galvivo.katesh.multiplayer.SignInActivity;
import com.galvivo.katesh.shtatatAI.ShtatatGame;
import com.galvivo.katesh.shtatatAI.ShtatatPlayer;

import java.util.Objects;

/**
 * The four seats are typed as PeskacPlayer so that both the Kupat and the Shtatat player classes
 * fit the same fields; the game fields hold whichever game was last started.
 */
public class GameActivity extends AppCompatActivity {
    /**
     * Seats are bottom (the human), right, top and left, and new_game_Init replaces all four for
     * every deal.
     */
    PeskacPlayer humanPlayer;
    PeskacPlayer djathtasPlayer;
    PeskacPlayer lartPlayer;
    PeskacPlayer majtasPlayer;
    /**
     * Only testClick assigns this.
     */
    TestGame testGame;
    KupatGame kupatGame;
    ShtatatGame shtatatGame;
    Deck deck;
    GoogleSignInClient googleSignInClient;
    /**
     * Stays null until a silent sign-in succeeds, and updateMyAvatar relies on it being set.
     */
    GoogleSignInAccount signedInAccount = null;
    DrawerLayout mDrawerLayout;
    /**
     * Time of the last "press again" toast; starting at 0 makes the first back press always show
     * the toast.
     */
    private long exitTime = 0;
    /**
     * Filled from the Play Games player each time the avatar is refreshed.
     */
    private String playerId   ;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ddd", "onCreate");

        // Client with the games sign-in scope; signInSilently uses it on every resume.
        googleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        // submit single-player scores to the leaderboard
        Variables.leaderBoardCallback =this::incrementSinglePlayerLeaderboard;

        // The layout must be set before any findViewById below, including the drawer lookup.
        setContentView(R.layout.sidebar);

        mDrawerLayout = findViewById(R.id.drawer_layout);

        PlayerAvatars.defaultPlayerAvatars(this);

        // Screen and card sizes are stored before the start layout is shown and before any deal
        // reads them.
        initializeVariables();
        showStartLayout();

        Variables.MULTIPLAYER_VETEM_LOJA = "";
    }



    @Override
    protected void onPause() {
        super.onPause();
        Log.d("ddd", "onPause");
        // Shared flag that other code can read to tell that the activity is in the background.
        Variables.activityOnHold = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ddd", "on resume");
        Variables.activityOnHold = false;
        // Work deferred through Variables while the activity was paused runs once here and is
        // cleared so it cannot run again on a later resume.
        if (Variables.mRunnable != null) {
            Variables.mRunnable.run();
            Variables.mRunnable = null;
        }
        // Signing in on every resume keeps the account and the avatar current after returning from
        // other screens.
        signInSilently();
    }

    @Override
    public void onBackPressed() {
        // Once more than one game of the series has been played, leaving needs a confirmation;
        // before that a double press is enough.
        if (Use.INSTANCE.getKati() > 1)
            showExitAppDialog();
        else
            exitApp();
    }

    void exitApp() {

        // Example: first press at time t gives t - 0 > 2000, so a toast shows and exitTime becomes
        // t; a press at t+1500 finishes, one at t+2500 shows the toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else
            finish();

    }

    public void signInSilently() {
         // The listener is bound to this activity, so the Tasks API drops it if the activity stops
         // before the task completes.
         googleSignInClient.silentSignIn().addOnCompleteListener(this,
                task -> {
                    if (task.isSuccessful()) {
                        Log.d("signin", "signInSilently(): success");
                        try {
                            // getResult throws ApiException when the task carries an error; the
                            // catch keeps a failed read from reaching updateMyAvatar.
                            signedInAccount = task.getResult(ApiException.class);
                            updateMyAvatar();
                        } catch (ApiException e) {
                            e.printStackTrace();
                            Log.d("ddd", "error");
                        }
                    } else {
                        Log.d("GameActivity", "signInSilently(): failure", task.getException());
                    }
                });
    }

    private void updateMyAvatar() {
        // Runs only after signedInAccount was set by a successful silent sign-in.
        Games.getPlayersClient(this, signedInAccount)
                .getCurrentPlayer()
                .addOnSuccessListener( player -> {
                    playerId= player.getPlayerId();
                    ViewGroup avatar = findViewById(R.id.my_avatar);
                    TextView playerName = avatar.findViewById(R.id.avatarName);
                    ImageView playerImg = avatar.findViewById(R.id.image);
                    playerName.setText(player.getDisplayName());
                    // The PlayerModel is stored as the name view's tag so other code can read the
                    // signed-in player's name and id from the avatar.
                    playerName.setTag(playerModel(player.getDisplayName(),player.getPlayerId()));
                    // ImageManager loads the icon into the view asynchronously.
                    ImageManager.create(this).loadImage(playerImg, player.getIconImageUri());
                })
                .addOnFailureListener(e -> Log.d("ddd", "emri failed retrieving player info"));
    }

    private PlayerModel playerModel(String displayName, String playerId) {
        PlayerModel pm = new PlayerModel();
        pm.setPlayerName(displayName);
        pm.setUserID(playerId);
        return pm;
    }

    private void initializeVariables() {
        // View Dims- Heights and Widths
        getWindowManager().getDefaultDisplay().getMetrics(DrawCards.metrics);

        Variables.screenH = DrawCards.metrics.heightPixels;
        Variables.screenW = DrawCards.metrics.widthPixels;
        Variables.cardWidthPX = (int) getResources().getDimension(R.dimen.card_width);
        Variables.cardHeightPX = (int) getResources().getDimension(R.dimen.card_height);
        Variables.dpi = DrawCards.metrics.scaledDensity;
        // Two scaled pixels of margin from the screen edge, e.g. scaledDensity 3 gives 6 px.
        Variables.borderMargin = 2 * Variables.dpi;

        // 1.3% of the width, e.g. 1080 px wide gives 14.04 px between stacked side and top cards.
        Variables.cardsVertGap = Variables.screenW * .013f;

        // Horizontal anchors as fractions of the width; for 1080 px the casts give 248, 615, 799
        // and 432.
        Variables.middleKarroX = (int) (Variables.screenW * .23f);
        Variables.middleKupX = (int) (Variables.screenW * .57);
        Variables.middleMacX = (int) (Variables.screenW * .74);
        Variables.middleSpathiX = (int) (Variables.screenW * .4);

        DrawCards.font = Typeface.createFromAsset(getAssets(), Variables.fontPath);
        // Must follow the cardHeightPX assignment, because setFontSize sizes the glyph against it.
        setFontSize();
    }

    private void showStartLayout() {

        // The card views are re-inflated first so that the back faces below are drawn onto the
        // fresh views rather than the ones just removed.
        placeNewCards();
        setGameTypeHint();
        hidePotIcons();
        hideGhostCard();
        setFontType();
        setTableBackground();
        checkIfNewGame();
        drawCardsBackfaces();
        findViewById(R.id.start).setVisibility(View.VISIBLE);

    }

    private void setGameTypeHint() {
        TextView gameTypeHeader = findViewById(R.id.gameTypeHeader);
        TextView hint = findViewById(R.id.hint);
        TextView kati = findViewById(R.id.kati);
        // Shows the game counter of the current series; checkIfNewGame may overwrite it with 1 a
        // few steps later.
        kati.setText(Use.INSTANCE.getKati() + "");
        // Any game type other than "Kupat" gets the sevens header and hint.
        if (Use.INSTANCE.getGameType().equals("Kupat")) {
            gameTypeHeader.setText(getString(R.string.hearts_game));
            hint.setText("Lojën e fillon Dyshi Spathi(2♣)");
        } else {
            gameTypeHeader.setText(getString(R.string.sevens_game));
            hint.setText(getString(R.string.shtatat_first_start));
        }
    }

    private void setFontType() {
        DrawCards.font = Typeface.createFromAsset(getAssets(), Variables.fontPath);
    }

    private void hidePotIcons() {
        View mes = findViewById(R.id.mesazhi);
        // Alpha 0 hides the message while it keeps its place in the layout.
        mes.setAlpha(0);

    }

    private void placeNewCards() {
        ViewGroup holder = findViewById(R.id.cards_holder);
        // Removing every child discards the translations left by the previous deal, so each card
        // starts again from its layout position.
        holder.removeAllViews();
        getLayoutInflater().inflate(R.layout.cards, holder);
    }

    void hideGhostCard() {
        View ghostlart = findViewById(R.id.ghost_lart);
        View ghostdjathto = findViewById(R.id.ghost_djathto);
        View ghostmajtas = findViewById(R.id.ghost_majtas);
        View ghostposhte = findViewById(R.id.ghost_posht);

        ghostlart.setVisibility(View.INVISIBLE);
        // Clearing the attached view animation keeps a running one from making the ghost visible
        // again.
        ghostlart.setAnimation(null);
        ghostdjathto.setVisibility(View.INVISIBLE);
        ghostdjathto.setAnimation(null);
        ghostmajtas.setVisibility(View.INVISIBLE);
        ghostmajtas.setAnimation(null);
        ghostposhte.setVisibility(View.INVISIBLE);
        ghostposhte.setAnimation(null);

    }

    private void setTableBackground() {

        View bg= findViewById(R.id.main_bg);
        // The drawable is looked up by the name stored in Variables; getIdentifier returns 0 when
        // no drawable has that name, and setBackgroundResource(0) leaves the view with no
        // background.
        int res = getResources().getIdentifier(Variables.table_bg, "drawable", getPackageName());
        bg.setBackgroundResource(res);
    }

    private void checkIfNewGame() {
        // A new series starts when no score rows exist yet, or when a Kupat or Shtatat series
        // already has 5 or more rows, e.g. after the fifth game the counter returns to 1 and all
        // points are cleared.
        if (Variables.scoreItemsList.size() == 0
                ||
                (Variables.VETEM_LOJA.equals("Kupat") && Variables.scoreItemsList.size() >= 5)
                ||
                (Variables.VETEM_LOJA.equals("Shtatat") && Variables.scoreItemsList.size() >= 5))
        {
            TextView kati = findViewById(R.id.kati);
            kati.setText("1");
            PlayerAvatars.resetPlayerPoints(this);
            Use.INSTANCE.resetScores();
        }
    }

    private void drawCardsBackfaces() {

        int backfaceRes = getResources().getIdentifier(Variables.card_backface, "drawable", getPackageName());

        Deck mainDeck = new Deck();
        // Walks every card of a freshly built full deck, so every card view on the table gets the
        // back face, not only the cards of one hand.
        for (Card c : mainDeck.allCards) {

            String cardName = c.vlera + "_" + c.lulja;  // 02_S
            // View ids are the value and suit joined by an underscore in lower case, e.g. "02_S"
            // becomes "02_s"; every card needs a view with such an id in the inflated layout.
            String id = cardName.toLowerCase();

            ImageView cardView = findViewById(getResources().getIdentifier(id, "id", getPackageName()
            ));
            cardView.setImageResource(backfaceRes);
        }

    }

    public void menuBtn_Click(View view) {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    public void start_game_Click(View v) {

        View startGame = findViewById(R.id.start);
        // The start overlay is hidden before dealing so it does not cover the moving cards.
        startGame.setVisibility(View.INVISIBLE);
        new_game_Init();
    }

    public void drawer_new_game_Click(View v) {

        mDrawerLayout.closeDrawer(Gravity.LEFT);

        // The yes/no dialog keeps its layout's default texts here; only the buttons are wired.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.yesNoDialog);
        View dialogContent = getLayoutInflater().inflate(R.layout.dialog_yes_no, null);
        builder.setView(dialogContent);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Button no = alertDialog.findViewById(R.id.btnNo);
        no.setOnClickListener(v1 -> alertDialog.dismiss());
        Button yes = alertDialog.findViewById(R.id.btnYes);
        yes.setOnClickListener(v2 -> {
            alertDialog.dismiss();
            // Confirming clears the series scores and avatar points, then returns to the start
            // screen; "no" only closes the dialog.
            Use.INSTANCE.resetScores();
            PlayerAvatars.resetPlayerPoints(this);
            showStartLayout();
        });
    }

    public void drawer_show_points_Click(View v) {

        Variables.nextGameCallback = null;
        // showScoreDialog executes pending transactions, so the fragment is already added and its
        // lifecycle can be observed right away.
        ScoreDialogFragment scoreDialogFragment = showScoreDialog();

        // Cleared while the score dialog is up and set back to showStartLayout once the closed
        // dialog's fragment is destroyed, after its dismiss has been handled (by its button, the
        // back key or an outside tap). Closing the dialog re-arms the next-game callback, so no
        // deal is triggered while it shows or by its closing.
        scoreDialogFragment.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) Variables.nextGameCallback = this::showStartLayout;
        });
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void drawer_opsione_Click(View v) {
        FragmentManager fm = getSupportFragmentManager();
        OptionsDialogFragment options = new OptionsDialogFragment();
        options.show(fm, "dialog");
        // The callback is assigned after show and runs later; it applies the same reset as a
        // confirmed new game.
        options.callback = () -> {
            Use.INSTANCE.resetScores();
            PlayerAvatars.resetPlayerPoints(this);
            showStartLayout();
        };
        fm.beginTransaction().commitAllowingStateLoss();
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void drawer_online_Click(View v) {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
        startActivity(new Intent(this, SignInActivity.class));
    }

    public void drawer_remove_ads_Click(View v) {
        // The ad-free edition is addressed by appending ".paid" to this package id; the market URI
        // is tried first and the web store page is the fallback when no app handles it.
        String packageId = getPackageName() + ".paid";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageId)));
        }
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void drawer_Exit_Click(View v) {

        mDrawerLayout.closeDrawer(Gravity.LEFT);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.yesNoDialog);
        View dialogContent = getLayoutInflater().inflate(R.layout.dialog_yes_no, null);
        builder.setView(dialogContent);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        TextView textView = alertDialog.findViewById(R.id.textViewTitle);
        textView.setText(getString(R.string.exit_game));
        TextView title = alertDialog.findViewById(R.id.title);
        title.setText(getString(R.string.close_game));

        Button no = alertDialog.findViewById(R.id.btnNo);
        no.setOnClickListener(v1 -> alertDialog.dismiss());
        Button yes = alertDialog.findViewById(R.id.btnYes);
        // Unlike the back-key dialog, this path also ends the process with System.exit after
        // finishing.
        yes.setOnClickListener(v2 -> {
            alertDialog.dismiss();
            finish();
            System.exit(0);
        });
    }

    public void hide_side_menu_Click(View view) {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void testClick(View v) {
        mDrawerLayout.closeDrawer(Gravity.LEFT);

        // Test cards go into their own holder, and the main card views are re-inflated so TestGame
        // works on fresh, untranslated views.
        ViewGroup testHolder = findViewById(R.id.test_holder);
        testHolder.removeAllViews();
        getLayoutInflater().inflate(R.layout.test_cards, testHolder);

        ViewGroup holder = findViewById(R.id.cards_holder);
        holder.removeAllViews();
        getLayoutInflater().inflate(R.layout.cards, holder);

        hideGhostCard();
        testGame = new TestGame(this);
    }

    void new_game_Init() {

        // Each deal starts from a new deck before the players and the game are built around it.
        deck = new Deck();

        // set listeners for end game
        Variables.nextGameCallback = this::showStartLayout;

        if (Use.INSTANCE.getGameType().equals("Kupat")) {
            humanPlayer = new HumanPlayer(PlayerAvatars.getPlayerName("POSHTE", this));
            djathtasPlayer = new LowPlayAI(PlayerAvatars.RIGHT_PLAYER_NAME);
            lartPlayer = new LowPlayAI(PlayerAvatars.TOP_PLAYER_NAME);
            majtasPlayer = new LowPlayAI(PlayerAvatars.LEFT_PLAYER_NAME);
            // KupatGame needs the kupatAI.Player type, so each seat is cast; the bottom seat is a
            // HumanPlayer and the other three are LowPlayAI.
            kupatGame = new KupatGame(deck, (com.galvivo.katesh.kupatAI.Player) humanPlayer,
                    (com.galvivo.katesh.kupatAI.Player) djathtasPlayer, (com.galvivo.katesh.kupatAI.Player) lartPlayer,
                    (com.galvivo.katesh.kupatAI.Player) majtasPlayer, this);
        } else if (Use.INSTANCE.getGameType().equals("Shtatat")) {
            humanPlayer = new ShtatatPlayer(PlayerAvatars.getPlayerName("POSHTE", this));
            djathtasPlayer = new ShtatatPlayer(PlayerAvatars.RIGHT_PLAYER_NAME);
            lartPlayer = new ShtatatPlayer(PlayerAvatars.TOP_PLAYER_NAME);
            majtasPlayer = new ShtatatPlayer(PlayerAvatars.LEFT_PLAYER_NAME);
            shtatatGame = new ShtatatGame(deck, humanPlayer, djathtasPlayer, lartPlayer, majtasPlayer, this);
        }

        // The seats are dealt in this order, each with a growing start offset (none, one, two and
        // three dealCardAnimOfsetDuration); every hand must already hold its cards when these run.
        shtroLetratHumanPlayer();
        shtroLetratDjathtas();
        shtroLetratLart();
        shtroLetratMajtas();

    }

    void shtroLetratHumanPlayer() {
        View cardsHolder = findViewById(R.id.bottom_player_cards);

        // Target Y is the top of the bottom holder view, in the same coordinates as the card
        // views' own tops.
        Variables.humanPlayerY = cardsHolder.getTop();

        Variables.humanCardsGap = (int) (getResources().getDimension(R.dimen.human_cards_gap));

        // Spacing is 5% of the width but never less than the dimension, e.g. 1080 px gives 54, and
        // a 60 px dimension would raise it to 60.
        int gap = (int) ((Variables.screenW * .05));
        if (gap < Variables.humanCardsGap)
            gap = (int) Variables.humanCardsGap;

        for (int i = 0; i < humanPlayer.letratNDore.size(); i++) {

            // Starts six gaps left of centre so a 13-card hand is centred; with width 1080, gap 54
            // and card width 100 the first card sits at 540-324-50=166 and the thirteenth at
            // 166+12*54=814.
            int cardX = (int) ((Variables.screenW / 2.0f) - (gap * 6) - (Variables.cardWidthPX / 2));
            Card c = humanPlayer.letratNDore.get(i);

            String cardName = c.vlera + "_" + c.lulja;  // 02_S
            String id = cardName.toLowerCase();

            ImageView cardView = findViewById(getResources().getIdentifier(id, "id", getPackageName()));

            c.cardView = cardView;
            cardView.setTag(c);
            Use.INSTANCE.bringCardToFront(cardView);
            // Translation is relative to the layout position, so the target is reduced by the
            // view's left and top; each card starts four delayBetweenCards after the previous one.
            cardView.animate()
                    .translationX(cardX + gap * i - cardView.getLeft())
                    .translationY(Variables.humanPlayerY - cardView.getTop())
                    .setDuration(Variables.shperndaNjeLeterDuration)
                    .setStartDelay(Variables.delayBetweenCards * i * 4)
                    .start();

            // Only the bottom seat's cards are flipped here; the other three seats are never
            // flipped during the deal.
            Use.INSTANCE.flipCard(c,true);
        }

    }

    void shtroLetratDjathtas() {
        // The right seat's cards form a vertical column against the right edge, spaced 1.3% of the
        // width and centred on the screen height for a 13-card hand.
        for (int i = 0; i < djathtasPlayer.letratNDore.size(); i++) {

            int gap = (int) (Variables.screenW * .013);
            Card c = djathtasPlayer.letratNDore.get(i);

            String cardName = c.vlera + "_" + c.lulja;  // 02_S
            String id = cardName.toLowerCase();

            ImageView cardView = findViewById(getResources().getIdentifier(id, "id", getPackageName()));

            c.cardView = cardView;
            cardView.setTag(c);
            Use.INSTANCE.bringCardToFront(cardView);
            // X is the screen width minus the margin and one card width, so the card's right edge
            // sits one margin inside the screen.
            cardView.animate()
                    .translationX((int) (Variables.screenW - Variables.borderMargin) - Variables.cardWidthPX - cardView.getLeft())
                    .translationY((Variables.screenH / 2.0f) - (gap * 6) - (Variables.cardHeightPX / 2) + (gap * i) - cardView.getTop())
                    .setDuration(Variables.shperndaNjeLeterDuration)
                    .setStartDelay(Variables.dealCardAnimOfsetDuration + (Variables.delayBetweenCards * i * 4))
                    .start();

        }
    }

    void shtroLetratLart() {

        View cardsHolder = findViewById(R.id.top_player_cards);
        // The top holder's top gives the row's Y, stored in Variables alongside humanPlayerY.
        Variables.topPlayerY = cardsHolder.getTop();

        for (int i = 0; i < lartPlayer.letratNDore.size(); i++) {

            int gap = (int) (Variables.cardsVertGap);
            // The top row uses the same small cardsVertGap spacing, so it is tighter than the
            // human's fan but centred the same way.
            float cardX = (Variables.screenW / 2.0f) - (gap * 6) - (Variables.cardWidthPX / 2.0f);
            Card c = lartPlayer.letratNDore.get(i);

            String cardName = c.vlera + "_" + c.lulja;  // 02_S
            String id = cardName.toLowerCase();

            ImageView cardView = findViewById(getResources().getIdentifier(id, "id", getPackageName()));

            c.cardView = cardView;
            cardView.setTag(c);
            Use.INSTANCE.bringCardToFront(cardView);
            cardView.animate()
                    .translationX((cardX + gap * i) - cardView.getLeft())
                    .translationY(Variables.topPlayerY - cardView.getTop())
                    .setDuration(Variables.shperndaNjeLeterDuration)
                    .setStartDelay((Variables.dealCardAnimOfsetDuration * 2) + (Variables.delayBetweenCards * i * 4))
                    .start();

        }
    }

    void shtroLetratMajtas() {

        // Keeps the animator of the final left-seat card, the one with the largest start delay in
        // the whole deal, so the game starts only after every dealt card has landed.
        ViewPropertyAnimator lastAnim = null;

        for (int i = 0; i < majtasPlayer.letratNDore.size(); i++) {

            int gap = (int) (Variables.screenW * .013);
            Card c = majtasPlayer.letratNDore.get(i);

            String cardName = c.vlera + "_" + c.lulja;  // 02_S
            String id = cardName.toLowerCase();

            ImageView cardView = findViewById(getResources().getIdentifier(id, "id", getPackageName()));

            c.cardView = cardView;
            cardView.setTag(c);
            Use.INSTANCE.bringCardToFront(cardView);
            cardView.animate()
                    .translationX(((int) Variables.borderMargin) - cardView.getLeft())
                    .translationY((Variables.screenH / 2.0f) - (gap * 6) - (Variables.cardHeightPX / 2) + (gap * i) - cardView.getTop())
                    .setDuration(Variables.shperndaNjeLeterDuration)
                    .setStartDelay((Variables.dealCardAnimOfsetDuration * 3) + (Variables.delayBetweenCards * i * 4));


            // View.animate returns the same animator object for a view each time, so this is the
            // animator configured just above.
            lastAnim = cardView.animate();
            cardView.animate().start();
        }

        // The left hand must hold at least one card, otherwise lastAnim is still null here.
        startShtatatApoKupat(lastAnim);

    }

    void startShtatatApoKupat(ViewPropertyAnimator lastAnim) {
        // On the end of that animation, Kupat sets up the hand and plays its first move; any other
        // game type goes to the Shtatat game's own start layout.
        lastAnim.setListener(new EndAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (Use.INSTANCE.getGameType().equals("Kupat")) {
                    kupatGame.initNewGame();
                    kupatGame.playNextCard();
                } else {
                    shtatatGame.showStartLayout();
                }
            }
        });
    }

    void setFontSize() {
        // The bracket glyph of the cards font is measured, starting at size 1 and growing by 1
        // until its bounds are at least cardHeightPX / 1.8 tall.
        Typeface cardsFont = Typeface.createFromAsset(getAssets(), "fonts/cards");
        Rect bounded = new Rect();
        Paint paint = new Paint();

        paint.setTypeface(cardsFont);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(1);
        paint.getTextBounds("[", 0, 1, bounded);
        float currentSize = 1;

        // grow the text until the glyph is tall enough for the card
        while (bounded.height() < Variables.cardHeightPX / 1.8) {
            currentSize += 1;
            paint.setTextSize(currentSize);
            paint.getTextBounds("[", 0, 1, bounded);
        }

        DrawCards.FONT_SIZE = currentSize;
    }

    /**
     * Confirming only finishes the activity, while the drawer exit also ends the process.
     */
    void showExitAppDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.yesNoDialog);
        View dialogContent = getLayoutInflater().inflate(R.layout.dialog_yes_no, null);
        builder.setView(dialogContent);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        TextView title = alertDialog.findViewById(R.id.title);
        title.setText(getString(R.string.exit_game));
        TextView textView = alertDialog.findViewById(R.id.textViewTitle);
        textView.setText(getString(R.string.exitGameQuestion));

        Button no = alertDialog.findViewById(R.id.btnNo);
        no.setOnClickListener(view -> alertDialog.dismiss());
        Button yes = alertDialog.findViewById(R.id.btnYes);
        yes.setOnClickListener(view -> {
            alertDialog.dismiss();
            finish();
        });
    }

    ScoreDialogFragment showScoreDialog() {
        FragmentManager fm = getSupportFragmentManager();
        ScoreDialogFragment scoreDialogFragment = new ScoreDialogFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Any fragment already shown under the "dialog" tag, such as the options dialog, is
        // removed in the same transaction before the score dialog is added.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        scoreDialogFragment.show(ft, "dialog");

        // Running the pending transactions now means the returned fragment is already attached
        // when callers add lifecycle observers.
        fm.executePendingTransactions();
        return scoreDialogFragment;
    }

    private void incrementSinglePlayerLeaderboard(int score) {
        // Get the GoogleSignInAccount for the user who is signed in.
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            String leaderboardIdVsPlayer = getString(R.string.leaderboard_peskac_vetem);
            LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(
                    this,
                    Objects.requireNonNull(GoogleSignIn.getLastSignedInAccount(this)));
            // Reads the player's all-time public score so the points can be added to it, because a
            // submitted score replaces the stored one instead of adding to it.
            leaderboardsClient.loadCurrentPlayerLeaderboardScore(leaderboardIdVsPlayer,
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                    LeaderboardVariant.COLLECTION_PUBLIC)
                    .addOnSuccessListener(this, scoreResult -> {
                      if(scoreResult != null) {
                          // With no stored score the total starts from 0; e.g. a stored 120 plus
                          // 15 new points submits 135.
                          long newScore = 0;
                          if(scoreResult.get()!=null) {
                              LeaderboardScore current = Objects.requireNonNull(scoreResult.get());
                              newScore = current.getRawScore();
                          }
                          newScore += score;
                          leaderboardsClient.submitScoreImmediate(leaderboardIdVsPlayer, newScore);
                    }
                    });

        }
    }


}
