package com.hikvision.sadp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by a calling app with its name, version and show flag; shows the activation dialog.
 */
public class ActiveActivity extends Activity {
    public static final String EXTRA_APP_NAME = "appName";
    public static final String EXTRA_VERSION = "version";
    public static final String EXTRA_IS_SHOW = "isShow";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ActiveDialog activeDialog = new ActiveDialog(this, intent.getStringExtra(EXTRA_APP_NAME),
                intent.getStringExtra(EXTRA_VERSION), intent.getBooleanExtra(EXTRA_IS_SHOW, true));
        activeDialog.showDialog();
    }
}
