package teldaNor;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

import calvaRo.I2CWritePacketTransaction;

import usbReadTransactionDataStructure.ReadTransactionResult;

/**
 * I2C Packet processor for reading the status of the USB interface chip's I2C engine.
 */
public class ProcessReadParams {
	CommunicationsInterface communicationClass = null; //communication class object
	I2CWritePacketTransaction I2CWritePacketTransaction = null;

	/**
	 * Class constructor sets up communication interface
	 * 
	 * @param communicationClass
	 */
	public ProcessReadParams(CommunicationsInterface communicationClass){
		this.communicationClass = communicationClass;
		I2CWritePacketTransaction = new I2CWritePacketTransaction(this.communicationClass);
	}
	
	/**
	 * PackerProcessorReadStatus Function sends the Status/Set Parameters command (0x10) asking
	 *                           for no change and checks the I2C engine state in reply byte 8.
	 * @param[in] timeoutMS transaction timeout
	 *
	 * @return 0 on success.
	 * @throws GenericException
	 *          when the packet transaction or the header validation reports an error, or the
	 *          engine state reports a timeout.
	 */
	public int PackerProcessorReadStatus(int timeoutMS) throws GenericException {
		byte[] usbPacketWrite = new byte[64];
		usbPacketWrite[0] = 0x10;

		ReadTransactionResult readDataObj = 
				I2CWritePacketTransaction.WriteI2cPacket(usbPacketWrite, timeoutMS);
		I2CPacletHeaderValidation.I2CLevelValidation(readDataObj, 0x10);
		return I2CPacketHeaderValidationTimeout.I2CLevelValidation(readDataObj, 8);
	}
}
