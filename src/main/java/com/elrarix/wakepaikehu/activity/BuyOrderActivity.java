/*
 * Plain screen that only sets its layout.
 */
package com.elrarix.wakepaikehu.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elrarix.wakepaikehu.R;

public class BuyOrderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_order);



    }
}
