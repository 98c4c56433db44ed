/*
 * Checks DSA seals over byte messages against public keys registered by issuer code and key
 * version. Keys enter through addKey under an "issuer-version" string and are found again by
 * getKey. verify chains the lookup, the key's date validity and verifyByteSeal into a status code,
 * while verifyNonStandardNSBitSeal skips the date check and reports finer codes. Both signature
 * paths pick the digest with guessAlgorithmName and write checkDetails for getCheckDetails.
 */
package barcode.sealing;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.HashMap;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class UicSignatureVerifyer {

	/**
	 * Registered keys, keyed by issuer code and version joined with a dash; for example issuer
	 * 1080 with version 3 is stored as "1080-3". A second key with the same pair replaces the
	 * first.
	 */
	private HashMap<String, UicPublicKey> publicKeyList = new HashMap<String, UicPublicKey>();
	/**
	 * Outcome text of the last verifyByteSeal or verifyNonStandardNSBitSeal call; null until one
	 * of them has set it.
	 */
	private String checkDetails;
	
	
	/**
	 * Result codes of verify; codes 5 to 9 belong to verifyNonStandardNSBitSeal.
	 */
	public static final int KEY_OUTDATED = 1;
	public static final int DATA_INVALID = 2;
	public static final int DATA_OK = 3;
	public static final int KEY_NOT_FOUND = 4;

	public static final int NON_STANDRAD_NS_KEY_KEY_FORMAT_WRONG = 5;
	public static final int NON_STANDRAD_NS_KEY_DATA_OK = 6;
	public static final int NON_STANDRAD_NS_KEY_ALGORITHM_UNSUPPORTED = 7;
	public static final int NON_STANDRAD_NS_KEY_SEAL_FORMAT_WRONG = 8;
	public static final int NON_STANDARD_NS_KEY_DATA_INVALID = 9;
	
	public UicSignatureVerifyer() {
		Security.addProvider(new BouncyCastleProvider());
	}
	
	/**
	 * Order matters: an unknown key gives KEY_NOT_FOUND before any date check, and an out-of-date
	 * key gives KEY_OUTDATED without checking the signature. DATA_INVALID therefore means only
	 * that a currently valid key rejected the seal.
	 */
	public int verify(byte[] message, byte[] seal, int issuerCode, int keyVersion, Date date) { 
		UicPublicKey key = getKey(issuerCode, keyVersion);
		if (key == null)
			return KEY_NOT_FOUND;
		
		if (!key.isValid(date)) 
			return KEY_OUTDATED;
		
		if (verifyByteSeal(message, seal, key))
			return DATA_OK;
		else
			return DATA_INVALID;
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
	 * The seal must be in the form Signature.verify accepts for the chosen DSA algorithm. Each
	 * exit replaces checkDetails with one line naming the outcome. Every failure returns false, so
	 * callers can tell a missing key from changed data only through getCheckDetails.
	 */
	public boolean verifyByteSeal(byte[] message, byte[] seal, PublicKey publicKey) {
		boolean result = false;
		
		checkDetails = "";
		
		StringBuilder stringBuilder = new StringBuilder();
		
		if (publicKey == null || publicKey.getEncoded() == null || publicKey.getEncoded().length == 0) {
			// if no key is found, then seal cannot be verified.
			stringBuilder.append("key not found").append('\n');
			checkDetails = stringBuilder.toString();
			return false;
		}
		
		Signature signature;
		try {
			String alg = guessAlgorithmName(publicKey);
			signature = Signature.getInstance(alg, "BC");

		} catch (NoSuchAlgorithmException | NoSuchProviderException e) {
			e.printStackTrace();
			// signature not found, therefore seal cannot be verified.
			stringBuilder.append("algorithm unavailable").append('\n');
			checkDetails = stringBuilder.toString();
			return false;
		}
		
		
		try {
			signature.initVerify(publicKey);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			// problem with key, therefore signature cannot be verified.
			stringBuilder.append("init failed").append('\n');
			checkDetails = stringBuilder.toString();
			return false;
		}
		
		try {
			signature.update(message);
			result = signature.verify(seal);
		} catch (SignatureException e) {
			stringBuilder.append("seal unreadable").append('\n');
			e.printStackTrace();
			checkDetails = stringBuilder.toString();
			return false;
		}
		
		
		if (result)
			stringBuilder.append("data verified").append('\n');
		else 
			stringBuilder.append("data changed").append('\n');
		
		checkDetails = stringBuilder.toString();
		
		return result;
	}
	
	/**
	 * Add a public key
	 * @param key
	 */
	public void addKey(UicPublicKey key) {
		// The key string must be built exactly as in getKey, or lookups will not find the key.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(key.getIssuerCode());
		stringBuilder.append("-");
		stringBuilder.append(key.getVersion());
		
		publicKeyList.put(stringBuilder.toString(), key);
	}
	
	// For Non-Standard types - the validity date of the key is not checked
	public int verifyNonStandardNSBitSeal(byte[] message, byte[] seal, int issuer, int keyVersion, Date date) {
		int result = 0;
		
		UicPublicKey key = getKey(issuer, keyVersion);
		
		if (key == null)
			return KEY_NOT_FOUND;
		
		checkDetails = "";
		
		StringBuilder stringBuilder = new StringBuilder();
		
		if (key == null || key.getEncoded() == null || key.getEncoded().length == 0) {
			// if no key is found, then seal cannot be verified.
			stringBuilder.append("key not found").append('\n');
			checkDetails = stringBuilder.toString();
			return KEY_NOT_FOUND;
		}
		
		Signature signature;
		try {
			String alg = guessAlgorithmName(key);
			signature = Signature.getInstance(alg, "BC");

		} catch (NoSuchAlgorithmException | NoSuchProviderException e) {
			e.printStackTrace();
			// signature not found, therefore seal cannot be verified.
			stringBuilder.append("algorithm unavailable").append('\n');
			checkDetails = stringBuilder.toString();
			return NON_STANDRAD_NS_KEY_ALGORITHM_UNSUPPORTED;
		}
		
		
		try {
			signature.initVerify(key);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			// problem with key, therefore signature cannot be verified.
			stringBuilder.append("init failed").append('\n');
			checkDetails = stringBuilder.toString();
			return NON_STANDRAD_NS_KEY_KEY_FORMAT_WRONG;
		}
		
		try {
			signature.update(message);
			// Unlike verifyByteSeal, this returns a distinct code for each failure; on a
			// SignatureException checkDetails is set to the builder's still empty text.
			result = signature.verify(seal) ? NON_STANDRAD_NS_KEY_DATA_OK : NON_STANDARD_NS_KEY_DATA_INVALID;
		} catch (SignatureException e) {
			e.printStackTrace();
			checkDetails = stringBuilder.toString();
			return NON_STANDRAD_NS_KEY_SEAL_FORMAT_WRONG;
		}
		
		return result;
	}

	public UicPublicKey getKey(int issuerCode, int keyVersion) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(issuerCode);
		stringBuilder.append("-");
		stringBuilder.append(keyVersion);
		
		return publicKeyList.get(stringBuilder.toString());
	}
	
	/**
	 * @param issuerCode
	 * @param keyVersion
	 * @return the public key in asn.1 format for the requested key.
	 */
	public byte[] getEncodedKey(int issuerCode, int keyVersion) {
		UicPublicKey key = getKey(issuerCode, keyVersion);
		if (key != null)
			return key.getEncoded();
		else
			return null;
	}
	
	/**
	 * @return the details of check
	 */
	public String getCheckDetails() {
		return checkDetails;
	}
	
	/**
	 * remove all published keys
	 */
	public void removeAllKeys() {
		publicKeyList.clear();
	}
	
	/**
	 * Chooses the digest from the bit length of the DSA q parameter; toString(2) of a positive
	 * number has one character per bit. A 160-bit q gives SHA1WITHDSA, a 256-bit q gives
	 * SHA256WITHDSA, and a 224-bit q (length 224, neither branch) keeps SHA224WITHDSA. A key that
	 * cannot be parsed as an X.509 DSA key, or a missing DSA KeyFactory, also keeps SHA224WITHDSA.
	 */
	public String guessAlgorithmName(PublicKey key) {
		String alg = "SHA224WITHDSA";
		try {
		      KeyFactory keyFactory = KeyFactory.getInstance("DSA");
		      X509EncodedKeySpec  pubKeySpec = new X509EncodedKeySpec (key.getEncoded());
		      try {
		        DSAPublicKey pubKey = (DSAPublicKey) keyFactory.generatePublic(pubKeySpec);
		        DSAParams params= pubKey.getParams();
		        
		        String qparam = params.getQ().toString(2);
		        if (qparam.length() < 161) // 160 bit
		        	alg = "SHA1WITHDSA";
		        else if (qparam.length() > 224) // 256 bit
		        	alg = "SHA256WITHDSA";
		      } catch (InvalidKeySpecException ex) {
		          // not DSA public key
		      }
		    } catch (NoSuchAlgorithmException ex) {
		        // DSA not supported
		    }
		
		return alg;
	}
}
