/*
 * Turns an image into Aztec bar code content with ZXing: the image becomes a luminance source,
 * then a hybrid-binarized bitmap, which AztecByteReader decodes. getBarCodeRawData returns the raw
 * bytes, while getBarCodeData passes them to BarCodeTicketData.decode for a typed ticket. Both
 * print the stack trace and return null when no code is found or its format is bad.
 */
package barcode.aztec;

import barcode.barCodeData.BarCodeTicketData;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;

public class UicBarCodeReader 
{
	public static byte[] getBarCodeRawData(BufferedImage image)
	{
		AztecByteReader aztecReader = new AztecByteReader();
		LuminanceSource source = new BufferedImageLuminanceSource(image); 
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try 
		{
			Result result = aztecReader.decode(bitmap);
			return result.getRawBytes();
		} 
		catch (NotFoundException | FormatException e) 
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public static BarCodeTicketData getBarCodeData(BufferedImage image)
	{
		AztecByteReader aztecReader = new AztecByteReader();
		LuminanceSource source = new BufferedImageLuminanceSource(image); 
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try 
		{
			Result result = aztecReader.decode(bitmap);
			return BarCodeTicketData.decode(result.getRawBytes());
		} 
		catch (NotFoundException | FormatException e) 
		{
			e.printStackTrace();
		}
		return null;
	}

}
