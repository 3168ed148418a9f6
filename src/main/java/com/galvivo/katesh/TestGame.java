/*
 * Sets up a card-game sandbox: it builds a deck and four players for the game type in Use.INSTANCE
 * ("Kupat" or "Shtatat"), draws each dealt card as text on ImageViews already in the layout, and
 * lets cards be swapped or removed before a game starts. The constructor calls newGame, which
 * posts the shtroLetrat methods so they run after layout; these bind each Card to a view
 * (card.cardView, with the card as the view's tag) and attach SwapCardsOnClick. Buttons then start
 * the game, enable card removal, or deal again. Swapping and removing both rely on getPlayer
 * finding a card in a hand by identity, and on card.cardView and the view's tag pointing at each
 * other.
 */
package com.galvivo.katesh;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.galvivo.katesh.cards.Card;
import com.galvivo.katesh.cards.Deck;
import com.galvivo.katesh.kupatAI.HumanPlayer;
import com.galvivo.katesh.kupatAI.KupatGame;
import com.galvivo.katesh.kupatAI.LowPlayAI;
import com.galvivo.katesh.kupatAI.Player;
import com.galvivo.katesh.shtatatAI.ShtatatGame;
import com.galvivo.katesh.shtatatAI.ShtatatPlayer;

public class TestGame {
    public Deck deck;
    KupatGame kupatGame;
    /**
     * Typed as PeskacPlayer so both game types can share these fields; the Kupat branch of newGame
     * casts them to Player for KupatGame.
     */
    PeskacPlayer humanPlayer;
    PeskacPlayer djathtasPlayer;
    PeskacPlayer lartPlayer;
    PeskacPlayer majtasPlayer;
    ShtatatGame shtatatGame;
    private AppCompatActivity activity;
    /**
     * The view picked by the first click of a pending swap; null means no swap is under way.
     */
    private ImageView firstClickedCard = null;

    TestGame(AppCompatActivity activity) {
        this.activity = activity;

        // toggles the log panel
        activity.findViewById(R.id.logTxt).setOnClickListener(v -> {
            if(activity.findViewById(R.id.log).getVisibility() == View.VISIBLE) {
                // INVISIBLE hides the panel but keeps its place in the layout.
                activity.findViewById(R.id.log).setVisibility(View.INVISIBLE);
            } else {
                activity.findViewById(R.id.log).setVisibility(View.VISIBLE);
            }
        });


        newGame();
    }

    private void newGame() {
        deck = new Deck();
        // The players are created only in one of these two branches, so the renditLetrat calls
        // below need the game type to be one of these two values.
        if(Use.INSTANCE.getGameType().equals("Kupat")) {
            humanPlayer = new HumanPlayer(PlayerAvatars.BOTTOM_PLAYER_NAME);
            djathtasPlayer = new LowPlayAI(activity, PlayerAvatars.RIGHT_PLAYER_NAME);
            lartPlayer = new LowPlayAI(activity, PlayerAvatars.TOP_PLAYER_NAME);
            majtasPlayer = new LowPlayAI(activity, PlayerAvatars.LEFT_PLAYER_NAME);
            kupatGame = new KupatGame(deck, (Player) humanPlayer, (Player) djathtasPlayer, (Player) lartPlayer,
                    (Player) majtasPlayer, activity);
        } else if (Use.INSTANCE.getGameType().equals("Shtatat")) {
            humanPlayer = new ShtatatPlayer(PlayerAvatars.BOTTOM_PLAYER_NAME);
            djathtasPlayer = new ShtatatPlayer(PlayerAvatars.RIGHT_PLAYER_NAME);
            lartPlayer = new ShtatatPlayer(PlayerAvatars.TOP_PLAYER_NAME);
            majtasPlayer = new ShtatatPlayer(PlayerAvatars.LEFT_PLAYER_NAME);
            shtatatGame = new ShtatatGame(deck, humanPlayer, djathtasPlayer, lartPlayer, majtasPlayer, activity);
        }

        // renditLetrat is called on the three other players but not on humanPlayer.
        djathtasPlayer.renditLetrat();
        lartPlayer.renditLetrat();
        majtasPlayer.renditLetrat();

        // card views are laid out only after the layout pass, so lay the cards out afterwards
        activity.findViewById(R.id.test_bg).post(() -> {
            shtroLetratHumanPlayer();
            shtroLetratDjathtas();
            shtroLetratLart();
            shtroLetratMajtas();
        });
        showHideStartButton(true);
        activity.findViewById(R.id.test_start).setOnClickListener(v -> startShtatatApoKupat());
        activity.findViewById(R.id.test_remove_test_nterface).setOnClickListener(v -> removeTest());
        activity.findViewById(R.id.test_remove_cards).setOnClickListener(v -> removeCardsFromPlayers());
        activity.findViewById(R.id.test_new_game).setOnClickListener(v -> initGame());
        // Tapping the table background always hides the log, while the log label toggles it.
        activity.findViewById(R.id.test_bg).setOnClickListener(v -> {
            activity.findViewById(R.id.log).setVisibility(View.INVISIBLE);
        });

    }

    private void initGame() {
        showHideStartButton(true);
        newGame();

        // drop touch listeners and let the human player's cards be swapped
        activity.findViewById(R.id.test_bg).post(() -> {
            for(int i = 0; i < humanPlayer.letratNDore.size(); i++) {
                Card card = humanPlayer.letratNDore.get(i);
                card.cardView.setOnTouchListener(null);
                card.cardView.setOnClickListener(new SwapCardsOnClick());
            }
        });
        ((LinearLayout) activity.findViewById(R.id.log)).removeAllViews();

    }

    private void removeCardsFromPlayers() {
        // Shows the start button again, because removal can happen after a previous start hid it.
        activity.findViewById(R.id.test_start).setVisibility(View.VISIBLE);
        for(Card card : humanPlayer.letratNDore) {
            card.cardView.setOnClickListener(new RemoveCardsOnClick());
        }
        for(Card card : djathtasPlayer.letratNDore) {
            card.cardView.setOnClickListener(new RemoveCardsOnClick());
        }
        for(Card card : lartPlayer.letratNDore) {
            card.cardView.setOnClickListener(new RemoveCardsOnClick());
        }
        for(Card card : majtasPlayer.letratNDore) {
            card.cardView.setOnClickListener(new RemoveCardsOnClick());
        }

    }

    class RemoveCardsOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The owner must be looked up before the card leaves the hand; after removal getPlayer
            // would not find it and would fall back to humanPlayer.
            PeskacPlayer player = getPlayer((Card)v.getTag());
            Card card = (Card) v.getTag();
            player.letratNDore.remove(card);
            player.letratQeNeFillim.remove(card);
            // The card goes back to the deck, and its view is moved off screen at (-1000, -1000)
            // rather than hidden.
            deck.rivendosLetren(card);
            v.setX(-1000);
            v.setY(-1000);
        }
    }

    private void removeTest() {
        ((ViewGroup)activity.findViewById(R.id.test_holder)).removeAllViews();
    }

    class SwapCardsOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Two clicks make one swap: the first only remembers the view, and the second
            // exchanges the two cards.
            if(firstClickedCard == null) {
                firstClickedCard = (ImageView) view;
            } else {
                // Owners are resolved before the hand lists change, since getPlayer searches those
                // lists.
                PeskacPlayer firstPlayer = getPlayer((Card)firstClickedCard.getTag());
                Card firstCard = (Card) firstClickedCard.getTag();

                PeskacPlayer secondPlayer = getPlayer((Card)view.getTag());
                Card secondCard = (Card) view.getTag();

                // The views stay where they are on screen and exchange cards instead. For example,
                // with card A on view p0 (human) and card B on d3 (right player), p0 ends up
                // showing B and human holds B, while d3 shows A and the right player holds A.
                secondCard.cardView = firstClickedCard;
                firstCard.cardView = (ImageView) view;

                firstClickedCard.setTag(secondCard);
                view.setTag(firstCard);

                // Both views are redrawn so that each one shows its new tag.
                drawCardFrontFace((Card) firstClickedCard.getTag());
                drawCardFrontFace((Card) view.getTag());


                // swap cards in PeskacPlayer objects too
                firstPlayer.letratNDore.remove(firstCard);
                firstPlayer.letratNDore.add(secondCard);
                firstPlayer.letratQeNeFillim.remove(firstCard);
                firstPlayer.letratQeNeFillim.add(secondCard);
                firstPlayer.renditLetrat();

                secondPlayer.letratNDore.remove(secondCard);
                secondPlayer.letratNDore.add(firstCard);
                secondPlayer.letratQeNeFillim.remove(secondCard);
                secondPlayer.letratQeNeFillim.add(firstCard);
                secondPlayer.renditLetrat();

                // Resets the selection so that the next click starts a new swap.
                firstClickedCard = null;
            }
        }
    }


    private void shtroLetratHumanPlayer() {
        for (int i = 0; i < humanPlayer.letratNDore.size(); i++) {
            Card card = humanPlayer.letratNDore.get(i);
            // The view id is found by name from a prefix and the card's index in the hand, e.g.
            // index 2 gives "p2". The layout needs one view for each possible index.
            String id = "p" + i;
            int imID = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
            ImageView imageView = activity.findViewById(imID);
            imageView.setOnClickListener(new SwapCardsOnClick());
            imageView.setTag(card);
            card.cardView = imageView;
            // Clears any offset or rotation left from an earlier game, so the card sits at its
            // place in the layout.
            card.cardView.setTranslationX(0);
            card.cardView.setTranslationY(0);
            card.cardView.setRotation(0);
            Use.INSTANCE.bringCardToFront(card.cardView);
            drawCardFrontFace(card);

        }
    }

    private void shtroLetratDjathtas() {
        for (int i = 0; i < djathtasPlayer.letratNDore.size(); i++) {
            Card card = djathtasPlayer.letratNDore.get(i);
            // The same binding as for the human player, using the "d" view ids.
            String id = "d" + i;
            int imID = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
            ImageView imageView = activity.findViewById(imID);
            imageView.setOnClickListener(new SwapCardsOnClick());
            imageView.setTag(card);
            card.cardView = imageView;
            card.cardView.setTranslationX(0);
            card.cardView.setTranslationY(0);
            card.cardView.setRotation(0);
            Use.INSTANCE.bringCardToFront(card.cardView);
            drawCardFrontFace(card);
        }
    }

    private void shtroLetratLart() {
        for (int i = 0; i < lartPlayer.letratNDore.size(); i++) {
            Card card = lartPlayer.letratNDore.get(i);
            // The same binding, using the "l" view ids.
            String id = "l" + i;
            int imID = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
            ImageView imageView = activity.findViewById(imID);
            imageView.setOnClickListener(new SwapCardsOnClick());
            imageView.setTag(card);
            card.cardView = imageView;
            card.cardView.setTranslationX(0);
            card.cardView.setTranslationY(0);
            card.cardView.setRotation(0);
            Use.INSTANCE.bringCardToFront(card.cardView);
            drawCardFrontFace(card);
        }
    }

    private void shtroLetratMajtas() {
        for (int i = 0; i < majtasPlayer.letratNDore.size(); i++) {
            Card card = majtasPlayer.letratNDore.get(i);
            // The same binding, using the "m" view ids.
            String id = "m" + i;
            int imID = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
            ImageView imageView = activity.findViewById(imID);
            imageView.setOnClickListener(new SwapCardsOnClick());
            imageView.setTag(card);
            card.cardView = imageView;
            card.cardView.setTranslationX(0);
            card.cardView.setTranslationY(0);
            card.cardView.setRotation(0);
            Use.INSTANCE.bringCardToFront(card.cardView);
            drawCardFrontFace(card);
        }
    }


    private void drawCardFrontFace(Card card) {
        ImageView imageView = card.cardView;
        // Outline diamond and heart symbols are replaced with the filled ones before drawing.
        String shkurtesa = card.shkurtesa.replace("♢", "♦").replace("♡", "♥");
        float fontSize = (float) (DrawCards.FONT_SIZE / 3.7);
        int textColor = Color.BLACK;
        // KARRO and KUP draw in red, SPATHI and MAC in black; any other suit draws transparent
        // text, so the face stays blank.
        switch(card.lulja) {
            case KARRO:
            case KUP:
                textColor = Color.RED;
                break;
            case SPATHI:
            case MAC:
                textColor = Color.BLACK;
                break;
            default:
                textColor = Color.TRANSPARENT;
                break;
        }

        // A fresh bitmap the size of the view is drawn on each call, and the Typeface is loaded
        // from the assets each time as well.
        Bitmap bitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(textColor);
        Typeface font = Typeface.createFromAsset(activity.getAssets(), Variables.fontPath);
        paint.setTypeface(font);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(fontSize);
        // Text is centred horizontally, with its baseline at 30% of the height; a 120×180 view
        // puts it at x=60, y=54. The width is halved with integer division.
        canvas.drawText(shkurtesa, imageView.getWidth() / 2, (float) (imageView.getHeight() * 0.3), paint);
        card.cardView.setImageBitmap(bitmap);
    }

    private void startShtatatApoKupat() {
        if(Use.INSTANCE.getGameType().equals("Kupat")) {
            // For Kupat, the round is set up first and play then begins with the first card; any
            // other type goes to the Shtatat start layout.
            kupatGame.initNewGame();
            kupatGame.playNextCard();
        } else {
            shtatatGame.showStartLayout();
        }
        // Clearing the click listeners stops swaps and removals once a game is running.
        removeTouchListeners();
        showHideStartButton(false);
    }

    private void removeTouchListeners() {
        for(Card c : humanPlayer.letratNDore) {
            c.cardView.setOnClickListener(null);
        }
        for(Card c : djathtasPlayer.letratNDore) {
            c.cardView.setOnClickListener(null);
        }
        for(Card c : lartPlayer.letratNDore) {
            c.cardView.setOnClickListener(null);
        }
        for(Card c : majtasPlayer.letratNDore) {
            c.cardView.setOnClickListener(null);
        }

    }

    /**
     * Matches by reference rather than equals. A card found in no hand falls back to humanPlayer
     * instead of returning null.
     */
    private PeskacPlayer getPlayer(Card card) {
        for(Card c : humanPlayer.letratNDore) {
            if(card == c)
                return humanPlayer;
        }
        for(Card c : djathtasPlayer.letratNDore) {
            if(card == c)
                return djathtasPlayer;
        }
        for(Card c : lartPlayer.letratNDore) {
            if(card == c)
                return lartPlayer;
        }
        for(Card c : majtasPlayer.letratNDore) {
            if(card == c)
                return majtasPlayer;
        }
        return humanPlayer;
    }

    /**
     * Writes five separator lines, then hands off to the active game's own dump of players' cards,
     * chosen by game type.
     */
    void printoLetratNeLog() {
        Log.d("LOG", "========================");
        Log.d("LOG", "========================");
        Log.d("LOG", "========================");
        Log.d("LOG", "========================");
        Log.d("LOG", "========================");
        if(Use.INSTANCE.getGameType().equals("Kupat"))
            kupatGame.afishoLetratLojtareve();
        else
            shtatatGame.afishoLetratLojtareve();
    }

    private void showHideStartButton(boolean show) {
        // GONE, unlike INVISIBLE, also gives up the button's space in the layout.
        activity.findViewById(R.id.test_start).setVisibility(show ? View.VISIBLE : View.GONE);
    }


}
