/*
 * Adds item click and long-click callbacks to a RecyclerView adapter. The listener is stored by
 * the setter, and each bind puts fresh click handlers on the row. Those handlers call the listener
 * with the row's position at the moment of the click.
 */
package com.yf.qinkeshi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView adapter with an item click / long-click listener. Subclasses call
 * super.onBindViewHolder in theirs, which hooks the row's clicks to the listener with the row's
 * current adapter position.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface RecyclerViewOnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * This is null until the setter is called. Both handlers check for null, so clicks before then
     * do nothing.
     */
    protected RecyclerViewOnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(RecyclerViewOnItemClickLitener listener) {
        mOnItemClickLitener = listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // New listeners replace the old ones on every bind, so a recycled row never reports its
        // previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time instead of using the bound position, because
                // items can move without a rebind. NO_POSITION appears while the row is being
                // removed or a layout is pending.
                int pos = holder.getAdapterPosition();
                if (mOnItemClickLitener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (mOnItemClickLitener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                    // Returning true consumes the long press so no plain click follows. Returning
                    // false lets the view handle it as usual.
                    return true;
                }
                return false;
            }
        });
    }
}
