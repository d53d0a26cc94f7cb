/*
 * Lists concern persons to choose from, each row showing an avatar and the person's name. When a
 * head portrait URI is set, the avatar is loaded through the shared image loader. Otherwise
 * CpManager picks an icon from the person's age and gender. Rows are recycled through a holder in
 * the view's tag.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.common.CpManager;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.util.ImageLoaderDisOptionsUitls;
import com.yf.qinkeshi.view.CircleImage;

import java.util.List;

/**
 * 选择关注人适配器
 *
 */
public class SelectCpAdapter extends BaseAdapter {
    private Context _context;
    private List<ConcernPerson> _cpList;

    public SelectCpAdapter(Context context, List<ConcernPerson> cpList) {
        _context = context;
        _cpList = cpList;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of failing on size.
        if (_cpList != null) {
            return _cpList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return _cpList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(R.layout.list_select_cp_item, null);
            holder = new ViewHolder();
            holder.im_item_image = (CircleImage) convertView.findViewById(R.id.im_item_image);
            holder.tv_item_cp_name = (TextView) convertView.findViewById(R.id.tv_item_cp_name);
            holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ConcernPerson cp = _cpList.get(position);
        // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to the age
        // and gender icon.
        if (!TextUtils.isEmpty(cp.getHeadPortrait())) {
            ImageLoader.getInstance().displayImage(cp.getHeadPortrait(), holder.im_item_image, ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon));
        } else {
            holder.im_item_image.setImageResource(CpManager.getCpAgeIcon(cp.getAge(), cp.getGender()));
        }
        // The avatar is shown and the delete icon hidden on every bind, so this list never offers
        // deletion whatever the layout's defaults are.
        holder.im_item_image.setVisibility(View.VISIBLE);
        holder.iv_del.setVisibility(View.GONE);
        holder.tv_item_cp_name.setText(cp.getConcernPersonName());

        return convertView;
    }

    /**
     * Caches the row's avatar, name and delete views, found once when the row is inflated.
     */
    class ViewHolder {
        ImageView iv_del;
        CircleImage im_item_image;
        TextView tv_item_cp_name;
    }

}
