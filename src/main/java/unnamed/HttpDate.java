/*
 * Formats epoch milliseconds as HTTP date strings in the pattern "Ddd, DD Mon YYYY HH:MM:SS GMT".
 * The date part changes only with the whole-day count, so a GMT Calendar builds it once per day
 * into the static cache fields, while hours, minutes and seconds come from plain division. Both
 * methods synchronize on the class, keeping the two cache fields in step.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class HttpDate {
  private static final String[] DAY_NAMES = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

  private static final String[] MONTH_NAMES = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

  private static long cachedDay = -1;

  private static String cachedPrefix = null;

  private HttpDate() {}

  public static synchronized String now() {
    return HttpDate.format(System.currentTimeMillis());
  }

  static synchronized String format(long l) {
    long seconds = l / 1000;
    int second = (int) (seconds % 60);

    long minutes = seconds / 60;
    int minute = (int) (minutes % 60);

    long hours = minutes / 60;
    int hour = (int) (hours % 24);

    long days = hours / 24;
    // e.g. l = 90,061,000 gives day 1 at 01:01:01; only a new day count rebuilds the prefix.
    if (days != cachedDay) {
      Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
      c.setTime(new Date(l));
      StringBuffer b = new StringBuffer(17);
      // DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the -1 index.
      b.append(DAY_NAMES[c.get(Calendar.DAY_OF_WEEK) - 1]);
      b.append(", ");

      int mday = c.get(Calendar.DAY_OF_MONTH);
      if (mday < 10) {
        b.append('0');
      }
      b.append(mday);
      b.append(' ');

      b.append(MONTH_NAMES[c.get(Calendar.MONTH)]);
      b.append(' ');

      b.append(c.get(Calendar.YEAR));
      b.append(' ');

      cachedDay = days;
      cachedPrefix = b.toString();
    }

    StringBuffer b = new StringBuffer(29);
    b.append(cachedPrefix);
    if (hour < 10) {
      b.append('0');
    }
    b.append(hour);
    b.append(':');
    if (minute < 10) {
      b.append('0');
    }
    b.append(minute);
    b.append(':');
    if (second < 10) {
      b.append('0');
    }
    b.append(second);
    b.append(" GMT");
    return b.toString();
  }
}
