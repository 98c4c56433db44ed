package barcode.barCodeData;

/**
 * Group ticket body: the same layout as the non-reservation ticket, under ticket type 3.
 */
public class GroupTicketBarCodeData extends NonReservationBarCodeData {

    public GroupTicketBarCodeData()
    {
        super();
        ticketType = TICKETTYPE_GRT;
    }

    /* (non-Javadoc)
     * @see barcode.barCodeData.BarCodeTicketData#getTicketType()
     */
    @Override
    public String getTicketTypeDescription()
    {
        return "group ticket";
    }

}
