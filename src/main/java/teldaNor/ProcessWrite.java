package teldaNor;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

import calvaRo.I2CWritePacketTransaction;

import usbReadTransactionDataStructure.ReadTransactionResult;

/**
 * I2C Packet processor for writing data to an I2C slave, ending with a stop.
 */
public class ProcessWrite {
	CommunicationsInterface communicationClass = null; //communication class object
	I2CWritePacketTransaction I2CWritePacketTransaction = null;

	/**
	 * Class constructor sets up communication interface
	 * 
	 * @param communicationClass
	 */
	public ProcessWrite(CommunicationsInterface communicationClass){
		this.communicationClass = communicationClass;
		I2CWritePacketTransaction = new I2CWritePacketTransaction(this.communicationClass);
	}
	
	/**
	 * PackerProcessorWrite Function sends the I2C Write Data command (0x90) with the data
	 *                      to the USB interface chip.
	 * @param[in] address 8-bit I2C slave address
	 * @param[in] data bytes to write, 60 at most
	 * @param[in] timeoutMS transaction timeout
	 *
	 * @return 0 on success.
	 * @throws GenericException
	 *          when the packet transaction or the header validation reports an error.
	 */
	public int PackerProcessorWrite(int address, byte[] data, int timeoutMS) throws GenericException {
		return write(0x90, address, data, timeoutMS);
	}

	int write(int usbCommand, int address, byte[] data, int timeoutMS) throws GenericException {
		byte[] usbPacketWrite = new byte[64];
		usbPacketWrite[0] = (byte) usbCommand;
		usbPacketWrite[1] = (byte) data.length; // transfer length, low byte first
		usbPacketWrite[2] = (byte) (data.length >> 8);
		usbPacketWrite[3] = (byte) address;
		System.arraycopy(data, 0, usbPacketWrite, 4, data.length);

		ReadTransactionResult readDataObj = 
				I2CWritePacketTransaction.WriteI2cPacket(usbPacketWrite, timeoutMS);
		return I2CPacletHeaderValidation.I2CLevelValidation(readDataObj, usbCommand);
	}
}
