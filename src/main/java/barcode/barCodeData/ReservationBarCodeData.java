package barcode.barCodeData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Reservation body. Each field sits at a fixed bit position after the header, and decodeData and
 * encodeData must agree on every position and width.
 */
public class ReservationBarCodeData extends BarCodeTicketData {

    public static final int RESERVATIONTYPE_IRT = 1; // combination of
    // reservation and a ticket
    public static final int RESERVATIONTYPE_RES = 0; // separate reservation
    public static final int RESERVATIONTYPE_BOA = 2; // boarding pass


    protected String train = "";
    protected int coach;
    protected String place = "";

    protected boolean overbooked; // Überbucht
    protected Date travelDate;
    protected Date departureTime;
    protected int reservationType; // Reservationscode

    /**
     * Layout in use: type at 145, station format flag at 147, stations from 148, departure day 9
     * bits at 208, departure minutes 11 bits at 217, train 30 bits at 228, coach 10 bits at 258,
     * place 18 bits at 268, overbooked flag at 286, info message 14 bits at 287, then free text
     * from 301 up to the seal.
     */
    public final static int POSITIONOF_RESERVATION_TYPE = 145;
    public final static int POSITIONOF_STATION_FORMAT = 147;
    public final static int POSITIONOF_STATION_CODETABLE = 148;
    /**
     * Numeric and alphanumeric stations share the same bits: 148 to 177 for the origin and 178 to
     * 207 for the destination. Each is read either as a 30-bit number or as five 6-bit characters,
     * and the format flag decides which.
     */
    public final static int POSITIONOF_FROMSTATION_ALPHA = 148;
    public final static int POSITIONOF_TOSTATION_ALPHA = 178;
    public final static int POSITIONOF_FROMSTATION_UIC = 152;
    public final static int POSITIONOF_TOSTATION_UIC = 180;
    public final static int POSITIONOF_FROMCOUNTRY_ISO = 152;
    public final static int POSITIONOF_FROMSTATION_ERA = 162;
    public final static int POSITIONOF_TOCOUNTRY_ISO = 180;
    public final static int POSITIONOF_TOSTATION_ERA = 190;
    public final static int POSITIONOF_DEPARTUREDATE = 208;
    public final static int POSITIONOF_DEPARTURETIME = 217;
    public final static int POSITIONOF_TRAIN = 228;
    public final static int POSITIONOF_COACH = 258;
    public final static int POSITIONOF_PLACE = 268;
    public final static int POSITIONOF_OVERBOOKING = 286;
    public final static int POSITIONOF_INFO_MESSAGE = 287;
    public final static int POSITIONOF_OPEN_TEXT = 301;

    /**
     * The given type replaces the default of 0. Both constructors set the same ticketType.
     */
    public ReservationBarCodeData(int iType)
    {
        super();
        reservationType = iType;
        ticketType = TICKETTYPE_RES;
    }
    
    public ReservationBarCodeData()
    {
        super();
        ticketType = TICKETTYPE_RES;
    }

    @Override
    public void initData()
    {
        super.initData();

        // Sample defaults: travel 70 days ahead, with departureTime at the same instant. Train
        // "12345" fills its 5 characters, "13B" fills the 3 place characters, and coach 229 fits
        // in 10 bits, which hold up to 1023.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 70);
        
        travelDate = calendar.getTime();
        departureTime = calendar.getTime();
        
        train = "12345";
        coach = 229;
        place = "13B";
        fromStation = 8050500;
        toStation = 8060315;
        stationCodeTable = STATIONFORMAT_UIC_RES;
        numericStationFormat = true;

    }

    /**
     * Travel date and departure time are built on issuingDate, so the header must be decoded
     * first.
     */
    @Override
    protected void decodeData()
    {
        int iTmpDays = 0;
        
        reservationType = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_RESERVATION_TYPE, ByteArrayUtils.NUM_2BIT);

        iTmpDays = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_DEPARTUREDATE, ByteArrayUtils.NUM_9BIT);
        travelDate = addDays(issuingDate, iTmpDays);
        
        // The field holds minutes since midnight, so 875 becomes 14:35 on the travel date.
        // travelDate has to be decoded before this step because the time is set on that day.
        int iTmpMinutes = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_DEPARTURETIME, ByteArrayUtils.NUM_11BIT);
        Calendar cal = Calendar.getInstance();
        cal.setTime(travelDate);
        cal.set(Calendar.HOUR_OF_DAY, iTmpMinutes/60);
        cal.set(Calendar.MINUTE, iTmpMinutes - (60 * (iTmpMinutes / 60)));
        departureTime = cal.getTime();
        
        overbooked = ByteArrayUtils.getBoolean(encodedBitSet, POSITIONOF_OVERBOOKING);

        // Only the station fields of the flagged format are read; the other pair keeps whatever it
        // held before.
        numericStationFormat = ByteArrayUtils.getBoolean(encodedBitSet, POSITIONOF_STATION_FORMAT);
        if (numericStationFormat)
        {
            fromStation = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_STATION_CODETABLE, ByteArrayUtils.NUM_30BIT);
            toStation = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_STATION_CODETABLE + 30, ByteArrayUtils.NUM_30BIT);
        }
        else
        {
            fromStationAlpha = ByteArrayUtils.getString(encodedBitSet, POSITIONOF_FROMSTATION_ALPHA, ByteArrayUtils.CHAR_6BIT, 30);
            toStationAlpha = ByteArrayUtils.getString(encodedBitSet, POSITIONOF_TOSTATION_ALPHA, ByteArrayUtils.CHAR_6BIT, 30);
        }
        
        // Text fields use 6-bit characters: the 30 bits give 5 characters and the 18 bits of place
        // give 3.
        train = ByteArrayUtils.getString(encodedBitSet, POSITIONOF_TRAIN, ByteArrayUtils.CHAR_6BIT, 30);
        coach = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_COACH, ByteArrayUtils.NUM_10BIT);
        place = ByteArrayUtils.getString(encodedBitSet, POSITIONOF_PLACE, ByteArrayUtils.CHAR_6BIT, 18);
        
        infoMessage = ByteArrayUtils.getInteger(encodedBitSet, POSITIONOF_INFO_MESSAGE, ByteArrayUtils.NUM_14BIT);
        
        freeText = ByteArrayUtils.getString(encodedBitSet, POSITIONOF_OPEN_TEXT, ByteArrayUtils.CHAR_6BIT, getFreeTextLengthBit());
        
    }

    @Override
    protected void prepareContentDescription(StringBuilder desc)
    {
        desc.append("reservation type: ").append(getTicketTypeDescription()).append('\n');

        desc.append("travel date: ").append(SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(travelDate)).append('\n');
        desc.append("departure time: ").append(SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(departureTime)).append('\n');
        desc.append("train: ").append(train).append('\n');
        desc.append("coach: ").append(coach).append('\n');
        desc.append("place: ").append(getPlace()).append('\n');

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

        if (overbooked)
            desc.append("overbooked: ").append("yes").append('\n');
        else
            desc.append("overbooked: ").append("no").append('\n');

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
        ByteArrayUtils.setInteger(encodedBitSet, reservationType, POSITIONOF_RESERVATION_TYPE, ByteArrayUtils.NUM_2BIT);

        // Day offset from issuingDate; only 0 to 511 fits the 9 bits.
        int iDays = getDaysAfterReferenceDate(travelDate, issuingDate);
        ByteArrayUtils.setInteger(encodedBitSet, iDays, POSITIONOF_DEPARTUREDATE, ByteArrayUtils.NUM_9BIT);

        Calendar cal = Calendar.getInstance();
        cal.setTime(departureTime);
        // Seconds and the date part are dropped; 14:35 is stored as 14 * 60 + 35 = 875.
        int iTmpMinutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        ByteArrayUtils.setInteger(encodedBitSet, iTmpMinutes, POSITIONOF_DEPARTURETIME, ByteArrayUtils.NUM_11BIT);

        // Five characters fill exactly the 30 bits decodeData reads for the train.
        ByteArrayUtils.setString(encodedBitSet, ByteArrayUtils.getFixedSizeString(train, 5), POSITIONOF_TRAIN, ByteArrayUtils.CHAR_6BIT);

        ByteArrayUtils.setBoolean(encodedBitSet, numericStationFormat, POSITIONOF_STATION_FORMAT);
        if (numericStationFormat)
        {
            ByteArrayUtils.setInteger(encodedBitSet, fromStation, POSITIONOF_STATION_CODETABLE, ByteArrayUtils.NUM_30BIT);
            ByteArrayUtils.setInteger(encodedBitSet, toStation, POSITIONOF_STATION_CODETABLE + 30, ByteArrayUtils.NUM_30BIT);
        }
        else
        {
            // Only 5 characters of each alphanumeric station name are kept.
            ByteArrayUtils.setString(encodedBitSet, ByteArrayUtils.getFixedSizeString(fromStationAlpha, 5), POSITIONOF_FROMSTATION_ALPHA, ByteArrayUtils.CHAR_6BIT);
            ByteArrayUtils.setString(encodedBitSet, ByteArrayUtils.getFixedSizeString(toStationAlpha, 5), POSITIONOF_TOSTATION_ALPHA, ByteArrayUtils.CHAR_6BIT);
        }

        ByteArrayUtils.setInteger(encodedBitSet, coach, POSITIONOF_COACH, ByteArrayUtils.NUM_10BIT);

        // Three characters fill the 18 bits at 268.
        ByteArrayUtils.setString(encodedBitSet, ByteArrayUtils.getFixedSizeString(place, 3), POSITIONOF_PLACE, ByteArrayUtils.CHAR_6BIT);
        ByteArrayUtils.setBoolean(encodedBitSet, overbooked, POSITIONOF_OVERBOOKING);

        ByteArrayUtils.setInteger(encodedBitSet, infoMessage, POSITIONOF_INFO_MESSAGE, ByteArrayUtils.NUM_14BIT);

        ByteArrayUtils.setString(encodedBitSet, ByteArrayUtils.getFixedSizeString(freeText, getFreeTextLengthChars()), POSITIONOF_OPEN_TEXT, ByteArrayUtils.CHAR_6BIT);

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
     * Returns the train
     * 
     * @return Returns the train.
     */
    public String getTrain()
    {
        return train;
    }

    /**
     * Sets the train
     * 
     * @param train
     *            The train to set.
     */
    public void setTrain(String train)
    {
        this.train = train;
    }

    /**
     * Returns the coach
     * 
     * @return Returns the coach.
     */
    public int getCoach()
    {
        return coach;
    }

    /**
     * Sets the coach
     * 
     * @param coach
     *            The coach to set.
     */
    public void setCoach(int coach)
    {
        this.coach = coach;
    }

    /**
     * Returns the place
     * 
     * @return Returns the place.
     */
    public String getPlace()
    {
        return place;
    }

    /**
     * Sets the place
     * 
     * @param place
     *            The place to set.
     */
    public void setPlace(String place)
    {
        this.place = place;
    }

    /**
     * Returns the overbooked
     * 
     * @return Returns the overbooked.
     */
    public boolean isOverbooked()
    {
        return overbooked;
    }

    /**
     * Sets the overbooked
     * 
     * @param overbooked
     *            The overbooked to set.
     */
    public void setOverbooked(boolean overbooked)
    {
        this.overbooked = overbooked;
    }

    /**
     * Returns the travelDate
     * 
     * @return Returns the travelDate.
     */
    public Date getTravelDate()
    {
        return travelDate;
    }

    /**
     * Sets the travelDate
     * 
     * @param travelDate
     *            The travelDate to set.
     */
    public void setTravelDate(Date travelDate)
    {
        this.travelDate = travelDate;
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

    /* (non-Javadoc)
     * @see barcode.barCodeData.BarCodeTicketData#getFreeTextLengthChars()
     */
    @Override
    protected int getFreeTextLengthChars()
    {
        // Bits between the free-text start (287 plus 14, so 301) and the seal, rounded down to
        // whole 6-bit characters. For example, 200 free bits give 33 characters.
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
        // Same count expressed in bits: 33 characters give 198 bits, the length decodeData reads.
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
        // Any code other than the three constants gives a fallback text.
        switch (reservationType)
        {
        case RESERVATIONTYPE_RES:
            ticketTypeDescription = "reservation";
            break;
        case RESERVATIONTYPE_IRT:
            ticketTypeDescription = "reservation + ticket";
            break;
        case RESERVATIONTYPE_BOA:
            ticketTypeDescription = "boarding pass";
            break;
        default:
            ticketTypeDescription = "unknown reservation type";
            break;

        }
        return ticketTypeDescription;
    }

    /**
     * Returns the reservationType
     * 
     * @return Returns the reservationType.
     */
    public int getReservationType()
    {
        return reservationType;
    }

    /**
     * Sets the reservationType
     * 
     * @param reservationType
     *            The reservationType to set.
     */
    public void setReservationType(int reservationType)
    {
        this.reservationType = reservationType;
    }


    /**
     * Returns the departureTime
     * 
     * @return Returns the departureTime.
     */
    public Date getDepartureTime()
    {
        return departureTime;
    }

    /**
     * Sets the departureTime
     * 
     * @param departureTime
     *            The departureTime to set.
     */
    public void setDepartureTime(Date departureTime)
    {
        this.departureTime = departureTime;
    }

}
