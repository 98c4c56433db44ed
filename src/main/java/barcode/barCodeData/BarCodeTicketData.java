/*
 * Base for fixed-size 912-bit ticket bar codes: header, common fields and subclass data fill bits
 * 0 to 463, and a 448-bit seal of two 224-bit numbers fills bits 464 to 911. Reading goes through
 * the static decode, which picks a subclass and has decodeBarCodeData fill header, common and
 * subclass fields. Writing runs encode to build a fresh bit set in that order, then sealData to
 * sign the first 58 bytes and write the seal. encodedBitSet is the state shared by sealing,
 * verifying and every seal report, so decode or encode must run first.
 */
package barcode.barCodeData;

import barcode.sealing.SealUtils;
import barcode.sealing.UicSignatureProvider;
import barcode.sealing.UicSignatureVerifyer;

import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;

public abstract class BarCodeTicketData 
{
	/**
	 * Set only by decodeBarCodeData, to the array it was given.
	 */
	protected byte[] originalByteArray;
	
	/**
	 * The whole 912-bit code; replaced by each decode and encode, and filled at the seal position
	 * by sealData.
	 */
	protected BitSet encodedBitSet;
	
	//common fields
	protected int version = 3;
	
	protected int issuer;
	
	protected int keyVersion;
	
	protected int provider;
	
	protected int ticketType;
	
	protected Date issuingDate; 
	
	protected String ticketControlNumber = "";
	
	protected boolean specimen = true;
		
	protected int classOfTravel = 0;
	
	protected String freeText = "";
	
	protected int adults = 0;
	
	protected int children = 0;

	protected int infoMessage = 0;
	
	/**
	 * 912 bits make 114 bytes; the seal takes the last 448, so it starts at 464, data ends at 463
	 * and END_OF_SEAL is 912. The derived values are computed once at class load, so assigning
	 * TOTALSIZE_BIT or SIZE_OF_SEAL later does not move them.
	 */
	public static int TOTALSIZE_BIT = 912;

	public static int SIZE_OF_SEAL = 448;

	public static int POSITION_OF_SEAL = TOTALSIZE_BIT - SIZE_OF_SEAL;

	public static int DATA_SIZE_BIT = POSITION_OF_SEAL - 1;
	
	public static int END_OF_SEAL = POSITION_OF_SEAL + SIZE_OF_SEAL;
	
	// mandatory Data
	public static final int POSITIONOF_BARCODEVERSION = 0; 
	/**
	 * Header layout: version in bits 0 to 3, issuer in 4 to 17 (14 bits), key version in 18 to 21,
	 * ticket type in 22 to 26; each start is the previous start plus its width.
	 */
	public static final int POSITIONOF_ISSUER = 4;
	public static final int POSITIONOF_KEYVERSION = 18;
	public static final int POSITIONOF_TICKETTYPE = 22;
	
	
	/**
	 * Adults 27 to 33 and children 34 to 40 (7 bits, 0 to 127), specimen flag at 41, class 42 to
	 * 47 (6 bits), then the ticket control number from 48 up to the year at 132.
	 */
	public static final int POSITIONOF_ADULTS = 27;
	public static final int POSITIONOF_CHILDREN = 34;
	public static final int POSITIONOF_SPECIMEN = 41;
	public static final int POSITIONOF_CLASS = 42;
	public static final int POSITIONOF_TCN = 48;
	
	/**
	 * Issue year as its last decimal digit in 4 bits (132 to 135) and day of year in 9 bits (136
	 * to 144, up to 511, enough for 366); subclass data starts at 145.
	 */
	public static final int POSITIONOF_YEAR_OF_ISSUE = 132;
	public static final int POSITIONOF_ISSUING_DAYS = 136;
	
	public static final int POSITIONOF_DATA = 145;

	
	/**
	 * Values of the 5-bit ticket type that decode maps to subclasses; any other value in a version
	 * 3 code yields UnknownTicketBarCodeData.
	 */
	public static final int TICKETTYPE_RES = 1;
	public static final int TICKETTYPE_NRT = 2;
	public static final int TICKETTYPE_GRT = 3;
	public static final int TICKETTYPE_RPT = 4;

	public static final int STATIONFORMAT_ALPHANUM = 0;
	public static final int STATIONFORMAT_PROPRIETARY = 3;
	
	public static final int STATIONFORMAT_NON_STANDARD = 0;
	public static final int STATIONFORMAT_UIC_TCV = 1;
	public static final int STATIONFORMAT_UIC_RES = 2;
	public static final int STATIONFORMAT_ERA = 9;
	
	
	protected boolean numericStationFormat = true;
	
	protected int stationCodeTable = STATIONFORMAT_UIC_TCV;
	
	protected String toStationAlpha = "";
	
	protected String fromStationAlpha = "";

	protected int fromStation;
	
	protected int toStation;
	protected int fromCountry;
	protected int toCountry;
	
	
	public BarCodeTicketData()
	{
	}
	
	/**
	 * The bit set must exist before the three steps, since each reads fixed positions from it.
	 */
	public void decodeBarCodeData(byte[] data)
	{
		originalByteArray = data;
		encodedBitSet = ByteArrayUtils.getBitSet(data, TOTALSIZE_BIT);
		decodeHeader();
		decodeCommonElements();
		decodeData();
	}
	
	/**
	 * Builds a fresh bit set, so a seal written by an earlier sealData is gone; call sealData
	 * after this. The keyVersion argument goes into bits 18 to 21 but is not stored in the field.
	 */
	public byte[] encode(int keyVersion)
	{
		encodedBitSet = new BitSet(TOTALSIZE_BIT);
		encodeHeader(keyVersion);
		encodeCommonData();
		encodeData();
		return ByteArrayUtils.toByteArray(encodedBitSet, TOTALSIZE_BIT / 8);
	}
	
	/**
	 * issuingDate must not be null, since Calendar.setTime reads it. Example: 1 February 2024
	 * gives year digit 4 and day 32. The control number is first fitted to 14 characters by
	 * getFixedSizeString.
	 */
	private void encodeCommonData()
	{
		int issuingYear = this.getYearN1(issuingDate);
		ByteArrayUtils.setInteger(encodedBitSet, issuingYear, POSITIONOF_YEAR_OF_ISSUE, ByteArrayUtils.NUM_4BIT);
		int days = getDayInYear(issuingDate);
		ByteArrayUtils.setInteger(encodedBitSet, days , POSITIONOF_ISSUING_DAYS, ByteArrayUtils.NUM_9BIT);
		ByteArrayUtils.setInteger(encodedBitSet, adults, POSITIONOF_ADULTS, ByteArrayUtils.NUM_7BIT);
		ByteArrayUtils.setInteger(encodedBitSet, children, POSITIONOF_CHILDREN, ByteArrayUtils.NUM_7BIT);
		ByteArrayUtils.setInteger(encodedBitSet, classOfTravel, POSITIONOF_CLASS, ByteArrayUtils.NUM_6BIT);

		ByteArrayUtils.setBoolean(encodedBitSet, specimen, POSITIONOF_SPECIMEN);
		ByteArrayUtils.setString(encodedBitSet, ByteArrayUtils.getFixedSizeString(ticketControlNumber, 14), POSITIONOF_TCN, ByteArrayUtils.CHAR_6BIT);
		
	}
	
	public int getTicketType()
	{
		return ticketType;
	}
	
	/**
	 * Picks the subclass from the version in bits 0 to 3 and the ticket type in bits 22 to 26,
	 * then decodes the whole array. Version 2 ignores the ticket type. Version 3 with an unlisted
	 * type, and any other version, yield UnknownTicketBarCodeData, so the result is never null.
	 */
	public static BarCodeTicketData decode(byte[] barCodeData)
	{
		BitSet bitSet = ByteArrayUtils.getBitSet(barCodeData, TOTALSIZE_BIT);
		
		int version = ByteArrayUtils.getInteger(bitSet, POSITIONOF_BARCODEVERSION, ByteArrayUtils.NUM_4BIT);
		
		int ticket = ByteArrayUtils.getInteger(bitSet, POSITIONOF_TICKETTYPE, ByteArrayUtils.NUM_5BIT);
		
		BarCodeTicketData barCodeTicketData = null;
		if (version == 2)
		{
			barCodeTicketData = new Version2BarCode();
		}
		else if (version == 3)
		{
			switch (ticket)
			{
		        case BarCodeTicketData.TICKETTYPE_RES:
		            barCodeTicketData = new ReservationBarCodeData();
		            break;
		        case BarCodeTicketData.TICKETTYPE_NRT:
		            barCodeTicketData = new NonReservationBarCodeData();
		            break;
		        case BarCodeTicketData.TICKETTYPE_GRT:
		            barCodeTicketData = new GroupTicketBarCodeData();
		            break;
		        case BarCodeTicketData.TICKETTYPE_RPT:
		            barCodeTicketData = new RailPassBarCodeData();
		            break;
		        default:
		        	barCodeTicketData = new UnknownTicketBarCodeData();
		        	break;
			}
		}
		else
		{
			barCodeTicketData = new UnknownTicketBarCodeData();
		}

		if (barCodeTicketData != null)
		{
			barCodeTicketData.decodeBarCodeData(barCodeData);
		}
		return barCodeTicketData;
	}
	
	/**
	 * Serializes the current bit set to 114 bytes, so after sealData the seal is included; needs a
	 * prior decode or encode.
	 */
	public byte[] getEncodedBytes()
	{
		return ByteArrayUtils.toByteArray(encodedBitSet, TOTALSIZE_BIT / 8);
	}

	/**
	 * Prints all 912 bits of the current set, seal included.
	 */
	public String getbarCodeDataString()
	{
		return ByteArrayUtils.getBarCodeDataString(encodedBitSet, TOTALSIZE_BIT);
	}

	/**
	 * Used by encode; unlike the overload below it does not store the key version, so
	 * getKeyVersion keeps returning the field's old value.
	 */
	protected void encodeHeader(int keyVersion)
	{
		ByteArrayUtils.setInteger(encodedBitSet, version, POSITIONOF_BARCODEVERSION, ByteArrayUtils.NUM_4BIT);
		ByteArrayUtils.setInteger(encodedBitSet, keyVersion, POSITIONOF_KEYVERSION, ByteArrayUtils.NUM_4BIT);
		ByteArrayUtils.setInteger(encodedBitSet, issuer, POSITIONOF_ISSUER, ByteArrayUtils.NUM_14BIT);
		ByteArrayUtils.setInteger(encodedBitSet, ticketType, POSITIONOF_TICKETTYPE, ByteArrayUtils.NUM_5BIT);
	}

	/**
	 * Takes the key version from the provider and keeps it in the field as well as in the bits, so
	 * a later verifySeal uses the same version.
	 */
	protected void encodeHeader(UicSignatureProvider signatureProvider)
	{
		ByteArrayUtils.setInteger(encodedBitSet, version, POSITIONOF_BARCODEVERSION, ByteArrayUtils.NUM_4BIT);
		keyVersion = signatureProvider.getKeyVersion();
		ByteArrayUtils.setInteger(encodedBitSet, keyVersion, POSITIONOF_KEYVERSION, ByteArrayUtils.NUM_4BIT);
		ByteArrayUtils.setInteger(encodedBitSet, issuer, POSITIONOF_ISSUER, ByteArrayUtils.NUM_14BIT);
		ByteArrayUtils.setInteger(encodedBitSet, ticketType, POSITIONOF_TICKETTYPE, ByteArrayUtils.NUM_5BIT);
	}

	/**
	 * Reads back the positions encodeHeader writes; the order among these four reads does not
	 * matter.
	 */
	protected void decodeHeader()
	{
		issuer = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_ISSUER, ByteArrayUtils.NUM_14BIT);
		version = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_BARCODEVERSION, ByteArrayUtils.NUM_4BIT);
		keyVersion = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_KEYVERSION, ByteArrayUtils.NUM_4BIT);
		ticketType = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_TICKETTYPE, ByteArrayUtils.NUM_5BIT);
	}

	/**
	 * The 84 spans bits 48 to 131, which is 14 characters at 6 bits each, matching the 14
	 * characters encodeCommonData writes. The issue date is rebuilt from only a year digit and a
	 * day number by DateUtils.getDate.
	 */
	protected void decodeCommonElements()
	{
		classOfTravel = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_CLASS, ByteArrayUtils.NUM_6BIT);
		specimen = ByteArrayUtils.getBoolean(encodedBitSet, POSITIONOF_SPECIMEN);
		ticketControlNumber = ByteArrayUtils.getString(encodedBitSet, POSITIONOF_TCN, ByteArrayUtils.CHAR_6BIT, 84);
		adults = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_ADULTS, ByteArrayUtils.NUM_7BIT);
		children = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_CHILDREN, ByteArrayUtils.NUM_7BIT);
		int issuingDateYear = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_YEAR_OF_ISSUE, ByteArrayUtils.NUM_4BIT);
		int issuingDateDays = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_ISSUING_DAYS, ByteArrayUtils.NUM_9BIT);
		issuingDate = DateUtils.getDate(issuingDateYear, issuingDateDays);
	}
	
	protected abstract void decodeData();
	
	protected abstract void encodeData();
	
	/**
	 * Sample values for building test codes: the issuing date is today at local midnight, and the
	 * control number has exactly 14 characters, so it fills its field. No bits change until encode
	 * runs.
	 */
	protected void initData()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		issuingDate = calendar.getTime();
		specimen = true;
		ticketControlNumber = "ABCDABCDEABCDE";
		infoMessage = 1234;
		adults = 1;
		children = 2;
		classOfTravel = 3;
		freeText = "readable text 1234567890 test text xyz";
	}
	
	/**
	 * Signs bytes 0 to 57 (bits 0 to 463) and writes the 448-bit seal from bit 464. Returns 0 when
	 * nothing is encoded or the provider returns null; otherwise it returns seal.size(), which for
	 * a BitSet is its allocated capacity in bits, not the number of set bits.
	 */
	public int sealData(UicSignatureProvider signatureProvider)
	{
		if (encodedBitSet != null)
		{
			byte[] message = ByteArrayUtils.toByteArray(encodedBitSet, (BarCodeTicketData.DATA_SIZE_BIT + 1) / 8);
			BitSet seal = signatureProvider.signMessageRawFormat(message);
			if (seal == null)
			{
				return 0;
			}
			ByteArrayUtils.setBitSet(encodedBitSet, seal, BarCodeTicketData.POSITION_OF_SEAL, BarCodeTicketData.SIZE_OF_SEAL, BarCodeTicketData.TOTALSIZE_BIT);
			return seal.size();
		}
		return 0;
	}
	
	/**
	 * Needs encodedBitSet from a decode or an encode. The message is the same 58 bytes that
	 * sealData signs. Any result other than DATA_OK triggers a retry with the alternative seal.
	 * When no alternative seal exists, the first result is returned.
	 */
	public int verifySeal(UicSignatureVerifyer verifyer)
	{
		// (463 + 1) / 8 = 58 bytes.
		int dataSize = (BarCodeTicketData.DATA_SIZE_BIT+1)/8;
		
		// The end index is exclusive, so this copies bits 0 to 463.
		BitSet messageBitSet = encodedBitSet.get(0, BarCodeTicketData.POSITION_OF_SEAL);
		byte[] message =  ByteArrayUtils.toByteArray(messageBitSet, dataSize);
		byte[] seal = getSeal();
		int result = verifyer.verify(message, seal, issuer, keyVersion, issuingDate);
		// on failure, retry with a zero-padded DER seal as written by non-standard implementations
		if (result != UicSignatureVerifyer.DATA_OK)
		{
			seal = getAlternativeByteSeal();
			if (seal == null)
			{
				return result;
			}
			result = verifyer.verifyNonStandardNSBitSeal(message, seal, issuer, keyVersion, issuingDate);
		}
		
		return result;
	}
	
	/**
	 * Reads the seal as two 224-bit integers, bits 464 to 687 and 688 to 911, and DER-encodes the
	 * pair for verifyer.verify; returns null if encoding throws IOException.
	 */
	private byte[] getSeal()
	{
		int halfSize = BarCodeTicketData.SIZE_OF_SEAL / 2;
		BigInteger[] sig = new BigInteger[2];
		sig[0] = ByteArrayUtils.getBigInteger(
				encodedBitSet.get(BarCodeTicketData.POSITION_OF_SEAL, BarCodeTicketData.POSITION_OF_SEAL+halfSize), halfSize);
		sig[1] = ByteArrayUtils.getBigInteger(
				encodedBitSet.get(BarCodeTicketData.POSITION_OF_SEAL+halfSize, BarCodeTicketData.POSITION_OF_SEAL+BarCodeTicketData.SIZE_OF_SEAL), halfSize);

		try {
			return SealUtils.derEncodeSeal(sig[0], sig[1]);
		} catch (IOException e) {
		}
		return null;
	}
	

	/**
	 * Reports both seal halves in decimal and checks the binary length of each value: below 100
	 * bits is an error, below 190 a warning. Example: a half whose top 40 of 224 bits are zero has
	 * at most 184 significant bits and draws the warning.
	 */
	public String getSealDescription()
	{
		BitSet seal = encodedBitSet.get(BarCodeTicketData.POSITION_OF_SEAL, BarCodeTicketData.END_OF_SEAL);
		
		int halfSize = BarCodeTicketData.SIZE_OF_SEAL / 2;
		BigInteger sig1 = ByteArrayUtils.getBigInteger(
				seal.get(0, halfSize), halfSize);
		BigInteger sig2 = ByteArrayUtils.getBigInteger(
				seal.get(halfSize, BarCodeTicketData.SIZE_OF_SEAL), halfSize);
		
		StringBuilder sb = new StringBuilder();
		
		String sig1s = sig1.toString(2);
		String sig2s = sig2.toString(2);
		sb.append("seal p1: ").append(sig1.toString()).append('\n');
		sb.append("seal p2: ").append(sig2.toString()).append('\n');
		if (sig1s.length() < 100)
		{
			sb.append("error p1 seems to be too small!").append('\n');
		}
		else if (sig1s.length() < 190)
		{
			sb.append("warning p1 seems to be too small!").append('\n');
		}
		if (sig2s.length() < 100)
		{
			sb.append("error p2 seems to be too small!").append('\n');		
		}
		else if (sig2s.length() < 190)
		{
			sb.append("warning p2 seems to be too small!").append('\n');
		}
		
		// Non-null only when the seal tail is zero and parses as DER; the DER content is then
		// decoded again and shown, and a parse failure is reported rather than thrown.
		byte[] alternativeSeal = getAlternativeByteSeal();
		if (alternativeSeal != null)
		{
			if (alternativeSeal.length > 0)
			{
				sb.append("error seal padded with zeroes, try non-standard NS implementation:").append('\n');
				BitSet alternativeBitSeal = encodedBitSet.get(BarCodeTicketData.POSITION_OF_SEAL, BarCodeTicketData.POSITION_OF_SEAL + BarCodeTicketData.SIZE_OF_SEAL);
				byte[] alternativeByteSeal = ByteArrayUtils.toByteArray(alternativeBitSeal, BarCodeTicketData.SIZE_OF_SEAL);
				
				try 
				{
					BigInteger[] asig = SealUtils.derDecode(alternativeByteSeal);

					sb.append("  non-standard seal p1: ").append(asig[0].toString()).append('\n');
					sb.append("  non-standard seal p2: ").append(asig[1].toString()).append('\n');
				} catch (IOException e) {
					sb.append("  ASN.1 decode failed, seems to be someting else").append('\n');
				}
			}
		}
		
		return sb.toString();
	}
	
	
	/**
	 * First seal half, bits 464 to 687, as a decimal string; needs encodedBitSet.
	 */
	public String getSealParam1()
	{
		BitSet seal = encodedBitSet.get(BarCodeTicketData.POSITION_OF_SEAL, BarCodeTicketData.END_OF_SEAL);
		
		int halfSize = BarCodeTicketData.SIZE_OF_SEAL / 2;
		BigInteger sig1 = ByteArrayUtils.getBigInteger(
				seal.get(0, halfSize), halfSize);
		return sig1.toString();
	}

	/**
	 * Second seal half, bits 688 to 911, as a decimal string; needs encodedBitSet.
	 */
	public String getSealParam2()
	{
		BitSet seal = encodedBitSet.get(BarCodeTicketData.POSITION_OF_SEAL, BarCodeTicketData.END_OF_SEAL);
		
		int halfSize = BarCodeTicketData.SIZE_OF_SEAL / 2;
		BigInteger sig2 = ByteArrayUtils.getBigInteger(
				seal.get(halfSize, BarCodeTicketData.SIZE_OF_SEAL), halfSize);
		return sig2.toString();
	}

	
	

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getProvider() {
		return provider;
	}

	public void setProvider(int provider) {
		this.provider = provider;
	}

	public int getKeyVersion() {
		return keyVersion;
	}

	public void setTicketType(int ticketType) {
		this.ticketType = ticketType;
	}
	
	/**
	 * Builds the text in a fixed order: ticket type name, header, common fields, subclass fields,
	 * then the seal report. Needs encodedBitSet and issuingDate, used by the seal report and the
	 * date format.
	 */
	public String getDescription()
	{
		StringBuilder description = new StringBuilder();
		description.append("ticket type: ").append(getTicketTypeDescription()).append('\n');
		prepareHeaderDescription(description);
		prepareCommonContentDescription(description);
		prepareContentDescription(description);
		prepareSealDescription(description);
		return description.toString();
	}
	
	private void prepareSealDescription(StringBuilder description)
	{
		description.append(getSealDescription());
	}
	
	protected void prepareHeaderDescription(StringBuilder desc)
	{
		desc.append("Issuer: ").append(issuer).append('\n');
		desc.append("Bar Code Version: ").append(version).append('\n');
		desc.append("Key Version: ").append(keyVersion).append('\n');
		desc.append("Ticket Type: ").append(ticketType).append('\n');
	}
	
	protected void prepareCommonContentDescription(StringBuilder desc)
	{
		desc.append("ticket control number: ").append(ticketControlNumber).append('\n');
		// Formatted in the default locale's short date style.
		desc.append("issuing date: ").append(java.text.SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(issuingDate)).append('\n');
		desc.append("adults: ").append(adults).append('\n');
		desc.append("children: ").append(children).append('\n');
		desc.append("class: ").append(classOfTravel).append('\n');
		if (specimen)
		{
			desc.append("specimen: ").append("yes").append('\n');
		}
		else
		{
			desc.append("specimen: ").append("no").append('\n');
		}
	}
	
	protected abstract void prepareContentDescription(StringBuilder desc);

	public int getIssuer() {
		return issuer;
	}

	public void setIssuer(int issuer) {
		this.issuer = issuer;
	}

	public abstract String getTicketTypeDescription();
	
	/**
	 * Takes the same path as decodeCommonElements, so the result matches a decoded code with these
	 * field values.
	 */
	public void setIssuingDate(int year, int days)
	{
		issuingDate = DateUtils.getDate(year, days);
	}

	/**
	 * Truncates to local midnight before adding, so the time of day is dropped; negative days move
	 * backward, and month and year ends roll over.
	 */
	public Date addDays(Date date, int days)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		
		return calendar.getTime();
	}

	/**
	 * Keeps only the last decimal digit to fit the 4-bit year field: 2024 gives 4, 2030 gives 0.
	 */
	public int getYearN1(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		return year % 10;
	}

	/**
	 * One-based day in the default time zone: 1 January is 1, 31 December is 365 or 366.
	 */
	public int getDayInYear(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Whole days from referenceDate to date: the millisecond difference divided by 86,400,000,
	 * truncated toward zero. Example: 36 hours later gives 1, 36 hours earlier gives -1, and a
	 * 23-hour day across a daylight saving change gives 0.
	 */
	public int getDaysAfterReferenceDate(Date date, Date referenceDate)
	{
	    Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		long d1 = calendar.getTimeInMillis();
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(referenceDate);
		long d2 = calendar2.getTimeInMillis();
		long diff = (d1 - d2) / (1000*60*60*24);
		return (int)diff;
	}

	/**
	 * Same arithmetic with the sign reversed: positive when date lies before referenceDate.
	 */
	public int getDaysBeforeReferenceDate(Date date, Date referenceDate)
	{
	    Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		long d1 = calendar.getTimeInMillis();
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(referenceDate);
		long d2 = calendar2.getTimeInMillis();
		long diff = (d2 - d1) / (1000*60*60*24);
		return (int)diff;
	}
	

	public Date getIssuingDate() {
		return issuingDate;
	}

	public void setIssuingDate(Date issuingDate) {
		this.issuingDate = issuingDate;
	}

	public String getTicketControlNumber() {
		return ticketControlNumber;
	}

	public void setTicketControlNumber(String ticketControlNumber) {
		this.ticketControlNumber = ticketControlNumber;
	}

	public boolean isSpecimen() {
		return specimen;
	}

	public void setSpecimen(boolean specimen) {
		this.specimen = specimen;
	}

	public String getFreeText() {
		return freeText;
	}

	public void setFreeText(String freeText) {
		this.freeText = freeText;
	}

	public void setKeyVersion(int keyVersion) {
		this.keyVersion = keyVersion;
	}

	public static int getTOTALSIZE_BIT() {
		return TOTALSIZE_BIT;
	}

	/**
	 * Both free text sizes default to 0 here; subclasses that carry free text override them.
	 */
	protected int getFreeTextLengthBit()
	{
		return 0;
	}
	
	protected int getFreeTextLengthChars()
	{
		return 0;
	}

	public int getClassOfTravel() {
		return classOfTravel;
	}

	public void setClassOfTravel(int classOfTravel) {
		this.classOfTravel = classOfTravel;
	}

	public int getAdults() {
		return adults;
	}

	public void setAdults(int adults) {
		this.adults = adults;
	}

	public int getChildren() {
		return children;
	}

	public void setChildren(int children) {
		this.children = children;
	}

	/**
	 * Checks bits 842 to 911; the result is null if any of them is set or the 448-bit seal fails
	 * to parse as DER. Otherwise the two decoded integers are encoded again with derEncodeSeal,
	 * and verifySeal uses that as its second try.
	 */
	public byte[] getAlternativeByteSeal() {
		// a seal whose last 70 bits are all zero is treated as a zero-padded DER seal
		boolean alternativeSeal = true;
		for (int i = BarCodeTicketData.END_OF_SEAL - 70; i < BarCodeTicketData.END_OF_SEAL; i++)
		{
			if (encodedBitSet.get(i))
			{
				alternativeSeal = false;
				break;
			}
		}
		if (alternativeSeal)
		{
			BitSet alternativeBitSeal = encodedBitSet.get(BarCodeTicketData.POSITION_OF_SEAL, BarCodeTicketData.END_OF_SEAL);
			byte[] alternativeByteSeal = ByteArrayUtils.toByteArray(alternativeBitSeal, BarCodeTicketData.SIZE_OF_SEAL);
			
			try 
			{
				BigInteger[] sealInts = SealUtils.derDecode(alternativeByteSeal);
				return SealUtils.derEncodeSeal(sealInts[0], sealInts[1]);
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}
	
	

}
