package net.melvivio.droidx3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.io.File;
import java.util.function.BooleanSupplier;

import net.melvivio.droidx3.aidl.IDroidX3RemoteV2;
import net.melvivio.droidx3.apk.DroidXApkService;
import net.melvivio.droidx3.apk.adapter.ScanResultRecyclerAdapter;
import net.melvivio.droidx3.apk_service.R;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.fragment.ScanResultDetailFragment;

import org.junit.Before;
import org.junit.Ignore;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The scan-result screen opened as the service opens it (action 48), on results planted in GlobalValues' stores. */
@Ignore("blocked by hidden names: CustomToolbar inflates and finds its views by hidden names (getIdentifier gives 0),"
        + " apk_service.DataBinderMapperImpl compares each layout's root tag with a hidden string (see README)")
@RunWith(RobolectricTestRunner.class)
public class NewScanResultNotificationActivityTest {
    private static final String APP = "com.example.infected";

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(app).isEmpty())
            FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:1:android:1")
                    .setApiKey("local").setProjectId("local").build());
        GlobalValues.initMalwareStore(1);
        GlobalValues.initMalwareStore(2);
    }

    private static ScanResult result(int type, String path, String packageName, int store) {
        ScanResult r = new ScanResult();
        r.setType(type);
        r.setTargetPath(path);
        r.setPackageName(packageName);
        r.setDescription("Android-Trojan/Test.a");
        r.setResultCode(1);
        GlobalValues.setMalwareStore(r, store);
        return r;
    }

    private String plantFile(String name) throws Exception {
        File f = folder.newFile(name);
        result(ScanResult.TYPE_FILE, f.getPath(), null, 2);
        return f.getPath();
    }

    /** Asks the service for the screen (action 48) and opens the activity it starts. */
    private NewScanResultNotificationActivity open() throws Exception {
        Intent bind = new Intent(IDroidX3RemoteV2.class.getName());
        DroidXApkService service = Robolectric.buildService(DroidXApkService.class, bind).create().get();
        IDroidX3RemoteV2.Stub.asInterface(service.onBind(bind)).executeAction(app.getPackageName(), 48, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NewScanResultNotificationActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<NewScanResultNotificationActivity> c =
                Robolectric.buildActivity(NewScanResultNotificationActivity.class, started).setup();
        return c.get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(NewScanResultNotificationActivity a) {
        return a.findViewById(R.id.rv_scanresult_list);
    }

    /** The shown row of the result with that path. */
    private static ScanResultRecyclerAdapter.ViewHolder row(RecyclerView rv, String path) {
        ScanResultRecyclerAdapter adapter = (ScanResultRecyclerAdapter) rv.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (path.equals(adapter.getCurrentList().get(i).getTargetPath())) {
                rv.measure(0, 0);
                rv.layout(0, 0, 1080, 1920);
                return (ScanResultRecyclerAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(i);
            }
        }
        throw new AssertionError("no row for " + path);
    }

    @Test
    public void removingFilesShrinksListAndFinishesWhenEmpty() throws Exception {
        String first = plantFile("a.apk");
        String second = plantFile("b.apk");
        NewScanResultNotificationActivity a = open();
        RecyclerView rv = list(a);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(2, rv.getAdapter().getItemCount());

        row(rv, first).getBinding().btnScanresultRemove.performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertFalse(new File(first).exists());
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(1, GlobalValues.getMalwareStore(2).size());
        assertFalse(a.isFinishing());

        row(rv, second).getBinding().btnScanresultRemove.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(second).exists());
        assertTrue(a.isFinishing());
    }

    @Test
    public void appButtonAsksUninstallAndRefreshesAfterwards() throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = APP;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = APP;
        shadowOf(app.getPackageManager()).installPackage(pi);
        result(ScanResult.TYPE_APP, "/data/app/" + APP + "/base.apk", APP, 1);
        String file = plantFile("c.apk");
        NewScanResultNotificationActivity a = open();
        RecyclerView rv = list(a);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);

        row(rv, "/data/app/" + APP + "/base.apk").getBinding().btnScanresultRemove.performClick();
        Intent uninstall = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(APP, uninstall.getData().getSchemeSpecificPart());

        shadowOf(app.getPackageManager()).deletePackage(APP);  // the user confirmed
        shadowOf(a).receiveResult(uninstall, android.app.Activity.RESULT_OK, null);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(file, ((ScanResultRecyclerAdapter) rv.getAdapter()).getCurrentList().get(0).getTargetPath());
        assertTrue(GlobalValues.getMalwareStore(1).isEmpty());
    }

    @Test
    public void rowOpensDetail() throws Exception {
        String file = plantFile("d.apk");
        NewScanResultNotificationActivity a = open();
        RecyclerView rv = list(a);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);

        row(rv, file).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) a.getSupportFragmentManager().findFragmentById(R.id.fcv_scanresult);
        assertTrue(host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof ScanResultDetailFragment);
        assertEquals(file, ((TextView) a.findViewById(R.id.tv_target_path_value)).getText().toString());
        assertEquals("d.apk", ((TextView) a.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("Trojan", ((TextView) a.findViewById(R.id.tv_virus_type)).getText().toString());
        assertEquals(app.getString(R.string.dx_detect_malware_file_location),
                ((TextView) a.findViewById(R.id.tv_target_path)).getText().toString());
    }
}
