/*
 * Binds CallMessageIntranet records to the same item_call_record rows and CallRecordsViewHolder
 * that CallRecordsAdapter uses. Each row shows the calling device name, the call time formatted to
 * the second, and a status string whose text and colour depend on the record's state number. The
 * caller's list is kept by reference, with null turned into an empty list. Each inflated row
 * stores its holder in the view tag, so recycled rows reuse the cached child views.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.adapter.viewHolder.CallRecordsViewHolder;
import com.yf.qinkeshi.domain.callSystemIntranet.CallMessageIntranet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallRecordsIntranetAdapter extends BaseAdapter {

    private Context context;
    private List<CallMessageIntranet> _callMessageIntranetList;
    /**
     * Shared across rows of this adapter; it formats in the default locale and time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public CallRecordsIntranetAdapter(Context context, List<CallMessageIntranet> callMessageIntranetList) {
        this.context = context;
        // Guarding null here means getCount and getView never dereference a null list; an empty
        // list yields zero rows.
        _callMessageIntranetList = callMessageIntranetList == null ? new ArrayList<>() : callMessageIntranetList;
    }

    @Override
    public int getCount() {
        return _callMessageIntranetList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not tied to particular records when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CallRecordsViewHolder holder;
        if (convertView != null) {
            // The tag set when the row was first inflated gives back its cached TextViews.
            holder = (CallRecordsViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_call_record, null);
            holder = new CallRecordsViewHolder();
            holder.tv_caller_name = convertView.findViewById(R.id.tv_caller_name);
            holder.tv_call_time = convertView.findViewById(R.id.tv_call_time);
            holder.tv_call_result = convertView.findViewById(R.id.tv_call_result);
            // Without this tag a recycled view would have no holder to cast back to.
            convertView.setTag(holder);
        }
        CallMessageIntranet callMessage = _callMessageIntranetList.get(position);
        holder.tv_caller_name.setText(callMessage.getCallDevName());
        long callTime = callMessage.getTimestamp();
        // getTimestamp is read as milliseconds since the epoch; 60000 gives 1970-01-01 00:01:00 in
        // UTC.
        holder.tv_call_time.setText(sdf.format(new Date(callTime)));
        int state = callMessage.getState();
        // The status text and colour are both written for each matched state, since recycled rows
        // keep whatever the previous record set.
        switch (state) {
            case 0:
                //未处理
                holder.tv_call_result.setText(context.getResources().getString(R.string.unhandled));
                holder.tv_call_result.setTextColor(context.getResources().getColor(R.color.black_text_qinkeshi));
                break;
            case 1:
                //已处理
                holder.tv_call_result.setText(context.getResources().getString(R.string.handled));
                holder.tv_call_result.setTextColor(context.getResources().getColor(R.color.actionbar_res_color));
                break;
            // State 3 is shown with the suspend string in yellow.
            case 3:
                holder.tv_call_result.setText(context.getResources().getString(R.string.suspend));
                holder.tv_call_result.setTextColor(context.getResources().getColor(R.color.yellow_qinkeshi));
                break;
            // State 8 uses the received string with the calendar background colour.
            case 8:
                //被接收
                holder.tv_call_result.setText(context.getResources().getString(R.string.received));
                holder.tv_call_result.setTextColor(context.getResources().getColor(R.color.calendar_background_color));
                break;

        }
        return convertView;
    }
}
