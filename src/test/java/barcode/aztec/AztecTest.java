/*
 * Checks the Aztec path end to end. A sealed reservation record survives writing to a PNG and
 * reading back byte for byte, and it still verifies. The writer hands the error-correction share
 * on, and gives null when the data does not fit. An image with no symbol yields null from both
 * reader calls.
 */
package barcode.aztec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import barcode.barCodeData.BarCodeTicketData;
import barcode.barCodeData.ReservationBarCodeData;
import barcode.sealing.UicSignatureProvider;
import barcode.sealing.UicSignatureVerifyer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

public class AztecTest
{
	@Test
	public void sealedTicketRoundTripsThroughAPng() throws Exception
	{
		UicSignatureProvider provider = new UicSignatureProvider(UicSignatureProvider.KEYSIZE_1024);
		provider.createKeyPair(1080);
		ReservationBarCodeData ticket = new ReservationBarCodeData();
		ticket.initData();
		ticket.setIssuer(1080);
		ticket.encode(provider.getKeyVersion());
		ticket.sealData(provider);
		byte[] record = ticket.getEncodedBytes();

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(UicBarCodeWriter.getBufferedImage(record), "png", png);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));

		// init() clears the collector, so the bits checked next come from this read alone.
		DebuggingDataCollector.getInstance().init();
		assertArrayEquals(record, UicBarCodeReader.getBarCodeRawData(image));
		// The raw bit string holds only 0, 1 and line breaks, with at least 900 such characters.
		assertTrue(DebuggingDataCollector.getInstance().getRawBarCodeString().matches("[01\n]{900,}"));
		// A second init() brings back the placeholder text, which shows the collector was reset.
		DebuggingDataCollector.getInstance().init();
		assertEquals("no bar code decoded", DebuggingDataCollector.getInstance().getRawBarCodeString());

		BarCodeTicketData read = UicBarCodeReader.getBarCodeData(image);
		UicSignatureVerifyer verifyer = new UicSignatureVerifyer();
		verifyer.addKey(provider.getKey());
		assertEquals(UicSignatureVerifyer.DATA_OK, read.verifySeal(verifyer));
	}

	@Test
	public void errorCorrectionShareIsHandedOnAndNullWhenTheDataDoesNotFit()
	{
		// 114 bytes with a nonzero first and last byte, so both ends of the record must come back
		// intact.
		byte[] record = new byte[114];
		record[0] = 0x30;
		record[113] = (byte) 0xff;
		BufferedImage lowShare = UicBarCodeWriter.getBufferedImage(record, 10);
		BufferedImage highShare = UicBarCodeWriter.getBufferedImage(record, 80);
		// At an 80 percent share the symbol needs more modules than at 10 percent, so its image is
		// wider.
		assertTrue(highShare.getWidth() > lowShare.getWidth());
		assertArrayEquals(record, UicBarCodeReader.getBarCodeRawData(highShare));

		// 2000 bytes do not fit at a 33 percent share, so null comes back instead of an image.
		assertNull(UicBarCodeWriter.getBufferedImage(new byte[2000], 33));
	}

	@Test
	public void imageWithoutSymbolGivesNull()
	{
		BufferedImage blank = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		assertNull(UicBarCodeReader.getBarCodeRawData(blank));
		assertNull(UicBarCodeReader.getBarCodeData(blank));
	}
}
