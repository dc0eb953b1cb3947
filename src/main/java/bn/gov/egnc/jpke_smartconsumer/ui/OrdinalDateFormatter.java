/*
 * Reformats a date string from one SimpleDateFormat pattern to another, optionally putting the day
 * of month with its English ordinal suffix in front. getInstance hands out one shared instance, so
 * a withOrdinal setting made by one caller applies to all later calls.
 */
package bn.gov.egnc.jpke_smartconsumer.ui;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OrdinalDateFormatter {

    private static OrdinalDateFormatter instance = null;

    private String ordinalSuffix(int day) {
        // 11, 12 and 13 take "th" though they end in 1 to 3; 21 % 10 is 1, giving "st".
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    public static synchronized OrdinalDateFormatter getInstance(){
        if (instance == null)
            instance = new OrdinalDateFormatter();

        return instance;
    }

    private boolean withOrdinal = false;

    public String formatDate(String date, String inputPattern, String outputPattern) {
        SimpleDateFormat sdf = null;
        try {
            sdf = new SimpleDateFormat(inputPattern);
            Date dateAfter = sdf.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateAfter);
            date = new SimpleDateFormat(outputPattern).format(dateAfter);
            if (withOrdinal) {
                int day = cal.get(Calendar.DAY_OF_MONTH);
                // Day 22 gives "22nd" placed directly before the formatted text, so any separator
                // must come from outputPattern.
                date = day + ordinalSuffix(day) + date;
            }
        } catch (ParseException e) {
            // On a parse failure the input string is returned unchanged.
            e.printStackTrace();
        }
        return date;
    }

    public void setWithOrdinal(boolean withOrdinal) {
        this.withOrdinal = withOrdinal;
    }
}
