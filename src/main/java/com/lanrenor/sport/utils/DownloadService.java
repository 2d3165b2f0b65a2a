/*
 * Runs at most one background HTTP download at a time for the start and stop intents described
 * below. Each start interrupts the thread held in worker and launches a new thread that first
 * waits for the old one to end, so two downloads never write at once. A stop interrupts the worker
 * and ends the service. download streams the response into a ".part" file and posts a progress
 * event whenever the whole percentage changes. The part file replaces the target only after the
 * body has been read to its end.
 */
package com.lanrenor.sport.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanrenor.sport.model.VersionDownLoadProgress;
import com.tincent.android.event.TXNativeEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads "url" to "down_dir"/"file_name" when started with "flag" "start", posting
 * VersionDownLoadProgress ("downloading", percent) as it goes and "download_success" once the
 * file is complete; "flag" "stop" cancels a running download and ends the service.
 */
public class DownloadService extends Service {

    /**
     * The thread of the latest start. It is null before any start and after cancel.
     * onStartCommand, cancel and onDestroy read and replace it.
     */
    private volatile Thread worker;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String flag = intent == null ? null : intent.getStringExtra("flag");
        if ("start".equals(flag)) {
            final String url = intent.getStringExtra("url");
            final File target = new File(intent.getStringExtra("down_dir"), intent.getStringExtra("file_name"));
            // Captured before cancel clears the field, so the new thread can join the interrupted
            // one.
            final Thread previous = worker;
            cancel();
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (previous != null) {
                        try {
                            previous.join();
                        } catch (InterruptedException e) {
                            // An interrupt while waiting means a later start or stop has already
                            // replaced this thread, so it gives up without downloading.
                            return;
                        }
                    }
                    if (download(url, target)) {
                        EventBus.getDefault().post(new TXNativeEvent("download_success"));
                    }
                }
            }, "DownloadService");
            worker.start();
        } else if ("stop".equals(flag)) {
            cancel();
            stopSelf();
        }
        // The system does not restart the service after killing it, so a lost download needs a new
        // start intent.
        return START_NOT_STICKY;
    }

    private void cancel() {
        Thread running = worker;
        worker = null;
        if (running != null) {
            running.interrupt();
        }
    }

    /**
     * Writes the body of url into target (through a ".part" file, so target only ever holds a
     * whole download). False on any failure or when cancelled.
     */
    boolean download(String url, File target) {
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // This is -1 when the server sends no length, and then every percent below is 0.
            long total = connection.getContentLength();
            File dir = target.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // The interrupt is checked once per chunk, so cancel takes effect after the
                    // current read returns; finally removes the part file.
                    if (Thread.currentThread().isInterrupted()) {
                        return false;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    // For example, 50000 of 200000 bytes gives 25; an event goes out only when
                    // this whole number changes.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        EventBus.getDefault().post(new VersionDownLoadProgress(percent));
                    }
                }
            }
            // An existing target is deleted first so that renameTo can take its place. The result
            // is false if either step fails, and finally then deletes the part file.
            return (!target.exists() || target.delete()) && part.renameTo(target);
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // After a successful rename the part path no longer exists, so this only clears what
            // failed or cancelled runs left behind.
            part.delete();
        }
    }

    @Override
    public void onDestroy() {
        cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
