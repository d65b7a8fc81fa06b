/*
 * Adapts a USB-to-I2C bridge to the I2C software library interface through eight packet helpers
 * that share one CommunicationsInterface. aetLowerLevelCommunicationsInterface must run first,
 * because it creates those helpers. Each data transfer method checks a 60-byte limit and sends its
 * command in a retry loop. It then runs a status check or data fetch that draws on the same retry
 * count. Helpers report failures as GenericException, and the exceptionType string decides whether
 * to stop, retry or reset the bus. Each failure the adapter reports reaches the caller as
 * IOException.
 */
package calvaRo;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;
import com.microchip.scf.exceptions.ReadWriteStopException;
import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import java.io.IOException;

import teldaNor.ProcessGetI2CDataFromUSB;
import teldaNor.ProcessRead;
import teldaNor.ProcessReadParams;
import teldaNor.ProcessRepeatRead;
import teldaNor.ProcessSetBitrate;
import teldaNor.ProcessStopXfer;
import teldaNor.ProcessWrite;
import teldaNor.ProcessWriteNoStop;

public class MCPUSBI2CBridgeAdapter  implements I2CSoftwareLibraryCommunicationsInterface<CommunicationsInterface> {
  
    /**
     * Target address, held unsigned from 0 to 255 by setI2CAddress; the write, read and data-fetch
     * helpers each receive it with their command.
     */
    int i2cAddress;
    /**
     * Lower-level link; it is set only by aetLowerLevelCommunicationsInterface, and every helper
     * below is built on it.
     */
    CommunicationsInterface communicationClass;
    /**
     * Each helper is null until aetLowerLevelCommunicationsInterface runs. The field names equal
     * their type names, and Java resolves a name such as ProcessWrite to the field, not the type,
     * so calls like ProcessWrite.PackerProcessorWrite go to these instances.
     */
    ProcessStopXfer               ProcessStopXfer;
    ProcessWrite                  ProcessWrite;
    ProcessReadParams             ProcessReadParams;
    ProcessRead                   ProcessRead;
    ProcessWriteNoStop            ProcessWriteNoStop;
    ProcessRepeatRead             ProcessRepeatRead;
    ProcessGetI2CDataFromUSB      ProcessGetI2CDataFromUSB;
    ProcessSetBitrate             ProcessSetBitrate;
    
    /**
     * These are the exact texts the helpers put in GenericException.exceptionType, and
     * compareTo(...) == 0 is a plain equality test. Any change here or in the thrower turns a
     * retryable case into an immediate stop through the final else, including the trailing spaces
     * in I2C_DEVICE_BUSY and I2C_GET_DATA_FAILURE. The first, second and last match the texts
     * thrown by I2CWritePacketTransaction.
     */
    static final String USB_DISCONN = "USB Packet Not Verified. Device Disconnected";
    static final String USB_BYTES_NOMATCH = "USB Packet Not Verified. Number of Read Bytes do not match with the expected value";
    static final String I2C_DEVICE_TIMEOUT =  "I2C Packet Error. Device Timed-out";
    static final String I2C_DEVICE_BUSY ="I2C Packet Error. Device Busy ";
    static final String I2C_GET_DATA_FAILURE = "I2C Packet Error. Please disregard the data ";
    static final String COMM_CLASS_NOT_INIT = "Communication Class Not Initialized. Transaction cannot be completed";
    
    @Override
    public void aetLowerLevelCommunicationsInterface(CommunicationsInterface lowerLevelCommunicationsInterface) {
        communicationClass = lowerLevelCommunicationsInterface;
        ProcessStopXfer = new ProcessStopXfer(communicationClass);
        ProcessWrite = new ProcessWrite(communicationClass);
        ProcessReadParams = new ProcessReadParams(communicationClass);
        ProcessRead = new ProcessRead(communicationClass);
        ProcessWriteNoStop = new ProcessWriteNoStop(communicationClass);
        ProcessRepeatRead = new ProcessRepeatRead(communicationClass);
        ProcessGetI2CDataFromUSB = new ProcessGetI2CDataFromUSB(communicationClass);
        ProcessSetBitrate = new ProcessSetBitrate(communicationClass);
    }
    
    @Override
    public int setBitrate(int bitrate) throws IOException {
        // Up to 5 busy or byte-mismatch failures are retried; any other failure is thrown at once.
        int retryFlag = 5;
        try{
        do
        {
            try {
                // On success the break leaves retryFlag between 1 and 5, which the check after the
                // loop reads as success.
                ProcessSetBitrate.PackerProcessorSetBitrate(bitrate);
                break;
            } catch (GenericException ex) {
                // Disconnect and a missing link end the loop at once; the ReadWriteStopException
                // thrown here is turned into IOException by the outer catch.
                if(USB_DISCONN.compareTo(ex.exceptionType) == 0){
                    System.out.println("In setBitrate(). Device Disconnected");
                    throw new ReadWriteStopException("Device Disconnected");
                }
                else if(COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0){
                    throw new ReadWriteStopException(COMM_CLASS_NOT_INIT);
                }
                else if((USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0) || (I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0)){
                    // Five retryable failures in a row take retryFlag through 4, 3, 2, 1 and 0,
                    // ending the loop without a break.
                    retryFlag--;
                    System.out.println("In setBitrate(). Device Busy / USB bytes do not match.");
                }
                else{
                    throw new ReadWriteStopException(ex.exceptionType);
                }
            }   
        } while(retryFlag != 0);
        
        // retryFlag reaches zero only when the loop ran out of attempts; a break always leaves it
        // above zero.
        if(retryFlag == 0){
            throw new ReadWriteStopException("setBitrate Transaction Failed");
        }
        // Successful Transaction
        else{
            return 0;
        }
        }catch(ReadWriteStopException ex){
        // Converts each ReadWriteStopException, including those thrown inside the loop, into an
        // IOException with the same message, as the interface method declares.
        throw new IOException(ex.getMessage());
        }
    }

    @Override
    public void setI2CAddress(byte address) {
        // Masks the signed byte into 0 to 255: for example, (byte)0xA0 is -96 and is stored as
        // 160.
        this.i2cAddress = address & 0xff; 
    }

    @Override
    public byte getI2CAddress() {
        // Narrows back to a byte, so a stored 160 returns as -96, the same bits that were passed
        // in.
        return (byte)i2cAddress;
    }

    
    @Override
    public int WriteI2cData(byte[] data, int timeoutMS) throws IOException {
        
        try{
        int retryFlag = 5;
        /* Sending I2C Write command to the device */
        if(data.length > 60){
            throw new ReadWriteStopException("Data buffer overflow detected. Maximum 60 bytes of data writes in one transaction");
        }
        
        do
        {
            try {
                // Phase one sends the write command with the stored address; a break on success
                // keeps whatever retry count is left.
                ProcessWrite.PackerProcessorWrite(this.i2cAddress, data, timeoutMS);
                break;
            } catch (GenericException ex) {
                if(USB_DISCONN.compareTo(ex.exceptionType) == 0){
                    System.out.println("In WriteI2cData(). Device Disconnected");
                    throw new ReadWriteStopException("Device Disconnected");
                }
                else if(COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0){
                    throw new ReadWriteStopException(COMM_CLASS_NOT_INIT);
                }
                else if((USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0) || (I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0)){
                    retryFlag--;
                    System.out.println("In WriteI2cData(). Device Busy / USB bytes do not match.");
                }
                else if(I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0){
                    retryFlag--;
                    System.out.println("In WriteI2cData(). Device Hung / State locked. Stopping transaction. ");
                    StopI2cDataTransfer(timeoutMS);
                    break;
                }
                else{
                    throw new ReadWriteStopException(ex.exceptionType);
                }
            }   
        } while(retryFlag != 0);
        
        // Zero here means all five attempts failed in the write phase, so the status phase never
        // runs.
        if(retryFlag == 0){
            throw new ReadWriteStopException("WriteI2CData Transaction Failed");
        }
        // Successful Transaction
       
        /* Sending I2C Read Status command to the device */
        do
        {
            try {
                // Phase two asks the device for status and reuses retryFlag: two busy failures in
                // phase one leave only three attempts here.
                ProcessReadParams.PackerProcessorReadStatus(timeoutMS);
                break;
            } catch (GenericException ex) {
                if(USB_DISCONN.compareTo(ex.exceptionType) == 0){
                    System.out.println("In WriteI2cData(). Device Disconnected");
                    throw new ReadWriteStopException("Device Disconnected");
                }
                else if(COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0){
                    throw new ReadWriteStopException(COMM_CLASS_NOT_INIT);
                }
                else if((USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0) || (I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0)){
                    retryFlag--;
                    System.out.println("In WriteI2cData(). Device Busy / USB bytes do not match.");
                }
                else if(I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0){
                    retryFlag--;
                    System.out.println("In WriteI2cData(). Device Hung / State locked. Stopping transaction. ");
                    StopI2cDataTransfer(timeoutMS);
                    break;
                }
                else{
                    throw new ReadWriteStopException(ex.exceptionType);
                }
            }   
        } while(retryFlag != 0);
        
        // Zero here means the shared budget ran out during the status phase.
        if(retryFlag == 0){
            throw new ReadWriteStopException("WriteI2CData Status Check Transaction Failed");
        }
        // Successful Transaction
        return 0;
        }catch(ReadWriteStopException ex){
        throw new IOException(ex.getMessage());
        }
    }
    
    @Override
    public int ReadI2cData(byte[] data, int timeoutMS) throws IOException{
        try{
        // The budget is larger than on the write paths: 200 retryable failures in total, shared by
        // the read command and the data fetch.
        int retryFlag = 200;
        int byteCount = 0;
        
        /* Sending I2C Read command to the device */
        if(data.length > 60){
            throw new ReadWriteStopException("Data buffer overflow. Maximum 60 bytes of data reads in one transaction");
        }
        do
        {
            try {
                // Only the requested length, data.length, goes out with the read command; the
                // buffer itself is used in the fetch phase.
                ProcessRead.PackerProcessorRead(this.i2cAddress, data.length, timeoutMS);
                break;
            } catch (GenericException ex) {
                if(USB_DISCONN.compareTo(ex.exceptionType) == 0){
                    System.out.println("In ReadI2cData() -> ReadI2C. Device Disconnected");
                    throw new ReadWriteStopException("Device Disconnected");
                }
                else if(COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0){
                    throw new ReadWriteStopException(COMM_CLASS_NOT_INIT);
                }
                else if((USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0) || (I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0)){
                    retryFlag--;
                    System.out.println("In ReadI2cData() -> ReadI2C. Device Busy / USB bytes do not match.");
                }
                else if(I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0){
                    retryFlag--;
                    System.out.println("In ReadI2cData() -> ReadI2C. Device Hung / State locked. Stopping transaction. ");
                    StopI2cDataTransfer(timeoutMS);
                    break;
                }
                else{
                    throw new ReadWriteStopException(ex.exceptionType);
                }
            }   
        } while(retryFlag != 0);
        
        // Zero here means all 200 attempts were spent on the read command, so nothing is fetched.
        if(retryFlag == 0){
            throw new ReadWriteStopException("ReadI2CData Transaction Failed");
        }
        // Successful Transaction
       
        /* Fetching the read I2C data from the device */
        do
        {
            try {
                // The fetch gets the same data array and the stored address; its return value
                // becomes this method's result.
                byteCount = ProcessGetI2CDataFromUSB.PackerProcessorGetI2CData(this.i2cAddress, data, timeoutMS);
                break;
            } catch (GenericException ex) {
                if(USB_DISCONN.compareTo(ex.exceptionType) == 0){
                    System.out.println("In ReadI2cData() -> GetI2CData. Device Disconnected");
                    throw new ReadWriteStopException("Device Disconnected");
                }
                else if(COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0){
                    throw new ReadWriteStopException(COMM_CLASS_NOT_INIT);
                }
                else if((USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0) || (I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0) || (I2C_GET_DATA_FAILURE.compareTo(ex.exceptionType) == 0)){
                    retryFlag--;
                    System.out.println("In ReadI2cData() -> GetI2CData. Device Busy / USB bytes do not match / Bad Data.");
                }
                else if(I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0){
                    retryFlag--;
                    System.out.println("In ReadI2cData() -> GetI2CData. Device Hung / State locked. Stopping transaction. ");
                    StopI2cDataTransfer(timeoutMS);
                    break;
                }
                else{
                    throw new ReadWriteStopException(ex.exceptionType);
                }
            }   
        } while(retryFlag != 0);
        
        if(retryFlag == 0){
            throw new ReadWriteStopException("ReadI2CDataFromUSB Transaction Failed");
        }
        // Successful Transaction
        return byteCount;
        }catch(ReadWriteStopException ex){
        throw new IOException(ex.getMessage());
        }
    }
    
     @Override
    public int StopI2cDataTransfer(int timeoutMS) throws IOException{
        try{
        // Every way out of this method throws. A break leaves retryFlag between 1 and 5 and
        // reaches the success message, while five retryable failures reach the failure message;
        // disconnect, a missing link and any other error throw inside the loop.
        int retryFlag = 5;
        do
        {
            try{
                ProcessStopXfer.PackerProcessorStopXfer(timeoutMS);
                break;
            }catch (GenericException ex) {
                if(USB_DISCONN.compareTo(ex.exceptionType) == 0){
                    System.out.println("In StopI2cDataTransfer(). Device Disconnected");
                    throw new ReadWriteStopException("Device Disconnected");
                }
                else if(COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0){
                    throw new ReadWriteStopException(COMM_CLASS_NOT_INIT);
                }
                else if((USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0) || (I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0)){
                    retryFlag--;
                    System.out.println("In StopI2cDataTransfer(). Device Busy / USB bytes do not match.");
                }
                else{
                    throw new ReadWriteStopException(ex.exceptionType);
                }
            }
            
        } while(retryFlag != 0);
       
        if(retryFlag == 0){
            throw new ReadWriteStopException("StopXfer Transaction Failed");
        }
        // Successful Transaction
        else{
            // Even a successful stop ends in IOException, so the read or write that called it
            // reports failure and the message asks the caller to retry.
            throw new ReadWriteStopException("StopXfer Transaction Succeeded. Device state reset. Read/Write transaction failed. Please retry.");
        }
        }
        catch(ReadWriteStopException ex){
        // The outer catch wraps both results of this method, so callers always receive them as
        // IOException.
        throw new IOException(ex.getMessage());
        }
    }
    
    @Override
    public int WriteI2cDataNoStop(byte[] data, int timeoutMS) throws IOException {
        try{
        int retryFlag = 5;
        /* Sending I2C Write command to the device */
        if(data.length > 60){
            throw new ReadWriteStopException("Data buffer overflow detected. Maximum 60 bytes of data writes in one transaction");
        }
        
        do
        {
            try {
                // A break on success keeps the remaining count for the status phase.
                ProcessWriteNoStop.PackerProcessorWriteNoStop(this.i2cAddress, data, timeoutMS);
                break;
            } catch (GenericException ex) {
                if(USB_DISCONN.compareTo(ex.exceptionType) == 0){
                    System.out.println("In WriteI2cData(). Device Disconnected");
                    throw new ReadWriteStopException("Device Disconnected");
                }
                else if(COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0){
                    throw new ReadWriteStopException(COMM_CLASS_NOT_INIT);
                }
                else if((USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0) || (I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0)){
                    retryFlag--;
                    System.out.println("In WriteI2cData(). Device Busy / USB bytes do not match.");
                }
                else if(I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0){
                    retryFlag--;
                    System.out.println("In WriteI2cData(). Device Hung / State locked. Stopping transaction. ");
                    StopI2cDataTransfer(timeoutMS);
                    break;
                }
                else{
                    throw new ReadWriteStopException(ex.exceptionType);
                }
            }   
        } while(retryFlag != 0);
        
        if(retryFlag == 0){
            throw new ReadWriteStopException("WriteI2CData Transaction Failed");
        }
        // Successful Transaction
       
        /* Sending I2C Read Status command to the device */
        do
        {
            try {
                // The status check follows the write and spends what phase one left of retryFlag.
                ProcessReadParams.PackerProcessorReadStatus(timeoutMS);
                break;
            } catch (GenericException ex) {
                if(USB_DISCONN.compareTo(ex.exceptionType) == 0){
                    System.out.println("In WriteI2cData(). Device Disconnected");
                    throw new ReadWriteStopException("Device Disconnected");
                }
                else if(COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0){
                    throw new ReadWriteStopException(COMM_CLASS_NOT_INIT);
                }
                else if((USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0) || (I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0)){
                    retryFlag--;
                    System.out.println("In WriteI2cData(). Device Busy / USB bytes do not match.");
                }
                else if(I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0){
                    retryFlag--;
                    System.out.println("In WriteI2cData(). Device Hung / State locked. Stopping transaction. ");
                    StopI2cDataTransfer(timeoutMS);
                    break;
                }
                else{
                    throw new ReadWriteStopException(ex.exceptionType);
                }
            }   
        } while(retryFlag != 0);
        
        if(retryFlag == 0){
            throw new ReadWriteStopException("WriteI2CData Status Check Transaction Failed");
        }
        // Successful Transaction
        return 0;
        }catch(ReadWriteStopException ex){
        throw new IOException(ex.getMessage());
        }
    }
    
    @Override
    public int RepeatReadI2cData(byte[] data, int timeoutMS) throws IOException {
        try{
        int retryFlag = 200;
        int byteCount = 0;
        
        /* Sending I2C Repeat Read command to the device */
        if(data.length > 60){
            throw new ReadWriteStopException("Data buffer overflow. Maximum 60 bytes of data reads in one transaction");
        }
        do
        {
            try {
                // Only data.length is sent here; the buffer goes to the fetch below.
                ProcessRepeatRead.PackerProcessorRepeatRead(this.i2cAddress, data.length, timeoutMS);
                break;
            } catch (GenericException ex) {
                if(USB_DISCONN.compareTo(ex.exceptionType) == 0){
                    System.out.println("In ReadI2cData() -> ReadI2C. Device Disconnected");
                    throw new ReadWriteStopException("Device Disconnected");
                }
                else if(COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0){
                    throw new ReadWriteStopException(COMM_CLASS_NOT_INIT);
                }
                else if((USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0) || (I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0)){
                    retryFlag--;
                    System.out.println("In ReadI2cData() -> ReadI2C. Device Busy / USB bytes do not match.");
                }
                else if(I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0){
                    retryFlag--;
                    System.out.println("In ReadI2cData() -> ReadI2C. Device Hung / State locked. Stopping transaction. ");
                    StopI2cDataTransfer(timeoutMS);
                    break;
                }
                else{
                    throw new ReadWriteStopException(ex.exceptionType);
                }
            }   
        } while(retryFlag != 0);
        
        if(retryFlag == 0){
            throw new ReadWriteStopException("ReadI2CData Transaction Failed");
        }
        // Successful Transaction
       
        /* Fetching the read I2C data from the device */
        do
        {
            try {
                // The fetch uses the same data array; its count is returned on success.
                byteCount = ProcessGetI2CDataFromUSB.PackerProcessorGetI2CData(this.i2cAddress, data, timeoutMS);
                break;
            } catch (GenericException ex) {
                if(USB_DISCONN.compareTo(ex.exceptionType) == 0){
                    System.out.println("In ReadI2cData() -> GetI2CData. Device Disconnected");
                    throw new ReadWriteStopException("Device Disconnected");
                }
                else if(COMM_CLASS_NOT_INIT.compareTo(ex.exceptionType) == 0){
                    throw new ReadWriteStopException(COMM_CLASS_NOT_INIT);
                }
                else if((USB_BYTES_NOMATCH.compareTo(ex.exceptionType) == 0) || (I2C_DEVICE_BUSY.compareTo(ex.exceptionType) == 0) || (I2C_GET_DATA_FAILURE.compareTo(ex.exceptionType) == 0)){
                    retryFlag--;
                    System.out.println("In ReadI2cData() -> GetI2CData. Device Busy / USB bytes do not match / Bad Data.");
                }
                else if(I2C_DEVICE_TIMEOUT.compareTo(ex.exceptionType) == 0){
                    retryFlag--;
                    System.out.println("In ReadI2cData() -> GetI2CData. Device Hung / State locked. Stopping transaction. ");
                    StopI2cDataTransfer(timeoutMS);
                    break;
                }
                else{
                    throw new ReadWriteStopException(ex.exceptionType);
                }
            }   
        } while(retryFlag != 0);
        
        // Zero here means the shared 200-failure budget was used up across both phases.
        if(retryFlag == 0){
            throw new ReadWriteStopException("ReadI2CDataFromUSB Transaction Failed");
        }
        // Successful Transaction
        return byteCount;
        }catch(ReadWriteStopException ex){
        throw new IOException(ex.getMessage());
        }
    }
}
