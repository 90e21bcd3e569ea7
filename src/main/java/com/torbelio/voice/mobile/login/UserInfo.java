/*
 * Holds a user's profile fields with getters and setters, and fills name, id, email and avatar URL
 * from a JSON object in parseJson. The class is Serializable, so instances can go through Java
 * serialization.
 */
package com.torbelio.voice.mobile.login;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 功能:用户信息
 */
public class UserInfo  implements Serializable {
    private String imageUrl; // 头像
    private String nickName;  // 用户昵称
    private String mailAddress; // 邮箱地址
    private String userId; // 用户id
    private String phoneNum; // 手机号码
    private String errorMsg; // 存储错误信息

    /**
     * Keys looked up in the JSON object passed to parseJson.
     */
    private final String EMAIL_KEY = "email"; // 获取邮箱
    private final String NAME_KEY = "name"; // 获取用户名称
    private final String KEY_ID = "id"; // 获取用户id
    private final String PICTURE_KEY = "picture";//头像
    private final String ERROR_KEY = "error"; // 得到错误信息

    public  UserInfo (){

    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nikeName) {
        this.nickName = nikeName;
    }

    public String getMailAddress() {
        return mailAddress;
    }

    public void setMailAddress(String mailAddress) {
        this.mailAddress = mailAddress;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String error) {
        this.errorMsg = error;
    }

    /**
     * name, id and email are read with optString, so a missing key gives an empty string. The
     * avatar URL comes from the nested picture.data.url, empty when either object is missing.
     * phoneNum and errorMsg are left as they were.
     */
    public void parseJson(JSONObject beanObj){
        String userName = beanObj.optString(NAME_KEY);
        String userId = beanObj.optString(KEY_ID);
        String userLoginAddress = beanObj.optString(EMAIL_KEY);

        // optJSONObject returns null both for a missing key and for a value that is not an object,
        // and the two null checks turn either case into an empty URL.
        JSONObject obj = beanObj.optJSONObject(PICTURE_KEY);
        JSONObject objData =obj == null ? null : obj.optJSONObject("data");
        String imageUrl = objData == null ? "" : objData.optString("url");
        // All four setters run, so a field missing from the JSON replaces any earlier value with
        // an empty string.
        setImageUrl(imageUrl);
        setMailAddress(userLoginAddress);
        setUserId(userId);
        setNickName(userName);
    }

    @Override
    public String toString() {
        // The labels differ from the field names: the class appears as UserInfoBean, nickName as
        // nikeName and errorMsg as error, so anything that parses this text must use those labels.
        return "UserInfoBean{" +
                "imageUrl='" + imageUrl + '\'' +
                ", nikeName='" + nickName + '\'' +
                ", mailAddress='" + mailAddress + '\'' +
                ", userId='" + userId + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ", error='" + errorMsg + '\'' +
                '}';
    }
}
