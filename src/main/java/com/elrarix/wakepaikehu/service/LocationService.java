package com.elrarix.wakepaikehu.service;

/**
 * 定位服务（页面只持有引用，未启动定位）
 */
public class LocationService {
}
