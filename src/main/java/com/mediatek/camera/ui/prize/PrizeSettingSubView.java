/*
 * Builds a horizontal row of tappable option items for one setting and turns taps into new setting
 * values. setSettingView must run first. It inflates one child per entry and gives each child its
 * entry index as its id, so onClick can map a tapped view back to an entry and to
 * getChildAt(index). Setting type 2 is treated as a multi-select bit mask, where each item toggles
 * its bit from MULTI_ITEM_ARRAY. Other types are single-select, and type 3 converts values through
 * toListValue and toRealValue. Results go to the setting through onValueChanged and to the
 * callback. For the watermark key, the last multi-select item opens an edit dialog whose text
 * WaterWatcher limits, and dismissDialog closes that dialog.
 */
package com.mediatek.camera.ui.prize;

import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mediatek.camera.R;
import com.mediatek.camera.common.app.IApp;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.feature.setting.watermark.Watermark;
import com.mitaren.prialert.PrizePopAlertDialog;

import java.util.List;

/**
 * This will show the horizontal sub item view of preference.
 */
public class PrizeSettingSubView extends LinearLayout implements View.OnClickListener {

    /**
     * The setting whose entries, icons, value and type drive the row; assigned in setSettingView
     * and read on every click, so clicks before that call would fail.
     */
    private PrizeCameraSettingView mSettingView;
    private PrizeSubSettingCallback mCallback;

    /**
     * Theme text colors, resolved lazily by setTextViewSelected; -1 marks a color not yet
     * resolved.
     */
    private int mNormalColor = -1;
    private int mHilightColor = -1;
    /**
     * The most recent watermark edit dialog, kept so dismissDialog can close it from outside.
     */
    private PrizePopAlertDialog mDialog;

    /**
     * Gate set through setClickable and checked first in onClick, separate from the setting's own
     * isClickable.
     */
    private boolean mClickable = true;

    public PrizeSettingSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(PrizeSubSettingCallback callback) {
        mCallback = callback;
    }

    /**
     * Set prize setting view.
     * 
     * @param app
     *            the app used to inflate the item views.
     * @param prizeCameraSettingView
     *            sub item setting view.
     */
    public void setSettingView(final IApp app, final PrizeCameraSettingView prizeCameraSettingView) {
        mSettingView = prizeCameraSettingView;
        // Clearing old children keeps each child's position equal to its entry index, which
        // onClick relies on when it calls getChildAt(index).
        removeAllViews();
        // Setting type 2 is a multi select list stored as a bit mask.
        if (mSettingView.getSettingType() == 2) {
            // If the stored value cannot be parsed, the mask stays 0 and every item is shown
            // unselected.
            int currentValue = 0;
            try {
                currentValue = Integer.parseInt(mSettingView.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mSettingView.getSubIcons() == null || mSettingView.getSubIcons().length <= 0) {
                return;
            }
            // The item count comes from the sub icons, so getEntrys() and MULTI_ITEM_ARRAY must
            // have at least that many elements.
            for (int i = 0; i < mSettingView.getSubIcons().length; i++) {
                View settingItemView = app.getActivity().getLayoutInflater()
                        .inflate(R.layout.prize_sub_setting_item, null);
                TextView textView = (TextView) settingItemView.findViewById(R.id.grid_text_view);
                textView.setText(mSettingView.getEntrys().get(i));
                ViewHolder holder = new ViewHolder();
                holder.mIconView = (ImageView) settingItemView.findViewById(R.id.grid_image_view);
                holder.mSummeryView = textView;
                holder.mIconView.setImageResource(mSettingView.getSubIcons()[i]);
                settingItemView.setTag(holder);
                addView(settingItemView);
                // The id is the item index; onClick reads it back with getId().
                settingItemView.setId(i);
                settingItemView.setOnClickListener(this);
                // An item is selected when its bit is set in the mask. For example, with a mask of
                // 5, an item whose array bit is 4 is selected and one whose bit is 2 is not.
                settingItemView
                        .setPressed((currentValue & PrizeCameraSettingView.MULTI_ITEM_ARRAY[i]) != 0);
                settingItemView
                        .setSelected((currentValue & PrizeCameraSettingView.MULTI_ITEM_ARRAY[i]) != 0);
                setTextViewSelected(holder.mSummeryView, holder.mIconView,
                        (currentValue & PrizeCameraSettingView.MULTI_ITEM_ARRAY[i]) != 0);
                
                // Params are read after addView, so they are this LinearLayout's params;
                // MATCH_PARENT width with weight 1 makes the items share the row equally.
                LayoutParams params = (LayoutParams) settingItemView.getLayoutParams();
                params.width = LayoutParams.MATCH_PARENT;
                params.weight = 1;
                settingItemView.setLayoutParams(params);
            }
        } else {

            List<String> listValues = mSettingView.getEntryValues();
            LogHelper.i("", "key: " + mSettingView.getKey() + ",size: " + listValues.size());
            // If no entry value matches, the index stays 0 and the first item is highlighted.
            int currentIndex = 0;
            // Setting type 3 stores its value in a concatenated form.
            if (mSettingView.getSettingType() == 3) {
                for (int i = 0; i < listValues.size(); i++) {
                    if (listValues.get(i).equals(
                            PrizeCameraSettingView.toListValue(mSettingView.getValue()))) {
                        currentIndex = i;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < listValues.size(); i++) {
                    if (listValues.get(i).equals(mSettingView.getValue())) {
                        currentIndex = i;
                        break;
                    }
                }
            }
            final List<String> summerys = mSettingView.getEntrys();
            // Entries, values and icons are all indexed by the same i, so the sizes must agree; on
            // a mismatch the method returns with the row already emptied.
            if (summerys == null || listValues.size() <= 0
                    || listValues.size() != summerys.size()) {
                return;
            }
            for (int i = 0; i < listValues.size(); i++) {
                View settingItemView = app.getActivity().getLayoutInflater()
                        .inflate(R.layout.prize_sub_setting_item, null);
                TextView textView = (TextView) settingItemView.findViewById(R.id.grid_text_view);
                textView.setText(summerys.get(i));
                ViewHolder holder = new ViewHolder();
                holder.mIconView = (ImageView) settingItemView.findViewById(R.id.grid_image_view);
                // getIcons() needs at least as many elements as there are entry values.
                holder.mIconView.setImageResource(mSettingView.getIcons()[i]);
                holder.mSummeryView = textView;
                settingItemView.setTag(holder);
                addView(settingItemView);
                settingItemView.setId(i);
                settingItemView.setOnClickListener(this);
                settingItemView.setPressed(currentIndex == i);
                settingItemView.setSelected(currentIndex == i);
                setTextViewSelected(holder.mSummeryView, holder.mIconView, currentIndex == i);

                LayoutParams params = (LayoutParams) settingItemView.getLayoutParams();
                params.width = LayoutParams.MATCH_PARENT;
                params.weight = 1;
                settingItemView.setLayoutParams(params);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onClick(View view) {
        // The id was set to the entry index in setSettingView.
        int index = view.getId();
        if (!mClickable) {
            Log.w("", "clickable false return");
            return;
        }
        if (!mSettingView.isClickable()) {
            return;
        }
        // Ignores ids outside the entry list.
        if (index < mSettingView.getEntrys().size()) {
            if (mSettingView.getSettingType() == 2) {
                // For the watermark setting, the last multi-select position opens the text editor
                // instead of toggling a bit directly.
                if (index == PrizeCameraSettingView.MULTI_ITEM_ARRAY.length - 1 
                        && "key_watermark".equals(mSettingView.getKey())) {
                    mDialog = new PrizePopAlertDialog(getContext(),
                            PrizePopAlertDialog.EDIT_TYPE, PrizePopAlertDialog.DOUBLE_BTN_STYLE);
                    mDialog.setConfirmBtnClickListener(new PrizePopAlertDialog.OnPopAlertClickListener() {

                        @Override
                        public void onClick(PrizePopAlertDialog dialog) {
                            // The text is saved before the bit is updated. Non-empty text sets the
                            // bit of MULTI_ITEM_ARRAY[3], and empty or null text clears it, so
                            // confirming a blank field turns that item off.
                            String userWaterStr = dialog.getEditContent();
                            Watermark.setUserWaterString(getContext(), dialog.getEditContent());
                            int currentValue = Integer.parseInt(mSettingView.getValue());
                            boolean selected = userWaterStr != null 
                                    && userWaterStr.length() != 0;
                            currentValue = selected ? (currentValue | PrizeCameraSettingView.MULTI_ITEM_ARRAY[3])
                                    : (currentValue & ~PrizeCameraSettingView.MULTI_ITEM_ARRAY[3]);
                            // index is the position captured from the outer click, so the same
                            // child that opened the dialog is updated.
                            View view = getChildAt(index);
                            view.setPressed(selected);
                            view.setSelected(selected);
                            ViewHolder holder = (ViewHolder) view.getTag();
                            setTextViewSelected(holder.mSummeryView, holder.mIconView, selected);

                            mSettingView.onValueChanged(String.valueOf(currentValue));
                            // This call is not null-checked, unlike the other callback calls.
                            mCallback.onSubSettingChanged("key_watermark", selected);
                            
                        }
                    });
                    mDialog.setTitleText(getContext().getResources().getString(
                            R.string.watermark_user));
                    mDialog.setEditContentHint(getContext().getResources().getString(
                            R.string.watermark_hint));
                    
                    // The saved text is filled in before the watcher is attached, so the prefilled
                    // text is not trimmed or checked.
                    mDialog.setEditContent(Watermark.getUserWaterString(getContext()));
                    mDialog.show();

                    // Limits the field to 20 chars and strips newlines while the user types.
                    mDialog.getEditText().addTextChangedListener(new WaterWatcher(mDialog.getEditText(), 20));

                    mDialog.getEditText().setMaxLines(2);
                    // Runs as soon as the dialog opens, before any confirm.
                    if (mCallback != null) {
                        mCallback.onSubSettingChanged();
                    }
                } else {
                    // Toggle one bit. For example, with a mask of 6 and a bit of 2, the bit is
                    // cleared to 4 and the item is unselected; with a bit of 1 it becomes 7 and is
                    // selected.
                    boolean isSelected = false;
                    int currentValue = Integer.parseInt(mSettingView.getValue());
                    if ((currentValue & PrizeCameraSettingView.MULTI_ITEM_ARRAY[index]) != 0) {
                        currentValue = currentValue & ~PrizeCameraSettingView.MULTI_ITEM_ARRAY[index];
                    } else {
                        currentValue |= PrizeCameraSettingView.MULTI_ITEM_ARRAY[index];
                        isSelected = true;
                    }
                    View childView = getChildAt(index);
                    childView.setPressed(isSelected);
                    childView.setSelected(isSelected);
                    ViewHolder holder = (ViewHolder) childView.getTag();
                    setTextViewSelected(holder.mSummeryView, holder.mIconView, isSelected);

                    mSettingView.onValueChanged(String.valueOf(currentValue));
                    if (mCallback != null) {
                        // Multi-select toggles report through onSubSettingChangedNoHide, while
                        // single-select and dialog paths call onSubSettingChanged().
                        mCallback.onSubSettingChangedNoHide();
                    }
                }
            } else {

                // Single-select: only the tapped child ends up pressed and selected, and the
                // others are cleared.
                for (int i = 0; i < getChildCount(); i++) {
                    View childView = getChildAt(i);
                    childView.setPressed(i == index);
                    childView.setSelected(i == index);
                }
                // For type 3, if the current real value is "off", the new entry value gets ".off"
                // appended; for example, tapping entry "x" while off stores "x.off".
                if (mSettingView.getSettingType() == 3) {
                    if (!"off".equalsIgnoreCase(PrizeCameraSettingView.toRealValue(mSettingView
                            .getValue()))) {
                        mSettingView.onValueChanged(mSettingView.getEntryValues().get(index));
                    } else {
                        mSettingView.onValueChanged(mSettingView.getEntryValues().get(index)
                                + ".off");
                    }
                } else {
                    mSettingView.onValueChanged(mSettingView.getEntryValues().get(index));
                }
                if (mCallback != null) {
                    mCallback.onSubSettingChanged();
                }
            }
        }
    }

    interface PrizeSubSettingCallback {
        void onSubSettingChanged();

        void onSubSettingChangedNoHide();
        
        void onSubSettingChanged(String key, boolean isOpen);
    }

    /**
     * Stored as each item's tag so click handling can reach its icon and label without searching
     * again.
     */
    private class ViewHolder {
        ImageView mIconView;
        TextView mSummeryView;
    }

    /**
     * Colors are read from theme attributes on the first call and cached in the fields. Only the
     * text color changes with the selection here.
     */
    private void setTextViewSelected(TextView view, ImageView icon, boolean selected) {
        if (view != null) {
            if (mNormalColor == -1 || mHilightColor == -1) {
                TypedValue typedValue = new TypedValue();
                this.getContext().getTheme()
                        .resolveAttribute(R.attr.settings_normal_text_color, typedValue, true);
                mNormalColor = typedValue.data;
                this.getContext().getTheme()
                        .resolveAttribute(R.attr.settings_selected_text_color, typedValue, true);
                mHilightColor = typedValue.data;
            }
            view.setTextColor(selected ? mHilightColor : mNormalColor);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        mClickable = clickable;
        Log.d("", "setClickable=" + clickable);
    }

    /**
     * dismiss dialog.
     */
    public void dismissDialog() {
        // Dismisses only a dialog that exists and is still showing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    
    /**
     * Keeps the watermark text on one line and within maxLength chars, undoing excess input and
     * showing a rate-limited toast.
     */
    private class WaterWatcher implements TextWatcher {
        private EditText mEditText;
        private int maxLength = 20;
        private long mLastTipTime = 0;

        public WaterWatcher(EditText editText, int length) {
            mEditText = editText;
            maxLength = length;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String modifyStr = s.toString();
            int wordCount = getWordCount(modifyStr);
            // Newlines are removed and the text is set again, which calls this method again with
            // the cleaned text; the cursor is moved to the end.
            if (modifyStr != null && modifyStr.length() > 0 && modifyStr.contains("\n")) {
                modifyStr = modifyStr.replace("\n", "");
                mEditText.setText(modifyStr);
                mEditText.setSelection(mEditText.getText().length());
                return;
            }
            // Over the limit: only as many newly inserted chars as still fit are kept. For
            // example, with a limit of 20 and 23 chars after inserting 5, there are 18 other
            // chars, so 2 of the 5 are kept.
            if (wordCount > maxLength) {
                int insertEnd = start + count;
                CharSequence newSequence = s.subSequence(start, insertEnd);
                int sameWordCount = getWordCount(newSequence.toString());
                // An insertion of 2 or more chars that contains any char outside the
                // isNonEmojiCharacter ranges, including surrogate halves, is dropped whole instead
                // of cut.
                if (sameWordCount >= 2 && containsEmoji(newSequence.toString())) {
                    mEditText.setText(s.subSequence(0, start).toString() + s.subSequence(insertEnd, s.length()));
                    mEditText.setSelection(start);
                    long nowTime = SystemClock.elapsedRealtime();
                    // The toast shows at most once per 3000 ms of elapsedRealtime, so fast typing
                    // does not stack toasts.
                    if (nowTime - mLastTipTime > 3000) {
                        mLastTipTime = nowTime;
                        Toast.makeText(getContext(), R.string.water_str_long_tip,
                                Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                String limitStr = getLimitString(newSequence, maxLength - (wordCount - sameWordCount));
                // When the insertion was at the end, the cursor goes to the end; otherwise it goes
                // right after the kept part of the insertion.
                if (insertEnd == s.length()) {
                    mEditText.setText(String.valueOf(s.subSequence(0, start) + limitStr));
                    mEditText.setSelection(mEditText.getText().length());
                } else {
                    mEditText.setText(String.valueOf(s.subSequence(0, start)+ limitStr + s.subSequence(insertEnd, s.length())));
                    mEditText.setSelection(start + limitStr.length());
                }
                long nowTime = SystemClock.elapsedRealtime();
                if (nowTime - mLastTipTime > 3000) {
                    mLastTipTime = nowTime;
                    Toast.makeText(getContext(), R.string.water_str_long_tip, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The confirm button is enabled after every change, including the watcher's own
            // setText calls.
            if (PrizeSettingSubView.this.mDialog != null) {
                PrizeSettingSubView.this.mDialog.setConfirmBtnEnabled(true);
            }
        }

        /**
         * Counts every char of the content as one word.
         * 
         * @param content
         * @return int
         */
        public int getWordCount(String content) {
            int charNum = 0;
            for (int i = 0; i < content.length(); i++) {
                int tempC = Character.codePointAt(content, i);
                if (tempC >= 0 && tempC <= 255) {
                    charNum++;
                } else {
                    charNum++;
                }
            }
            return charNum;
        }

        /**
         * Returns the first maxCount chars of s; a maxCount of 0 or less gives an empty string.
         */
        private String getLimitString(CharSequence s, int maxCount) {
            StringBuilder ret = new StringBuilder();
            int charNum = 0;
            for (int i = 0; i < s.length(); i++) {
                int tempC = Character.codePointAt(s, i);
                if (tempC >= 0 && tempC <= 255) {
                    charNum++;
                    if (charNum > maxCount) {
                        break;
                    }
                    ret.append(s.charAt(i));
                } else {
                    charNum++;
                    if (charNum > maxCount) {
                        break;
                    }
                    ret.append(s.charAt(i));
                }
            }
            return ret.toString();
        }

        private boolean containsEmoji(String source) {
            int len = source.length();
            for (int i = 0; i < len; i++) {
                char codePoint = source.charAt(i);
                if (!isNonEmojiCharacter(codePoint)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Tests single UTF-16 chars, so the range above 0xFFFF can never match. Surrogates 0xD800
         * to 0xDFFF, 0xFFFE, 0xFFFF and most control chars count as emoji.
         */
        private boolean isNonEmojiCharacter(char codePoint) {
            return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
                    || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                    || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                    || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
        }
    }
}
