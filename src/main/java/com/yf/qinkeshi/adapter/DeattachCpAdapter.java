/*
 * Lists the AttachedCpInfo entries attached to one device, and each row shows a name and a delete
 * icon. The device id and type are fixed for the whole adapter. Tapping a row's delete icon passes
 * them, together with that entry's cid and name, to the DeattachCpListener given by the activity.
 * Rows are recycled through a tagged ViewHolder.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.dm.AddedDevActivity;
import com.yf.qinkeshi.domain.DevIdTypeMap;
import com.yf.qinkeshi.view.CircleImage;

import java.util.List;

public class DeattachCpAdapter extends BaseAdapter {

	private Context _context;
	private List<DevIdTypeMap.AttachedCpInfo> _cpList;
	/**
	 * The device id and type are shared by all rows and sent with every delete callback.
	 */
	private String _devId;
	private String _devType;
	AddedDevActivity.DeattachCpListener _deattachCpListener;

	public DeattachCpAdapter(Context c, String devId, String devType, List<DevIdTypeMap.AttachedCpInfo> AttachedCpInfo,
			AddedDevActivity.DeattachCpListener listener) {
		this._context = c;
		this._devId = devId;
		this._devType = devType;
		this._cpList = AttachedCpInfo;
		this._deattachCpListener = listener;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows.
		if (_cpList != null)
			return _cpList.size();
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.list_deattach_cp_item, null);
			holder = new ViewHolder();
			holder.im_item_image = (CircleImage) convertView.findViewById(R.id.im_item_image);
			holder.tv_item_cp_name = (TextView) convertView.findViewById(R.id.tv_item_cp_name);
			holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Captured as final so the click handler reports the entry bound here, and the handler is
		// replaced whenever the recycled row is bound again.
		final DevIdTypeMap.AttachedCpInfo cp = _cpList.get(position);
		// 暂时没有图标显示
		holder.im_item_image.setVisibility(View.GONE);

		holder.tv_item_cp_name.setText(cp.getCpName());

		// Without a listener, the delete icon gets no click handler from this adapter.
		if (_deattachCpListener != null) {
			holder.iv_del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					_deattachCpListener.deattachCp(_devId, _devType, cp.getCid(), cp.getCpName());
					
				}
			});
		}

		return convertView;
	}

	class ViewHolder {
		CircleImage im_item_image;
		TextView tv_item_cp_name;
		ImageView iv_del;
	}

}
