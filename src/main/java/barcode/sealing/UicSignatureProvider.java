/*
 * Generates DSA key pairs and signs byte messages with the current private key, while keeping a
 * map of each public key it has issued. createKeyPair must run first. It builds a generator from
 * keyLength and stores the pair in keyPair. It then wraps the public half as a UicPublicKey with a
 * one-year validity, a rolling version and the issuer code, and shortens the validity of earlier
 * keys. The signing methods read keyPair and return null until it exists; signMessageRawFormat
 * also records r and s in b1 and b2 for getB1 and getB2.
 */
package barcode.sealing;

import barcode.barCodeData.BarCodeTicketData;
import barcode.barCodeData.ByteArrayUtils;
import barcode.barCodeData.DateUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.DSAGenParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class UicSignatureProvider {

	/**
	 * Current key pair; each createKeyPair call replaces it, and while it is null the signing
	 * methods and key getters return null.
	 */
	KeyPair keyPair;
	public static int KEYSIZE_512 = 512;
	public static int KEYSIZE_1024 = 1024;
	public static int KEYSIZE_2048 = 2048;
	/**
	 * Requested modulus size. Values up to 1024 go straight to the generator, larger ones are
	 * reset to 2048 when the generator is built, and exactly 1024 selects SHA1WITHDSA when
	 * signing.
	 */
	private int keyLength = KEYSIZE_2048;
	private int keyVersion = 0;
	private UicPublicKey key;
	/**
	 * Every public key created by this instance, keyed by UicPublicKey.getId(); older entries stay
	 * here so their validity can be shortened when a newer key is created.
	 */
	private HashMap<String, UicPublicKey> publicKeyList = new HashMap<String, UicPublicKey>();
	
	/**
	 * Last r and s produced by signMessageRawFormat, read back through getB1 and getB2.
	 */
	private BigInteger b1, b2;
	
	public static int SHA224WITHDSA_2048_224 = 0;
	public static int SHA1WITHDSA_1024_160 = 1;
	
	public Collection<UicPublicKey> getKeyList() {
		return publicKeyList.values();
	}
	
	public String getKeyListDescription() {
		StringBuilder desc = new StringBuilder();
		for (UicPublicKey key : publicKeyList.values()) {
			desc.append(key.getDescription());
			desc.append('\n');
		}
		return desc.toString();
	}
	
	/**
	 * Base64 text of the encoded private key, not of the public key.
	 */
	public String getPrivateKeyDescription() {
		return ByteArrayUtils.encodeBase64(getPrivateKey());
	}
	
	public String getPubliceKeyDescription() {
		return ByteArrayUtils.encodeBase64(getPublicKey());
	}

	
	

	public int getKeyVersion() {
		return keyVersion;
	}

	public void setKeyVersion(int keyVersion) {
		this.keyVersion = keyVersion;
	}

	/**
	 * BouncyCastle is registered because every generator and Signature lookup here asks for the
	 * "BC" provider; addProvider ignores a provider whose name is already installed, so building
	 * several instances does not add it twice.
	 */
	public UicSignatureProvider() {
		Security.addProvider(new BouncyCastleProvider());
	}
	
	public UicSignatureProvider(int keyLength) {
		Security.addProvider(new BouncyCastleProvider());
		this.keyLength = keyLength;
	}

	/**
	 * @return the public key item, that can be sent to others
	 */
	public UicPublicKey getKey() {
		return key;
	}

	public void createKeyPair(int issuer) {
		KeyPairGenerator keyGen = getInitializedKeyPairGenerator();

		keyPair = keyGen.generateKeyPair();
		key = new UicPublicKey(keyPair.getPublic().getEncoded(), keyPair.getPublic().getAlgorithm(), keyPair.getPublic()
				.getFormat());
		
		// valid for one year from today
		@SuppressWarnings("deprecation")
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, 1);
		
		key.setValidUntil(DateUtils.removeTime(cal.getTime()));
		
		// Versions run 1 to 15 and then wrap to 0: starting from 0 the first key gets 1, and a key
		// made when keyVersion is 15 gets 0.
		keyVersion++;
		
		if (keyVersion > 15)
			keyVersion = 0;
		
		key.setVersion(keyVersion);
		key.setIssuerCode(issuer);
		
		// correct old keys 
		for (UicPublicKey publicKey : publicKeyList.values()) {
			// Each older key may stay valid at most until the day before the new key's validFrom.
			// The new key is put into the map only after this loop, so its own validity is not
			// shortened.
			Date newValidUntil = key.getValidFrom();
			Calendar calendar =  Calendar.getInstance();
			calendar.setTime(newValidUntil);
			calendar.add(Calendar.DAY_OF_MONTH, -1);

			newValidUntil = calendar.getTime();
			if (publicKey.getValidUntil().after(newValidUntil))
				publicKey.setValidUntil(newValidUntil);
		}
		
		publicKeyList.put(key.getId(), key);
	}

	private KeyPairGenerator getInitializedKeyPairGenerator() {
		AlgorithmParameterGenerator algorithmParameterGenerator = null;
		KeyPairGenerator keyGen = null;
		// For small sizes BouncyCastle chooses the DSA parameters itself for the given modulus
		// length.
		if (keyLength <= KEYSIZE_1024){
			try {
				keyGen = KeyPairGenerator.getInstance("DSA", "BC");
			} catch (NoSuchAlgorithmException | NoSuchProviderException e) {
				// To be handled: something wrong with BouncyCastle
				e.printStackTrace();
				 return null;
			}
			keyGen.initialize(keyLength, new java.security.SecureRandom());
		}else{
			try {
				algorithmParameterGenerator = AlgorithmParameterGenerator.getInstance("DSA", "SUN");
			} catch (NoSuchAlgorithmException e) {
				// To be handled: something wrong with BouncyCastle
				e.printStackTrace();
				 return null;
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
				 return null;
			}
			// Any size above 1024 becomes 2048 with a 224-bit q. The SUN provider generates the
			// domain parameters, which are then handed to a BouncyCastle generator. Every failure
			// prints the stack trace and returns null.
			keyLength = KEYSIZE_2048;
			DSAGenParameterSpec dsaParam = new DSAGenParameterSpec(KEYSIZE_2048, 224);
			try {
				algorithmParameterGenerator.init(dsaParam, new java.security.SecureRandom());
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
				 return null;
			}
			
			AlgorithmParameters params = algorithmParameterGenerator.generateParameters();
			DSAParameterSpec dsaParameterSpec;
			try {
				dsaParameterSpec = params.getParameterSpec(DSAParameterSpec.class);
			} catch (InvalidParameterSpecException e) {
				e.printStackTrace();
				 return null;
			}
			
			try {
				keyGen = KeyPairGenerator.getInstance("DSA", "BC");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return null;
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
				return null;
			}
			
			try {
				keyGen.initialize(dsaParameterSpec, new java.security.SecureRandom());
				} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		return keyGen;
	}
	
	/**
	 * Packs the signature into a seal of BarCodeTicketData.SIZE_OF_SEAL bits: bit i of r goes to
	 * bit i and bit i of s to bit i plus half. With a half size h, the seal is r in bits 0 to h-1
	 * followed by s in bits h to 2h-1. Returns null when signing fails or yields fewer than two
	 * values.
	 */
	public BitSet signMessageRawFormat(byte[] message) {
		BigInteger[] sig = signMessageRawFormatBS(message);
		if (sig != null && sig.length >= 2) {
			// first half of the seal holds r, second half holds s
			int halfSize = BarCodeTicketData.SIZE_OF_SEAL/2;
			
			this.b1 = sig[0];
			this.b2 = sig[1];
			
			BitSet bitSetR = ByteArrayUtils.getBitSet(sig[0], halfSize);
			BitSet bitSetS = ByteArrayUtils.getBitSet(sig[1], halfSize);
			BitSet result = new BitSet(BarCodeTicketData.SIZE_OF_SEAL);
			for (int i= 0; i < halfSize; i++) {
				if (bitSetR.get(i))
					result.set(i);
				if (bitSetS.get(i))
					result.set(i+halfSize);
			}
			
			return result;
		} else
			return null;
	}
	
	/**
	 * Signs with SHA1WITHDSA only when keyLength is exactly 1024, otherwise with SHA224WITHDSA. It
	 * then decodes the DER signature through SealUtils.derDecode, whose element 0 is used as r and
	 * element 1 as s. Returns null if no key pair exists or any step throws.
	 */
	public BigInteger[] signMessageRawFormatBS(byte[] message) {
		if (keyPair == null)
			 return null;
		
		Signature signature;
		try {
			if (keyLength == KEYSIZE_1024)
				signature = Signature.getInstance("SHA1WITHDSA", "BC");
			else
				signature = Signature.getInstance("SHA224WITHDSA", "BC");
		} catch (NoSuchAlgorithmException | NoSuchProviderException e) {
			// To be handled: something wrong with BouncyCastle
			e.printStackTrace();
			 return null;
		}
		
		try {
			signature.initSign(keyPair.getPrivate(), new java.security.SecureRandom());
		} catch (InvalidKeyException e1) {
			// To be handled: Wrong key
			e1.printStackTrace();
			return null;
		}
		
		try {
			signature.update(message);
		} catch (SignatureException e1) {
			// To be handled.
			e1.printStackTrace();
			return null;
		}
		
		try {
			byte[] encodedSignature = signature.sign();
			
			try {
				return SealUtils.derDecode(encodedSignature);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		} catch (SignatureException e) {
			// To be handled
			e.printStackTrace();
			 return null;
		}
	}
	
	/**
	 * Unlike signMessageRawFormatBS, always uses SHA224WITHDSA whatever keyLength is, and returns
	 * the DER-encoded signature bytes as produced; null if no key pair exists or any step throws.
	 */
	public byte[] signMessageASNFormat(byte[] message) {
		if (keyPair == null)
			 return null;
		
		Signature signature;
		try {
			signature = Signature.getInstance("SHA224WITHDSA", "BC");
		} catch (NoSuchAlgorithmException | NoSuchProviderException e) {
			// To be handled: something wrong with BouncyCastle
			e.printStackTrace();
			 return null;
		}
		
		try {
			signature.initSign(keyPair.getPrivate(), new java.security.SecureRandom());
		} catch (InvalidKeyException e1) {
			// To be handled: Wrong key
			e1.printStackTrace();
			return null;
		}
		
		try {
			signature.update(message);
		} catch (SignatureException e1) {
			// To be handled.
			e1.printStackTrace();
			return null;
		}
		
		try {
			return signature.sign();
		} catch (SignatureException e) {
			// To be handled
			e.printStackTrace();
			 return null;
		}
	}
	
	/**
	 * @return The public key in asn.1 format
	 */
	public byte[] getPublicKey() {
		if (keyPair == null || keyPair.getPublic() == null)
			return null;
		
		return keyPair.getPublic().getEncoded();
	}
	
	/**
	 * @return The private key in asn.1 format
	 */
	public byte[] getPrivateKey() {
		if (keyPair == null || keyPair.getPrivate() == null)
			return null;
		
		return keyPair.getPrivate().getEncoded();
	}



	public BigInteger getB1() {
		return b1;
	}

	public BigInteger getB2() {
		return b2;
	}
	
	public KeyPair getKeyPair() {
		return keyPair;
	}
	
	
}
