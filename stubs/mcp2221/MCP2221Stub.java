package mcp2221;

import com.microchip.scf.CommunicationsInterface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the MCP2221 USB-to-I2C bridge chip, which cannot be had here. Each 64-byte command
 * packet written to its output stream is answered with one 64-byte reply on its input stream, by
 * the chip's packet layout. Its I2C bus holds one 256-byte memory slave at 0xA0: a write's first
 * data byte sets the memory pointer and the rest are stored from there; a read fetches bytes from
 * the pointer, which advances. A transfer to another address leaves the I2C engine in state 0x25
 * (not acknowledged), busy to new transfers, until a cancel.
 */
public class MCP2221Stub implements CommunicationsInterface {

    static final int SLAVE_ADDRESS = 0xA0;

    final byte[] memory = new byte[256];
    int pointer;
    int engineState;
    byte[] lastRead = new byte[0];

    final ByteArrayOutputStream command = new ByteArrayOutputStream();
    byte[] reply = new byte[0];
    int replyPosition;

    final OutputStream outputStream = new OutputStream() {
        @Override
        public void write(int b) {
            command.write(b);
            if (command.size() == 64) {
                reply = answer(command.toByteArray());
                replyPosition = 0;
                command.reset();
            }
        }
    };

    final InputStream inputStream = new InputStream() {
        @Override
        public int read() {
            return replyPosition < reply.length ? reply[replyPosition++] & 0xFF : -1;
        }
    };

    @Override
    public InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        return outputStream;
    }

    byte[] answer(byte[] packet) {
        byte[] answer = new byte[64];
        int usbCommand = packet[0] & 0xFF;
        int length = (packet[1] & 0xFF) | (packet[2] & 0xFF) << 8;
        answer[0] = packet[0];
        switch (usbCommand) {
        case 0x10: // status / set parameters
            if (packet[2] == 0x10) {
                engineState = 0; // cancel the current transfer
            }
            answer[8] = (byte) engineState;
            break;
        case 0x90: // write
        case 0x94: // write, no stop
        case 0x91: // read
        case 0x93: // read, repeated start
            if (engineState != 0) {
                answer[1] = 0x01; // busy
            } else if ((packet[3] & 0xFF) != (SLAVE_ADDRESS | (usbCommand & 0x01))) {
                engineState = 0x25; // address not acknowledged
            } else if ((usbCommand & 0x01) == 0) {
                if (length > 0) {
                    pointer = packet[4] & 0xFF;
                }
                for (int i = 1; i < length; i++) {
                    memory[pointer] = packet[4 + i];
                    pointer = (pointer + 1) & 0xFF;
                }
            } else {
                lastRead = new byte[length];
                for (int i = 0; i < length; i++) {
                    lastRead[i] = memory[pointer];
                    pointer = (pointer + 1) & 0xFF;
                }
            }
            break;
        case 0x40: // get I2C data
            answer[2] = (byte) engineState;
            answer[3] = (byte) (engineState != 0 ? 0x7F : lastRead.length);
            System.arraycopy(lastRead, 0, answer, 4, lastRead.length);
            break;
        }
        return answer;
    }
}
