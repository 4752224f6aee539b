/*
 * A pop-up menu dialog with a top row, four middle rows and a bottom row, each a RelativeLayout
 * holding a TextView label. Chainable setters store labels, click listeners, a text color and an
 * anchor view, which may be set before the dialog is shown. onCreate inflates the layout, places
 * the window from the anchor, shows middle rows according to the item total and reapplies the
 * stored values. A click on any row calls that row's listener, if set, and then dismisses the
 * dialog.
 */
package com.mitaren.prialert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PrizeMenuAlertDialog extends Dialog implements View.OnClickListener{

    private RelativeLayout mRl_top,mRl_1,mRl_2,mRl_3,mRl_4,mRl_bottom;
    private TextView mTv_top,mTv_1,mTv_2,mTv_3,mTv_4,mTv_bottom;
    private View mView;
    private OnPrizeMenuClickListener mRlClickListener_top,mRlClickListener_1,mRlClickListener_2,mRlClickListener_3,mRlClickListener_4,mRlClickListener_bottom;
    private String mItemNameTop, mItemName1, mItemName2, mItemName3, mItemName4, mItemNameBottom;
    /**
     * The constructor replaces this -1 with the menu_alert_item_color resource.
     */
    private int mBtnColor = -1;// This color can be changed by calling "setItemsColor" Function.
    private int mMenuAlertStartX = 300;//Default start x; replaced by "setMenuAlertDialogPadding".
    private int mMenuAlertStartY = 60;//Default start y; replaced by "setMenuAlertDialogPadding".
    /**
     * Expected row count; onCreate shows itemTotal minus two middle rows for totals 3 to 6.
     */
    private int mItemTotal;

    public PrizeMenuAlertDialog(Context context, int itemTotal) {
        super(context, R.style.prize_alert_dialog);
        mItemTotal = itemTotal;
        mBtnColor = context.getResources().getColor(R.color.menu_alert_item_color);
    }

    /**
     * Row views exist only after this runs, so until then the setters only store values, and the
     * end of this method pushes them all onto the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Set content view layout via current class layout.*/
        this.setContentView(R.layout.menu_alert);

        /* Set window via current class. */
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        /* Position MenuAlert relative to mView, when one was given */
        if(null != mView){
            // With an anchor, the window moves left by a quarter of the anchor's width and down by
            // its height; a 400 by 120 view gives x = -100 and y = 120. Both read 0 if the anchor
            // has not been laid out yet.
            lp.x = -mView.getWidth() / 4;
            lp.y = mView.getHeight();
        }

        /* Set the window parameter onto current dialogWindow*/
        dialogWindow.setAttributes(lp);

        mRl_top = (RelativeLayout) findViewById(R.id.menu_alert_rl_top);
        mRl_1 = (RelativeLayout) findViewById(R.id.menu_alert_rl_1);
        mRl_2 = (RelativeLayout) findViewById(R.id.menu_alert_rl_2);
        mRl_3 = (RelativeLayout) findViewById(R.id.menu_alert_rl_3);
        mRl_4 = (RelativeLayout) findViewById(R.id.menu_alert_rl_4);
        mRl_bottom = (RelativeLayout) findViewById(R.id.menu_alert_rl_bottom);
        mTv_top = (TextView) findViewById(R.id.menu_alert_btn_top);
        mTv_1 = (TextView) findViewById(R.id.menu_alert_btn_1);
        mTv_2 = (TextView) findViewById(R.id.menu_alert_btn_2);
        mTv_3 = (TextView) findViewById(R.id.menu_alert_btn_3);
        mTv_4 = (TextView) findViewById(R.id.menu_alert_btn_4);
        mTv_bottom = (TextView) findViewById(R.id.menu_alert_btn_bottom);

        // All rows share this one handler, which tells them apart by view id.
        mRl_top.setOnClickListener(this);
        mRl_1.setOnClickListener(this);
        mRl_2.setOnClickListener(this);
        mRl_3.setOnClickListener(this);
        mRl_4.setOnClickListener(this);
        mRl_bottom.setOnClickListener(this);

        // Middle rows are shown in order, itemTotal minus two of them: 3 shows row 1, and 6 shows
        // rows 1 to 4. Any other total leaves rows 1 to 4 as the layout sets them.
        if(3 == mItemTotal){
            mRl_1.setVisibility(View.VISIBLE);
        }else if(4 == mItemTotal){
            mRl_1.setVisibility(View.VISIBLE);
            mRl_2.setVisibility(View.VISIBLE);
        }else if(5 == mItemTotal){
            mRl_1.setVisibility(View.VISIBLE);
            mRl_2.setVisibility(View.VISIBLE);
            mRl_3.setVisibility(View.VISIBLE);
        }else if(6 == mItemTotal){
            mRl_1.setVisibility(View.VISIBLE);
            mRl_2.setVisibility(View.VISIBLE);
            mRl_3.setVisibility(View.VISIBLE);
            mRl_4.setVisibility(View.VISIBLE);
        }

        // Reapplies values stored before the views existed; each setter stores the value and, now
        // that the views are found, also sets it on them.
        this.setItemsColor(mBtnColor);
        this.setItemNameTop(mItemNameTop);
        this.setItemName1(mItemName1);
        this.setItemName2(mItemName2);
        this.setItemName3(mItemName3);
        this.setItemName4(mItemName4);
        this.setItemNameBottom(mItemNameBottom);
    }

    /**
     * Calls dismiss only, so a back press or outside touch skips Dialog's cancel path and never
     * reaches an OnCancelListener.
     */
    @Override
    public void cancel() {
        super.dismiss();
    }

    /**
     * The row's listener runs before dismiss, so it sees the dialog still showing and can read or
     * change it first.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.menu_alert_rl_top) {

            if (mRlClickListener_top != null) {
                mRlClickListener_top.onClick(this);
            }
            super.dismiss();
        } else if(v.getId() == R.id.menu_alert_rl_1){

            if (mRlClickListener_1 != null) {
                mRlClickListener_1.onClick(this);
            }
            super.dismiss();

        }else if(v.getId() == R.id.menu_alert_rl_2){

            if (mRlClickListener_2 != null) {
                mRlClickListener_2.onClick(this);
            }
            super.dismiss();

        }else if(v.getId() == R.id.menu_alert_rl_3){

            if (mRlClickListener_3 != null) {
                mRlClickListener_3.onClick(this);
            }
            super.dismiss();

        }else if(v.getId() == R.id.menu_alert_rl_4){

            if (mRlClickListener_4 != null) {
                mRlClickListener_4.onClick(this);
            }
            super.dismiss();

        }else if(v.getId() == R.id.menu_alert_rl_bottom){

            if (mRlClickListener_bottom != null) {
                mRlClickListener_bottom.onClick(this);
            }
            super.dismiss();

        }
    }

    /**
     * Listener setters return the dialog for chaining and may be called before or after show,
     * because each listener is read at click time.
     */
    public PrizeMenuAlertDialog setItemTopClickListener(OnPrizeMenuClickListener listener) {
        mRlClickListener_top = listener;
        return this;
    }

    public PrizeMenuAlertDialog setItem1ClickListener(OnPrizeMenuClickListener listener) {
        mRlClickListener_1 = listener;
        return this;
    }

    public PrizeMenuAlertDialog setItem2ClickListener(OnPrizeMenuClickListener listener) {
        mRlClickListener_2 = listener;
        return this;
    }

    public PrizeMenuAlertDialog setItem3ClickListener(OnPrizeMenuClickListener listener) {
        mRlClickListener_3 = listener;
        return this;
    }

    public PrizeMenuAlertDialog setItem4ClickListener(OnPrizeMenuClickListener listener) {
        mRlClickListener_4 = listener;
        return this;
    }

    public PrizeMenuAlertDialog setItemBottomClickListener(OnPrizeMenuClickListener listener) {
        mRlClickListener_bottom = listener;
        return this;
    }

    /**
     * Each name setter stores the label and sets it at once only when onCreate has already found
     * the TextView; otherwise onCreate applies the stored label.
     */
    public PrizeMenuAlertDialog setItemNameTop(String itemName){
        mItemNameTop = itemName;  //reserve the value for 'onCreate' been called .
        if(null != mTv_top){
            mTv_top.setText(itemName);
        }
        return this;
    }

    public PrizeMenuAlertDialog setItemName1(String itemName){
        mItemName1 = itemName;  //reserve the value for 'onCreate' been called .
        if(null != mTv_1){
            mTv_1.setText(itemName);
        }
        return this;
    }

    public PrizeMenuAlertDialog setItemName2(String itemName){
        mItemName2 = itemName; //reserve the value for 'onCreate' been called .
        if(null != mTv_2){
            mTv_2.setText(itemName);
        }
        return this;
    }

    public PrizeMenuAlertDialog setItemName3(String itemName){
        mItemName3 = itemName;  //reserve the value for 'onCreate' been called .
        if(null != mTv_3){
            mTv_3.setText(itemName);
        }
        return this;
    }

    public PrizeMenuAlertDialog setItemName4(String itemName){
        mItemName4 = itemName;  //reserve the value for 'onCreate' been called .
        if(null != mTv_4){
            mTv_4.setText(itemName);
        }
        return this;
    }

    public PrizeMenuAlertDialog setItemNameBottom(String itemName){
        mItemNameBottom = itemName;  //reserve the value for 'onCreate' been called .
        if(null != mTv_bottom){
            mTv_bottom.setText(itemName);
        }
        return this;
    }

    /**
     * ** This function only valid after 'OnCreate' is called;
     * ** So mBtnColor was just reserved(if 'onCreate' hasn't been called);
     */
    public PrizeMenuAlertDialog setItemsColor(int color) {
        mBtnColor = color;
        // mTv_1 being non-null is taken to mean that onCreate has found all six text views. The
        // default is the layout's own color.
        if(null != mTv_1){//if 'onCreate' had been called;
            mTv_top.setTextColor(color);
            mTv_1.setTextColor(color);
            mTv_2.setTextColor(color);
            mTv_3.setTextColor(color);
            mTv_4.setTextColor(color);
            mTv_bottom.setTextColor(color);
        }
        return this;
    }

    /**
     * Stores the anchor that onCreate reads; the start x and y are only stored here. Call this
     * before the dialog is first shown, because onCreate places the window only then.
     */
    public PrizeMenuAlertDialog setMenuAlertDialogPadding(View view, int start_x, int start_y){
        mMenuAlertStartX = start_x;
        mMenuAlertStartY = start_y;
        mView = view;
        return this;
    }

    /**
     * Receives the dialog when its row is clicked, just before the dialog dismisses itself.
     */
    public interface OnPrizeMenuClickListener {
        void onClick(PrizeMenuAlertDialog dialog);
    }

}
