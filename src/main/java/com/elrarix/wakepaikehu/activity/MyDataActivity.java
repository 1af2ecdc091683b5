/*
 * Shows and edits the signed-in user's profile: avatar, nickname and birthday. On creation it
 * reads the user's mid from the application, loads the profile with getMyData and fills the views.
 * Tapping the avatar opens a bottom popup for camera or album, each behind runtime permission
 * checks. A picked image is downsampled and rotated on a worker thread, then handed to the
 * main-thread handler, which uploads it and stores the returned URL in url. The confirm button
 * runs getEdit, which validates url, nickname and birthday, converts the birthday to epoch seconds
 * and sends editMyData, with falg blocking repeat taps while a request is pending.
 */
package com.elrarix.wakepaikehu.activity;

import android.Manifest;
import android.content.CursorLoader;
import android.content.Intent;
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
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.bean.ret.MyDataRet;
import com.elrarix.wakepaikehu.bean.ret.MyDataUploadRet;
import com.elrarix.wakepaikehu.bean.ret.UserDataRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.CustomDatePicker;
import com.elrarix.wakepaikehu.util.ImageDispose;
import com.elrarix.wakepaikehu.util.ImageLoadWrap;
import com.elrarix.wakepaikehu.util.PathConvert;
import com.elrarix.wakepaikehu.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_data)
public class MyDataActivity extends BaseActivity {
    private static final String TAG = "MyDataActivity";
    /**
     * Request codes that onActivityResult switches on to tell an album pick from a camera capture.
     */
    private static final int PIC_FROM_LOCAL = 1;// 本地相册
    private static final int PIC_FROM_CAMERA = 2;// 相机
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.my_data_name)
    private RelativeLayout my_data_name;
    @ViewInject(R.id.my_data_birthday)
    private RelativeLayout my_data_birthday;
    @ViewInject(R.id.my_data_time)
    private TextView my_data_time;
    private CustomDatePicker customDatePicker;
    /**
     * Taken from the application in onCreate; its mid identifies the user in every request this
     * screen sends.
     */
    private User user;
    private int mid;
    @ViewInject(R.id.my_data_all)
    private RelativeLayout my_data_all;
    private PopupWindow popupWindow;
    private View view;
    @ViewInject(R.id.my_data_view)
    private View my_data_view;
    @ViewInject(R.id.face)
    private ImageView face;
    /**
     * Written by the decode worker thread and read by the handler on the main thread, which
     * uploads it when it is not null.
     */
    private Bitmap detailBitmap;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private String realpath;
    @ViewInject(R.id.nick_name)
    private TextView nick_name;
    /**
     * Avatar URL sent as face by getEdit. It stays null until filldata gets a non-empty face or an
     * upload succeeds, and getEdit refuses to submit while it is null.
     */
    private String url;
    @ViewInject(R.id.my_data_nameedit)
    private RelativeLayout my_data_nameedit;
    @ViewInject(R.id.my_data_init)
    private LinearLayout my_data_init;
    @ViewInject(R.id.nick_name)
    private EditText nickname;
    private String name;
    @ViewInject(R.id.sure)
    private TextView sure;
    private String names;
    private String data_time;
    /**
     * Submit guard. The confirm listener sets it before calling getEdit, and every validation
     * failure, request error, cancel or non-1 ret clears it so the user can retry. It is not
     * cleared on success because the screen finishes.
     */
    private boolean falg = false;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to resume the
     * camera or album action.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 6;
    private static final int MY_PERMISSIONS_REQUEST_ALBUM = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Myapplication myapplication = (Myapplication) getApplication();
        user = myapplication.getCurrentUser();
        // Requires a current user. If getCurrentUser returns null, this line throws before any
        // view is set up.
        mid = user.getMid();
        init();


    }


    private void init() {
        title.setText("个人信息");
        // Avatar display options: disk cache only, RGB_565 to halve bitmap memory, and a rounded
        // displayer with radius 200 so the face shows as a circle.
        imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new RoundedBitmapDisplayer(200))
                .build();
        face.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow();
                // Must run after showPopupWindow, because it binds listeners on the view field
                // that showPopupWindow has just inflated.
                initPhotoOptions();
            }
        });
        my_data_birthday.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens at this fixed day, not at the birthday currently shown
                // in my_data_time.
                customDatePicker.show("1970-01-01");
            }
        });
        my_data_name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the main list for the nickname editor. The editor's back and confirm
                // buttons are handled in onClick below.
                my_data_nameedit.setVisibility(View.VISIBLE);
                my_data_init.setVisibility(View.GONE);
            }
        });
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (falg == false) {
                    falg = true;
                    getEdit();
                }
            }
        });
        // filldata returns at once and fills the views later from its callback. initDatePicker
        // builds the picker synchronously, so it exists before any birthday tap.
        filldata();
        initDatePicker();
    }

    /**
     * Bound to these view ids by xUtils event injection rather than setOnClickListener.
     */
    @Event({R.id.a_back, R.id.adress_title_back, R.id.adress_title_handle})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.adress_title_back:
                my_data_nameedit.setVisibility(View.GONE);
                my_data_init.setVisibility(View.VISIBLE);
                break;
            // Copies the trimmed editor text into nick_name and returns to the main list. Nothing
            // is sent to the server until the confirm button runs getEdit. Empty text shows a
            // prompt and keeps the editor open.
            case R.id.adress_title_handle:
                EditText ed = (EditText) findViewById(R.id.adress_title_xiangxidizhi);
                String s = ed.getText().toString().trim();
                if ("".equals(s)) {
                    ToastUtil.showToast("请输入昵称", this);
                } else {
                    nick_name.setText(s);
                    my_data_nameedit.setVisibility(View.GONE);
                    my_data_init.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void filldata() {
        // GET request keyed by mid. The callback runs on the main thread, so it updates views
        // directly.
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getMyData/YOUR_API_KEY/1/");
        params.addParameter("mid", mid);
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<MyDataRet>() {

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(MyDataRet result) {
                // A null result is treated as a network failure. ret 0 carries an error message,
                // and ret 1 carries the profile fields.
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", MyDataActivity.this);
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), MyDataActivity.this);
                } else if (result.getRet() == 1) {
                    if (!"".equals(result.getFace())) {
                        url = result.getFace();
                        imageLoader.displayImage(result.getFace(), face, options);
                    }
                    nick_name.setText(result.getNickname());
                    // The server sends the birthday as epoch seconds, with 0 meaning unset. The
                    // value is multiplied by 1000 to get the milliseconds SimpleDateFormat
                    // expects, and is shown as yyyy-MM-dd in the default time zone.
                    if (!"0".equals(result.getBirthday())) {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        String rname = formatter.format(Long.parseLong(result.getBirthday()) * 1000);
                        my_data_time.setText(rname);
                    }

                }
            }
        });
    }

    private void initDatePicker() {
        // The picker's end bound is the current minute, so a birthday in the future cannot be
        // chosen.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Date date = new Date();
        String now = sdf.format(date);
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // Keeps only the text before the first space, so the label holds just the date
                // part that getEdit later parses with yyyy-MM-dd.
                my_data_time.setText(time.split(" ")[0]);
            }
        }, "1970-01-01 00:00", now);
        customDatePicker.showSpecificTime(false); // 不显示时和分
        customDatePicker.setIsLoop(false); // 不允许循环滚动
    }

    /**
     * Checks run in order: avatar URL, then nickname, then birthday. The first failure shows a
     * prompt, clears falg and stops without a request.
     */
    public void getEdit() {
        if (url == null) {
            ToastUtil.showToast("请上传头像", this);
            falg = false;
        } else {
            name = nick_name.getText().toString().trim();
            if ("".equals(name)) {
                ToastUtil.showToast("请填写名昵称", this);
                falg = false;
            } else {
                data_time = my_data_time.getText().toString().trim();
                if ("".equals(data_time)) {
                    ToastUtil.showToast("请选择生日", this);
                    falg = false;
                } else {
                    // Parses the shown day at local midnight in the default time zone and divides
                    // by 1000, so the server receives epoch seconds, the same unit filldata reads.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date data;
                    try {
                        data = sdf.parse(data_time);
                        data_time = String.valueOf(data.getTime() / 1000);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    RequestParams params = new RequestParams(Config.PREFIX + "/?api/editMyData/YOUR_API_KEY/1/");
                    params.addParameter("mid", mid);
                    params.addParameter("face", url);
                    params.addParameter("nickname", name);
                    params.addParameter("birthday", data_time);
                    x.http().get(params, new org.xutils.common.Callback.CommonCallback<UserDataRet>() {

                        @Override
                        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                            falg = false;
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // 允许再次提交
                            falg = false;
                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onSuccess(UserDataRet result) {
                            if (result == null) {
                                ToastUtil.showToast("网络连接失败，请稍后再试", MyDataActivity.this);
                                falg = false;
                                return;
                            }
                            // Any ret other than 1 is shown as the server's message and re-enables
                            // submit. ret 1 confirms the change and closes the screen.
                            if (result.getRet() != 1) {
                                ToastUtil.showToast(result.getMsg(), MyDataActivity.this);
                                falg = false;
                            } else {
                                ToastUtil.showToast("修改成功", MyDataActivity.this);
                                finish();
                            }
                        }
                    });
                }
            }
        }

    }

    private void savePic(Bitmap bitm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encodes the downsampled bitmap as a JPEG at quality 100 in memory, so the upload
        // never reads the original file.
        bitm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/uploadimagenew/YOUR_API_KEY/1/");
        params.addParameter("mid", mid);
        params.addParameter("no_water_mark", 1);
        // Sends the image as a multipart part named photo with a fixed file name. mid and
        // no_water_mark=1 are added alongside it.
        params.addBodyParameter("photo", inputStream, "image/jpeg", "bbb.jpg");
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<MyDataUploadRet>() {
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("无法上传图片，请检查网络连接", MyDataActivity.this);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(MyDataUploadRet result) {
                // On ret 1 the server's file URL replaces url, so the next getEdit submits the new
                // avatar, and the face view reloads from it.
                if (result.getRet() == 1) {
                    url = result.getFileurl();
                    imageLoader.displayImage(url, face, options);

                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The camera request asks for CAMERA then WRITE_EXTERNAL_STORAGE, so grantResults follows
        // that order. The length check rejects a cancelled request's empty array.
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // If request is cancelled, the result arrays are empty. The camera writes its photo to
            // external storage, so both camera and storage must be granted.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File dir = new File(Environment.getExternalStorageDirectory() + "/youmai/cache");
                if (!dir.exists()) {// 目录不存在，重新创建
                    dir.mkdirs();
                }
                // The same fixed file path is used here, in the camera click handler and in
                // onActivityResult. All three must stay identical, or the decoder reads a
                // different file from the one the camera wrote.
                Uri imgUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/youmai/cache", "image.jpg"));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                startActivityForResult(intent, PIC_FROM_CAMERA);
                // popupWindow already exists here, because both permission requests are only
                // started from the popup's buttons.
                popupWindow.dismiss();
            } else {
                Toast.makeText(this, "请打开权限", Toast.LENGTH_SHORT).show();
            }

        }
        // The album request asks only for storage, so only the first grant result is checked.
        if (requestCode == MY_PERMISSIONS_REQUEST_ALBUM) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/jpeg");
                startActivityForResult(i, PIC_FROM_LOCAL);
                popupWindow.dismiss();
            } else {
                Toast.makeText(this, " 请打开权限", Toast.LENGTH_SHORT).show();
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 显示PopupWindow
     */
    private void showPopupWindow() {
        // 显示遮盖布局
        my_data_view.setVisibility(View.VISIBLE);
        //根据显示的布局文件获取视图
        view = LayoutInflater.from(this).inflate(
                R.layout.popup_window_camera_options_layout, null);
        // The popup itself is built only once and reused. The overlay my_data_view is shown on
        // each call and hidden by the dismiss listener, whichever way the popup closes.
        if (popupWindow == null) {
            //创建弹出拍照
            popupWindow = new PopupWindow(view,
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            //设置相机弹出动画
            popupWindow
                    .setAnimationStyle(R.style.PopupAnimation2);
            //限制窗口在屏幕范围内
            popupWindow.setClippingEnabled(true);
            //设置窗口获取焦点，使其之下的控件无效
            popupWindow.setFocusable(true);
            //设置背景颜色
            ColorDrawable dw = new ColorDrawable(0x00000000);
            // On older platform versions a PopupWindow only closes on an outside touch when it has
            // a background, so a fully transparent one is set.
            popupWindow.setBackgroundDrawable(dw);
            //设置点击窗口之外，能够关闭窗口
            popupWindow.setOutsideTouchable(true);
            //刷新状态
            popupWindow.update();
            popupWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    // 隐藏遮盖布局
                    my_data_view.setVisibility(View.GONE);
                }
            });
        }
        // Anchored to the root layout and pinned to the bottom edge with no offset.
        popupWindow.showAtLocation(my_data_all, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 初始化相机选项
     */
    private void initPhotoOptions() {
        TextView mCamera = (TextView) view.findViewById(R.id.popup_from_camera);
        TextView mPhotoAlbum = (TextView) view.findViewById(R.id.popup_from_album);
        TextView mCancel = (TextView) view.findViewById(R.id.popup_cancel);

        mCamera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both storage and camera must already be granted to launch capture directly.
                // Otherwise both are requested, and onRequestPermissionsResult repeats the launch
                // steps below.
                if (ContextCompat.checkSelfPermission(MyDataActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(MyDataActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File dir = new File(Environment.getExternalStorageDirectory() + "/youmai/cache");
                    if (!dir.exists()) {// 目录不存在，重新创建
                        dir.mkdirs();
                    }
                    Uri imgUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/youmai/cache", "image.jpg"));
                    // EXTRA_OUTPUT makes the camera write the full-size photo to this file.
                    // onActivityResult then reads it from the same path instead of from the result
                    // intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                    startActivityForResult(intent, PIC_FROM_CAMERA);
                    popupWindow.dismiss();
                } else {
                    ActivityCompat.requestPermissions(MyDataActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CAMERA);

                }


            }
        });

        mPhotoAlbum.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Storage permission is needed to read the picked image's file path. Without it,
                // the request result resumes the pick in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(MyDataActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(MyDataActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_ALBUM);
                } else {
                    // Permission has already been granted
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/jpeg");
                    startActivityForResult(i, PIC_FROM_LOCAL);
                    popupWindow.dismiss();
                }
            }
        });

        mCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //关闭PopupWindow
                popupWindow.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PIC_FROM_LOCAL:
                if (resultCode == RESULT_OK) {
                    try {
                        realpath = null;
                        // Drops the reference to the previous bitmap and clears realpath, so a
                        // failed new decode cannot leave an old image to be uploaded.
                        if (detailBitmap != null && !detailBitmap.isRecycled())
                            detailBitmap = null;
                        System.gc();
                        Uri originalUri = data.getData();
                        // From API 19, picker results can be document URIs, which PathConvert
                        // resolves. Older versions look up the media DATA column instead.
                        if (Build.VERSION.SDK_INT >= 19) {
                            realpath = PathConvert.getImageAbsolutePath(MyDataActivity.this, originalUri);
                        } else {
                            realpath = getRealPathFromURI(originalUri);
                        }
                        // Decoding runs off the main thread. Only a successful decode posts
                        // message 1, so the handler uploads; a null bitmap ends silently with no
                        // upload.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                detailBitmap = getZoomBitmap(realpath);
                                if (detailBitmap != null) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                }
                            }

                        }).start();
                    } catch (Exception e) {
                        ToastUtil.showToast(e + "", this);
                    }
                }
                break;
            case PIC_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    try {
                        realpath = null;
                        if (detailBitmap != null && !detailBitmap.isRecycled())
                            detailBitmap = null;
                        System.gc();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the file that EXTRA_OUTPUT told the camera to write.
                                realpath = Environment.getExternalStorageDirectory()
                                        + "/youmai/cache/image.jpg";
                                detailBitmap = getZoomBitmap(realpath);
                                if (detailBitmap != null) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                }
                            }

                        }).start();
                    } catch (Exception e) {
                        ToastUtil.showToast(e + "", this);
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * Created when the activity is constructed, on the main thread, so handleMessage and the
     * upload start run there. Message 1 means detailBitmap holds a freshly decoded image.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (detailBitmap != null)
                        savePic(detailBitmap);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Used on versions before API 19. loadInBackground is called directly, so the query runs
     * synchronously on the calling thread, and the first row's DATA column is returned as the file
     * path.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader cursorLoader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String url = cursor.getString(column_index);
        cursor.close();
        return url;
    }

    /**
     * 按比例缩放图片
     */
    private Bitmap getZoomBitmap(String path) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        // The EXIF rotation is read from the file before decoding and applied to the decoded
        // bitmap at the end, so the photo shows upright.
        int angle = ImageDispose.readPictureDegree(path);

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        int imgWidth = options.outWidth;
        int imgHeight = options.outHeight;

        options.inJustDecodeBounds = false;

        int be = 1;
        float hh = 768f;// 目标高度
        float ww = 384f;// 目标宽度
        // Landscape images are scaled by width against 384, portrait or square ones by height
        // against 768. For 4000x3000, be = (int)(4000/384) = 10. For 3000x4000, be =
        // (int)(4000/768) = 5. For 500x500, neither branch applies because the width is not
        // greater than the height and the height is not above 768, so be stays 1.
        if (imgWidth > ww && imgWidth > imgHeight) {// 如果 宽度大的话根据宽度固定大小缩放
            be = (int) (imgWidth / ww);
        } else if (imgWidth <= imgHeight && imgHeight > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (imgHeight / hh);
        }

        // Truncation and the branch rules can leave be at 1 or below, and it is clamped to 1,
        // meaning full size.
        if (be <= 1)
            be = 1;
        options.inSampleSize = be;

        bitmap = BitmapFactory.decodeFile(path, options);

        bitmap = ImageDispose.rotaingImageView(angle, bitmap);

        return bitmap;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger down, the soft keyboard is hidden when the focused view is an EditText and
        // the touch lands outside it. The event is then dispatched normally, so the tapped view
        // still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 先交给窗口分发，未被消费时交给 onTouchEvent
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside its window bounds. The
     * comparisons are strict, so a touch exactly on an edge counts as outside. Example: left 100,
     * top 200, size 300x50 gives right 400 and bottom 250; (150,220) returns false and (150,260)
     * returns true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击的EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // A null or non-EditText focus never hides the keyboard.
        return false;
    }
}
