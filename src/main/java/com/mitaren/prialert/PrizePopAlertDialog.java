/*
 * Shows a bottom-anchored dialog with an optional title, message, custom image, text-entry field,
 * and one or two buttons. Most setters save their value in a field and apply it to a view only
 * once that view exists. onCreate inflates the layout and replays every saved value, so those
 * setters work before or after the dialog is shown. The button layout is picked once in onCreate
 * from the button style, and the alert type decides whether the edit field is wired. A text
 * watcher on the edit field enables or greys the confirm button according to its trimmed text, and
 * each button click calls its listener before dismissing.
 */
package com.mitaren.prialert;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitaren.utils.Global;

public class PrizePopAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * Only NORMAL_TYPE, CUSTOM_IMAGE_TYPE and EDIT_TYPE reach their own branches here; ERROR_TYPE,
     * SUCCESS_TYPE and WARNING_TYPE get no extra view changes, so they render like NORMAL_TYPE.
     */
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int CUSTOM_IMAGE_TYPE = 4;
    public static final int EDIT_TYPE = 5;
    /**
     * Only SINGLE_BTN_STYLE is compared, so any other value, DOUBLE_BTN_STYLE included, builds the
     * two-button layout.
     */
    public static final int SINGLE_BTN_STYLE = 11;
    public static final int DOUBLE_BTN_STYLE = 12;

    private View mDialogView;
    private String mTitleText;
    private String mContentText;
    private String mCancelText;
    private String mConfirmText;
    /**
     * -1 means no custom colour: the colour setters skip applying it, and the confirm enable logic
     * falls back to alert_btn_default_color.
     */
    private int mCancelColor = -1;
    private int mConfirmColor = -1;
    private boolean mCancelBold = false;
    private boolean mConfirmBold = true;
    private boolean mContentLeft = false;
    /**
     * Becomes true only through showContentText, including the call setContentText makes once the
     * view exists with non-null text.
     */
    private boolean mShowContent;

    private int mAlertType;
    private int mBtnType;
    private Drawable mCustomImgDrawable;
    private boolean mConfirmEnabled = true;

    private TextView mTitleTextView;
    private TextView mContentTextView;
    private TextView mCancelTv;
    private TextView mConfirmTv;
    private ImageView mCustomImage;
    private TextPaint mTpConfirmBold;
    private TextPaint mTpCancelBold;
    LayoutInflater mInflater;
    LinearLayout parent_view;
    LinearLayout son_view;

    private OnPopAlertClickListener mCancelClickListener;
    private OnPopAlertClickListener mConfirmClickListener;

    /**
     * 距离底部高度
     */
    private int mDialogAlignBottom = 35;

    /**
     * 编辑区域
     */
    private boolean mShowEditArea = false;
    private EditText mEditContent;
    private LinearLayout mLlEditArea;
    private ImageButton mEditContentDel;
    private String mShowEditHint = "";
    private String mShowEditContent = "";

    /**
     * -1 leaves the context's density untouched; any other value is written into its configuration
     * by the four-argument constructor.
     */
    private int mDensity = -1;

    private Context mContext = null;

    public PrizePopAlertDialog(Context context) {
        this(context, NORMAL_TYPE, DOUBLE_BTN_STYLE);
    }

    public PrizePopAlertDialog(Context context, int alertType) {
        this(context, alertType, DOUBLE_BTN_STYLE);
    }

    /**
     * Back press can close the dialog, but a touch outside cannot; mContext is kept only as a
     * reference.
     */
    public PrizePopAlertDialog(Context context, int alertType, int btnType) {
        super(context, R.style.prize_alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        mBtnType = btnType;
        mAlertType = alertType;
        mContext = context;
    }

    /**
     * The densityDpi change is made on the passed context's Resources object itself, before the
     * layout is inflated, and nothing in this class reverts it.
     */
    public PrizePopAlertDialog(Context context, int alertType, int btnType, int density) {
        this(context, alertType, btnType);
        mDensity = density;
        if (mDensity != -1) {
            Configuration configuration = context.getResources().getConfiguration();
            configuration.densityDpi = mDensity;
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before the findViewById calls below, and the window's
        // bottom gravity, animation and padding are applied first. The padding uses
        // mDialogAlignBottom only here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_alert_dialog);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.prize_pop_alert_anim);

        View decorView = window.getDecorView();
        decorView.setPadding(0, mDialogAlignBottom, 0, mDialogAlignBottom);

        // Once non-null, changeAlertType treats the dialog as created and touches views instead of
        // only recording the type.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mTitleTextView = (TextView) findViewById(R.id.title_text);
        setTitleText(mTitleText);

        mContentTextView = (TextView) findViewById(R.id.content_text);
        setContentText(mContentText);
        setContentGravityLeft(mContentLeft);

        mInflater = getLayoutInflater();
        parent_view = (LinearLayout) findViewById(R.id.layout_dynamic);
        // Buttons are built before the edit area, so mConfirmTv exists when setEditContent fires
        // the text watcher.
        addSingleBtnView(SINGLE_BTN_STYLE == mBtnType);

        if (mAlertType == NORMAL_TYPE) {
            addEditAreaView(false);
        } else if (mAlertType == EDIT_TYPE) {
            addEditAreaView(true);
        }

        // changeAlertType runs last with fromCreate true, which skips restore and applies the
        // type-specific views to the freshly inflated layout.
        mCustomImage = (ImageView) findViewById(R.id.custom_image);
        changeAlertType(mAlertType, true);
    }

    /**
     * Set dialog to original state.
     */
    private void restore() {
        // Resets only the custom image; texts, buttons and the edit area keep their state across
        // type changes.
        mCustomImage.setVisibility(View.GONE);
    }

    /**
     * With false nothing is wired. With true the focus listener and text watcher are attached
     * before the saved hint and text are replayed, so the watcher sees the initial text. The
     * delete button gets a larger touch area through Global.expandViewTouchDelegate with 30 per
     * side.
     */
    private void addEditAreaView(boolean isRealEdit) {
        if (isRealEdit) {
            mEditContent = (EditText) findViewById(R.id.content_edit_et);
            mEditContent.setOnFocusChangeListener(edit_focusChangeListener);
            mEditContent.addTextChangedListener(edit_TextWatcher);
            mEditContent.requestFocus();
            mEditContentDel = (ImageButton) findViewById(R.id.edit_del_ib);
            Global.expandViewTouchDelegate(mEditContentDel, 30,30,30,30);
            mEditContentDel.setOnClickListener(this);
            mLlEditArea = (LinearLayout) findViewById(R.id.edit_area);
            showEditArea(mShowEditArea);
            setEditContentHint(mShowEditHint);
            // setText runs the text watcher, so with the default empty content the confirm button
            // starts greyed and disabled and the delete icon invisible until non-blank text is
            // typed.
            setEditContent(mShowEditContent);
        }
    }

    /**
     * The single layout has no cancel view, so mCancelTv and mTpCancelBold stay null and the
     * cancel setters only save their values. Each branch clears parent_view before adding the
     * inflated row, so earlier button views are dropped.
     */
    private void addSingleBtnView(boolean isSingleBtn) {
        if (isSingleBtn) {
            son_view = (LinearLayout) mInflater.inflate(R.layout.pop_alert_1, parent_view, false);
            parent_view.removeAllViews();
            parent_view.addView(son_view);
            mConfirmTv = (TextView) findViewById(R.id.confirm_button);
            mTpConfirmBold = mConfirmTv.getPaint();
            mConfirmTv.setOnClickListener(this);
            setConfirmBtnText(mConfirmText);
            setConfirmBtnColor(mConfirmColor);
            setConfirmBtnBold(mConfirmBold);
        } else {
            son_view = (LinearLayout) mInflater.inflate(R.layout.pop_alert_2, parent_view, false);
            parent_view.removeAllViews();
            parent_view.addView(son_view);
            mConfirmTv = (TextView) findViewById(R.id.confirm_button);
            if (mShowEditArea) {
                mConfirmTv.setTextColor(getContext().getResources().getColor(R.color.alert_btn_hint_color));
                mConfirmTv.setEnabled(false);
            }
            // The bold setters toggle fake bold on this paint, so it must be captured before
            // setConfirmBtnBold runs.
            mTpConfirmBold = mConfirmTv.getPaint();
            mCancelTv = (TextView) findViewById(R.id.cancel_button);
            mTpCancelBold = mCancelTv.getPaint();
            mConfirmTv.setOnClickListener(this);
            mCancelTv.setOnClickListener(this);
            setCancelBtnText(mCancelText);
            setCancelBtnColor(mCancelColor);
            setCancelBtnBold(mCancelBold);
            setConfirmBtnText(mConfirmText);
            setConfirmBtnColor(mConfirmColor);
            setConfirmBtnBold(mConfirmBold);
            // Runs last, so the confirm button's final colour and enabled state come from
            // mConfirmEnabled.
            setConfirmBtnEnabled(mConfirmEnabled);
        }

    }

    /**
     * Before onCreate only the type is stored and onCreate replays it. EDIT_TYPE swaps in the edit
     * animation, wires the edit area lazily when the dialog was created with another type, then
     * shows it and asks for the keyboard.
     */
    private void changeAlertType(int alertType, boolean fromCreate) {
        mAlertType = alertType;
        if (mDialogView != null) {
            if (!fromCreate) {
                restore();
            }
            switch (mAlertType) {
                case CUSTOM_IMAGE_TYPE:
                    setCustomImage(mCustomImgDrawable);
                    break;
                case EDIT_TYPE:
                    getWindow().setWindowAnimations(R.style.prize_pop_edit_alert_anim);
                    if (mLlEditArea == null) {
                        addEditAreaView(true);
                    }
                    showEditArea(true);
                    break;
            }
        }
    }

    public int getAlerType() {
        return mAlertType;
    }

    public void changeAlertType(int alertType) {
        changeAlertType(alertType, false);
    }

    public PrizePopAlertDialog setCancelBtnClickListener(OnPopAlertClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    public PrizePopAlertDialog setConfirmBtnClickListener(OnPopAlertClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    /**
     * Edittext内容变化监听
     */
    public interface OnEditTextChangeListener {
        /**
         * The callbacks carry no text or positions; read the field through getEditContent or
         * getEditText.
         */
        void beforeTextChanged();
        void onTextChanged();
        void afterTextChanged();
    }

    private OnEditTextChangeListener mOnEditTextChangeListener;

    public void setOnEditTextChangeListener(OnEditTextChangeListener listener) {
        mOnEditTextChangeListener = listener;
    }

    /**
     * Goes straight to dismiss instead of Dialog's cancel path, so back-press closing does not run
     * a cancel listener through cancel().
     */
    @Override
    public void cancel() {
        super.dismiss();
    }

    /**
     * Each button runs its listener first, while views and the edit text are still readable, then
     * always dismisses; a listener cannot keep the dialog open.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_button) {
            if (mCancelClickListener != null) {
                mCancelClickListener.onClick(PrizePopAlertDialog.this);
            }
            dismissWithAnimation();
        } else if (v.getId() == R.id.confirm_button) {
            if (mConfirmClickListener != null) {
                mConfirmClickListener.onClick(PrizePopAlertDialog.this);
            }
            dismissWithAnimation();
        } else if (v.getId() == R.id.edit_del_ib) {
            if (null != mEditContent) {
                mEditContent.setText("");
            }
        } else if (v.getId() == R.id.content_edit_et) {
            mEditContent.setHint("");
        }
    }

    /**
     * Clears the hint on first focus; losing focus does not bring it back.
     */
    private View.OnFocusChangeListener edit_focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mEditContent.setHint("");
            }
        }
    };

    private TextWatcher edit_TextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            if (mOnEditTextChangeListener != null) {
                mOnEditTextChangeListener.beforeTextChanged();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (mOnEditTextChangeListener != null) {
                mOnEditTextChangeListener.onTextChanged();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Text is trimmed, so "  " counts as empty: confirm is greyed and disabled and the
            // delete icon hidden. Non-blank text re-enables confirm only while mConfirmEnabled is
            // true, using the custom colour or the default.
            if (editable != null && editable.toString().trim().length() > 0) {
                if (mConfirmTv == null) {
                    mConfirmTv = (TextView) findViewById(R.id.confirm_button);
                }
                if (mConfirmEnabled) {
                    mConfirmTv.setTextColor(mConfirmColor == -1 ? getContext().getResources().getColor(R.color.alert_btn_default_color) : mConfirmColor);
                    mConfirmTv.setEnabled(true);
                }
                if (null == mEditContentDel) {
                    mEditContentDel = (ImageButton) findViewById(R.id.edit_del_ib);
                }
                mEditContentDel.setVisibility(View.VISIBLE);
            } else {
                if (mConfirmTv == null) {
                    mConfirmTv = (TextView) findViewById(R.id.confirm_button);
                }
                mConfirmTv.setTextColor(getContext().getResources().getColor(R.color.alert_edit_hint_color));
                mConfirmTv.setEnabled(false);
                if (null == mEditContentDel) {
                    mEditContentDel = (ImageButton) findViewById(R.id.edit_del_ib);
                }
                mEditContentDel.setVisibility(View.INVISIBLE);
            }
            // The caller's listener runs after the button state is updated, so it sees the final
            // enabled state.
            if (mOnEditTextChangeListener != null) {
                mOnEditTextChangeListener.afterTextChanged();
            }
        }
    };

    /**
     * A plain dismiss; the exit animation is the window animation style set in onCreate or
     * changeAlertType.
     */
    public void dismissWithAnimation() {
        super.dismiss();
    }

    /**
     * null leaves the title view as it is; non-null text also makes the title visible.
     */
    public PrizePopAlertDialog setTitleText(String text) {
        mTitleText = text;
        if (mTitleTextView != null && mTitleText != null) {
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(mTitleText);
        }
        return this;
    }

    /**
     * A null drawable is saved but leaves the image view unchanged. After onCreate, a non-null
     * drawable is shown whatever the alert type; before it, the saved drawable is shown only for
     * CUSTOM_IMAGE_TYPE.
     */
    public PrizePopAlertDialog setCustomImage(Drawable drawable) {
        mCustomImgDrawable = drawable;
        if (mCustomImage != null && mCustomImgDrawable != null) {
            mCustomImage.setVisibility(View.VISIBLE);
            mCustomImage.setImageDrawable(mCustomImgDrawable);
        }
        return this;
    }

    public PrizePopAlertDialog setCustomImage(int resourceId) {
        return setCustomImage(getContext().getResources().getDrawable(resourceId));
    }

    public int getBtnType() {
        return mBtnType;
    }

    public TextView getContentTextView() {
        return mContentTextView;
    }

    /**
     * Non-null text forces the content view visible; null changes neither text nor visibility.
     */
    public PrizePopAlertDialog setContentText(String contentText) {
        mContentText = contentText;
        if (mContentTextView != null && mContentText != null) {
            showContentText(true);
            mContentTextView.setText(mContentText);
        }
        return this;
    }

    public boolean isShowContentText() {
        return mShowContent;
    }

    public PrizePopAlertDialog showContentText(boolean isShow) {
        mShowContent = isShow;
        if (mContentTextView != null) {
            mContentTextView.setVisibility(mShowContent ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * false centres the text rather than aligning it right.
     */
    public PrizePopAlertDialog setContentGravityLeft(boolean isLeft) {
        mContentLeft = isLeft;
        if (mContentTextView != null) {
            mContentTextView.setGravity(mContentLeft ? Gravity.LEFT : Gravity.CENTER);
        }
        return this;
    }

    public PrizePopAlertDialog setCancelBtnText(String text) {
        mCancelText = text;
        if (mCancelTv != null && mCancelText != null) {
            mCancelTv.setText(mCancelText);
        }
        return this;
    }

    public PrizePopAlertDialog setConfirmBtnText(String text) {
        mConfirmText = text;
        if (mConfirmTv != null && mConfirmText != null) {
            mConfirmTv.setText(mConfirmText);
        }
        return this;
    }

    public PrizePopAlertDialog setCancelBtnColor(int cancelColor) {
        mCancelColor = cancelColor;
        if (mCancelTv != null && mCancelColor != -1) {
            mCancelTv.setTextColor(mCancelColor);
        }
        return this;
    }

    public PrizePopAlertDialog setConfirmBtnColor(int confirmColor) {
        mConfirmColor = confirmColor;
        if (mConfirmTv != null && mConfirmColor != -1) {
            mConfirmTv.setTextColor(mConfirmColor);
        }
        return this;
    }

    /**
     * Guarded by the TextView because the paint is captured in the same step, only in the
     * two-button layout.
     */
    public PrizePopAlertDialog setCancelBtnBold(boolean isBold) {
        mCancelBold = isBold;
        if (mCancelTv != null) {
            mTpCancelBold.setFakeBoldText(mCancelBold);
        }
        return this;
    }

    public PrizePopAlertDialog setConfirmBtnBold(boolean isBold) {
        mConfirmBold = isBold;
        if (mConfirmTv != null) {
            mTpConfirmBold.setFakeBoldText(mConfirmBold);
        }
        return this;
    }

    /**
     * false only records the flag and never hides an area already shown. true also makes the title
     * visible and requests the keyboard.
     */
    private PrizePopAlertDialog showEditArea(boolean isEdit) {
        mShowEditArea = isEdit;
        if (null != mLlEditArea && mShowEditArea) {
            if (mTitleTextView != null) {
                mTitleTextView.setVisibility(View.VISIBLE);
            }
            mLlEditArea.setVisibility(View.VISIBLE);
            showKeyboard();
        }
        return this;
    }

    /**
     * An empty string clears the hint on the view but is not saved. For example, after "Name" then
     * "", the field still holds "Name" and onCreate would replay it.
     */
    public PrizePopAlertDialog setEditContentHint(String string) {
        if (!"".equals(string)) {
            mShowEditHint = string;
        }
        if (null != mEditContent) {
            mEditContent.setHint(string);
        }
        return this;
    }

    /**
     * string must be non-null, since its length places the cursor at the end of the text.
     */
    public PrizePopAlertDialog setEditContent(String string) {
        mShowEditContent = string;
        if (null != mEditContent) {
            mEditContent.setText(string);
            mEditContent.setSelection(mShowEditContent.length());
        }
        return this;
    }

    /**
     * Returns "" when the dialog has no wired edit field, such as a non-edit type or before
     * onCreate.
     */
    public String getEditContent() {
        if (null != mEditContent) {
            return mEditContent.getText().toString();
        }
        return "";
    }

    /**
     * Applies to the whole window and only when an edit field exists.
     */
    private void showKeyboard() {
        if (null != mEditContent) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * The value is read only in onCreate, so it has to be set before the dialog is first shown.
     */
    public PrizePopAlertDialog setDialogAlignBottom(int marginBottom) {
        mDialogAlignBottom = marginBottom;
        return this;
    }

    public EditText getEditText(){
        return mEditContent;
    }

    /**
     * Disabling is a veto the text watcher respects, so typing cannot re-enable confirm. Enabling
     * restores the custom or default colour, but later blank text still disables it.
     */
    public PrizePopAlertDialog setConfirmBtnEnabled (boolean enabled) {
        mConfirmEnabled = enabled;
        if (mConfirmTv != null) {
            if (mConfirmEnabled) {
                mConfirmTv.setTextColor(mConfirmColor == -1 ? getContext().getResources().getColor(R.color.alert_btn_default_color) : mConfirmColor);
                mConfirmTv.setEnabled(true);
            } else {
                mConfirmTv.setTextColor(getContext().getResources().getColor(R.color.alert_edit_hint_color));
                mConfirmTv.setEnabled(false);
            }
        }
        return this;
    }

    /**
     * Called from onClick with this dialog, just before it dismisses itself.
     */
    public interface OnPopAlertClickListener {
        void onClick(PrizePopAlertDialog dialog);
    }

}
