/*
 * Shows a private conversation screen for a target id and title taken from intent extras or,
 * failing those, from the launching URI's query parameters. It points the intent's data at a
 * conversation URI for that id, puts the title in a custom header whose back button closes the
 * screen, and shows the bottom text only when the isHistory extra is non-empty.
 */
package cn.melbezo.pinche.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.melbezo.pinche.R;

public class ChatActivity extends FragmentActivity {
    Button back_btn;
    TextView text_title;
    TextView text_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        String targetId = getIntent().getStringExtra("targetId");
        String title = getIntent().getStringExtra("title");
        String isHistory = getIntent().getStringExtra("isHistory");

        // Intent extras win. The launching URI's query parameters are read only when an extra is
        // missing or empty and the screen was opened by such a URI.
        if (TextUtils.isEmpty(targetId) && getIntent().getData() != null) {
            targetId = getIntent().getData().getQueryParameter("targetId");
        }

        if (TextUtils.isEmpty(title) && getIntent().getData() != null) {
            title = getIntent().getData().getQueryParameter("title");
        }
        // The no-title window feature has to be requested before setContentView adds content, or
        // the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The new URI carries only targetId; the title and any other parameters of the launching
        // URI are not kept in it, and it is set before the layout is inflated.
        getIntent().setData(Uri.parse("rong://cn.melbezo.pinche").buildUpon()
                .appendPath("conversation").appendPath("private")
                .appendQueryParameter("targetId", targetId).build());
        setContentView(R.layout.acitvity_chat);
        back_btn = (Button) findViewById(R.id.btnLeft_chat);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        text_title = (TextView) findViewById(R.id.title_chat);
        text_title.setText(title);
        text_bottom = (TextView) findViewById(R.id.text_bottom);
        if (TextUtils.isEmpty(isHistory)) {
            text_bottom.setVisibility(View.GONE);
        } else {
            text_bottom.setVisibility(View.VISIBLE);
        }
    }
}
