package com.synotro.themes.gold;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Shown by Apply Theme when GO Launcher is not installed: it says the launcher is needed and
 * opens the launcher's store page.
 */
public class Install extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.install);
        findViewById(R.id.install_go_launcher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.gau.go.launcherex")));
            }
        });
    }
}
