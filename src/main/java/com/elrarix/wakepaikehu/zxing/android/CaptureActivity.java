/*
 * QR scanning screen. The camera is opened in onResume and released in onPause, and preview starts
 * once both the camera and the preview surface exist, in whichever order they arrive. Each preview
 * frame goes to a background thread for zxing decoding. The decoding flag keeps at most one decode
 * running. When a QR code is read, the text and a grayscale thumbnail of that frame are returned
 * as the activity result, and the screen finishes on the UI thread.
 */
package com.elrarix.wakepaikehu.zxing.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.BaseActivity;
import com.elrarix.wakepaikehu.util.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.io.IOException;

/**
 * 扫一扫：相机预览帧交给 zxing 解码，返回二维码内容 codedContent 和该帧的缩略图 codedBitmap
 */
@ContentView(R.layout.activity_capture)
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Result extra keys. The calling screen reads the QR text and the thumbnail Bitmap under these
     * names.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";

    @ViewInject(R.id.a_title)
    private TextView a_title;
    @ViewInject(R.id.capture_preview)
    private SurfaceView capture_preview;

    private Camera camera;
    /**
     * Set by the surface callbacks. Lets onResume tell whether the surface already exists, so it
     * can start preview itself instead of waiting for surfaceCreated.
     */
    private boolean hasSurface;
    private volatile boolean decoding;      //正在解码一帧，期间的新帧丢弃

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("扫一扫");
        capture_preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws RuntimeException when the camera is busy or cannot be reached. It
            // returns null when there is no back-facing camera. Both cases end in the toast and
            // finish below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            ToastUtil.showToast("无法打开相机", context);
            finish();
            return;
        }
        camera.setDisplayOrientation(90);   //竖屏预览
        // Frames only reach onPreviewFrame after this registration.
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview(capture_preview.getHolder());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release so no frame arrives for a released camera,
            // and the field is nulled so surfaceCreated will not use it.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            // The display must be attached before startPreview. An IOException is only printed,
            // which leaves the screen without preview.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * 每一帧预览（NV21）在后台线程解码，上一帧未解完时跳过
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames that arrive while a decode is running are dropped, not queued. Once a code is
        // found the flag stays true, so no more decodes start before the activity finishes.
        if (decoding || data == null) {
            return;
        }
        decoding = true;
        // The preview size gives the dimensions of the frame's luminance plane. It is read here on
        // the camera callback, while the camera object is still valid.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread per accepted frame; the decoding flag above keeps it to
                // one at a time.
                decode(data, width, height);
            }
        }).start();
    }

    /**
     * 解码一帧 NV21 图像；识别出二维码时带着内容和该帧的灰度缩略图返回调用页
     */
    void decode(byte[] data, int width, int height) {
        // NV21 starts with a full-resolution luminance plane of width*height bytes, which this
        // source reads as the whole image, uncropped and not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result;
        try {
            result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No code in this frame. Clearing the flag lets the next preview frame be decoded.
            decoding = false;
            return;
        }
        int w = source.getThumbnailWidth();
        // renderThumbnail returns ARGB pixels laid out row by row, so the row stride equals the
        // thumbnail width.
        Bitmap bitmap = Bitmap.createBitmap(source.renderThumbnail(), 0, w, w, source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        final Intent intent = new Intent();
        intent.putExtra(DECODED_CONTENT_KEY, result.getText());
        intent.putExtra(DECODED_BITMAP_KEY, bitmap);
        // setResult and finish run on the UI thread because decode runs on a worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Event(R.id.a_back)
    private void onClick(View v) {
        finish();
    }
}
