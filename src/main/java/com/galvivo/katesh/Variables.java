package com.galvivo.katesh;

import android.graphics.Color;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.ArrayList;

/**
 * Values shared by the screens, the games and the dialogs: screen and card dimensions, the chosen
 * game mode and look, the score rows of the match and the callbacks between them.
 */
public class Variables {
    // game mode: "" both games in turn, "Kupat" or "Shtatat" only
    public static String VETEM_LOJA = "";
    // mode of the online table: "" Peskac, "Kupat", "Shtatat" or "Peskac-"
    public static String MULTIPLAYER_VETEM_LOJA = "";
    public static boolean clockwiseDirection = false;
    public static boolean onlineClockwiseDirection = false;
    public static boolean DYSHE = false;

    // look, chosen in the options
    public static String table_bg = "table_green";
    public static String card_backface = "card_back_blue";
    public static final int DARK_BLACK = Color.parseColor("#FF262626");
    public static final int LIGHT_WHITE = Color.parseColor("#FFF2F2F2");
    public static final int LIGHT_FRONTFACE = Color.parseColor("#FFFFFFFF");
    public static int card_frontface_bg = LIGHT_FRONTFACE;
    public static String fontPath = "fonts/cards";

    // screen and cards, set when a game screen starts
    public static int screenW, screenH;
    public static int cardWidthPX, cardHeightPX;
    public static float dpi;
    public static float borderMargin;
    public static float cardsVertGap;
    public static float humanCardsGap;
    public static int humanPlayerY, topPlayerY;
    public static int middleKarroX, middleKupX, middleMacX, middleSpathiX;
    // target of the card that is moving in Shtatat, as a translation
    public static int CARD_X, CARD_Y;

    // animation durations in ms
    public static long shperndaNjeLeterDuration = 300;
    public static long delayBetweenCards = 20;
    public static long dealCardAnimOfsetDuration = 20;
    public static long hidhNjeLeterDuration = 500;

    // score rows of the match and the running totals of the four seats
    public static ArrayList<ScoreItem> scoreItemsList = new ArrayList<>();
    public static int p1_score, p2_score, p3_score, p4_score;

    // activity life cycle
    public static boolean activityOnHold = false;
    public static Runnable mRunnable;
    public static ActivityCallback onResume, onPause;
    public static Callback nextGameCallback;
    public static LeaderBoardCallback leaderBoardCallback;

    // ads
    public static boolean showAds = true;
    public static InterstitialAd interstitialAd;
    public static RewardedAd rewardedAd;

    public static class ScoreItem {
        public String kati, loja, p1, p2, p3, p4;
    }
}
