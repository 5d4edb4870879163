/*
 * Singleton that runs background jobs on the inherited task executor: it loads the channel list,
 * checks for an app update and looks up the country code of the current network. A channel scan
 * fetches a value through getOthMethodVal and hands it to ChalListParser. The parser fills the
 * AppMain kind tables and counts channels in chalTotalNum, and then every registered OnActListener
 * gets onGetDataOver. The update and country checks report back only through Handler messages 22,
 * 23 and 40. The scanChalListIng flag turns away a second scan while one is running.
 */
package com.selvarel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.selvarel.parsers.ChalListParser;
import com.selvarel.parsers.UpdateParser;
import com.linklib.cls.ActCls;
import com.linklib.data.UpdateApp;
import com.linklib.interfaces.OnActListener;
import com.linklib.utils.HostUtil;
import com.linklib.utils.MLog;
import com.linklib.utils.OKHttpUtils;
import com.linklib.utils.Utils;
import com.utils.AppMain;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ExActCls extends ActCls {

    private final static String TAG = ExActCls.class.getSimpleName();

    /**
     * Created lazily by Ins() and cleared by release(), so the next Ins() call builds an instance
     * with fresh state.
     */
    private static ExActCls ins;

    /**
     * Set by scanChalList and cleared in ScanChalListTask.release(), which runs in the task's
     * finally block; while it is true, scanChalList returns at once.
     */
    private boolean scanChalListIng;

    private Future<?> scanChalListTask;

    private ScanChalListTask scanChalListTaskObj;

    /**
     * Reset to false when a scan starts and set at its end to whether any channel was parsed; it
     * is atomic because the worker thread writes it and callers on other threads read it.
     */
    private AtomicBoolean isListOk = new AtomicBoolean(false);

    /**
     * Written by ChalListParser: zeroed at the start of a non-empty parse, incremented once per
     * channel item, and zeroed again if parsing fails.
     */
    public int chalTotalNum;

    private ExActCls() {
    }

    /**
     * Double-checked creation: only the first caller that finds ins null under the class lock
     * constructs the instance.
     */
    public static ExActCls Ins() {
        if (ins == null) {
            synchronized (ExActCls.class) {
                if (ins == null) {
                    ins = new ExActCls();
                }
            }
        }
        return ins;
    }

    public void release() {
        stopScanChalList();
        ins = null;
        isListOk = null;
    }

    private void stopScanChalList() {
        if (scanChalListTask != null) {
            // cancel(true) interrupts the worker if it is running; releasing the task object also
            // clears scanChalListIng when that task still holds this host.
            scanChalListTask.cancel(true);
            scanChalListTask = null;
        }
        if (scanChalListTaskObj != null) {
            scanChalListTaskObj.release();
            scanChalListTaskObj = null;
        }
    }

    /**
     * Returns without doing anything while a scan is in progress; otherwise it discards any
     * previous task and submits a new one.
     */
    public void scanChalList(Activity activity) {
        if (scanChalListIng) {
            return;
        }
        scanChalListIng = true;
        isListOk.set(false);
        stopScanChalList();
        scanChalListTaskObj = new ScanChalListTask(this, activity);
        scanChalListTask = submitTask(scanChalListTaskObj);
    }

    public int getChalTotalNum() {
        return chalTotalNum;
    }

    public boolean isListOk() {
        return isListOk.get();
    }

    private static class ScanChalListTask implements Runnable {

        private ExActCls hostCls;

        private Activity activity;

        public ScanChalListTask(ExActCls hostCls, Activity activity) {
            this.hostCls = hostCls;
            this.activity = activity;
        }

        public void release() {
            if (hostCls != null) {
                hostCls.scanChalListIng = false;
            }
            hostCls = null;
            activity = null;
        }

        @Override
        public void run() {
            try {
                String valStr;
                int i = 0;
                while (true) {
                    // Tries up to four times with no pause between tries, ending early on the
                    // first non-empty value: i goes 0, 1, 2 through the continue branch, and at i
                    // == 3 the check fails and the loop breaks.
                    valStr = hostCls.getOthMethodVal("1-1-4");
                    if (!TextUtils.isEmpty(valStr)) {
                        break;
                    }
                    if (i++ < 3) {
                        continue;
                    }
                    break;
                }
                MLog.d(TAG, String.format("ScanChalListTask valStr = %s", valStr));
                if (!TextUtils.isEmpty(valStr)) {
                    ChalListParser chalListParser = new ChalListParser(hostCls);
                    chalListParser.parse(valStr);
                    chalListParser.release();
                }
                // When every try came back empty the parser is never run, so this test sees the
                // count left from the previous parse.
                hostCls.isListOk.set(hostCls.chalTotalNum > 0);
                if (hostCls != null) {
                    // Listeners are told the load is over even when no channels were found, but
                    // not when an exception escaped the block above.
                    List<OnActListener> actListeners = hostCls.getActListeners();
                    final int listenerNum = hostCls.getActListenerNum();
                    for (i = 0; i < listenerNum; i++) {
                        actListeners.get(i).onGetDataOver();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on failure, so scanChalListIng is always cleared and a later
                // scanChalList can start.
                release();
            }
        }
    }

    //check update
    public void checkUpdate(Context context, Handler handler) {
        // Returns at once; the outcome arrives only as messages on the given handler.
        submitTask(new CheckUpdateTask(this, context, handler));
    }

    private static class CheckUpdateTask implements Runnable {
        private ExActCls hostCls;
        private Context context;
        private Handler handler;

        public CheckUpdateTask(ExActCls hostCls, Context context, Handler handler) {
            this.hostCls = hostCls;
            this.context = context;
            this.handler = handler;
        }

        public void release() {
            context = null;
            hostCls = null;
        }

        @Override
        public void run() {
            try {
                String jsonStr;
                for (int i = 0; ; ) {
                    // Same retry pattern as the channel scan but with up to five requests: the
                    // continue branch runs for i = 0 to 3, and the loop breaks at i == 4.
                    jsonStr = OKHttpUtils.getIns().getUrlStr(
                            String.format("%s/static/ug2ydw78/20284/update.json", HostUtil.Ins().getCurDataHost()),
                            hostCls.reqInnerHeaders(AppMain.getAppCtx(), false));
                    if (!TextUtils.isEmpty(jsonStr)) {
                        break;
                    }
                    if (i++ < 4) {
                        continue;
                    }
                    break;
                }
                Log.d(TAG, "jsonStr=" + jsonStr);
                // With an empty response UpdateParser does nothing, so the URL and password passed
                // on below stay null.
                UpdateParser updateParser = new UpdateParser();
                updateParser.parse(jsonStr);
                String serApkUrl = updateParser.getSerApkUrl();
                String passWord = updateParser.getPassWord();
                UpdateApp updateApp = new UpdateApp();
                updateApp.setPackageName(AppMain.getAppCtx().getPackageName());
                updateApp.setUrl(serApkUrl);
                hostCls.downloadUpdate(context, updateApp);
                if (!TextUtils.isEmpty(passWord)) {
                    // Message 22 carries the password only when one was found; any exception in
                    // this block sends message 23 instead.
                    Utils.sendMsg(handler, passWord, 22);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.sendMsg(handler, 23);
            } finally {
                release();
            }
        }
    }
    /**
     * Asks an IP lookup service for the caller's location and sends the country code with message
     * 40. The URL comes from the system property ip.url, or the built-in default when that is
     * unset. The message is still sent with a null code when the request or the JSON parsing
     * fails.
     */
    public static class CheckCloseChinaTask implements Runnable {
        private ExActCls hostCls;
        private Context context;
        private Handler handler;
        String result = null;
        String countryCode = null;
        String location = null;

        public CheckCloseChinaTask(ExActCls hostCls, Context context, Handler handler) {
            this.hostCls = hostCls;
            this.context = context;
            this.handler = handler;
        }

        @Override
        public void run() {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(System.getProperty("ip.url", "https://api.myip.la/en?json"))
                    .build();

            try {
                Response response = client.newCall(request).execute();
                result = response.body().string();
                Log.d(TAG, "result=" + result);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // no response body to parse when the request failed
            if (result != null) {
                try {
                    // The location value is read as text and parsed again, which accepts it either
                    // as a nested object or as a JSON-encoded string holding one.
                    JSONObject jsonObject = new JSONObject(result);
                    String locationStr = jsonObject.getString("location");
                    JSONObject locationObj = new JSONObject(locationStr);
                    countryCode = locationObj.getString("country_code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Utils.sendMsg(handler, countryCode, 40);

        }

    }

    public void closeChina(Context context, Handler handler) {
        // Runs the country check on the executor; like checkUpdate it reports only through the
        // handler.
        submitTask(new CheckCloseChinaTask(this, context, handler));
    }
}
