/*
 * Shows a dialog pinned to the bottom of the screen with one to eight clickable rows in one of
 * three styles: plain rows, rows with a selection mark, or rows with toggleable check images plus
 * cancel and confirm buttons. Each setter stores its value in a field and, if the view already
 * exists, applies it at once. onCreate inflates the layout, looks up the views and reapplies every
 * stored value, so setters work before or after show. A click reaches onClick: in styles 1 and 2
 * it marks the row, runs that row's listener and dismisses, while in style 3 it only toggles the
 * row's flag until cancel or confirm is pressed.
 */
package com.mitaren.prialert;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/*
 * 页面底部的Dialog样式，以样式1，2，3来显示。
 */
public class PrizeBottomAlertDialog extends Dialog implements View.OnClickListener {
	/**
	 * Obtained in onCreate and used only by dynamicAddView to inflate the style-specific body.
	 */
	LayoutInflater mInflater;
	/**
	 * Container in the base layout that receives the style body; it is cleared before each add, so
	 * it holds a single body.
	 */
	LinearLayout parent_view;
	LinearLayout son_view;
	/**
	 * Number of rows shown, from 1 to 8; constructor values outside that range leave it at 1, and
	 * the selection-drawing methods ignore item numbers above it.
	 */
	private int mItemTotal = 1;
	private TextView mTv_title;
	/**
	 * Row containers for items 1 to 8; each uses this dialog as its click listener, and onClick
	 * tells them apart by view id.
	 */
	private RelativeLayout mRl_1, mRl_2, mRl_3, mRl_4, mRl_5, mRl_6, mRl_7, mRl_8;
	/**
	 * Dividers for rows 2 to 8; row 1 has none, so row N and divider N are revealed together.
	 */
	private View mDivide_2, mDivide_3, mDivide_4, mDivide_5, mDivide_6, mDivide_7, mDivide_8;
	private TextView mTv_1, mTv_2, mTv_3, mTv_4, mTv_5, mTv_6, mTv_7, mTv_8;// 各个菜单项的名称
	/**
	 * Looked up only in styles 2 and 3; in style 1 they stay null, which is what the mIv_1 null
	 * checks in the selection methods test for.
	 */
	private ImageView mIv_1, mIv_2, mIv_3, mIv_4, mIv_5, mIv_6, mIv_7, mIv_8;// 仅Style类型为2和3才有
	private LinearLayout mLl_btns;
	/**
	 * Looked up only in style 3; in the other styles they stay null, so the button setters only
	 * store their values.
	 */
	private TextView mTv_btn_cancel, mTv_btn_confirm;// 按钮，取消，确定
	// 所有监听器
	private OnPrizeBottomClickListener mRlClickListener_1;
	private OnPrizeBottomClickListener mRlClickListener_2;
	private OnPrizeBottomClickListener mRlClickListener_3;
	private OnPrizeBottomClickListener mRlClickListener_4;
	private OnPrizeBottomClickListener mRlClickListener_5;
	private OnPrizeBottomClickListener mRlClickListener_6;
	private OnPrizeBottomClickListener mRlClickListener_7;
	private OnPrizeBottomClickListener mRlClickListener_8;
	/**
	 * The cancel and confirm listeners can only fire in style 3, since only that style attaches
	 * click handling to the buttons.
	 */
	private OnPrizeBottomClickListener mRlClickListener_cancel;
	private OnPrizeBottomClickListener mRlClickListener_confirm;
	// 变量
	private String mItem1Name, mItem2Name, mItem3Name, mItem4Name, mItem5Name, mItem6Name, mItem7Name, mItem8Name;
	/**
	 * Written to the title view in onCreate, so an empty title is shown unless it is set or
	 * hidden.
	 */
	private String mTitle = "";
	private String mCancelText, mConfirmText;// 确认取消按钮的文本
	private boolean mTitleVisible = true;
	/**
	 * -1 means "no color chosen": the color setters skip setTextColor for -1 and keep the layout's
	 * color. Opaque white, whose int value is -1, is treated the same way.
	 */
	private int mTitleColor = -1;
	private int mBtnColor = -1;// 按钮选项的颜色
	private int mCancelColor = -1;// 取消按钮颜色
	private int mConfirmColor = -1;// 确定按钮颜色
	private boolean mCancelBold = false;// 取消按钮字体是否加粗显示
	private boolean mConfirmBold = true;// 确定按钮字体是否加粗显示
	/**
	 * Paints of the two buttons, captured in dynamicAddView so the bold setters can switch fake
	 * bold on and off.
	 */
	private TextPaint mTpCancelBold, mTpConfirmBold;
	/**
	 * -1 means nothing is chosen; setItemImageSelected draws only for 1..mItemTotal, so -1 shows
	 * no mark.
	 */
	private int mCurrentSelectedItem = -1;// style为2的情况下，当前选中的项
	/**
	 * Index i holds the state of item i+1. It starts as eight false entries; after
	 * setCurrentSelectedItem_multi it is the caller's own array.
	 */
	private boolean[] mCurrentSelectedItem_multi;// style为3的情况下，各项的选中状态
	private int mItemType = BOTTOM_SINGLE_ITEM_STYLE;// 菜单样式，默认是单个选项
	/**
	 * Applied as the window's top and bottom padding only in onCreate, so later changes are stored
	 * but not drawn.
	 */
	private int mDialogAlignBottom = 35;// dialog的底部和屏幕的距离，单位为px
	/**
	 * -1 keeps the device's display density.
	 */
	private int mDensity = -1;// 显示密度
	private Context mContext;

	/**
	 * Receives the dialog itself, so a handler can read state such as the multi-select flags
	 * before the dialog is dismissed.
	 */
	public interface OnPrizeBottomClickListener {
		public void onClick(PrizeBottomAlertDialog dialog);
	}

	/**
	 * Defaults to style 1 with one row.
	 */
	public PrizeBottomAlertDialog(Context context) {
		this(context, BOTTOM_SINGLE_ITEM_STYLE, 1);
	}

	public PrizeBottomAlertDialog(Context context, int itemType) {
		this(context, itemType, 1);
	}

	/**
	 * An out-of-range style or count falls back to the default rather than failing; for example,
	 * itemTotal 9 yields one row. The flag array always has eight entries, so item numbers 1..8
	 * can index it as item-1.
	 */
	public PrizeBottomAlertDialog(Context context, int itemType, int itemTotal) {
		super(context, R.style.prize_alert_dialog);
		mContext = context;
		if (itemType > 0 && itemType < 4) {
			mItemType = itemType;
		}
		if (itemTotal > 0 && itemTotal < 9) {
			mItemTotal = itemTotal;
		}
		mCurrentSelectedItem_multi = new boolean[] { false, false, false, false, false, false, false, false };
	}

	// 创建dialog的时候，可以修改显示密度
	public PrizeBottomAlertDialog(Context context, int itemType, int itemTotal, int density) {
		this(context, itemType, itemTotal);
		mDensity = density;
		if (mDensity != -1) {
			// Overwrites densityDpi on the context's Resources configuration and applies it with
			// updateConfiguration, after logging the old value. The change affects the resources
			// shared through that context, not only this dialog.
			Configuration config = context.getResources().getConfiguration();
			Log.d("PrizeBottomAlert", "config.densityDpi: " + config.densityDpi);
			config.densityDpi = mDensity;
			context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		}
	}

	/**
	 * The order of steps matters. dynamicAddView must run before the row and image lookups,
	 * because those views live in the inflated style body. initImageDrawable needs the image views
	 * that body provides. Stored values are applied last, once every view exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bottom_alert_dialog);
		Window dialogWindow = getWindow();
		// Bottom gravity plus top and bottom padding of mDialogAlignBottom pixels (35 by default)
		// lifts the dialog off the screen edge by that amount.
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.prize_bottom_alert_anim);
		dialogWindow.getDecorView().setPadding(0, mDialogAlignBottom, 0, mDialogAlignBottom);

		mTv_title = (TextView) findViewById(R.id.bottom_alert_title);
		mInflater = getLayoutInflater();// 获得LayoutInflater类
		parent_view = (LinearLayout) findViewById(R.id.bottom_alert_layout_dynamic);// 依附的view
		dynamicAddView(mItemType);
		mRl_1 = (RelativeLayout) findViewById(R.id.bottom_alert_rl_1);
		mRl_2 = (RelativeLayout) findViewById(R.id.bottom_alert_rl_2);
		mRl_3 = (RelativeLayout) findViewById(R.id.bottom_alert_rl_3);
		mRl_4 = (RelativeLayout) findViewById(R.id.bottom_alert_rl_4);
		mRl_5 = (RelativeLayout) findViewById(R.id.bottom_alert_rl_5);
		mRl_6 = (RelativeLayout) findViewById(R.id.bottom_alert_rl_6);
		mRl_7 = (RelativeLayout) findViewById(R.id.bottom_alert_rl_7);
		mRl_8 = (RelativeLayout) findViewById(R.id.bottom_alert_rl_8);

		mDivide_2 = findViewById(R.id.bottom_alert_divide_2);
		mDivide_3 = findViewById(R.id.bottom_alert_divide_3);
		mDivide_4 = findViewById(R.id.bottom_alert_divide_4);
		mDivide_5 = findViewById(R.id.bottom_alert_divide_5);
		mDivide_6 = findViewById(R.id.bottom_alert_divide_6);
		mDivide_7 = findViewById(R.id.bottom_alert_divide_7);
		mDivide_8 = findViewById(R.id.bottom_alert_divide_8);

		mTv_1 = (TextView) findViewById(R.id.bottom_alert_btn_1);
		mTv_2 = (TextView) findViewById(R.id.bottom_alert_btn_2);
		mTv_3 = (TextView) findViewById(R.id.bottom_alert_btn_3);
		mTv_4 = (TextView) findViewById(R.id.bottom_alert_btn_4);
		mTv_5 = (TextView) findViewById(R.id.bottom_alert_btn_5);
		mTv_6 = (TextView) findViewById(R.id.bottom_alert_btn_6);
		mTv_7 = (TextView) findViewById(R.id.bottom_alert_btn_7);
		mTv_8 = (TextView) findViewById(R.id.bottom_alert_btn_8);

		// In style 2 this draws the mark for any item chosen before show. In style 3 it resets the
		// images and draws the stored flags.
		initImageDrawable(mItemType);

		mRl_1.setOnClickListener(this);
		mRl_2.setOnClickListener(this);
		mRl_3.setOnClickListener(this);
		mRl_4.setOnClickListener(this);
		mRl_5.setOnClickListener(this);
		mRl_6.setOnClickListener(this);
		mRl_7.setOnClickListener(this);
		mRl_8.setOnClickListener(this);
		// The branches reveal rows 2..N and their dividers; for example, mItemTotal 3 shows rows 2
		// and 3 and dividers 2 and 3. With one row nothing is changed here.
		if (2 == mItemTotal) {
			mRl_2.setVisibility(View.VISIBLE);
			mDivide_2.setVisibility(View.VISIBLE);
		} else if (3 == mItemTotal) {
			mRl_2.setVisibility(View.VISIBLE);
			mDivide_2.setVisibility(View.VISIBLE);
			mRl_3.setVisibility(View.VISIBLE);
			mDivide_3.setVisibility(View.VISIBLE);
		} else if (4 == mItemTotal) {
			mRl_2.setVisibility(View.VISIBLE);
			mDivide_2.setVisibility(View.VISIBLE);
			mRl_3.setVisibility(View.VISIBLE);
			mDivide_3.setVisibility(View.VISIBLE);
			mRl_4.setVisibility(View.VISIBLE);
			mDivide_4.setVisibility(View.VISIBLE);
		} else if (5 == mItemTotal) {
			mRl_2.setVisibility(View.VISIBLE);
			mDivide_2.setVisibility(View.VISIBLE);
			mRl_3.setVisibility(View.VISIBLE);
			mDivide_3.setVisibility(View.VISIBLE);
			mRl_4.setVisibility(View.VISIBLE);
			mDivide_4.setVisibility(View.VISIBLE);
			mRl_5.setVisibility(View.VISIBLE);
			mDivide_5.setVisibility(View.VISIBLE);
		} else if (6 == mItemTotal) {
			mRl_2.setVisibility(View.VISIBLE);
			mDivide_2.setVisibility(View.VISIBLE);
			mRl_3.setVisibility(View.VISIBLE);
			mDivide_3.setVisibility(View.VISIBLE);
			mRl_4.setVisibility(View.VISIBLE);
			mDivide_4.setVisibility(View.VISIBLE);
			mRl_5.setVisibility(View.VISIBLE);
			mDivide_5.setVisibility(View.VISIBLE);
			mRl_6.setVisibility(View.VISIBLE);
			mDivide_6.setVisibility(View.VISIBLE);
		} else if (7 == mItemTotal) {
			mRl_2.setVisibility(View.VISIBLE);
			mDivide_2.setVisibility(View.VISIBLE);
			mRl_3.setVisibility(View.VISIBLE);
			mDivide_3.setVisibility(View.VISIBLE);
			mRl_4.setVisibility(View.VISIBLE);
			mDivide_4.setVisibility(View.VISIBLE);
			mRl_5.setVisibility(View.VISIBLE);
			mDivide_5.setVisibility(View.VISIBLE);
			mRl_6.setVisibility(View.VISIBLE);
			mDivide_6.setVisibility(View.VISIBLE);
			mRl_7.setVisibility(View.VISIBLE);
			mDivide_7.setVisibility(View.VISIBLE);
		} else if (8 == mItemTotal) {
			mRl_2.setVisibility(View.VISIBLE);
			mDivide_2.setVisibility(View.VISIBLE);
			mRl_3.setVisibility(View.VISIBLE);
			mDivide_3.setVisibility(View.VISIBLE);
			mRl_4.setVisibility(View.VISIBLE);
			mDivide_4.setVisibility(View.VISIBLE);
			mRl_5.setVisibility(View.VISIBLE);
			mDivide_5.setVisibility(View.VISIBLE);
			mRl_6.setVisibility(View.VISIBLE);
			mDivide_6.setVisibility(View.VISIBLE);
			mRl_7.setVisibility(View.VISIBLE);
			mDivide_7.setVisibility(View.VISIBLE);
			mRl_8.setVisibility(View.VISIBLE);
			mDivide_8.setVisibility(View.VISIBLE);
		}
		// Applies values set before show; setters called before onCreate found null views and only
		// stored their values.
		this.setTitle(mTitle);
		this.setTitleColor(mTitleColor);
		this.setTitleVisible(mTitleVisible);
		// Colors all eight item texts, hidden rows included, when a color other than -1 was set.
		this.setItemsColor(mBtnColor);
		this.setItem1Name(mItem1Name);
		this.setItem2Name(mItem2Name);
		this.setItem3Name(mItem3Name);
		this.setItem4Name(mItem4Name);
		this.setItem5Name(mItem5Name);
		this.setItem6Name(mItem6Name);
		this.setItem7Name(mItem7Name);
		this.setItem8Name(mItem8Name);
	}

	/**
	 * Styles 2 and 3 inflate the same body layout; only style 3 also reveals the button bar and
	 * wires the two buttons.
	 */
	private void dynamicAddView(int itemType) {
		// 获取要添加的视图layout的展示类型
		if (BOTTOM_SINGLE_ITEM_STYLE == itemType) {
			// The inflate passes the container with attachToRoot false, so layout params resolve
			// against it; the view is then added explicitly after clearing the container.
			son_view = (LinearLayout) mInflater.inflate(R.layout.bottom_alert_1, parent_view, false);
			parent_view.removeAllViews();
			parent_view.addView(son_view);
		} else if (BOTTOM_DOUBLE_ITEM_STYLE == itemType) {
			son_view = (LinearLayout) mInflater.inflate(R.layout.bottom_alert_2, parent_view, false);
			parent_view.removeAllViews();
			parent_view.addView(son_view);

			// findViewById on the dialog can reach these views only because son_view was just
			// added to the content hierarchy.
			mIv_1 = (ImageView) findViewById(R.id.bottom_alert_iv_1);
			mIv_2 = (ImageView) findViewById(R.id.bottom_alert_iv_2);
			mIv_3 = (ImageView) findViewById(R.id.bottom_alert_iv_3);
			mIv_4 = (ImageView) findViewById(R.id.bottom_alert_iv_4);
			mIv_5 = (ImageView) findViewById(R.id.bottom_alert_iv_5);
			mIv_6 = (ImageView) findViewById(R.id.bottom_alert_iv_6);
			mIv_7 = (ImageView) findViewById(R.id.bottom_alert_iv_7);
			mIv_8 = (ImageView) findViewById(R.id.bottom_alert_iv_8);
		} else {// 其余类型使用第二种布局，并显示取消和确定按钮
			son_view = (LinearLayout) mInflater.inflate(R.layout.bottom_alert_2, parent_view, false);
			parent_view.removeAllViews();
			parent_view.addView(son_view);
			mIv_1 = (ImageView) findViewById(R.id.bottom_alert_iv_1);
			mIv_2 = (ImageView) findViewById(R.id.bottom_alert_iv_2);
			mIv_3 = (ImageView) findViewById(R.id.bottom_alert_iv_3);
			mIv_4 = (ImageView) findViewById(R.id.bottom_alert_iv_4);
			mIv_5 = (ImageView) findViewById(R.id.bottom_alert_iv_5);
			mIv_6 = (ImageView) findViewById(R.id.bottom_alert_iv_6);
			mIv_7 = (ImageView) findViewById(R.id.bottom_alert_iv_7);
			mIv_8 = (ImageView) findViewById(R.id.bottom_alert_iv_8);

			// 只有风格3才有这两个按钮
			mLl_btns = (LinearLayout) findViewById(R.id.bottom_alert_2btn);
			mLl_btns.setVisibility(View.VISIBLE);
			mTv_btn_cancel = (TextView) findViewById(R.id.bottom_cancel_button);
			mTv_btn_cancel.setOnClickListener(this);
			mTv_btn_confirm = (TextView) findViewById(R.id.bottom_confirm_button);
			mTv_btn_confirm.setOnClickListener(this);
			// Taken right after the buttons are found, so whenever a button view is non-null its
			// paint field is set too.
			mTpCancelBold = mTv_btn_cancel.getPaint();
			mTpConfirmBold = mTv_btn_confirm.getPaint();
			// Applies the button text, color and bold values stored before creation; by default
			// confirm is bold and cancel is not.
			this.setCancelBtnText(mCancelText);
			this.setCancelBtnColor(mCancelColor);
			this.setCancelBtnBold(mCancelBold);
			this.setConfirmBtnText(mConfirmText);
			this.setConfirmBtnColor(mConfirmColor);
			this.setConfirmBtnBold(mConfirmBold);
		}

	}

	private void initImageDrawable(int itemType) {
		if (BOTTOM_DOUBLE_ITEM_STYLE == itemType) {
			// With the default of -1 no mark is drawn; a value set earlier through
			// setCurrentSelectedItem is drawn here.
			setCurrentSelectedItem(mCurrentSelectedItem);
		} else if (BOTTOM_DOUBLE_ITEM_MULTI_SELECT_STYLE == itemType) {
			// Sets the unselected image on the image views and makes them visible. The stored
			// flags are then applied through setCurrentSelectedItem_multi, which redraws items
			// 1..mItemTotal.
			mIv_1.setBackgroundResource(R.drawable.multi_unselected);
			mIv_2.setBackgroundResource(R.drawable.multi_unselected);
			mIv_1.setBackgroundResource(R.drawable.multi_unselected);
			mIv_4.setBackgroundResource(R.drawable.multi_unselected);
			mIv_5.setBackgroundResource(R.drawable.multi_unselected);
			mIv_6.setBackgroundResource(R.drawable.multi_unselected);
			mIv_7.setBackgroundResource(R.drawable.multi_unselected);
			mIv_8.setBackgroundResource(R.drawable.multi_unselected);
			mIv_1.setVisibility(View.VISIBLE);
			mIv_2.setVisibility(View.VISIBLE);
			mIv_3.setVisibility(View.VISIBLE);
			mIv_4.setVisibility(View.VISIBLE);
			mIv_5.setVisibility(View.VISIBLE);
			mIv_6.setVisibility(View.VISIBLE);
			mIv_7.setVisibility(View.VISIBLE);
			mIv_8.setVisibility(View.VISIBLE);
			setCurrentSelectedItem_multi(mCurrentSelectedItem_multi);
		}
	}

	@Override
	public void cancel() {
		super.dismiss();
	}

	/**
	 * Each row branch depends on the style. In style 3 it only toggles the flag and leaves the
	 * dialog open. Otherwise it records the selection and runs the row's listener while the dialog
	 * is still showing, then dismisses. The cancel and confirm branches always dismiss after their
	 * listener, so a confirm handler can read getCurrentSelectedItem_multi first.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bottom_alert_rl_1) {
			if (BOTTOM_DOUBLE_ITEM_MULTI_SELECT_STYLE == mItemType) {
				setItemImageSelected_multi(1);
			} else {
				setItemImageSelected(1);
				if (mRlClickListener_1 != null) {
					mRlClickListener_1.onClick(this);
				}
				super.dismiss();
			}
		} else if (v.getId() == R.id.bottom_alert_rl_2) {
			if (BOTTOM_DOUBLE_ITEM_MULTI_SELECT_STYLE == mItemType) {
				setItemImageSelected_multi(2);
			} else {
				setItemImageSelected(2);
				if (mRlClickListener_2 != null) {
					mRlClickListener_2.onClick(this);
				}
				super.dismiss();
			}
		} else if (v.getId() == R.id.bottom_alert_rl_3) {
			if (BOTTOM_DOUBLE_ITEM_MULTI_SELECT_STYLE == mItemType) {
				setItemImageSelected_multi(3);
			} else {
				setItemImageSelected(3);
				if (mRlClickListener_3 != null) {
					mRlClickListener_3.onClick(this);
				}
				super.dismiss();
			}
		} else if (v.getId() == R.id.bottom_alert_rl_4) {
			if (BOTTOM_DOUBLE_ITEM_MULTI_SELECT_STYLE == mItemType) {
				setItemImageSelected_multi(4);
			} else {
				setItemImageSelected(4);
				if (mRlClickListener_4 != null) {
					mRlClickListener_4.onClick(this);
				}
				super.dismiss();
			}
		} else if (v.getId() == R.id.bottom_alert_rl_5) {
			if (BOTTOM_DOUBLE_ITEM_MULTI_SELECT_STYLE == mItemType) {
				setItemImageSelected_multi(5);
			} else {
				setItemImageSelected(5);
				if (mRlClickListener_5 != null) {
					mRlClickListener_5.onClick(this);
				}
				super.dismiss();
			}
		} else if (v.getId() == R.id.bottom_alert_rl_6) {
			if (BOTTOM_DOUBLE_ITEM_MULTI_SELECT_STYLE == mItemType) {
				setItemImageSelected_multi(6);
			} else {
				setItemImageSelected(6);
				if (mRlClickListener_6 != null) {
					mRlClickListener_6.onClick(this);
				}
				super.dismiss();
			}
		} else if (v.getId() == R.id.bottom_alert_rl_7) {
			if (BOTTOM_DOUBLE_ITEM_MULTI_SELECT_STYLE == mItemType) {
				setItemImageSelected_multi(7);
			} else {
				setItemImageSelected(7);
				if (mRlClickListener_7 != null) {
					mRlClickListener_7.onClick(this);
				}
				super.dismiss();
			}
		} else if (v.getId() == R.id.bottom_alert_rl_8) {
			if (BOTTOM_DOUBLE_ITEM_MULTI_SELECT_STYLE == mItemType) {
				setItemImageSelected_multi(8);
			} else {
				setItemImageSelected(8);
				if (mRlClickListener_8 != null) {
					mRlClickListener_8.onClick(this);
				}
				super.dismiss();
			}
		} else if (v.getId() == R.id.bottom_cancel_button) {
			if (mRlClickListener_cancel != null) {
				mRlClickListener_cancel.onClick(this);
			}
			super.dismiss();
		} else if (v.getId() == R.id.bottom_confirm_button) {
			if (mRlClickListener_confirm != null) {
				mRlClickListener_confirm.onClick(this);
			}
			super.dismiss();
		}
	}

	/**
	 * The item number is stored even when out of range. The mark image is shown only when image
	 * views exist and 1 <= item <= mItemTotal; for example, with mItemTotal 3, item 5 is recorded
	 * but draws nothing. This only makes the chosen row's image visible.
	 */
	private void setItemImageSelected(int item) {
		mCurrentSelectedItem = item;
		if (mIv_1 != null && item > 0 && item <= mItemTotal) {
			switch (item) {
			case 1:
				mIv_1.setVisibility(View.VISIBLE);
				break;
			case 2:
				mIv_2.setVisibility(View.VISIBLE);
				break;
			case 3:
				mIv_3.setVisibility(View.VISIBLE);
				break;
			case 4:
				mIv_4.setVisibility(View.VISIBLE);
				break;
			case 5:
				mIv_5.setVisibility(View.VISIBLE);
				break;
			case 6:
				mIv_6.setVisibility(View.VISIBLE);
				break;
			case 7:
				mIv_7.setVisibility(View.VISIBLE);
				break;
			case 8:
				mIv_8.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * The item must be 1..8, because it indexes the flag array as item-1 without a range check.
	 * The flag is flipped, then the row is redrawn.
	 */
	private void setItemImageSelected_multi(int item) {
		if (mCurrentSelectedItem_multi[item - 1]) {
			mCurrentSelectedItem_multi[item - 1] = false;
		} else {
			mCurrentSelectedItem_multi[item - 1] = true;
		}
		updateItemImageStatus_multi(item, mCurrentSelectedItem_multi[item - 1]);
	}

	/**
	 * Chooses the selected or unselected drawable for one row. The call is ignored when no image
	 * views exist or the item exceeds mItemTotal, so flags for hidden rows can change without any
	 * drawing.
	 */
	private void updateItemImageStatus_multi(int item, boolean on) {
		if (mIv_1 != null && item > 0 && item <= mItemTotal) {
			switch (item) {
			case 1:
				mIv_1.setBackgroundResource(on ? R.drawable.multi_selected : R.drawable.multi_unselected);
				break;
			case 2:
				mIv_2.setBackgroundResource(on ? R.drawable.multi_selected : R.drawable.multi_unselected);
				break;
			case 3:
				mIv_3.setBackgroundResource(on ? R.drawable.multi_selected : R.drawable.multi_unselected);
				break;
			case 4:
				mIv_4.setBackgroundResource(on ? R.drawable.multi_selected : R.drawable.multi_unselected);
				break;
			case 5:
				mIv_5.setBackgroundResource(on ? R.drawable.multi_selected : R.drawable.multi_unselected);
				break;
			case 6:
				mIv_6.setBackgroundResource(on ? R.drawable.multi_selected : R.drawable.multi_unselected);
				break;
			case 7:
				mIv_7.setBackgroundResource(on ? R.drawable.multi_selected : R.drawable.multi_unselected);
				break;
			case 8:
				mIv_8.setBackgroundResource(on ? R.drawable.multi_selected : R.drawable.multi_unselected);
				break;
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	// 所有主要的类型视图的监听器
	public PrizeBottomAlertDialog setItem1ClickListener(OnPrizeBottomClickListener l) {
		// Listeners are read only at click time, so they can be set before or after show; each
		// setter returns this for chaining.
		mRlClickListener_1 = l;
		return this;
	}

	public PrizeBottomAlertDialog setItem2ClickListener(OnPrizeBottomClickListener l) {
		mRlClickListener_2 = l;
		return this;
	}

	public PrizeBottomAlertDialog setItem3ClickListener(OnPrizeBottomClickListener l) {
		mRlClickListener_3 = l;
		return this;
	}

	public PrizeBottomAlertDialog setItem4ClickListener(OnPrizeBottomClickListener l) {
		mRlClickListener_4 = l;
		return this;
	}

	public PrizeBottomAlertDialog setItem5ClickListener(OnPrizeBottomClickListener l) {
		mRlClickListener_5 = l;
		return this;
	}

	public PrizeBottomAlertDialog setItem6ClickListener(OnPrizeBottomClickListener l) {
		mRlClickListener_6 = l;
		return this;
	}

	public PrizeBottomAlertDialog setItem7ClickListener(OnPrizeBottomClickListener l) {
		mRlClickListener_7 = l;
		return this;
	}

	public PrizeBottomAlertDialog setItem8ClickListener(OnPrizeBottomClickListener l) {
		mRlClickListener_8 = l;
		return this;
	}

	/**
	 * Reached only through onClick in style 3, the only style whose buttons have click handling.
	 */
	public PrizeBottomAlertDialog btnCancelClickListener(OnPrizeBottomClickListener l) {
		mRlClickListener_cancel = l;
		return this;
	}

	public PrizeBottomAlertDialog btnConfirmClickListener(OnPrizeBottomClickListener l) {
		mRlClickListener_confirm = l;
		return this;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	// 所有主要的类型视图的名称
	public PrizeBottomAlertDialog setItem1Name(String item1) {
		// The name is stored, then applied at once if the view exists; onCreate applies it
		// otherwise. A null name, the default, leaves the row text empty.
		mItem1Name = item1;
		if (mTv_1 != null) {
			mTv_1.setText(item1);
		}
		return this;
	}

	public PrizeBottomAlertDialog setItem2Name(String item2) {
		mItem2Name = item2;
		if (mTv_2 != null) {
			mTv_2.setText(item2);
		}
		return this;
	}

	public PrizeBottomAlertDialog setItem3Name(String item3) {
		mItem3Name = item3;
		if (mTv_3 != null) {
			mTv_3.setText(item3);
		}
		return this;
	}

	public PrizeBottomAlertDialog setItem4Name(String item4) {
		mItem4Name = item4;
		if (mTv_4 != null) {
			mTv_4.setText(item4);
		}
		return this;
	}

	public PrizeBottomAlertDialog setItem5Name(String item5) {
		mItem5Name = item5;
		if (mTv_5 != null) {
			mTv_5.setText(item5);
		}
		return this;
	}

	public PrizeBottomAlertDialog setItem6Name(String item6) {
		mItem6Name = item6;
		if (mTv_6 != null) {
			mTv_6.setText(item6);
		}
		return this;
	}

	public PrizeBottomAlertDialog setItem7Name(String item7) {
		mItem7Name = item7;
		if (mTv_7 != null) {
			mTv_7.setText(item7);
		}
		return this;
	}

	public PrizeBottomAlertDialog setItem8Name(String item8) {
		mItem8Name = item8;
		if (mTv_8 != null) {
			mTv_8.setText(item8);
		}
		return this;
	}

	/**
	 * Overloads Dialog.setTitle for String arguments and writes to the layout's own title view,
	 * not the window title.
	 */
	public PrizeBottomAlertDialog setTitle(String message) {
		mTitle = message;
		if (mTv_title != null) {
			mTv_title.setText(message);
		}
		return this;
	}

	// 设置选中的ITEM
	public PrizeBottomAlertDialog setCurrentSelectedItem(int item) {
		// Before onCreate the image views are null, so the item is only stored. In style 2
		// initImageDrawable draws it later; style 3 does not use this value.
		mCurrentSelectedItem = item;
		setItemImageSelected(item);
		return this;
	}

	// 设置选中的ITEM
	public PrizeBottomAlertDialog setCurrentSelectedItem_multi(boolean[] item) {
		// Arrays of up to eight entries are kept by reference, and longer ones are ignored. The
		// loop redraws one item per entry; for example, a 3-element array redraws items 1 to 3.
		if (item.length < 9) {
			mCurrentSelectedItem_multi = item;
			for (int i = 0; i < mCurrentSelectedItem_multi.length; i++) {
				updateItemImageStatus_multi(i + 1, mCurrentSelectedItem_multi[i]);
			}
		}
		return this;
	}

	/**
	 * Returns the live array, in which index i is item i+1, so later clicks also change what the
	 * caller holds.
	 */
	public boolean[] getCurrentSelectedItem_multi() {
		return mCurrentSelectedItem_multi;
	}

	// Title是否显示
	public PrizeBottomAlertDialog setTitleVisible(boolean visible) {
		mTitleVisible = visible;
		if (mTv_title != null) {
			// GONE also removes the space the title would take, unlike INVISIBLE.
			mTv_title.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	// 设置Title的颜色
	public PrizeBottomAlertDialog setTitleColor(int color) {
		mTitleColor = color;
		if (mTv_title != null && color != -1) {
			mTv_title.setTextColor(color);
		}
		return this;
	}

	// 设置所有的Item文字颜色
	public PrizeBottomAlertDialog setItemsColor(int color) {
		mBtnColor = color;
		// Checking mTv_1 covers all eight texts, because onCreate looks them up together.
		if (mTv_1 != null && color != -1) {
			mTv_1.setTextColor(color);
			mTv_2.setTextColor(color);
			mTv_3.setTextColor(color);
			mTv_4.setTextColor(color);
			mTv_5.setTextColor(color);
			mTv_6.setTextColor(color);
			mTv_7.setTextColor(color);
			mTv_8.setTextColor(color);
		}
		return this;
	}

	// 设置dialog底部和屏幕的距离
	public PrizeBottomAlertDialog setDialogAlignBottom(int marginBottom) {
		// Read only once in onCreate, so it must be called before the first show to have an
		// effect.
		mDialogAlignBottom = marginBottom;
		return this;
	}

	// 设置底部按钮取消按钮的文字
	public PrizeBottomAlertDialog setCancelBtnText(String text) {
		mCancelText = text;
		// A null text is ignored and the layout's default text stays, unlike the item names, which
		// accept null.
		if (mTv_btn_cancel != null && text != null) {
			mTv_btn_cancel.setText(text);
		}
		return this;
	}

	// 设置底部按钮确定按钮的文字
	public PrizeBottomAlertDialog setConfirmBtnText(String text) {
		mConfirmText = text;
		if (mTv_btn_confirm != null && text != null) {
			mTv_btn_confirm.setText(text);
		}
		return this;
	}

	// 设置底部按钮取消按钮的字体颜色
	public PrizeBottomAlertDialog setCancelBtnColor(int color) {
		mCancelColor = color;
		if (mTv_btn_cancel != null && color != -1) {
			mTv_btn_cancel.setTextColor(color);
		}
		return this;
	}

	// 设置底部按钮确定按钮的字体颜色
	public PrizeBottomAlertDialog setConfirmBtnColor(int color) {
		mConfirmColor = color;
		if (mTv_btn_confirm != null && color != -1) {
			mTv_btn_confirm.setTextColor(color);
		}
		return this;
	}

	public PrizeBottomAlertDialog setCancelBtnBold(boolean bold) {
		// The view null check also covers mTpCancelBold, because both are set in the same
		// dynamicAddView branch.
		mCancelBold = bold;
		if (mTv_btn_cancel != null) {
			mTpCancelBold.setFakeBoldText(bold);
		}
		return this;
	}

	public PrizeBottomAlertDialog setConfirmBtnBold(boolean bold) {
		// The default is true, so the confirm text is drawn with fake bold unless this is called
		// with false.
		mConfirmBold = bold;
		if (mTv_btn_confirm != null) {
			mTpConfirmBold.setFakeBoldText(bold);
		}
		return this;
	}

	/*
	 * 定义对话框的类型：单选类型、带选中标记的类型、多选类型（有取消和确定两个按钮）
	 */
	public static final int BOTTOM_SINGLE_ITEM_STYLE = 1;
	/**
	 * Styles 2 and 3 share one inflated layout; they differ only in click handling and in the
	 * button bar.
	 */
	public static final int BOTTOM_DOUBLE_ITEM_STYLE = 2;
	public static final int BOTTOM_DOUBLE_ITEM_MULTI_SELECT_STYLE = 3;

}
