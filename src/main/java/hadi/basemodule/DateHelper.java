/*
 * Converts a Gregorian date, by default today's, to a Solar Hijri date string by integer day
 * arithmetic. The result uses US digits.
 */
package hadi.basemodule;

import java.util.Calendar;
import java.util.Locale;

/**
 * Gregorian to Iranian (Solar Hijri) dates, as yyyy/MM/dd.
 */
public class DateHelper {
	public DateHelper() {
	}

	public String getIranianDate() {
		Calendar c = Calendar.getInstance();
		return getIranianDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	private String getIranianDate(int gy, int gm, int gd) {
		int[] g = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
		// For March onward the next year feeds the leap-day terms, so the current year's February
		// 29 counts only once February is over.
		int gy2 = gm > 2 ? gy + 1 : gy;
		int d = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + g[gm - 1];
		// Each 12053-day block adds 33 years and each 1461-day block adds 4. Trace for 2021/3/21:
		// d is 1093902, which gives 90 blocks (jy 1375) with rest 9132, then 6 blocks (jy 1399)
		// with rest 366, then jy 1400 and d 0, so the result is "1400/01/01".
		int jy = -1595 + 33 * (d / 12053);
		d %= 12053;
		jy += 4 * (d / 1461);
		d %= 1461;
		if (d > 365) {
			jy += (d - 1) / 365;
			d = (d - 1) % 365;
		}
		// Day-of-year 0..185 falls in six 31-day months and later days in 30-day months, so d 186
		// gives month 7, day 1.
		int jm = d < 186 ? 1 + d / 31 : 7 + (d - 186) / 30;
		int jd = d < 186 ? 1 + d % 31 : 1 + (d - 186) % 30;
		return String.format(Locale.US, "%04d/%02d/%02d", jy, jm, jd);
	}
}
