package barcode.aztec;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.aztec.AztecReader;

import java.nio.charset.StandardCharsets;

/**
 * Finds and decodes an Aztec symbol and gives back its payload bytes exactly as they were written.
 */
public class AztecByteReader
{
	/**
	 * The decoder holds the payload bytes as ISO-8859-1 characters in the text; getRawBytes() of
	 * the returned result gives them back. The symbol's data bits go to DebuggingDataCollector.
	 */
	public Result decode(BinaryBitmap image) throws NotFoundException, FormatException
	{
		Result symbol = new AztecReader().decode(image);
		byte[] symbolBytes = symbol.getRawBytes();
		boolean[] bits = new boolean[symbol.getNumBits()];
		for (int i = 0; i < bits.length; i++)
		{
			bits[i] = (symbolBytes[i / 8] & (0x80 >> (i % 8))) != 0;
		}
		DebuggingDataCollector.getInstance().setRawBarCodeBits(bits);
		return new Result(symbol.getText(), symbol.getText().getBytes(StandardCharsets.ISO_8859_1),
				symbol.getResultPoints(), symbol.getBarcodeFormat());
	}
}
