/*
 * Groups fixed file names, a cache directory path, upload type codes and an HTTP status code under
 * the nested FileConstants class.
 */
package com.torbelio.library.constant;

/**
 * @descripting: 描述:常量配置类
 */

public class AppConstants {
    /**
     * An inner class that is not static, but its members are compile-time constants, so they are
     * read as AppConstants.FileConstants.NAME without any instance.
     */
    public class FileConstants {
        public static final String HEAD_DIR = "/sabine/head/";//头像缓存路径(根目录下)

        public static final String HEAD_FILE_NAME = "head.jpeg";
        public static final String HEAD_CROP_FILE_NAME = "head_crop.jpeg";
        public static final String COVER_FILE_NAME = "cover.jpeg";
        public static final String CROP_COVER_FILE_NAME = "crop_cover.jpeg";

        public static final String UPLOAD_SERVER_FILE_NAME = "upload_server.jpeg";
        public static final String CROP_FILE_NAME = "crop.jpeg";
        public static final int UPLOAD_TYPE_HEAD = 1; // 上传头像
        public static final int UPLOAD_TYPE_COVER = 2; // 上传封面
        public static final int UPLOAD_TYPE_CONTENT = 3; // 内容上传

        /**
         * The standard HTTP Not Found status, kept as a plain int.
         */
        public static final int HTTP_NOT_FOUND = 404;
    }
}
