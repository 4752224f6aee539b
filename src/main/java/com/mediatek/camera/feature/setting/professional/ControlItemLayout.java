/*
 * Shows one control-bar item: its title and its panel's current value as text or as an icon. It
 * also acts as the callback its panel controller reports values through. Selection recolours the
 * text, while enabling and reset are passed on to the controller. setType must come before
 * setViewController, because the type is copied into the controller only there.
 */
package com.mediatek.camera.feature.setting.professional;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mediatek.camera.R;

/**
 * One item of the professional control bar: the panel's title above its current value, shown as
 * text or, where the item shows summary icons, as the value's icon. The item owns the controller
 * of its panel.
 */
public class ControlItemLayout extends LinearLayout
        implements BasePanelViewController.OnValueUpdateCallback {
    private final TextView mTitleView;
    private final TextView mSummaryView;
    private final ImageView mSummaryIconView;
    private boolean mShowSummaryIcon;
    /**
     * Both colours start as white, so selecting the item changes nothing visible until
     * setThemeColor supplies distinct colours.
     */
    private int mNormalColor = Color.WHITE;
    private int mSelectedColor = Color.WHITE;
    private PanelType mType;
    private BasePanelViewController mViewController;

    public ControlItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.prize_pro_control_item, this, true);
        mTitleView = findViewById(R.id.pro_item_title);
        mSummaryView = findViewById(R.id.pro_item_summary);
        mSummaryIconView = findViewById(R.id.pro_item_summary_icon);
    }

    /**
     * Takes effect at the next value update; the summary already on screen is not redrawn.
     */
    public void setShowSummaryIcon(boolean show) {
        mShowSummaryIcon = show;
    }

    public void setThemeColor(int normalColor, int selectedColor) {
        mNormalColor = normalColor;
        mSelectedColor = selectedColor;
        updateColor();
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setSummary(String summary) {
        // Goes through onValueUpdate with icon 0, so a summary set this way is always shown as
        // text.
        onValueUpdate(summary, 0);
    }

    public void setType(PanelType type) {
        mType = type;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // mTitleView is null until the constructor has found the views, so a call that arrives
        // before then skips the recolouring.
        if (mTitleView != null) {
            updateColor();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Panel controls follow the item's enabled state, so a disabled item also blocks changes
        // from its open panel.
        if (mViewController != null) {
            mViewController.setEnabled(enabled);
        }
    }

    public void onResetClicked() {
        if (mViewController != null) {
            mViewController.reset();
        }
    }

    public BasePanelViewController getViewController() {
        return mViewController;
    }

    /**
     * Makes the controller this item's: it gets the item's type, builds its panel and shows the
     * stored value.
     */
    public void setViewController(BasePanelViewController viewController) {
        mViewController = viewController;
        // The type goes straight into the controller's protected field before init, so it is
        // already set while the panel inflates and restores.
        viewController.mType = mType;
        viewController.init();
        // restore runs after init because it works on the inflated panel views and reports the
        // stored value through the controller's callback.
        viewController.restore();
    }

    /** The view above the bar that the panels are shown in. */
    public View getPanelContainer() {
        return getRootView().findViewById(R.id.pro_panel_container);
    }

    @Override
    public void onValueUpdate(String value, int iconId) {
        // With summary icons on, a cloudy pick arrives with its icon id, so the icon shows and the
        // text hides. Auto arrives with icon 0 and stays as text even when icons are enabled.
        boolean showIcon = mShowSummaryIcon && iconId != 0;
        if (showIcon) {
            mSummaryIconView.setImageResource(iconId);
        }
        mSummaryIconView.setVisibility(showIcon ? View.VISIBLE : View.GONE);
        mSummaryView.setVisibility(showIcon ? View.GONE : View.VISIBLE);
        // The text is set even while the icon is showing, so a later switch back to text shows the
        // latest value.
        mSummaryView.setText(value);
    }

    private void updateColor() {
        int color = isSelected() ? mSelectedColor : mNormalColor;
        mTitleView.setTextColor(color);
        mSummaryView.setTextColor(color);
    }
}
