/*
 * Reads the fields of a version 2 ticket bar code straight out of the inherited encodedBitSet,
 * each getter pulling a fixed-width field from a fixed bit offset through ByteArrayUtils.
 * decodeHeader fills the inherited issuer, version and keyVersion fields, which
 * prepareHeaderDescription then prints, so the header must be decoded before that description is
 * built. The content getters keep no state of their own and reread the bits on every call, which
 * is why prepareContentDescription can call them in sequence to render one labelled line per
 * field.
 */
package barcode.barCodeData;

import java.math.BigInteger;

public class Version2BarCode extends BarCodeTicketData {

	/**
	 * Bit offsets handed to ByteArrayUtils, each paired in its getter with a width; adults at 29
	 * with 7 bits reaches exactly to children at 36, and children with 7 bits reaches first
	 * validity day at 43.
	 */
	public static final int POSITIONOF_V2_RCT_TYPE = 22;
	public static final int POSITIONOF_V2_NUMBEROFTICKET = 23;
	public static final int POSITIONOF_V2_ADULTS = 29;
	public static final int POSITIONOF_V2_CHILDS = 36;
	public static final int POSITIONOF_V2_FIRSTDAYOFVALIDITY = 43;
	public static final int POSITIONOF_V2_LASTDAYOFVALIDITY = 52;
	public static final int POSITIONOF_V2_CORPORATEFREQ = 23;
	public static final int POSITIONOF_V2_INDIVIDUALFREQ = 71;
	public static final int POSITIONOF_V2_DEPARTURE_FORMAT = 119;
	public static final int POSITIONOF_V2_DEPARTURE = 120;
	public static final int POSITIONOF_V2_ARRIVAL_FORMAT = 62;
	public static final int POSITIONOF_V2_ARRIVAL = 63;
	/**
	 * Equal to POSITIONOF_V2_FIRSTDAYOFVALIDITY, so getDepartureDay and getFirstValidityDay read
	 * the same 9 bits and always return the same value.
	 */
	public static final int POSITIONOF_V2_DEPARTURE_DATE = 43;
	public static final int POSITIONOF_V2_DEPARTURE_TIME_SLOT = 93;
	public static final int POSITIONOF_V2_TRAIN = 99;
	public static final int POSITIONOF_V2_REFERENCE = 116;
	public static final int POSITIONOF_V2_CLASS = 156;
	public static final int POSITIONOF_V2_COACH = 162;
	public static final int POSITIONOF_V2_SEATNUM = 172;
	public static final int POSITIONOF_V2_SEATPL = 179;
	public static final int POSITIONOF_V2_OVERBOOKING = 185;
	public static final int POSITIONOF_V2_PNR = 186;
	public static final int POSITIONOF_V2_TICKETTYPE = 228;
	public static final int POSITIONOF_V2_SPECIMEN = 232;
	public static final int POSITIONOF_V2_VIA = 233;
	public static final int POSITIONOF_V2_CARRIER_CONTRACT_NUM = 263;
	public static final int POSITIONOF_V2_CARRIER_CONTRACT_A = 277;

	/**
	 * The three positions are inherited constants, not the version 2 offsets declared above.
	 */
	@Override
	protected void decodeHeader() {
		// Header layout: version in bits 0-3, issuer in bits 4-17, key version in bits 18-21. 14 bits
		// cap the issuer at 16383 and 4 bits cap the version at 15.
		issuer = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_ISSUER, ByteArrayUtils.NUM_14BIT);
		version = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_BARCODEVERSION, ByteArrayUtils.NUM_4BIT);
		keyVersion = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_KEYVERSION, ByteArrayUtils.NUM_4BIT);
	}

	@Override
	protected void decodeCommonElements() {
	}

	@Override
	protected void decodeData() {
	}

	@Override
	protected void encodeData() {
	}

	
	
	/**
	 * Each line comes from calling the matching getter, so the text reflects the bits currently
	 * held and needs no decode step before it.
	 */
	@Override
	protected void prepareContentDescription(StringBuilder desc) {

		desc.append("RCT-Type: ").append(getRCTType()).append('\n');
		desc.append("Number of Tickets: ").append(getNumberOFTicket()).append('\n');
		desc.append("Adults: ").append(getAdults()).append('\n');
		desc.append("Children: ").append(getChilds()).append('\n');
		desc.append("RCT-Type: ").append(getRCTType()).append('\n');
		desc.append("first day of validity: ").append(getFirstValidityDay()).append('\n');
		desc.append("last day of validity: ").append(getLastValidityDay()).append('\n');
		desc.append("Corporate Fequent: ").append(getCorporateFreq()).append('\n');
		desc.append("Individual Frequent: ").append(getIndividualFreq()).append('\n');
		
		desc.append("Departure: ").append(getDeparture()).append('\n');
		desc.append("Arrival: ").append(getArrival()).append('\n');
		desc.append("Departure day: ").append(getDepartureDay()).append('\n');
		desc.append("Departure time slot: ").append(getDepartureTimeSlot()).append('\n');
		desc.append("Train: ").append(getTrain()).append('\n');
		desc.append("Reference: ").append(getReference()).append('\n');
		desc.append("Class: ").append(getTravelClass()).append('\n');
		desc.append("Coach: ").append(getCoach()).append('\n');
		// Compartment number and place string are appended with no separator, so compartment 12
		// and place "A" print as "Place: 12A".
		desc.append("Place: ").append(getCompartment()).append(getPlace()).append('\n');
		desc.append("Overbooking: ").append(getOverbooking()).append('\n');
		desc.append("PNR: ").append(getPNR()).append('\n');
		desc.append("Ticket Type: ").append(getTicketType()).append('\n');
		desc.append("Specimen: ").append(getSpecimen()).append('\n');
		desc.append("Via Stations: ").append(getVIAs()).append('\n');
		// The contract number and contract string are joined the same way, so 42 and "X" give
		// "42X".
		desc.append("Carrier Contracts: ").append(getCarrierContractNum())
				.append(getCarrierContractA()).append('\n');

	}

	@Override
	protected void prepareHeaderDescription(StringBuilder desc) {

		desc.append("Issuer: ").append(issuer).append('\n');
		desc.append("Bar Code Version: ").append(version).append('\n');
		desc.append("Key Version: ").append(keyVersion).append('\n');
	}

	@Override
	protected void prepareCommonContentDescription(StringBuilder desc) {
	}

	@Override
	public String getTicketTypeDescription() {
		return null;
	}

	public boolean getRCTType() {
		return ByteArrayUtils.getBoolean(encodedBitSet, POSITIONOF_V2_RCT_TYPE);
	}

	public int getNumberOFTicket() {
		// 6 bits, range 0..63.
		return ByteArrayUtils.getInteger(encodedBitSet,
				POSITIONOF_V2_NUMBEROFTICKET, ByteArrayUtils.NUM_6BIT);
	}

	@Override
	public int getAdults() {
		// 7 bits, range 0..127; getChilds uses the same width.
		return ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_V2_ADULTS, ByteArrayUtils.NUM_7BIT);

	}

	public int getChilds() {
		return ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_V2_CHILDS, ByteArrayUtils.NUM_7BIT);
	}

	public int getFirstValidityDay() {
		// 9 bits, range 0..511; the departure and last-validity days use the same width.
		return ByteArrayUtils.getInteger(encodedBitSet,
				POSITIONOF_V2_FIRSTDAYOFVALIDITY, ByteArrayUtils.NUM_9BIT);
	}

	public int getDepartureDay() {
		return ByteArrayUtils.getInteger(encodedBitSet,
				POSITIONOF_V2_DEPARTURE_DATE, ByteArrayUtils.NUM_9BIT);
	}

	public int getLastValidityDay() {
		return ByteArrayUtils.getInteger(encodedBitSet,
				POSITIONOF_V2_LASTDAYOFVALIDITY, ByteArrayUtils.NUM_9BIT);
	}

	/**
	 * Returned as BigInteger because a 48-bit field can exceed the positive range of int;
	 * getReference does the same for its 40-bit field.
	 */
	public BigInteger getCorporateFreq() {
		return ByteArrayUtils.getBigInteger(encodedBitSet,
				POSITIONOF_V2_CORPORATEFREQ, ByteArrayUtils.NUM_48BIT);
	}

	public BigInteger getIndividualFreq() {

		return ByteArrayUtils.getBigInteger(encodedBitSet,
				POSITIONOF_V2_INDIVIDUALFREQ, ByteArrayUtils.NUM_48BIT);
	}

	/**
	 * Picks how getDeparture reads the bits at POSITIONOF_V2_DEPARTURE: true for characters, false
	 * for a number.
	 */
	public boolean getDepartureFormat() {
		return ByteArrayUtils.getBoolean(encodedBitSet,
				POSITIONOF_V2_DEPARTURE_FORMAT);
	}

	public boolean getArrivalFormat() {
		return ByteArrayUtils.getBoolean(encodedBitSet,
				POSITIONOF_V2_ARRIVAL_FORMAT);
	}

	/**
	 * When the format flag is set, the field is decoded as 6-bit characters with a size argument
	 * of 30; otherwise the same position is read as a 30-bit integer and turned into decimal text,
	 * so a stored 8001 comes back as "8001". Either way callers get a String and must not assume
	 * it is numeric.
	 */
	public String getDeparture() {
		if (getDepartureFormat()) {
			return ByteArrayUtils.getString(encodedBitSet,
					POSITIONOF_V2_DEPARTURE, ByteArrayUtils.CHAR_6BIT, 30);
		} else {
			return Integer.toString(ByteArrayUtils.getInteger(encodedBitSet,
					POSITIONOF_V2_DEPARTURE, ByteArrayUtils.NUM_30BIT));
		}
	}

	public String getArrival() {
		// Same two-way choice as getDeparture, driven by the flag at offset 62.
		if (getArrivalFormat()) {
			return ByteArrayUtils.getString(encodedBitSet,
					POSITIONOF_V2_ARRIVAL, ByteArrayUtils.CHAR_6BIT, 30);
		} else {
			// 30-bit number printed in decimal, as for the departure.
			return Integer.toString(ByteArrayUtils.getInteger(encodedBitSet,
					POSITIONOF_V2_ARRIVAL, ByteArrayUtils.NUM_30BIT));
		}
	}

	public int getDepartureTimeSlot() {
		// 6 bits, range 0..63.
		return ByteArrayUtils.getInteger(encodedBitSet,
				POSITIONOF_V2_DEPARTURE_TIME_SLOT, ByteArrayUtils.NUM_6BIT);
	}

	/**
	 * 17-bit train number, range 0..131071, which fits an int.
	 */
	public int getTrain() {
		return ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_V2_TRAIN, ByteArrayUtils.NUM_17BIT);
	}

	public BigInteger getReference() {
		return ByteArrayUtils.getBigInteger(encodedBitSet,
				POSITIONOF_V2_REFERENCE, ByteArrayUtils.NUM_40BIT);
	}

	/**
	 * Class is returned as text, 6-bit characters with a size argument of 6, not as a number.
	 */
	public String getTravelClass() {
		return ByteArrayUtils.getString(encodedBitSet, POSITIONOF_V2_CLASS,
				ByteArrayUtils.CHAR_6BIT, 6);
	}

	public int getCoach() {
		// 10 bits, range 0..1023.
		return ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_V2_COACH, ByteArrayUtils.NUM_10BIT);
	}

	/**
	 * prepareContentDescription prints this value directly in front of getPlace to form the seat.
	 */
	public int getCompartment() {
		// 6 bits at the seat-number offset, range 0..63.
		return ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_V2_SEATNUM,
				ByteArrayUtils.NUM_6BIT);
	}

	public String getPlace() {
		return ByteArrayUtils
				.getString(encodedBitSet, POSITIONOF_V2_SEATPL, ByteArrayUtils.CHAR_6BIT, 6);
	}

	public boolean getOverbooking() {
		return ByteArrayUtils
				.getBoolean(encodedBitSet, POSITIONOF_V2_OVERBOOKING);
	}

	public String getPNR() {
		return ByteArrayUtils.getString(encodedBitSet, POSITIONOF_V2_PNR, ByteArrayUtils.CHAR_6BIT, 42);

	}

	@Override
	public int getTicketType() {
		// 4 bits, range 0..15.
		return ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_V2_TICKETTYPE, ByteArrayUtils.NUM_4BIT);

	}

	
	public boolean getSpecimen(){
		return ByteArrayUtils.getBoolean(encodedBitSet, POSITIONOF_V2_SPECIMEN);
	}
	
	/**
	 * Via stations use the 5-bit character set, while every other text field here uses the 6-bit
	 * one; the size argument is 30.
	 */
	public String getVIAs(){
		return ByteArrayUtils.getString(encodedBitSet, POSITIONOF_V2_VIA, ByteArrayUtils.CHAR_5BIT, 30);
	}
	
	/**
	 * 14 bits, range 0..16383.
	 */
	public int getCarrierContractNum(){
		return ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_V2_CARRIER_CONTRACT_NUM, ByteArrayUtils.NUM_14BIT);
	}
	
	public String getCarrierContractA(){
		return ByteArrayUtils.getString(encodedBitSet, POSITIONOF_V2_CARRIER_CONTRACT_A, ByteArrayUtils.CHAR_6BIT, 48);
	}

}
