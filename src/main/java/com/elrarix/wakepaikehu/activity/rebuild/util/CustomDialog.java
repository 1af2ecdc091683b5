/*
 * Builds a titleless dialog that shows a QR code image loaded from a url and is tied to a floating
 * ImageView owned by the caller. The Builder collects the context, the float view and the image
 * url; create() inflates the layout, starts the image load, wires the close button to dismiss the
 * dialog, and makes every dismissal show the float view again.
 */
package com.elrarix.wakepaikehu.activity.rebuild.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elrarix.wakepaikehu.R;

/**
 * 显示活动二维码的对话框；关闭后显示悬浮图标，点图标可再次打开
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private ImageView floatView;
        private String code;

        public Builder(Context context, ImageView floatView) {
            this.context = context;
            this.floatView = floatView;
        }

        /**
         * 二维码图片地址
         */
        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Must come before setContentView, because requesting a window feature after content
            // is added throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog_code, null);
            dialog.setContentView(layout);
            ImageView image = (ImageView) layout.findViewById(R.id.dialog_code_image);
            // code is read once here, so setCode must be called before create() for the image to
            // appear.
            Glide.with(context).load(code).into(image);
            layout.findViewById(R.id.dialog_code_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Runs on every dismissal, from the close button or from a cancel such as the back
            // key, so the float view comes back either way.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    floatView.setVisibility(View.VISIBLE);
                }
            });
            return dialog;
        }
    }
}
