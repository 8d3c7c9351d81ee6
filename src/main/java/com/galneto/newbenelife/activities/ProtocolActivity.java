package com.galneto.newbenelife.activities;

import com.galneto.newbenelife.R;

/**
 * 用户协议: shows the asset yhxy.txt, opened from the menu.
 */
public class ProtocolActivity extends ProvacyActivity {

    public ProtocolActivity() {
        super(R.layout.activity_protocol_layout, R.string.protocol, "yhxy.txt");
    }

}
