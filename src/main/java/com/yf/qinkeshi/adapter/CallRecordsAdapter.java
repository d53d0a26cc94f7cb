/*
 * Fills a call-record list from CallMessage objects, one row per message, showing the calling
 * device name, the call time and a coloured handling status. The constructor keeps the caller's
 * list reference, and each getView call reads from it. Changes the caller makes to that list
 * therefore appear once the list view is refreshed. Row views are recycled: each view carries a
 * CallRecordsViewHolder in its tag, so the child lookups run only when a row is first inflated.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.adapter.viewHolder.CallRecordsViewHolder;
import com.yf.qinkeshi.domain.callSystem.CallMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallRecordsAdapter extends BaseAdapter {

    private Context context;
    private List<CallMessage> _callMessageList;
    /**
     * One formatter per adapter, reused for every row; it formats with the device's default locale
     * and time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public CallRecordsAdapter(Context context, List<CallMessage> callMessageList) {
        this.context = context;
        // A null list is replaced by an empty one, so getCount returns 0 instead of failing on
        // size().
        _callMessageList = callMessageList == null ? new ArrayList<>() : callMessageList;
    }


    @Override
    public int getCount() {
        return _callMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so an id follows the position rather than a specific record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CallRecordsViewHolder holder;
        // A recycled view already holds the holder that the else branch stored in its tag, so no
        // findViewById calls are repeated.
        if (convertView != null) {
            holder = (CallRecordsViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_call_record, null);
            holder = new CallRecordsViewHolder();
            holder.tv_caller_name = convertView.findViewById(R.id.tv_caller_name);
            holder.tv_call_time = convertView.findViewById(R.id.tv_call_time);
            holder.tv_call_result = convertView.findViewById(R.id.tv_call_result);
            // Tagging the view with its holder is what lets later calls for this recycled view
            // skip the lookups above.
            convertView.setTag(holder);
        }
        CallMessage callMessage = _callMessageList.get(position);
        holder.tv_caller_name.setText(callMessage.getCallDevName());
        long callTime = callMessage.getTimestamp();
        // The timestamp is taken as epoch milliseconds; for example, 0 formats as 1970-01-01
        // 00:00:00 when the default time zone is UTC.
        holder.tv_call_time.setText(sdf.format(new Date(callTime)));
        int state = callMessage.getState();
        // Each listed state sets both text and colour, because a recycled row still shows the
        // previous record's status until overwritten.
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
            // State 3 shows the suspend string in the yellow colour.
            case 3:
                holder.tv_call_result.setText(context.getResources().getString(R.string.suspend));
                holder.tv_call_result.setTextColor(context.getResources().getColor(R.color.yellow_qinkeshi));
                break;
            case 8:
                //被接收
                holder.tv_call_result.setText(context.getResources().getString(R.string.received));
                holder.tv_call_result.setTextColor(context.getResources().getColor(R.color.calendar_background_color));
                break;

        }
        return convertView;
    }
}
