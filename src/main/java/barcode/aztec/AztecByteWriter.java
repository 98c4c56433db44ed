package barcode.aztec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.aztec.encoder.Encoder;
import com.google.zxing.common.BitMatrix;

/**
 * Encodes bytes as they are (binary, no text conversion and no ECI) into an Aztec symbol.
 */
public class AztecByteWriter
{
	/**
	 * Pixels per module: at one pixel per module the reader finds no symbol.
	 */
	public static final int MODULE_SIZE = 4;

	/**
	 * White modules around the symbol.
	 */
	public static final int QUIET_ZONE = 2;

	/**
	 * Uses the encoder's default error-correction share.
	 */
	public BitMatrix encode(byte[] content, BarcodeFormat format)
	{
		return encode(content, format, Encoder.DEFAULT_EC_PERCENT);
	}

	/**
	 * errorBits is the least error-correction share in percent. Returns null when the data does
	 * not fit at that share.
	 */
	public BitMatrix encode(byte[] content, BarcodeFormat format, int errorBits)
	{
		BitMatrix symbol;
		try
		{
			symbol = Encoder.encode(content, errorBits, Encoder.DEFAULT_AZTEC_LAYERS).getMatrix();
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
		int width = (symbol.getWidth() + 2 * QUIET_ZONE) * MODULE_SIZE;
		int height = (symbol.getHeight() + 2 * QUIET_ZONE) * MODULE_SIZE;
		BitMatrix image = new BitMatrix(width, height);
		for (int y = 0; y < symbol.getHeight(); y++)
		{
			for (int x = 0; x < symbol.getWidth(); x++)
			{
				if (symbol.get(x, y))
				{
					image.setRegion((x + QUIET_ZONE) * MODULE_SIZE, (y + QUIET_ZONE) * MODULE_SIZE, MODULE_SIZE, MODULE_SIZE);
				}
			}
		}
		return image;
	}
}
