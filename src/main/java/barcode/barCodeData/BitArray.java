/*
 * Holds a fixed-length run of bits in a boolean array and reads and writes fields inside it:
 * booleans, unsigned integers whose width comes from a format code, BigIntegers, and strings of
 * 6-bit character codes. Every multi-bit field is stored most significant bit first, so the lowest
 * index of a field carries the highest weight. Bytes come in through parse or decodeBase64 and go
 * out through toByteArray or encodeBase64. The bit-order argument decides whether each byte's high
 * bit or low bit lands at that byte's first index. Most field accessors rely only on the array's
 * own index checks.
 */
package barcode.barCodeData;

import java.math.BigInteger;
import java.util.BitSet;

import org.eclipse.osgi.internal.signedcontent.Base64;

public class BitArray {

	/**
	 * parse and toByteArray test the order only against BIG_ENDIAN, so any other value,
	 * SMALL_ENDIAN included, takes the low-bit-first path.
	 */
	public static int BIG_ENDIAN=1;
	public static int SMALL_ENDIAN =0;
	
	/**
	 * These are format codes, not widths, and getBits maps them to bit counts. NUM_2BIT is code 1
	 * for 2 bits and NUM_14BIT is code 13, while NUM_18BIT, NUM_28BIT and NUM_30BIT equal their
	 * widths and CHAR_6BIT (50) means 6 bits.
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
	public static final int NUM_14BIT = 13;

	public static final int NUM_30BIT = 30;
	public static final int CHAR_6BIT = 50;

	public static final int NUM_28BIT = 28;

	public static final int NUM_18BIT = 18;

	/**
	 * Holds one entry per bit, index 0 first. It stays null after the no-argument constructor
	 * until parse runs, and becomes null when parse gets null bytes; length() then reports 0.
	 */
	private boolean[] content;


	public BitArray (){
	}

	public BitArray (int length){
		content = new boolean[length];
	}

	/**
	 * The size ends up as bytes.length*8 because the two-argument parse reallocates content; null
	 * bytes leave content null.
	 */
	public BitArray (byte[] bytes, int bitOrder, int length){
		content = new boolean[length];
		
		parse(bytes, bitOrder);
	}

	public void parse(byte[] bytes, int bitOrder){
		if (bytes==null){
			content = null;
			return;
		}
		
		parse(bytes, bitOrder, bytes.length*8);
	}
	
	/**
	 * Unpacks bytes into exactly bitSize bits. BitSet.valueOf puts a byte's least significant bit
	 * at j=0; with BIG_ENDIAN that bit goes to i*8+7, so 0x80 yields 10000000, and with any other
	 * order it goes to i*8, so 0x80 yields 00000001. Bits past bitSize are dropped, and positions
	 * past the supplied bytes end up false.
	 */
	public void parse(byte[] bytes, int bitOrder, int bitSize){
		if (bytes==null){
			content = null;
			return;
		}
		content = new boolean[bitSize];
		int byteLength = bytes.length;
		
		int bitIndex = 0;
		byte[] oneByte = new byte[1];
		for (int i=0; i<byteLength; i++){
			oneByte[0] = bytes[i];
			BitSet byteBits = BitSet.valueOf(oneByte);
			
			for (int j=0; j<8; j++){

				if (bitOrder == BitArray.BIG_ENDIAN){
					bitIndex = i*8 + 7 - j;
				} else {
					bitIndex = i*8 + j;
				}
				if (bitIndex < bitSize){
					if (byteBits.get(j)){
						content[bitIndex] = true;
					} else {
						content[bitIndex] = false;
					}
				}
				
			}
		}
		//Set remaing bits to false
		for (int i=byteLength*8; i<bitSize; i++){
			content[i] = false;
		}
	}

	/**
	 * Packs the bits into ceil(length/8) bytes by building an 8-digit binary string per byte and
	 * parsing it. The order mirrors parse, so BIG_ENDIAN makes index i*8 the high bit. A trailing
	 * partial byte is zero-padded; for example, 10 one-bits in BIG_ENDIAN give 0xFF and 0xC0. The
	 * cast wraps values above 127 to negative bytes, and an empty array returns null.
	 */
	public byte[] toByteArray(int bitOrder){
		int length = content.length/8;
		if (length*8 != content.length){
			length++;
		}
		if (length==0){
			return null;
		}
		byte[] bytes = new byte[length];

		int bitIndex = 0;
		for (int i=0; i<length; i++){
			StringBuilder sb = new StringBuilder();

			for (int j=0; j<8; j++){

				if (bitOrder == BitArray.BIG_ENDIAN){
					bitIndex = i*8 + j;
				} else {
					bitIndex = i*8 + 7 - j;
				}				
				if (bitIndex < content.length){
					if (content[bitIndex]){
						sb.append("1");
					} else {
						sb.append("0");
					}
				} else {
					sb.append("0");
				}
			}
			bytes[i] = (byte) Integer.parseInt(sb.toString(), 2);
		}
		return bytes;
	}

	/**
	 * Copies size bits from startIndex, with bits past the end reading as false, and packs them
	 * into exactly byteSize bytes.
	 */
	public byte[] toByteArray(int bitOrder, int startIndex, int size, int byteSize){
		BitArray subArray = subArray(startIndex, startIndex + size); 
		return subArray.toByteArray(bitOrder, byteSize);
	}

	/**
	 * Same packing as toByteArray(int), but the result always has byteSize bytes. Packed bytes
	 * beyond byteSize are discarded, and when byteSize is larger the extra trailing bytes stay
	 * zero. It still returns null when there are no bits.
	 */
	public byte[] toByteArray(int bitOrder, int byteSize){
		int length = content.length/8;
		if (length*8 != content.length){
			length++;
		}
		if (length==0){
			return null;
		}
		byte[] bytes = new byte[byteSize];

		int bitIndex = 0;
		for (int i=0; i<length; i++){
			StringBuilder sb = new StringBuilder();

			for (int j=0; j<8; j++){

				if (bitOrder == BitArray.BIG_ENDIAN){
					bitIndex = i*8 + j;
				} else {
					bitIndex = i*8 + 7 - j;
				}				
				if (bitIndex < content.length){
					if (content[bitIndex]){
						sb.append("1");
					} else {
						sb.append("0");
					}
				} else {
					sb.append("0");
				}
			}
			if (i<byteSize){
				bytes[i] = (byte) Integer.parseInt(sb.toString(), 2);
			}
		}
		return bytes;
	}

	public int length(){
		if (content != null){
			return content.length;
		}
		return 0;
	}

	public String toString(){

		if (content==null){
			return "";
		}

		StringBuilder sb = new StringBuilder();
		for (int i=0; i<content.length; i++){
			if (content[i]){
				sb.append("1");
			} else {
				sb.append("0");
			}
		}
		return sb.toString();
	}

	
	/**
	 * Puts a newline before every lineLength-th bit except the first, so 10 bits with lineLength 4
	 * print as lines of 4, 4 and 2 digits; lineLength must be non-zero.
	 */
	public String toStringWithLineBreak(int lineLength){
		if (content==null){
			return "";
		}

		StringBuilder sb = new StringBuilder();
		for (int i=0; i<content.length; i++){
			if (i%lineLength ==0 && i>0){
				sb.append('\n');
			}
			if (content[i]){
				sb.append("1");
			} else {
				sb.append("0");
			}
		}
		return sb.toString();		
	}
	
	/**
	 * Returns a new array of endIndex-startIndex bits copied from startIndex; indexes at or past
	 * this array's length are filled with false rather than failing.
	 */
	public BitArray subArray(int startIndex, int endIndex){
		BitArray bitArray = new BitArray(endIndex-startIndex);
		
		for (int i = startIndex; i<endIndex; i++){
			if (i<content.length){
				bitArray.setBit(content[i], i-startIndex);
			} else {
				bitArray.setBit(false, i-startIndex);
			}
		}
		
		return bitArray;
	}
	
	public boolean checkBit(int bitIndex){
		return content[bitIndex];
	}
	
	public void setBit(boolean bit, int bitIndex){
		content[bitIndex] = bit;
	}
	
	/**
	 * Packs with toByteArray(bitOrder) first, so a partial last byte is zero-padded; decodeBase64
	 * with the same order restores the bits plus that padding and resizes the array to the decoded
	 * byte count times 8.
	 */
	public String encodeBase64(int bitOrder) {
		return new String(Base64.encode(toByteArray(bitOrder)));
	}

	public void decodeBase64(byte[] bytes, int bitOrder) {
		byte[] decodedBytes	= Base64.decode(bytes);
		parse(decodedBytes, bitOrder);
		return;
	}

	public void clear(int bitIndex){
		content[bitIndex] = false;
	}
	
	
	/**
	 * Writes big as an unsigned field of size bits, most significant first. A number whose bit
	 * length exceeds size, or the room left after startIndex, is rejected. Otherwise the whole
	 * field is zeroed, then the '1' digits of its binary form are set right-aligned; for example,
	 * 5 in a 4-bit field gives leadingZeroes 1 and bits 0101.
	 */
	public void setBigInteger(BigInteger big, int startIndex, int size){
		int sizeInt = big.bitLength();

		if (sizeInt > content.length -startIndex){
			throw new NumberFormatException("number exceeds bitArray bounds");
		}
		if (sizeInt > size){
			throw new NumberFormatException("number exceeds requested size");
		}

		for (int i=startIndex; i<startIndex+size; i++){
			content[i] = false;
		}
		
		String bitString = big.toString(2);
		int leadingZeroes = size - bitString.length();
		startIndex = startIndex + leadingZeroes;
		
		for (int i=0; i<bitString.length();i++){
			if (bitString.charAt(i)=='1'){
				content[startIndex+i] = true;
			}
		}
	}

	/**
	 * Reads size bits from startIndex as an unsigned number: the bit at startIndex has weight
	 * 2^(size-1) and the last one 2^0, so 0101 reads as 5.
	 */
	public BigInteger getBigInteger(int startIndex, int size){
		if (startIndex+size > content.length){
			throw new NumberFormatException("size exceeds bitArray bounds");
		}
		
		BigInteger bi = BigInteger.valueOf(0);

		for(int i=startIndex; i<startIndex+size; i++){
			if (content[i]){
				bi = bi.setBit(startIndex + size - i - 1);
			}
		}
		return bi;
	}
	
	public String toString(int startIndex, int size){

		if (content==null){
			return "";
		}

		StringBuilder sb = new StringBuilder();
		for (int i=startIndex; i<startIndex+size; i++){
			if (content[i]){
				sb.append("1");
			} else {
				sb.append("0");
			}
		}
		return sb.toString();
	}

	/**
	 * Decodes length/charSize characters and ignores leftover bits. Each code gets 32 added
	 * whatever the format, so 6-bit codes 0..63 become chars 32..95. format must be a code getBits
	 * knows, because 0 bits would divide by zero.
	 */
	public String getString(int position, int format, int length){
		StringBuilder stringBuilder = new StringBuilder();
		int charSize = getBits(format);
		
		int chars = length/charSize;
		
		for (int i=0;i<chars; i++){
			int newPosition = position+i*charSize;
			int x = getInteger(newPosition,format);
			x = x+32;
			char c =  (char)x;

			stringBuilder.append(c);
		}
		return stringBuilder.toString();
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
		case NUM_18BIT: return 18;
		case NUM_28BIT: return 28;
		case NUM_30BIT: return 30;
		case CHAR_6BIT: return 6;

		}
		return 0;
	}

	/**
	 * Parses the field's digit string in base 2; the widest format here is 30 bits, which always
	 * fits a non-negative int.
	 */
	public int getInteger(int position, int format){

		int bits = getBits(format);

		String bitString = toString(position, bits);
		return Integer.valueOf(bitString, 2);
	}

	/**
	 * Right-aligns value's binary digits in the field, so 5 in a 6-bit field goes to
	 * position+3..position+5. Only those digit positions are written and the leading positions
	 * keep their old bits. value must fit the width, or leadingZeroes goes negative and writing
	 * starts before position.
	 */
	public void setInteger(int value, int position, int format){
		String expandedBitmapString = Integer.toBinaryString(value);
		int length = expandedBitmapString.length();
		int bits = getBits(format);
		int leadingZeroes = bits - length;

		for (int i = 0; i < length; i++){
			if (expandedBitmapString.substring(i, i+1).equals("1")){
				content[position+leadingZeroes+i] = true;
			} else {
				content[position+leadingZeroes+i] = false;		
			}
		}
	}
	
	public void setBoolean(boolean value, int position){
		setBit(value, position);
	}
	
	public boolean getBoolean(int position){
		return content[position];
	}

	/**
	 * Upper-cases value and writes one code per character into consecutive bits-wide slots. The
	 * code is the char minus 32, so 'a' becomes 'A' and then code 33. Any char outside 32..95 is
	 * written as 0, which getString reads back as a space.
	 */
	public void setString(String value, int startIndex, int format){
		int bits = getBits(format);

		int position = startIndex;

		String upperCaseString = value.toUpperCase();
		for (int i=0; i<value.length();i++){

			char character = upperCaseString.charAt(i);

			int intValue = character - 32;

			if (intValue > -1 && intValue < 64){
				setInteger(intValue, position, format);
				position += bits;
			}else {
				setInteger(0, position, format);
				position += bits;
			}
		}
	}
	
	/**
	 * Pads or cuts value to exactly size characters first, so the string always occupies size*bits
	 * bits.
	 */
	public void setStringFixedSize(String value, int startIndex, int format, int size){
		String s = getFixedSizeString(value, size);
		setString(s, startIndex, format);
	}

	
	/**
	 * A null string gives size spaces, a longer one is cut to its first size chars, and a shorter
	 * one is right-padded with spaces.
	 */
	private String getFixedSizeString(String string, int size) {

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

}
