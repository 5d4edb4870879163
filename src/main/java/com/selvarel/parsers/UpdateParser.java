/*
 * Picks the download URL and password for this app's update from a JSON array of release entries.
 * The constructor records the installed package name and version code; the code stays 0 if the
 * package lookup fails. parse walks the array, and parseItem reads each object's url, version,
 * package_name and password. Only entries for this package whose numeric version is above the
 * installed one set the URL, and the results are read afterwards through getSerApkUrl and
 * getPassWord.
 */
package com.selvarel.parsers;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.linklib.utils.MLog;
import com.utils.AppMain;

import java.io.IOException;
import java.io.StringReader;

public class UpdateParser {

    private static final String TAG = UpdateParser.class.getSimpleName();

    private String selfPckName;
    private int selfVerCode;
    private String serApkUrl;
    private String password;

    public UpdateParser() {
        this.selfPckName = AppMain.getAppCtx().getPackageName();
        try {
            PackageManager manager = AppMain.getAppCtx().getPackageManager();
            PackageInfo info = manager.getPackageInfo(selfPckName, 0);
            this.selfVerCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Null or empty input leaves both results null. Non-object elements are skipped, and an I/O
     * error stops the scan but keeps what was matched before it.
     */
    public void parse(String updateArr) {
        if (TextUtils.isEmpty(updateArr)) {
            return;
        }
        StringReader stringReader = new StringReader(updateArr);
        JsonReader jsonReader = new JsonReader(stringReader);
        JsonToken token;
        try {
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                token = jsonReader.peek();
                MLog.d(TAG, "parse " + token);
                if (JsonToken.BEGIN_OBJECT.equals(token)) {
                    parseItem(jsonReader);
                } else {
                    jsonReader.skipValue();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                jsonReader.endArray();
            } catch (Exception e2) {
            }
            try {
                jsonReader.close();
            } catch (Exception e2) {
            }
            try {
                stringReader.close();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Every field is read with nextString, which also accepts a JSON number, so "version": 102 and
     * "version": "102" behave alike.
     */
    private void parseItem(JsonReader reader) {
        JsonToken token;
        String url = null;
        String version = null;
        String pckname = null;
        String password = null;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                token = reader.peek();
                MLog.d(TAG, "parseItem " + token);
                if (JsonToken.NAME.equals(token)) {
                    String n = reader.nextName();
                    if (n.equals("url")) {
                        url = reader.nextString();
                    } else if (n.equals("version")) {
                        version = reader.nextString();
                    } else if (n.equals("package_name")) {
                        pckname = reader.nextString();
                    } else if (n.equals("password")) {
                        password = reader.nextString();
                    } else {
                        reader.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // a partly read item is discarded
            url = null;
            version = null;
            pckname = null;
            password = null;
        } finally {
            try {
                reader.endObject();
            } catch (Exception e) {
            }
        }
        // An entry counts only when url, version and package_name are all non-empty and the
        // package name equals this app's.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(version) && !TextUtils.isEmpty(pckname)) {
            if (pckname.equals(selfPckName)) {
                try {
                    // Until a newer entry has set the URL, each matching entry's password replaces
                    // the stored one even when its version is not newer; after that only newer
                    // entries change it. With several newer entries the last one in the array
                    // wins. Example: installed 100 with entries 102 (url B) then 101 (url A) gives
                    // A.
                    if (this.serApkUrl == null) {
                        this.password = password;
                    }
                    // A version that is not an integer throws here and is ignored, so the entry
                    // can still have set the password above.
                    int newVerCode = Integer.valueOf(version);
                    if (newVerCode > this.selfVerCode) {
                        this.serApkUrl = url;
                        this.password = password;
                    }
                } catch (Exception e2) {

                }
            }
        }
    }

    public String getSerApkUrl() {
        return this.serApkUrl;
    }

    public String getPassWord() {
        return this.password;
    }

    public void release() {

    }
}
