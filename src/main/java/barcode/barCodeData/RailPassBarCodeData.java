package barcode.barCodeData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Rail pass ticket body. Each field sits at a fixed bit position after the header and is read back
 * with the width it was written with. A change to a position or width must be made in decodeData,
 * encodeData and both free-text length methods together.
 */
public class RailPassBarCodeData extends BarCodeTicketData {

    public static final int RAILPASS = 0;
    public static final int INTERRAIL = 1;
    public static final int EURAIL_EUROPE = 2;
    public static final int EURAIL_OVERSEAS = 3;

    /**
     * Dates travel as day offsets from issuingDate, not as absolute dates.
     */
    protected Date validFrom; // UINT9
    protected Date validUntil; // UINT9

    protected int numberOfDaysAllowed; // UINT7
    protected int railPassType = INTERRAIL; // UINT2
    protected int country1 = 0; // UINT7
    protected int country2 = 0; // UINT7
    protected int country3 = 0; // UINT7
    protected int country4 = 0; // UINT7
    protected int country5 = 0; // UINT7
    protected boolean secondPage; // UINT1 

    /**
     * Bit layout: type at 145, first and last day 9 bits each at 147 and 156, travel days 7 bits
     * at 165, five 7-bit countries 7 bits apart from 172, second page at 207, info message 14 bits
     * at 208, then free text from 222 up to the seal.
     */
    public final static int POSITIONOF_RAILPASSTYPE = 145;
    public final static int POSITIONOF_FIRST_DAY_OF_VALIDITY = 147;
    public final static int POSITIONOF_LAST_DAY_OF_VALIDITY = 156;
    public final static int POSITIONOF_NUMBEROFTRAVELDAYS = 165;
    public final static int POSITIONOF_COUNTRY1 = 172;
    public final static int POSITIONOF_COUNTRY2 = 179;
    public final static int POSITIONOF_COUNTRY3 = 186;
    public final static int POSITIONOF_COUNTRY4 = 193;
    public final static int POSITIONOF_COUNTRY5 = 200;
    public final static int POSITIONOF_SECONDPAGE = 207;
    public final static int POSITIONOF_INFO_MESSAGE = 208;
    public final static int POSITIONOF_OPEN_TEXT = 222;

    /**
     * The type given here replaces the INTERRAIL default. Both constructors set the same
     * ticketType.
     */
    public RailPassBarCodeData(int iType)
    {
        super();
        ticketType = TICKETTYPE_RPT;
        railPassType = iType;
    }
    
    public RailPassBarCodeData()
    {
        super();
        ticketType = TICKETTYPE_RPT;
    }


    @Override
    public void initData()
    {
        super.initData();

        // Sample defaults relative to now: validity starts 10 days ahead and ends 60 days later,
        // 70 days ahead. With today as issuing date the offsets are 10 and 70, inside the 0 to 511
        // range of the 9-bit day fields.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 10);
        validFrom = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, 60);
        validUntil = calendar.getTime();

    }
    
    /**
     * Reads the body back from encodedBitSet. The day offsets are added to issuingDate, so the
     * header must be decoded before this runs.
     */
    @Override
    protected void decodeData()
    {
        int iTmpDays = 0;
        
        railPassType = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_RAILPASSTYPE, ByteArrayUtils.NUM_2BIT);
        
        numberOfDaysAllowed = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_NUMBEROFTRAVELDAYS, ByteArrayUtils.NUM_7BIT);

        country1 = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_COUNTRY1, ByteArrayUtils.NUM_7BIT);
        country2 = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_COUNTRY2, ByteArrayUtils.NUM_7BIT);
        country3 = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_COUNTRY3, ByteArrayUtils.NUM_7BIT);
        country4 = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_COUNTRY4, ByteArrayUtils.NUM_7BIT);
        country5 = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_COUNTRY5, ByteArrayUtils.NUM_7BIT);
        

        // The stored value is whole days after issuingDate; a stored 10 gives the day ten days
        // after issue.
        iTmpDays = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_FIRST_DAY_OF_VALIDITY, ByteArrayUtils.NUM_9BIT);
        validFrom = addDays(issuingDate, iTmpDays);
        iTmpDays = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_LAST_DAY_OF_VALIDITY, ByteArrayUtils.NUM_9BIT);
        validUntil = addDays(issuingDate, iTmpDays);
        
        secondPage = ByteArrayUtils.getBoolean(encodedBitSet, POSITIONOF_SECONDPAGE);
        
        infoMessage = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_INFO_MESSAGE, ByteArrayUtils.NUM_14BIT);
        
        // The bit count comes from getFreeTextLengthBit, so it matches what encodeData wrote.
        freeText = ByteArrayUtils.getString(encodedBitSet, POSITIONOF_OPEN_TEXT, ByteArrayUtils.CHAR_6BIT, getFreeTextLengthBit());
        
    }

    @Override
    protected void prepareContentDescription(StringBuilder desc)
    {
        desc.append("valid from: ").append(SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(validFrom)).append('\n');
        
        // For EURAIL_OVERSEAS the end date is labelled as a maximum validity; every other type
        // shows it as a plain end date.
        if (railPassType == EURAIL_OVERSEAS)
            desc.append("maximum validity: ").append(SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(validUntil)).append('\n');
        else        
            desc.append("valid until: ").append(SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(validUntil)).append('\n');
        
        desc.append("number of travel days allowed: ").append(numberOfDaysAllowed).append('\n');
        
        // country1 is always printed, even when 0. The others print in order and stop at the first
        // 0, so a non-zero country after a zero one is not shown.
        desc.append("country: ").append(country1);
        if (country2 > 0)
        {
            desc.append(", ").append(country2);
            if (country3 > 0)
            {
                desc.append(", ").append(country3);
                if (country4 > 0)
                {
                    desc.append(", ").append(country4);
                    if (country5 > 0)
                    {
                        desc.append(", ").append(country5);
                    }
                }
            }
        }
        desc.append('\n');

        if (secondPage)
            desc.append("second page").append('\n');
        else
            desc.append("no second page").append('\n');
        
        desc.append("info message: ").append(infoMessage).append('\n');

        desc.append("text: ").append(freeText).append('\n');

    }
    
    /**
     * Encoding relies on the presence of header data!
     */
    @Override
    protected void encodeData()
    {
        // Each width here must match decodeData field for field, or decoding reads into
        // neighbouring fields.
        ByteArrayUtils.setInteger(encodedBitSet, railPassType, POSITIONOF_RAILPASSTYPE, ByteArrayUtils.NUM_2BIT);
        ByteArrayUtils.setInteger(encodedBitSet, numberOfDaysAllowed, POSITIONOF_NUMBEROFTRAVELDAYS, ByteArrayUtils.NUM_7BIT);
        ByteArrayUtils.setInteger(encodedBitSet, country1, POSITIONOF_COUNTRY1, ByteArrayUtils.NUM_7BIT);
        ByteArrayUtils.setInteger(encodedBitSet, country2, POSITIONOF_COUNTRY2, ByteArrayUtils.NUM_7BIT);
        ByteArrayUtils.setInteger(encodedBitSet, country3, POSITIONOF_COUNTRY3, ByteArrayUtils.NUM_7BIT);
        ByteArrayUtils.setInteger(encodedBitSet, country4, POSITIONOF_COUNTRY4, ByteArrayUtils.NUM_7BIT);
        ByteArrayUtils.setInteger(encodedBitSet, country5, POSITIONOF_COUNTRY5, ByteArrayUtils.NUM_7BIT);
        
        ByteArrayUtils.setBoolean(encodedBitSet, secondPage, POSITIONOF_SECONDPAGE);

        // Only offsets from 0 to 511 days after issuingDate fit the 9-bit fields. issuingDate must
        // already be set, and both validity dates must fall inside that window.
        int iDays = getDaysAfterReferenceDate(validFrom, issuingDate);
        ByteArrayUtils.setInteger(encodedBitSet, iDays, POSITIONOF_FIRST_DAY_OF_VALIDITY, ByteArrayUtils.NUM_9BIT);
        iDays = getDaysAfterReferenceDate(validUntil, issuingDate);
        ByteArrayUtils.setInteger(encodedBitSet, iDays, POSITIONOF_LAST_DAY_OF_VALIDITY, ByteArrayUtils.NUM_9BIT);

        ByteArrayUtils.setInteger(encodedBitSet, infoMessage, POSITIONOF_INFO_MESSAGE, ByteArrayUtils.NUM_14BIT);

        // The text is sized to the character count that fits before the seal, the same count
        // decodeData reads back.
        ByteArrayUtils.setString(encodedBitSet, ByteArrayUtils.getFixedSizeString(freeText, getFreeTextLengthChars()), POSITIONOF_OPEN_TEXT, ByteArrayUtils.CHAR_6BIT);

    }

    /**
     * Returns the validFrom
     * 
     * @return Returns the validFrom.
     */
    public Date getValidFrom()
    {
        return validFrom;
    }

    /**
     * Sets the validFrom
     * 
     * @param validFrom
     *            The validFrom to set.
     */
    public void setValidFrom(Date validFrom)
    {
        this.validFrom = validFrom;
    }

    /**
     * Returns the validUntil
     * 
     * @return Returns the validUntil.
     */
    public Date getValidUntil()
    {
        return validUntil;
    }

    /**
     * Sets the validUntil
     * 
     * @param validUntil
     *            The validUntil to set.
     */
    public void setValidUntil(Date validUntil)
    {
        this.validUntil = validUntil;
    }


    /**
     * Returns the freeText
     * 
     * @return Returns the freeText.
     */
    @Override
    public String getFreeText()
    {
        return freeText;
    }

    /**
     * Sets the freeText
     * 
     * @param freeText
     *            The freeText to set.
     */
    @Override
    public void setFreeText(String freeText)
    {
        this.freeText = freeText;
    }


    /**
     * Returns the classOfTravel
     * 
     * @return Returns the classOfTravel.
     */
    @Override
    public int getClassOfTravel()
    {
        return classOfTravel;
    }

    /**
     * Sets the classOfTravel
     * 
     * @param classOfTravel
     *            The classOfTravel to set.
     */
    @Override
    public void setClassOfTravel(int classOfTravel)
    {
        this.classOfTravel = classOfTravel;
    }

    /**
     * Returns the infoMessage
     * 
     * @return Returns the infoMessage.
     */
    public int getInfoMessage()
    {
        return infoMessage;
    }

    /**
     * Sets the infoMessage
     * 
     * @param infoMessage
     *            The infoMessage to set.
     */
    public void setInfoMessage(int infoMessage)
    {
        this.infoMessage = infoMessage;
    }

    /**
     * Returns the adults
     * 
     * @return Returns the adults.
     */
    @Override
    public int getAdults()
    {
        return adults;
    }

    /**
     * Sets the adults
     * 
     * @param adults
     *            The adults to set.
     */
    @Override
    public void setAdults(int adults)
    {
        this.adults = adults;
    }

    /**
     * Returns the children
     * 
     * @return Returns the children.
     */
    @Override
    public int getChildren()
    {
        return children;
    }

    /**
     * Sets the children
     * 
     * @param children
     *            The children to set.
     */
    @Override
    public void setChildren(int children)
    {
        this.children = children;
    }

    /**
     * Returns the country1
     * 
     * @return Returns the country1.
     */
    public int getCountry1()
    {
        return country1;
    }

    /**
     * Sets the country1
     * 
     * @param country1
     *            The country1 to set.
     */
    public void setCountry1(int country1)
    {
        this.country1 = country1;
    }

    /**
     * Returns the country2
     * 
     * @return Returns the country2.
     */
    public int getCountry2()
    {
        return country2;
    }

    /**
     * Sets the country2
     * 
     * @param country2
     *            The country2 to set.
     */
    public void setCountry2(int country2)
    {
        this.country2 = country2;
    }

    /**
     * Returns the country3
     * 
     * @return Returns the country3.
     */
    public int getCountry3()
    {
        return country3;
    }

    /**
     * Sets the country3
     * 
     * @param country3
     *            The country3 to set.
     */
    public void setCountry3(int country3)
    {
        this.country3 = country3;
    }

    /**
     * Returns the country4
     * 
     * @return Returns the country4.
     */
    public int getCountry4()
    {
        return country4;
    }

    /**
     * Sets the country4
     * 
     * @param country4
     *            The country4 to set.
     */
    public void setCountry4(int country4)
    {
        this.country4 = country4;
    }

    /**
     * Returns the country5
     * 
     * @return Returns the country5.
     */
    public int getCountry5()
    {
        return country5;
    }

    /**
     * Sets the country5
     * 
     * @param country5
     *            The country5 to set.
     */
    public void setCountry5(int country5)
    {
        this.country5 = country5;
    }

    /**
     * Returns the secondPage
     * 
     * @return Returns the secondPage.
     */
    public boolean isSecondPage()
    {
        return secondPage;
    }

    /**
     * Sets the secondPage
     * 
     * @param secondPage
     *            The secondPage to set.
     */
    public void setSecondPage(boolean secondPage)
    {
        this.secondPage = secondPage;
    }

    /* (non-Javadoc)
     * @see barcode.barCodeData.BarCodeTicketData#getFreeTextLengthChars()
     */
    @Override
    protected int getFreeTextLengthChars()
    {
        // Bits between the free-text start (info message position plus its 14 bits, so 222) and
        // the seal, rounded down to whole 6-bit characters. For example, 250 free bits give 41
        // characters, and the 4 leftover bits stay unused.
        int size = POSITION_OF_SEAL - POSITIONOF_INFO_MESSAGE - 14;
        int sizeChar = size / 6;
        
        return sizeChar;
    }
    
    /* (non-Javadoc)
     * @see barcode.barCodeData.BarCodeTicketData#getFreeTextLengthBit()
     */
    @Override
    protected int getFreeTextLengthBit()
    {
        // Same count as getFreeTextLengthChars expressed in bits: 41 characters give 246 bits.
        // Both methods must change together.
        int size = POSITION_OF_SEAL - POSITIONOF_INFO_MESSAGE - 14;
        int sizeChar = size / 6;
        
        return sizeChar * 6;
    }

    /* (non-Javadoc)
     * @see barcode.barCodeData.BarCodeTicketData#getTicketType()
     */
    @Override
    public String getTicketTypeDescription()
    {
        String ticketTypeDescription = "";

        // Codes outside the four constants yield a fallback text instead of failing.
        switch (railPassType)

        {
        case RAILPASS:
            ticketTypeDescription = "rail pass";
            break;
        case INTERRAIL:
            ticketTypeDescription = "interrail";
            break;
        case EURAIL_EUROPE:
            ticketTypeDescription = "eurail europe";
            break;
        case EURAIL_OVERSEAS:
            ticketTypeDescription = "eurail overseas";
            break;
        default:
            ticketTypeDescription = "unknown ticket type";
            break;
        }
        return ticketTypeDescription;
    }

    /**
     * Returns the NumberOfDaysAllowed
     * 
     * @return Returns the NumberOfDaysAllowed.
     */
    public int getNumberOfDaysAllowed()
    {
        return numberOfDaysAllowed;
    }

    /**
     * Sets the NumberOfDaysAllowed
     * 
     * @param iNumberOfDays
     *            The NumberOfDaysAllowed to set.
     */
    public void setNumberOfDaysAllowed(int iNumberOfDays)
    {
        this.numberOfDaysAllowed = iNumberOfDays;
    }

    /**
     * Returns the railPassType
     * 
     * @return Returns the railPassType.
     */
    public int getRailPassType()
    {
        return railPassType;
    }

    /**
     * Sets the railPassType
     * 
     * @param railPassType
     *            The railPassType to set.
     */
    public void setRailPassType(int railPassType)
    {
        this.railPassType = railPassType;
    }

}
