package com.belbero.theme.statistic;

import android.content.Context;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps statistics in files and uploads the finished ones to a server, one request a file.
 */
public abstract class AbstractStatistics {

    protected Context mContext;
    private String url;

    public AbstractStatistics(Context ctx, String url) {
        this.mContext = ctx;
        this.url = url;
    }

    /** The text to upload for one file, or null when it cannot be read. */
    protected abstract String getStatisticsContent(File file);

    /** Names of the files in the files directory that are ready to upload; may be null. */
    protected abstract String[] getStatisticsFiles(Context ctx);

    protected abstract String getStatisticsExtension();

    protected abstract String getData();

    /**
     * Uploads each earlier file on a worker thread and deletes the ones the server accepted; a
     * failed upload keeps its file for the next time.
     */
    public void sendPreviousStatisticsToServer() {
        // Runs off the calling thread, because each post can block for up to 30 s to connect and
        // 30 s to read.
        new Thread() {
            @Override
            public void run() {
                String[] names = getStatisticsFiles(mContext);
                if (names == null) {
                    return;
                }
                for (String name : names) {
                    // Names are relative to the app's files directory.
                    File file = new File(mContext.getFilesDir(), name);
                    String content = getStatisticsContent(file);
                    // A file is deleted only after a 200 answer. An unreadable file or a failed
                    // post leaves it for the next call.
                    if (content != null && post(content)) {
                        file.delete();
                    }
                }
            }
        }.start();
    }

    private boolean post(String content) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // With both timeouts, one file can take about a minute before it counts as failed.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            OutputStream out = conn.getOutputStream();
            out.write(content.getBytes("UTF-8"));
            out.close();
            // Only exactly 200 counts as accepted; any other code, even another 2xx, keeps the
            // file.
            boolean accepted = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
            conn.disconnect();
            return accepted;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
