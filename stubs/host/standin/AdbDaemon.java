// Stand-in for the head unit's own ADB daemon (a device): listens on 127.0.0.1:5555 and speaks the
// ADB transport (CNXN, AUTH with token / RSA signature / public key, OPEN, OKAY, WRTE, CLSE). The
// shell: service runs the command shapes the installer sends, and its programs act on the Android
// host, which is Robolectric here; the sync: service stores pushed files in a scratch folder that
// stands for the device's paths.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.PowerManager;
import android.os.UserHandle;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import jdk.net.ExtendedSocketOptions;

public final class AdbDaemon implements Closeable {
    static final int CNXN = 0x4e584e43, AUTH = 0x48545541, OPEN = 0x4e45504f, OKAY = 0x59414b4f, CLSE = 0x45534c43,
            WRTE = 0x45545257;
    public static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    // SHA-1 DigestInfo prefix: a signature is this prefix and the token, signed with PKCS#1 padding.
    static final byte[] DIGEST_INFO = {48, 33, 48, 9, 6, 5, 43, 14, 3, 2, 26, 5, 0, 4, 20};

    public final File scratch;
    /** The keys the person at the unit allowed, one entry for each time it was asked. */
    public final List<PublicKey> knownKeys = new ArrayList<>();
    final ServerSocket server;
    final Thread accept;
    final Application app = RuntimeEnvironment.getApplication();
    final PackageManager pm = app.getPackageManager();

    /** Listens on 127.0.0.1:5555; pushed files go below scratch. Loads the framework's permissions once. */
    public AdbDaemon(File scratch) throws IOException {
        this.scratch = scratch;
        PackageInfo framework = pm.getPackageArchiveInfo(FRAMEWORK, PackageManager.GET_PERMISSIONS);
        for (PermissionInfo permission : framework.permissions) {
            shadowOf(pm).addPermissionInfo(permission);
        }
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), 5555));
        accept = new Thread(this::acceptLoop, "adb-daemon");
        accept.setDaemon(true);
        accept.start();
    }

    @Override
    public void close() throws IOException {
        server.close();
        try {
            // The port is free once the accepting thread has let go of it.
            accept.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread connection = new Thread(() -> serve(socket), "adb-connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    static final class Message {
        final int command, arg0, arg1;
        final byte[] payload;

        Message(int command, int arg0, int arg1, byte[] payload) {
            this.command = command;
            this.arg0 = arg0;
            this.arg1 = arg1;
            this.payload = payload;
        }
    }

    static Message read(DataInputStream in) throws IOException {
        byte[] header = new byte[24];
        in.readFully(header);
        ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        int command = b.getInt(), arg0 = b.getInt(), arg1 = b.getInt(), length = b.getInt(), checksum = b.getInt();
        if (b.getInt() != ~command || length < 0 || length > 1024 * 1024) {
            throw new IOException("bad ADB header");
        }
        byte[] payload = new byte[length];
        in.readFully(payload);
        int sum = 0;
        for (byte value : payload) {
            sum += value & 0xff;
        }
        if (sum != checksum) {
            throw new IOException("bad ADB checksum");
        }
        return new Message(command, arg0, arg1, payload);
    }

    static void send(OutputStream out, int command, int arg0, int arg1, byte[] payload) throws IOException {
        int sum = 0;
        for (byte value : payload) {
            sum += value & 0xff;
        }
        out.write(ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putInt(command).putInt(arg0).putInt(arg1)
                .putInt(payload.length).putInt(sum).putInt(~command).array());
        out.write(payload);
        out.flush();
    }

    void serve(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] token = new byte[20];
            int nextId = 1;
            Map<Integer, ByteArrayOutputStream> syncStreams = new HashMap<>();
            socket.setTcpNoDelay(true);
            while (true) {
                // Acknowledges at once, so a host that writes a header and its payload apart is not held back.
                if (socket.supportedOptions().contains(ExtendedSocketOptions.TCP_QUICKACK)) {
                    socket.setOption(ExtendedSocketOptions.TCP_QUICKACK, true);
                }
                Message m = read(in);
                if (m.command == CNXN) {
                    new SecureRandom().nextBytes(token);
                    send(out, AUTH, 1, 0, token);
                } else if (m.command == AUTH && m.arg0 == 2) {
                    if (signedByKnownKey(token, m.payload)) {
                        // The banner always carries version 0x01000000 and a 4096-byte payload
                        // limit, whatever the host's CNXN offered; the real daemon takes the
                        // host's offered limit into account.
                        send(out, CNXN, 0x01000000, 4096, "device::ro.product.name=headunit;\0".getBytes(StandardCharsets.UTF_8));
                    } else {
                        new SecureRandom().nextBytes(token);
                        send(out, AUTH, 1, 0, token);
                    }
                } else if (m.command == AUTH && m.arg0 == 3) {
                    // The person at the unit taps "always allow": the key is remembered.
                    synchronized (knownKeys) {
                        knownKeys.add(parsePublicKey(m.payload));
                    }
                    send(out, CNXN, 0x01000000, 4096, "device::ro.product.name=headunit;\0".getBytes(StandardCharsets.UTF_8));
                } else if (m.command == OPEN) {
                    int id = nextId++;
                    String service = new String(m.payload, StandardCharsets.UTF_8).replace("\0", "");
                    send(out, OKAY, id, m.arg0, new byte[0]);
                    if (service.startsWith("shell:")) {
                        byte[] output = new Shell().run(service.substring(6)).getBytes(StandardCharsets.UTF_8);
                        for (int offset = 0; offset < output.length; offset += 4096) {
                            send(out, WRTE, id, m.arg0, Arrays.copyOfRange(output, offset, Math.min(output.length, offset + 4096)));
                            // Any message read here counts as the acknowledgement of the WRTE; it
                            // is not checked to be the OKAY the real daemon waits for.
                            read(in);
                        }
                        send(out, CLSE, id, m.arg0, new byte[0]);
                    } else if (service.startsWith("sync:")) {
                        syncStreams.put(id, new ByteArrayOutputStream());
                    } else {
                        send(out, CLSE, id, m.arg0, new byte[0]);
                    }
                } else if (m.command == WRTE && syncStreams.containsKey(m.arg1)) {
                    send(out, OKAY, m.arg1, m.arg0, new byte[0]);
                    ByteArrayOutputStream buffer = syncStreams.get(m.arg1);
                    buffer.write(m.payload);
                    byte[] reply = sync(buffer);
                    if (reply != null) {
                        send(out, WRTE, m.arg1, m.arg0, reply);
                    }
                } else if (m.command == CLSE && syncStreams.remove(m.arg1) != null) {
                    send(out, CLSE, m.arg1, m.arg0, new byte[0]);
                }
            }
        } catch (IOException | RuntimeException disconnected) {
            // The host hung up, or sent what a daemon would drop the connection for.
        }
    }

    boolean signedByKnownKey(byte[] token, byte[] signature) {
        synchronized (knownKeys) {
            for (PublicKey key : knownKeys) {
                try {
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.DECRYPT_MODE, key);
                    byte[] expected = new byte[DIGEST_INFO.length + token.length];
                    System.arraycopy(DIGEST_INFO, 0, expected, 0, DIGEST_INFO.length);
                    System.arraycopy(token, 0, expected, DIGEST_INFO.length, token.length);
                    if (Arrays.equals(cipher.doFinal(signature), expected)) {
                        return true;
                    }
                } catch (Exception notThisKey) {
                    // A signature by another key does not decrypt.
                }
            }
        }
        return false;
    }

    /** Android's public key form, base64: word count, n0inv, modulus and R^2 little-endian, exponent. */
    static PublicKey parsePublicKey(byte[] payload) throws IOException {
        String text = new String(payload, StandardCharsets.UTF_8);
        ByteBuffer raw = ByteBuffer.wrap(Base64.getDecoder().decode(text.substring(0, text.indexOf(' '))))
                .order(ByteOrder.LITTLE_ENDIAN);
        int words = raw.getInt();
        raw.getInt();
        byte[] modulus = new byte[words * 4];
        raw.get(modulus);
        raw.position(raw.position() + words * 4);
        int exponent = raw.getInt();
        byte[] bigEndian = new byte[modulus.length + 1];
        for (int i = 0; i < modulus.length; i++) {
            bigEndian[bigEndian.length - 1 - i] = modulus[i];
        }
        try {
            return KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(bigEndian), BigInteger.valueOf(exponent)));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    File local(String devicePath) {
        return new File(scratch, devicePath);
    }

    String path;
    ByteArrayOutputStream data;

    /** Consumes the whole sync frames in buffer: SEND, DATA, DONE (answered OKAY or FAIL), QUIT. */
    byte[] sync(ByteArrayOutputStream buffer) throws IOException {
        byte[] reply = null;
        while (true) {
            byte[] bytes = buffer.toByteArray();
            if (bytes.length < 8) {
                return reply;
            }
            ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            String id = new String(bytes, 0, 4, StandardCharsets.US_ASCII);
            b.position(4);
            int length = b.getInt();
            int frame = id.equals("DONE") ? 8 : 8 + length;
            if (bytes.length < frame) {
                return reply;
            }
            if (id.equals("SEND")) {
                String spec = new String(bytes, 8, length, StandardCharsets.UTF_8);
                // The file mode after the last comma is dropped; the real daemon applies it to the
                // written file.
                path = spec.substring(0, spec.lastIndexOf(','));
                data = new ByteArrayOutputStream();
            } else if (id.equals("DATA")) {
                data.write(bytes, 8, length);
            } else if (id.equals("DONE")) {
                // The mtime that DONE carries in its length field is ignored, whereas the real
                // daemon sets it on the file; a failed write throws and drops the whole connection
                // instead of answering FAIL.
                File file = local(path);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), data.toByteArray());
                reply = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                        .put("OKAY".getBytes(StandardCharsets.US_ASCII)).putInt(0).array();
            }
            // Frames with any other id, QUIT included, are discarded without a reply and the
            // stream stays open, whereas the real daemon ends the sync session on QUIT.
            buffer.reset();
            buffer.write(bytes, frame, bytes.length - frame);
        }
    }

    /** A result of one program: exit code, standard output, standard error. */
    static final class Result {
        final int code;
        final String out, err;

        Result(int code, String out, String err) {
            this.code = code;
            this.out = out;
            this.err = err;
        }
    }

    /**
     * The device shell for the command shapes the installer sends: ';'-separated commands, pipes,
     * `>/dev/null 2>&1` and `2>&1`, $(...), $? and $name, name=value, single quotes.
     */
    final class Shell {
        final Map<String, String> variables = new HashMap<>();
        int status;

        String run(String script) {
            StringBuilder output = new StringBuilder();
            // The script is split at every ';', even inside quotes or $(...), which sh would not
            // do.
            for (String command : script.split(";")) {
                if (!command.isBlank()) {
                    output.append(command(command.trim()));
                }
            }
            return output.toString();
        }

        String command(String command) {
            Matcher assignment = Pattern.compile("(\\w+)=(\\S*)").matcher(command);
            if (assignment.matches()) {
                variables.put(assignment.group(1), expand(assignment.group(2)));
                return "";
            }
            boolean quiet = command.endsWith(">/dev/null 2>&1");
            if (quiet) {
                command = command.substring(0, command.length() - ">/dev/null 2>&1".length());
            }
            Result result = new Result(0, "", "");
            for (String stage : command.split("\\|(?![^(]*\\))")) {
                String text = stage.trim();
                boolean merge = text.endsWith("2>&1");
                if (merge) {
                    text = text.substring(0, text.length() - 4);
                }
                result = program(words(expand(text)), result.out);
                if (merge) {
                    result = new Result(result.code, result.out + result.err, "");
                }
            }
            status = result.code;
            return quiet ? "" : result.out + result.err;
        }

        String expand(String text) {
            Matcher substitution = Pattern.compile("\\$\\(([^)]*)\\)").matcher(text);
            StringBuilder out = new StringBuilder();
            while (substitution.find()) {
                // Each $(...) runs in a fresh Shell, so it sees none of the outer variables or $?,
                // unlike sh, whose command substitution inherits them.
                String inner = new Shell().run(substitution.group(1)).replaceAll("\\n+$", "");
                substitution.appendReplacement(out, Matcher.quoteReplacement(inner));
            }
            substitution.appendTail(out);
            Matcher variable = Pattern.compile("\\$(\\?|\\w+)").matcher(out.toString());
            StringBuilder expanded = new StringBuilder();
            while (variable.find()) {
                String name = variable.group(1);
                variable.appendReplacement(expanded, Matcher.quoteReplacement(
                        name.equals("?") ? String.valueOf(status) : variables.getOrDefault(name, "")));
            }
            return variable.appendTail(expanded).toString();
        }

        List<String> words(String text) {
            List<String> words = new ArrayList<>();
            Matcher word = Pattern.compile("'([^']*)'|(\\S+)").matcher(text);
            while (word.find()) {
                words.add(word.group(1) != null ? word.group(1) : word.group(2));
            }
            return words;
        }

        Result program(List<String> args, String stdin) {
            String name = args.get(0);
            try {
                switch (name) {
                    case "echo":
                        return new Result(0, String.join(" ", args.subList(1, args.size())) + "\n", "");
                    case "tr":
                        // The whole first string is replaced by the second, whereas real tr maps
                        // characters one by one by position.
                        return new Result(0, stdin.replace(unescape(args.get(1)), unescape(args.get(2))), "");
                    case "grep":
                        // The last word is matched as a plain substring, not a regular expression,
                        // and only the first matching line is printed, whereas real grep prints
                        // every matching line.
                        for (String line : stdin.split("\n")) {
                            if (line.contains(args.get(args.size() - 1))) {
                                return new Result(0, line + "\n", "");
                            }
                        }
                        return new Result(1, "", "");
                    case "pm":
                        return pm(args);
                    case "appops":
                        return appops(args);
                    case "dumpsys":
                        return dumpsys(args);
                    case "toybox":
                        // Any toybox call computes SHA-256 of its third word, whatever applet it
                        // names; real toybox runs the applet named by its first argument.
                        return sha256sum(args.get(2));
                    case "rm":
                        // The exit code is 0 whether or not anything was deleted; real rm without
                        // -f reports an error for a missing file.
                        local(args.get(args.size() - 1)).delete();
                        return new Result(0, "", "");
                    default:
                        return new Result(127, "", "/system/bin/sh: " + name + ": inaccessible or not found\n");
                }
            } catch (Exception e) {
                return new Result(255, "", "Exception occurred while executing '" + args.get(1) + "':\n" + e + "\n");
            }
        }

        String unescape(String text) {
            return text.replace("\\n", "\n");
        }

        Result sha256sum(String path) throws Exception {
            File file = local(path);
            if (!file.exists()) {
                return new Result(1, "", "sha256sum: " + path + ": No such file or directory\n");
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return new Result(0, hex + "  " + path + "\n", "");
        }

        PackageInfo installed(String pkg) {
            try {
                return pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        Result pm(List<String> args) throws Exception {
            String pkg = args.get(args.size() - 1);
            switch (args.get(1)) {
                case "grant": {
                    // pm grant --user U PKG PERMISSION: a runtime or development permission the package requests.
                    pkg = args.get(4);
                    String permission = args.get(5);
                    PackageInfo info = installed(pkg);
                    if (info == null) {
                        throw new IllegalArgumentException("Unknown package: " + pkg);
                    }
                    if (info.requestedPermissions == null || !Arrays.asList(info.requestedPermissions).contains(permission)) {
                        throw new SecurityException("Package " + pkg + " has not requested permission " + permission);
                    }
                    PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                    if (permissionInfo.getProtection() != PermissionInfo.PROTECTION_DANGEROUS
                            && (permissionInfo.getProtectionFlags() & PermissionInfo.PROTECTION_FLAG_DEVELOPMENT) == 0) {
                        throw new SecurityException("Permission " + permission + " requested by " + pkg
                                + " is not a changeable permission type");
                    }
                    pm.grantRuntimePermission(pkg, permission, UserHandle.of(Integer.parseInt(args.get(3))));
                    if (pkg.equals(app.getPackageName())) {
                        shadowOf(app).grantPermissions(permission);
                    }
                    return new Result(0, "", "");
                }
                case "install":
                    return install(local(pkg));
                case "path": {
                    PackageInfo info = installed(pkg);
                    return info == null ? new Result(1, "", "")
                            : new Result(0, "package:" + info.applicationInfo.sourceDir + "\n", "");
                }
                default:
                    return new Result(1, "", "Unknown command: " + args.get(1) + "\n");
            }
        }

        /** pm install -r: parses the pushed APK, refuses a downgrade, installs it with its launcher activity. */
        Result install(File apk) throws Exception {
            PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_PERMISSIONS);
            if (info == null) {
                return new Result(1, "", "Failure [INSTALL_PARSE_FAILED_NOT_APK: Failed to parse " + apk.getName() + "]\n");
            }
            PackageInfo old = installed(info.packageName);
            if (old != null && old.getLongVersionCode() > info.getLongVersionCode()) {
                return new Result(1, "", "Failure [INSTALL_FAILED_VERSION_DOWNGRADE: Downgrade detected: Update version code "
                        + info.getLongVersionCode() + " is older than current " + old.getLongVersionCode() + "]\n");
            }
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.sourceDir = "/data/app/" + info.packageName + "/base.apk";
            if (info.requestedPermissions != null) {
                info.requestedPermissionsFlags = new int[info.requestedPermissions.length];
                // Runtime grants survive an update, as on a device.
                for (int i = 0; i < info.requestedPermissions.length; i++) {
                    if (old != null && pm.checkPermission(info.requestedPermissions[i], old.packageName)
                            == PackageManager.PERMISSION_GRANTED) {
                        info.requestedPermissionsFlags[i] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
                    }
                }
            }
            shadowOf(pm).installPackage(info);
            Matcher launcher = Pattern.compile("launchable-activity: name='([^']+)'").matcher(new String(
                    new ProcessBuilder("aapt", "dump", "badging", apk.getPath()).start().getInputStream().readAllBytes(),
                    StandardCharsets.UTF_8));
            if (launcher.find()) {
                ComponentName component = new ComponentName(info.packageName, launcher.group(1));
                shadowOf(pm).addActivityIfNotPresent(component);
                IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_LAUNCHER);
                shadowOf(pm).addIntentFilterForActivity(component, filter);
            }
            return new Result(0, "Performing Streamed Install\nSuccess\n", "");
        }

        Result appops(List<String> args) throws Exception {
            // appops set|get --user U PKG OP [MODE]
            String pkg = args.get(4);
            int op = AppOpsManager.strDebugOpToOp(args.get(5));
            PackageInfo info = installed(pkg);
            if (info == null) {
                throw new IllegalArgumentException("Unknown package: " + pkg);
            }
            AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
            int uid = info.applicationInfo.uid;
            if (args.get(1).equals("set")) {
                List<String> modes = Arrays.asList("allow", "ignore", "deny", "default", "foreground");
                appOps.setMode(op, uid, pkg, modes.indexOf(args.get(6)));
                return new Result(0, "", "");
            }
            int mode = appOps.unsafeCheckOpRawNoThrow(AppOpsManager.opToPublicName(op), uid, pkg);
            return new Result(0, mode == AppOpsManager.opToDefaultMode(op) ? "No operations.\n"
                    : args.get(5) + ": " + AppOpsManager.modeToName(mode) + "\n", "");
        }

        Result dumpsys(List<String> args) {
            if (args.get(1).equals("deviceidle")) {
                String pkg = args.get(3).substring(1);
                if (installed(pkg) == null) {
                    return new Result(0, "Package not found: " + pkg + "\n", "");
                }
                shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(pkg, true);
                return new Result(0, "Added: " + pkg + "\n", "");
            }
            PackageInfo info = installed(args.get(2));
            return info == null ? new Result(0, "Unable to find package: " + args.get(2) + "\n", "")
                    : new Result(0, "Packages:\n  Package [" + info.packageName + "]\n    versionCode="
                            + info.getLongVersionCode() + " minSdk=" + info.applicationInfo.minSdkVersion + " targetSdk="
                            + info.applicationInfo.targetSdkVersion + "\n    versionName=" + info.versionName + "\n", "");
        }
    }
}
