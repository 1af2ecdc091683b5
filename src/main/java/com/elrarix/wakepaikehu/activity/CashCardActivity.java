/*
 * Screen with only the layout injected by the base class.
 */
package com.elrarix.wakepaikehu.activity;

import android.os.Bundle;

import com.elrarix.wakepaikehu.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_cash_card)
public class CashCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
