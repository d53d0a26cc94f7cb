/*
 * Shows a settings list where each row pairs an icon with a name, both given as resource ids. The
 * two lists run in parallel: row n takes its icon and its name from index n of each list, and the
 * row count comes from the name list alone. The icon list must therefore hold at least as many
 * entries as the name list.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.qinkeshi.R;

import java.util.ArrayList;

/*
* Activity的设置界面适配器
* */
public class ActivitySettingAdapter extends BaseRecyclerAdapter{

    private Context _context;

    /**
     * String resource ids for the row labels. Its size sets the row count.
     */
    private ArrayList<Integer> _itemNameList;

    /**
     * Drawable resource ids, matched by index to the names.
     */
    private ArrayList<Integer> _itemIconList;

    public ActivitySettingAdapter(Context context, ArrayList<Integer> itemNameList, ArrayList<Integer> itemIconList){
        _context = context;
        _itemNameList = itemNameList;
        _itemIconList = itemIconList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        // Inflates against the parent without attaching it, so the RecyclerView can size the row
        // and add it itself.
        SettingRecyclerViewHolder settingRecyclerViewHolder = new SettingRecyclerViewHolder(LayoutInflater.from(_context).inflate(R.layout.activity_setting_item,parent, false));
        return settingRecyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SettingRecyclerViewHolder settingRecyclerViewHolder = (SettingRecyclerViewHolder)holder;
        // Both values are resource ids, so the id overloads of setImageResource and setText
        // resolve them.
        settingRecyclerViewHolder.imgVi_setting_item_icon.setImageResource(_itemIconList.get(position));
        settingRecyclerViewHolder.tv_setting_item_name.setText(_itemNameList.get(position));
    }

    @Override
    public int getItemCount() {
        // A name list shorter than the icon list hides the extra icons; a longer one makes the
        // icon lookup throw.
        return _itemNameList.size();
    }

    class SettingRecyclerViewHolder extends RecyclerView.ViewHolder{

        private ImageView imgVi_setting_item_icon = null;
        private TextView tv_setting_item_name = null;

        public SettingRecyclerViewHolder(View itemView) {
            super(itemView);
            imgVi_setting_item_icon = (ImageView)itemView.findViewById(R.id.imgVi_setting_item_icon);
            tv_setting_item_name = (TextView)itemView.findViewById(R.id.tv_setting_item_name);
        }
    }
}
