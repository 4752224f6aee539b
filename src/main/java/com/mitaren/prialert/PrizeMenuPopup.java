/*
 * A popup menu of up to six stacked rows (top, four middle, bottom), each a clickable row with a
 * label and a divider. The constructor caps the item count and init inflates the layout, routes
 * every row's click to this popup, and reveals middle rows according to the count. Callers then
 * chain setters for labels, callbacks, colour, width and enabled state, and show it with
 * showAsDropDownByDip. A row click runs that row's listener if one is set, then dismisses the
 * popup.
 */
package com.mitaren.prialert;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.mitaren.utils.Global;

public class PrizeMenuPopup extends PopupWindow implements View.OnClickListener {
    private View mMenuView;
    /**
     * Row containers in display order: top, middle rows 1 to 4, bottom; the dividers and text
     * views below follow the same order.
     */
    private RelativeLayout mRl_top,mRl_1, mRl_2, mRl_3, mRl_4, mRl_bottom;
    private View mDivide_top,mDivide_1, mDivide_2, mDivide_3, mDivide_4, mDivide_bottom;
    private TextView mTv_top,mTv_1, mTv_2, mTv_3, mTv_4, mTv_bottom;
    /**
     * Per-row callbacks, null until set; a null callback means a click on that row only dismisses
     * the popup.
     */
    private OnPrizeMenuClickListener mRlClickListener_top,mRlClickListener_1, mRlClickListener_2, mRlClickListener_3, mRlClickListener_4, mRlClickListener_bottom;
    private String mItemNameTop, mItemName1, mItemName2, mItemName3, mItemName4, mItemNameBottom;
    private Context mContext;
    /**
     * Requested item count, clamped to at most 6; init uses it only to decide how many middle rows
     * to reveal.
     */
    private int mItemTotal;
    /**
     * Text colour used for enabled rows; -1 only until init loads it from the colour resource.
     */
    private int mBtnColor = -1;

    /**
     * The item count counts the top and bottom rows too, so values above 6 are cut to 6, which
     * reveals all four middle rows.
     */
    public PrizeMenuPopup(Activity context, int itemTotal)
    {
        super(context);
        mContext = context;
        mItemTotal = itemTotal;
        if (mItemTotal > 6) {
            mItemTotal = 6;
        }

        // Views are looked up here, so every setter after construction finds non-null views.
        init();
    }

    private void init()
    {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout is not attached to any parent; it becomes the
        // popup's content below.
        mMenuView = inflater.inflate(R.layout.menu_alert, null);

        mRl_top = mMenuView.findViewById(R.id.menu_alert_rl_top);
        mRl_1 = mMenuView.findViewById(R.id.menu_alert_rl_1);
        mRl_2 = mMenuView.findViewById(R.id.menu_alert_rl_2);
        mRl_3 = mMenuView.findViewById(R.id.menu_alert_rl_3);
        mRl_4 = mMenuView.findViewById(R.id.menu_alert_rl_4);
        mRl_bottom = mMenuView.findViewById(R.id.menu_alert_rl_bottom);

        mTv_top = mMenuView.findViewById(R.id.menu_alert_btn_top);
        mTv_1 = mMenuView.findViewById(R.id.menu_alert_btn_1);
        mTv_2 = mMenuView.findViewById(R.id.menu_alert_btn_2);
        mTv_3 = mMenuView.findViewById(R.id.menu_alert_btn_3);
        mTv_4 = mMenuView.findViewById(R.id.menu_alert_btn_4);
        mTv_bottom = mMenuView.findViewById(R.id.menu_alert_btn_bottom);

        mDivide_top = mMenuView.findViewById(R.id.divide_top);
        mDivide_1 = mMenuView.findViewById(R.id.divide_1);
        mDivide_2 = mMenuView.findViewById(R.id.divide_2);
        mDivide_3 = mMenuView.findViewById(R.id.divide_3);
        mDivide_4 = mMenuView.findViewById(R.id.divide_4);
        mDivide_bottom = mMenuView.findViewById(R.id.divide_bottom);

        // All six rows share one listener, including middle rows that stay unrevealed; onClick
        // tells them apart by id.
        mRl_top.setOnClickListener(this);
        mRl_1.setOnClickListener(this);
        mRl_2.setOnClickListener(this);
        mRl_3.setOnClickListener(this);
        mRl_4.setOnClickListener(this);
        mRl_bottom.setOnClickListener(this);

        // Count N reveals middle rows 1 to N-2, so 5 reveals rows 1, 2 and 3; counts of 2 or less
        // reveal none here, and the top and bottom rows are not touched.
        if (3 == mItemTotal) {//有三个选项  top 1 2
            mRl_1.setVisibility(View.VISIBLE);
        } else if (4 == mItemTotal) {
            mRl_1.setVisibility(View.VISIBLE);
            mRl_2.setVisibility(View.VISIBLE);
        } else if (5 == mItemTotal) {
            mRl_1.setVisibility(View.VISIBLE);
            mRl_2.setVisibility(View.VISIBLE);
            mRl_3.setVisibility(View.VISIBLE);
        } else if (6 == mItemTotal) {
            mRl_1.setVisibility(View.VISIBLE);
            mRl_2.setVisibility(View.VISIBLE);
            mRl_3.setVisibility(View.VISIBLE);
            mRl_4.setVisibility(View.VISIBLE);
        }

        // Kept so setMenuIndexEnabledStatus can restore the normal colour when a row is
        // re-enabled.
        mBtnColor = mContext.getResources().getColor(R.color.menu_alert_item_color);

        //设置PopupWindow的View
        this.setContentView(mMenuView);
        //设置PopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.prize_pop_alert_anim);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Both dimensions wrap the content, so the menu's width follows the widths set by
        // setMenuPopupWidth.
        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        //设置PopupWindow可点击
        this.setFocusable(true);
        // Focusable plus outside-touchable with a background set lets a touch outside the menu
        // close it.
        this.setOutsideTouchable(true);
        // Elevation is given in pixels, not dp.
        this.setElevation(16);

        //设置PopupWindow弹出窗体的背景
        this.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.menu_dialog_background));
    }

    /**
     * Each branch calls the row's listener before dismissing, so the listener still receives a
     * showing popup; the popup closes whether or not a listener is set.
     */
    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.menu_alert_rl_top) {
            if(mRlClickListener_top != null){
                mRlClickListener_top.onClick(this);
            }
            this.dismiss();
        } else if (v.getId() == R.id.menu_alert_rl_1) {
            if(mRlClickListener_1 != null){
                mRlClickListener_1.onClick(this);
            }
            this.dismiss();
        } else if (v.getId() == R.id.menu_alert_rl_2) {
            if(mRlClickListener_2 != null){
                mRlClickListener_2.onClick(this);
            }
            this.dismiss();
        } else if (v.getId() == R.id.menu_alert_rl_3) {
            if(mRlClickListener_3 != null){
                mRlClickListener_3.onClick(this);
            }
            this.dismiss();
        } else if (v.getId() == R.id.menu_alert_rl_4) {
            if(mRlClickListener_4 != null){
                mRlClickListener_4.onClick(this);
            }
            this.dismiss();
        } else if (v.getId() == R.id.menu_alert_rl_bottom) {
            if(mRlClickListener_bottom != null){
                mRlClickListener_bottom.onClick(this);
            }
            this.dismiss();
        }
    }


    /**
     * 点击监听
     */
    public interface OnPrizeMenuClickListener {
        /**
         * Receives the popup itself, so one listener can be shared or can act on the popup.
         */
        void onClick(PrizeMenuPopup popup);
    }

    /**
     * Each listener setter returns this for chaining; passing null removes the callback for that
     * row.
     */
    public PrizeMenuPopup setItemTopClickListener(OnPrizeMenuClickListener click) {
        mRlClickListener_top = click;
        return this;
    }
    public PrizeMenuPopup setItem1ClickListener(OnPrizeMenuClickListener click) {
        mRlClickListener_1 = click;
        return this;
    }
    public PrizeMenuPopup setItem2ClickListener(OnPrizeMenuClickListener click) {
        mRlClickListener_2 = click;
        return this;
    }
    public PrizeMenuPopup setItem3ClickListener(OnPrizeMenuClickListener click) {
        mRlClickListener_3 = click;
        return this;
    }
    public PrizeMenuPopup setItem4ClickListener(OnPrizeMenuClickListener click) {
        mRlClickListener_4 = click;
        return this;
    }
    public PrizeMenuPopup setItemBottomClickListener(OnPrizeMenuClickListener click) {
        mRlClickListener_bottom = click;
        return this;
    }

    /**
     * The name is stored and also written to the text view at once; the view is always set after
     * construction, so the text shows immediately.
     */
    public PrizeMenuPopup setItemNameTop(String itemName) {
        mItemNameTop = itemName;
        if(null != mTv_top){
            mTv_top.setText(mItemNameTop);
        }
        return this;
    }
    public PrizeMenuPopup setItemName1(String itemName) {
        mItemName1 = itemName;
        if(null != mTv_1){
            mTv_1.setText(mItemName1);
        }
        return this;
    }
    public PrizeMenuPopup setItemName2(String itemName) {
        mItemName2 = itemName;
        if(null != mTv_2){
            mTv_2.setText(mItemName2);
        }
        return this;
    }
    public PrizeMenuPopup setItemName3(String itemName) {
        mItemName3 = itemName;
        if(null != mTv_3){
            mTv_3.setText(mItemName3);
        }
        return this;
    }
    public PrizeMenuPopup setItemName4(String itemName) {
        mItemName4 = itemName;
        if(null != mTv_4){
            mTv_4.setText(mItemName4);
        }
        return this;
    }
    public PrizeMenuPopup setItemNameBottom(String itemName) {
        mItemNameBottom = itemName;
        if(null != mTv_bottom){
            mTv_bottom.setText(mItemNameBottom);
        }
        return this;
    }

    /**
     * Overwrites every row's colour, including rows greyed out by setMenuIndexEnabledStatus, which
     * keep their clickable state; call it before disabling rows to keep the grey.
     */
    public PrizeMenuPopup setItemsColor(int color) {
        mBtnColor = color;
        if(null != mTv_1){
            mTv_top.setTextColor(mBtnColor);
            mTv_1.setTextColor(mBtnColor);
            mTv_2.setTextColor(mBtnColor);
            mTv_3.setTextColor(mBtnColor);
            mTv_4.setTextColor(mBtnColor);
            mTv_bottom.setTextColor(mBtnColor);
        }
        return this;
    }

    /**
     * 根据dp来设置菜单宽度
     */
    public PrizeMenuPopup setMenuPopupWidth(int widthDP) {
        // 40 dp is taken off the requested width before conversion: 200 passes 160 dp to
        // Global.dip2px.
        widthDP = widthDP - 40;
        int width = Global.dip2px(mContext, widthDP);
        // Dividers and text views all get the same pixel width; rows and popup wrap content around
        // them.
        setItemWidth(mDivide_top, width);
        setItemWidth(mDivide_1, width);
        setItemWidth(mDivide_2, width);
        setItemWidth(mDivide_3, width);
        setItemWidth(mDivide_4, width);
        setItemWidth(mDivide_bottom, width);

        setItemWidth(mTv_top, width);
        setItemWidth(mTv_1, width);
        setItemWidth(mTv_2, width);
        setItemWidth(mTv_3, width);
        setItemWidth(mTv_4, width);
        setItemWidth(mTv_bottom, width);
        return this;
    }
    /**
     * 设置. 布局信息
     */
    private void setItemWidth(View view, int width) {
        // The cast needs each view's parent to be a RelativeLayout; any other parent type throws
        // ClassCastException.
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    //按照Dip的距离显示在一个view的下面
    public PrizeMenuPopup showAsDropDownByDip(View anchor, int xoff, int yoff)
    {
        // Offsets are given in dp and converted to pixels before the standard drop-down
        // positioning.
        showAsDropDown(anchor, Global.dip2px(mContext, xoff), Global.dip2px(mContext, yoff));
        return this;
    }

    /**
     * menuId is one-based over all six rows: 1 is top, 2 to 5 are middle rows 1 to 4, 6 is bottom;
     * disabling makes the row non-clickable and grey, enabling restores clicks and the current
     * item colour.
     */
    public PrizeMenuPopup setMenuIndexEnabledStatus(int menuId, boolean isEnabled){
        // Ids outside 1 to 6 are ignored and the popup is returned unchanged.
        if(menuId > 0 && 7 > menuId) {
            switch(menuId){
                case 1:
                    mRl_top.setClickable(isEnabled);
                    mTv_top.setTextColor(isEnabled ? mBtnColor : mContext.getResources().getColor(R.color.disabled_color));
                    break;
                case 2:
                    mRl_1.setClickable(isEnabled);
                    mTv_1.setTextColor(isEnabled ? mBtnColor :mContext.getResources().getColor(R.color.disabled_color));
                    break;
                case 3:
                    mRl_2.setClickable(isEnabled);
                    mTv_2.setTextColor(isEnabled ? mBtnColor : mContext.getResources().getColor(R.color.disabled_color));
                    break;
                case 4:
                    mRl_3.setClickable(isEnabled);
                    mTv_3.setTextColor(isEnabled ? mBtnColor : mContext.getResources().getColor(R.color.disabled_color));
                    break;
                case 5:
                    mRl_4.setClickable(isEnabled);
                    mTv_4.setTextColor(isEnabled ? mBtnColor : mContext.getResources().getColor(R.color.disabled_color));
                    break;
                case 6:
                    mRl_bottom.setClickable(isEnabled);
                    mTv_bottom.setTextColor(isEnabled ? mBtnColor : mContext.getResources().getColor(R.color.disabled_color));
                    break;
            }
        }
        return this;
    }
}
