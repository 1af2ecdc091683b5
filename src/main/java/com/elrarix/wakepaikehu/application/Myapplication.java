/*
 * Holds app-wide state in one Application object: the logged-in user, the chosen city and its id,
 * and the located latitude, longitude and street. onCreate sets up xUtils and the image loader
 * before any screen runs, then restores the user from shared preferences. Only the user's mid is
 * stored there, so every other field starts empty on each launch.
 */
package com.elrarix.wakepaikehu.application;

import android.app.Application;
import android.content.SharedPreferences;

import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.bean.UserData;
import com.elrarix.wakepaikehu.util.ImageLoadWrap;

import org.xutils.x;

import java.util.List;

/**
 * 全局数据：登录用户、当前城市和经纬度
 */
public class Myapplication extends Application {

    private User user;
    private UserData userData;
    private String phone;
    private String city;
    /**
     * 0 until setCityid is called, since int fields start at 0.
     */
    private int cityid;
    /**
     * Latitude and longitude are held as strings, so parse them before doing any arithmetic.
     */
    private String latitude;
    private String lontitude;
    private String street;
    private List<String> hots;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because x.image() and the xUtils requests used by the adapters rely on
        // it.
        x.Ext.init(this);
        // 初始化图片加载
        ImageLoadWrap.getImageLoader(this);
        // 恢复上次登录的用户，登录页把 mid 存在 "user" 里
        int mid = getSharedPreferences("user", MODE_PRIVATE).getInt("mid", 0);
        // 0 is the default when nothing is stored, so a mid of 0 is never restored as a logged-in
        // user; the restored User has only its mid set.
        if (mid != 0) {
            user = new User();
            user.setMid(mid);
        }
    }

    /**
     * 当前登录用户，未登录时为 null
     */
    public User getCurrentUser() {
        return user;
    }

    /**
     * 设置登录用户并记下其 mid，下次启动时恢复；null 表示退出登录
     */
    public void setUser(User user) {
        this.user = user;
        SharedPreferences.Editor edit = getSharedPreferences("user", MODE_PRIVATE).edit();
        if (user == null) {
            edit.remove("mid");
        } else {
            edit.putInt("mid", user.getMid());
        }
        // commit writes synchronously, so the mid is on disk before setUser returns.
        edit.commit();
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getCityid() {
        return cityid;
    }

    public void setCityid(int cityid) {
        this.cityid = cityid;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLontitude() {
        return lontitude;
    }

    public void setLontitude(String lontitude) {
        this.lontitude = lontitude;
    }

    /**
     * 定位到的街道，未定位时为 null
     */
    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * 热门搜索词
     */
    public void setHots(List<String> hots) {
        this.hots = hots;
    }
}
