/* Stand-in for the maker's legal library EULA screen: not the real library; a plain screen that says it
 * stands in for the end-user licence agreement. */
package com.wellatec.isg.legal.eula;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

public class EulaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("End User License Agreement");
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        TextView text = new TextView(this);
        text.setPadding(pad, pad, pad, pad);
        text.setText("This screen stands in for the End User License Agreement, "
                + "which comes from a library that is not part of this build.");
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
