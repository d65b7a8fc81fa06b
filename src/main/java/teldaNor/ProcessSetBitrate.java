package teldaNor;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.exceptions.GenericException;

import calvaRo.I2CWritePacketTransaction;

import usbReadTransactionDataStructure.ReadTransactionResult;

/**
 * I2C Packet processor for setting the I2C clock divider at the USB interface
 * chip. This directly controls the speed of the I2C bus.
 */
public class ProcessSetBitrate {
    CommunicationsInterface communicationClass = null; //communication class object
	I2CWritePacketTransaction I2CWritePacketTransaction = null;

	/**
	 * Class constructor sets up communication interface
	 * 
	 * @param communicationClass
	 */
	public ProcessSetBitrate(CommunicationsInterface communicationClass){
		this.communicationClass = communicationClass;
		I2CWritePacketTransaction = new I2CWritePacketTransaction(this.communicationClass);
	}
	
	/**
	 * PackerProcessorSetBitrate Function sends messages to the USB interface chip to set the I2C 
	 *                           clock divider for the speed of the I2C bus.
	 * @param[in] bitrate I2C bus bit rate
	 * 
	 * @param[out] void.
	 *
	 * @return 0 on success.
	 * @throws GenericException
	 *          then an exception is thrown to the main application from this layer. 
	 *           1.When there is an error reported from the packet transaction 
	 *             layer. 
	 */
	public int PackerProcessorSetBitrate (int bitrate) throws GenericException {
		// Bytes not set below stay zero in the 64-byte packet.
		byte[] usbPacketWrite = new byte[64];
		// Divider for a 48 MHz clock, e.g. 100000 gives 48e6/400000 - 3 = 117, and 400000 gives
		// 27.
		double realDivider = (48e6/(4*bitrate))-3;
		// The cast truncates the fraction and keeps only the low 8 bits, so a divider above 127 is
		// sent as its unsigned byte. One above 255 is held at 255, the slowest clock the chip has.
		byte divider = (byte) Math.min(realDivider, 255) ;
		System.out.println(String.format("Setting bitrate of %d: calculated divier is %f, used divider is %d", bitrate, realDivider, divider));
		
		usbPacketWrite[0] = 0x10; // command byte, echoed back in the response header
		usbPacketWrite[1] = 0;
		usbPacketWrite[2] = 0;
		usbPacketWrite[3] = 0x20; // next byte is the clock divider
		usbPacketWrite[4] = divider;
				
	    //call the packet interface driver to Write the I2C packet
		ReadTransactionResult readDataObj =  
	    		I2CWritePacketTransaction.WriteI2cPacket(usbPacketWrite, 5000);
	    
	    //validate the I2C packet header for device stability
		I2CPacletHeaderValidation.I2CLevelValidation(readDataObj, 	
	    		0x10);		
		// Failures surface as exceptions from the transaction or validation, so success always
		// returns 0.
		return 0;
	}

}
