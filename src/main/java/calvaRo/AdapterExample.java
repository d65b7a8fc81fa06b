package calvaRo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import mcp2221.MCP2221Stub;

/**
 * Example: drives the 256-byte memory slave at 0xA0 of the MCP2221 chip stand-in through the
 * adapter, writing some bytes and reading them back.
 */
public class AdapterExample {

    public static void main(String[] args) throws IOException {
        MCPUSBI2CBridgeAdapter adapter = new MCPUSBI2CBridgeAdapter();
        adapter.aetLowerLevelCommunicationsInterface(new MCP2221Stub());
        adapter.setBitrate(100000);
        adapter.setI2CAddress((byte) 0xA0);
        // The first data byte is the slave's memory pointer, the rest are stored from there.
        adapter.WriteI2cData(new byte[] {0x00, 'H', 'e', 'l', 'l', 'o'}, 100);
        // Point back at the data, then read with a repeated start and read on.
        adapter.WriteI2cDataNoStop(new byte[] {0x00}, 100);
        byte[] first = new byte[3];
        adapter.RepeatReadI2cData(first, 100);
        byte[] rest = new byte[2];
        adapter.ReadI2cData(rest, 100);
        System.out.println("Read back: " + new String(first, StandardCharsets.US_ASCII)
                + new String(rest, StandardCharsets.US_ASCII));
    }
}
