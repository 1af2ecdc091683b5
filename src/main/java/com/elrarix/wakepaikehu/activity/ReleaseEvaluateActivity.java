/*
 * Lets a signed-in user rate an order's shop with one to five stars, write at least 15 characters
 * of text, attach up to eight pictures, and post it all to the server. Pictures come from three
 * sources: the camera, the system picker, or AlbumsActivity through a MY_PHOTO broadcast; camera
 * and picker images are decoded and scaled on a worker thread and handed back through handler.
 * savePic uploads each added picture at once. path holds the bitmaps shown in the grid, and
 * fileUrl holds the matching server addresses at the same index, null while an upload is pending.
 * goSave joins those addresses with commas and sends them with the order, shop, member id, score
 * and text, using falg to stop a second submit while one is in flight.
 */
package com.elrarix.wakepaikehu.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.ret.MyDataUploadRet;
import com.elrarix.wakepaikehu.bean.ret.UploadRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ImageDispose;
import com.elrarix.wakepaikehu.util.PathConvert;
import com.elrarix.wakepaikehu.util.PhotoUpImageItem;
import com.elrarix.wakepaikehu.util.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
* 发布评价
* */
@ContentView(R.layout.activity_release_evaluate)
public class ReleaseEvaluateActivity extends BaseActivity {
    @ViewInject(R.id.a_title)
    private TextView a_title;

    /**
     * Star rating chosen in onClick, from 1 to 5; 0 means no star has been tapped yet, and goSave
     * refuses to submit.
     */
    private int score = 0;
    /**
     * True while a submit is being validated or sent, so repeated taps on the release button start
     * only one request; goSave and its callbacks set it back to false whenever the user may try
     * again.
     */
    private boolean falg = false;   //标志

    /**
     * Most recent picture decoded by a worker thread in onActivityResult; handler reads it on the
     * main thread and passes it to save.
     */
    private Bitmap detailBitmap;
    /**
     * File path of the picture being decoded, taken from the picker URI or from the fixed camera
     * output file.
     */
    private String realpath;

    //处理图片集合，与 path 一一对应，图片上传完成前为 null
    private List<String> fileUrl = new ArrayList<>();

    /**
     * Registered in onCreate and unregistered in onDestroy; it delivers pictures chosen in
     * AlbumsActivity.
     */
    private MyBroadcastReceiver myBroadcastReceiver;
    //跳转到评价页面的数据
    private String orderid;
    private String shopid;
    /**
     * Member id of the current user, sent with both the picture upload and the evaluation.
     */
    private int mid;

    GridView evaluate_image_gridview;//盛放评价图片的gridview
    /**
     * Bitmaps shown in the grid, at most 8; index i matches fileUrl index i, so every add or
     * remove here must be mirrored there.
     */
    List<Bitmap> path = new ArrayList<>();
    GridViewAdapter gridViewAdapter;

    @ViewInject(R.id.evaluate_Release_view)
    private View evaluate_Release_view;
    @ViewInject(R.id.evaluate_Release_all)
    private LinearLayout evaluate_Release_all;
    /**
     * Content view most recently inflated by showPopupWindow or showPopupWindow1; initPhotoOptions
     * looks up its buttons in whatever view this holds.
     */
    private View view;
    /**
     * Photo source popup, created on first use and then reused.
     */
    private PopupWindow popupWindow;

    //图片编辑popup
    private PopupWindow popupWindow1;

    @ViewInject(R.id.evaluate_content)
    private EditText evaluate_content;
    private String content;//评论内容

    @ViewInject(R.id.evaluate_xing)
    private LinearLayout evaluate_xing;
    @ViewInject(R.id.evaluate_xing1)
    private ImageView evaluate_xing1;
    @ViewInject(R.id.evaluate_xing2)
    private ImageView evaluate_xing2;
    @ViewInject(R.id.evaluate_xing3)
    private ImageView evaluate_xing3;
    @ViewInject(R.id.evaluate_xing4)
    private ImageView evaluate_xing4;
    @ViewInject(R.id.evaluate_xing5)
    private ImageView evaluate_xing5;

    //调用系统相册-选择图片
    private static final int IMAGE_FILE = 1;
    //调用系统相机-拍照
    private static final int CAMERA_REQUEST_CODE = 2;
    //截取原生态图片
    private static final int ART_BIG_PICTURE = 3;

    /**
     * Reads the shop and order ids passed by the caller, relaxes the thread policy, registers the
     * picture receiver and loads the member id used by every upload.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        a_title.setText("发布评价");
        //带过来的数据
        Intent intent = getIntent();
        shopid = intent.getStringExtra("shopid");
        orderid = intent.getStringExtra("order_id");

        // Lets this thread do disk and network work without StrictMode penalties; pictures from
        // the album broadcast are decoded on the receiving thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with this action reach MyBroadcastReceiver, which reads the selectIma
        // extra from them.
        intentFilter.addAction("com.elrarix.weikepaikehu.MY_PHOTO");
        myBroadcastReceiver = new MyBroadcastReceiver();
        registerReceiver(myBroadcastReceiver, intentFilter);

        mid = ((Myapplication) getApplication()).getCurrentUser().getMid();
        evaluate_image_gridview = (GridView) findViewById(R.id.evaluate_image_gridview);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(myBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Routes clicks on back, the five stars, the add-picture button and the release button.
     */
    @Event({R.id.a_back, R.id.evaluate_xing1, R.id.evaluate_xing2, R.id.evaluate_xing3, R.id.evaluate_xing4, R.id.evaluate_xing5,R.id.evaluate_image,R.id.evaluate_Release})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.evaluate_xing1:
                score = 1;
                // Star i turns red when its index is below score and grey otherwise; with score 1
                // only child 0 is red, and with score 3 children 0 to 2 are red and 3 and 4 grey.
                // The casts assume evaluate_xing holds five ImageView children in order.
                for (int i = 0; i < 5; i++) {
                    ImageView childAt = (ImageView) evaluate_xing.getChildAt(i);
                    if (i > 0) {
                        childAt.setImageResource(R.mipmap.dafenhui);
                    } else {
                        childAt.setImageResource(R.mipmap.dafenhong);
                    }
                }
                break;
            case R.id.evaluate_xing2:
                score = 2;
                for (int i = 0; i < 5; i++) {
                    ImageView childAt = (ImageView) evaluate_xing.getChildAt(i);
                    if (i > 1) {
                        childAt.setImageResource(R.mipmap.dafenhui);
                    } else {
                        childAt.setImageResource(R.mipmap.dafenhong);
                    }
                }
                break;
            case R.id.evaluate_xing3:
                score = 3;
                for (int i = 0; i < 5; i++) {
                    ImageView childAt = (ImageView) evaluate_xing.getChildAt(i);
                    if (i > 2) {
                        childAt.setImageResource(R.mipmap.dafenhui);
                    } else {
                        childAt.setImageResource(R.mipmap.dafenhong);
                    }
                }
                break;
            case R.id.evaluate_xing4:
                score = 4;
                for (int i = 0; i < 5; i++) {
                    ImageView childAt = (ImageView) evaluate_xing.getChildAt(i);
                    if (i > 3) {
                        childAt.setImageResource(R.mipmap.dafenhui);
                    } else {
                        childAt.setImageResource(R.mipmap.dafenhong);
                    }
                }
                break;
            case R.id.evaluate_xing5:
                score = 5;
                // All five stars turn red, so no index test is needed here.
                for (int i = 0; i < 5; i++) {
                    ImageView childAt = (ImageView) evaluate_xing.getChildAt(i);
                    childAt.setImageResource(R.mipmap.dafenhong);
                }
                break;
            // Opens the source popup, wires its buttons and builds the grid adapter over path,
            // which save and the receiver later attach to the grid.
            case R.id.evaluate_image:
                showPopupWindow();
                initPhotoOptions();
                gridViewAdapter = new GridViewAdapter(ReleaseEvaluateActivity.this, R.layout.add_img, (ArrayList<Bitmap>) path);
                break;
            case R.id.evaluate_Release:
                // falg is raised before goSave, so a second tap is ignored until goSave or its
                // callback lowers it again.
                if (falg == false) {
                    falg = true;
                    //请求网络
                    goSave();
                }
                break;
        }
    }

    /**
     * Checks text length, score and upload state in that order, showing the first failing reason
     * and clearing falg; only when all pass does it post the evaluation.
     */
    private void goSave() {
        content = evaluate_content.getText().toString().trim();
        if (content.length() < 15) {
            ToastUtil.showToast("评价内容不少于15字", this);
            falg = false;
        } else if ("".equals(content)) {
            ToastUtil.showToast("请输入评价内容", this);
            falg = false;
        } else if (score == 0) {
            ToastUtil.showToast("您还未评分", this);
            falg = false;
        } else if (fileUrl.contains(null)) {
            ToastUtil.showToast("有图片未上传完成", this);
            falg = false;
        } else {


            StringBuilder picStr = new StringBuilder("");
            // Joins addresses with commas and no trailing comma; for example [a, b, c] gives
            // "a,b,c", and an empty list gives an empty string.
            for (int i = 0; i < fileUrl.size(); i++) {
                if (i == fileUrl.size() - 1) {
                    picStr.append(fileUrl.get(i));
                } else {
                    picStr.append(fileUrl.get(i)).append(",");
                }
            }
            String picture = picStr.toString();

            RequestParams params = new RequestParams(Config.PREFIX
                    + "/?api/submitContentByOrdercode/YOUR_API_KEY/1/");
            params.addParameter("order_id", orderid);
            params.addParameter("shop_id", shopid);
            params.addParameter("score", score);
            params.addParameter("content", content);
            params.addParameter("picture", picture);
            params.addParameter("mid", mid);
            // The response is parsed into UploadRet; ret 1 means accepted and closes the screen,
            // while any other value shows the server message and lets the user retry.
            x.http().post(params, new Callback.CommonCallback<UploadRet>() {
                @Override
                public void onSuccess(UploadRet result) {
                    //提交成功
                    if (result.getRet() == 1) {
                        ToastUtil.showToast(result.getMsg(), ReleaseEvaluateActivity.this);
                        finish();
                    } else {
                        ToastUtil.showToast(result.getMsg(), ReleaseEvaluateActivity.this);
                        falg = false;
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Clears falg so the user can tap release again after a network failure; no
                    // message is shown.
                    falg = false;
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    //点击EditText以外的区域时隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only a finger-down can hide the keyboard; that event is then dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();
            // Hides the soft keyboard when the focused view is an EditText and the touch falls
            // outside it.
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other events are passed to the window and, if it does not consume them, to onTouchEvent.
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);

    }


    /**
     * Returns true only when v is an EditText and the touch lies outside its rectangle in window
     * coordinates; the strict comparisons count a touch exactly on an edge as outside. For an
     * EditText at (20, 100) sized 300 by 80, the keyboard stays only if x is between 20 and 320
     * and y between 100 and 180.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                //点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    //保存评价图片
    private void savePic(final Bitmap bitmap) {
        // Encodes the bitmap as JPEG at full quality in memory and sends the bytes as the
        // multipart field photo, so no temporary file is written.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());


        RequestParams params = new RequestParams(Config.PREFIX
                + "/?api/uploadimagenew/YOUR_API_KEY/1/");
        params.addParameter("mid", mid);
        params.addParameter("no_water_mark", 1);
        params.addBodyParameter("photo", inputStream, "image/jpeg", "bbb.jpg");
        // Reserves this picture's slot in fileUrl before the request, which keeps indexes aligned
        // with path and makes goSave refuse to submit until the address arrives.
        fileUrl.add(null);
        x.http().post(params, new Callback.CommonCallback<MyDataUploadRet>() {
            @Override
            public void onSuccess(MyDataUploadRet result) {
                String m_picture = result.getFileurl();
                // 按图片所在位置记下地址；图片已被删除时不记
                int index = path.indexOf(bitmap);
                if (index >= 0) {
                    fileUrl.set(index, m_picture);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the slot stays null, so goSave keeps refusing until that picture is
                // removed from the grid.
                ToastUtil.showToast("无法上传图片，请检查网络连接", ReleaseEvaluateActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    //处理危险权限 调用相机
    private final static int MY_PERMISSIONS_REQUEST_CAMERA = 6;
    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult; they
     * differ from the activity result codes 1 to 3.
     */
    private final static int MY_PERMISSIONS_REQUEST_ALBUM = 7;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The camera request asks for CAMERA and then WRITE_EXTERNAL_STORAGE, so both results, at
        // indexes 0 and 1, must be granted before the camera opens.
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The photo goes to a fixed file on external storage, so each capture replaces the
                // last; the CAMERA_REQUEST_CODE branch of onActivityResult reads the same path.
                File file = new File(Environment.getExternalStorageDirectory() + "/gongkong/cache");
                if (!file.exists()) {
                    file.mkdirs();
                }
                Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/gongkong/cache",
                        "image.jpg"));
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                popupWindow.dismiss();
            } else {
                Toast.makeText(this, "请打开权限", Toast.LENGTH_SHORT).show();
            }

        }

        // After the storage grant this opens the system chooser for JPEG content, not
        // AlbumsActivity, and its result arrives in onActivityResult as IMAGE_FILE.
        if (requestCode == MY_PERMISSIONS_REQUEST_ALBUM) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
                intentFromGallery.addCategory(Intent.CATEGORY_OPENABLE);
                intentFromGallery.setType("image/jpeg");
                startActivityForResult(intentFromGallery, IMAGE_FILE);
                popupWindow.dismiss();
            } else {
                Toast.makeText(this, " 请打开权限", Toast.LENGTH_SHORT).show();
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //弹框显示
    private void showPopupWindow() {
        // Dims the page with the overlay view; the popup's dismiss listener hides it again.
        evaluate_Release_view.setVisibility(View.VISIBLE);
        // A new content view is inflated on every call, while the popup itself is built only on
        // the first call, around the view inflated then.
        view = LayoutInflater.from(this).inflate(
                R.layout.popup_window_camera_options_layout, null);

        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);
            // Fully transparent background; together with outside touch, a tap outside the popup
            // dismisses it.
            ColorDrawable cdw = new ColorDrawable(0x0000000);
            popupWindow.setBackgroundDrawable(cdw);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    evaluate_Release_view.setVisibility(View.GONE);
                }
            });
        }
        popupWindow.showAtLocation(evaluate_Release_all, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Wires the camera, album and cancel buttons found in the view inflated by the latest
     * showPopupWindow call.
     */
    private void initPhotoOptions() {
//        相机拍摄
        TextView popup_from_camera = (TextView) view
                .findViewById(R.id.popup_from_camera);
//        相册选取
        TextView popup_from_album = (TextView) view
                .findViewById(R.id.popup_from_album);
//          取消
        TextView popup_cancel = (TextView) view
                .findViewById(R.id.popup_cancel);
        popup_from_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage permission is checked alongside the camera permission because the
                // capture is written to external storage.
                if ((ContextCompat.checkSelfPermission(ReleaseEvaluateActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        &&
                        (ContextCompat.checkSelfPermission(ReleaseEvaluateActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(Environment.getExternalStorageDirectory() + "/gongkong/cache");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/gongkong/cache",
                            "image.jpg"));
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                    popupWindow.dismiss();
                } else {
                    // The answer arrives in onRequestPermissionsResult, which opens the camera if
                    // both are granted.
                    ActivityCompat.requestPermissions(ReleaseEvaluateActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CAMERA);
                }

            }
        });

        popup_from_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permission, the permission is requested and the system picker
                // opens from onRequestPermissionsResult. With it, AlbumsActivity starts through
                // startActivity, which returns no result, so this screen gets its pictures only
                // through MyBroadcastReceiver.
                if (ContextCompat.checkSelfPermission(ReleaseEvaluateActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ReleaseEvaluateActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_ALBUM);
                } else {
                    Intent intent2 = new Intent(ReleaseEvaluateActivity.this, AlbumsActivity.class);
                    startActivity(intent2);
                    popupWindow.dismiss();

                }
            }
        });
        popup_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });
    }

    //由Uri获取图片的真实路径
    private String getRealPathFromURI(Uri contentUri) {
        // Asks the media provider for the DATA column and returns its value from the first row;
        // this is used on releases before KitKat.
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        // loadInBackground runs the query synchronously on the calling thread here.
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String url = cursor.getString(column_index);
        cursor.close();
        return url;
    }


    //获取图片的辅助方法
    private Bitmap getZoomBitmap(String path) {
        // Decodes in two passes: the first reads only the dimensions, the second decodes a
        // subsampled image that is then rotated.
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
        // pixels and returns null.
        options.inJustDecodeBounds = true;
        int degree = ImageDispose.readPictureDegree(path);
        bitmap = BitmapFactory.decodeFile(path, options);
// 取得图片
        int width = options.outWidth;
        int hight = options.outHeight;
        float ww = 384;// 这里设置宽度为384f
        float hh = 768;// 这里设置高度为768f
        int be = 1;// be=1表示不缩放
        // Wide images are scaled by width against 384, and tall or square ones by height against
        // 768. For example, 4000x3000 gives (int)(4000/384) = 10, 3000x4000 gives (int)(4000/768)
        // = 5, and 600x800 stays at 1.
        if (width > ww && width > hight) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (width / ww);
        } else if (width <= hight && hight > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (hight / hh);
        }
        if (be <= 1)
            be = 1;
        // BitmapFactory uses the largest power of two not above inSampleSize, so 10 decodes at 1/8
        // and 5 at 1/4 of each side.
        options.inSampleSize = be;// 设置缩放比例/
        options.inJustDecodeBounds = false;// 再去加载图片就不会是空的了
        bitmap = BitmapFactory.decodeFile(path, options);
        // The orientation read before decoding is applied to the scaled result by
        // ImageDispose.rotaingImageView.
        bitmap = ImageDispose.rotaingImageView(degree, bitmap);
        return bitmap;
    }

    /**
     * Handles gallery and camera results; decoding runs on a new thread, and handler finishes on
     * the main thread by calling save.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case IMAGE_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        realpath = null;
                        // Drops the previous decoded bitmap reference before the next one is
                        // decoded.
                        if (detailBitmap != null && !detailBitmap.isRecycled()) {
                            detailBitmap = null;
                        }
                        System.gc();

                        Uri uri = data.getData();
                        // From KitKat on, the path comes from PathConvert; earlier releases query
                        // the media provider.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                            realpath = PathConvert.getImageAbsolutePath(this, uri);
                        } else {
                            realpath = getRealPathFromURI(uri);
                        }

                        //子线程进行图片压缩
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                detailBitmap = getZoomBitmap(realpath);
                                if (detailBitmap != null) {
                                    Message message = new Message();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        ToastUtil.showToast(String.valueOf(e), this);
                    }
                }
                break;
            case CAMERA_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    try {
                        realpath = null;
                        if (detailBitmap != null && !detailBitmap.isRecycled()) {
                            detailBitmap = null;
                        }
                        System.gc();

                        //子线程进行图片压缩
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The same fixed file the capture intent was told to write.
                                realpath = Environment.getExternalStorageDirectory()
                                        + "/gongkong/cache/image.jpg";
                                detailBitmap = getZoomBitmap(realpath);
                                if (detailBitmap != null) {
                                    Message message = new Message();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                            }
                        }).start();

                    } catch (Exception e) {
                        ToastUtil.showToast(String.valueOf(e), this);
                    }
                }
                break;

        }
    }


    /**
     * Runs on the main thread through handler; once eight pictures are shown, a new one is
     * discarded without upload.
     */
    private void save(Bitmap detailBitmap) {

        //将图片保存到图片列表
        if (path.size() < 8) {
            // savePic reserves the fileUrl slot and path.add fills the matching path slot, so both
            // lists grow at the same index.
            savePic(detailBitmap);
            path.add(detailBitmap);
            evaluate_image_gridview.setAdapter(gridViewAdapter);
            gridViewAdapter.notifyDataSetChanged();
        }

        // Sets the item click listener again on each add; the new listener replaces the earlier
        // one.
        listOnClick();
    }

    //给gridview添加item点击事件
    private void listOnClick() {
        evaluate_image_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPopupWindow1(position);
            }
        });
    }

    /**
     * Confirm-delete popup for the picture at position; the position is captured when the popup's
     * listeners are built.
     */
    public void showPopupWindow1(final int position) {
        evaluate_Release_view.setVisibility(View.VISIBLE);
        view = LayoutInflater.from(this).inflate(R.layout.edit_photo_popup, null);

        TextView back = (TextView) view.findViewById(R.id.edit_photo_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow1.dismiss();
                popupWindow1 = null;
            }
        });


        TextView sure = (TextView) view.findViewById(R.id.edit_photo_go);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //在images中删除这张图片
                path.remove(path.get(position));
                //删除图片集合中图片
                fileUrl.remove(position);
                //刷新gridview
                gridViewAdapter.notifyDataSetChanged();
                popupWindow1.dismiss();
                popupWindow1 = null;
            }
        });
        // Since every dismissal nulls popupWindow1, a fresh popup is built around the newly
        // inflated view each time.
        if (popupWindow1 == null) {
            popupWindow1 = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            popupWindow1.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow1.setClippingEnabled(true);
            popupWindow1.setFocusable(true);
            ColorDrawable cdw = new ColorDrawable(0x0000000);
            popupWindow1.setBackgroundDrawable(cdw);
            popupWindow1.setOutsideTouchable(true);
            popupWindow1.update();

            popupWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Hides the overlay and clears the field, so the next call builds a new popup.
                    evaluate_Release_view.setVisibility(View.GONE);
                    popupWindow1.dismiss();
                    popupWindow1 = null;
                }
            });
        }
        popupWindow1.showAtLocation(evaluate_Release_all, Gravity.CENTER, 0, 0);
    }

    //完成给图片集合添加图片的动作
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (detailBitmap != null) {
                        save(detailBitmap);
                    }
                    break;
            }
        }
    };


    //gridview适配器
    class GridViewAdapter extends ArrayAdapter<Bitmap> {
        private Context context;
        private int resource;
        private ArrayList<Bitmap> objects;

        public GridViewAdapter(@NonNull Context context, @LayoutRes int resource, ArrayList<Bitmap> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
            this.objects = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Bitmap bitmap = getItem(position);
            View view;
            ViewHolder viewHolder;
            // A recycled cell keeps its holder in the tag, so findViewById runs only when a cell
            // is first inflated.
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) view.findViewById(R.id.pingjia_image);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.image.setImageBitmap(bitmap);
            return view;
        }

        class ViewHolder {
            ImageView image;
        }


    }


    /**
     * Adds pictures from the selectIma extra, decoded on the thread that delivers the broadcast,
     * only up to the eight-picture limit.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<PhotoUpImageItem> selectIma = (ArrayList<PhotoUpImageItem>) intent.getSerializableExtra("selectIma");
            if (path.size() < 8) {
                // Free slots left; for example, with 6 pictures shown and 5 selected, number is 2
                // and only the first two selections are added.
                int number = 8 - path.size();
                if (selectIma.size() <= number) {
                    for (int i = 0; i < selectIma.size(); i++) {
                        // Each bitmap is added to path before savePic, so its reserved fileUrl
                        // slot has the same index.
                        path.add(getZoomBitmap(selectIma.get(i).getImagePath()));
                        savePic(path.get(path.size() - 1));
                    }
                } else {
                    for (int i = 0; i < number; i++) {
                        path.add(getZoomBitmap(selectIma.get(i).getImagePath()));
                        savePic(path.get(path.size() - 1));
                    }

                }
                // Attaching the adapter again and notifying it redraws the grid with the new
                // pictures.
                evaluate_image_gridview.setAdapter(gridViewAdapter);
                gridViewAdapter.notifyDataSetChanged();
            }
            listOnClick();
        }
    }

}
