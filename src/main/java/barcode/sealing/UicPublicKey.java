/*
 * Wraps the encoded bytes of a public key with an issuer code, a version and a validity window,
 * and implements PublicKey by returning the stored algorithm, format and bytes. Validity dates are
 * stored with their time removed, and isValid compares whole days against them. getSealSize and
 * getPublicKeyParamDescription parse X.509-encoded DSA keys, the first to derive the seal width
 * from q, the second to print the DSA parameters.
 */
package barcode.sealing;

import barcode.aztec.DebuggingDataCollector;
import barcode.barCodeData.ByteArrayUtils;
import barcode.barCodeData.DateUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

/*
 * Public key with issuer code, version and validity period.
 * 
 * 		getDescription provides detailed information including the base64 encoded key
 * 		getPublicKeyParamDescription lists the DSA parameters G, P and Q
 */
public class UicPublicKey implements PublicKey {

	private static final long serialVersionUID = 1L;
	private byte[] byteKey;
	private Date validFrom;
	private Date validUntil;
	private String algorithm;
	private String format;
	private int version;
	private int issuerCode;
	
	/**
	 * Issuer code, underscore, version: issuer 1080 with version 2 gives "1080_2".
	 */
	public String getId(){
		return new StringBuilder(String.valueOf(issuerCode)).append("_").append(String.valueOf(version)).toString();
	}
	
	/**
	 * Clones the input so later changes by the caller leave this key intact; validFrom starts at
	 * today's midnight and validUntil stays null until set, which makes isValid return false.
	 */
	public UicPublicKey(byte[] byteKey, String algorithm,	String format) {
		super();
		this.byteKey = byteKey.clone();
		Calendar calendar = Calendar.getInstance();	
		validFrom = DateUtils.removeTime(calendar.getTime());
		this.algorithm = algorithm;
		this.format = format;
	}

	public int getVersion() {
		return version;
	}

	public Date getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(Date validUntil) {
		 this.validUntil = DateUtils.removeTime(validUntil);
	}

	public void setValidFrom(Date validFrom) {
		 this.validFrom = DateUtils.removeTime(validFrom);
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public int getIssuerCode() {
		return issuerCode;
	}

	public void setIssuerCode(int issuerCode) {
		this.issuerCode = issuerCode;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}




	@Override
	public String getAlgorithm() {
		return algorithm;
	}


	@Override
	public String getFormat() {
		return format;
	}

	public boolean isValid(Date date) {
		if (validFrom==null||validUntil==null||date==null){
			return false;
		}
		
		// until is midnight, so date is compared without its time: the whole validUntil day is valid
		Date from = DateUtils.removeTime(validFrom);
		Date until = DateUtils.removeTime(validUntil);
		// The time of date is kept here, but from is midnight, so any moment on the validFrom day
		// is not before it and passes.
		if (date.before(from)){
			return false;
		}
		// For example 23:00 on the validUntil day strips to that day's midnight, which is not
		// after until.
		if (DateUtils.removeTime(date).after(until)){
			return false;
		}
		return true;
	}
	
	public String getDescription(){
		StringBuilder desc = new StringBuilder();
		desc.append("Issuer: ").append(issuerCode).append(" - ");
		desc.append("Version: ").append(version).append(" - ");
		desc.append("valid from: ").append(SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(validFrom)).append(" - ");
		desc.append("valid until: ").append(SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(validUntil)).append(" - ");
		
		String b64Key = ByteArrayUtils.encodeBase64(byteKey);
		
		desc.append("Key: ").append(version).append('\n').append("      ").append(b64Key);
		return desc.toString();
		
	}
	
	public String get64EncodedKey(){
		return ByteArrayUtils.encodeBase64(byteKey);
	}

	/**
	 * Returns the internal array itself, not a copy, so a caller that modifies it changes this
	 * key.
	 */
	@Override
	public byte[] getEncoded() {
		return byteKey;
	}
	
	/**
	 * Parses the argument's encoding, not this key's, as a sequence whose first element is the
	 * algorithm identifier. Unparseable bytes give 0. params holds p, q and g in that order and
	 * only q sets the size, so a key with a 160-bit q yields 320.
	 */
	public int getSealSize(PublicKey publicKey){
		
		ASN1Sequence s;
		try {
			s = (ASN1Sequence) ASN1Primitive.fromByteArray(publicKey.getEncoded());
		} catch (IOException e) {
			return 0;
		}
		
		// X.509: the DSA parameters p, q and g are the second part of the algorithm identifier
		ASN1Sequence dsaParams = (ASN1Sequence) ((ASN1Sequence) s.getObjectAt(0)).getObjectAt(1);
		BigInteger[] params = {((ASN1Integer)dsaParams.getObjectAt(0)).getValue() , 
				((ASN1Integer)dsaParams.getObjectAt(1)).getValue(),
				((ASN1Integer)dsaParams.getObjectAt(2)).getValue()};
		
		// the seal holds r and s, each as wide as q: 448 bits for q of 224 bits
		return 2 * params[1].bitLength();
		
	}
	
	/**
	 * Decodes this key with the default DSA KeyFactory and prints G, P and Q in decimal. A
	 * non-empty algorithm from DebuggingDataCollector wins; otherwise the binary string length of
	 * q is its bit count, so up to 160 bits prints the SHA1 warning and more prints SHA224withDSA.
	 */
	public String getPublicKeyParamDescription(){
		
		StringBuilder sb = new StringBuilder();
		sb.append("public key params: ").append('\n');
		KeyFactory keyFactory;		
		try {
		    keyFactory = KeyFactory.getInstance("DSA");
		    X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(getEncoded());
			try {
				DSAPublicKey pubKey = (DSAPublicKey) keyFactory.generatePublic(pubKeySpec);
				DSAParams params = pubKey.getParams();
				
				sb.append("G: ").append('\n');
				 linePrint(params.getG().toString(),sb);
				 
				 sb.append("P: ").append('\n');
				 linePrint(params.getP().toString(),sb);
				 
				 sb.append("Q: ").append('\n');
				 linePrint(params.getQ().toString(),sb);
				 
				 String qparam = params.getQ().toString(2);
				 
				 String algorithm = DebuggingDataCollector.getInstance().getCertificateAlgorithm();
				 if (algorithm!=null&&algorithm.length()>0){
					 sb.append("algorithm: ").append(algorithm);
				 } else {				 
					 if (qparam.length()<161){
						 sb.append("param q too small, assuming a non-standard SHA1!") ;
					 }else{
						 sb.append("algorithm: ").append("SHA224withDSA");
					 }
				 }
			} catch (InvalidKeySpecException e) {
				 
				sb.append("public key format invalid" + e.getMessage());
			}
		} catch (NoSuchAlgorithmException e) {
		    sb.append("public key format invalid" + e.getMessage());
		}
		
		
		return sb.toString();
	}

	/**
	 * Splits the text into 100-character lines: 250 characters give lines of 100, 100 and 50, and
	 * an empty string adds nothing.
	 */
	private void linePrint(String paramString, StringBuilder sb) {
		int printed = 0;
		while (paramString.length()>printed){
			if (paramString.length()<printed+100){
				sb.append(paramString.substring(printed)).append('\n');
			} else {
				sb.append(paramString.substring(printed, printed+100)).append('\n');
			}
			printed+=100;
		}
	}
	

}
