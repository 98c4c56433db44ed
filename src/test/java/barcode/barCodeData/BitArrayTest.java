/*
 * Checks BitArray in both bit orders. Big-endian keeps each byte's high bit first, while
 * small-endian reverses the bits within each byte, so 0x80 reads 00000001 and 0x35 reads 10101100;
 * each order rebuilds the original bytes. A bit string and a 4-bit field at offset 8 read back as
 * the numbers written.
 */
package barcode.barCodeData;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

public class BitArrayTest
{
	@Test
	public void bothBitOrdersGiveTheParsedBytesBack()
	{
		byte[] bytes = { (byte) 0x80, 0x01, 0x35 };
		BitArray bigEndian = new BitArray(bytes, BitArray.BIG_ENDIAN, 24);
		assertEquals("100000000000000100110101", bigEndian.toString());
		assertArrayEquals(bytes, bigEndian.toByteArray(BitArray.BIG_ENDIAN));
		assertArrayEquals(bytes, bigEndian.toByteArray(BitArray.BIG_ENDIAN, 3));

		BitArray smallEndian = new BitArray(bytes, BitArray.SMALL_ENDIAN, 24);
		assertEquals("000000011000000010101100", smallEndian.toString());
		assertArrayEquals(bytes, smallEndian.toByteArray(BitArray.SMALL_ENDIAN));
	}

	@Test
	public void bitStringsAndFieldsReadAsTheNumbersWritten()
	{
		// "101" is read with the first character as the most significant bit: 4 + 0 + 1 = 5.
		assertEquals(BigInteger.valueOf(5), ByteArrayUtils.getBigInteger("101"));

		BitArray bits = new BitArray(16);
		bits.setBigInteger(BigInteger.valueOf(9), 8, 4);
		assertEquals(BigInteger.valueOf(9), bits.getBigInteger(8, 4));
	}
}
