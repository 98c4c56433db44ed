/*
 * Holds one process-wide DSA key pair in static state, creates it on demand and signs byte
 * messages with it. createKeyPair must run before signing, since both signing paths return null
 * while keyPair is null; it also wraps the public half in a UicPublicKey exposed by getKey. The
 * static keyLength drives key generation and, for raw signatures, the digest: exactly 1024 uses
 * SHA1WITHDSA, anything else SHA224WITHDSA. Failures in the JCA calls print the stack trace and
 * return null instead of throwing.
 */
package barcode.sealing;

import barcode.barCodeData.BarCodeTicketData;
import barcode.barCodeData.ByteArrayUtils;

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
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.DSAGenParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/*
 * Generates a DSA key pair and signs messages, either as a raw (r+s) BitSet
 * or in ASN.1 format.
 */
public class StaticUicSignatureProvider {
	static KeyPair keyPair;
	
	public static int KEYSIZE_512 = 512;
	public static int KEYSIZE_1024 = 1024;
	public static int KEYSIZE_2048 = 2048;
	private static int keyLength = KEYSIZE_2048;
	
	public static int getKeyLength() {
		return keyLength;
	}

	/**
	 * Affects the next createKeyPair and the digest choice in signMessageRawFormatBS; a value
	 * above 1024 is overwritten with 2048 during generation.
	 */
	public static void setKeyLength(int keyLength) {
		StaticUicSignatureProvider.keyLength = keyLength;
	}

	private static StaticUicSignatureProvider me = null;
	
	/**
	 * Creates the single instance on first call; its private constructor registers the
	 * BouncyCastle provider that every "BC" lookup below depends on.
	 */
	public static StaticUicSignatureProvider getInstance(){
		if (me==null){
			me = new StaticUicSignatureProvider ();
		}
		return me;
	}
	
	private static int keyVersion = 0;
	private static UicPublicKey key;

	private HashMap<String, UicPublicKey> publicKeyList = new HashMap<String, UicPublicKey>();

	public static int SHA224WITHDSA_2048_224 = 0;
	public static int SHA1WITHDSA_1024_160 = 1;
	
	private  StaticUicSignatureProvider() {
		Security.addProvider(new BouncyCastleProvider());
	}

	public Collection<UicPublicKey> getKeyList() {
		return publicKeyList.values();
	}

	/**
	 * Each UicPublicKey description already holds a line break before its base64 text, so every
	 * key takes two lines here.
	 */
	public String getKeyListDescription() {
		StringBuilder desc = new StringBuilder();
		for (UicPublicKey key : publicKeyList.values()) {
			desc.append(key.getDescription());
			desc.append('\n');
		}
		return desc.toString();
	}


	public String getPrivateKeyDescription(){
		return ByteArrayUtils.encodeBase64(getPrivateKey());
	}

	public String getPubliceKeyDescription(){
		return ByteArrayUtils.encodeBase64(getPublicKey());
	}

	public int getKeyVersion() {
		return keyVersion;
	}

	/**
	 * Only overwrites the shared static keyLength for all users; unlike the private constructor it
	 * registers no provider, so "BC" lookups still rely on getInstance having run.
	 */
	public StaticUicSignatureProvider(int keyLength) {
		StaticUicSignatureProvider.keyLength = keyLength;
	}

	public UicPublicKey getKey() {
		return key;
	}
	
	/**
	 * Replaces both the static pair used for signing and the UicPublicKey returned by getKey.
	 */
	public static void createKeyPair(){
		/*
		 * generate a key pair sized by given keyLength
		 */

		KeyPairGenerator keyGen =  getInitializedKeyPairGenerator();
		keyPair = keyGen.generateKeyPair();
		key = new UicPublicKey(keyPair.getPublic().getEncoded(),keyPair.getPublic().getAlgorithm(),keyPair.getPublic().getFormat());
	}

	private  static KeyPairGenerator getInitializedKeyPairGenerator(){


		// Up to 1024 bits, BC derives its own DSA parameters from the requested size alone.
		if (keyLength<=KEYSIZE_1024){
			KeyPairGenerator keyGen = null;
			try {
				keyGen = KeyPairGenerator.getInstance("DSA","BC");
			} catch (NoSuchAlgorithmException | NoSuchProviderException e1) {
				e1.printStackTrace();
				return null;
			}
			keyGen.initialize(keyLength, new SecureRandom());
			return keyGen;
		}

		// Above 1024 the parameters are built explicitly: SUN generates a 2048-bit p with a
		// 224-bit q, a BC generator is initialised with them, and keyLength is forced to 2048
		// whatever larger value was requested.
		AlgorithmParameterGenerator algorithmParameterGenerator = null;

		try {
			algorithmParameterGenerator = AlgorithmParameterGenerator.getInstance("DSA","SUN");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
			return null;
		}
		keyLength = KEYSIZE_2048;
		DSAGenParameterSpec dsaParam = new DSAGenParameterSpec(KEYSIZE_2048,224);

		try {
			algorithmParameterGenerator.init(dsaParam, new SecureRandom());
		} catch (InvalidAlgorithmParameterException e1) {
			e1.printStackTrace();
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




		KeyPairGenerator keyGen = null;
		try {
			keyGen = KeyPairGenerator.getInstance("DSA","BC");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
			return null;
		}
		try {
			keyGen.initialize(dsaParameterSpec, new SecureRandom());
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			return null;
		}


		return keyGen;
	}

	/**
	 * Lays the signature out as a fixed-width bit field: r fills bits 0 to compSize-1 and s starts
	 * at compSize, half of SIZE_OF_SEAL. With a 448-bit seal each part gets 224 bits, so bit 3 of
	 * s lands at bit 227. Returns null when signing fails or yields fewer than two values.
	 */
	public static BitSet signMessageRawFormat(byte[] message)  {
		BigInteger[] sig = signMessageRawFormatBS(message);
		if (sig==null||sig.length<2){
			return null;
		}
		int compSize = BarCodeTicketData.SIZE_OF_SEAL/2;
		BitSet bitSetR = ByteArrayUtils.getBitSet(sig[0], compSize);
		BitSet bitSetS = ByteArrayUtils.getBitSet(sig[1], compSize);
		
		BitSet result = new BitSet(BarCodeTicketData.SIZE_OF_SEAL);
		for (int i=0;i<compSize;i++){
			if (bitSetR.get(i))result.set(i);
			if (bitSetS.get(i))result.set(i+compSize);
		}	
		return result;
	}

	/**
	 * Signs with the static private key and DER-decodes the result through SealUtils.derDecode;
	 * signMessageRawFormat takes element 0 as r and element 1 as s.
	 */
	public static BigInteger[] signMessageRawFormatBS(byte[] message)  {
		if (keyPair==null){
			return null;
		}	
		
		Signature signature;
		try {
			// Only exactly 1024 selects SHA-1; 512, 2048 and any other length use SHA-224.
			if (keyLength==KEYSIZE_1024){
				signature = Signature.getInstance("SHA1WITHDSA", "BC");
			} else {
				signature = Signature.getInstance("SHA224WITHDSA", "BC");
			}
		} catch (NoSuchAlgorithmException | NoSuchProviderException e) {
			e.printStackTrace();
			return null;
		}

		try {
			signature.initSign(keyPair.getPrivate(), new SecureRandom());
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return null;
		}

		try {
			signature.update(message);
		} catch (SignatureException e1) {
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
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Returns the DER-encoded output of Signature.sign unchanged and uses SHA224WITHDSA whatever
	 * keyLength is.
	 */
	public static byte[] signMessageASNFormat(byte[] message) {
		if (keyPair==null){
			return null;
		}	
		
		Signature signature;
		try {
			signature = Signature.getInstance("SHA224WITHDSA", "BC");
		} catch (NoSuchAlgorithmException | NoSuchProviderException e) {
			e.printStackTrace();
			return null;
		}

		try {
			signature.initSign(keyPair.getPrivate(), new SecureRandom());
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return null;
		}

		try {
			signature.update(message);
		} catch (SignatureException e1) {
			e1.printStackTrace();
			return null;
		}

		try {
			return signature.sign();

		} catch (SignatureException e) {
			e.printStackTrace();
			return null;
		}
	}



	/**
	 * Null before createKeyPair has produced a pair; getPubliceKeyDescription base64-encodes this
	 * result.
	 */
	public byte[] getPublicKey() {
		if (keyPair==null||keyPair.getPublic()==null){
			return null;
		}
		return keyPair.getPublic().getEncoded();
	}
	
	public byte[] getPrivateKey() {
		if (keyPair==null||keyPair.getPrivate()==null){
			return null;
		}
		return keyPair.getPrivate().getEncoded();
	}

	
	public KeyPair getKeyPair(){
		return keyPair;
	}
}
