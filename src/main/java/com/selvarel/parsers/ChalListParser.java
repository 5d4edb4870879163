/*
 * Streams a channel-list JSON object with Gson's JsonReader and rebuilds the category tables held
 * in AppMain. kindKeys is the ordered list of Kind entries, and kindVals maps a kind name to its
 * channel list. parse resets those tables and ExActCls.chalTotalNum, then parseDataArr walks the
 * "data" array and parseDataItemObj files each item under its category and under the leading
 * all-channels kind. When at least one channel was found, parse appends the favourites, pay and
 * decoder kinds and restores the last selected kind and channel from AppAdapter storage.
 */
package com.selvarel.parsers;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.galroro.R;
import com.selvarel.ExActCls;
import com.selvarel.datas.Kind;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.linklib.utils.AppAdapter;
import com.utils.AppMain;
import com.utils.Chal;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class ChalListParser {

    private static final String TAG = ChalListParser.class.getSimpleName();
    /**
     * Reused lookup key: each item's category name is written into it before it is searched for in
     * kindKeys.
     */
    private Kind tmpKind;

    /**
     * The list registered under the all-channels kind; every parsed channel is appended here too,
     * and saved favourites are matched against it.
     */
    private ArrayList<Chal> allList;

    private ExActCls actCls;

    public ChalListParser(ExActCls actCls) {
        this.actCls = actCls;
    }

    /**
     * Null or empty input returns at once and leaves the AppMain tables and chalTotalNum
     * untouched; any other input resets them before reading.
     */
    public void parse(String chalListJson) {
        if (TextUtils.isEmpty(chalListJson)) {
            return;
        }
        tmpKind = new Kind();
        actCls.chalTotalNum = 0;
        if (AppMain.kindVals != null) {
            AppMain.kindVals.clear();
        }
        if (AppMain.kindKeys != null) {
            AppMain.kindKeys.clear();
        }
        // The all-channels kind is always added first, so it sits at index 0 and is the fallback
        // selection below.
        AppMain.kindVals = new ArrayMap<>();
        AppMain.kindKeys = new ArrayList<>();
        Kind allKind = new Kind();
        allKind.setName(AppMain.getAppCtx().getString(R.string.all_tv));
        AppMain.kindKeys.add(allKind);
        allList = new ArrayList<>();
        AppMain.kindVals.put(allKind.getName(), allList);

        StringReader stringReader = new StringReader(chalListJson);
        JsonReader jsonReader = new JsonReader(stringReader);
        JsonToken token;
        boolean hasEndObj = false;
        try {
            jsonReader.beginObject();
            // Only the top-level "data" field is read; every other field is skipped whole.
            while (jsonReader.hasNext()) {
                token = jsonReader.peek();
                if (JsonToken.NAME.equals(token)) {
                    String n = jsonReader.nextName();
                    if (n.equals("data")) {
                        parseDataArr(jsonReader);
                    } else {
                        jsonReader.skipValue();
                    }
                } else if (JsonToken.BEGIN_OBJECT.equals(token)) {
                    jsonReader.endObject();
                    hasEndObj = true;
                } else {
                    jsonReader.skipValue();
                }
            }
            // The extra kinds are added only when at least one channel was parsed; otherwise
            // kindKeys holds just the all-channels kind and the stored selection is not restored.
            if (actCls.chalTotalNum > 0) {
                //add favorites list
                Kind scKind = new Kind();
                scKind.setName(AppMain.getAppRes().getString(R.string.sc_tv));
                AppMain.kindVals.put(scKind.getName(), new ArrayList<Chal>());
                AppMain.kindKeys.add(scKind);
                List<Chal> scList = AppMain.kindVals.get(scKind.getName());
                // Saved favourites are channel names, each matched through indexOf with a probe
                // Chal carrying only that name. Names that are no longer in the list are dropped
                // and the pruned list is written back, or the key is removed when none remain.
                // Example: saved [A, B, C] with only A and C present gives a favourites kind of A
                // and C and stores [A, C].
                ArrayList<String> favChalNames = (ArrayList<String>) AppAdapter.getInstance().getObj("FAV-LIST");
                if (favChalNames != null) {
                    int size = favChalNames.size();
                    if (size > 0) {
                        Chal findChal;
                        int index;
                        int i;
                        ArrayList<String> favs = new ArrayList<>();
                        for (i = 0; i < size; i++) {
                            findChal = new Chal();
                            findChal.setName(favChalNames.get(i));
                            index = allList.indexOf(findChal);
                            if (index >= 0) {
                                scList.add(allList.get(index));
                                favs.add(findChal.getName());
                            }
                        }
                        if (favs.size() > 0) {
                            AppAdapter.getInstance().saveObj("FAV-LIST", favs);
                        } else {
                            AppAdapter.getInstance().remove("FAV-LIST");
                        }
                    }
                }
                //get the index(kind and chal) of the last exit
                String curKindName = AppAdapter.getInstance().getStr("CUR-KIND");
                Kind findKind = new Kind();
                findKind.setName(curKindName);
                AppMain.kindIndex = AppMain.kindKeys.indexOf(findKind);
                List<Chal> findChalList = AppMain.kindVals.get(curKindName);
                if (AppMain.kindIndex < 0 || findChalList == null || (AppMain.chalNum = findChalList.size()) <= 0) {
                    AppMain.kindIndex = 0;
                    findKind = AppMain.kindKeys.get(AppMain.kindIndex);
                    findChalList = AppMain.kindVals.get(findKind.getName());
                    AppMain.chalNum = findChalList.size();
                }
                Chal findChal = new Chal();
                findChal.setName(AppAdapter.getInstance().getStr("CUR-CHAL"));
                // The channel index falls back to 0 when the stored channel name is not in the
                // chosen kind's list.
                AppMain.curChalIndex = findChalList.indexOf(findChal);
                if (AppMain.curChalIndex < 0) {
                    AppMain.curChalIndex = 0;
                }

                //add Pay kind
                Kind payKind = new Kind();
                // The pay kind gets no kindVals entry, so looking up its name in the map returns
                // null.
                payKind.setName(AppMain.getAppRes().getString(R.string.pay_kind));
                AppMain.kindKeys.add(payKind);

                //add decoder part
                final String decStr = AppMain.getAppRes().getString(R.string.decoder);
                Kind decKind = new Kind();
                decKind.setName(decStr);
                AppMain.kindKeys.add(decKind);
                // Counts every kind: all-channels, the categories in order of first appearance,
                // then favourites, pay and decoder.
                AppMain.kindNum = AppMain.kindKeys.size();
                Log.d(TAG, "kindNum = " + AppMain.kindNum);
                //add chals to kind
                ArrayList<Chal> decChals = new ArrayList<>(2);
                Chal hdDecChal = new Chal();
                hdDecChal.setCategory(decStr);
                hdDecChal.setName(AppMain.getAppRes().getString(R.string.hw_dec));
                decChals.add(hdDecChal);
                Chal sfDecChal = new Chal();
                sfDecChal.setCategory(decStr);
                sfDecChal.setName(AppMain.getAppRes().getString(R.string.sf_dec));
                decChals.add(sfDecChal);
                AppMain.kindVals.put(decKind.getName(), decChals);
                AppMain.selKindIndex = AppMain.kindIndex;
            }//end of checking if there is chal
        } catch (Exception e) {
            // Any failure nulls both AppMain tables and zeroes the count, so callers see no list
            // rather than a partial one.
            e.printStackTrace();
            actCls.chalTotalNum = 0;
            if (AppMain.kindVals != null) {
                AppMain.kindVals.clear();
                AppMain.kindVals = null;
            }
            if (AppMain.kindKeys != null) {
                AppMain.kindKeys.clear();
                AppMain.kindKeys = null;
            }
        } finally {
            // Closes the top-level object unless that was already done; errors here and on the
            // closes below are ignored.
            if (!hasEndObj) {
                try {jsonReader.endObject();}
                catch (Exception e2) {}
            }
            try {jsonReader.close();}
            catch (Exception e2) {}
            try {stringReader.close();}
            catch (Exception e2) {}
        }
    }

    /**
     * Reads each element of the "data" array: objects go to parseDataItemObj and other values are
     * skipped. Errors are caught here, so channels filed before a malformed element are kept.
     */
    private void parseDataArr(JsonReader jsonReader) {
        JsonToken token;
        boolean hasEndObj = false;
        try {
            jsonReader.beginArray();
            while (jsonReader.hasNext() || JsonToken.END_OBJECT.equals(jsonReader.peek())) {
                token = jsonReader.peek();
                if (JsonToken.BEGIN_OBJECT.equals(token)) {
                    parseDataItemObj(jsonReader);
                } else if (JsonToken.END_OBJECT.equals(token)) {
                    jsonReader.endObject();
                    hasEndObj = true;
                } else {
                    jsonReader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!hasEndObj) {
                try {jsonReader.endObject();}
                catch (Exception e2) {}
            }
        }
    }

    /**
     * Reads category, name and url, and consumes type without using it. The channel is filed only
     * after the whole object has been read, so field order does not matter. A category not yet in
     * kindKeys gets a new Kind and an empty list.
     */
    private void parseDataItemObj(final JsonReader jsonReader) {
        Chal chal = new Chal();
        JsonToken token;
        String curCat = null;
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                token = jsonReader.peek();
                if (JsonToken.NAME.equals(token)) {
                    String n = jsonReader.nextName();
                    if (n.equals("category")) {
                        curCat = jsonReader.nextString();
                        tmpKind.setName(curCat);
                    } else if (n.equals("type")) {
                        jsonReader.nextString();
                    } else if (n.equals("name")) {
                        chal.setName(jsonReader.nextString());
                    } else if (n.equals("url")) {
                        chal.setUrl(jsonReader.nextString());
                    } else {
                        jsonReader.skipValue();
                    }
                }
            }
            if (AppMain.kindKeys.indexOf(tmpKind) < 0) {
                Kind findKind = new Kind();
                findKind.setName(curCat);
                AppMain.kindKeys.add(findKind);
                AppMain.kindVals.put(curCat, new ArrayList<Chal>());
            }
            // Ids are 1-based and run across all categories: the third channel parsed gets id 3.
            chal.setId(++actCls.chalTotalNum);
            final List<Chal> chalList = AppMain.kindVals.get(curCat);
            chalList.add(chal);
            allList.add(chal);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Always closes the item object, even after an error, so the array scan continues from
            // the next element.
            try {jsonReader.endObject();}
            catch (Exception e2) {}
        }
    }

    public void release() {
        actCls = null;
        tmpKind = null;
        allList = null;
    }
}
