/*
 * Stand-in for the share widget's screen: it shows the text it is asked to share (EXTRA_TEXT of
 * an ACTION_SEND intent) and a button that hands it on to the system's share chooser.
 */
package com.meizu.sharewidget.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShareViewGroupActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView shared = new TextView(this);
        shared.setText(text);
        Button share = new Button(this);
        share.setText("Share");
        share.setOnClickListener(v -> {
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
                    .setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null));
            finish();
        });
        layout.addView(shared);
        layout.addView(share);
        setContentView(layout);
    }
}
