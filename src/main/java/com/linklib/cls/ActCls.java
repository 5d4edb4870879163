/*
 * Shared plumbing for the app's network work. A cached thread pool runs submitted tasks, and a
 * copy-on-write list holds the listeners told when data loading ends. The HTTP helpers go through
 * the single OKHttpUtils client, and requests to the app's own server carry the headers built by
 * reqInnerHeaders. downloadUpdate fetches an apk into app storage and hands it to the system
 * installer.
 */
package com.linklib.cls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galroro.BuildConfig;
import com.linklib.data.UpdateApp;
import com.linklib.interfaces.OnActListener;
import com.linklib.utils.HostUtil;
import com.linklib.utils.OKHttpUtils;
import com.utils.AppMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

public class ActCls {

    /**
     * A cached pool starts a new thread whenever none is idle, so submitted tasks do not wait
     * behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Copy-on-write, so a scan thread can walk the listeners while the UI thread adds one without
     * a ConcurrentModificationException.
     */
    private final List<OnActListener> actListeners = new CopyOnWriteArrayList<>();

    public Future<?> submitTask(Runnable task) {
        return executor.submit(task);
    }

    public void addActListener(OnActListener actListener) {
        actListeners.add(actListener);
    }

    public List<OnActListener> getActListeners() {
        return actListeners;
    }

    public int getActListenerNum() {
        return actListeners.size();
    }

    public String getOthMethodVal(String method) {
        // Blocking call: a host ending in /api with method x requests .../api/x, and any failure
        // yields null.
        return OKHttpUtils.getIns().getUrlStr(HostUtil.Ins().getCurDataHost() + "/" + method,
                reqInnerHeaders(AppMain.getAppCtx(), true));
    }

    //names this app to its own server
    public Headers reqInnerHeaders(Context context, boolean withVersion) {
        Headers.Builder builder = new Headers.Builder().add("package", context.getPackageName());
        if (withVersion) {
            builder.add("version", BuildConfig.VERSION_NAME);
        }
        return builder.build();
    }

    //downloads a newer apk and asks the system to install it
    public void downloadUpdate(Context context, UpdateApp updateApp) throws IOException {
        if (TextUtils.isEmpty(updateApp.getUrl())) {
            return;
        }
        // Overwrites any earlier download, and the whole body is held in memory before it is
        // written.
        File apk = new File(context.getExternalFilesDir(null), BuildConfig.APK_NAME);
        Request request = new Request.Builder().url(updateApp.getUrl()).build();
        try (Response response = OKHttpUtils.getIns().client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("download failed: " + response.code());
            }
            try (FileOutputStream out = new FileOutputStream(apk)) {
                out.write(response.body().bytes());
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Needed because the context may be the application rather than an activity, as it is when
        // the update check runs.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
