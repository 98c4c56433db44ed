package barcode.sealing;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

/*
 * Converts a DSA seal between its two numbers r and s and their DER SEQUENCE of two INTEGERs.
 */
public class SealUtils {

	/**
	 * Reads the first DER object and leaves what follows it, so a signature padded with zero bytes
	 * decodes too. Anything that is not a sequence of two integers throws IOException.
	 */
	public static BigInteger[] derDecode(byte[] seal) throws IOException {
		try (ASN1InputStream input = new ASN1InputStream(seal)) {
			// no object, another object or too few elements fail here as a RuntimeException
			ASN1Sequence sequence = (ASN1Sequence) input.readObject();
			BigInteger[] sig = { ((ASN1Integer) sequence.getObjectAt(0)).getValue(),
					((ASN1Integer) sequence.getObjectAt(1)).getValue() };
			return sig;
		} catch (RuntimeException e) {
			throw new IOException("seal is no DER sequence of two integers", e);
		}
	}

	public static byte[] derEncodeSeal(BigInteger r, BigInteger s) throws IOException {
		ASN1Encodable[] sig = { new ASN1Integer(r), new ASN1Integer(s) };
		return new DERSequence(sig).getEncoded(ASN1Encoding.DER);
	}
}
