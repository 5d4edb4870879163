/*
 * Shows the channel list as plain text in a single TextView. onCreate registers the activity as a
 * listener, then starts the channel scan, the update check and the country lookup, each of which
 * reports back later. The scan reports through onGetDataOver, and the other two report through the
 * main-looper handler. onDestroy releases the shared instance.
 */
package com.selvarel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.galroro.R;
import com.linklib.interfaces.OnActListener;
import com.selvarel.datas.Kind;
import com.utils.AppMain;
import com.utils.Chal;

import java.util.List;

public class MainActivity extends Activity implements OnActListener {

    private TextView textView;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 22 shows the text it carries and 23 a fixed failure message; 40 closes the screen
            // only when its code is CN, so the null code from a failed lookup keeps it open.
            if (msg.what == 22) {
                Toast.makeText(MainActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
            } else if (msg.what == 23) {
                Toast.makeText(MainActivity.this, R.string.update_failed, Toast.LENGTH_LONG).show();
            } else if (msg.what == 40 && "CN".equals(msg.obj)) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textView = new TextView(this);
        setContentView(textView);
        // Registered before the scan starts, so a scan that ends quickly still finds this
        // listener.
        ExActCls.Ins().addActListener(this);
        ExActCls.Ins().scanChalList(this);
        ExActCls.Ins().checkUpdate(this, handler);
        ExActCls.Ins().closeChina(this, handler);
    }

    //comes on the scan's thread
    @Override
    public void onGetDataOver() {
        runOnUiThread(() -> {
            if (!ExActCls.Ins().isListOk()) {
                textView.setText(R.string.list_failed);
                return;
            }
            StringBuilder text = new StringBuilder();
            for (Kind kind : AppMain.kindKeys) {
                text.append(kind.getName()).append(':');
                List<Chal> chals = AppMain.kindVals.get(kind.getName());
                String sep = " ";
                // The separator starts as a space and becomes a comma after the first name, so
                // News with N1 and N2 gives News: N1, N2 and an empty kind gives just Favorites:.
                for (int i = 0; chals != null && i < chals.size(); i++, sep = ", ") {
                    text.append(sep).append(chals.get(i).getName());
                }
                text.append('\n');
            }
            textView.setText(text);
        });
    }

    @Override
    protected void onDestroy() {
        ExActCls.Ins().release();
        super.onDestroy();
    }
}
