/*
 * Shows a list of CpGroup entries in rows of list_change_cp_group_item, writing each group's name
 * into the row's text view. Views are recycled through the inner ViewHolder kept in each view's
 * tag.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.domain.CpGroup;
import com.yf.qinkeshi.view.CircleImage;

import java.util.List;

public class ChangeCpGroupAdapter extends BaseAdapter {
    private Context _context;
    private List<CpGroup> _cpGroupList;


    public ChangeCpGroupAdapter(Context context,List<CpGroup> list){
        _context=context;
        // The reference is stored as given, with no copy; getCount returns 0 when it is null.
        _cpGroupList=list;
    }

    @Override
    public int getCount() {
        if (_cpGroupList!=null){
            return _cpGroupList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the CpGroup itself, so a caller can cast the result to CpGroup.
        return _cpGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // First use of a row inflates it and caches its child views in a new holder; later calls
        // read the holder back from the tag.
        if (convertView == null){
            convertView = LayoutInflater.from(_context).inflate(R.layout.list_change_cp_group_item, null);
            holder = new ViewHolder();
            holder.im_item_image=(CircleImage)convertView.findViewById(R.id.im_item_image);
            holder.tv_item_group_name=(TextView) convertView.findViewById(R.id.tv_item_group_name);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        CpGroup cpGroup=_cpGroupList.get(position);
        // Only the name is rebound per position; the holder's views come from the cached lookups.
        holder.tv_item_group_name.setText(cpGroup.getName());

        return convertView;
    }

    /**
     * Caches a row's child views so rebinding a recycled row needs no findViewById calls.
     */
    class ViewHolder{
        CircleImage im_item_image;
        TextView  tv_item_group_name;
    }
}
