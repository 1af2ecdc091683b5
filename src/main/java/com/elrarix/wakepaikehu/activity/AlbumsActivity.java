/*
 * Lets the user tick images on the device and hands the ticked paths to another screen by
 * broadcast. onCreate fills the grid from loadImages. Each tap toggles a path in selected, which
 * the adapter reads to set its check boxes and the button label reads for its count. The done
 * button turns selected, in tap order, into PhotoUpImageItem objects, broadcasts them within this
 * app's package and closes the screen.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.util.PhotoUpImageItem;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图：勾选手机里的图片，以广播 MY_PHOTO（selectIma）交给发布评价页
 */
@ContentView(R.layout.activity_albums)
public class AlbumsActivity extends BaseActivity {

    @ViewInject(R.id.a_title)
    private TextView a_title;
    @ViewInject(R.id.handle)
    private TextView handle;
    @ViewInject(R.id.albums_grid)
    private GridView albums_grid;
    @ViewInject(R.id.albums_empty)
    private TextView albums_empty;

    /**
     * Paths ticked so far, in tap order; a path is here at most once, because a tap on a present
     * path removes it.
     */
    private List<String> selected = new ArrayList<>();
    private AlbumAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("相册");
        adapter = new AlbumAdapter(this, loadImages());
        albums_grid.setAdapter(adapter);
        // The empty view shows when loadImages finds no images.
        albums_grid.setEmptyView(albums_empty);
        albums_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String path = adapter.getItem(i);
                // A tap toggles the path: taps on A, then B, then A again leave selected as [B],
                // and the label reads 完成(1).
                if (selected.contains(path)) {
                    selected.remove(path);
                } else {
                    selected.add(path);
                }
                // Redraws every row so getView resets each check box from selected.
                adapter.notifyDataSetChanged();
                handle.setText("完成(" + selected.size() + ")");
            }
        });
        handle.setText("完成(0)");
    }

    /**
     * 媒体库中的图片（新的在前），加上本应用图片目录中的图片
     */
    private List<String> loadImages() {
        List<String> paths = new ArrayList<>();
        // Reads the DATA column, which holds the file path, of every image in the shared media
        // store, newest first by DATE_ADDED.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with a null path, or whose file no longer exists, are skipped, so the grid
                // only gets files present at load time.
                if (path != null && new File(path).exists()) {
                    paths.add(path);
                }
            }
            cursor.close();
        }
        // getExternalFilesDir can return null when external storage is unavailable, and listFiles
        // returns null for a missing or unreadable directory; in both cases this part adds
        // nothing. Matching files are appended after the media-store images, in listFiles order,
        // and the extension test ignores case.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    @Event({R.id.a_back, R.id.handle})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.handle: // 完成
                // An empty selection is still broadcast, as an empty list.
                ArrayList<PhotoUpImageItem> selectIma = new ArrayList<>();
                for (String path : selected) {
                    PhotoUpImageItem item = new PhotoUpImageItem();
                    item.setImagePath(path);
                    selectIma.add(item);
                }
                Intent intent = new Intent("com.elrarix.weikepaikehu.MY_PHOTO");
                // setPackage limits delivery to receivers in this app.
                intent.setPackage(getPackageName());
                // The list goes through the Serializable overload of putExtra.
                intent.putExtra("selectIma", selectIma);
                sendBroadcast(intent);
                finish();
                break;
        }
    }

    private class AlbumAdapter extends ArrayAdapter<String> {

        AlbumAdapter(Context context, List<String> paths) {
            super(context, R.layout.item_album, paths);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the image and check state are set on every call, whether the
            // view is new or reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_album, parent, false);
            }
            String path = getItem(position);
            // Glide loads the file into the reused image view without blocking. The check box is
            // then set from selected, so a recycled row drops the tick of the path it showed
            // before.
            Glide.with(getContext()).load(new File(path)).into((ImageView) convertView.findViewById(R.id.album_image));
            ((CheckBox) convertView.findViewById(R.id.album_check)).setChecked(selected.contains(path));
            return convertView;
        }
    }
}
