package com.norridor.marketing.Utils.DownloadUtil;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into a folder of the external storage root. Blocking: call it off the main
 * thread.
 */
public class HttpDownloader {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 60000;

    /**
     * Saves urlStr as &lt;external storage&gt;/dirName/fileName (dirName like "data/").
     *
     * @return 0 downloaded, 1 the file was already there (nothing fetched), -1 failed
     */
    public int downlaodFile(String urlStr, String dirName, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), dirName == null ? "" : dirName);
        File target = new File(dir, fileName);
        if (target.exists()) {
            return 1;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return -1;
        }
        // 先写临时文件，完整下载后再改名，失败时不会留下一个"已存在"的残缺文件
        File part = new File(dir, fileName + ".part");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(part);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            out = null;
            if (!part.renameTo(target)) {
                part.delete();
                return -1;
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            part.delete();
            return -1;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                part.delete();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
