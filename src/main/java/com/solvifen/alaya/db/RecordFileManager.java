/*
 * Stores recording-file records through a DAO and keeps file-system actions in step with them. A
 * singleton made at class load opens a writable database and a session, and its DAO objects live
 * in static fields. importFile builds a record from a file on disk and passes it to saveFile.
 * saveFile updates the record when its id already exists and inserts it otherwise. deleteFile and
 * renameFile look the record up first and touch the file only when it is found. Every public
 * instance method is synchronized on the instance.
 */
package com.solvifen.alaya.db;

import android.text.TextUtils;

import com.torbelio.record.RecordApp;
import com.solvifen.alaya.audioreader.AacRandomAccessReader;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.alaya.bean.FileBeanDao;
import com.solvifen.alaya.bean.FileBeanDaoMaster;
import com.solvifen.alaya.bean.FileBeanSession;
import com.solvifen.alaya.core.DateTimeUtils;
import com.solvifen.alaya.fileutil.FileUtils;
import com.solvifen.alaya.fileutil.StoragePaths;

import java.io.File;
import java.util.List;

public class RecordFileManager {
    /**
     * Created when the class loads, so RecordApp.getContext() must already be usable by then.
     */
    private static RecordFileManager instance = new RecordFileManager();
    /**
     * These are static but assigned by the public constructor, so any further instance replaces
     * them for all callers.
     */
    private static FileBeanDao fileBeanDao;
    private static FileBeanDaoMaster daoMaster;
    private static FileBeanSession daoSession;

    public static RecordFileManager getInstance() {
        if (instance == null) {
            instance = new RecordFileManager();
        }
        return instance;
    }

    public RecordFileManager() {
        DbHelper helper = new DbHelper(RecordApp.getContext());
        daoMaster = new FileBeanDaoMaster(helper.getWritableDb());
        daoSession = daoMaster.createSession();
        fileBeanDao = daoSession.getFileBeanDao();
    }

    /**
     * 获取所有录音文件
     *
     * @return
     */
    public synchronized List<FileBean> getAllFiles() {
        // Newest first, ordered by CreateTimeLong.
        return fileBeanDao.queryBuilder().orderDesc(FileBeanDao.Properties.CreateTimeLong).build().list();
    }

    /**
     * 查询fileId文件
     *
     * @param fileId
     * @return
     */
    public synchronized FileBean getFileBean(Long fileId) {
        FileBean fileBean = null;
        // A null id returns null without a query.
        if (fileId != null) {
            fileBean = fileBeanDao.queryBuilder().where(FileBeanDao.Properties.Id.eq(fileId)).build().unique();
        }
        return fileBean;
    }

    /**
     * 保存文件（已存在则更新）
     *
     * @param fileBean
     * @return
     */
    public synchronized long saveFile(FileBean fileBean) {
        // A new bean with a null id finds nothing here and goes down the insert path. The returned
        // id is the new row's id.
        FileBean fileBeanTemp = getFileBean(fileBean.getId());
        long rowId = -1;
        if (fileBeanTemp != null) {
            fileBean.setId(fileBeanTemp.getId());
            fileBeanDao.update(fileBean);
            rowId = fileBeanTemp.getId();
        } else {
            rowId = fileBeanDao.insertOrReplace(fileBean);
        }
        return rowId;
    }

    /**
     * 删除文件
     *
     * @param fileId
     */
    public synchronized void deleteFile(long fileId) {
        FileBean fileBean = getFileBean(fileId);
        if (fileBean != null) {
            // The row is deleted before the file, and the file deletion runs whatever it returns.
            fileBeanDao.delete(fileBean);
            FileUtils.deleteFile(fileBean.getFilePath());
        }
    }

    /**
     * 修改文件名
     *
     * @param bean
     * @param newName
     * @return
     */
    public synchronized FileBean renameFile(FileBean bean, String newName) {
        FileBean fileBean = getFileBean(bean.getId());
        if (fileBean != null) {
            // Renames on disk first and stores the path that FileUtils returns. If the bean is not
            // found, the caller's bean comes back unchanged and no file is renamed.
            String filePath = FileUtils.renameFile(fileBean.getFilePath(), newName);
            fileBean.setFilePath(filePath);
            fileBean.setName(newName);

            fileBeanDao.update(fileBean);
        } else {
            fileBean = bean;
        }

        return fileBean;
    }

    /**
     * 录制或导入完成后,构建FileBean
     *
     * @param recordFilePath
     * @return
     */
    public synchronized FileBean importFile(String recordFilePath) {
        FileBean fileBean = null;
        File recordingFile = new File(recordFilePath);
        if (!recordingFile.exists()) {
            return null;
        } else {
            fileBean = new FileBean();
            fileBean.setName(recordingFile.getName());
            fileBean.setFilePath(recordFilePath);
            // In MiB with one decimal, e.g. 1,572,864 bytes → "1.5".
            double fileSize = Math.round(recordingFile.length() * 10.0 / 1024 / 1024) / 10.0;
            fileBean.setSize(String.valueOf(fileSize));
            // The display time comes from the file's last-modified time. CreateTimeLong, the sort
            // key, is the import time, so listing order follows import order.
            fileBean.setCreateTime(DateTimeUtils.formatDate(recordingFile.lastModified()));
            fileBean.setDuration(AacRandomAccessReader.getMediaDuration(recordFilePath));
            fileBean.setCreateTimeLong(System.currentTimeMillis());
            fileBean.setCoverPath(buildCoverPath(recordFilePath));

            long rowId = saveFile(fileBean);
            // A negative row id from saveFile makes the import return null.
            if (rowId < 0) {
                fileBean = null;
            }
        }

        return fileBean;
    }

    /**
     * Uses the source file's name when the path contains a separator. An empty path or a bare name
     * gets the current time in milliseconds instead. Either way it lands under IMAGE_DIR with
     * ".jpg".
     */
    public static String buildCoverPath(String orgPath) {
        String photoName = "" + System.currentTimeMillis();
        if (!TextUtils.isEmpty(orgPath)) {
            if (orgPath.contains(File.separator)) {
                photoName = FileUtils.getFileName(orgPath);
            }
        }

        return StoragePaths.IMAGE_DIR + photoName + ".jpg";
    }
}
