/*
 * Shows heart hint rows, each pairing a title with the content at the same index of a second list.
 * The row count follows the title list only, and every row is freshly inflated from
 * heart_hint_item.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yf.qinkeshi.R;

import java.util.List;

public class HeartSuggestAdapter extends BaseAdapter {

	private List<String> _titleList;
	private List<String> _contentList;
	Context _context;

	public HeartSuggestAdapter(Context context, List<String> titleList, List<String> contentList) {
		this._context = context;
		this._contentList = contentList;
		this._titleList = titleList;
	}

	@Override
	public int getCount() {
		// A null title list counts as empty. The content list needs at least as many entries as
		// titles, or getView throws IndexOutOfBoundsException.
		if (_titleList != null)
			return _titleList.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; callers always get null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call and ignores convertView, so no view is reused.
		View view = LayoutInflater.from(_context).inflate(R.layout.heart_hint_item, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_title.setText(_titleList.get(position));
		tv_content.setText(_contentList.get(position));

		return view;
	}

}
