/*
 * Shows the pay layout bound by its annotation, adding no behaviour.
 */
package com.elrarix.wakepaikehu.activity;

import com.elrarix.wakepaikehu.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_go_pay)
public class GoPayActivity extends BaseActivity {
}
