/*
 * Provides static helpers that read and write fields inside a java.util.BitSet, using the same
 * most-significant-bit-first layout as BitArray: booleans, unsigned integers whose width comes
 * from a format code through getBits, BigIntegers, and strings of 5- or 6-bit character codes.
 * Byte arrays convert to and from bit sets with each byte's high bit at its lowest index, and the
 * Base64 helpers wrap the Eclipse OSGi encoder. Callers pass the bit set, a start position and a
 * format code. The methods keep no state and check no field against a bit-set size.
 */
package barcode.barCodeData;

import java.math.BigInteger;
import java.util.BitSet;

import org.eclipse.osgi.internal.signedcontent.Base64;

public class ByteArrayUtils {
	
	
	/**
	 * These codes differ from BitArray's from 14 bits up: here NUM_14BIT is 14 and every code from
	 * it on equals its width, so codes must not be mixed between the two classes.
	 */
	public static final int NUM_2BIT = 1;
	public static final int NUM_3BIT = 2;
	public static final int NUM_4BIT = 3;
	public static final int NUM_5BIT = 4;
	public static final int NUM_6BIT = 5;
	public static final int NUM_7BIT = 6;
	public static final int NUM_8BIT = 7;
	public static final int NUM_9BIT = 8;
	public static final int NUM_10BIT = 9;
	public static final int NUM_11BIT = 10;
	public static final int NUM_12BIT = 11;
	public static final int NUM_13BIT = 12;
	public static final int NUM_14BIT = 14;
	public static final int NUM_15BIT = 15;
	public static final int NUM_16BIT = 16;
	public static final int NUM_17BIT = 17;
	public static final int NUM_20BIT = 20;
	public static final int NUM_30BIT = 30;
	public static final int NUM_40BIT = 40;
	public static final int NUM_48BIT = 48;

	/**
	 * Character formats: setString and getString offset CHAR_6BIT codes by 32 and CHAR_5BIT codes
	 * by 42.
	 */
	public static final int CHAR_6BIT = 50;
	public static final int CHAR_5BIT = 51;

	public static final int NUM_28BIT = 28;

	public static final int NUM_18BIT = 18;
	
	public static void setBoolean (BitSet data, boolean value, int position){
		if (value){
			data.set(position);
		} else {
			data.clear(position);
		}
	}
	
	public static boolean getBoolean (BitSet data, int position){
		return data.get(position);
	}

	/**
	 * Works like BitArray.setInteger: only the positions of value's binary digits are set or
	 * cleared, leading field bits keep their old values, and value must fit the width.
	 */
	public static void setInteger (BitSet data, int value, int position, int format){
		String expandedBitmapString = Integer.toBinaryString(value);
		int length = expandedBitmapString.length();
		int bits = getBits(format);
		int leadingZeroes = bits - length;

		for (int i = 0; i < length; i++){
			if (expandedBitmapString.substring(i, i+1).equals("1")){
				data.set(position+leadingZeroes+i);
			} else {
				data.clear(position+leadingZeroes+i);
			}
		}
	}

	/**
	 * BitSet.get(from, to) returns a copy re-indexed from 0, which is read most significant bit
	 * first; bits 1 and 3 set in a 4-bit field give 0101 = 5. For a 40- or 48-bit field holding
	 * more than Integer.MAX_VALUE, Integer.valueOf throws NumberFormatException, while
	 * getBigInteger(BitSet, int, int) reads any width.
	 */
	public static int getInteger (BitSet data, int position, int format){

		int bits = getBits(format);

		BitSet valueBits = data.get(position, position+bits);

		String bitString = getBinaryString(valueBits, bits);

		return Integer.valueOf(bitString, 2);
	}

	/**
	 * Bits past the set's length read as '0', so exactly size digits are produced.
	 */
	public static String getBinaryString(BitSet bitSet, int position, int size){
		StringBuilder stb = new StringBuilder();
		for (int i=0; i<size; i++){
			if (bitSet.get(position+i)){
				stb.append("1");
			} else {
				stb.append("0");
			}
		}
		return stb.toString();		
	}

	public static String getBinaryString(BitSet bitSet, int size){
		StringBuilder stb = new StringBuilder();
		for (int i=0; i<size; i++){
			if (bitSet.get(i)){
				stb.append("1");
			} else {
				stb.append("0");
			}
		}
		return stb.toString();		
	}


	
	
	/**
	 * Character i has weight 2^(size-i-1), so the leftmost character is the most significant, and
	 * any character other than '1' counts as 0; "0101" gives 5.
	 */
	public static BigInteger getBigInteger(String bitSetString){
		
		BigInteger bi = BigInteger.valueOf(0);
		
		int size = bitSetString.length();
		
		for(int i=0; i<size; i++){
			if (bitSetString.substring(i, i+1).equals("1")){
				bi = bi.setBit(size -i -1);
			}
		}
		return bi;
	}
	
	public static void setString(BitSet data, String value, int startingPosition, int format){
		int bits = getBits(format);

		int position = startingPosition;

		String upperCaseString = value.toUpperCase();
		for (int i=0; i<value.length();i++){

			char character = upperCaseString.charAt(i);

			// getString reads CHAR_5BIT codes from 42 and the others from 32
			int intValue = character - (format == CHAR_5BIT ? 42 : 32);

			// Codes that fit the width are written and anything else becomes 0. With CHAR_5BIT the
			// accepted chars are 42..73, so 'A' (65) becomes 23, while a space falls below the
			// range, is written as 0 and reads back as char 42.
			if (intValue > -1 && intValue < (1 << bits)){
				setInteger(data, intValue, position, format);
				position += bits;
			}else {
				setInteger(data, 0, position, format);
				position += bits;
			}
		}
	}

	/**
	 * Reads length/charSize codes and ignores leftover bits. Only CHAR_6BIT and CHAR_5BIT get an
	 * offset; other formats turn the raw number straight into a char. An unknown format gives 0
	 * bits and a division by zero.
	 */
	public static String getString(BitSet data, int position, int format, int length){
		StringBuilder stringBuilder = new StringBuilder();
		int charSize = getBits(format);
		
		int chars = length/charSize;
		
		for (int i=0;i<chars; i++){
			int newPosition = position+i*charSize;
			int x = getInteger(data, newPosition,format);
			if (format == ByteArrayUtils.CHAR_6BIT){
				x = x+32;
			} else if (format == ByteArrayUtils.CHAR_5BIT){
				x = x+42;
			}
			char c =  (char)x;

			stringBuilder.append(c);
		}
		return stringBuilder.toString();
	}
	
	/**
	 * Returns 2^power for 0..30, the powers a positive int can hold, and 0 for any other power.
	 */
	public static int getBinaryPower(int power){
		
		switch (power){
		case 0: return 1;
		case 1: return 2;
		case 2: return 4;
		case 3: return 8;
		case 4: return 16;
		case 5: return 32;
		case 6: return 64;
		case 7: return 128;
		case 8: return 256;
		case 9: return 512;
		case 10: return 1024;
		case 11: return 2048;
		case 12: return 4096;
		case 13: return 8192;
		case 14: return 16384;
		case 15: return 32768;
		case 16: return 65536;
		case 17: return 131072;
		case 18: return 262144;
		case 19: return 524288;
		case 20: return 1048576;
		case 21: return 2097152;
		case 22: return 4194304;
		case 23: return 8388608;
		case 24: return 16777216;
		case 25: return 33554432;
		case 26: return 67108864;
		case 27: return 134217728;
		case 28: return 268435456;
		case 29: return 536870912;
		case 30: return 1073741824;
		}
		return 0;
	}
	
	/**
	 * Unknown format codes give 0 bits.
	 */
	protected static int getBits(int format){
		switch (format){
		case NUM_2BIT: return 2;
		case NUM_3BIT: return 3;
		case NUM_4BIT: return 4;
		case NUM_5BIT: return 5;
		case NUM_6BIT: return 6;
		case NUM_7BIT: return 7;
		case NUM_8BIT: return 8;
		case NUM_9BIT: return 9;
		case NUM_10BIT: return 10;
		case NUM_11BIT: return 11;
		case NUM_12BIT: return 12;
		case NUM_13BIT: return 13;	
		case NUM_14BIT: return 14;	
		case NUM_15BIT: return 15;	
		case NUM_16BIT: return 16;	
		case NUM_17BIT: return 17;	
		case NUM_18BIT: return 18;
		case NUM_20BIT: return 20;	
		case NUM_28BIT: return 28;
		case NUM_30BIT: return 30;
		case NUM_40BIT: return 40;	
		case NUM_48BIT: return 48;	
		case CHAR_6BIT: return 6;
		case CHAR_5BIT: return 5;		

		}
		return 0;
	}
	
	protected static String getFixedSizeString(String string, int size) {

		if (string==null){
			StringBuilder stringBuilder = new StringBuilder();
			for (int i=0; i<size; i++){
				stringBuilder.append(" ");
			}
			return stringBuilder.toString();
		}
		if (string.length()==size){
			return string;
		}
		if (string.length()>size){
			return string.substring(0, size);
		}
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(string);
		for (int i=0; i<size - string.length(); i++){
			stringBuilder.append(" ");
		}
		return stringBuilder.toString();
	}
	
	/**
	 * new String turns the Base64 bytes into text using the platform default charset.
	 */
	public static String encodeBase64(byte[] bytes) {
		return new String(Base64.encode(bytes));
	}

	/**
	 * Turns the decoded bytes into a String in the platform default charset; decodeBase64(String)
	 * below returns the raw bytes instead.
	 */
	public static String decodeBase64(byte[] bytes) {
		return new String(Base64.decode(bytes));
	}

	public static byte[] decodeBase64(String string) {
		return Base64.decode(string.getBytes());
	}

	
	/**
	 * Packs lengthByteArray bytes, byte i from bits i*8..i*8+7 with bit i*8 as the high bit; if
	 * only bits 0 and 7 are set, that is 10000001 = 129, cast to -127. Bits beyond
	 * lengthByteArray*8 are ignored, missing bits read as 0, and a null set gives all-zero bytes.
	 */
	public static byte[] toByteArray (BitSet bitSet, int lengthByteArray){
		byte[] result = new byte[lengthByteArray];

		if (bitSet != null){
			for (int i=0; i<lengthByteArray; i++){
				int bitIndex = i*8;
				BitSet valueBits = bitSet.get(bitIndex, bitIndex+8);

				String bitString = getBinaryString(valueBits, 8);

				int byteInt = Integer.valueOf(bitString, 2);
				
				result[i] = (byte) byteInt;
			}
			return result;		
		}
		
		for (int i=0; i<lengthByteArray; i++){
			result[i]=0;
		}
		return result;
	}


	
	/**
	 * Works as the inverse of toByteArray: BitSet.valueOf puts a byte's low bit at j=0, which is
	 * stored at i*8+7, so each byte's high bit lands at i*8. Only size/8 whole bytes are read, so
	 * the last size%8 bits stay clear, and barCodeData needs at least that many bytes.
	 */
	public static BitSet getBitSet(byte[] barCodeData, int size){

		BitSet bitSet = new BitSet(size);

		int maxLength = size/8;

		for (int i=0; i<maxLength; i++){
			byte[] oneByte = new byte[1];
			oneByte[0] = barCodeData[i];
			BitSet byteBits = BitSet.valueOf(oneByte);

			for (int j=0; j<8;j++){
				if (byteBits.get(j) && (i*8+j)<size){
					bitSet.set(i*8+7-j);
				}
			}
		}
		return bitSet;
	}
	
	public static byte[] getByteArrayNew (BitSet bitSet, int byteSize){
		byte[] bytes = new byte[byteSize];
		return bytes;
	}
	
	/**
	 * Prints size bits as digits with a newline before every 100th; a null set gives a fixed run
	 * of spaces instead.
	 */
	public static String getBarCodeDataString(BitSet encodedBitSet, int size){

		StringBuilder result = new StringBuilder();
		if (encodedBitSet != null){

			
			for (int i=0; i<size; i++){
				if (i%100 ==0 && i>0){
					result.append('\n');
				}
				if (encodedBitSet.get(i)){
					result.append("1");
				} else {
					result.append("0");
				}
			}

		} else {
			result.append("                  ");
		}
		return result.toString();
	}
	
	/**
	 * Copies bits 0..size-1 of bitSet into encodedBitSet starting at position, clearing as well as
	 * setting so the target range is fully overwritten.
	 */
	public static void setBitSet(BitSet encodedBitSet, BitSet bitSet, int position, int size, int totalSize){
		for (int i = 0; i < size; i++){
			if (bitSet.get(i)){
				encodedBitSet.set(position+i);
			} else {
				encodedBitSet.clear(position+i);
			}
		}
	}
	
	
	/**Los bits menos significativos están a la "derecha" en la cadena de bits.
	 */
	public static BigInteger getBigInteger(BitSet bitSet, int size){
		// Bit i gets weight 2^(size-i-1), the same layout as getBigInteger(String), and the loop
		// stops at the highest set bit because later bits are clear. Every set bit must lie below
		// size, since a negative exponent makes BigInteger.setBit throw ArithmeticException.
		BigInteger bi = BigInteger.valueOf(0);
		int highestBit = bitSet.length()-1;
		for (int i=0; i<highestBit+1; i++){
			if (bitSet.get(i)){
				bi = bi.setBit(size - i -1);
			}			
		}
		
		return bi;
	}

	/**
	 * @param size el tamaño fijo que tendrá el bitSet, independientemente del tamaño real del número.
	 */
	public static BitSet getBitSet(BigInteger bigInteger, int size){
		// Places the number's bitLength digits right-aligned in size bits, most significant first,
		// so 5 with size 4 sets bits 1 and 3 (0101). A number longer than size makes leadingZeroes
		// negative and BitSet.set throw.
		int sizeInt = bigInteger.bitLength();
		BitSet bitSet = new BitSet(size);
		int leadingZeroes = size - sizeInt;
		
		for (int i=0; i<sizeInt; i++){
			if (bigInteger.testBit(sizeInt - i -1)){
				bitSet.set(leadingZeroes+i);
			}
		}
		return bitSet;
	}
	
	/**
	 * Copies bytes[start..end), and positions past the source end stay zero; a 4-byte source with
	 * start 2 and end 6 gives b2, b3, 0, 0.
	 */
	public static byte[] getSubArray(byte[] bytes, int start, int end){
		int newLength = end - start;
		
		byte[] newBytes = new byte[newLength];
		
		for (int i=0; i<newLength; i++){
			if (i+start < bytes.length){
				newBytes[i]=bytes[i+start];
			}
		}

		return newBytes;
	}
	
	/**
	 * Slices the field into a set re-indexed from 0 and reads it most significant bit first, so
	 * unlike getInteger it handles the 40- and 48-bit formats.
	 */
	public static BigInteger getBigInteger(BitSet bitSet, int position, int format) {
		BitSet b = bitSet.get(position, position+ getBits(format));
		return getBigInteger(b, getBits(format));
	}	
}
