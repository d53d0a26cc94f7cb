/*
 * List for choosing what to sync, holding two kinds of rows: type 1 items wrap a ConcernPerson,
 * shown by name with its device IDs, and type 2 items wrap a DeviceInfo with no person, shown by
 * its device ID. A row looks selected when the caller's map holds its key, the person's cid or the
 * device ID. Taps on the select icon pass the item to ClickListener.select; the adapter never
 * writes to the map, so the look changes only after the map changes and the list is drawn again.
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
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.DevIdTypeMap;
import com.yf.qinkeshi.domain.DeviceInfo;
import com.yf.qinkeshi.domain.MixedItem;
import com.yf.qinkeshi.util.JacksonUtil;

import java.util.List;
import java.util.Map;

public class SyncDataAdapter extends BaseAdapter {

	private Context _context;
	private List<MixedItem> _mixedItemList;
	private ClickListener _clickListener;
	private Map<String, MixedItem> _selectItemMap;

	public SyncDataAdapter(Context context, List<MixedItem> mixedItemList,
			Map<String, MixedItem> selectItemMap,ClickListener clickListener) {
		_context = context;
		_mixedItemList = mixedItemList;
		_selectItemMap = selectItemMap;
		_clickListener = clickListener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView index the list without this check.
		if (_mixedItemList == null) {
			return 0;
		} else {
			return _mixedItemList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return _mixedItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		if (_mixedItemList == null) {
			return 0;
		} else {
			return position;
		}
	}

	class ViewHolder {
		TextView tv_cp_name; //关联人名字
		TextView tv_devId;   //设备ID
		ImageView iv_select_sync_data; //选择按钮
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Final so the click listener created below can capture it.
		final MixedItem mixedItem = _mixedItemList.get(position);
		int type = mixedItem.getType();
		
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(_context).inflate(R.layout.list_sync_data_item, null);
			viewHolder.tv_cp_name = (TextView) convertView.findViewById(R.id.tv_cp_name);
			viewHolder.tv_devId = (TextView) convertView.findViewById(R.id.tv_devId);
			viewHolder.iv_select_sync_data = (ImageView) convertView.findViewById(R.id.iv_select_sync_data);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Types other than 1 and 2 leave a recycled row's text and icon as they were.
		if (1 == type) {
			//关联人item
			ConcernPerson concernPerson = (ConcernPerson) mixedItem.getViewObj();
			viewHolder.tv_cp_name.setText(concernPerson.getConcernPersonName());
			
			//--设置设备ID
			List<DevIdTypeMap> devIdTypeMapList = JacksonUtil.json2List(
					concernPerson.getDevId(), DevIdTypeMap.class);
			// The person's devId holds JSON parsed into device mappings; null or empty shows "-
			// -", otherwise each ID is followed by four spaces, so IDs A and B give "A    B    ".
			if (devIdTypeMapList == null || devIdTypeMapList.size() == 0) {
				viewHolder.tv_devId.setText("- -");
			} else {
				StringBuffer sb = new StringBuffer();
				for (DevIdTypeMap devIdTypeMap : devIdTypeMapList) {
					sb.append(devIdTypeMap.devId);
					sb.append("    ");
				}
				viewHolder.tv_devId.setText(sb.toString());
			}
			
			// Persons are looked up by cid, while device rows below use the device ID as key.
			if (_selectItemMap.containsKey(concernPerson.getCid())) {
				viewHolder.iv_select_sync_data.setBackgroundResource(R.drawable.iv_media_file_selected);
			} else {
				viewHolder.iv_select_sync_data.setBackgroundResource(R.drawable.iv_media_file_normal);
			}
			
		} else if (2 == type) {
			//无关联人设备item
			DeviceInfo deviceInfo = (DeviceInfo) mixedItem.getViewObj();
			viewHolder.tv_cp_name.setText("- -");
			viewHolder.tv_devId.setText(deviceInfo.getDevId());
			
			if (_selectItemMap.containsKey(deviceInfo.getDevId())) {
				viewHolder.iv_select_sync_data.setBackgroundResource(R.drawable.iv_media_file_selected);
			} else {
				viewHolder.iv_select_sync_data.setBackgroundResource(R.drawable.iv_media_file_normal);
			}
		}
		
		// Each bind sets a new listener over the old one, so a recycled row reports the item it
		// now shows.
		if (_clickListener != null) {
			viewHolder.iv_select_sync_data.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							_clickListener.select(mixedItem);
						}
					});
		}
		
		return convertView;
	}
	
	public interface ClickListener {
		public void select(MixedItem item);
	}

}
