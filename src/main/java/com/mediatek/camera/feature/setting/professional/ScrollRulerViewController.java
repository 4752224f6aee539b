/*
 * Base class for pro-mode panels that pick a value on a scroll ruler of RulerItem entries.
 * Subclasses supply the item list, the display text and, if needed, the value string format and
 * the sort direction. init binds the ruler to the list and registers this controller as its
 * value-change callback. updateValue snaps an incoming numeric value to the nearest item and
 * throttles repeated updates. restore maps the stored setting string back to an index, falling
 * back to the auto view when nothing matches. The bitmap helpers scale drawables to a given width
 * for ruler icons.
 */
package com.mediatek.camera.feature.setting.professional;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;

import com.mediatek.camera.R;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.prize.RulerItem;
import com.mediatek.camera.prize.ScrollRuler;

import java.util.ArrayList;

public abstract class ScrollRulerViewController extends BasePanelViewController
        implements ScrollRuler.OnValueChangedCallback {
    protected ScrollRuler mRulerView;
    /**
     * The last value applied by updateValue. An incoming value equal to it is skipped. It starts
     * at -1.
     */
    private float mLastValue = -1;
    /**
     * The time of the last applied update, used by the 500 ms throttle in updateValue.
     */
    private long mLastUpdateTime;

    public ScrollRulerViewController(IApp app, Context context, OnValueUpdateCallback callback) {
        super(app, context, callback);
    }

    protected abstract ArrayList<RulerItem> getList();
    protected abstract String getDisplayText(float value);

    @Override
    protected int getLayoutId() {
        return R.layout.prize_pro_scroll_ruler_container;
    }
    @Override
    protected int getAutoViewId() {
        return R.id.iv_auto;
    }

    @Override
    public void init() {
        super.init();
        mRulerView = mPanelView.findViewById(R.id.scroll_ruler_view);
        mRulerView.setType(mType);
        mRulerView.updateDataset(getList());
        mRulerView.setOnValueChangedCallback(this);
    }

    @Override
    public void updateValue(float value) {
        if(mPanelContainerView == null) {
            return;
        }
        mPanelContainerView.post(() -> {
            if (mLastValue == value) {
                return;
            }

            if (System.currentTimeMillis() - mLastUpdateTime < 500) {
                return;
            }

            ArrayList<RulerItem> list = getList();
            // match value index in list
            int index = list.size() - 1;
            // Snaps to the nearer neighbor, and a tie goes to the lower index. With items 100 and
            // 200, a value of 160 picks 200 and 150 picks 100. A value at or before the first item
            // picks index 0, and one past the last item picks the last.
            for (int i = 1; i < list.size(); i++) {
                float currentValue = list.get(i).value;
                float previousValue = list.get(i - 1).value;

                // In an ascending list, the branch at "previousValue >= value" can only fire when
                // i is 1. A later iteration is reached only when value was above the previous
                // item.
                if (isAscendOrder()) {
                    if (previousValue < value && value <= currentValue) {
                        index = i - 1;
                        // if the distance between value and currentValue is smaller then use currentIndex
                        if (value - previousValue > currentValue - value) {
                            index = i;
                        }
                        break;
                    } else if (previousValue >= value) {
                        index = i - 1;
                        break;
                    }
                } else {
                    if (previousValue > value && value >= currentValue) {
                        index = i - 1;
                        // if the distance between value and currentValue is smaller then use currentIndex
                        if (previousValue - value > value - currentValue) {
                            index = i;
                        }
                        break;
                    } else if (value >= previousValue) {
                        index = i - 1;
                        break;
                    }
                }
            }

            // The ruler moves with animation to the snapped item, but the displayed text is built
            // from the raw value rather than from the item's value.
            mRulerView.setCurrentIndex(index, true);
            notifyValueUpdate(getDisplayText(value));
            mLastValue = value;
            mLastUpdateTime  = System.currentTimeMillis();
        });
    }

    /**
     * Uses the ruler's indicator width from resources as the target width.
     */
    protected final Bitmap getBitmap(int resId) {
        int targetWidth = mContext.getResources()
                .getDimensionPixelSize(R.dimen.scroll_ruler_icon_indicator_width);
        return getBitmap(resId, targetWidth);
    }

    /**
     * A vector drawable is rasterized at the target width with its aspect ratio kept. For example,
     * a 24x48 drawable at width 36 has ratio 0.5, giving height 72. A bitmap drawable is scaled
     * uniformly by targetWidth divided by its width. Any other drawable type yields null.
     */
    protected final Bitmap getBitmap(int resId, int targetWidth) {
        Drawable drawable = mContext.getResources().getDrawable(resId, mContext.getTheme());
        Bitmap bitmap = null;

        if (drawable instanceof VectorDrawable) {
            float aspectRatio = (float) drawable.getIntrinsicWidth() /
                    (float) drawable.getIntrinsicHeight();
            int height = (int) (targetWidth / aspectRatio);

            bitmap = Bitmap.createBitmap(targetWidth, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, targetWidth, height);
            drawable.draw(canvas);
        } else if (drawable instanceof BitmapDrawable) {
            Bitmap temBitmap = ((BitmapDrawable) drawable).getBitmap();
            bitmap = computeScale(temBitmap, (float) targetWidth / (float) temBitmap.getWidth());
        }

        return bitmap;
    }

    /**
     * Applies the same scale to both axes with filtering on. A null input gives null.
     */
    protected final Bitmap computeScale(Bitmap bitmap, float scale) {
        if (bitmap == null) return null;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mRulerView != null) {
            mRulerView.setEnabled(enabled);
        }
    }

    @Override
    public void restore() {
        int index = getCurrentIndex();
        if (index >= 0) {
            if (mRulerView != null) {
                mRulerView.setCurrentIndex(index, true);
            }

            ArrayList<RulerItem> rulerItems = getList();
            notifyValueUpdate(getDisplayText(rulerItems.get(index).value));
        }

        setAutoViewSelected(index == -1);
    }

    /**
     * Formats an item value for matching against the stored setting. By default 100f becomes
     * "100.0", so subclasses whose stored strings use another format override this.
     */
    protected String getValueString(float value) {
        return String.valueOf(value);
    }

    /**
     * Auto gives -1. Otherwise the first item whose formatted value equals the stored string
     * exactly is used, and -1 is returned when none matches.
     */
    protected int getCurrentIndex() {
        String currentValue = getCurrentValue();
        if (isAuto(currentValue)) {
            return -1;
        }

        int index = -1;

        // match value index in list
        ArrayList<RulerItem> list = getList();
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(currentValue, getValueString(list.get(i).value))) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Chooses which branch updateValue uses when snapping. Subclasses whose list runs from high to
     * low return false.
     */
    protected boolean isAscendOrder() {
        return true;
    }
}
