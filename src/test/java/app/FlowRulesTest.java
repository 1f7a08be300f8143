package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import app.installer.InstallStep;
import app.installer.PermGroup;
import app.installer.PermStatus;
import app.installer.UiState;

import com.paopao.installer.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.AdbDaemon;
import standin.ReleaseServer;

/** The rules the install flow rests on: its error mapping, the download branches and the install checks. */
@RunWith(RobolectricTestRunner.class)
public class FlowRulesTest {
    AdbDaemon daemon;
    ReleaseServer server;

    @After
    public void stopTheUnit() throws Exception {
        if (daemon != null) {
            daemon.close();
        }
        if (server != null) {
            server.close();
        }
    }

    /** Starts the unit's ADB and a release server over this folder, then taps start once. */
    UiState run(File release) throws Exception {
        daemon = new AdbDaemon(Device.scratch());
        server = new ReleaseServer(release);
        MainActivity activity = Device.launch();
        Device.tapAndSettle(activity, "开始安装");
        return Device.state(activity);
    }

    static void setManifestVersionCode(File release, int versionCode) throws Exception {
        File json = new File(release, "8295/latest.json");
        String text = new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8);
        Files.write(json.toPath(), text.replaceAll("\"versionCode\": \\d+", "\"versionCode\": " + versionCode).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void aRefusedAdbConnectionIsReportedAgainstDebugWithConnectPending() throws Exception {
        MainActivity activity = Device.launch();
        Device.tapAndSettle(activity, "开始安装");
        UiState state = Device.state(activity);
        assertEquals(InstallStep.Debug, state.step);
        assertEquals(PermStatus.Failed, state.statuses.get(InstallStep.Debug));
        assertEquals(PermStatus.Pending, state.statuses.get(InstallStep.Connect));
        assertTrue(state.error.startsWith("没连上本机调试"));
        assertTrue(standin.Screen.texts(activity).contains("[去原生设置开启调试]"));
    }

    @Test
    public void aMissingManifestSaysThereIsNoReleaseForThisAndroid() throws Exception {
        UiState state = run(Files.createTempDirectory("empty").toFile());
        assertEquals(InstallStep.Download, state.step);
        assertEquals("官网暂时还没有适合本机（Android 15）的版本", state.error);
    }

    @Test
    public void aFailedDownloadIsRetriedOnTheSecondLine() throws Exception {
        File release = Device.release(120);
        daemon = new AdbDaemon(Device.scratch());
        server = new ReleaseServer(release);
        server.failOnce("launch-120.apk", 503);
        MainActivity activity = Device.launch();
        Device.tapAndSettle(activity, "开始安装");
        assertEquals(InstallStep.Done, Device.state(activity).step);
    }

    @Test
    public void aDownloadWithTheWrongSha256IsRefusedAndDeleted() throws Exception {
        File release = Device.release(120);
        Files.write(new File(release, "8295/launch-120.apk").toPath(), "junk".getBytes(), java.nio.file.StandardOpenOption.APPEND);
        UiState state = run(release);
        assertEquals(InstallStep.Download, state.step);
        assertEquals("下载的安装包校验不通过，可能网络不稳定，请重试", state.error);
        assertEquals(0, RuntimeEnvironment.getApplication().getFilesDir().listFiles(f -> f.getName().endsWith(".apk")).length);
    }

    @Test
    public void aRefusedDowngradeIsExplained() throws Exception {
        Device.installTarget(125);
        File release = Device.release(120);
        setManifestVersionCode(release, 130);
        UiState state = run(release);
        assertEquals(InstallStep.Install, state.step);
        assertEquals("车机上的跑跑桌面比官网的还新，无需安装。", state.error);
    }

    @Test
    public void theInstalledVersionCodeMustMatchWholly() throws Exception {
        File release = Device.release(123);
        setManifestVersionCode(release, 12);
        UiState state = run(release);
        assertEquals(InstallStep.Install, state.step);
        assertTrue(state.error, state.error.startsWith("安装后版本与所选 APK 不一致：") && state.error.contains("versionCode=123"));
    }

    @Test
    public void grantSendsLongCommandListsInBatchesAndSkipsTheExtrasItCannotGrant() throws Exception {
        daemon = new AdbDaemon(Device.scratch());
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<String> dangerous = new ArrayList<>();
        PackageInfo framework = pm.getPackageArchiveInfo(AdbDaemon.FRAMEWORK, PackageManager.GET_PERMISSIONS);
        for (PermissionInfo permission : framework.permissions) {
            if (permission.getProtection() == PermissionInfo.PROTECTION_DANGEROUS) {
                dangerous.add(permission.name);
            }
        }
        // The unit's own runtime permissions besides: at about 80 characters a grant, more than one
        // 3000-character batch in all.
        for (int i = 0; dangerous.size() < 45; i++) {
            PermissionInfo vendor = new PermissionInfo();
            vendor.name = "vendor.headunit.permission.CAR_FEATURE_" + i;
            vendor.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            shadowOf(pm).addPermissionInfo(vendor);
            dangerous.add(vendor.name);
        }
        Device.installTarget(120, dangerous.toArray(new String[0]));
        MainActivity activity = Device.launch();
        Device.tapAndSettle(activity, "重新检查权限");
        UiState state = Device.state(activity);
        assertEquals(PermStatus.Done, state.statuses.get(InstallStep.Grant));
        for (String permission : dangerous) {
            assertEquals(permission, PackageManager.PERMISSION_GRANTED, pm.checkPermission(permission, Device.TARGET));
        }
        PermGroup extras = (PermGroup) state.perms.get(5);
        assertEquals(PermStatus.Skipped, extras.status);
        assertEquals("当前版本跑跑暂不支持，已跳过（1/2）", extras.desc);
    }
}
