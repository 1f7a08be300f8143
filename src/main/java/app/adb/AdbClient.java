package app.adb;

import app.installer.ProgressReporter;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class AdbClient implements Closeable {
    private static final int CONNECT = 0x4e584e43;
    private static final int AUTH = 0x48545541;
    static final int OPEN = 0x4e45504f;
    static final int OKAY = 0x59414b4f;
    static final int CLOSE = 0x45534c43;
    static final int WRITE = 0x45545257;
    private static final int AUTH_TOKEN = 1;
    private static final int AUTH_SIGNATURE = 2;
    private static final int AUTH_RSAPUBLICKEY = 3;
    private static final int MAX_PAYLOAD = 1024 * 1024;
    private static final String BASE64_ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    public static final Object keyLock = new Object();

    public final Socket socket = new Socket();
    public final File keyFile;
    public final ProgressReporter reporter;
    public InputStream input;
    public OutputStream output;
    public int nextStreamId = 1;
    public volatile boolean cancelled;
    public long deadline;

    public AdbClient(File keyFile, ProgressReporter reporter) {
        this.keyFile = keyFile;
        this.reporter = reporter;
    }

    // Converts a big-endian integer to a 256-byte little-endian array.
    public static byte[] toLittleEndian(BigInteger value) {
        byte[] bigEndian = value.toByteArray();
        byte[] result = new byte[256];
        for (int index = 0; index < 256 && index < bigEndian.length; index++) {
            result[index] = bigEndian[bigEndian.length - index - 1];
        }
        return result;
    }

    // Sync protocol frame: 4-byte id, little-endian length, data.
    public static byte[] buildFrame(String id, byte[] data) {
        return ByteBuffer.allocate(data.length + 8).order(ByteOrder.LITTLE_ENDIAN)
                .put(id.getBytes(StandardCharsets.UTF_8))
                .putInt(data.length).put(data).array();
    }

    public final void connect() throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        reporter.reportStatus("正在连接本机 ADB：127.0.0.1:5555…");
        PrivateKey key;
        synchronized (keyLock) {
            key = loadOrGenerateKey();
        }
        if (cancelled) throw new IOException("操作已取消");
        socket.connect(new InetSocketAddress("127.0.0.1", 5555), 5000);
        socket.setSoTimeout(1000);
        input = socket.getInputStream();
        output = socket.getOutputStream();
        deadline = System.nanoTime() + 60_000_000_000L;
        sendMessage(CONNECT, 0x01000000, 4096, "host::\u0000".getBytes(StandardCharsets.UTF_8));
        int attempts = 0;
        while (true) {
            AdbMessage msg = readMessage();
            switch (msg.command) {
                case CONNECT:
                    reporter.reportStatus("本机 ADB 已连接并授权");
                    return;
                case AUTH:
                    if (msg.arg0 == AUTH_TOKEN && ((byte[]) msg.payload).length == 20) {
                        byte[] token = (byte[]) msg.payload;
                        if (attempts == 0) {
                            // Sign the token as a SHA-1 DigestInfo (the token stands in for the hash)
                            byte[] digestInfo = {48, 33, 48, 9, 6, 5, 43, 14, 3, 2, 26, 5, 0, 4, 20};
                            byte[] toSign = new byte[token.length + 15];
                            System.arraycopy(digestInfo, 0, toSign, 0, 15);
                            System.arraycopy(token, 0, toSign, 15, token.length);
                            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                            cipher.init(Cipher.ENCRYPT_MODE, key);
                            sendMessage(AUTH, AUTH_SIGNATURE, 0, cipher.doFinal(toSign));
                            attempts = 1;
                        } else {
                            reporter.reportStatus("等待调试授权：请在车机弹窗中允许\u201c跑跑桌面安装器\u201d连接（勾选\u201c始终允许\u201d）（最多等待 60 秒）…");
                            RSAPrivateCrtKey rsaKey = (RSAPrivateCrtKey) key;
                            BigInteger modulus = rsaKey.getModulus();
                            BigInteger r32 = BigInteger.ONE.shiftLeft(32);
                            // Android public key layout: word count, n0inv, modulus, R^2 mod n, exponent
                            ByteBuffer encoded = ByteBuffer.allocate(524).order(ByteOrder.LITTLE_ENDIAN);
                            encoded.putInt(64).putInt(r32.subtract(modulus.mod(r32).modInverse(r32)).intValue());
                            encoded.put(toLittleEndian(modulus))
                                    .put(toLittleEndian(BigInteger.ONE.shiftLeft(4096).mod(modulus)));
                            encoded.putInt(rsaKey.getPublicExponent().intValue());
                            byte[] raw = encoded.array();
                            StringBuilder base64 = new StringBuilder();
                            for (int offset = 0; offset < raw.length; offset += 3) {
                                int first = raw[offset] & 0xff;
                                int second = offset + 1 < raw.length ? raw[offset + 1] & 0xff : 0;
                                int third = offset + 2 < raw.length ? raw[offset + 2] & 0xff : 0;
                                base64.append(BASE64_ALPHABET.charAt(first >> 2));
                                base64.append(BASE64_ALPHABET.charAt((first & 3) << 4 | second >> 4));
                                base64.append(offset + 1 < raw.length
                                        ? BASE64_ALPHABET.charAt((second & 0xf) << 2 | third >> 6) : '=');
                                base64.append(offset + 2 < raw.length
                                        ? BASE64_ALPHABET.charAt(third & 0x3f) : '=');
                            }
                            sendMessage(AUTH, AUTH_RSAPUBLICKEY, 0,
                                    (base64 + " paopao-installer@localhost\u0000").getBytes(StandardCharsets.UTF_8));
                        }
                        break;
                    }
                    throw new IOException("本机 ADB 握手响应不兼容");
                default:
                    throw new IOException("本机 ADB 握手响应不兼容");
            }
        }
    }

    public final PrivateKey loadOrGenerateKey() throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        if (keyFile.exists()) {
            try (InputStream in = new FileInputStream(keyFile)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                KeyFactory factory = KeyFactory.getInstance("RSA");
                return factory.generatePrivate(new PKCS8EncodedKeySpec(bytes.toByteArray()));
            }
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        PrivateKey key = generator.generateKeyPair().getPrivate();
        File temp = new File(keyFile.getPath() + ".new");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(key.getEncoded());
        }
        if (!temp.renameTo(keyFile)) throw new IOException("无法保存本机 ADB 密钥");
        return key;
    }

    @Override
    public final void close() {
        cancelled = true;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    public final String pushFile(File source, String target, ProgressReporter reporter)
            throws IOException, NoSuchAlgorithmException {
        deadline = System.nanoTime() + 120_000_000_000L;
        AdbStream stream = new AdbStream(this);
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        long bytesWritten = 0;
        long totalBytes = source.length();
        try (InputStream in = new FileInputStream(source)) {
            // 33204 is file mode 0100664
            stream.write(buildFrame("SEND", (target + ",33204").getBytes(StandardCharsets.UTF_8)));
            byte[] data = new byte[65536];
            int count;
            while ((count = in.read(data)) != -1) {
                deadline = System.nanoTime() + 120_000_000_000L;
                digest.update(data, 0, count);
                byte[] chunk = new byte[count];
                System.arraycopy(data, 0, chunk, 0, count);
                stream.write(buildFrame("DATA", chunk));
                bytesWritten += count;
                reporter.reportProgress(bytesWritten, totalBytes);
            }
            stream.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                    .put("DONE".getBytes(StandardCharsets.UTF_8))
                    .putInt((int) (System.currentTimeMillis() / 1000L)).array());
            ByteBuffer response = ByteBuffer.wrap(stream.read(8)).order(ByteOrder.LITTLE_ENDIAN);
            byte[] status = new byte[4];
            response.get(status);
            int length = response.getInt();
            if (length < 0 || length > 65536) throw new IOException("ADB 文件传输响应无效");
            String state = new String(status, StandardCharsets.US_ASCII);
            if (!"OKAY".equals(state)) {
                String message = new String(stream.read(length), StandardCharsets.UTF_8);
                throw new IOException("APK 传输失败：" + message);
            }
            stream.write(buildFrame("QUIT", new byte[0]));
            stream.close();
        } catch (Exception error) {
            try {
                deadline = System.nanoTime() + 5_000_000_000L;
                stream.close();
            } catch (IOException ignored) {
                close();
            }
            throw error;
        }
        StringBuilder result = new StringBuilder();
        for (byte b : digest.digest()) result.append(String.format(Locale.US, "%02x", b & 0xff));
        return result.toString();
    }

    public final byte[] readFully(int length) throws IOException {
        byte[] result = new byte[length];
        int offset = 0;
        while (offset < length) {
            if (cancelled) throw new IOException("操作已取消");
            if (System.nanoTime() > deadline) {
                throw new SocketTimeoutException("ADB 操作超时，请检查连接或调试授权后重试");
            }
            try {
                int count = input.read(result, offset, length - offset);
                if (count == -1) throw new EOFException("本机 ADB 已断开；请确认已允许调试连接");
                offset += count;
            } catch (SocketTimeoutException ignored) {
            }
        }
        return result;
    }

    public final AdbMessage readMessage() throws IOException {
        ByteBuffer header = ByteBuffer.wrap(readFully(24)).order(ByteOrder.LITTLE_ENDIAN);
        int command = header.getInt();
        int arg0 = header.getInt();
        int arg1 = header.getInt();
        int length = header.getInt();
        int checksum = header.getInt();
        int magic = header.getInt();
        if (magic != ~command || length < 0 || length > MAX_PAYLOAD) throw new IOException("ADB 数据包无效");
        byte[] payload = readFully(length);
        int sum = 0;
        for (byte value : payload) sum += value & 0xff;
        if (checksum != sum) throw new IOException("ADB 数据校验失败");
        return new AdbMessage(command, arg0, arg1, payload);
    }

    public final AdbMessage readReply(int expectedRemote) throws IOException {
        while (true) {
            AdbMessage message = readMessage();
            if (message.arg1 == expectedRemote) return message;
            if (message.command != OKAY && message.command != CLOSE) {
                throw new IOException("ADB 收到了其他流的数据");
            }
        }
    }

    public final void sendMessage(int command, int arg0, int arg1, byte[] payload) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer filled = header
                .putInt(command)
                .putInt(arg0)
                .putInt(arg1)
                .putInt(payload.length);
        int sum = 0;
        for (byte value : payload) sum += value & 0xff;
        filled.putInt(sum).putInt(~command);
        output.write(header.array());
        output.write(payload);
        output.flush();
    }

    public final String shell(String command, int timeoutSeconds) throws IOException {
        deadline = timeoutSeconds * 1_000_000_000L + System.nanoTime();
        int localId = nextStreamId;
        nextStreamId = localId + 1;
        sendMessage(OPEN, localId, 0, ("shell:" + command + "\u0000").getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream collected = new ByteArrayOutputStream();
        int remoteId = 0;
        while (true) {
            AdbMessage message = readReply(localId);
            if (message.arg1 != localId) {
                throw new IOException("ADB shell 流编号不匹配");
            }
            int sender = message.arg0;
            if (message.command != OKAY) {
                if (remoteId != 0 && remoteId != sender) {
                    throw new IOException("ADB shell 响应不匹配");
                }
                if (message.command != WRITE) {
                    if (message.command != CLOSE) {
                        throw new IOException("ADB shell 返回了未知响应");
                    }
                    sendMessage(CLOSE, localId, sender, new byte[0]);
                    return new String(collected.toByteArray(), StandardCharsets.UTF_8);
                }
                byte[] payload = (byte[]) message.payload;
                if (collected.size() + payload.length > 65536) {
                    throw new IOException("ADB 命令输出过长");
                }
                collected.write(payload, 0, payload.length);
                sendMessage(OKAY, localId, sender, new byte[0]);
            }
            remoteId = sender;
        }
    }

}
