/*
 * Holds one player's hand, score and seat, with helpers to add, remove, sort, filter and count
 * cards and to find a KARRO SHTATE card. Its next/previous links form the ring PeskacGame builds.
 * reArrangeCards lays the hand out for screen_position: setCardsPositionGaps stores margins and
 * gaps in shared fields, then each card's view is animated to its slot.
 */
package com.galvivo.katesh;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.galvivo.katesh.cards.Card;
import com.galvivo.katesh.cards.Lulja;
import com.galvivo.katesh.cards.Vlera;

import java.util.ArrayList;
import java.util.Collections;

public class PeskacPlayer {
    public boolean heraPare;
    public int piketShtatat;
    public ArrayList<Card> letratNDore;
    public String emri;
    /**
     * Cards dealt at the start, kept apart from letratNDore, which changes as cards are added and
     * removed.
     */
    public ArrayList<Card> letratQeNeFillim;

    public String screen_position;
    public static final String POSHTE = "POSHTE";
    public static final String LART = "LART";
    public static final String MAJTAS = "MAJTAS";
    public static final String DJATHTAS = "DJATHTAS";

    PeskacPlayer previousPlayer;
    public PeskacPlayer nextPlayer;
    /**
     * Written by setCardsPositionGaps and read by reArrangeCards, so they only hold the layout of
     * the most recent call.
     */
    private float cardsXGap,cardsYGap,topMargin,leftMargin;


    public PeskacPlayer(String emri){
        this.emri = emri;
        heraPare = true;
        screen_position = POSHTE;
        letratNDore = new ArrayList<>();
        letratQeNeFillim = new ArrayList<>();
    }


    public Card getCard(int i){
        return letratNDore.get(i);
    }

    public void shtoNjeLeter(Card c){
        letratNDore.add(c);
    }
    public void hiqNjeLeter(Card c){
        letratNDore.remove(c);
    }

    public Card removeCard(Card card){
        // If card is not in the hand, indexOf gives -1 and remove throws
        // IndexOutOfBoundsException; hiqNjeLeter instead does nothing in that case.
        return letratNDore.remove(letratNDore.indexOf(card));
    }

    public void hiqiGjitheLetrat(){
        letratNDore.clear();
    }

    public void renditLetrat(){
        Collections.sort(letratNDore);
    }

    public ArrayList<Card> zgjidhLetratSipasPeshes(int pesha,Lulja lulja){
        ArrayList<Card> list = new ArrayList<>();
        for(Card c: letratNDore){
            if(lulja == c.lulja && pesha ==c.pesha){
                list.add(c);
            }
        }
        return list;
    }

    public ArrayList<Card> zgjidhLetratSipasPeshes(int pesha){
        ArrayList<Card> list = new ArrayList<>();
        for(Card c: letratNDore){
            if(pesha ==c.pesha){
                list.add(c);
            }
        }
        return list;
    }

    public int saLetraMeKetLule(Lulja lulja){
        int i =0;
        for(Card c:letratNDore){
            if(lulja==c.lulja){
                i+=1;
            }
        }
        return i;
    }

    /**
     * Returns the first matching card or null; PeskacGame uses a non-null result to pick the
     * starting player.
     */
    public Card kaShtatenKarro() {
        for(Card c: letratNDore){
            if (c.lulja.equals((Lulja.KARRO)) && c.vlera.equals(Vlera.SHTATE)) {
                return c;
            }
        }
        return null;
    }

    //========================== ANIMATE ===========================

    public Animator reArrangeCards(Card card){
        setCardsPositionGaps(card);
        AnimatorSet animatorSet = null;
        // Cards are raised in hand order so later ones draw on top; slot i sits at leftMargin +
        // i*cardsXGap, topMargin + i*cardsYGap.
        for (int i=0; i<letratNDore.size(); i++) {
            ImageView imageView = letratNDore.get(i).cardView;
            Use.INSTANCE.bringCardToFront(imageView);
            animatorSet = moveCard_Animation(imageView,
                    (leftMargin + i * cardsXGap),
                    (topMargin + i * cardsYGap), 700);
        }

        // Only the last card's set is returned, already started, or null for an empty hand.
        return animatorSet;
    }

    private void setCardsPositionGaps(Card card){

        // show the card's back face by default
        String packageName = App.getInstance().getPackageName();
        int id = App.getRes().getIdentifier(Variables.card_backface,"drawable",packageName);
        card.cardView.setImageResource(id);


        // Only POSHTE overrides the back face set above, drawing the card's front.
        switch (screen_position){
            case LART:
                cardsXGap = (int)Variables.cardsVertGap;
                // Integer size/2: with 13 cards, screenW 1000, gap 30, cardWidthPX 100, leftMargin
                // = 500 - 180 - 50 = 270, centring the middle card at 500.
                topMargin = Variables.topPlayerY;
                leftMargin = Variables.screenW/2.0f-letratNDore.size()/2*
                        cardsXGap-Variables.cardWidthPX/2;
                cardsYGap = 0;
                break;
            case POSHTE:
                // Sorted before slots are assigned so left-to-right order on screen follows the
                // sort.
                renditLetrat();
                // At least humanCardsGap, else 5% of screen width: width 1080 gives 54; with
                // cardWidthPX 150 and 13 cards TotalWidth = 798, so firstCardX = 540 - 399 = 141.
                int cardGap = (int)(Variables.screenW*0.05);
                if (cardGap<Variables.humanCardsGap) {cardGap = (int) Variables.humanCardsGap;}
                float TotalWidth = Variables.cardWidthPX+(letratNDore.size()-1) * cardGap;
                float firstCardX = Variables.screenW/2.0f-TotalWidth/2;
                cardsXGap = cardGap;
                cardsYGap = 0;
                leftMargin = firstCardX;
                topMargin = Variables.humanPlayerY;
                DrawCards.drawCardFrontFace(card);
                break;
            case DJATHTAS:
                cardsXGap = 0;
                cardsYGap = (int)Variables.cardsVertGap;
                topMargin = Variables.screenH/2.0f-letratNDore.size()/2*
                        cardsYGap-Variables.cardHeightPX/2;
                // Right column hugs the right border; MAJTAS mirrors it at borderMargin from the
                // left, both centred vertically like LART.
                leftMargin = (int)(Variables.screenW-Variables.borderMargin)-Variables.cardWidthPX;
                break;
            case MAJTAS:
                cardsXGap = 0;
                cardsYGap = (int)Variables.cardsVertGap;
                topMargin = Variables.screenH/2.0f-letratNDore.size()/2*
                        cardsYGap-Variables.cardHeightPX/2;
                leftMargin = (int)Variables.borderMargin;
                break;
        }
    }


    private AnimatorSet moveCard_Animation(View view, float finalX, float finalY, long duration){
        AnimatorSet animatorSet = new AnimatorSet();
        // Translation is relative to the view's layout position, so subtracting getLeft/getTop
        // lands the view at absolute finalX/finalY; e.g. left 200 and finalX 141 give translationX
        // -59.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "translationX", finalX - view.getLeft()),
                ObjectAnimator.ofFloat(view, "translationY", finalY - view.getTop())
        );
        animatorSet.setInterpolator(new DecelerateInterpolator(1));
        animatorSet.setDuration(duration);
        animatorSet.start();
        return animatorSet;
    }
}
