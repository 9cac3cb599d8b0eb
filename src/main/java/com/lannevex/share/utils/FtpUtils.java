/*
 * Uploads one local file to an FTP server with Apache Commons Net. It picks a control encoding
 * from the os.name property, connects, logs in, switches to binary, creates and enters the target
 * directory, stores the file, then logs out. The two upload methods run this same sequence and
 * differ only in whether a port is given. The result is true only when both login and store
 * returned true. An IOException is logged and gives false, and any connection still open is closed
 * in finally.
 */
package com.lannevex.share.utils;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * FTP上传工具类
 */
public final class FtpUtils {
    private static Log LOGGER = LogFactory.getLog(FtpUtils.class);

    /**
     * 上传文件到远程服务器(将本地一个文件上传到远程的某个文件夹下)
     * 
     * @param ip
     *            服务器ip
     * @param user
     *            登录名
     * @param pass
     *            登录密码
     * @param directory
     *            上传文件存放目录
     * @param remoteFile
     *            上传后的文件名称
     * @param localFile
     *            本地文件名称
     */
    public static boolean upload(String ip, String user, String pass,
            String directory, String remoteFile, String localFile) {
        boolean result = false;

        FTPClient ftp = new FTPClient();
        try {

            String osName = System.getProperty("os.name");

            // os.name is matched whole, ignoring case, against three names; on any other system,
            // other Windows versions included, no encoding is set and the library default applies.
            if (osName.equalsIgnoreCase("Windows XP")) {
                ftp.setControlEncoding("GBK");
            } else if (osName.equalsIgnoreCase("LINUX")) {
                ftp.setControlEncoding("UTF-8");
            } else if (osName.equalsIgnoreCase("AIX")) {
                ftp.setControlEncoding("IBM-eucCN");
            }

            // connect builds the control streams with the encoding set above.
            // connect(host) uses the default FTP port, 21. The other overload takes the port
            // explicitly.
            ftp.connect(ip);

            // The login result is stored rather than checked, so the steps below still run after a
            // refused login and the final result records the refusal.
            boolean loggedIn = ftp.login(user, pass);
            // Binary mode sends the file bytes unchanged instead of converting line endings as
            // ASCII mode does.
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            // makeDirectory's result is ignored, so a directory that already exists does not stop
            // the upload.
            ftp.makeDirectory(directory);
            ftp.changeWorkingDirectory(directory);

            boolean stored;
            // try-with-resources closes the local stream before logout, even when storeFile
            // throws.
            try (FileInputStream fis = new FileInputStream(localFile)) {
                stored = ftp.storeFile(remoteFile, fis);
            }

            ftp.logout();

            result = loggedIn && stored;
        } catch (IOException ex) {
            LOGGER.error(ex);
        } finally {
            // Runs after success and failure alike; a disconnect error is only logged and does not
            // change the result.
            if (ftp.isConnected()) {
                try {
                    ftp.disconnect();
                } catch (IOException ex) {
                    LOGGER.error(ex);
                }
            }
        }

        return result;
    }

    /**
     * 上传文件到远程服务器(将本地一个文件上传到远程的某个文件夹下)
     * 
     * @param ip
     *            服务器ip
     * @param port
     *            服务器端口
     * @param user
     *            登录名
     * @param pass
     *            登录密码
     * @param directory
     *            上传文件存放目录
     * @param remoteFile
     *            上传后的文件名称
     * @param localFile
     *            本地文件名称
     */
    public static boolean upload(String ip, int port, String user, String pass,
            String directory, String remoteFile, String localFile) {
        boolean result = false;

        FTPClient ftp = new FTPClient();
        try {

            String osName = System.getProperty("os.name");

            if (osName.equalsIgnoreCase("Windows XP")) {
                ftp.setControlEncoding("GBK");
            } else if (osName.equalsIgnoreCase("LINUX")) {
                ftp.setControlEncoding("UTF-8");
            } else if (osName.equalsIgnoreCase("AIX")) {
                ftp.setControlEncoding("IBM-eucCN");
            }

            // Same steps as the upload above, but connect uses the given port instead of the
            // default.
            ftp.connect(ip, port);

            boolean loggedIn = ftp.login(user, pass);
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.makeDirectory(directory);
            ftp.changeWorkingDirectory(directory);

            boolean stored;
            try (FileInputStream fis = new FileInputStream(localFile)) {
                stored = ftp.storeFile(remoteFile, fis);
            }

            ftp.logout();

            result = loggedIn && stored;
        } catch (IOException ex) {
            LOGGER.error(ex);
        } finally {
            if (ftp.isConnected()) {
                try {
                    ftp.disconnect();
                } catch (IOException ex) {
                    LOGGER.error(ex);
                }
            }
        }

        return result;
    }
}
