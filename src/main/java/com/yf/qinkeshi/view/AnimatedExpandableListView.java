package com.yf.qinkeshi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.Set;

/**
 * Expandable list whose children fade in when their group is opened. Its adapters extend
 * AnimatedExpandableListAdapter and give their children through getRealChildView and
 * getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final long ANIMATION_DURATION = 250;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adapter of expandable lists. Children are asked for as "real" children; the first time each
     * child of a newly expanded group is shown it fades in. It works in any ExpandableListView.
     */
    public abstract static class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /** Groups whose children have not yet been shown since they were expanded. */
        private final Set<Integer> expandingGroups = new HashSet<>();
        /** Children already shown, as group * 65536 + child, while their group stays open. */
        private final Set<Long> shownChildren = new HashSet<>();

        public abstract View getRealChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            long key = ((long) groupPosition << 16) + childPosition;
            if (expandingGroups.contains(groupPosition) && shownChildren.add(key) && view != null) {
                Animation fade = new AlphaAnimation(0f, 1f);
                fade.setDuration(ANIMATION_DURATION);
                view.startAnimation(fade);
            }
            if (isLastChild) {
                expandingGroups.remove(groupPosition);
            }
            return view;
        }

        /** The base keeps no child objects; adapters that have them override this. */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            expandingGroups.add(groupPosition);
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
            expandingGroups.remove(groupPosition);
            for (int i = 0; i < getRealChildrenCount(groupPosition); i++) {
                shownChildren.remove(((long) groupPosition << 16) + i);
            }
        }
    }
}
