package usbReadTransactionDataStructure;

/**
 * One USB response packet read from the device and the number of bytes read.
 */
public class ReadTransactionResult {

    public int usbByteCount;
    public byte[] usbPacketRead;

    public void setParametersUSB(int usbByteCount, byte[] usbPacketRead) {
        this.usbByteCount = usbByteCount;
        this.usbPacketRead = usbPacketRead;
    }
}
