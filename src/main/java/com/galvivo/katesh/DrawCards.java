/*
 * Renders playing-card faces into bitmaps on the fly, using the glyphs of the shared typeface in
 * font as suit and rank symbols. drawCardFrontFace picks a glyph, colour and size from the card's
 * lulja and vlera, paints the rounded bordered background through drawCardFrontfaceBg, then writes
 * a rank and a small suit glyph near the top-left corner and a large suit glyph at the bottom
 * centre, and hands the bitmap to the card's view. drawCardBackFace paints a single centred glyph
 * and sets the result as a view's background. Both read card pixel sizes and the current
 * front-face colour from Variables, so those must be set before drawing.
 */
package com.galvivo.katesh;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.galvivo.katesh.cards.Card;
import com.galvivo.katesh.cards.Lulja;
import com.galvivo.katesh.cards.Vlera;

public class DrawCards {

	/**
	 * Base text size that every glyph size here is scaled from, such as 0.78 of it for KUP.
	 */
	public static float FONT_SIZE = 100;
	public static Typeface font;
	public static DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * Fraction of the card width used as corner radius, so a 200 px wide card gets a 16 px radius.
	 */
	private static final double CORNER_RADIUS_COEFFICIENT = 0.08;

	//ngjyrat
	private static final int LIGHT_RED = Color.parseColor("#ffa0a0");
	private static final int RED = Color.parseColor("#ff0000");
	private static final int BLACK = Color.parseColor("#0f0f0f");

	public static void drawCardFrontFace(Card c) {

		String value = "", luljaVlera = "";
		int textColor = BLACK;
		float suitTextSize;

		// Rank text is under half the base size, for example 100 / 2.2 ≈ 45.5.
		float cardValueTextSize = (float) (FONT_SIZE / 2.2);

		float x;
		float y;

		switch (c.lulja) {
			case KARRO:
				textColor = RED;
				suitTextSize = FONT_SIZE;
				luljaVlera = "[";

				// On the dark front-face background the red suits switch to a lighter red so they
				// stay visible; the black suits switch to LIGHT_WHITE the same way.
				if (Variables.card_frontface_bg == Variables.DARK_BLACK)
					textColor = LIGHT_RED;

				break;

			case KUP:
				textColor = RED;
				suitTextSize = (float) (FONT_SIZE * 0.78);
				luljaVlera = "{";
				if (Variables.card_frontface_bg == Variables.DARK_BLACK)
					textColor = LIGHT_RED;

				break;

			case SPATHI:
				textColor = BLACK;
				if (Variables.card_frontface_bg == Variables.DARK_BLACK)
					textColor = Variables.LIGHT_WHITE;

				suitTextSize = (float) (FONT_SIZE * 0.87);
				luljaVlera = "]";

				break;

			case MAC:
				suitTextSize = FONT_SIZE;
				luljaVlera = "}";
				textColor = BLACK;

				if (Variables.card_frontface_bg == Variables.DARK_BLACK) {
					textColor = Variables.LIGHT_WHITE;
				}

				break;

			default:
				suitTextSize = 10;
				textColor = 0;
				break;
		}

		switch (c.vlera) {
			case AS:
				value = "A";
				break;

			case DHJETE:
				value = ":";
				break;

			case CUP:
				value = "Q";

				break;

			case FANT:
				value = "J";
				break;

			case DERR:
				value = "K";
				break;

			default:
				// Other ranks are shown as a number derived from rendi, so rendi 0 prints "2".
				value = "" + (c.rendi + 2);
				break;
		}

		Bitmap cardFrontFace = Bitmap.createBitmap(Variables.cardWidthPX,
				Variables.cardHeightPX, Bitmap.Config.ARGB_8888);
		Canvas canvasFrontFace = new Canvas(cardFrontFace);

		drawCardFrontfaceBg(canvasFrontFace);

		Paint textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setTypeface(font);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(cardValueTextSize);

		// cardWidthPX is an int, so this is integer division: a 123 px card puts the corner glyphs
		// at x = 24.
		x = Variables.cardWidthPX / 5;
		y = (float) (Variables.cardHeightPX / 3.4);

		canvasFrontFace.drawText(value, x, y, textPaint);// value

		textPaint.setTextSize((float) (cardValueTextSize * 0.8));

		x = Variables.cardWidthPX / 5;
		y = (float) (Variables.cardHeightPX / 1.9);

		canvasFrontFace.drawText(luljaVlera, x, y, textPaint);// lulja

		x = cardFrontFace.getWidth() / 2.0F;
		y = (float) (Variables.cardHeightPX / 1.07);
		// This one combination swaps the large bottom glyph for a different character, drawn
		// slightly bigger.
		if (c.lulja == Lulja.MAC && c.vlera == Vlera.AS) {
			y = (float) (Variables.cardHeightPX / 1.07);
			suitTextSize = (float) (FONT_SIZE * 1.1);
			luljaVlera = "\\";
		}
		textPaint.setTextSize(suitTextSize);
		canvasFrontFace.drawText(luljaVlera, x, y, textPaint);// tjetra lulja

		c.cardView.setImageBitmap(cardFrontFace);
	}

	private static void drawCardFrontfaceBg(Canvas canvasFrontFace) {

		// The outer shape is filled in the border colour first and the inner shape drawn over it,
		// inset by border_width on every side with its radius reduced by the same amount so the
		// visible border keeps an even width; radius 16 with border 2 gives an inner radius of 14.
		float radious = (float) (Variables.cardWidthPX * CORNER_RADIUS_COEFFICIENT);

		final float border_width = App.getRes().getDimension(R.dimen.card_border_width);

		int border_color = App.getRes().getColor(R.color.card_border);

		if (Variables.card_frontface_bg == Variables.DARK_BLACK)
			border_color = Variables.LIGHT_WHITE;

		Paint paintFrontFace = new Paint();
		paintFrontFace.setStyle(Paint.Style.FILL);

		paintFrontFace.setColor(border_color);
		paintFrontFace.setAntiAlias(true);
		canvasFrontFace.drawRoundRect(new RectF(0, 0, canvasFrontFace
						.getWidth(), canvasFrontFace.getHeight()), radious, radious,
				paintFrontFace);

		paintFrontFace.setColor(Variables.card_frontface_bg);
		canvasFrontFace.drawRoundRect(new RectF(border_width, border_width,
						canvasFrontFace.getWidth() - border_width, canvasFrontFace
								.getHeight()
								- border_width), radious - border_width,
				radious - border_width, paintFrontFace);
	}

	public static void drawCardBackFace(View cardBackFace) {

		// The bitmap takes the view's current size, so the view must already be laid out;
		// Bitmap.createBitmap rejects a width or height of zero.
		Bitmap cardBackFaceBitmap = Bitmap.createBitmap(
				cardBackFace.getWidth(), cardBackFace.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvasCardBackFace = new Canvas(cardBackFaceBitmap);
		Paint paintBackFace = new Paint();

		paintBackFace.setColor(Color.argb(255, 240, 240, 240));
		paintBackFace.setTypeface(font);
		paintBackFace.setAntiAlias(true);
		paintBackFace.setTextAlign(Paint.Align.CENTER);

		paintBackFace.setStrokeWidth(1.0f * Variables.dpi);
		paintBackFace.setStyle(Paint.Style.STROKE);
		paintBackFace.setColor(Color.argb(255, 19, 45, 102));

		String text = "#";

		paintBackFace.setTextSize((float) (FONT_SIZE * 1.65));

		paintBackFace.setStrokeWidth(0f);

		Rect bounds = new Rect();
		paintBackFace.getTextBounds(text, 0, 1, bounds);

		paintBackFace.setStyle(Paint.Style.FILL);

		float x1 = Variables.cardWidthPX / 2;
		// Puts the baseline so the glyph's measured height sits centred vertically: with a 300 px
		// card and a 100 px glyph the baseline is at 200.
		float y1 = Variables.cardHeightPX
				- ((Variables.cardHeightPX - bounds.height()) / 2);
		canvasCardBackFace.drawText(text, x1, y1, paintBackFace);

		// Allow the view to draw on top
		cardBackFace.draw(canvasCardBackFace);
		// The view's own content is drawn over the glyph first, and the combined bitmap then
		// becomes its background.
		cardBackFace.setBackground(new BitmapDrawable(App.getRes(), cardBackFaceBitmap));
	}
}
