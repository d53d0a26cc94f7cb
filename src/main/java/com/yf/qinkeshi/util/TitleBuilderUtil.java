/*
 * Wraps a title bar's views so callers can configure them through chained setters that return
 * this. A constructor finds the bar container, its left and right text and image views, the middle
 * title, the badge and the custom text view. Each setter then shows or hides its view according to
 * whether the given text or resource is present. Click listeners attach to whichever side view is
 * visible at call time, so the text and image setters must run first.
 */
package com.yf.qinkeshi.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.view.CustomTextView;
import com.yf.qinkeshi.view.DraggableFlagView;

public class TitleBuilderUtil {
    private ImageView iv_left, iv_right;
    private TextView tv_left, tv_right, tv_mid_title;
    private DraggableFlagView dfv_mian;
    private View viewTitle;
    private CustomTextView customTextView;
    private SearchView sv_mid;
    private Context _context;
    private ReferenceUtils<Integer, Bitmap> referenceUtils;

    /**
     * The child views are searched inside the viewTitle container, so the activity layout must
     * contain R.id.viewTitle. customTextView is looked up on the whole activity instead.
     */
    public TitleBuilderUtil(Activity activity) {
        _context = activity.getApplicationContext();
        referenceUtils = new ReferenceUtils<Integer, Bitmap>("soft");

        viewTitle = activity.findViewById(R.id.viewTitle);
        tv_mid_title = (TextView) viewTitle.findViewById(R.id.tv_mid_title);
        tv_left = (TextView) viewTitle.findViewById(R.id.tv_left);
        tv_right = (TextView) viewTitle.findViewById(R.id.tv_right);
        iv_left = (ImageView) viewTitle.findViewById(R.id.iv_left);
        iv_right = (ImageView) viewTitle.findViewById(R.id.iv_right);
        dfv_mian = (DraggableFlagView) viewTitle.findViewById(R.id.dfv_main);
        customTextView = (CustomTextView) activity.findViewById(R.id.customTextView);
    }

    /**
     * Unlike the Activity constructors, this one searches every child in the passed view itself
     * rather than inside viewTitle. The other lookups therefore do not depend on finding the
     * container.
     */
    public TitleBuilderUtil(View view) {
        _context = view.getContext().getApplicationContext();
        referenceUtils = new ReferenceUtils<Integer, Bitmap>("soft");

        viewTitle = view.findViewById(R.id.viewTitle);
        tv_mid_title = (TextView) view.findViewById(R.id.tv_mid_title);
        tv_left = (TextView) view.findViewById(R.id.tv_left);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        iv_left = (ImageView) view.findViewById(R.id.iv_left);
        iv_right = (ImageView) view.findViewById(R.id.iv_right);
        dfv_mian = (DraggableFlagView) view.findViewById(R.id.dfv_main);
        customTextView = (CustomTextView) view.findViewById(R.id.customTextView);
    }

    /**
     * Takes the container id from the caller, so a layout can use another id for the bar. Children
     * are still found by their fixed ids from the passed view.
     */
    public TitleBuilderUtil(View view, int id) {
        _context = view.getContext().getApplicationContext();
        referenceUtils = new ReferenceUtils<Integer, Bitmap>("soft");

        viewTitle = view.findViewById(id);
        tv_mid_title = (TextView) view.findViewById(R.id.tv_mid_title);
        tv_left = (TextView) view.findViewById(R.id.tv_left);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        iv_left = (ImageView) view.findViewById(R.id.iv_left);
        iv_right = (ImageView) view.findViewById(R.id.iv_right);
        dfv_mian = (DraggableFlagView) view.findViewById(R.id.dfv_main);
        customTextView = (CustomTextView) view.findViewById(R.id.customTextView);
    }

    /**
     * This Activity variant takes a caller-supplied container id, and the children must sit inside
     * that container.
     */
    public TitleBuilderUtil(Activity activity, int id) {
        _context = activity.getApplicationContext();
        referenceUtils = new ReferenceUtils<Integer, Bitmap>("soft");

        viewTitle = activity.findViewById(id);
        tv_mid_title = (TextView) viewTitle.findViewById(R.id.tv_mid_title);
        tv_left = (TextView) viewTitle.findViewById(R.id.tv_left);
        tv_right = (TextView) viewTitle.findViewById(R.id.tv_right);
        iv_left = (ImageView) viewTitle.findViewById(R.id.iv_left);
        iv_right = (ImageView) viewTitle.findViewById(R.id.iv_right);
        dfv_mian = (DraggableFlagView) viewTitle.findViewById(R.id.dfv_main);
        customTextView = (CustomTextView) activity.findViewById(R.id.customTextView);
    }

    public TitleBuilderUtil setTitleColor(int color) {
        viewTitle.setBackgroundColor(color);
        return this;
    }

    public View getTitleView() {
        return viewTitle;
    }

    public TitleBuilderUtil setTitleRes(int resid) {
        viewTitle.setBackgroundResource(resid);
        return this;
    }

    /**
     * Shows the badge only for a positive count, so 3 shows it and 0 hides it. The count is passed
     * through either way.
     */
    public void setDraggableFlagViewCount(int count) {
        dfv_mian.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        dfv_mian.setMainMsgCount(count);
    }

    /**
     * Uses String.isEmpty, so the title must be non-null here. The left and right text setters use
     * TextUtils.isEmpty instead and hide their view for null or empty text.
     */
    public TitleBuilderUtil setMidTitle(String resid) {
        tv_mid_title.setVisibility(resid.isEmpty() ? View.GONE : View.VISIBLE);
        tv_mid_title.setText(resid);

        return this;
    }

    public TitleBuilderUtil setMidSearch(boolean flag) {
        sv_mid.setVisibility(flag ? View.VISIBLE : View.GONE);
        return this;
    }

    public TitleBuilderUtil setRightText(String resid) {
        tv_right.setVisibility(TextUtils.isEmpty(resid) ? View.GONE : View.VISIBLE);
        tv_right.setText(resid);

        return this;
    }

    public TitleBuilderUtil setLeftText(String resid) {
        tv_left.setVisibility(TextUtils.isEmpty(resid) ? View.GONE : View.VISIBLE);
        tv_left.setText(resid);

        return this;
    }

    /**
     * The view is visible only for a positive resource id. setImageResource is still called for 0
     * or negative ids, unlike in setLeftImageView.
     */
    public TitleBuilderUtil setRightImageView(int resid) {
        iv_right.setVisibility(resid > 0 ? View.VISIBLE : View.GONE);
        iv_right.setImageResource(resid);

        return this;
    }

    /**
     * If any setTextColor call throws, all three text views are reset to black.
     */
    public TitleBuilderUtil setTextColor(int color) {
        try {
            tv_left.setTextColor(color);
            tv_mid_title.setTextColor(color);
            tv_right.setTextColor(color);
        } catch (Exception e) {
            tv_left.setTextColor(Color.BLACK);
            tv_mid_title.setTextColor(Color.BLACK);
            tv_right.setTextColor(Color.BLACK);
        }
        return this;
    }

    public TitleBuilderUtil setLeftImageView(int resid) {
        iv_left.setVisibility(resid > 0 ? View.VISIBLE : View.GONE);
        if (resid > 0) {
            iv_left.setImageResource(resid);
        }
        return this;
    }

    /**
     * The image view wins when both are visible. If neither is visible at this moment, no listener
     * is attached, and later visibility changes do not re-route it.
     */
    public TitleBuilderUtil setRightOnclickListener(View.OnClickListener onclickListener) {
        if (iv_right.getVisibility() == View.VISIBLE) {
            iv_right.setOnClickListener(onclickListener);
        } else if (tv_right.getVisibility() == View.VISIBLE) {
            tv_right.setOnClickListener(onclickListener);
        }
        return this;
    }

    public TitleBuilderUtil setLeftOnclickListener(View.OnClickListener onclickListener) {
        if (iv_left.getVisibility() == View.VISIBLE) {
            iv_left.setOnClickListener(onclickListener);
        } else if (tv_left.getVisibility() == View.VISIBLE) {
            tv_left.setOnClickListener(onclickListener);
        }
        return this;
    }

    /**
     * Registering the listener hides the badge, so setDraggableFlagViewCount must be called
     * afterwards to show a count.
     */
    public TitleBuilderUtil setDraggableFlagViewListener(DraggableFlagView.OnDraggableFlagViewListener l) {
        dfv_mian.setVisibility(View.GONE);
        dfv_mian.setOnDraggableFlagViewListener(l);
        return this;
    }

    public TitleBuilderUtil setCustomTextView(String resid) {
        customTextView.setVisibility(TextUtils.isEmpty(resid) ? View.GONE : View.VISIBLE);
        customTextView.setText(resid);
        return this;
    }

    /**
     * Returns the same container as getTitleView, ending a setter chain.
     */
    public View build() {
        return viewTitle;
    }

    public TextView getTv_left() {
        return tv_left;
    }

    public TextView getTv_right() {
        return tv_right;
    }

    public TextView getTv_mid_title() {
        return tv_mid_title;
    }

    public ImageView getIv_left() {
        return iv_left;
    }

    public ImageView getIv_right() {
        return iv_right;
    }

    public DraggableFlagView getDraggableFlagView() {
        return dfv_mian;
    }
}
