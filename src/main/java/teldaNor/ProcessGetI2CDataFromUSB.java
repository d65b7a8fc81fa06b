package teldaNor;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

import calvaRo.I2CWritePacketTransaction;

import usbReadTransactionDataStructure.ReadTransactionResult;

/**
 * I2C Packet processor for fetching the data that the USB interface chip read from an I2C slave.
 */
public class ProcessGetI2CDataFromUSB {
	CommunicationsInterface communicationClass = null; //communication class object
	I2CWritePacketTransaction I2CWritePacketTransaction = null;

	/**
	 * Class constructor sets up communication interface
	 * 
	 * @param communicationClass
	 */
	public ProcessGetI2CDataFromUSB(CommunicationsInterface communicationClass){
		this.communicationClass = communicationClass;
		I2CWritePacketTransaction = new I2CWritePacketTransaction(this.communicationClass);
	}
	
	/**
	 * PackerProcessorGetI2CData Function sends the Get I2C Data command (0x40) and unpacks the
	 *                           data in the reply.
	 * @param[in] address 8-bit I2C slave address
	 * @param[out] data receives the data read
	 * @param[in] timeoutMS transaction timeout
	 *
	 * @return the number of bytes read, as the chip reports it.
	 * @throws GenericException
	 *          when the packet transaction or the header validation reports an error, the
	 *          engine state in reply byte 2 reports a timeout, or the data is to be disregarded.
	 */
	public int PackerProcessorGetI2CData(int address, byte[] data, int timeoutMS) throws GenericException {
		byte[] usbPacketWrite = new byte[64];
		usbPacketWrite[0] = 0x40;

		ReadTransactionResult readDataObj = 
				I2CWritePacketTransaction.WriteI2cPacket(usbPacketWrite, timeoutMS);
		I2CPacletHeaderValidation.I2CLevelValidation(readDataObj, 0x40);
		I2CPacketHeaderValidationTimeout.I2CLevelValidation(readDataObj, 2);
		return UnpackUSBPacketToI2CData.unpackReadData(data, readDataObj);
	}
}
