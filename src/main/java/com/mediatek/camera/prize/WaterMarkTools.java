/*
 * Builds camera watermark images: it scales a vector logo, draws newline-separated text rows in
 * white with a drop shadow beside or below it, and returns a transparent ARGB bitmap sized from
 * the picture width. The public getBitmap picks one of three layout methods from FeatureSwitcher
 * flags and the resource id. updateWaterFile then passes that bitmap through convertRGBToNV21 to
 * get NV21 plus an alpha plane, writes the bytes to a fixed file and returns the size.
 * addFrameWatermark instead decodes a JPEG, adds a white band below it with brand, time, location
 * and camera-info text, a divider and an optional logo, and re-encodes it. The layout methods
 * write the shared static fields SHADOW_HEIGHT and SINGLE_LINE_HEIGHT on every call, so some
 * values carry over from the previous call.
 */
package com.mediatek.camera.prize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.util.Size;

import com.mediatek.camera.R;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class WaterMarkTools {
    private static final String TAG = "WaterMarkTools";

    /**
     * Read once when the class loads. All three layout methods divide pictureWidth by it to get
     * the logo height or width, so it must be non-zero.
     */
    private static final int WATER_ZOOM_VALUE = FeatureSwitcher.getWatermarkZoomValue();

    /**
     * Shadow offset in pixels along both x and y. The same number of rows is added below the
     * bitmap so the shadow under the last row has room. The two-row branches of getBitmap and
     * getBitmapForLava do not assign it, so they reuse whatever the previous call left (6 at
     * start). Every value assigned here is even, so an even bitmap height stays even.
     */
    private static int SHADOW_HEIGHT = 6;

    /**
     * Largest share of the logo height that one text row may take. Each layout method resets it at
     * entry, from whether a typeface was passed.
     */
    private static float SINGLE_LINE_HEIGHT = 0.65f;

    /**
     * Positions in the keyVal array read by addFrameWatermark. That array needs at least four
     * entries.
     */
    public static int WATER_INDEX_BRAND = 0;
    public static int WATER_INDEX_TIME = 1;
    public static int WATER_INDEX_LOCATION = 2;
    public static int WATER_INDEX_CAMINFO = 3;

    // Binary search for the largest text size whose line height stays below textHeight.
    private static int updatePaintTextSize(Paint paint, int textHeight) {
        // Candidate sizes run from 8 to 350. If no size fits, fittingSize keeps its start value, so
        // 20 is returned and set.
        int left = 8;
        int right = 350;
        int fittingSize = 20;
        int steps = 0;
        while (left <= right) {
            // Midpoint probe. The first probe is (8 + 350) / 2 = 179. The range holds 343 sizes,
            // so the loop runs at most 9 times.
            int textSizeNew = (left + right) / 2;
            paint.setTextSize(textSizeNew);
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Ascent is negative, so this is the full line height. Because the test is a strict
            // less-than, a size whose height equals textHeight is rejected.
            int currentHeight = fm.descent - fm.ascent;
            if (currentHeight < textHeight) {
                left = textSizeNew + 1;
                fittingSize = textSizeNew;
            } else {
                right = textSizeNew - 1;
            }
            steps++;
            Log.d(TAG, "updatePaintTextSize x=" + steps);
        }
        // The paint is left set to the chosen size. Callers rely on this side effect, and
        // addFrameWatermark ignores the returned value.
        paint.setTextSize(fittingSize);
        return fittingSize;
    }

    /**
     * Returns the width in pixels of the widest row, truncated to an int. Each row is measured
     * with a "." appended, which adds a small trailing allowance. A null or empty array gives 0.
     */
    private static int measureMaxText(Paint paint, String[] rowStr) {
        int textLenMax = 0;
        if (rowStr == null || rowStr.length <= 0) {
            return 0;
        }

        for (String str : rowStr) {
            float textlen = paint.measureText(str + ".");
            if (textlen > textLenMax) {
                textLenMax = (int) textlen;
            }
        }
        return textLenMax;
    }

    /**
     * Default layout: the logo is stretched to the text block height on the left, and all rows are
     * stacked to its right after a gap of one eighth of that height. It returns a logo-only bitmap
     * when there are no rows.
     */
    private static Bitmap getBitmap(VectorDrawable drawable, int pictureWidth, String text,
            Typeface typeface, Drawable logo) {
        // A typeface gives rows of half the height, the default font 0.65 of it.
        if (null != typeface) {
            SINGLE_LINE_HEIGHT = 0.5f;
        } else {
            SINGLE_LINE_HEIGHT = 0.65f;
        }
        int intrinsicWidth, intrinsicHeight;
        int height;
        String[] rowStr = null;
        if (text != null) {
            rowStr = text.split("\n");
        }

        // The logo counts as wide when its aspect ratio exceeds 1.2. Its target height is
        // pictureWidth / WATER_ZOOM_VALUE and its width is capped at a third of the picture.
        // Example: pictureWidth 4000 with a zoom value of 40 gives height 100. A 300x100 drawable
        // then wants width 300, which is under the 1333 cap, so it keeps 300x100.
        if (drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight() * 1.2) {
            height = pictureWidth / WATER_ZOOM_VALUE;
            float textureWidth = height;
            float scale = (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
            float expectLogoWidth = textureWidth * scale;
            intrinsicWidth = pictureWidth / 3;
            // The scaled logo would be wider than a third of the picture, so the width is pinned
            // at that third and the height is shrunk by the same ratio to keep the aspect ratio.
            if (expectLogoWidth > intrinsicWidth) {
               float expectLogoHeigth = drawable.getIntrinsicHeight()
                       * ((float) intrinsicWidth / drawable.getIntrinsicWidth());
               intrinsicHeight = (int) expectLogoHeigth;
            } else {
                float zoom = textureWidth / drawable.getIntrinsicHeight();
                float drawableWidth = zoom * drawable.getIntrinsicWidth();
                intrinsicWidth = (int) drawableWidth;
                intrinsicHeight = height;
            }
        } else {
            // For a narrow or tall logo the width is fixed and the height follows the aspect
            // ratio. Example: 4000 / 40 gives width 100, and an 80x120 drawable scales by 1.25 to
            // height 150.
            intrinsicWidth = pictureWidth / WATER_ZOOM_VALUE;
            float zoom = (float) intrinsicWidth / drawable.getIntrinsicWidth();
            float drawableHeight = zoom * drawable.getIntrinsicHeight();
            intrinsicHeight = (int) drawableHeight;
        }

        // split drops trailing empty strings. So an array of length 0 occurs for null text and
        // also for text made only of newlines. An empty string gives one empty row instead.
        if (rowStr == null || rowStr.length < 1) {
            // Both sides are rounded up to even so that convertRGBToNV21 always gets whole 2x2
            // chroma blocks.
            if (intrinsicWidth % 2 != 0) {
                intrinsicWidth = intrinsicWidth + 1;
            }
            if (intrinsicHeight % 2 != 0) {
                intrinsicHeight = intrinsicHeight + 1;
            }
            Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
                                                Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);
            if (logo != null) {
                logo.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                logo.draw(canvas);
            }
            drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            drawable.draw(canvas);
            return bitmap;
        }

        // From here on, height is the logo height, which also serves as the height of the whole
        // text block. textHeight is used only as the horizontal gap between logo and text, not as
        // a row height.
        height = intrinsicHeight;
        int textHeight = height / 8;
        int textHeight1;
        int textHeight2;
        // With a custom typeface and several rows, the first row gets about 5% more than an equal
        // share and the other rows split what remains. Example: height 100 and 3 rows gives
        // lineHeight 33, first row 34, and the others (100 - 34) / 2 = 33. Without a typeface each
        // row gets 100 / 3 = 33.
        if (rowStr.length > 1 && typeface != null) {
            int lineHeight = height / rowStr.length;
            textHeight1 = lineHeight + (lineHeight / 20);
            textHeight2 = (height - textHeight1) / (rowStr.length - 1);
        } else {
            textHeight1 = height / rowStr.length;
            textHeight2 = textHeight1;
        }

        // This cap mainly affects a single row. Height 100 with one row gives 100, which is capped
        // to 65 with the default font or 50 with a typeface. textHeight1 is not capped.
        if (textHeight2 > (SINGLE_LINE_HEIGHT * height)) {
            textHeight2 = (int) (SINGLE_LINE_HEIGHT * height);
        }

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // Blur radius and shadow offset depend on the row count: 8 for one row, 5 for two rows, 2
        // for more. 0x99000000 is black at partial alpha.
        if (rowStr.length == 1) {
            SHADOW_HEIGHT = 8;
            paint.setShadowLayer(8.0f, SHADOW_HEIGHT, SHADOW_HEIGHT, 0x99000000);
        } else if (rowStr.length == 2) {
            paint.setShadowLayer(5.0f, SHADOW_HEIGHT, SHADOW_HEIGHT, 0x99000000);
        } else {
            SHADOW_HEIGHT = 2;
            paint.setShadowLayer(2.0f, SHADOW_HEIGHT, SHADOW_HEIGHT, 0x99000000);
        }

        if (typeface != null) {
            paint.setTypeface(typeface);
        } else {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        }

        // paint is now sized to the later-row height. Without a typeface it draws every row. With
        // a typeface it draws every row except the first.
        int textSize = updatePaintTextSize(paint, textHeight2);
        int firstLineTextSize = textSize;

        Paint paintR0 = paint;
        // The copy keeps the colour, shadow and typeface and is re-fitted to the larger first-row
        // height. The inner typeface check is always true here.
        if (rowStr.length > 1 && typeface != null) {
            Paint paintR1 = new Paint(paint);
            if (typeface != null) {
                paintR1.setTypeface(typeface);
            }
            firstLineTextSize = updatePaintTextSize(paintR1, textHeight1);
            paintR0 = paintR1;
        }

        Log.d(TAG, "drawbitmap textsize=" + textSize + " textHeight="
            + textHeight2 + " firstLineTextSize=" + firstLineTextSize + " firstLineHeight=" + textHeight1);

        // Width is logo plus gap plus the widest row, measured with the first-row paint because it
        // has the larger size. This measurement happens before the first row is trimmed below.
        int bitmapWidth = intrinsicWidth + textHeight + measureMaxText(paintR0, rowStr);
        if (bitmapWidth % 2 != 0) {
            bitmapWidth = bitmapWidth + 1;
        }
        if (height % 2 != 0) {
            height = height + 1;
        }

        // SHADOW_HEIGHT extra rows leave room for the shadow offset under the last text row.
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, height + SHADOW_HEIGHT,
                                            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        // The logo is drawn only when the logo switch is on and the Lava style is off. Otherwise
        // intrinsicWidth becomes 1, which moves the text start to 1 + textHeight.
        if (FeatureSwitcher.isWatermarkWithLogo() && !FeatureSwitcher.isLavaWaterMark()) {
            if (logo != null) {
                // The optional logo is drawn first so the vector drawable lands on top of it. Both
                // are stretched to the even-rounded height.
                logo.setBounds(0, 0, intrinsicWidth, height);
                logo.draw(canvas);
            }
            drawable.setBounds(0, 0, intrinsicWidth, height);
            drawable.draw(canvas);
        } else {
            intrinsicWidth = 1;
        }

        // A first row longer than 18 characters loses one trailing character per pass until logo
        // width + 0.65 x height + text width fits within pictureWidth. The loop runs only from the
        // length down to 16, so the row never drops below 15 characters. Example: a 20-character
        // row can lose at most 5 characters. The width is measured with paint, not paintR0.
        if (rowStr.length > 0 && rowStr[0].length() > 18) {
            Log.i(TAG, "start cut str=" + rowStr[0]);
            float retStingH = height * 0.65f;
            for (int i = rowStr[0].length(); i > 15; i--) {
                if (intrinsicWidth + retStingH + paint.measureText(rowStr[0]) < pictureWidth) {
                    break;
                }
                rowStr[0] = rowStr[0].substring(0, rowStr[0].length() - 1);
            }
            Log.i(TAG, "end cut str=" + rowStr[0]);
        }

        // The baseline centres the font's top-to-bottom box in a row of textHeight2, then lifts it
        // by 1/20 of the row. Later rows step down by textHeight2 minus that lift. Example:
        // textHeight2 65 gives a lift and step reduction of 3.
        if (typeface == null) {
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            int baseline = textHeight2 / 2 + Math.abs(fm.bottom - fm.top) / 2 - fm.bottom;
            int adjustHeight = textHeight2 / 20;
            baseline -= adjustHeight;
            int offset = 0;
            if (rowStr.length == 1) {
                // A single capped row sits in the vertical middle. Example: height 100 gives 100 x
                // 0.35 / 2 = 17.5, truncated to 17, so the 65-pixel row spans roughly 17 to 82.
                offset = (int) (height * ((1f - SINGLE_LINE_HEIGHT) / 2f));
            }

            for (int k = 0; k < rowStr.length; k++) {
                canvas.drawText(rowStr[k], intrinsicWidth + textHeight, baseline + offset, paint);
                baseline += textHeight2 - adjustHeight;
            }
        } else {
            // The first row is centred in textHeight1 using paintR0 metrics, and later rows are
            // centred in textHeight2. Every row advances by its own height plus textHeight2 / 60,
            // and the lift here is 1/30 of the row. With one row, paintR0 is paint but the row is
            // centred in the full uncapped height.
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            Paint.FontMetricsInt fmR1 = paintR0.getFontMetricsInt();
            int baseline0 = textHeight2 / 2 + Math.abs(fm.bottom - fm.top) / 2 - fm.bottom;
            int baseline1 = textHeight1 / 2 + Math.abs(fmR1.bottom - fmR1.top) / 2 - fmR1.bottom;

            int adjustHeight = textHeight2 / 30;
            baseline0 -= adjustHeight;
            baseline1 -= adjustHeight;
            int offsetLastLine = 0;
            for (int k = 0; k < rowStr.length; k++) {
                if (k == 0) {
                    canvas.drawText(rowStr[k], intrinsicWidth + textHeight, baseline1
                        + offsetLastLine, paintR0);
                    offsetLastLine += textHeight1 + textHeight2 / 60;
                } else {
                    canvas.drawText(rowStr[k], intrinsicWidth + textHeight, baseline0
                        + offsetLastLine, paint);
                    offsetLastLine += textHeight2 + textHeight2 / 60;
                }
            }
        }
        return bitmap;
    }

    /**
     * Lava layout: the logo is drawn only when hasLogo is true. The first row sits right of the
     * logo and later rows start at x = 0 beneath it. Row height is 1.09 times the logo height,
     * with a gap of one sixth of a row between rows.
     */
    private static Bitmap getBitmapForLava(VectorDrawable drawable, int pictureWidth, String text,
            Typeface typeface, Drawable logo, boolean hasLogo) {
        if (null != typeface) {
            SINGLE_LINE_HEIGHT = 0.5f;
        } else {
            SINGLE_LINE_HEIGHT = 0.65f;
        }
        // Both start at 0 because, without a logo, they stay 0 and still feed the width, trimming
        // and drawing positions below.
        int intrinsicWidth = 0, intrinsicHeight = 0;
        int height;
        String[] rowStr = null;
        if (text != null) {
            rowStr = text.split("\n");
        }
        if (hasLogo) {
            if (drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight() * 1.2) {
                height = pictureWidth / WATER_ZOOM_VALUE;
                float textureWidth = height;
                float scale = (float) drawable.getIntrinsicWidth()
                        / (float) drawable.getIntrinsicHeight();
                float expectLogoWidth = textureWidth * scale;
                intrinsicWidth = pictureWidth / 3;
                if (expectLogoWidth > intrinsicWidth) {
                    float expectLogoHeigth = drawable.getIntrinsicHeight()
                            * ((float) intrinsicWidth / drawable.getIntrinsicWidth());
                    intrinsicHeight = (int) expectLogoHeigth;
                } else {
                    float zoom = textureWidth / drawable.getIntrinsicHeight();
                    float drawableWidth = zoom * drawable.getIntrinsicWidth();
                    intrinsicWidth = (int) drawableWidth;
                    intrinsicHeight = height;
                }
            } else {
                intrinsicWidth = pictureWidth / WATER_ZOOM_VALUE;
                float zoom = (float) intrinsicWidth / drawable.getIntrinsicWidth();
                float drawableHeight = zoom * drawable.getIntrinsicHeight();
                intrinsicHeight = (int) drawableHeight;
            }
        }

        // This logo-only bitmap has exactly the scaled logo size. Unlike getBitmap, it does no
        // rounding to even here.
        if ((rowStr == null || rowStr.length < 1) && hasLogo) {
            Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
                                                Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);
            if (logo != null) {
                logo.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                logo.draw(canvas);
            }
            drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            drawable.draw(canvas);
            return bitmap;
        }
        // Without text or logo there is nothing to draw.
        if (rowStr == null || rowStr.length < 1) {
            return null;
        }

        // Without a logo the block height comes straight from the picture width, just as the logo
        // height would.
        if (hasLogo) {
            height = intrinsicHeight;
        } else {
            height = pictureWidth / WATER_ZOOM_VALUE;
        }
        int MARGIN = 0;
        int PADDING = 0;
        // Example: height 100 gives textHeight 109 and MARGIN 109 / 6 = 18. Three rows then need
        // 109 x 3 + 2 x 18 = 363 pixels, which is rounded up to 364.
        int textHeight = (int) (height * 1.09f);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        if (rowStr.length == 1) {
            SHADOW_HEIGHT = 8;
            paint.setShadowLayer(8.0f, SHADOW_HEIGHT, SHADOW_HEIGHT, 0x99000000);
        } else if (rowStr.length == 2) {
            paint.setShadowLayer(5.0f, SHADOW_HEIGHT, SHADOW_HEIGHT, 0x99000000);
        } else {
            SHADOW_HEIGHT = 2;
            paint.setShadowLayer(2.0f, SHADOW_HEIGHT, SHADOW_HEIGHT, 0x99000000);
        }

        if (typeface != null) {
            paint.setTypeface(typeface);
        } else {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        }

        int textSize = updatePaintTextSize(paint, textHeight);
        int firstLineTextSize = textSize;

        Paint paintR0 = paint;
        // Both paints are fitted to the same textHeight, so the first row ends up the same size as
        // the others. paintR0 only adds a separate Paint object.
        if (rowStr.length > 1 && typeface != null) {
            Paint paintR1 = new Paint(paint);
            if (typeface != null) {
                paintR1.setTypeface(typeface);
            }
            firstLineTextSize = updatePaintTextSize(paintR1, textHeight);
            paintR0 = paintR1;
        }

        Log.d(TAG, "drawbitmap textsize=" + textSize + " textHeight=" + textHeight
            + " firstLineTextSize=" + firstLineTextSize + " firstLineHeight=" + textHeight);
        // measureMaxText never returns a negative value, so this always equals logo width plus the
        // widest row. Rows after the first start at x = 0, so they fit within that width.
        int bitmapWidth = Math.max(intrinsicWidth, measureMaxText(paintR0, rowStr)
            + intrinsicWidth);
        MARGIN = textHeight / 6;
        int bitmapHeight = textHeight * rowStr.length + (rowStr.length - 1) * MARGIN
            + PADDING;

        if (bitmapWidth % 2 != 0) {
            bitmapWidth = bitmapWidth + 1;
        }
        if (bitmapHeight % 2 != 0) {
            bitmapHeight = bitmapHeight + 1;
        }

        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight + SHADOW_HEIGHT,
                                            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        // The logo keeps its own scaled size here rather than being stretched to the text height.
        // Without it, the first row starts at x = 1.
        if (FeatureSwitcher.isWatermarkWithLogo() && hasLogo) {
            if (logo != null) {
                logo.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                logo.draw(canvas);
            }
            drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            drawable.draw(canvas);
        } else {
            intrinsicWidth = 1;
        }

        if (rowStr.length > 0 && rowStr[0].length() > 18) {
            // Without a logo, intrinsicHeight is 0, so the fit test reduces to 1 + text width <
            // pictureWidth. The 15-character floor still applies.
            float retStingH = intrinsicHeight * 0.65f;
            Log.i(TAG, "start cut str=" + rowStr[0]);
            for (int i = rowStr[0].length(); i > 15; i--) {
                if (intrinsicWidth + retStingH + paint.measureText(rowStr[0]) < pictureWidth) {
                    break;
                }
                rowStr[0] = rowStr[0].substring(0, rowStr[0].length() - 1);
            }
            Log.i(TAG, "end cut str=" + rowStr[0]);
        }

        // Every row is centred in a textHeight row with no lift, and rows are spaced textHeight +
        // MARGIN apart. Only the first row is indented by the logo width.
        if (typeface == null) {
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            int baseline = textHeight / 2 + Math.abs(fm.bottom - fm.top) / 2 - fm.bottom;
            int offset = 0;
            for (int k = 0; k < rowStr.length; k++) {
                if (k == 0) {
                    canvas.drawText(rowStr[k], intrinsicWidth, baseline + offset, paint);
                } else {
                    canvas.drawText(rowStr[k], 0, baseline + offset, paint);
                }
                offset += textHeight + MARGIN;
            }
        } else {
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            Paint.FontMetricsInt fmR1 = paintR0.getFontMetricsInt();
            int baseline0 = textHeight / 2 + Math.abs(fm.bottom - fm.top) / 2 - fm.bottom;
            int baseline1 = textHeight / 2 + Math.abs(fmR1.bottom - fmR1.top) / 2 - fmR1.bottom;

            int offsetLastLine = 0;
            for (int k = 0; k < rowStr.length; k++) {
                if (k == 0) {
                    canvas.drawText(rowStr[k], intrinsicWidth, baseline1 + offsetLastLine, paintR0);
                } else {
                    canvas.drawText(rowStr[k], 0, baseline0 + offsetLastLine, paint);
                }
                offsetLastLine += textHeight + MARGIN;
            }
        }

        return bitmap;
    }

    /**
     * Layout for the WT style. A marker token in the first row, not a resource id, decides whether
     * the logo is drawn. The rows are then laid out as in getBitmapForLava, but each row is 1.2
     * times the block height.
     */
    private static Bitmap getBitmapForWT(VectorDrawable drawable, int pictureWidth, String text,
                                         Typeface typeface, Drawable logo) {
        if (null != typeface) {
            SINGLE_LINE_HEIGHT = 0.5f;
        } else {
            SINGLE_LINE_HEIGHT = 0.65f;
        }
        int intrinsicWidth = 0, intrinsicHeight = 0;
        int height;
        String[] rowStr = null;
        if (text != null) {
            rowStr = text.split("\n");
        }
        boolean hasBrandLogo = false;
        // When the marker is present, it is replaced by a single space so its place in the row
        // stays blank next to the logo. Only the first row is checked.
        if (rowStr != null && rowStr.length > 0 && rowStr[0].contains("water_modele_wt")) {
            hasBrandLogo = true;
            rowStr[0] = rowStr[0].replace("water_modele_wt", " ");
        }
        if (hasBrandLogo) {
            if (drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight() * 1.2) {
                height = pictureWidth / WATER_ZOOM_VALUE;
                float textureWidth = height;
                float scale = (float) drawable.getIntrinsicWidth()
                        / (float) drawable.getIntrinsicHeight();
                float expectLogoWidth = textureWidth * scale;
                intrinsicWidth = pictureWidth / 3;
                if (expectLogoWidth > intrinsicWidth) {
                    float expectLogoHeigth = drawable.getIntrinsicHeight()
                            * ((float) intrinsicWidth / drawable.getIntrinsicWidth());
                    intrinsicHeight = (int) expectLogoHeigth;
                } else {
                    float zoom = textureWidth / drawable.getIntrinsicHeight();
                    float drawableWidth = zoom * drawable.getIntrinsicWidth();
                    intrinsicWidth = (int) drawableWidth;
                    intrinsicHeight = height;
                }
            } else {
                intrinsicWidth = pictureWidth / WATER_ZOOM_VALUE;
                float zoom = (float) intrinsicWidth / drawable.getIntrinsicWidth();
                float drawableHeight = zoom * drawable.getIntrinsicHeight();
                intrinsicHeight = (int) drawableHeight;
            }
        }

        if ((rowStr == null || rowStr.length < 1) && hasBrandLogo) {
            Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);
            if (logo != null) {
                logo.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                logo.draw(canvas);
            }
            drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            drawable.draw(canvas);
            return bitmap;
        }
        // Without text or logo there is nothing to draw.
        if (rowStr == null || rowStr.length < 1) {
            return null;
        }

        if (hasBrandLogo) {
            height = intrinsicHeight;
        } else {
            height = pictureWidth / WATER_ZOOM_VALUE;
        }
        int MARGIN = 0;
        int PADDING = 0;
        // Example: height 100 gives rows of 120 with a MARGIN of 20, so two rows need 260 pixels
        // plus the shadow.
        int textHeight = (int) (height * 1.2f);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // Unlike the other layouts, every branch sets SHADOW_HEIGHT: 4 for one or two rows and 2
        // for more. So this layout never inherits it from the previous call.
        if (rowStr.length == 1) {
            SHADOW_HEIGHT = 4;
            paint.setShadowLayer(8.0f, SHADOW_HEIGHT, SHADOW_HEIGHT, 0x99000000);
        } else if (rowStr.length == 2) {
            SHADOW_HEIGHT = 4;
            paint.setShadowLayer(5.0f, SHADOW_HEIGHT, SHADOW_HEIGHT, 0x99000000);
        } else {
            SHADOW_HEIGHT = 2;
            paint.setShadowLayer(2.0f, SHADOW_HEIGHT, SHADOW_HEIGHT, 0x99000000);
        }

        if (typeface != null) {
            paint.setTypeface(typeface);
        } else {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        }

        int textSize = updatePaintTextSize(paint, textHeight);
        int firstLineTextSize = textSize;

        Paint paintR0 = paint;
        if (rowStr.length > 1 && typeface != null) {
            Paint paintR1 = new Paint(paint);
            if (typeface != null) {
                paintR1.setTypeface(typeface);
            }
            firstLineTextSize = updatePaintTextSize(paintR1, textHeight);
            paintR0 = paintR1;
        }

        Log.d(TAG, "drawbitmap textsize=" + textSize + " textHeight=" + textHeight
                + " firstLineTextSize=" + firstLineTextSize + " firstLineHeight=" + textHeight);
        int bitmapWidth = Math.max(intrinsicWidth, measureMaxText(paintR0, rowStr)
                + intrinsicWidth);
        MARGIN = textHeight / 6;
        int bitmapHeight = textHeight * rowStr.length + (rowStr.length - 1) * MARGIN
                + PADDING;

        if (bitmapWidth % 2 != 0) {
            bitmapWidth = bitmapWidth + 1;
        }
        if (bitmapHeight % 2 != 0) {
            bitmapHeight = bitmapHeight + 1;
        }

        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight + SHADOW_HEIGHT,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        if (FeatureSwitcher.isWatermarkWithLogo() && hasBrandLogo) {
            if (logo != null) {
                logo.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                logo.draw(canvas);
            }
            drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            drawable.draw(canvas);
        } else {
            intrinsicWidth = 1;
        }

        if (rowStr.length > 0 && rowStr[0].length() > 18) {
            float retStingH = intrinsicHeight * 0.65f;
            Log.i(TAG, "start cut str=" + rowStr[0]);
            for (int i = rowStr[0].length(); i > 15; i--) {
                if (intrinsicWidth + retStingH + paint.measureText(rowStr[0]) < pictureWidth) {
                    break;
                }
                rowStr[0] = rowStr[0].substring(0, rowStr[0].length() - 1);
            }
            Log.i(TAG, "end cut str=" + rowStr[0]);
        }

        if (typeface == null) {
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // The baseline uses a third of the row instead of half, which places text higher in
            // the row. With a logo, the offset adds height x (1 - SINGLE_LINE_HEIGHT) / 2, for
            // example 17 for height 100. Without a logo it scales the font box height by the same
            // factor.
            int baseline = textHeight / 3 + Math.abs(fm.bottom - fm.top) / 2 - fm.bottom;
            int offset = 0;
            if (hasBrandLogo) {
                offset = (int) (height * ((1f - SINGLE_LINE_HEIGHT) / 2f));
            } else {
                offset = (int)(Math.abs(fm.bottom - fm.top) * ((1f - SINGLE_LINE_HEIGHT) / 2f));
            }
            for (int k = 0; k < rowStr.length; k++) {
                if (k == 0) {
                    canvas.drawText(rowStr[k], intrinsicWidth, baseline + offset, paint);
                } else {
                    canvas.drawText(rowStr[k], 0, baseline + offset, paint);
                }
                offset += textHeight + MARGIN;
            }
        } else {
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            Paint.FontMetricsInt fmR1 = paintR0.getFontMetricsInt();
            int baseline0 = textHeight / 2 + Math.abs(fm.bottom - fm.top) / 2 - fm.bottom;
            int baseline1 = textHeight / 2 + Math.abs(fmR1.bottom - fmR1.top) / 2 - fmR1.bottom;

            int offsetLastLine = 0;
            for (int k = 0; k < rowStr.length; k++) {
                if (k == 0) {
                    canvas.drawText(rowStr[k], intrinsicWidth, baseline1 + offsetLastLine, paintR0);
                } else {
                    canvas.drawText(rowStr[k], 0, baseline0 + offsetLastLine, paint);
                }
                offsetLastLine += textHeight + MARGIN;
            }
        }

        return bitmap;
    }

    /**
     * Resolves the resource and picks a layout. A BitmapDrawable's own bitmap is returned as is,
     * ignoring text and pictureWidth. Any other drawable type, or a lookup exception, gives null.
     */
    public static Bitmap getBitmap(Context context, int resId, int pictureWidth, String text,
            Typeface typeface, Drawable logo) {
        Drawable drawable;
        try {
            drawable = ContextCompat.getDrawable(context, resId);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "getBitmap resource error");
            return null;
        }

        Bitmap result = null;
        if ((drawable instanceof BitmapDrawable)) {
            result = ((BitmapDrawable) drawable).getBitmap();
        } else if ((drawable instanceof VectorDrawable)) {
            if (FeatureSwitcher.isSupportSelfdefWater()) {
                if (FeatureSwitcher.isLavaWaterMark()) {
                    // hasLogo is true only when the resource is the Lava top watermark. For every
                    // other resource only text is drawn.
                    result = getBitmapForLava((VectorDrawable) drawable, pictureWidth, text,
                            typeface, logo, resId == R.drawable.water_client_top_lava);
                } else if ((FeatureSwitcher.isWTWaterMark()) && FeatureSwitcher.isSupportSelfdefWater()) {
                    result = getBitmapForWT((VectorDrawable) drawable, pictureWidth, text,
                            typeface, logo);
                } else {
                    result = getBitmap((VectorDrawable) drawable, pictureWidth, text, typeface,
                            logo);
                }
            } else {
                result = getBitmap((VectorDrawable) drawable, pictureWidth, text, typeface, logo);
            }
        }
        return result;
    }

    /**
     * Returns the dimensions of the written image, or null when no bitmap could be made. A failed
     * write is only logged, so the size is still returned.
     */
    public static Size updateWaterFile(Context context, int resId, int pictureWidth, String text,
            Typeface typeface, Drawable logo) {
        Size ret = null;
        Log.i(TAG, "updateWaterFile start pictureWidth=" + pictureWidth + " text=" + text);
        Bitmap bitmap = getBitmap(context, resId, pictureWidth, text, typeface, logo);
        if (bitmap == null) {
            Log.e(TAG, "updateWaterFile bitmap is null");
            return ret;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The pixels are copied row-major with a stride equal to the width, which is the order
        // convertRGBToNV21 indexes.
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] buffer = convertRGBToNV21(width, height, argb);
        ret = new Size(width, height);
        try {
            // The whole buffer, width x height x 2.5 bytes, replaces the file's contents each
            // time.
            FileOutputStream fos = new FileOutputStream("/data/vendor/.water/water");
            fos.write(buffer);
            fos.flush();
            fos.close();
            Log.i(TAG, "updateWaterFile end");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This frees the pixel memory, so the bitmap returned by getBitmap must not be used after
        // this call.
        if (!bitmap.isRecycled()) {
             bitmap.recycle();
        }
        return ret;
    }

    // Output layout: Y plane, interleaved VU plane, then one alpha byte per pixel.
    public static byte[] convertRGBToNV21(int width, int height, int[] argb) {
        Log.i(TAG, "convertRGBToNV21 width=" + width + " height=" + height);
        int R, G, B, Y, U, V;
        int index = 0;
        int ARGBIndex = 0;
        int frameSize = width * height;
        // Example: 100x50 gives 5000 Y bytes, 2500 VU bytes and 5000 alpha bytes, 12500 in all,
        // with the alpha plane starting at 7500. The VU size matches its indexing only when both
        // sides are even.
        byte[] nv21 = new byte[frameSize + width * height * 3 / 2];
        int alphaOffset = frameSize * 3 / 2;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                ARGBIndex = j * width + i;
                index = j * width + i;
                int argbTemp = argb[ARGBIndex];
                // The alpha byte is stored for every pixel, including fully transparent ones.
                nv21[alphaOffset + index] = (byte) (argbTemp >> 24);
                // A pixel whose ARGB value is exactly 0 is skipped. Its Y byte and any VU bytes it
                // would supply stay 0 from array initialisation.
                if (argbTemp != 0) {
                    R = (argbTemp >> 16) & 0xff;
                    G = (argbTemp >> 8) & 0xff;
                    B = (argbTemp >> 0) & 0xff;
                    // This is the integer BT.601 limited-range form. White (255,255,255) gives
                    // (220 x 255 + 128) >> 8 = 219, plus 16 = 235. For the same colour, U and V
                    // come out at 128.
                    Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                    nv21[index] =
                            (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                    // Chroma is taken only from the top-left pixel of each 2x2 block. It is
                    // written V then U, as NV21 requires, at frameSize + (j / 2) x width + i. A
                    // block whose top-left pixel is 0 keeps both VU bytes at 0.
                    if ((i & 0x01) == 0) {
                        if ((j & 0x01) == 0) {
                            U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                            V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
                            index = frameSize + j / 2 * width + i;
                            nv21[index] =
                                    (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                            nv21[index + 1] =
                                    (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                        }
                    }
                }
            }
        }
        return nv21;
    }

    /**
     * Decodes the JPEG in data, adds a white band under it, and lays out brand and camera info on
     * one row with time and location below. It then returns the result as JPEG bytes, or null when
     * the image exceeds the pixel limit. keyVal is indexed by the WATER_INDEX fields.
     */
    public static byte[] addFrameWatermark(Context context, byte[] data, String[] keyVal) {
        VectorDrawable logo = null;
        if (FeatureSwitcher.isSupportFrameWatermarkLogo()) {
            try {
                logo = (VectorDrawable) ContextCompat.getDrawable(context, R.drawable.frame_water_logo);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "getBitmap resource error");
                logo = null;
            }
        }
        Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
        // The limit is 20,000,000 pixels. The decoded bitmap is freed before returning null.
        if ((bm.getWidth() * bm.getHeight()) > (5000 * 1000 * 4)) {
            Log.e(TAG, "addFrameWatermark size too large");
            bm.recycle();
            return null;
        }
        // The band height is 13.28% of the shorter side, rounded down to even. Example: a short
        // side of 1080 gives 143.4, which becomes 143 and then 142.
        int bottomHeight = (int) (Math.min(bm.getWidth(), bm.getHeight()) * 0.1328f);
        bottomHeight = (bottomHeight / 2) * 2;
        Rect bottomRect = new Rect(0, bm.getHeight(), bm.getWidth(), bm.getHeight() + bottomHeight);
        Bitmap result = Bitmap.createBitmap(bm.getWidth(), bm.getHeight() + bottomHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        // bm is recycled right after being copied into result. The code after this only reads its
        // width and height.
        canvas.drawBitmap(bm, 0, 0, null);
        if (!bm.isRecycled()) {
            bm.recycle();
        }
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        canvas.drawRect(bottomRect, paint);

        // All spacing scales with the band height. Example: a band of 142 gives topLeft 39 below
        // the image, brand text 28, time gap 17, time text 19 and divider 53.
        int topLeft = (int) ((bottomHeight) * 0.28) + bm.getHeight();
        int brandTextSize = (int) ((bottomHeight) * 0.2);
        int timeTextHeight = (int) ((bottomHeight) * 0.12);
        int timeTextSize = (int) ((bottomHeight) * 0.14);
        int layoutMargin = (int) ((bm.getWidth()) * 0.0468);
        int logoHeight = (int) ((bottomHeight) * 0.375);

        TextPaint rightPaint = new TextPaint();
        rightPaint.setTypeface(Typeface.DEFAULT_BOLD);
        rightPaint.setColor(Color.BLACK);
        // brandTextSize is passed as a target line height, so the real font size is the largest
        // one whose line fits. rightPaint draws both brand and camera info.
        updatePaintTextSize(rightPaint, brandTextSize);

        // Counts the non-empty items in each column. The right column always counts camera info as
        // one, so it reaches 1 even when camera info is empty.
        int validVauleNumLeft = 0;
        if (keyVal[WATER_INDEX_BRAND] != null && keyVal[WATER_INDEX_BRAND].length() > 0) {
            validVauleNumLeft++;
        }
        if (keyVal[WATER_INDEX_TIME] != null && keyVal[WATER_INDEX_TIME].length() > 0) {
            validVauleNumLeft++;
        }
        int validVauleNumRight = 1;
        if (keyVal[WATER_INDEX_LOCATION] != null && keyVal[WATER_INDEX_LOCATION].length() > 0) {
            validVauleNumRight++;
        }

        if (keyVal[WATER_INDEX_BRAND] != null && keyVal[WATER_INDEX_BRAND].length() > 0) {
            int top = topLeft;
            // When brand is the only left item, it is centred vertically in the band instead of
            // sitting on the top row.
            if (validVauleNumLeft == 1) {
                top = bm.getHeight() + (bottomHeight / 2) - (brandTextSize / 2);
            }
            // The brand is confined to the span from the left margin to the image middle, and
            // StaticLayout wraps it within that width.
            RectF rectF = new RectF(layoutMargin, top, bm.getWidth() / 2, top + brandTextSize);
            StaticLayout layout = new StaticLayout(keyVal[WATER_INDEX_BRAND], rightPaint, (int) rectF.width(),
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);

            canvas.save();
            canvas.translate(rectF.left, rectF.top);
            layout.draw(canvas);
            canvas.restore();
        }

        int caminfoLeftx = 0;
        int lineRight = 0;
        if (keyVal[WATER_INDEX_CAMINFO] != null && keyVal[WATER_INDEX_CAMINFO].length() > 0) {
            int top = topLeft;
            if (validVauleNumRight == 1) {
                top = bm.getHeight() + (bottomHeight / 2) - (brandTextSize / 2);
            }
            float caminfoWidth = rightPaint.measureText(keyVal[WATER_INDEX_CAMINFO]);
            // Camera info is right-aligned by measuring its width and subtracting it from the
            // right margin edge. lineRight marks the divider's right edge, a third of a margin to
            // its left.
            caminfoLeftx = (int) (bm.getWidth() - caminfoWidth - layoutMargin);
            RectF rectF = new RectF(caminfoLeftx, top, bm.getWidth() - layoutMargin, top + brandTextSize);
            StaticLayout layout = new StaticLayout(keyVal[WATER_INDEX_CAMINFO], rightPaint, (int) rectF.width(),
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);

            canvas.save();
            canvas.translate(rectF.left, rectF.top);
            layout.draw(canvas);
            canvas.restore();
            lineRight = (int) (rectF.left - layoutMargin / 3);
        }

        TextPaint leftPaint = null;
        // leftPaint exists whenever time or location is non-null. Both later draws check for
        // non-null first, so they never get a null paint. topLeft moves to the second row, below
        // the brand line.
        if (keyVal[WATER_INDEX_TIME] != null || keyVal[WATER_INDEX_LOCATION] != null) {
            leftPaint = new TextPaint();
            leftPaint.setTypeface(Typeface.DEFAULT);
            leftPaint.setColor(Color.parseColor("#737373"));
            updatePaintTextSize(leftPaint, timeTextSize);
            topLeft += timeTextHeight + brandTextSize;
        }

        // The divider is 6 pixels wide, logoHeight tall and centred in the band, and it ends at
        // lineRight. Without camera info, lineRight stays 0, which puts the divider at x -6 to 0.
        if (validVauleNumLeft > 0 || logo != null) {
            int lineTop = bm.getHeight() + (bottomHeight - logoHeight) / 2;
            int lineLeft = lineRight - 6;
            Rect rectLeftLine = new Rect(lineLeft, lineTop, lineRight, lineTop + logoHeight);
            Paint linePaint = new Paint();
            linePaint.setColor(Color.parseColor("#cccccc"));
            linePaint.setAntiAlias(true);
            canvas.drawRect(rectLeftLine, linePaint);

            if (logo != null) {
                // The logo is 16.79% of the band height, with its width taken from its aspect
                // ratio. It sits left of the divider with a third-margin gap and is rendered
                // through a temporary bitmap that is freed after drawing.
                int logoHeightTmp = (int) (bottomHeight * 0.1679f);
                int logoWidthTmp = (int) ((float) logo.getIntrinsicWidth() / (float) logo.getIntrinsicHeight() * logoHeightTmp);
                int logoLeft = lineLeft - logoWidthTmp - layoutMargin / 3;
                int logoTop = bm.getHeight() + (bottomHeight - logoHeightTmp) / 2;

                Bitmap bitmap = Bitmap.createBitmap(logoWidthTmp, logoHeightTmp, Bitmap.Config.ARGB_8888);
                Canvas transferCanvas = new Canvas(bitmap);
                logo.setBounds(0, 0, logoWidthTmp, logoHeightTmp);
                logo.draw(transferCanvas);
                canvas.drawBitmap(bitmap, logoLeft, logoTop, null);
                bitmap.recycle();
            }
        }

        if (keyVal[WATER_INDEX_TIME] != null && keyVal[WATER_INDEX_TIME].length() > 0) {
            int top = topLeft;
            // When time is the only left item, it is centred vertically in the band with its own
            // text size.
            if (validVauleNumLeft == 1) {
                top = bm.getHeight() + (bottomHeight / 2) - (timeTextSize / 2);
            }
            RectF rectF = new RectF(layoutMargin, top, bm.getWidth() / 2, top + timeTextSize);
            StaticLayout layout = new StaticLayout(keyVal[WATER_INDEX_TIME], leftPaint, (int) rectF.width(),
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);

            canvas.save();
            canvas.translate(rectF.left, rectF.top);
            layout.draw(canvas);
            canvas.restore();
        }

        if (keyVal[WATER_INDEX_LOCATION] != null && keyVal[WATER_INDEX_LOCATION].length() > 0) {
            // Location sits on the second row under camera info and starts at caminfoLeftx. That
            // value is 0 when camera info is absent, so location then starts at the left edge.
            RectF rectF = new RectF(caminfoLeftx, topLeft, bm.getWidth() - layoutMargin, topLeft + timeTextSize);
            StaticLayout layout = new StaticLayout(keyVal[WATER_INDEX_LOCATION], leftPaint, (int) rectF.width(),
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);

            canvas.save();
            canvas.translate(rectF.left, rectF.top);
            layout.draw(canvas);
            canvas.restore();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 100 keeps the added text sharp. A ByteArrayOutputStream holds only memory,
        // so it needs no close.
        result.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }
}
