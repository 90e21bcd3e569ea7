/*
 * Models a reply made of a numeric code, its message and one resulting content item. ContentBean
 * holds the stored item's fields, including counts of plays, likes and comments. ContentBean is
 * Serializable on its own, but the outer class is not. Every member is a plain getter or setter
 * with no checks.
 */
package com.torbelio.library.bean;

import java.io.Serializable;

/**
 * @descripting: 内容编辑请求返回
 */
public class ResponseBean {

    /**
     * Code and codeMsg are stored as given; no value is interpreted in this class.
     */
    private int code;
    private String codeMsg;
    private ContentBean result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getCodeMsg() {
        return codeMsg;
    }

    /**
     * The parameter codemsg sets codeMsg.
     */
    public void setCodeMsg(String codemsg) {
        this.codeMsg = codemsg;
    }

    public ContentBean getResult() {
        return result;
    }

    public void setResult(ContentBean result) {
        this.result = result;
    }

    /**
     * A static nested class, so an instance needs no enclosing ResponseBean and is serialized
     * without one.
     */
    public static class ContentBean implements Serializable {

        private String from;
        private String sourceId;
        private int category;
        private String title;
        private String body;
        private boolean stereo;
        private String attach;
        private String photo;
        /**
         * These counts are plain ints and stay 0 when not set.
         */
        private int playLen;
        private int likesLen;
        private int commentsLen;
        private String md5;
        /**
         * Kept as a String exactly as set; nothing here parses it.
         */
        private String create;
        private int channel;
        private int language;
        /**
         * An array here, whereas ContentRequestBean holds tags as a List<String>; setTags stores
         * the array itself, not a copy.
         */
        private String[] tags;

        public String getSourceId() {
            return sourceId;
        }

        /**
         * The parameter _id sets sourceId.
         */
        public void setSourceId(String _id) {
            this.sourceId = _id;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public int getCategory() {
            return category;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getAttach() {
            return attach;
        }

        public void setAttach(String attach) {
            this.attach = attach;
        }

        public int getPlayLen() {
            return playLen;
        }

        public void setPlayLen(int playLen) {
            this.playLen = playLen;
        }

        public int getLikesLen() {
            return likesLen;
        }

        public void setLikesLen(int likesLen) {
            this.likesLen = likesLen;
        }

        public int getCommentsLen() {
            return commentsLen;
        }

        public void setCommentsLen(int commentsLen) {
            this.commentsLen = commentsLen;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getCreate() {
            return create;
        }

        public void setCreate(String create) {
            this.create = create;
        }

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public int getLanguage() {
            return language;
        }

        public void setLanguage(int language) {
            this.language = language;
        }

        public String[] getTags() {
            return tags;
        }

        public void setTags(String[] tags) {
            this.tags = tags;
        }

        public boolean isStereo() {
            return stereo;
        }

        public void setStereo(boolean stereo) {
            this.stereo = stereo;
        }
    }
}
