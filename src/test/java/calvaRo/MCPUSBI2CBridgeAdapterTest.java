/*
 * Exercises MCPUSBI2CBridgeAdapter end to end. Some tests bind an MCP2221Stub and check that bytes
 * written to its memory slave come back through plain, no-stop and repeated-start reads. Others
 * bind a ScriptedDevice, which records every packet sent and answers from a queue, to pin down
 * packet bytes, retry counts and the exact exception messages. onChipAt binds a new stub, so any
 * earlier binding in a test is replaced once it is called.
 */
package calvaRo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.microchip.scf.CommunicationsInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

import mcp2221.MCP2221Stub;

import org.junit.Test;

public class MCPUSBI2CBridgeAdapterTest {

    /**
     * Expected message for each failed call in the unacknowledged-address test, and also for the
     * explicit stop there.
     */
    static final String STOP_RETRY = "StopXfer Transaction Succeeded. Device state reset. Read/Write transaction failed. Please retry.";

    final MCPUSBI2CBridgeAdapter adapter = new MCPUSBI2CBridgeAdapter();

    /** Answers each packet with the next scripted reply; the last one repeats. */
    static class ScriptedDevice implements CommunicationsInterface {
        /**
         * Collects every byte the adapter writes; packetsSent divides its size by 64, so it counts
         * whole packets.
         */
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        final ArrayDeque<byte[]> replies = new ArrayDeque<>();

        ScriptedDevice(byte[]... replies) {
            this.replies.addAll(Arrays.asList(replies));
        }

        public OutputStream getOutputStream() {
            return sent;
        }

        public InputStream getInputStream() {
            return new InputStream() {
                public int read() {
                    return -1;
                }

                public int read(byte[] b) {
                    // Polling only while more than one reply is queued keeps the last reply in
                    // place, so it is returned forever; the busy test relies on this to run out
                    // its retry budget. A zero-length reply makes this read return 0.
                    byte[] reply = replies.size() > 1 ? replies.poll() : replies.peek();
                    System.arraycopy(reply, 0, b, 0, reply.length);
                    return reply.length;
                }
            };
        }

        int packetsSent() {
            return sent.size() / 64;
        }
    }

    /**
     * Builds a 64-byte reply whose leading bytes are the arguments and the rest zero; reply(0x90,
     * 0x01) echoes the write command with byte 1 set, which the stub uses to report busy.
     */
    static byte[] reply(int... head) {
        byte[] packet = new byte[64];
        for (int i = 0; i < head.length; i++) {
            packet[i] = (byte) head[i];
        }
        return packet;
    }

    MCPUSBI2CBridgeAdapter onChipAt(int address) {
        adapter.aetLowerLevelCommunicationsInterface(new MCP2221Stub());
        adapter.setI2CAddress((byte) address);
        return adapter;
    }

    @Test
    public void writtenBytesAreReadBack() throws IOException {
        onChipAt(0xA0);
        assertEquals((byte) 0xA0, adapter.getI2CAddress());
        // 0x10 is the slave's memory pointer, so 1, 2, 3 land at 0x10..0x12; the next one-byte
        // write only resets the pointer to 0x10, so the read returns those three.
        assertEquals(0, adapter.WriteI2cData(new byte[] {0x10, 1, 2, 3}, 100));
        assertEquals(0, adapter.WriteI2cData(new byte[] {0x10}, 100));
        byte[] data = new byte[3];
        assertEquals(3, adapter.ReadI2cData(data, 100));
        assertArrayEquals(new byte[] {1, 2, 3}, data);
    }

    @Test
    public void writeNoStopThenRepeatedStartReadThenReadOn() throws IOException {
        onChipAt(0xA0).WriteI2cData(new byte[] {0x20, 4, 5, 6}, 100);
        assertEquals(0, adapter.WriteI2cDataNoStop(new byte[] {0x20}, 100));
        byte[] data = new byte[2];
        // Bytes 4, 5, 6 sit at 0x20..0x22; the repeated-start read takes 4 and 5, leaving the
        // pointer at 0x22, so the read on gets 6 and the still-zero byte at 0x23.
        assertEquals(2, adapter.RepeatReadI2cData(data, 100));
        assertArrayEquals(new byte[] {4, 5}, data);
        assertEquals(2, adapter.ReadI2cData(data, 100));
        assertArrayEquals(new byte[] {6, 0}, data);
    }

    @Test
    public void unacknowledgedAddressIsStoppedAndTheCallerToldToRetry() throws IOException {
        // 0xA2 is not the stub's slave, so the first transfer leaves its engine in state 0x25 and
        // every transfer fails until a cancel.
        onChipAt(0xA2);
        assertEquals(STOP_RETRY, assertThrows(IOException.class, () -> adapter.WriteI2cData(new byte[] {0, 1}, 100)).getMessage());
        assertEquals(STOP_RETRY, assertThrows(IOException.class, () -> adapter.ReadI2cData(new byte[1], 100)).getMessage());
        assertEquals(STOP_RETRY, assertThrows(IOException.class, () -> adapter.RepeatReadI2cData(new byte[1], 100)).getMessage());
        // each cancel freed the engine, so the slave at 0xA0 answers at once
        adapter.setI2CAddress((byte) 0xA0);
        assertEquals(0, adapter.WriteI2cDataNoStop(new byte[] {0}, 100));
        // The stop reports the same message even though the stub's engine is at 0 here.
        assertEquals(STOP_RETRY, assertThrows(IOException.class, () -> adapter.StopI2cDataTransfer(100)).getMessage());
    }

    @Test
    public void bindingReplacesTheLowerLevelInterface() throws IOException {
        ScriptedDevice first = new ScriptedDevice(reply(0x90));
        adapter.aetLowerLevelCommunicationsInterface(first);
        assertEquals(0, onChipAt(0xA0).WriteI2cData(new byte[] {0}, 100));
        // The first device sees no packets because onChipAt rebinds the adapter to a stub.
        assertEquals(0, first.packetsSent());
    }

    @Test
    public void setBitrateSendsTheClockDivider() throws IOException {
        ScriptedDevice device = new ScriptedDevice(reply(0x10, 0x00));
        adapter.aetLowerLevelCommunicationsInterface(device);
        assertEquals(0, adapter.setBitrate(100000));
        byte[] packet = device.sent.toByteArray();
        assertEquals(64, packet.length);
        // Expected packet for 100000: command 0x10, byte 3 set to 0x20 and byte 4 to 117.
        assertArrayEquals(new byte[] {0x10, 0, 0, 0x20, 117}, Arrays.copyOf(packet, 5));

        adapter.aetLowerLevelCommunicationsInterface(new ScriptedDevice(reply(0x10, 0x01)));
        // A nonzero byte 1 in the 0x10 reply makes setBitrate fail.
        assertEquals("setBitrate Transaction Failed", assertThrows(IOException.class, () -> adapter.setBitrate(100000)).getMessage());
    }

    @Test
    public void busyRepliesAreRetriedUntilTheBudgetEnds() {
        // a short reply, a wrong echo, then busy: all count against the budget of 5
        ScriptedDevice device = new ScriptedDevice(new byte[10], reply(0x10), reply(0x90, 0x01));
        adapter.aetLowerLevelCommunicationsInterface(device);
        assertEquals("WriteI2CData Transaction Failed", assertThrows(IOException.class, () -> adapter.WriteI2cData(new byte[] {0}, 100)).getMessage());
        assertEquals(5, device.packetsSent());

        device = new ScriptedDevice(reply(0x91, 0x01));
        adapter.aetLowerLevelCommunicationsInterface(device);
        assertEquals("ReadI2CData Transaction Failed", assertThrows(IOException.class, () -> adapter.ReadI2cData(new byte[1], 100)).getMessage());
        // Under a reply that stays busy, the read path is expected to send 200 packets, where the
        // write path stopped after 5.
        assertEquals(200, device.packetsSent());
    }

    @Test
    public void disregardedDataIsFetchedAgain() throws IOException {
        // The 0x7F count in the second reply is the value the stub gives when its engine is not
        // idle; the adapter must ask again, and the third reply carries count 2 with data 7, 8
        // from byte 4.
        ScriptedDevice device = new ScriptedDevice(reply(0x91), reply(0x40, 0, 0, 0x7F), reply(0x40, 0, 0, 2, 7, 8));
        adapter.aetLowerLevelCommunicationsInterface(device);
        byte[] data = new byte[2];
        assertEquals(2, adapter.ReadI2cData(data, 100));
        assertArrayEquals(new byte[] {7, 8}, data);
        assertEquals(3, device.packetsSent());
    }

    @Test
    public void failuresThatStopAtOnce() {
        adapter.aetLowerLevelCommunicationsInterface(new ScriptedDevice(new byte[0]));
        // An empty reply gives a read of 0 bytes, reported as a disconnect.
        assertEquals("Device Disconnected", assertThrows(IOException.class, () -> adapter.ReadI2cData(new byte[1], 100)).getMessage());

        adapter.aetLowerLevelCommunicationsInterface(null);
        assertEquals("Communication Class Not Initialized. Transaction cannot be completed",
                assertThrows(IOException.class, () -> adapter.WriteI2cData(new byte[] {0}, 100)).getMessage());

        // The interface is still null here, yet the size error is expected, so the 60-byte check
        // must come before any device use.
        assertEquals("Data buffer overflow detected. Maximum 60 bytes of data writes in one transaction",
                assertThrows(IOException.class, () -> adapter.WriteI2cDataNoStop(new byte[61], 100)).getMessage());
        assertEquals("Data buffer overflow. Maximum 60 bytes of data reads in one transaction",
                assertThrows(IOException.class, () -> adapter.RepeatReadI2cData(new byte[61], 100)).getMessage());
    }
}
