/*
 * Sends one USB packet to the device and reads back a fixed 64-byte reply, which it wraps as a
 * byte count and buffer in a ReadTransactionResult. Each failure it detects is raised as a
 * GenericException carrying a text message.
 */
package calvaRo;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

import java.io.IOException;

import usbReadTransactionDataStructure.ReadTransactionResult;

public class I2CWritePacketTransaction {
    
    /**
     * Link used for both the write and the read; WriteI2cPacket rejects a null link before any I/O
     * happens.
     */
    CommunicationsInterface communicationClass;
    
    public I2CWritePacketTransaction(CommunicationsInterface comm){
        communicationClass = comm;
    }
    
    public ReadTransactionResult WriteI2cPacket(byte[] usbPacketWrite, int timeoutMS) throws GenericException {
        int usbByteCount = 0;
        byte[] usbPacketRead = new byte[64];
        ReadTransactionResult readDataObj = new ReadTransactionResult();
        
        // Testing if the communication class is initialized
        if(communicationClass == null){
            throw new GenericException("Communication Class Not Initialized. Transaction cannot be completed");
        }
       
        // writing the packet to USB
        try {
            // The packet is written as given, with no length check; an IOException here is
            // reported with the byte-mismatch text, the same as a failed read.
            communicationClass.getOutputStream().write(usbPacketWrite);
        } catch (IOException ex) {
            throw new GenericException("USB Packet Not Verified. Number of Read Bytes do not match with the expected value");
        }
        
        for(int i = 0; i < usbPacketRead.length; i++){
            usbPacketRead[i] = 0;
        }
        
        // Reading USB response packet from the device
        try {
            // One read call fills at most 64 bytes; 0 means disconnected, and any other count but
            // 64, including -1 at end of stream, is a mismatch.
            usbByteCount = communicationClass.getInputStream().read(usbPacketRead);
            if(usbByteCount == 0){
                throw new GenericException("USB Packet Not Verified. Device Disconnected");
            }
            else if(usbByteCount != 64){
                throw new GenericException("USB Packet Not Verified. Number of Read Bytes do not match with the expected value");
            }
        } catch (IOException ex) {
            throw new GenericException("USB Packet Not Verified. Number of Read Bytes do not match with the expected value");
        }
        // Reached only when exactly 64 bytes arrived, so the result always holds a count of 64 and
        // the full reply buffer.
        readDataObj.setParametersUSB(usbByteCount, usbPacketRead);
        
        return readDataObj;
    }
}
