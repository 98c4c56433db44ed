/*
 * Handles barcode ticket data with no field layout: encodeData and decodeData read and write no
 * bits, so the content description is only the fixed text from getTicketTypeDescription.
 */
package barcode.barCodeData;

public class UnknownTicketBarCodeData extends BarCodeTicketData {

    /* (non-Javadoc)
     * @see barcode.barCodeData.BarCodeTicketData#decodeData()
     */
    @Override
    protected void decodeData()
    {
       // do nothing, really
    }

    /* (non-Javadoc)
     * @see barcode.barCodeData.BarCodeTicketData#encodeData()
     */
    @Override
    protected void encodeData()
    {
        // do nothing

    }

    /* (non-Javadoc)
     * @see barcode.barCodeData.BarCodeTicketData#prepareContentDescription(java.lang.StringBuilder)
     */
    @Override
    protected void prepareContentDescription(StringBuilder desc)
    {
        // The type text already ends in a newline, so nothing more is appended.
        desc.append(getTicketTypeDescription());
    }

    /* (non-Javadoc)
     * @see barcode.barCodeData.BarCodeTicketData#getTicketType()
     */
    @Override
    public String getTicketTypeDescription()
    {
        StringBuilder sb = new StringBuilder();

        // A single fixed line that depends on no decoded field.
        sb.append("unknown content").append('\n');
        
        return sb.toString();
    }

}
