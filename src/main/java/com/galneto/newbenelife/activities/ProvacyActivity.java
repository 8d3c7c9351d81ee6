/*
 * Shows one text asset from the app under a title, with a back button that closes the screen. The
 * layout, title and asset name are fixed per subclass through the protected constructor, and
 * onCreate wires them into the views.
 */
package com.galneto.newbenelife.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galneto.newbenelife.BaseActivity;
import com.galneto.newbenelife.MainApplication;
import com.galneto.newbenelife.R;

/**
 * 隐私政策: shows the asset yszc.txt, opened from the menu.
 */
public class ProvacyActivity extends BaseActivity {

    private final int layoutId;
    private final int titleId;
    private final String asset;

    /**
     * Android creates activities through a public no-argument constructor, so each variant needs
     * its own one that calls the protected constructor with its layout, title and asset.
     */
    public ProvacyActivity() {
        this(R.layout.activity_provacy_layout, R.string.provacy, "yszc.txt");
    }

    protected ProvacyActivity(int layoutId, int titleId, String asset) {
        this.layoutId = layoutId;
        this.titleId = titleId;
        this.asset = asset;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which would otherwise find no views and
        // return null.
        setContentView(layoutId);

        ((TextView) findViewById(R.id.title_text)).setText(titleId);
        findViewById(R.id.right_btn).setVisibility(View.GONE);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // null (asset missing) leaves the text empty
        ((TextView) findViewById(R.id.tv_content)).setText(MainApplication.getApplication().initAssets(asset));
    }

}
