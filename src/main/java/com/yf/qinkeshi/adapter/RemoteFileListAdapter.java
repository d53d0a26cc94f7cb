/*
 * Lists files reported by a remote device, with each row showing the file name, a readable size, a
 * cached thumbnail when one exists, and a check mark when the item is in the selection set. The
 * caller owns the set, and this adapter only reads it. Tapping a row's delete icon posts a
 * DeleteMediaFileEvent with that file's name on the default EventBus, leaving the deletion to
 * whichever subscriber handles it.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.event.DeleteMediaFileEvent;
import com.yf.qinkeshi.iaparam.P2PCmd.GetRemoteFileListResp.FileItem;
import com.yf.qinkeshi.util.ImageLoaderDisOptionsUitls;
import com.yf.qinkeshi.view.CustomTextView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class RemoteFileListAdapter extends BaseAdapter
{

	private Context _context;
	private ArrayList<FileItem> _remoteList;
	/**
	 * Built once per adapter from the empty_photo drawable and passed to every thumbnail request,
	 * including the one made when no thumbnail exists.
	 */
	private DisplayImageOptions _displayOptions = ImageLoaderDisOptionsUitls.getLocalImageDisOptions(R.drawable.empty_photo);
	/**
	 * Selection supplied by the caller; contains relies on FileItem's equals and hashCode to find
	 * a row's item.
	 */
	private HashSet<FileItem> _remoteFileSet;
	/**
	 * Holds at most one name, that of the last file whose delete icon was tapped, because it is
	 * cleared before each add.
	 */
	private ArrayList<String> _delFileList;

	public RemoteFileListAdapter(Context context, ArrayList<FileItem> remoteList, HashSet<FileItem> remoteFileSet)
	{
		_context = context;
		_remoteList = remoteList;
		_remoteFileSet = remoteFileSet;
		_delFileList = new ArrayList<String>();
	}

	public static class ViewHolder
	{
		public ImageView icon;
		public CustomTextView tv_name;
		public TextView tv_size;
		public ImageView iv_check;
		public ImageView imgV_delete;
	}

	@Override
	public int getCount()
	{
		return _remoteList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return _remoteList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView != null)
		{
			holder = (ViewHolder) convertView.getTag();
		}
		else
		{
			convertView = LayoutInflater.from(_context).inflate(R.layout.remote_filelist_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.tv_name = (CustomTextView) convertView.findViewById(R.id.tv_name);
			holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
			holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
			holder.imgV_delete = (ImageView) convertView.findViewById(R.id.imgV_delete);
			convertView.setTag(holder);
		}
		final FileItem fileItem = _remoteList.get(position);
		String name = fileItem.getFileName();
		holder.tv_name.setText(name);
		long size = fileItem.getSize();
		// Turns the byte count into a locale-aware string with units instead of a raw number.
		String fileSize = Formatter.formatFileSize(_context, size);
		holder.tv_size.setText(fileSize);
		String fileUri;

		// 缓存目录中与文件同名的jpeg缩略图
		String cacheImage = (name.lastIndexOf(".") >= 0 ? name.substring(0, name.lastIndexOf(".")) : name) + ".jpeg";
		// The path becomes cacheDir/clip.jpeg for "clip.mp4", and "clip.jpeg" for a dotless "clip"
		// as well. Only the last dot is cut, so "a.b.mp4" gives "a.b.jpeg".
		String imagePath = _context.getCacheDir().getAbsolutePath() + "/" + cacheImage;
		File imgFile = new File(imagePath);
		if (imgFile.exists())
		{
			fileUri = ImageDownloader.Scheme.FILE.wrap(imagePath);
			ImageLoader.getInstance().displayImage(fileUri, holder.icon, _displayOptions);
		}
		else
		{
			// A null URI still goes through the loader, so any load pending for this recycled
			// ImageView is replaced and the options decide what it shows.
			ImageLoader.getInstance().displayImage(null, holder.icon, _displayOptions);
		}
		// Both states are set explicitly because a recycled row may still carry the previous
		// item's selection.
		if (_remoteFileSet.contains(fileItem))
		{
			holder.iv_check.setSelected(true);
		}
		else
		{
			holder.iv_check.setSelected(false);
		}

		// A new listener is attached on every bind so it captures this row's fileItem rather than
		// the item the recycled view showed before.
		holder.imgV_delete.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				_delFileList.clear();
				_delFileList.add(fileItem.getFileName());

				EventBus.getDefault().post(new DeleteMediaFileEvent(fileItem.getFileName()));

			}

		});

		return convertView;
	}
}
