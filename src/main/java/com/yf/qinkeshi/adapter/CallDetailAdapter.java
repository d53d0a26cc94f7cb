/*
 * Keeps its own list of call records and always adds one footer row after them. Rows and footer
 * are built in code rather than from layouts. updateList appends a page and sets hasMore and
 * fadeTips together. resetDatas empties the list before a reload from the first page. The footer
 * is rebound on every notifyDataSetChanged, so it follows the latest fadeTips.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.domain.CallDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Pages of call records followed by one footer row. While more pages may follow, the footer reads
 * "loading"; once a page came back short, the footer is hidden (isFadeTips() is true) and the last
 * record is the list's last visible row. getRealLastPosition() is the number of records, i.e. where
 * the next page starts.
 */
public class CallDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The view type is chosen by position alone: the index equal to the record count is the
     * footer, and every smaller index is a record.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * The caller's list is copied into this one, so later changes to the caller's list do not
     * reach the adapter. The record objects themselves are shared.
     */
    private final List<CallDetail> datas = new ArrayList<>();
    private final Context context;
    private boolean hasMore;
    /**
     * This is always the negation of hasMore. Both are set in the constructor and in updateList.
     */
    private boolean fadeTips;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public CallDetailAdapter(List<CallDetail> datas, Context context, boolean hasMore) {
        if (datas != null) {
            this.datas.addAll(datas);
        }
        this.context = context;
        this.hasMore = hasMore;
        this.fadeTips = !hasMore;
    }

    /** Appends a page (null = none) and records whether another page may follow. */
    public void updateList(List<CallDetail> newDatas, boolean hasMore) {
        if (newDatas != null) {
            datas.addAll(newDatas);
        }
        this.hasMore = hasMore;
        this.fadeTips = !hasMore;
        // A full refresh rebinds the footer too, so its text or hidden state changes along with
        // the new page.
        notifyDataSetChanged();
    }

    /** Drops all records, before reloading from the first page. */
    public void resetDatas() {
        // hasMore and fadeTips stay as they were, so the footer keeps its last state until the
        // next updateList.
        datas.clear();
        notifyDataSetChanged();
    }

    public int getRealLastPosition() {
        // The footer is not counted. For example, with 20 records this returns 20, the footer sits
        // at position 20, and getItemCount returns 21.
        return datas.size();
    }

    public boolean isFadeTips() {
        return fadeTips;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    @Override
    public int getItemCount() {
        // The footer is counted even with no records. With an empty list, position 0 is the
        // footer.
        return datas.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == datas.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    private int dp(float value) {
        // The result is truncated to whole pixels. For example, at density 2.0, 10 dp becomes 20
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView tips = new TextView(context);
            tips.setGravity(Gravity.CENTER);
            tips.setTextColor(Color.GRAY);
            tips.setPadding(0, dp(10), 0, dp(10));
            tips.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FootHolder(tips);
        }
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(dp(16), dp(10), dp(16), dp(10));
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer returns early, so datas.get is never called with the footer's index, which
        // would be out of range.
        if (holder instanceof FootHolder) {
            TextView tips = ((FootHolder) holder).tips;
            if (fadeTips) {
                // GONE removes the footer from the layout, but it is still counted in
                // getItemCount.
                tips.setVisibility(View.GONE);
            } else {
                tips.setVisibility(View.VISIBLE);
                tips.setText(context.getString(R.string.loading));
            }
            return;
        }
        CallDetail detail = datas.get(position);
        ItemHolder item = (ItemHolder) holder;
        // The name falls back to the device id. The title is "name  phone", with a null part left
        // out. For example, name A and a null phone give "A  " with the two spaces left in.
        String name = detail.getDevName() != null ? detail.getDevName() : detail.getDevId();
        item.title.setText((name == null ? "" : name + "  ")
                + (detail.getPhoneNumber() == null ? "" : detail.getPhoneNumber()));
        // callTime is taken as epoch milliseconds. Zero or a negative value shows no time.
        String time = detail.getCallTime() > 0 ? dateFormat.format(new Date(detail.getCallTime())) : "";
        String result = detail.getCallResult() == null ? "" : detail.getCallResult();
        // The two-space separator is added only when both parts are non-empty. For example, an
        // empty result leaves the time alone.
        item.info.setText(time + (time.isEmpty() || result.isEmpty() ? "" : "  ") + result);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView info;

        /**
         * The row is vertical, so the title sits above the info line. Both views are created once
         * per holder and only get new text when rebound.
         */
        ItemHolder(LinearLayout row) {
            super(row);
            Context context = row.getContext();
            title = new TextView(context);
            title.setTextColor(Color.BLACK);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            info = new TextView(context);
            info.setTextColor(Color.GRAY);
            info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            row.addView(title);
            row.addView(info);
        }
    }

    static class FootHolder extends RecyclerView.ViewHolder {
        final TextView tips;

        FootHolder(TextView tips) {
            super(tips);
            this.tips = tips;
        }
    }
}
