package com.galneto.newbenelife.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galneto.newbenelife.BaseActivity;
import com.galneto.newbenelife.MainApplication;
import com.galneto.newbenelife.R;

/**
 * 用户协议: shows the asset yhxy.txt, opened from the menu.
 */
public class ProtocolActivity extends BaseActivity {

    private Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol_layout);

        ((TextView) findViewById(R.id.title_text)).setText(R.string.protocol);
        findViewById(R.id.right_btn).setVisibility(View.GONE);
        backButton = (Button) findViewById(R.id.left_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // null (asset missing) leaves the text empty
        String text = MainApplication.getApplication().initAssets("yhxy.txt");
        ((TextView) findViewById(R.id.tv_content)).setText(text);
    }

}
