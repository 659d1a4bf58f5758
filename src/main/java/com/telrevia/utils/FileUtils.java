package com.telrevia.utils;

import com.telrevia.application.LakalaApplication;

import java.io.File;

/**
 * 功能说明：应用自己的文件夹
 */
public class FileUtils {

    public enum FolderType {
        /** 新版本安装包的下载目录 */
        DOWNLOAD("download");

        private String dirName;

        FolderType(String dirName) {
            this.dirName = dirName;
        }
    }

    /**
     * The folder under the app's files dir, ending in "/"; e.g. DOWNLOAD gives
     * ".../files/download/". The install step shares files from there through the FileProvider.
     */
    public static String getPath(FolderType type) {
        return LakalaApplication.getInstance().getFilesDir().getAbsolutePath() + "/" + type.dirName + "/";
    }

    /**
     * Creates the folder and any missing parents; an existing folder is left as it is.
     */
    public static void createDirFile(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
