/*
 * Runs one ADB "sync" service stream over a shared AdbClient and turns its OPEN, OKAY, WRITE and
 * CLOSE messages into byte reads and writes. Every incoming message passes through readMessage,
 * which checks both stream ids, buffers and acknowledges WRITE payloads, and records CLOSE. read
 * drains that buffer and write sends chunks, each waiting on readMessage for more input.
 */
package app.adb;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;

public final class AdbStream {

    public final AdbClient connection;
    public final int localId;
    public final int remoteId;
    /**
     * A raw deque of boxed Byte values holding received data that read has not yet taken.
     */
    public final ArrayDeque queue;
    public boolean closed;
    public boolean closeRequested;

    public AdbStream(AdbClient connection) throws IOException {
        this.connection = connection;
        // Takes the connection's next id and advances its shared counter, so streams on one
        // connection get distinct local ids.
        localId = connection.nextStreamId++;
        queue = new ArrayDeque();

        connection.sendMessage(
            AdbClient.OPEN,
            localId,
            0,
            "sync:\0".getBytes(StandardCharsets.UTF_8)
        );

        AdbMessage message = connection.readReply(localId);

        // The OKAY must echo our local id in arg1. Its arg0 becomes remoteId, which readMessage
        // checks on every later message.
        if (
            message.command != AdbClient.OKAY ||
            message.arg1 != localId
        ) {
            throw new IOException("无法打开 ADB 文件传输服务");
        }

        remoteId = message.arg0;
    }

    public AdbMessage readMessage() throws IOException {
        AdbMessage message = connection.readReply(localId);

        if (message.arg0 != remoteId || message.arg1 != localId) {
            throw new IOException("ADB 文件流编号不匹配");
        }

        if (message.command == AdbClient.WRITE) {
            // Refuses a payload that would push the buffered bytes past 65536. For example, 65000
            // bytes already queued plus a 1000-byte payload fails.
            if (queue.size() + ((byte[]) message.payload).length > 65536) {
                throw new IOException("ADB 文件响应过长");
            }

            for (byte b : (byte[]) message.payload) {
                queue.add(b);
            }

            connection.sendMessage(
                AdbClient.OKAY,
                localId,
                remoteId,
                new byte[0]
            );
        } else if (message.command == AdbClient.CLOSE) {
            closed = true;

            // Echoes CLOSE only when the peer started the shutdown. If close() already sent one,
            // no second CLOSE is sent.
            if (!closeRequested) {
                connection.sendMessage(
                    AdbClient.CLOSE,
                    localId,
                    remoteId,
                    new byte[0]
                );
            }
        }

        return message;
    }

    public void close() throws IOException {
        if (closed) {
            return;
        }

        // Set before sending so the peer's answering CLOSE is not echoed. The loop then keeps
        // queueing and acknowledging data until that CLOSE arrives.
        closeRequested = true;
        connection.sendMessage(
            AdbClient.CLOSE,
            localId,
            remoteId,
            new byte[0]
        );

        while (!closed) {
            readMessage();
        }
    }

    /**
     * Returns exactly length bytes. It fails if the stream closes first, for example when 8 are
     * requested and only 5 arrive.
     */
    public byte[] read(int length) throws IOException {
        byte[] result = new byte[length];

        // A length of 0 returns an empty array without reading any message.
        for (int index = 0; index < length; index++) {
            while (queue.isEmpty()) {
                if (closed) {
                    throw new IOException("ADB 文件响应不完整");
                }

                readMessage();
            }

            result[index] = (Byte) queue.remove();
        }

        return result;
    }

    public void write(byte[] array) throws IOException {
        for (int index = 0; index < array.length; ) {
            if (closed) {
                throw new IOException("ADB 文件传输提前关闭");
            }

            // Chunks are at most 4096 bytes, so 10000 bytes go out as 4096, 4096 and 1808, each
            // only after the previous chunk's OKAY.
            byte[] subarray = Arrays.copyOfRange(
                array,
                index,
                Math.min(array.length, index + 4096)
            );

            connection.sendMessage(
                AdbClient.WRITE,
                localId,
                remoteId,
                subarray
            );

            // Wait for the chunk to be acknowledged; incoming writes are queued meanwhile.
            while (true) {
                int command = readMessage().command;

                if (command == AdbClient.OKAY) {
                    index += subarray.length;
                    break;
                } else if (closed) {
                    throw new IOException("ADB 文件传输提前关闭");
                }

                // Any command other than OKAY, CLOSE or WRITE ends the transfer.
                if (command != AdbClient.WRITE) {
                    throw new IOException("ADB 文件传输响应不兼容");
                }
            }
        }
    }
}
