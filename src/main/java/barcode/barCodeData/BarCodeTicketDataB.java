/*
 * Packs a ticket into a fixed 912-bit big-endian frame and reads one back. The frame holds a
 * header and common fields at fixed bit positions, a ticket-type block, and a 448-bit seal at the
 * end. encode builds a fresh all-zero bit array, writes the header, the common fields and the
 * subclass data, and returns 114 bytes. sealData then signs the first 58 bytes and writes the two
 * signature numbers into the seal area of that same array. Decoding wraps the received bytes,
 * reads the header and common fields, then hands over to the subclass. verifySeal rebuilds the
 * signed message from the array and tries the DER-encoded seal first, then a zero-padded seal
 * form.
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

/**
 * Subclasses supply the ticket-type block, which may use bits POSITIONOF_DATA to DATA_SIZE_BIT
 * (145 to 463), plus the type name and content text that getDescription adds.
 */
public abstract class BarCodeTicketDataB {
    
    // raw data structure
    protected byte[] originalByteArray;
    
    
    /**
     * Shared by every encode, decode, seal and description method. It is null until encode or
     * decodeBarCodeData runs. sealData checks for that; the other readers dereference it directly.
     */
    protected BitArray encodedBitSet;

    //
    // header
    //
    protected int version = 3;  // barcode version
    /**
     * Kept only through its getter and setter; no encode or decode step here writes it into the
     * bits.
     */
    protected int provider;     // provider
    protected int issuer;       // issuer of barcode
    /**
     * encodeHeader(int) writes its argument to the bits without updating this field, while
     * encodeHeader(UicSignatureProvider) also stores it here. decodeHeader reads it back, and both
     * verify paths pass this field to the verifier.
     */
    protected int keyVersion;   // key version used for the seal
    protected int ticketType;   // ticket type of the content below


    /**
     * Stored only as the last digit of its year and its day in the year, so the bits hold neither
     * the decade nor a time of day. encode and getDescription need it non-null.
     */
    protected Date issuingDate;
    /**
     * Encoded as exactly 14 six-bit characters.
     */
    protected String ticketControlNumber;
    protected boolean specimen;
    protected int classOfTravel;
    
    protected String freeText;
    protected int adults;
    protected int children;
    
    /**
     * Set by the constructor and initData, but no encode or decode step here reads or writes it.
     */
    protected int infoMessage;



    //
    // data size of ticket or barcode
    //
    public static int TOTALSIZE_BIT = 912; // total size of the bit structure (data+seal)
    /**
     * Split into two halves of 224 bits each, 56 bytes in all.
     */
    public static int SIZE_OF_SEAL = 448; // used bits of seal currently
    /**
     * 912 - 448 = 464, so the seal takes bits 464 to 911 and the data bits 0 to 463. These statics
     * are not final, so this and the values below are computed once at class load and do not
     * follow later changes.
     */
    public static int POSITION_OF_SEAL = TOTALSIZE_BIT - SIZE_OF_SEAL; // position where the seal begins
 
    /**
     * 463. Sealing and verifying take (463 + 1) / 8 = 58 bytes as the message, which is exact only
     * while POSITION_OF_SEAL is a multiple of 8.
     */
    public static int DATA_SIZE_BIT = POSITION_OF_SEAL - 1; // last bit position of the data before the seal
    /**
     * 464 + 448 = 912, the end of the frame; getAlternativeByteSeal scans the 70 bits just before
     * it.
     */
    public static int END_OF_SEAL = POSITION_OF_SEAL + SIZE_OF_SEAL;



    //
    // global positions and sizes of all fields used in the barcode
    //
    // header
    public static final int POSITIONOF_BARCODEVERSION = 0; // size 4
    /**
     * Fields are packed with no bits left between them. Each value must fit its width, e.g. issuer
     * 0..16383 (14 bits), key version 0..15, ticket type 0..31, adults and children 0..127, class
     * 0..63.
     */
    public static final int POSITIONOF_ISSUER = 4; // size 14
    public static final int POSITIONOF_KEYVERSION = 18; // size 4
    public static final int POSITIONOF_TICKETTYPE = 22;//size 5

    public static final int POSITIONOF_ADULTS = 27; // size 7
    public static final int POSITIONOF_CHILDREN = 34; // size 7
    public static final int POSITIONOF_SPECIMEN = 41; // size 1
    public static final int POSITIONOF_CLASS = 42; // size 6
 
    /**
     * 48 + 84 = 132, so the 14 characters end right before the year digit.
     */
    public static final int POSITIONOF_TCN = 48; // size 14*6 = 84 

    /**
     * Holds year % 10, so 4 bits (0..15) are enough for 0..9.
     */
    public static final int POSITIONOF_YEAR_OF_ISSUE = 132; // ('n+1') size 4
    /**
     * Day of the year is 1..366, which fits in 9 bits (0..511).
     */
    public static final int POSITIONOF_ISSUING_DAYS = 136; // ('deltaDays') size 9

    /**
     * 136 + 9 = 145, the first bit after the day field.
     */
    public static final int POSITIONOF_DATA = 145; // start of data

    //
    // ticket types
    //
    public static final int TICKETTYPE_RES = 1;
    public static final int TICKETTYPE_NRT = 2;
    public static final int TICKETTYPE_GRT = 3;
    public static final int TICKETTYPE_RPT = 4;



    protected boolean numericStationFormat = true;
    public static final int STATIONFORMAT_ALPHANUM = 0;
    public static final int STATIONFORMAT_PROPRIETARY = 3;

    /**
     * Using STATIONFORMAT_UIC_TCV before its declaration works because static constants are set
     * before any instance field initialiser runs.
     */
    protected int stationCodeTable = STATIONFORMAT_UIC_TCV;
    public static final int STATIONFORMAT_UIC_TCV = 0;
    public static final int STATIONFORMAT_UIC_RES = 1;
    public static final int STATIONFORMAT_ERA = 2;


    /**
     * None of the station and country fields are encoded or decoded by the shared steps here; only
     * the alphanumeric defaults are set.
     */
    protected int fromStation;
    protected String fromStationAlpha = "";
    
    protected int fromCountry;
    
    protected int toStation;
    protected String toStationAlpha = "";
    
    protected int toCountry;
    

    
    //
    // Barcode Methods
    //
    public BarCodeTicketDataB() {
        // default values
        version = 3;
        // issuingDate is left null, so a date must be set or initData called before encode or
        // getDescription.
        ticketControlNumber = "";
        specimen = true;
        freeText = "";
        adults = 0;
        children = 0;
        infoMessage = 0;
        numericStationFormat = true;
        stationCodeTable = STATIONFORMAT_UIC_TCV;
        toStationAlpha = "";
        fromStationAlpha = "";
    }
    
    public void decodeBarCodeData(byte[] data){
        // Kept for verifySealT, which reads the raw bytes instead of the bit array.
        originalByteArray = data;
        
        // The whole frame, seal included, is kept in the bit array, so verifySeal,
        // getSealDescription and the seal getters can read it after decoding.
        encodedBitSet = new BitArray(data, BitArray.BIG_ENDIAN, TOTALSIZE_BIT);
        // Header, then common fields, then the subclass block, the same order encode writes them.
        decodeHeader();
        decodeCommonElements();
        decodeData(); // implementation of this class
    }
    
    
    protected abstract void decodeData();
    
    public byte[] encode(int keyVersion){
        // A fresh array starts all zero, so the seal area and any data bits a subclass leaves
        // unset stay zero.
        encodedBitSet = new BitArray(TOTALSIZE_BIT);
        
        // The argument goes only into bits 18 to 21. The keyVersion field keeps its old value, so
        // verifySeal on this object passes the field, not this argument.
        encodeHeader(keyVersion);
        encodeCommonData();
        encodeData(); // from Abstract, overriden by the impl of a single ticket type
        
        // 912/8 = 114 bytes. The seal area here is still all zero bits.
        // this will be sealed in an own step
        return encodedBitSet.toByteArray(BitArray.BIG_ENDIAN, TOTALSIZE_BIT/8);
    }
    
    private void encodeCommonData(){
        // For a year ending in 4 and its 34th day, this writes 4 at bit 132 and 34 at bit 136.
        encodedBitSet.setInteger(getYearN1(issuingDate), POSITIONOF_YEAR_OF_ISSUE, BitArray.NUM_4BIT);
        encodedBitSet.setInteger(getDayInYear(issuingDate), POSITIONOF_ISSUING_DAYS, BitArray.NUM_9BIT);
        
        encodedBitSet.setInteger(adults, POSITIONOF_ADULTS, BitArray.NUM_7BIT);
        encodedBitSet.setInteger(children, POSITIONOF_CHILDREN, BitArray.NUM_7BIT);
        
        
        // Write order does not matter, because every field has its own fixed position: class sits
        // at bits 42 to 47, after specimen at 41.
        encodedBitSet.setInteger(classOfTravel, POSITIONOF_CLASS, BitArray.NUM_6BIT);
        encodedBitSet.setBoolean(specimen, POSITIONOF_SPECIMEN);
        // 14 characters at 6 bits each fill bits 48 to 131.
        encodedBitSet.setStringFixedSize(ticketControlNumber, POSITIONOF_TCN, BitArray.CHAR_6BIT, 14);
        
        
    }
    
    
    public int getTicketType(){
        return ticketType;
    }


    public static BarCodeTicketDataB decode(byte[] barCodeData) {
        
        BitSet bitSet = ByteArrayUtils.getBitSet(barCodeData, TOTALSIZE_BIT);
        ByteArrayUtils.getInteger(bitSet, POSITIONOF_TICKETTYPE, ByteArrayUtils.NUM_5BIT);
        
        BarCodeTicketDataB barCodeTicketData = null;

        if (barCodeTicketData != null)
            barCodeTicketData.decodeBarCodeData(barCodeData);

        return barCodeTicketData;
    }
    
    
    /**
     * Built from the current bit array, so after sealData it includes the seal written there.
     */
    public byte[] getEncodedBytes(){
        return encodedBitSet.toByteArray(BitArray.BIG_ENDIAN);
    } // get encoded byte array
    

    public String getbarCodeDataString(){
        return encodedBitSet.toStringWithLineBreak(100);
    } // get 1/0 String representation (with line breaks)

    //
    // Encode/Decode data fields in the barcode
    //
    
    protected void encodeHeader(int keyVersion) {
        // Writes version (4 bits at 0), key version (4 at 18), issuer (14 at 4) and ticket type (5
        // at 22).
        encodedBitSet.setInteger(version, POSITIONOF_BARCODEVERSION, BitArray.NUM_4BIT);
        encodedBitSet.setInteger(keyVersion, POSITIONOF_KEYVERSION, BitArray.NUM_4BIT);
        encodedBitSet.setInteger(issuer, POSITIONOF_ISSUER, BitArray.NUM_14BIT);
        encodedBitSet.setInteger(ticketType, POSITIONOF_TICKETTYPE, BitArray.NUM_5BIT);
    }

    protected void encodeHeader(UicSignatureProvider signatureProvider) {
        encodedBitSet.setInteger(version, POSITIONOF_BARCODEVERSION, BitArray.NUM_4BIT);
        // Unlike encodeHeader(int), the provider's key version is also kept in the field, so later
        // verification passes the same value.
        keyVersion = signatureProvider.getKeyVersion();
        encodedBitSet.setInteger(keyVersion, POSITIONOF_KEYVERSION, BitArray.NUM_4BIT);
        encodedBitSet.setInteger(issuer, POSITIONOF_ISSUER, BitArray.NUM_14BIT);
        encodedBitSet.setInteger(ticketType, POSITIONOF_TICKETTYPE, BitArray.NUM_5BIT);
    }

    protected void decodeHeader(){
        // Reads back the four fields encodeHeader writes; each read uses its fixed position, so
        // their order here is free.
        issuer=             encodedBitSet.getInteger(POSITIONOF_ISSUER, BitArray.NUM_14BIT);
        version=         encodedBitSet.getInteger(POSITIONOF_BARCODEVERSION, BitArray.NUM_4BIT);
        keyVersion=         encodedBitSet.getInteger(POSITIONOF_KEYVERSION, BitArray.NUM_4BIT);
        ticketType =        encodedBitSet.getInteger(POSITIONOF_TICKETTYPE, BitArray.NUM_5BIT);
    }
    
    protected void decodeCommonElements(){
        
        // Reads the same fields and widths that encodeCommonData writes.
        classOfTravel =           encodedBitSet.getInteger(POSITIONOF_CLASS, BitArray.NUM_6BIT);
        specimen =                encodedBitSet.getBoolean(POSITIONOF_SPECIMEN);
        ticketControlNumber =     encodedBitSet.getString(POSITIONOF_TCN, BitArray.CHAR_6BIT, 84);
        
        adults =           encodedBitSet.getInteger(POSITIONOF_ADULTS, BitArray.NUM_7BIT);
        children =         encodedBitSet.getInteger(POSITIONOF_CHILDREN, BitArray.NUM_7BIT);
        
        int issuingDateYear =           encodedBitSet.getInteger(POSITIONOF_YEAR_OF_ISSUE, BitArray.NUM_4BIT);
        int issuingDateDays =           encodedBitSet.getInteger(POSITIONOF_ISSUING_DAYS, BitArray.NUM_9BIT);
        // Only the year digit and the day number are stored; DateUtils.getDate turns them back
        // into a Date.
        issuingDate = DateUtils.getDate(issuingDateYear, issuingDateDays);//Date

    };
    
    protected abstract void encodeData(); // implemented in all data classes
    
    protected void initData() {
        
        // Today's date at local midnight, in the default time zone.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        issuingDate = cal.getTime();
        specimen = true;

        // 14 characters, which fills the control number field exactly.
        ticketControlNumber = "ABCDABCDEABCDE";

        
        // test data !!
        
        this.infoMessage = 1234;
        this.adults = 1;
        this.children = 2;
        
        this.classOfTravel = 3;
        
        this.freeText = "readable text 1234567890 test text xyz";
        
    }

    
    // signature operations
    public int sealData(UicSignatureProvider signatureProvider) {
        
        // Returns 0 until encode or decodeBarCodeData has created the bit array.
        if (encodedBitSet == null)
            return 0;

        // Signs only the data part, bits 0 to 463 as 58 bytes; the seal area is never part of the
        // message.
        byte message[] = encodedBitSet.toByteArray(BitArray.BIG_ENDIAN, (DATA_SIZE_BIT+1)/8);
        BigInteger[] sig = signatureProvider.signMessageRawFormatBS(message);
        
        // 0 also reports a missing signature or one with fewer than two numbers; nothing is
        // written to the seal area then.
        if (sig == null || sig.length < 2)
            return 0;
        
        // The two numbers are written one after the other from POSITION_OF_SEAL, each half the
        // seal size taken from BarCodeTicketData.
        int halfSize = BarCodeTicketData.SIZE_OF_SEAL/2;
        encodedBitSet.setBigInteger(sig[0], POSITION_OF_SEAL, halfSize);
        encodedBitSet.setBigInteger(sig[1], POSITION_OF_SEAL+halfSize, halfSize);
        
        // A non-zero result means both halves were written.
        return BarCodeTicketData.SIZE_OF_SEAL;
    }
    
    
    public int verifySealT(UicSignatureVerifyer verifyer){
        // offset is 58, so the message is the first 58 bytes of the array given to
        // decodeBarCodeData.
        int offset = (DATA_SIZE_BIT+1)/8;
        byte[] bsig = new byte[56];
        for ( int i = 0; i < 56; i++){
            bsig[i] =  originalByteArray[offset+i];
        }
        bsig = getAlternativeByteSeal();
        byte message[] = new byte[offset];
        for ( int i = 0; i < offset; i++){
            message[i] =  originalByteArray[i];
        }
        return verifyNonStandardSeal(verifyer, message, bsig);
        
    }
    
    
    private int verifyNonStandardSeal(UicSignatureVerifyer verifyer, byte[] message, byte[] bsig ){
        // Passes the issuer, key version and issuing date held in the fields, as verifySeal does.
        return verifyer.verifyNonStandardNSBitSeal(message, bsig, issuer, keyVersion, issuingDate);
    }
    
    
    /**
     * The message is the same 58 bytes that sealData signs. The seal is read as the two 224-bit
     * numbers starting at bit 464.
     */
    public int verifySeal(UicSignatureVerifyer verifyer) {
        
        int offset = (DATA_SIZE_BIT+1)/8;
        // Rebuilds the message from the bit array rather than originalByteArray, so it also works
        // right after encode and sealData.
        byte message[] = encodedBitSet.toByteArray(BitArray.BIG_ENDIAN, offset);
        // the verifyer reads the seal as DER, so its two 224-bit halves are encoded that way
        int halfSize = SIZE_OF_SEAL/2;
        byte[] bsig = null;
        try {
            // The halves start at bits 464 and 464 + 224 = 688.
            bsig = SealUtils.derEncodeSeal(encodedBitSet.getBigInteger(POSITION_OF_SEAL, halfSize), encodedBitSet.getBigInteger(POSITION_OF_SEAL+halfSize, halfSize));
        } catch (IOException ex) {
        }


        // try to decode as standard seal
        int result = verifyer.verify(message, bsig, issuer, keyVersion, issuingDate);
        // Any result other than DATA_OK from the standard check triggers one retry with the padded
        // DER form of the seal. If no such form is found, the first result is returned unchanged.
        if (result != UicSignatureVerifyer.DATA_OK) {
            
            // Yields a seal only when the last 70 seal bits are zero and the seal bytes
            // DER-decode.
            bsig = getAlternativeByteSeal();

            if (bsig == null){
                return result;
            }
            
            // alternative seal
            result = verifyer.verifyNonStandardNSBitSeal(message, bsig, issuer, keyVersion, issuingDate);
        }
        
        return result;
    }

    public String getSealDescription() {
        
        // seal as bigint
        int halfSize = SIZE_OF_SEAL/2;
        BigInteger sp1 = encodedBitSet.getBigInteger(POSITION_OF_SEAL, halfSize);
        BigInteger sp2 = encodedBitSet.getBigInteger(POSITION_OF_SEAL+halfSize, halfSize);
        
        StringBuilder statement = new StringBuilder();
        // Binary text length is the bit width without leading zeros. A half whose top 40 of 224
        // bits are zero has width 184, under 190, so it gets a warning. Under 100 it gets an
        // error, and a zero half ("0", width 1) gets an error.
        String sp1S = sp1.toString(2);
        String sp2S = sp2.toString(2);
        
        statement.append("seal p1: " + sp1.toString()).append('\n');
        statement.append("seal p2: " + sp2.toString()).append('\n');
        
        if ( sp1S.length() < 100 )
            statement.append("error p1 seems to be too small!").append('\n');
        else if ( sp1S.length() < 190 )
            statement.append("warning p1 seems to be too small!").append('\n');

        if ( sp2S.length() < 100 )
            statement.append("error p2 seems to be too small!").append('\n');
        else if ( sp2S.length() < 190 )
            statement.append("warning p2 seems to be too small!").append('\n');
        
        // Non-null means the last 70 seal bits are zero and the seal area DER-decodes.
        byte[] bseal = getAlternativeByteSeal();
        if (bseal != null && bseal.length > 0) {
            statement.append("error seal padded with zeroes, try non-standard NS implementation:").append('\n');

            // Decodes the raw 56 seal bytes again to print both numbers, instead of using the
            // re-encoded bytes.
            byte[] alternativeByteSeal = encodedBitSet.toByteArray(BitArray.BIG_ENDIAN, POSITION_OF_SEAL, SIZE_OF_SEAL, SIZE_OF_SEAL/8);
            try {
                BigInteger[] alternativeSealInts = SealUtils.derDecode(alternativeByteSeal) ;
                statement.append("  non-standard seal p1: " + alternativeSealInts[0].toString()).append('\n');
                statement.append("  non-standard seal p2: " + alternativeSealInts[1].toString()).append('\n');
            } catch (IOException ex) {
                statement.append("  ASN.1 decode failed, seems to be someting else").append('\n');
            }

        }

        return statement.toString();
    }


    public String getSealParam1() {

        // seal as bigint
        int halfSize = SIZE_OF_SEAL/2;
        // The first 224-bit half at bit 464, as a decimal string.
        BigInteger sp1 = encodedBitSet.getBigInteger(POSITION_OF_SEAL, halfSize);
        return sp1.toString();
    }
    
    public String getSealParam2() {

        // seal as bigint
        int halfSize = SIZE_OF_SEAL/2;
        // The second 224-bit half at bit 688, as a decimal string.
        BigInteger sp2 = encodedBitSet.getBigInteger(POSITION_OF_SEAL+halfSize, halfSize);
        return sp2.toString();
    }

    //
    // getters / setters
    //     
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

        
    public String getDescription() {
        StringBuilder description = new StringBuilder();

        // Sections follow in this order: type name, header, common fields, subclass content, seal.
        // The call needs a bit array and an issuing date.
        description.append("ticket type: ").append(getTicketTypeDescription()).append('\n');
        prepareHeaderDescription(description);
        prepareCommonContentDescription(description);
        prepareContentDescription(description);
        prepareSealDescription(description);

        return description.toString();
    }

    private void prepareSealDescription(StringBuilder description) {
        description.append( getSealDescription());
    }

    
    protected void prepareHeaderDescription(StringBuilder desc) {
        desc.append("Issuer: ").append(issuer).append('\n');
        desc.append("Bar Code Version: ").append(version).append('\n');
        desc.append("Key Version: ").append(keyVersion).append('\n');
        desc.append("Ticket Type: ").append(ticketType).append('\n');
    }

    
    private void prepareCommonContentDescription(StringBuilder desc) {
                        
        desc.append("ticket control number: ").append(ticketControlNumber).append('\n');
        
        
        // create date from days and n+1
        desc.append("issuing date: ").append(SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(issuingDate)).append('\n');

        desc.append("adults: ").append(adults).append('\n');
        desc.append("children: ").append(children).append('\n');
        desc.append("class: ").append(classOfTravel).append('\n');
        
        if (specimen)
            desc.append("specimen: ").append("yes").append('\n');
        else
            desc.append("specimen: ").append("no").append('\n');
    }

    
    
    protected abstract void prepareContentDescription(StringBuilder description);

    
    
    public int getIssuer() {
        return issuer;
    }
    
    public void setIssuer(int issuer) {
        this.issuer = issuer;
    }

    public abstract String getTicketTypeDescription();
    
    
    public void setIssuingDate(int yearN, int dayInYear){ // set 'n+1' date, dayInYear
        // Takes the same two values stored at bits 132 and 136; DateUtils.getDate decides which
        // full year a digit means.
        issuingDate = DateUtils.getDate(yearN, dayInYear);
    }
        
    
    
    // get date and add days
    public Date addDays(Date date, int daysToAdd){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Clears the time of day before adding, so adding 0 gives that day's local midnight;
        // Calendar.add carries over month and year ends.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DATE, daysToAdd);
        
        return cal.getTime();
    }

    
    // get last digit of year, ex.: for 2014 => return 4
    public int getYearN1(Date date) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Only the last digit survives, matching the 4-bit year field.
        return cal.get(Calendar.YEAR) % 10;
    }
    
    // get day of the year (1-366)
    public int getDayInYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // 1 to 365, or up to 366 in a leap year, for the default time zone.
        return cal.get(Calendar.DAY_OF_YEAR);
    }

    public int getDaysAfterReferenceDate(Date date, Date referenceDate) {
        
        Calendar cDate = Calendar.getInstance();
        cDate.setTime(date);
        long t1 = cDate.getTimeInMillis();

        Calendar cRef = Calendar.getInstance();
        cRef.setTime(referenceDate);
        long t2 = cRef.getTimeInMillis();

        // Whole days, cut toward zero: 36 hours later gives 1, 36 hours earlier gives -1, and a
        // 23-hour span, as across a clock change, gives 0. The divisor 86,400,000 fits in an int.
        long diff = (t1-t2) / (1000*60*60*24);
        
        return (int) diff;
    }
    
    public int getDaysBeforeReferenceDate(Date date, Date referenceDate) {
        // Same count with the sign flipped: a date 2 days before the reference gives 2.
        return -getDaysAfterReferenceDate(date, referenceDate) ;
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
     * Defaults to 0 here; the shared encode and decode steps do not call it or
     * getFreeTextLengthChars.
     */
    protected int getFreeTextLengthBit() {
        return 0;
    }

    protected int getFreeTextLengthChars() {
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
 
    
    public byte[] getAlternativeByteSeal() {
        
        // the seal counts as padded (non-standard) when the last 70 bits of the seal are all zero
        boolean alternativeSeal = true;
        // Scans bits 842 to 911. Any set bit stops the scan, and the method returns null.
        for (int i = END_OF_SEAL - 70; i < END_OF_SEAL; i++){
            if ( encodedBitSet.checkBit(i) ) {
                alternativeSeal = false;
                break;
            }
        }

        if (alternativeSeal) {
            // re-encode the DER coded seal found in the seal area
            byte[] bseal = encodedBitSet.toByteArray(BitArray.BIG_ENDIAN, POSITION_OF_SEAL, SIZE_OF_SEAL, SIZE_OF_SEAL / 8);
            try {
                BigInteger[] sealInts = SealUtils.derDecode(bseal) ;
                return SealUtils.derEncodeSeal(sealInts[0], sealInts[1]);
            } catch (IOException ex) {
            }
        } 
        // Also reached when the DER decode or re-encode fails, so null covers both cases.
        return null;
    }

}
