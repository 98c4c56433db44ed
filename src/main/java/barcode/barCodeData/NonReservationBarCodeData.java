package barcode.barCodeData;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Non-reservation ticket body. Each field sits at a fixed bit position after the header and is
 * read back with the width it was written with.
 */
public class NonReservationBarCodeData extends BarCodeTicketData {

    /**
     * Dates travel as day offsets from issuingDate, not as absolute dates.
     */
    protected Date validFrom;
    protected Date validUntil;

    /**
     * Bit layout: station format flag at 145, stations at 146 and 176 (a 30-bit number or five
     * 6-bit characters each, as the flag says), first and last day at 206 and 215, info message at
     * 224, then free text from 238 up to the seal.
     */
    public final static int POSITIONOF_STATION_FORMAT = 145;
    public final static int POSITIONOF_FROMSTATION = 146;
    public final static int POSITIONOF_TOSTATION = 176;
    public final static int POSITIONOF_FIRST_DAY_OF_VALIDITY = 206;
    public final static int POSITIONOF_LAST_DAY_OF_VALIDITY = 215;
    public final static int POSITIONOF_INFO_MESSAGE = 224;
    public final static int POSITIONOF_OPEN_TEXT = 238;

    public NonReservationBarCodeData()
    {
        super();
        ticketType = TICKETTYPE_NRT;
    }

    @Override
    public void initData()
    {
        super.initData();

        // Sample defaults: valid from the day after issue for 30 days.
        validFrom = addDays(issuingDate, 1);
        validUntil = addDays(issuingDate, 30);
        fromStation = 8050500;
        toStation = 8060315;
        numericStationFormat = true;
    }

    /**
     * The day offsets are added to issuingDate, so the header must be decoded before this runs.
     */
    @Override
    protected void decodeData()
    {
        // Only the station fields of the flagged format are read.
        numericStationFormat = ByteArrayUtils.getBoolean(encodedBitSet, POSITIONOF_STATION_FORMAT);
        if (numericStationFormat)
        {
            fromStation = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_FROMSTATION, ByteArrayUtils.NUM_30BIT);
            toStation = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_TOSTATION, ByteArrayUtils.NUM_30BIT);
        }
        else
        {
            fromStationAlpha = ByteArrayUtils.getString(encodedBitSet, POSITIONOF_FROMSTATION, ByteArrayUtils.CHAR_6BIT, 30);
            toStationAlpha = ByteArrayUtils.getString(encodedBitSet, POSITIONOF_TOSTATION, ByteArrayUtils.CHAR_6BIT, 30);
        }

        validFrom = addDays(issuingDate, ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_FIRST_DAY_OF_VALIDITY, ByteArrayUtils.NUM_9BIT));
        validUntil = addDays(issuingDate, ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_LAST_DAY_OF_VALIDITY, ByteArrayUtils.NUM_9BIT));

        infoMessage = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_INFO_MESSAGE, ByteArrayUtils.NUM_14BIT);

        freeText = ByteArrayUtils.getString(encodedBitSet, POSITIONOF_OPEN_TEXT, ByteArrayUtils.CHAR_6BIT, getFreeTextLengthBit());
    }

    @Override
    protected void prepareContentDescription(StringBuilder desc)
    {
        desc.append("valid from: ").append(SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(validFrom)).append('\n');
        desc.append("valid until: ").append(SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(validUntil)).append('\n');

        // Only the station pair for the selected format is shown.
        if (numericStationFormat)
        {
            desc.append("numeric station format").append('\n');
            desc.append("from: ").append(fromStation).append('\n');
            desc.append("to: ").append(toStation).append('\n');
        }
        else
        {
            desc.append("alphanumeric station format").append('\n');
            desc.append("from: ").append(fromStationAlpha).append('\n');
            desc.append("to: ").append(toStationAlpha).append('\n');
        }

        desc.append("info message: ").append(infoMessage).append('\n');

        desc.append("text: ").append(freeText).append('\n');
    }

    /**
     * Encoding relies on the presence of header data!
     */
    @Override
    protected void encodeData()
    {
        // Each width here must match decodeData, or decoding reads into neighbouring fields.
        ByteArrayUtils.setBoolean(encodedBitSet, numericStationFormat, POSITIONOF_STATION_FORMAT);
        if (numericStationFormat)
        {
            ByteArrayUtils.setInteger(encodedBitSet, fromStation, POSITIONOF_FROMSTATION, ByteArrayUtils.NUM_30BIT);
            ByteArrayUtils.setInteger(encodedBitSet, toStation, POSITIONOF_TOSTATION, ByteArrayUtils.NUM_30BIT);
        }
        else
        {
            // Only 5 characters of each alphanumeric station name are kept.
            ByteArrayUtils.setString(encodedBitSet, ByteArrayUtils.getFixedSizeString(fromStationAlpha, 5), POSITIONOF_FROMSTATION, ByteArrayUtils.CHAR_6BIT);
            ByteArrayUtils.setString(encodedBitSet, ByteArrayUtils.getFixedSizeString(toStationAlpha, 5), POSITIONOF_TOSTATION, ByteArrayUtils.CHAR_6BIT);
        }

        ByteArrayUtils.setInteger(encodedBitSet, getDaysAfterReferenceDate(validFrom, issuingDate), POSITIONOF_FIRST_DAY_OF_VALIDITY, ByteArrayUtils.NUM_9BIT);
        ByteArrayUtils.setInteger(encodedBitSet, getDaysAfterReferenceDate(validUntil, issuingDate), POSITIONOF_LAST_DAY_OF_VALIDITY, ByteArrayUtils.NUM_9BIT);

        ByteArrayUtils.setInteger(encodedBitSet, infoMessage, POSITIONOF_INFO_MESSAGE, ByteArrayUtils.NUM_14BIT);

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
     * Returns the fromStation
     * 
     * @return Returns the fromStation.
     */
    public int getFromStation()
    {
        return fromStation;
    }

    /**
     * Sets the fromStation
     * 
     * @param fromStation
     *            The fromStation to set.
     */
    public void setFromStation(int fromStation)
    {
        this.fromStation = fromStation;
    }

    /**
     * Returns the toStation
     * 
     * @return Returns the toStation.
     */
    public int getToStation()
    {
        return toStation;
    }

    /**
     * Sets the toStation
     * 
     * @param toStation
     *            The toStation to set.
     */
    public void setToStation(int toStation)
    {
        this.toStation = toStation;
    }

    /**
     * Returns the fromStationAlpha
     * 
     * @return Returns the fromStationAlpha.
     */
    public String getFromStationAlpha()
    {
        return fromStationAlpha;
    }

    /**
     * Sets the fromStationAlpha
     * 
     * @param fromStationAlpha
     *            The fromStationAlpha to set.
     */
    public void setFromStationAlpha(String fromStationAlpha)
    {
        this.fromStationAlpha = fromStationAlpha;
    }

    /**
     * Returns the toStationAlpha
     * 
     * @return Returns the toStationAlpha.
     */
    public String getToStationAlpha()
    {
        return toStationAlpha;
    }

    /**
     * Sets the toStationAlpha
     * 
     * @param toStationAlpha
     *            The toStationAlpha to set.
     */
    public void setToStationAlpha(String toStationAlpha)
    {
        this.toStationAlpha = toStationAlpha;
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

    /* (non-Javadoc)
     * @see barcode.barCodeData.BarCodeTicketData#getFreeTextLengthChars()
     */
    @Override
    protected int getFreeTextLengthChars()
    {
        // Bits between the free-text start (224 plus 14, so 238) and the seal, rounded down to
        // whole 6-bit characters.
        return (POSITION_OF_SEAL - POSITIONOF_OPEN_TEXT) / 6;
    }

    /* (non-Javadoc)
     * @see barcode.barCodeData.BarCodeTicketData#getFreeTextLengthBit()
     */
    @Override
    protected int getFreeTextLengthBit()
    {
        // Same count expressed in bits, the length decodeData reads.
        return getFreeTextLengthChars() * 6;
    }

    /* (non-Javadoc)
     * @see barcode.barCodeData.BarCodeTicketData#getTicketType()
     */
    @Override
    public String getTicketTypeDescription()
    {
        return "non reservation ticket";
    }

}
