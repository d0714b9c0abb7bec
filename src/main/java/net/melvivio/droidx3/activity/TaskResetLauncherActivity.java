package net.melvivio.droidx3.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by CheckPermissionActivity when the user leaves it without answering: opens the permission
 * screen again in a fresh task, with the same extras, and closes itself.
 */
public class TaskResetLauncherActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, CheckPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());
        startActivity(intent);
        finish();
    }
}
