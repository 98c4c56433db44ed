/*
 * Renders byte content as an Aztec bar code image by encoding it to a BitMatrix with
 * AztecByteWriter and converting that with ZXing's MatrixToImageWriter. The errorBits variant
 * returns null when the encoder yields no matrix, rather than converting it.
 */
package barcode.aztec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;

public class UicBarCodeWriter 
{
	public static BufferedImage getBufferedImage(byte[] content)
	{
		AztecByteWriter aztecWriter = new AztecByteWriter();
		BitMatrix bitMatrix = aztecWriter.encode(content, BarcodeFormat.AZTEC);
		return MatrixToImageWriter.toBufferedImage(bitMatrix);
	}
	
	public static BufferedImage getBufferedImage(byte[] content, int errorBits)
	{
		AztecByteWriter aztecWriter = new AztecByteWriter();
		BitMatrix bitMatrix = aztecWriter.encode(content, BarcodeFormat.AZTEC, errorBits);
		if (bitMatrix == null)
		{
			return null;
		}
		return MatrixToImageWriter.toBufferedImage(bitMatrix);
	}
	

}
