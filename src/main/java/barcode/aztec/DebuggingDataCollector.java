/*
 * Holds one shared record of debugging data: the raw bar code bits with their count, and a
 * certificate algorithm string. getInstance creates the single instance on first use. init clears
 * the bits and the algorithm between decodes, after which getRawBarCodeString reports that no bar
 * code was decoded.
 */
package barcode.aztec;

import barcode.barCodeData.ByteArrayUtils;

import java.util.BitSet;

public class DebuggingDataCollector
{
	static DebuggingDataCollector me = null; 
	
	BitSet rawBarCodeBitSet = null;
	
	int rawBarCodeLength = 0;
	
	String certificateAlgorithm = "";
	
	private DebuggingDataCollector()
	{
		me = this;
	}
	
	public static DebuggingDataCollector getInstance()
	{
		if (me == null)
		{
			me = new DebuggingDataCollector();
		}
		return me;
	}
	
	public void setRawBarCodeBits(boolean ar[])
	{
		rawBarCodeBitSet = new BitSet(ar.length);
		// The count is kept apart because a BitSet does not record trailing false bits, and the
		// string printer needs the full length.
		rawBarCodeLength = ar.length;
		for (int i = 0; i < ar.length; i++)
		{
			if (ar[i])
			{
				rawBarCodeBitSet.set(i);
			}
			else
			{
				rawBarCodeBitSet.clear(i);
			}
		}
	}
	
	/**
	 * Prints as many bits as the array had, trailing false bits included.
	 */
	public String getRawBarCodeString()
	{
		if (rawBarCodeBitSet != null)
		{
			return ByteArrayUtils.getBarCodeDataString(rawBarCodeBitSet, rawBarCodeLength);
		}
		return "no bar code decoded";
	}

	public String getCertificateAlgorithm() {
		return certificateAlgorithm;
	}

	public void setCertificateAlgorithm(String certificateAlgorithm) {
		this.certificateAlgorithm = certificateAlgorithm;
	}

	/**
	 * rawBarCodeLength is left as is; getRawBarCodeString checks only the bit set, so the old
	 * length is never printed.
	 */
	public void init() 
	{
		rawBarCodeBitSet = null;
		certificateAlgorithm = "";
	}
}
