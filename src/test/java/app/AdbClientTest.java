package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.adb.AdbClient;
import app.installer.InstallUtils;
import app.installer.InstallerViewModel;
import app.installer.ProgressReporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import standin.AdbDaemon;

/** The ADB transport as the unit's daemon sees it: the RSA handshake, shell streams and sync pushes. */
@RunWith(RobolectricTestRunner.class)
public class AdbClientTest {
    AdbDaemon daemon;
    InstallerViewModel viewModel;
    File key;

    @Before
    public void startTheUnit() throws Exception {
        daemon = new AdbDaemon(Device.scratch());
        viewModel = new InstallerViewModel(RuntimeEnvironment.getApplication());
        key = new File(Device.scratch(), "adb-key.pk8");
    }

    @After
    public void stopTheUnit() throws Exception {
        daemon.close();
    }

    AdbClient connect() throws Exception {
        AdbClient client = new AdbClient(key, new ProgressReporter(viewModel));
        client.connect();
        return client;
    }

    @Test
    public void anUnknownKeyIsOfferedOnceThenItsSignatureIsAccepted() throws Exception {
        connect().close();
        assertEquals(1, daemon.knownKeys.size());
        connect().close();
        assertEquals(1, daemon.knownKeys.size());
    }

    @Test
    public void shellOutputSpanningSeveralWritesIsCollectedWhole() throws Exception {
        String line = "x".repeat(9000);
        try (AdbClient client = connect()) {
            assertEquals(line + "\n__R__=0\n", client.shell("echo " + line + "; code=$?; echo __R__=$code", 10));
            assertEquals("sh-done\n", client.shell("echo sh-done", 10));
        }
    }

    @Test
    public void aPushArrivesWholeWithItsSha256AndReportsProgress() throws Exception {
        byte[] data = new byte[300_000];
        new Random(7).nextBytes(data);
        File source = new File(Device.scratch(), "big.apk");
        Files.write(source.toPath(), data);
        try (AdbClient client = connect()) {
            String sha = client.pushFile(source, "/data/local/tmp/big.apk", new ProgressReporter(viewModel));
            assertEquals(InstallUtils.sha256Hex(source), sha);
            assertArrayEquals(data, Files.readAllBytes(new File(daemon.scratch, "data/local/tmp/big.apk").toPath()));
            assertEquals("已传输 0.3 / 0.3 MB", viewModel.uiState.getValue().progressLabel);
            assertEquals(sha + "  /data/local/tmp/big.apk\n", client.shell("toybox sha256sum /data/local/tmp/big.apk", 10));
        }
    }
}
