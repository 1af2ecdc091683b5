package com.elrarix.wakepaikehu.activity;

/**
 * 商家导航：与 MapActivity 相同（同样的 lat、lon、shop_id、title）
 */
public class BaiduNavigationActivity extends MapActivity {
}
