package teldaNor;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

import calvaRo.I2CWritePacketTransaction;

import usbReadTransactionDataStructure.ReadTransactionResult;

/**
 * I2C Packet processor for asking the USB interface chip to read data from an I2C slave.
 */
public class ProcessRead {
	CommunicationsInterface communicationClass = null; //communication class object
	I2CWritePacketTransaction I2CWritePacketTransaction = null;

	/**
	 * Class constructor sets up communication interface
	 * 
	 * @param communicationClass
	 */
	public ProcessRead(CommunicationsInterface communicationClass){
		this.communicationClass = communicationClass;
		I2CWritePacketTransaction = new I2CWritePacketTransaction(this.communicationClass);
	}
	
	/**
	 * PackerProcessorRead Function sends the I2C Read Data command (0x91). The data read is
	 *                     fetched afterwards by ProcessGetI2CDataFromUSB.
	 * @param[in] address 8-bit I2C slave address; the read bit is set here
	 * @param[in] length number of bytes to read, 60 at most
	 * @param[in] timeoutMS transaction timeout
	 *
	 * @return 0 on success.
	 * @throws GenericException
	 *          when the packet transaction or the header validation reports an error.
	 */
	public int PackerProcessorRead(int address, int length, int timeoutMS) throws GenericException {
		return read(0x91, address, length, timeoutMS);
	}

	int read(int usbCommand, int address, int length, int timeoutMS) throws GenericException {
		byte[] usbPacketWrite = new byte[64];
		usbPacketWrite[0] = (byte) usbCommand;
		usbPacketWrite[1] = (byte) length; // transfer length, low byte first
		usbPacketWrite[2] = (byte) (length >> 8);
		usbPacketWrite[3] = (byte) (address | 0x01); // read bit

		ReadTransactionResult readDataObj = 
				I2CWritePacketTransaction.WriteI2cPacket(usbPacketWrite, timeoutMS);
		return I2CPacletHeaderValidation.I2CLevelValidation(readDataObj, usbCommand);
	}
}
