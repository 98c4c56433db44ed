/*
 * Exercises sealing and seal checks against one issuer-1080 key shared by the tests. A sealed
 * reservation verifies, and fails once a byte changes. A ticket built on the BitArray base seals
 * and verifies, and a new key ends the previous one. A missing key, an outdated key, an unsealed
 * record, a zero-padded DER seal and the static provider each give the expected verifier code or
 * boolean. Key and provider descriptions are checked to carry Base64 forms of the keys.
 */
package barcode.sealing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import barcode.barCodeData.BarCodeTicketData;
import barcode.barCodeData.BarCodeTicketDataB;
import barcode.barCodeData.ByteArrayUtils;
import barcode.barCodeData.DateUtils;
import barcode.barCodeData.RailPassBarCodeData;
import barcode.barCodeData.ReservationBarCodeData;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.Signature;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class SealTest
{
	/**
	 * Created once in createKey and shared by every test that needs no key of its own.
	 */
	private static UicSignatureProvider provider;

	@BeforeAll
	public static void createKey()
	{
		provider = new UicSignatureProvider();
		provider.createKeyPair(1080);
	}

	/**
	 * Encodes with the signer's key version before sealing; sealData's return value must equal
	 * SIZE_OF_SEAL.
	 */
	private static byte[] sealedTicket(UicSignatureProvider signer)
	{
		ReservationBarCodeData ticket = new ReservationBarCodeData();
		ticket.initData();
		ticket.setIssuer(1080);
		ticket.encode(signer.getKeyVersion());
		assertEquals(BarCodeTicketData.SIZE_OF_SEAL, ticket.sealData(signer));
		return ticket.getEncodedBytes();
	}

	/**
	 * A null key leaves the verifier empty, which the tests use to reach KEY_NOT_FOUND.
	 */
	private static int verify(byte[] record, UicPublicKey key)
	{
		UicSignatureVerifyer verifyer = new UicSignatureVerifyer();
		if (key != null)
		{
			verifyer.addKey(key);
		}
		return BarCodeTicketData.decode(record).verifySeal(verifyer);
	}

	@Test
	public void sealedTicketVerifies()
	{
		byte[] record = sealedTicket(provider);
		assertEquals(UicSignatureVerifyer.DATA_OK, verify(record, provider.getKey()));

		// Flipping the low bit of byte 20 changes the signed data, so the same key now reports
		// DATA_INVALID.
		record[20] ^= 1;
		assertEquals(UicSignatureVerifyer.DATA_INVALID, verify(record, provider.getKey()));
	}

	// a ticket laid out by the BitArray base, as a caller extends it
	private static class BitArrayTicket extends BarCodeTicketDataB
	{
		/**
		 * The constructor calls initData, so header defaults such as the control number are set
		 * without a setter.
		 */
		BitArrayTicket()
		{
			initData();
		}

		/**
		 * The body hooks do nothing, so only the header and the seal are written and read.
		 */
		protected void decodeData() {}
		protected void encodeData() {}
		protected void prepareContentDescription(StringBuilder description) {}
		public String getTicketTypeDescription() { return "bit array ticket"; }
	}

	@Test
	public void ticketOfTheBitArrayBaseVerifies()
	{
		BitArrayTicket ticket = new BitArrayTicket();
		ticket.setIssuer(1080);
		ticket.encode(provider.getKeyVersion());
		ticket.sealData(provider);
		byte[] record = ticket.getEncodedBytes();
		BarCodeTicketData read = BarCodeTicketData.decode(record);
		assertEquals(1080, read.getIssuer());
		// The control number is never set, so this value comes from initData.
		assertEquals("ABCDABCDEABCDE", read.getTicketControlNumber());
		assertEquals(UicSignatureVerifyer.DATA_OK, verify(record, provider.getKey()));

		// Decoding through the subclass's own decodeBarCodeData must give the same seal parameter
		// and result as the generic decode.
		BitArrayTicket decoded = new BitArrayTicket();
		decoded.decodeBarCodeData(record);
		assertEquals(read.getSealParam1(), decoded.getSealParam1());
		UicSignatureVerifyer verifyer = new UicSignatureVerifyer();
		verifyer.addKey(provider.getKey());
		assertEquals(UicSignatureVerifyer.DATA_OK, decoded.verifySeal(verifyer));
	}

	@Test
	public void aNewKeyEndsTheOldOneTheDayBefore()
	{
		UicSignatureProvider signer = new UicSignatureProvider(UicSignatureProvider.KEYSIZE_1024);
		signer.createKeyPair(1080);
		UicPublicKey old = signer.getKey();
		// A second key for the same issuer sets the previous key's end before the new key's start.
		signer.createKeyPair(1080);
		assertTrue(old.getValidUntil().before(signer.getKey().getValidFrom()));

		// an expired key keeps its end
		Date expired = new Date(System.currentTimeMillis() - 10L * 24 * 60 * 60 * 1000);
		old.setValidUntil(expired);
		signer.createKeyPair(1080);
		// An end date already in the past is kept; only its time of day is removed.
		assertEquals(DateUtils.removeTime(expired), old.getValidUntil());
	}

	@Test
	public void sha256SealOfA256BitQVerifies() throws Exception
	{
		// A 3072-bit DSA key from the SUN provider, signed with SHA-256.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA", "SUN");
		generator.initialize(3072);
		KeyPair keyPair = generator.generateKeyPair();
		Signature signature = Signature.getInstance("SHA256WITHDSA");
		signature.initSign(keyPair.getPrivate());
		signature.update(new byte[] { 1, 2, 3 });
		assertTrue(new UicSignatureVerifyer().verifyByteSeal(new byte[] { 1, 2, 3 }, signature.sign(), keyPair.getPublic()));
	}

	@Test
	public void sealWithoutKeyOrOutsideItsValidity()
	{
		// The seal itself is intact; only the missing key decides the result.
		assertEquals(UicSignatureVerifyer.KEY_NOT_FOUND, verify(sealedTicket(provider), null));

		RailPassBarCodeData ticket = new RailPassBarCodeData();
		ticket.initData();
		ticket.setIssuer(1080);
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		// An issue date a year back lies before the validity of the freshly made key, so the
		// result is KEY_OUTDATED.
		ticket.setIssuingDate(lastYear.getTime());
		ticket.encode(provider.getKeyVersion());
		ticket.sealData(provider);
		assertEquals(UicSignatureVerifyer.KEY_OUTDATED, verify(ticket.getEncodedBytes(), provider.getKey()));
	}

	@Test
	public void unsealedTicketIsInvalid()
	{
		ReservationBarCodeData ticket = new ReservationBarCodeData();
		ticket.initData();
		ticket.setIssuer(1080);
		ticket.encode(provider.getKeyVersion());
		// The record is encoded but never sealed, so its seal area cannot verify.
		assertEquals(UicSignatureVerifyer.DATA_INVALID, verify(ticket.getEncodedBytes(), provider.getKey()));
	}

	@Test
	public void sha1SealOfA1024BitKeyVerifies()
	{
		// as in a program that makes no other provider first
		Security.removeProvider("BC");
		UicSignatureProvider provider1024 = new UicSignatureProvider(UicSignatureProvider.KEYSIZE_1024);
		provider1024.createKeyPair(1080);
		assertEquals(UicSignatureVerifyer.DATA_OK, verify(sealedTicket(provider1024), provider1024.getKey()));
	}

	@Test
	public void zeroPaddedDerSealVerifiesAsNonStandard() throws Exception
	{
		UicSignatureProvider provider1024 = new UicSignatureProvider(UicSignatureProvider.KEYSIZE_1024);
		provider1024.createKeyPair(1080);
		byte[] record = sealedTicket(provider1024);
		// The number of data bytes in front of the seal, which are the bytes that get signed.
		int dataSize = BarCodeTicketData.POSITION_OF_SEAL / 8;
		byte[] der;
		do
		{
			// the seal check wants the last 70 bits zero, which a 48-byte signature may not leave
			Signature signature = Signature.getInstance("SHA1WITHDSA", "BC");
			signature.initSign(provider1024.getKeyPair().getPrivate());
			signature.update(record, 0, dataSize);
			der = signature.sign();
		}
		while (der.length > 47);
		// The DER signature goes straight after the data, and the rest of the record is
		// zero-filled.
		for (int i = dataSize; i < record.length; i++)
		{
			record[i] = i - dataSize < der.length ? der[i - dataSize] : 0;
		}
		// The seal verifies but is reported under the non-standard code, because it is DER padded
		// with zeros rather than the standard form.
		assertEquals(UicSignatureVerifyer.NON_STANDRAD_NS_KEY_DATA_OK, verify(record, provider1024.getKey()));

		BigInteger[] rs = SealUtils.derDecode(der);
		String description = BarCodeTicketData.decode(record).getSealDescription();
		assertTrue(description.contains("error seal padded with zeroes"));
		// The description shows r and s exactly as derDecode reads them from the padded DER.
		assertTrue(description.contains("non-standard seal p1: " + rs[0] + "\n  non-standard seal p2: " + rs[1]));
	}

	@Test
	public void staticProviderSealsVerify() throws Exception
	{
		StaticUicSignatureProvider staticProvider = StaticUicSignatureProvider.getInstance();
		// The static key pair is made before any signing call.
		StaticUicSignatureProvider.createKeyPair();
		UicSignatureVerifyer verifyer = new UicSignatureVerifyer();
		byte[] message = "message to seal".getBytes();

		BitSet rawSeal = StaticUicSignatureProvider.signMessageRawFormat(message);
		// The raw seal holds r in its first SIZE_OF_SEAL/2 bits and s in the rest; they are
		// re-encoded as DER for verifyByteSeal.
		int half = BarCodeTicketData.SIZE_OF_SEAL / 2;
		BigInteger r = ByteArrayUtils.getBigInteger(rawSeal.get(0, half), half);
		BigInteger s = ByteArrayUtils.getBigInteger(rawSeal.get(half, 2 * half), half);
		assertTrue(verifyer.verifyByteSeal(message, SealUtils.derEncodeSeal(r, s), staticProvider.getKey()));

		byte[] asnSeal = StaticUicSignatureProvider.signMessageASNFormat(message);
		assertTrue(verifyer.verifyByteSeal(message, asnSeal, staticProvider.getKey()));
		// The same seal over a different message must fail.
		assertFalse(verifyer.verifyByteSeal("changed message".getBytes(), asnSeal, staticProvider.getKey()));
	}

	@Test
	public void keyDescriptionsShowTheKeysInBase64()
	{
		UicPublicKey key = provider.getKey();
		String b64 = java.util.Base64.getEncoder().encodeToString(key.getEncoded());
		// The description starts with the issuer and key version, and ends with the Base64 of the
		// encoded key.
		assertTrue(key.getDescription().startsWith("Issuer: 1080 - Version: " + key.getVersion()));
		assertTrue(key.getDescription().endsWith(b64));
		assertTrue(provider.getKeyListDescription().contains(b64));
		assertEquals(b64, provider.getPubliceKeyDescription());
		// The private key description is the Base64 of getPrivateKey's bytes.
		assertEquals(java.util.Base64.getEncoder().encodeToString(provider.getPrivateKey()), provider.getPrivateKeyDescription());
		String params = key.getPublicKeyParamDescription();
		assertTrue(params.contains("Q: \n"));
		// The parameter text names the algorithm last.
		assertTrue(params.endsWith("algorithm: SHA224withDSA"));
		assertEquals(BarCodeTicketData.SIZE_OF_SEAL, key.getSealSize(key));
	}
}
