package net.melvivio.droidx3.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.navigation.fragment.NavHostFragment;

import net.melvivio.droidx3.apk.moduleinterface.IActivityController;
import net.melvivio.droidx3.apk_service.R;
import net.melvivio.droidx3.apk_service.databinding.ActivityNewScanresultNotificationBinding;
import net.melvivio.droidx3.common.Constants;
import net.melvivio.droidx3.fragment.ScanResultListFragmentArgs;

/**
 * The scan-result screen the service opens (actions 48/49): hosts the nav_scanresult graph (list, then detail)
 * for the stores of a requested scan (DX_MALWARE_REMOVE_TYPE true) or of the real-time scan (false), listing the
 * apps' store unless DX_MALWARE_PACKAGESCAN_TYPE is false (the SD-card scan's notification).
 */
public class NewScanResultNotificationActivity extends AppCompatActivity implements IActivityController {
    private ActivityNewScanresultNotificationBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_new_scanresult_notification);
        binding.ctScanresult.setToolbarWithText(getString(net.melvivio.droidx3.R.string.droidx3_apkservice_scanresult_title), 0, null);

        boolean isApiScan = getIntent().getBooleanExtra(Constants.DX_MALWARE_REMOVE_TYPE, true);
        boolean isPackageScan = getIntent().getBooleanExtra(Constants.DX_MALWARE_PACKAGESCAN_TYPE, true);
        NavHostFragment navHost = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fcv_scanresult);
        navHost.getNavController().setGraph(R.navigation.nav_scanresult,
                new ScanResultListFragmentArgs(isApiScan, isPackageScan).toBundle());
    }

    @Override
    public void requestFinish() {
        finish();
    }

    @Override
    public void updateTitle(String title) {
        binding.ctScanresult.setTitleText(title);
    }
}
