/*
 * Round-trips each ticket type through encode and decode, and checks that the header fields and
 * each type's own fields come back, with dates cut to the day. A version 2 record is built
 * directly in a bit set to test its field positions. A ticket of an unlisted type or version
 * decodes as unknown and keeps its issuing year.
 */
package barcode.barCodeData;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

public class BarCodeTicketDataTest
{
	/**
	 * Sets the same issuer, control number and free text on each ticket, encodes with key version
	 * 2, and lets decode pick the subclass from the bytes.
	 */
	private static BarCodeTicketData roundTrip(BarCodeTicketData ticket)
	{
		ticket.setIssuer(1080);
		ticket.setTicketControlNumber("TCN12345678901");
		ticket.setFreeText("FREE TEXT");
		return BarCodeTicketData.decode(ticket.encode(2));
	}

	private static void assertCommonFields(BarCodeTicketData ticket, BarCodeTicketData decoded)
	{
		assertEquals(ticket.getClass(), decoded.getClass());
		assertEquals(1080, decoded.getIssuer());
		assertEquals(2, decoded.getKeyVersion());
		assertEquals("TCN12345678901", decoded.getTicketControlNumber());
		// Only the day is stored, so the expected value is the original issuing date at midnight.
		assertEquals(DateUtils.removeTime(ticket.getIssuingDate()), decoded.getIssuingDate());
		// Adults, children and class are never set in roundTrip, so these values are the ones each
		// ticket carried before encoding.
		assertEquals(1, decoded.getAdults());
		assertEquals(2, decoded.getChildren());
		assertEquals(3, decoded.getClassOfTravel());
		// Free text comes back padded to its fixed field length, hence the trim.
		assertEquals("FREE TEXT", decoded.getFreeText().trim());
		assertTrue(decoded.getDescription().contains("ticket control number: TCN12345678901"));
	}

	@Test
	public void reservationRoundTrip()
	{
		ReservationBarCodeData ticket = new ReservationBarCodeData(ReservationBarCodeData.RESERVATIONTYPE_IRT);
		ticket.initData();
		ticket.setOverbooked(true);
		// Train, coach, place and stations are not set here, so the values checked below are the
		// ones initData leaves.
		ReservationBarCodeData decoded = (ReservationBarCodeData) roundTrip(ticket);
		assertCommonFields(ticket, decoded);
		assertEquals(ReservationBarCodeData.RESERVATIONTYPE_IRT, decoded.getReservationType());
		assertEquals(DateUtils.removeTime(ticket.getTravelDate()), decoded.getTravelDate());
		assertEquals("12345", decoded.getTrain());
		assertEquals(229, decoded.getCoach());
		assertEquals("13B", decoded.getPlace());
		assertEquals(8050500, decoded.getFromStation());
		assertEquals(8060315, decoded.getToStation());
		assertTrue(decoded.isOverbooked());
		assertEquals(1234, decoded.getInfoMessage());
		assertTrue(decoded.getDescription().contains("train: 12345"));
	}

	@Test
	public void nonReservationRoundTrip()
	{
		NonReservationBarCodeData ticket = new NonReservationBarCodeData();
		ticket.initData();
		// Offsets of 3 and 200 days from the issue date both fit the 9-bit validity day fields.
		ticket.setValidFrom(ticket.addDays(ticket.getIssuingDate(), 3));
		ticket.setValidUntil(ticket.addDays(ticket.getIssuingDate(), 200));
		ticket.setFromStation(8000105);
		ticket.setToStation(8500010);
		ticket.setInfoMessage(4321);
		NonReservationBarCodeData decoded = (NonReservationBarCodeData) roundTrip(ticket);
		assertCommonFields(ticket, decoded);
		assertEquals(BarCodeTicketData.TICKETTYPE_NRT, decoded.getTicketType());
		assertEquals(DateUtils.removeTime(ticket.getValidFrom()), decoded.getValidFrom());
		assertEquals(DateUtils.removeTime(ticket.getValidUntil()), decoded.getValidUntil());
		assertEquals(8000105, decoded.getFromStation());
		assertEquals(8500010, decoded.getToStation());
		assertEquals(4321, decoded.getInfoMessage());
		String description = decoded.getDescription();
		assertTrue(description.contains("ticket type: non reservation ticket"));
		assertTrue(description.contains("from: 8000105"));
		assertTrue(description.contains("info message: 4321"));
	}

	@Test
	public void groupTicketRoundTripWithAlphanumericStations()
	{
		GroupTicketBarCodeData ticket = new GroupTicketBarCodeData();
		ticket.initData();
		ticket.setAdults(1);
		ticket.setChildren(2);
		// Numeric stations are zeroed so that only the alphanumeric names can pass the checks.
		ticket.setFromStation(0);
		ticket.setToStation(0);
		ticket.setFromStationAlpha("BASEL");
		ticket.setToStationAlpha("BERN");
		// no setter selects the format: the test sits in the package
		ticket.numericStationFormat = false;
		GroupTicketBarCodeData decoded = (GroupTicketBarCodeData) roundTrip(ticket);
		assertCommonFields(ticket, decoded);
		assertEquals(BarCodeTicketData.TICKETTYPE_GRT, decoded.getTicketType());
		assertEquals("BASEL", decoded.getFromStationAlpha());
		// encodeData pads each alphanumeric station to five characters, so BERN comes back with a
		// trailing space.
		assertEquals("BERN ", decoded.getToStationAlpha());
		assertEquals(DateUtils.removeTime(ticket.getValidUntil()), decoded.getValidUntil());
		String description = decoded.getDescription();
		assertTrue(description.contains("ticket type: group ticket"));
		// The padded "BERN " still contains the expected "to: BERN" text.
		assertTrue(description.contains("alphanumeric station format\nfrom: BASEL\nto: BERN"));
	}

	@Test
	public void railPassRoundTrip()
	{
		RailPassBarCodeData ticket = new RailPassBarCodeData(RailPassBarCodeData.EURAIL_EUROPE);
		ticket.initData();
		// The days allowed, both countries and the second-page flag are the rail-pass fields under
		// test.
		ticket.setNumberOfDaysAllowed(15);
		ticket.setCountry1(80);
		ticket.setCountry2(85);
		ticket.setSecondPage(true);
		RailPassBarCodeData decoded = (RailPassBarCodeData) roundTrip(ticket);
		assertCommonFields(ticket, decoded);
		assertEquals(RailPassBarCodeData.EURAIL_EUROPE, decoded.getRailPassType());
		assertEquals(DateUtils.removeTime(ticket.getValidFrom()), decoded.getValidFrom());
		assertEquals(DateUtils.removeTime(ticket.getValidUntil()), decoded.getValidUntil());
		assertEquals(15, decoded.getNumberOfDaysAllowed());
		assertEquals(80, decoded.getCountry1());
		assertEquals(85, decoded.getCountry2());
		assertTrue(decoded.isSecondPage());
		// The description lists both countries on one line, followed by the second-page note.
		assertTrue(decoded.getDescription().contains("country: 80, 85\nsecond page"));
	}

	@Test
	public void version2RecordReadsItsFieldsFromTheBits()
	{
		// Fields are written straight into an empty bit set the size of a full record, using the
		// version 2 positions, rather than going through encode.
		BitSet bits = new BitSet(BarCodeTicketData.TOTALSIZE_BIT);
		ByteArrayUtils.setInteger(bits, 1080, BarCodeTicketData.POSITIONOF_ISSUER, ByteArrayUtils.NUM_14BIT);
		// With the departure format flag set, the departure is written as 6-bit characters.
		ByteArrayUtils.setBoolean(bits, true, Version2BarCode.POSITIONOF_V2_DEPARTURE_FORMAT);
		ByteArrayUtils.setString(bits, "BASEL", Version2BarCode.POSITIONOF_V2_DEPARTURE, ByteArrayUtils.CHAR_6BIT);
		ByteArrayUtils.setBoolean(bits, true, Version2BarCode.POSITIONOF_V2_ARRIVAL_FORMAT);
		ByteArrayUtils.setString(bits, "GENF1", Version2BarCode.POSITIONOF_V2_ARRIVAL, ByteArrayUtils.CHAR_6BIT);
		ByteArrayUtils.setString(bits, "ABC1234", Version2BarCode.POSITIONOF_V2_PNR, ByteArrayUtils.CHAR_6BIT);
		ByteArrayUtils.setInteger(bits, 5, Version2BarCode.POSITIONOF_V2_TICKETTYPE, ByteArrayUtils.NUM_4BIT);
		// The via field uses 5-bit characters, unlike the 6-bit station and reference fields.
		ByteArrayUtils.setString(bits, "AB1-2:", Version2BarCode.POSITIONOF_V2_VIA, ByteArrayUtils.CHAR_5BIT);

		Version2BarCode decoded = version2(bits);
		assertEquals(1080, decoded.getIssuer());
		assertEquals("BASEL", decoded.getDeparture());
		assertEquals("GENF1", decoded.getArrival());
		assertEquals("ABC1234", decoded.getPNR());
		assertEquals(5, decoded.getTicketType());
		assertEquals("AB1-2:", decoded.getVIAs());
		assertTrue(decoded.getDescription().contains("Departure: BASEL\nArrival: GENF1"));

		// The arrival format flag is left clear here, so the arrival is written as a 30-bit number
		// and comes back as its decimal string.
		BitSet numericArrival = new BitSet(BarCodeTicketData.TOTALSIZE_BIT);
		ByteArrayUtils.setInteger(numericArrival, 8500010, Version2BarCode.POSITIONOF_V2_ARRIVAL, ByteArrayUtils.NUM_30BIT);
		assertEquals("8500010", version2(numericArrival).getArrival());

		// the two 48-bit frequent traveller numbers lie side by side
		BitSet frequent = new BitSet(BarCodeTicketData.TOTALSIZE_BIT);
		BigInteger corporate = BigInteger.valueOf(123456789012L);
		// The corporate number's 48 bits are placed directly before POSITIONOF_V2_INDIVIDUALFREQ,
		// leaving the individual field after it zero.
		ByteArrayUtils.setBitSet(frequent, ByteArrayUtils.getBitSet(corporate, 48), Version2BarCode.POSITIONOF_V2_INDIVIDUALFREQ - 48, 48, 0);
		assertEquals(corporate, version2(frequent).getCorporateFreq());
	}

	private static Version2BarCode version2(BitSet bits)
	{
		// Writing 2 into the version field makes decode return a Version2BarCode, which the cast
		// relies on; the bits are packed into a 114-byte record.
		ByteArrayUtils.setInteger(bits, 2, BarCodeTicketData.POSITIONOF_BARCODEVERSION, ByteArrayUtils.NUM_4BIT);
		return (Version2BarCode) BarCodeTicketData.decode(ByteArrayUtils.toByteArray(bits, 114));
	}

	@Test
	public void unlistedTypeOrVersionDecodesAsUnknownWithItsIssuingYear()
	{
		// a year with another last digit, in the last ten years, comes back as that year
		Calendar calendar = Calendar.getInstance();
		// If the current year ends in 6, seven years back ends in 9, and getDate subtracts (6 - 9
		// + 10) % 10 = 7 years, which lands on the same year again.
		calendar.add(Calendar.YEAR, -7);
		calendar.set(Calendar.DAY_OF_YEAR, 60);
		Date issuingDate = DateUtils.removeTime(calendar.getTime());
		UnknownTicketBarCodeData ticket = new UnknownTicketBarCodeData();
		// Type 7 is not one that decode maps to a known subclass, so an unknown ticket is
		// expected.
		ticket.setTicketType(7);
		ticket.setIssuingDate(issuingDate);
		BarCodeTicketData decoded = BarCodeTicketData.decode(ticket.encode(1));
		assertInstanceOf(UnknownTicketBarCodeData.class, decoded);
		assertEquals(issuingDate, decoded.getIssuingDate());

		// With type 7 kept, an unlisted version 5 also decodes as unknown.
		ticket.setVersion(5);
		assertInstanceOf(UnknownTicketBarCodeData.class, BarCodeTicketData.decode(ticket.encode(1)));
	}
}
