/*
 * Binds photo and video albums to a RecyclerView grid. Each cell shows the album name with its
 * item count and a thumbnail for the album's first icon entry. That entry is a string of
 * '$'-separated fields whose first field says whether it is a photo or a video. AsyncImageLoader
 * calls back into imageLoad, which branches on that field. For a photo it looks up the system
 * thumbnail by image id and falls back to the field-1 URI. For a video it shows the video badge
 * and hands the field-3 value to VideoThumbLoader.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.common.FileInfoTools;
import com.yf.qinkeshi.util.AsyncImageLoader;
import com.yf.qinkeshi.util.ImageLoaderDisOptionsUitls;
import com.yf.qinkeshi.util.VideoThumbLoader;

import java.util.ArrayList;

/**
 * 专辑页面的适配器，支持照片和视频缩略图的显示
 */
public class AlbumRecyclerAdapter extends BaseRecyclerAdapter {

    /**
     * Shows R.drawable.empty_photo through the image loader's options while a thumbnail is
     * loading.
     */
    private DisplayImageOptions _displayOptions = ImageLoaderDisOptionsUitls.getLocalImageDisOptions(R.drawable.empty_photo);
    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
    private VideoThumbLoader _videoImgaeLoader = new VideoThumbLoader();

    private ArrayList<FileInfoTools.PhotoAlbum> _albumList;
    private Context _context;

    /**
     * Marker values compared with the first '$'-separated field of an icon entry.
     */
    private final static String IS_PHOTO = "photo";
    private final static String IS_VIDEO = "video";

    class MyViewHolder extends RecyclerView.ViewHolder{

        ImageView icon;
        ImageView isVideo;
        TextView album;
        LinearLayout photoCheck;
        public MyViewHolder(View itemView){
            super(itemView);
            album = (TextView) itemView.findViewById(R.id.album_tv);
            icon = (ImageView) itemView.findViewById(R.id.album_icon);
            isVideo = (ImageView) itemView.findViewById(R.id.album_video);
            photoCheck = (LinearLayout) itemView.findViewById(R.id.file_check);
        }
    }

    public AlbumRecyclerAdapter(Context context, ArrayList<FileInfoTools.PhotoAlbum> albumList){
        _context = context;
        _albumList = albumList;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  new MyViewHolder(LayoutInflater.from(_context).inflate(R.layout.album_grid_item, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        // 专辑名称
        String albumName = _albumList.get(position).getName();
        // 获取最后一张照片的Uri
        String iconUri = _albumList.get(position).getIconList().get(0).toString();
        // 加载图片
        String albumTitle = albumName + "(" + _albumList.get(position).getCount() + ")";
        myViewHolder.album.setText(albumTitle);
        // The decoding and display both happen inside the callback, which returns null because it
        // sets the images itself.
        asyncImageLoader.loadBitmap(iconUri, myViewHolder.isVideo, myViewHolder.icon, new AsyncImageLoader.ImageCallback() {
            @Override
            public Bitmap imageLoad(String iconUri, ImageView videoIcon, ImageView icon) {
                //通过Uri获取文件路径
                String []params = iconUri.split("[$]");

                // Photo entries need at least six fields, because field 5 is used as the
                // MediaStore image id.
                if(params[0].equals(IS_PHOTO)){
                    videoIcon.setVisibility(View.GONE);
                    //拍摄的缩略图放到ImageView上
                    Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI);
                    Uri uri = intent.getData();
                    Cursor cursor = _context.getContentResolver().query(uri,new String[]{MediaStore.Images.Thumbnails.DATA},
                            MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
                            new String[]{params[5]}, null);
                    // With no thumbnail row, the original image URI from field 1 is displayed
                    // instead.
                    if (cursor.moveToFirst()) {
                        String path = cursor.getString(0);
                        // Wraps the raw file path with the file scheme so the image loader can
                        // read it from local storage.
                        String localImageUri = ImageDownloader.Scheme.FILE.wrap(path);
                        ImageLoader.getInstance().displayImage(localImageUri, icon, _displayOptions);
                    }else {
                        ImageLoader.getInstance().displayImage(params[1],icon, _displayOptions);
                    }
                    // The cursor is closed after either branch so the query does not leak it.
                    if(cursor != null && !cursor.isClosed()){
                        cursor.close();
                    }
                }else if (params[0].equals(IS_VIDEO)) {
                    // The badge view is reused across cells, so both branches set its visibility
                    // explicitly.
                    videoIcon.setVisibility(View.VISIBLE);
                    // The icon view's tag is set to the video path in field 3 before the
                    // asynchronous thumbnail load starts.
                    icon.setTag(params[3]);
                    _videoImgaeLoader.showThumbByAsynctack(params[3], icon); // 直接显示图片
                }
                return null;
            }
        });

    }


    @Override
    public int getItemCount() {
        return _albumList.size();
    }
}
