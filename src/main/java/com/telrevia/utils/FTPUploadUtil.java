/*
 * Uploads one local file to an FTP server's YunPosDB/POS/ directory with Apache Commons Net and
 * reports the outcome as a status string. ftpUpload connects, logs in, applies binary passive-mode
 * settings, streams filenamepath + filename and disconnects in finally. The client lives in a
 * static field that each upload replaces, and createMultiDirectory works on whichever client is
 * there.
 */
package com.telrevia.utils;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FTPUploadUtil {

    /**
     * Shared by both methods; null until the first ftpUpload call.
     */
    private static FTPClient ftpClient;

    /**
     * @return 1 成功， 0 登陆失败
     */
    public static String ftpUpload(String url, String port, String username,
                                   String password, String filenamepath, String filename) {
        // The result is "1" when login succeeded and the server stored the file, "0 , 登陆失败"
        // when login is refused, and "-1 ，" plus the server's reply or the exception message
        // otherwise.
        String returnMSG = "1";
        ftpClient = new FTPClient();
        FileInputStream fis = null;
        try {
            // A non-numeric port makes parseInt throw, and the catch below turns that into a "-1"
            // result.
            ftpClient.connect(url, Integer.parseInt(port));
            boolean flag = ftpClient.login(username, password);
            int reply = ftpClient.getReplyCode();
            // Both the login result and the reply code must show success before any transfer
            // settings are applied.
            if (flag && FTPReply.isPositiveCompletion(reply)) {
                // Relative to the login directory; if this change fails, the file is stored in the
                // current directory instead.
                ftpClient.changeWorkingDirectory("YunPosDB/POS/");
                ftpClient.setBufferSize(1024);
                ftpClient.setControlEncoding("UTF-8");
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                ftpClient.enterLocalPassiveMode();
                // filenamepath is joined with no separator added, so it must end with one.
                fis = new FileInputStream(filenamepath + filename);
                if (!ftpClient.storeFile(filename, fis)) {
                    returnMSG = "-1 ，" + ftpClient.getReplyString();
                }
            } else {
                returnMSG = "0 , 登陆失败";
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnMSG = "-1 ，" + e.getMessage();
        } finally {
            try {
                // Runs on every path; if closing the file or disconnect throws, its "-1" result
                // replaces the earlier one.
                if (fis != null) {
                    fis.close();
                }
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                returnMSG = "-1 ，" + e.getMessage();
            }
        }
        return returnMSG;
    }

    // 从根目录起逐级进入目录，不存在则创建
    private boolean createMultiDirectory(String path) {
        // False when no upload has created a client yet.
        if(ftpClient==null){
            return false;
        }
        try {
            // Index 0 is skipped because "/a/b" splits into "", "a", "b"; a path without a leading
            // "/" loses its first segment.
            String[] pathSplit = path.split("/");
            ftpClient.changeWorkingDirectory("/");
            for (int i = 1; pathSplit != null && i < pathSplit.length; i++) {
                if (!ftpClient.changeWorkingDirectory(pathSplit[i])) {
                    // Each missing level is created and then entered; a failure at any level
                    // returns false and leaves the working directory at the last level reached.
                    if (!ftpClient.makeDirectory(pathSplit[i]) || !ftpClient.changeWorkingDirectory(pathSplit[i])) {
                        return false;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
