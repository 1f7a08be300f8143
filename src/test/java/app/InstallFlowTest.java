package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;

import app.installer.InstallStep;
import app.installer.PermStatus;
import app.installer.UiState;

import com.paopao.installer.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;

import standin.AdbDaemon;
import standin.ReleaseServer;
import standin.Screen;

@RunWith(RobolectricTestRunner.class)
public class InstallFlowTest {
    AdbDaemon daemon;
    ReleaseServer server;

    @Before
    public void startTheUnit() throws Exception {
        daemon = new AdbDaemon(Device.scratch());
        server = new ReleaseServer(Device.release(120));
    }

    @After
    public void stopTheUnit() throws Exception {
        daemon.close();
        server.close();
    }

    @Test
    public void startInstallsTheReleaseGrantsItsPermissionsAndShowsTheFinishPage() throws Exception {
        MainActivity activity = Device.launch();
        Device.tapAndSettle(activity, "开始安装");
        List<String> texts = Screen.texts(activity);
        assertTrue(texts.toString(), texts.contains("8295 公签版 1.120 已装好"));
        assertTrue(texts.contains("定位、麦克风、存储等 5/5 项"));
        assertTrue(texts.contains("[打开跑跑桌面]"));
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        assertEquals(120, pm.getPackageInfo(Device.TARGET, 0).getLongVersionCode());
        assertEquals(PackageManager.PERMISSION_GRANTED, pm.checkPermission(Manifest.permission.RECORD_AUDIO, Device.TARGET));
        assertTrue(Device.state(activity).perms.stream().allMatch(g -> ((app.installer.PermGroup) g).status == PermStatus.Done));
        assertEquals(0, new File(daemon.scratch, "data/local/tmp").list().length);
    }

    @Test
    public void afterAFailureTheSameButtonRetriesTheFailedStep() throws Exception {
        server.failOnce("latest.json", 500);
        MainActivity activity = Device.launch();
        Device.tapAndSettle(activity, "开始安装");
        UiState failed = Device.state(activity);
        assertEquals(InstallStep.Download, failed.step);
        assertEquals("查询最新版本失败（HTTP 500）", failed.error);
        assertTrue(Screen.texts(activity).contains("查询最新版本失败（HTTP 500）"));
        Device.tapAndSettle(activity, "重试这一步");
        assertEquals(InstallStep.Done, Device.state(activity).step);
    }

    @Test
    public void anInstalledReleaseAtTheSameVersionSkipsDownloadAndInstall() throws Exception {
        Device.installTarget(120, Manifest.permission.RECORD_AUDIO);
        MainActivity activity = Device.launch();
        Device.tapAndSettle(activity, "开始安装");
        UiState state = Device.state(activity);
        assertEquals(InstallStep.Done, state.step);
        assertEquals(PermStatus.Skipped, state.statuses.get(InstallStep.Download));
        assertEquals(PermStatus.Skipped, state.statuses.get(InstallStep.Install));
        assertEquals("已是最新版 1.120，无需下载", state.details.get(InstallStep.Download));
    }

    @Test
    public void cancelStopsTheRunClosesTheClientAndLeavesTheScreenIdle() throws Exception {
        daemon.close();
        // A unit whose ADB accepts the connection and never answers keeps Connect running.
        try (ServerSocket silent = new ServerSocket()) {
            silent.setReuseAddress(true);
            silent.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 5555));
            MainActivity activity = Device.launch();
            assertTrue(Screen.tap(activity, "开始安装"));
            assertTrue(Screen.waitFor(() -> Device.state(activity).statuses.get(InstallStep.Connect) == PermStatus.Running
                    && Screen.button(activity, "取消") != null, 30));
            assertTrue(Screen.tap(activity, "取消"));
            assertTrue(activity.getViewModel().getJob().isCancelled());
            assertNull(activity.getViewModel().adbClient);
            assertTrue(Screen.waitFor(() -> activity.getViewModel().getJob().isCompleted(), 10));
            // What the cancelled run reports as the closed client fails it doesn't reach the screen.
            Screen.waitFor(() -> Device.state(activity).error == null, 5);
            assertNull(Device.state(activity).error);
            assertEquals(PermStatus.Pending, Device.state(activity).statuses.get(InstallStep.Connect));
            Screen.idle();
            assertFalse(Device.state(activity).running);
            List<String> texts = Screen.texts(activity);
            assertFalse(texts.toString(), texts.contains("(loading)") || texts.contains("[取消]"));
        }
    }

    @Test
    public void recheckRunsTheGrantStepAgainAndShowsTheGroups() throws Exception {
        Device.installTarget(120, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Device.launch();
        // With the unit's ADB off the recheck fails; once it is on, the next recheck connects again.
        daemon.close();
        Device.tapAndSettle(activity, "重新检查权限");
        assertTrue(Device.state(activity).error, Device.state(activity).error.startsWith("没连上本机调试"));
        daemon = new AdbDaemon(Device.scratch());
        Device.tapAndSettle(activity, "重新检查权限");
        UiState state = Device.state(activity);
        assertEquals(PermStatus.Done, state.statuses.get(InstallStep.Grant));
        assertEquals(6, state.perms.size());
        assertTrue(Screen.texts(activity).contains("定位、麦克风、存储等 1/1 项"));
    }
}
