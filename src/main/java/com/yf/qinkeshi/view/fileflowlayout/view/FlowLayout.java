/*
 * Shows a horizontally scrolling row of tabs built from FileFlowLayoutModel objects, with each tab
 * a TabView inflated from item_file_tag. addTab appends a model to mTabs and its view to the inner
 * LinearLayout, and both removal paths keep the two aligned by index. A click on a tab reports its
 * model to the listener and then drops every tab after it. removeTab drops the tab with a given id
 * together with every tab after it. After each layout pass the row scrolls to its right end, so
 * the newest tab stays visible.
 */
package com.yf.qinkeshi.view.fileflowlayout.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.yf.qinkeshi.R;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * May be null, in which case clicks still truncate the tabs but report nothing.
     */
    private OnTabClickListener mOnTabClickListener;
    private HorizontalScrollView mHsv;
    /**
     * Its children and mTabs must stay in step by index, since onClick and removeTab delete the
     * same index from both; views added here by other means would break that mapping.
     */
    private LinearLayout mHsvInnerLayout;
    private List<FileFlowLayoutModel> mTabs;

    /**
     * 添加一个标签
     */
    public void addTab(FileFlowLayoutModel tabModel) {
        mTabs.add(tabModel);
        mHsvInnerLayout.addView(getTabView(tabModel));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // 将HorizontalScrollView滑到最右边
        mHsv.smoothScrollTo(mHsvInnerLayout.getWidth(), 0);
    }

    private View getTabView(FileFlowLayoutModel tabModel) {
        // Inflated with attachToRoot false, so the view is only added when addTab places it in the
        // inner layout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_file_tag, this, false);
        TabView tab = (TabView) view.findViewById(R.id.item_tag);
        tab.setTab(tabModel.getText());
        // The model is stored as the tab's tag so that onClick, which receives this TabView, can
        // get the model back.
        tab.setTag(tabModel);
        tab.setTextColor(getTabColorStateList());
        tab.setOnClickListener(this);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    private void init() {
        // Created before initHSV, and the constructor calls this, so mTabs and the scroll views
        // exist before any addTab.
        mTabs = new ArrayList<>();
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.TabBackGroundColor));
        initHSV();
    }

    private void initHSV() {
        mHsv = new HorizontalScrollView(getContext());
        mHsv.setHorizontalScrollBarEnabled(false);
        LayoutParams hsvLp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Leaves a 50 px strip at the right edge that the scroll view does not cover.
        hsvLp.rightMargin = 50;
        mHsvInnerLayout = new LinearLayout(getContext());
        // The width is WRAP_CONTENT so the inner row grows with each tab and the scroll view has
        // something to scroll.
        LayoutParams hsvInnerLayoutLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        mHsvInnerLayout.setGravity(Gravity.CENTER_VERTICAL);
        mHsv.addView(mHsvInnerLayout, hsvInnerLayoutLp);
        addView(mHsv, hsvLp);
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private ColorStateList getTabColorStateList() {
        // A pressed tab shows black text; any other tab shows gray.
        int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{-android.R.attr.state_pressed}};
        int[] colors = new int[]{Color.BLACK, Color.GRAY};
        return new ColorStateList(states, colors);
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.mOnTabClickListener = onTabClickListener;
    }

    @Override
    public void onClick(View v) {
        // Views without a model tag are ignored.
        FileFlowLayoutModel tab = (FileFlowLayoutModel) v.getTag();
        if (null == tab) {
            return;
        }
        if (null != mOnTabClickListener) {
            mOnTabClickListener.onTabClick(tab);
        }
        // indexOf matches by the model's equals, so it finds the instance stored by addTab. The
        // removal loop runs from the end backwards so that lower indices stay valid. Example: with
        // tabs A,B,C,D, clicking B gives whichClick 1 and start 3, and the loop removes index 3
        // and then index 2, leaving A,B.
        int whichClick = mTabs.indexOf(tab);
        int start = mTabs.size();
        // The --start changes start to the last index, which the loop then uses. Clicking the last
        // tab, or a tab no longer in the list, removes nothing.
        if (whichClick == -1 || whichClick == --start) {
            return;
        }
        for (int i = start; i > whichClick; i--) {
            mHsvInnerLayout.removeViewAt(i);
            mTabs.remove(i);
        }
    }

    /**
     * 通过id删除一个Tab
     */
    public void removeTab(String id) {
        if (null == id) {
            return;
        }
        int whichRemove = -1;
        int size = mTabs.size();
        // Only the first tab with a matching id is found; later tabs with the same id are removed
        // only because the cut runs to the end.
        for (int i = 0; i < size; i++) {
            if (mTabs.get(i).getId().equals(id)) {
                whichRemove = i;
                break;
            }
        }
        // A list with a single tab is never emptied. Example: removing the id of B from A,B,C
        // gives whichRemove 1, and the loop deletes index 2 and then index 1, leaving A. Unlike
        // onClick, this also removes the matched tab itself.
        if (whichRemove == -1 || size < 2) {
            return;
        }
        for (int i = size - 1; i >= whichRemove; i--) {
            mHsvInnerLayout.removeViewAt(i);
            mTabs.remove(i);
        }
    }

    public interface OnTabClickListener {
        void onTabClick(FileFlowLayoutModel tab);
    }

    /**
     * getId is what removeTab matches on, and getText supplies the tab's label.
     */
    public static abstract class FileFlowLayoutModel {
        public abstract String getId();

        public abstract String getText();
    }
}
