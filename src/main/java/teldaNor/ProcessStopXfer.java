package teldaNor;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

import calvaRo.I2CWritePacketTransaction;

import usbReadTransactionDataStructure.ReadTransactionResult;

/**
 * I2C Packet processor for cancelling the current I2C transfer at the USB interface chip.
 */
public class ProcessStopXfer {
	CommunicationsInterface communicationClass = null; //communication class object
	I2CWritePacketTransaction I2CWritePacketTransaction = null;

	/**
	 * Class constructor sets up communication interface
	 * 
	 * @param communicationClass
	 */
	public ProcessStopXfer(CommunicationsInterface communicationClass){
		this.communicationClass = communicationClass;
		I2CWritePacketTransaction = new I2CWritePacketTransaction(this.communicationClass);
	}
	
	/**
	 * PackerProcessorStopXfer Function sends the Status/Set Parameters command (0x10) that
	 *                         cancels the current I2C transfer.
	 * @param[in] timeoutMS transaction timeout
	 *
	 * @return 0 on success.
	 * @throws GenericException
	 *          when the packet transaction or the header validation reports an error.
	 */
	public int PackerProcessorStopXfer(int timeoutMS) throws GenericException {
		byte[] usbPacketWrite = new byte[64];
		usbPacketWrite[0] = 0x10;
		usbPacketWrite[2] = 0x10; // cancel the current I2C transfer

		ReadTransactionResult readDataObj = 
				I2CWritePacketTransaction.WriteI2cPacket(usbPacketWrite, timeoutMS);
		return I2CPacletHeaderValidation.I2CLevelValidation(readDataObj, 0x10);
	}
}
