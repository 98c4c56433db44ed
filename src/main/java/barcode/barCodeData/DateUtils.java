package barcode.barCodeData;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for the issuing date, which the records store as the last digit of the year and
 * the 1-based day of the year.
 */
public class DateUtils
{
	/**
	 * Returns 00:00 of that day in the latest year, not after the current one, that ends in
	 * yearN1: read in 2026, 6 gives 2026 and 7 gives 2017.
	 */
	public static Date getDate(int yearN1, int dayInYear)
	{
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		year = year - (year % 10 - yearN1 + 10) % 10;
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.DAY_OF_YEAR, dayInYear);
		return calendar.getTime();
	}

	/**
	 * The same day at 00:00:00.000.
	 */
	public static Date removeTime(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
}
