/*
 * Runs one ticket from key creation to seal check: a key pair is made for issuer 1080, and a
 * reservation record is encoded and sealed with it. The record bytes are drawn into a PNG, read
 * back into ticket data, and checked against the provider's public key.
 */
import barcode.aztec.UicBarCodeReader;
import barcode.aztec.UicBarCodeWriter;
import barcode.barCodeData.BarCodeTicketData;
import barcode.barCodeData.ReservationBarCodeData;
import barcode.sealing.UicSignatureProvider;
import barcode.sealing.UicSignatureVerifyer;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Seals a reservation ticket, writes it as an Aztec PNG, reads the PNG back and verifies the seal.
 */
public class TicketExample
{
	public static void main(String[] args) throws Exception
	{
		UicSignatureProvider provider = new UicSignatureProvider();
		provider.createKeyPair(1080);

		ReservationBarCodeData ticket = new ReservationBarCodeData();
		ticket.initData();
		ticket.setIssuer(1080);
		ticket.encode(provider.getKeyVersion());
		ticket.sealData(provider);

		// The first argument, if given, names the PNG file; otherwise ticket.png is written in the
		// working directory.
		File png = new File(args.length > 0 ? args[0] : "ticket.png");
		ImageIO.write(UicBarCodeWriter.getBufferedImage(ticket.getEncodedBytes()), "png", png);

		BufferedImage image = ImageIO.read(png);
		BarCodeTicketData read = UicBarCodeReader.getBarCodeData(image);

		UicSignatureVerifyer verifyer = new UicSignatureVerifyer();
		verifyer.addKey(provider.getKey());
		System.out.println("seal check: " + read.verifySeal(verifyer) + " (" + UicSignatureVerifyer.DATA_OK + " is DATA_OK)");
		System.out.println(read.getDescription());
	}
}
