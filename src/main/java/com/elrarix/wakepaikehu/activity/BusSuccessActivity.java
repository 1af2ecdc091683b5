/*
 * Confirmation screen after a payment: it hides the back arrow, turns the header action into a
 * "完成" (done) button that closes the screen, and shows the price passed in the intent.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bus_success)
public class BusSuccessActivity extends BaseActivity {

    @ViewInject(R.id.bus_success_ok)
    private TextView bus_success_ok;

    @ViewInject(R.id.a_back)
    private ImageView a_back;

    @ViewInject(R.id.handle)
    private TextView handle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_back.setVisibility(View.GONE);
        handle.setText("完成");
        handle.setTextColor(getResources().getColor(R.color.order));
        Intent intent = getIntent();
        String price = intent.getStringExtra("price");
        // The price is shown with a yen sign only when the extra is present and non-empty;
        // otherwise the layout's own text stays.
        if (!"".equals(price)&&price!=null) bus_success_ok.setText("￥"+price);
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
