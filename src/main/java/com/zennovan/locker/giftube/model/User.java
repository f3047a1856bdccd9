/*
 * Holds a user's identity and device details: uid, nickname, app version, device id and an auth
 * value. It is Serializable with a fixed serialVersionUID and has only getters and setters, with
 * no logic or validation, so every field stays null until set.
 */
package com.zennovan.locker.giftube.model;

import java.io.Serializable;

/**
 * 用户基本信息
 */
public class User implements Serializable {
    private static final long serialVersionUID = -1381410264300857490L;
    private String uid;             //用户ID
    private String uname;           //用户昵称
    private String version;         //自己系统的版本号
    private String deviceid;        //设备id
    private String auth;            //校验

    public User() {
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getVersion() {
        return version;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getAuth() {
        return auth;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
