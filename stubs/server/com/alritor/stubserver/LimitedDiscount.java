// Part of the small replacement of the app's server, for local runs and tests.
package com.alritor.stubserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** A limited-time discount of a shop: a date range, weekdays ("1,2,3" Monday = 1), a time range. */
public class LimitedDiscount {
	/** yyyy-MM-dd~yyyy-MM-dd */
	public String date = "";
	/** 1..7, comma separated, Monday = 1 */
	public String weekday = "";
	/** HH:mm-HH:mm */
	public String time = "";
	public BigDecimal discount = BigDecimal.TEN;

	private static final String[] DAYS = { "", "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	/** Whether the discount runs at the moment. */
	public boolean isInTime(Date now) {
		String day = new SimpleDateFormat("yyyy-MM-dd").format(now);
		String[] range = date.split("~");
		if (range.length == 2 && (day.compareTo(range[0].trim()) < 0 || day.compareTo(range[1].trim()) > 0))
			return false;
		Calendar c = Calendar.getInstance();
		c.setTime(now);
		int wd = c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : c.get(Calendar.DAY_OF_WEEK) - 1;
		if (weekday.trim().length() > 0 && !("," + weekday.replace(" ", "") + ",").contains("," + wd + ","))
			return false;
		String hm = new SimpleDateFormat("HH:mm").format(now);
		String[] t = time.split("-");
		if (t.length == 2 && (hm.compareTo(t[0].trim()) < 0 || hm.compareTo(t[1].trim()) > 0))
			return false;
		return true;
	}

	/** The weekdays as the app shows them: "周一、周三". */
	public String weekdayText() {
		if (weekday.trim().length() == 0 || weekday.replace(" ", "").equals("1,2,3,4,5,6,7"))
			return "每天";
		StringBuilder sb = new StringBuilder();
		for (String d : weekday.split(",")) {
			try {
				int i = Integer.parseInt(d.trim());
				if (i >= 1 && i <= 7)
					sb.append(sb.length() > 0 ? "、" : "").append(DAYS[i]);
			} catch (NumberFormatException e) {
			}
		}
		return sb.toString();
	}
}
