/*
 * Computes sun and moon longitudes at one instant and finds when angles built from them cross
 * fixed-size boundaries. Each pair of crossings is returned as an AstroEvent holding local-time
 * strings. The constructor turns a millisecond instant and an hour offset into a Julian day,
 * shifted by a time correction taken from a table or a polynomial. The compute* methods read that
 * day, cache moon, sun and ayanamsa values in fields, and step a Julian day until the target angle
 * is within 0.001 degree. computeMoonLongitude also leaves the moon's daily motion in moonSpeed,
 * which every step uses in its divisor; toDateString both formats a day and overwrites the
 * calendar scratch fields. The get*Transitions methods build fresh calculators across one day to
 * collect successive events.
 */
package com.quatavio.mypanchanga;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class AstroCalculator {
    /**
     * Moon's daily motion in degrees, replaced by each computeMoonLongitude call; the search loops
     * divide by it, so it only holds a usable value after that method has run.
     */
    private double moonSpeed;
    /**
     * Unnormalized moon longitude from the last computeMoonLongitude call; computeYoga reads it so
     * its sum stays on one continuous scale without wrapping at 360.
     */
    private double moonEclipticLongitude;
    /**
     * Unnormalized sun longitude from the last computeSunLongitude call, read by computeYoga for
     * the same reason as the moon value.
     */
    private double sunTrueLongitude;
    /**
     * This field and the five after it are scratch values overwritten by every toDateString call;
     * the constructor reads day, month and year right after converting its working day.
     */
    private double dayOfMonth;
    private double monthOfYear;
    private double year;
    private double hourOfDay;
    private double minuteOfHour;
    private double secondOfMinute;
    /**
     * Cached normalized longitudes and ayanamsa in degrees; 0.0 marks a value not yet computed, so
     * the lazy compute methods fill each one at most once per instance.
     */
    double moonLongitude;
    double sunLongitude;
    double ayanamsa;
    /**
     * Remainder 0..6 of the local date's day number modulo 7, fixed in the constructor and added
     * into computeSummaryIndex.
     */
    int weekday;
    /**
     * Value returned by DateUtils.toGmtMillis for the input instant; getTransitions starts there
     * and stops one day (86,400,000 ms) later.
     */
    private long dayStartMillis;
    private double pi;
    /**
     * Each row holds multipliers for anomaly, sunAnomaly, argLatitude and elongation, then an
     * amplitude in arcseconds; computeMoonLongitude sums amplitude times the sine of the combined
     * argument over the first 93 rows.
     */
    double[][] moonLongitudeTerms;
    /**
     * Column order is the reverse of moonLongitudeTerms: amplitude first, then the four
     * multipliers; 27 rows are summed.
     */
    double[][] moonPerturbationTerms;
    private double degreesToRadians;
    private double radiansToDegrees;
    /**
     * Time correction in hours, added to the UT day to form julianDay and subtracted again
     * whenever a refined day is formatted for output.
     */
    private double deltaT;
    /**
     * Working Julian day for the instant, fixed in the constructor and used as the starting point
     * of every search.
     */
    private double julianDay;
    /**
     * Offset in hours; the constructor subtracts it to reach UT and the formatters add it back.
     */
    private int timezoneOffset;

    /**
     * Builds the working day: the local hour and minute become UT by subtracting timezoneOffset
     * hours, then deltaT is added. Seconds of the input are dropped because only the "H" and "m"
     * fields are read.
     */
    public AstroCalculator(long nowMillis, int timezoneOffset) {
        this.ayanamsa = 0.0D;
        this.moonLongitude = 0.0D;
        this.sunLongitude = 0.0D;
        this.pi = 3.1415926535898D;
        this.moonLongitudeTerms = new double[][]{{0.0D, 0.0D, 0.0D, 4.0D, 13.902D}, {0.0D, 0.0D, 0.0D, 2.0D, 2369.912D}, {1.0D, 0.0D, 0.0D, 4.0D, 1.979D}, {1.0D, 0.0D, 0.0D, 2.0D, 191.953D}, {1.0D, 0.0D, 0.0D, 0.0D, 22639.5D}, {1.0D, 0.0D, 0.0D, -2.0D, -4586.465D}, {1.0D, 0.0D, 0.0D, -4.0D, -38.428D}, {1.0D, 0.0D, 0.0D, -6.0D, -0.393D}, {0.0D, 1.0D, 0.0D, 4.0D, -0.289D}, {0.0D, 1.0D, 0.0D, 2.0D, -24.42D}, {0.0D, 1.0D, 0.0D, 0.0D, -668.146D}, {0.0D, 1.0D, 0.0D, -2.0D, -165.145D}, {0.0D, 1.0D, 0.0D, -4.0D, -1.877D}, {0.0D, 0.0D, 0.0D, 3.0D, 0.403D}, {0.0D, 0.0D, 0.0D, 1.0D, -125.154D}, {2.0D, 0.0D, 0.0D, 4.0D, 0.213D}, {2.0D, 0.0D, 0.0D, 2.0D, 14.387D}, {2.0D, 0.0D, 0.0D, 0.0D, 769.016D}, {2.0D, 0.0D, 0.0D, -2.0D, -211.656D}, {2.0D, 0.0D, 0.0D, -4.0D, -30.773D}, {2.0D, 0.0D, 0.0D, -6.0D, -0.57D}, {1.0D, 1.0D, 0.0D, 2.0D, -2.921D}, {1.0D, 1.0D, 0.0D, 0.0D, -109.673D}, {1.0D, 1.0D, 0.0D, -2.0D, -205.962D}, {1.0D, 1.0D, 0.0D, -4.0D, -4.391D}, {1.0D, -1.0D, 0.0D, 4.0D, 0.283D}, {1.0D, -1.0D, 0.0D, 2.0D, 14.577D}, {1.0D, -1.0D, 0.0D, 0.0D, 147.687D}, {1.0D, -1.0D, 0.0D, -2.0D, 28.475D}, {1.0D, -1.0D, 0.0D, -4.0D, 0.636D}, {0.0D, 2.0D, 0.0D, 2.0D, -0.189D}, {0.0D, 2.0D, 0.0D, 0.0D, -7.486D}, {0.0D, 2.0D, 0.0D, -2.0D, -8.096D}, {0.0D, 0.0D, 2.0D, 2.0D, -5.741D}, {0.0D, 0.0D, 2.0D, 0.0D, -411.608D}, {0.0D, 0.0D, 2.0D, -2.0D, -55.173D}, {0.0D, 0.0D, 2.0D, -4.0D, 0.025D}, {1.0D, 0.0D, 0.0D, 1.0D, -8.466D}, {1.0D, 0.0D, 0.0D, -1.0D, 18.609D}, {1.0D, 0.0D, 0.0D, -3.0D, 3.215D}, {0.0D, 1.0D, 0.0D, 1.0D, 18.023D}, {0.0D, 1.0D, 0.0D, -1.0D, 0.56D}, {3.0D, 0.0D, 0.0D, 2.0D, 1.06D}, {3.0D, 0.0D, 0.0D, 0.0D, 36.124D}, {3.0D, 0.0D, 0.0D, -2.0D, -13.193D}, {3.0D, 0.0D, 0.0D, -4.0D, -1.187D}, {3.0D, 0.0D, 0.0D, -6.0D, -0.293D}, {2.0D, 1.0D, 0.0D, 2.0D, -0.29D}, {2.0D, 1.0D, 0.0D, 0.0D, -7.649D}, {2.0D, 1.0D, 0.0D, -2.0D, -8.627D}, {2.0D, 1.0D, 0.0D, -4.0D, -2.74D}, {2.0D, -1.0D, 0.0D, 2.0D, 1.181D}, {2.0D, -1.0D, 0.0D, 0.0D, 9.703D}, {2.0D, -1.0D, 0.0D, -2.0D, -2.494D}, {2.0D, -1.0D, 0.0D, -4.0D, 0.36D}, {1.0D, 2.0D, 0.0D, 0.0D, -1.167D}, {1.0D, 2.0D, 0.0D, -2.0D, -7.412D}, {1.0D, 2.0D, 0.0D, -4.0D, -0.311D}, {1.0D, -2.0D, 0.0D, 2.0D, 0.757D}, {1.0D, -2.0D, 0.0D, 0.0D, 2.58D}, {1.0D, -2.0D, 0.0D, -2.0D, 2.533D}, {0.0D, 3.0D, 0.0D, -2.0D, -0.344D}, {1.0D, 0.0D, 2.0D, 2.0D, -0.992D}, {1.0D, 0.0D, 2.0D, 0.0D, -45.099D}, {1.0D, 0.0D, 2.0D, -2.0D, -0.179D}, {1.0D, 0.0D, -2.0D, 2.0D, -6.382D}, {1.0D, 0.0D, -2.0D, 0.0D, 39.528D}, {1.0D, 0.0D, -2.0D, -2.0D, 9.366D}, {0.0D, 1.0D, 2.0D, 0.0D, 0.415D}, {0.0D, 1.0D, 2.0D, -2.0D, -2.152D}, {0.0D, 1.0D, -2.0D, 2.0D, -1.44D}, {0.0D, 1.0D, -2.0D, -2.0D, 0.384D}, {2.0D, 0.0D, 0.0D, 1.0D, -0.586D}, {2.0D, 0.0D, 0.0D, -1.0D, 1.75D}, {2.0D, 0.0D, 0.0D, -3.0D, 1.225D}, {1.0D, 1.0D, 0.0D, 1.0D, 1.267D}, {1.0D, -1.0D, 0.0D, -1.0D, -1.089D}, {0.0D, 0.0D, 2.0D, -1.0D, 0.584D}, {4.0D, 0.0D, 0.0D, 0.0D, 1.938D}, {4.0D, 0.0D, 0.0D, -2.0D, -0.952D}, {3.0D, 1.0D, 0.0D, 0.0D, -0.551D}, {3.0D, 1.0D, 0.0D, -2.0D, -0.482D}, {3.0D, -1.0D, 0.0D, 0.0D, 0.681D}, {2.0D, 0.0D, 2.0D, 0.0D, -3.996D}, {2.0D, 0.0D, 2.0D, -2.0D, 0.557D}, {2.0D, 0.0D, -2.0D, 2.0D, -0.459D}, {2.0D, 0.0D, -2.0D, 0.0D, -1.298D}, {2.0D, 0.0D, -2.0D, -2.0D, 0.538D}, {1.0D, 1.0D, -2.0D, -2.0D, 0.426D}, {1.0D, -1.0D, 2.0D, 0.0D, -0.304D}, {1.0D, -1.0D, -2.0D, 2.0D, -0.372D}, {0.0D, 0.0D, 4.0D, 0.0D, 0.418D}, {2.0D, -1.0D, 0.0D, -1.0D, -0.352D}};
        this.moonPerturbationTerms = new double[][]{{0.127D, 0.0D, 0.0D, 0.0D, 6.0D}, {-0.151D, 0.0D, 2.0D, 0.0D, -4.0D}, {-0.085D, 0.0D, 0.0D, 2.0D, 4.0D}, {0.15D, 0.0D, 1.0D, 0.0D, 3.0D}, {-0.091D, 2.0D, 1.0D, 0.0D, -6.0D}, {-0.103D, 0.0D, 3.0D, 0.0D, 0.0D}, {-0.301D, 1.0D, 0.0D, 2.0D, -4.0D}, {0.202D, 1.0D, 0.0D, -2.0D, -4.0D}, {0.137D, 1.0D, 1.0D, 0.0D, -1.0D}, {0.233D, 1.0D, 1.0D, 0.0D, -3.0D}, {-0.122D, 1.0D, -1.0D, 0.0D, 1.0D}, {-0.276D, 1.0D, -1.0D, 0.0D, -3.0D}, {0.255D, 0.0D, 0.0D, 2.0D, 1.0D}, {0.254D, 0.0D, 0.0D, 2.0D, -3.0D}, {-0.1D, 3.0D, 1.0D, 0.0D, -4.0D}, {-0.183D, 3.0D, -1.0D, 0.0D, -2.0D}, {-0.297D, 2.0D, 2.0D, 0.0D, -2.0D}, {-0.161D, 2.0D, 2.0D, 0.0D, -4.0D}, {0.197D, 2.0D, -2.0D, 0.0D, 0.0D}, {0.254D, 2.0D, -2.0D, 0.0D, -2.0D}, {-0.25D, 1.0D, 3.0D, 0.0D, -2.0D}, {-0.123D, 2.0D, 0.0D, 2.0D, 2.0D}, {0.173D, 2.0D, 0.0D, -2.0D, -4.0D}, {0.263D, 1.0D, 1.0D, 2.0D, 0.0D}, {0.13D, 3.0D, 0.0D, 0.0D, -1.0D}, {0.113D, 5.0D, 0.0D, 0.0D, 0.0D}, {0.092D, 3.0D, 0.0D, 2.0D, -2.0D}};
        this.degreesToRadians = this.pi / 180.0D;
        this.radiansToDegrees = 180.0D / this.pi;
        // The hour and minute read here are treated as local clock time; timezoneOffset is
        // subtracted from them below.
        Date date = new Date(nowMillis);
        int myday = Integer.parseInt(DateUtils.formatDate(date, "d"));
        int mymonth = Integer.parseInt(DateUtils.formatDate(date, "M"));
        int myyear = Integer.parseInt(DateUtils.formatDate(date, "yyyy"));
        int myhour = Integer.parseInt(DateUtils.formatDate(date, "H"));
        int mymin = Integer.parseInt(DateUtils.formatDate(date, "m"));

        // Fractional hour, e.g. 14:45 gives 14.75; with timezoneOffset 5 the day fraction added is
        // (14.75 - 5) / 24 = 0.40625.
        double hour = myhour + mymin / 60.0D;
        double jd = toJulianDay(mymonth, myday, myyear) + (hour - timezoneOffset) / 24.0D;
        // Correction in seconds at ten-year steps from 1620, indexed by floor((N - 1620) / 10);
        // the 40 entries reach 2010, so idx + 1 stays in range for N below 2010.
        double[] deltatTab = new double[]{124.0D, 85.0D, 62.0D, 48.0D, 37.0D, 26.0D, 16.0D, 10.0D, 9.0D, 10.0D, 11.0D, 11.0D, 12.0D, 13.0D, 15.0D, 16.0D, 17.0D, 17.0D, 13.7D, 12.5D, 12.0D, 7.5D, 5.7D, 7.1D, 7.9D, 1.6D, -5.4D, -5.9D, -2.7D, 10.5D, 21.2D, 24.0D, 24.3D, 29.2D, 33.2D, 40.2D, 50.5D, 56.9D, 65.7D, 75.5D};
        // Fills the calendar fields used below for the fractional year
        this.toDateString(jd);
        // Fractional year from the calendar fields toDateString has just filled; day 1 of month 1
        // gives exactly the year number.
        double N = this.year + (this.monthOfYear - 1.0D) / 12.0D + (this.dayOfMonth - 1.0D) / 365.25D;
        // Centuries counted from JD 2378497, the variable of the polynomial branches below.
        double ct = (jd - 2378497.0D) / 36525.0D;
        double s;
        if (N >= 1620.0D && N < 2010.0D) {
            // Linear interpolation over whole years; the fraction of N is dropped by the int cast.
            // Example: N = 1625.5 gives idx 0 and s = 124 + (85 - 124) * 5 / 10 = 104.5 seconds.
            int idx = (int) Math.floor((N - 1620.0D) / 10.0D);
            s = deltatTab[idx] + (deltatTab[idx + 1] - deltatTab[idx]) * ((int) N - (idx * 10 + 1620)) / 10.0D;
        } else {
            // Outside the table, later checks override earlier ones: from 2010 it is 25.5 ct² -
            // 39, from 948 up to 1620 it is 25.5 ct², and before 948 it is a quadratic in ct.
            if (N >= 2010.0D) {
                s = 25.5D * ct * ct - 39.0D;
            } else {
                s = 0.0D;
            }

            if (N >= 948.0D && N < 1620.0D) {
                s = 25.5D * ct * ct;
            }

            if (N < 948.0D) {
                s = 320.0D * ct + 1361.7D + 44.3D * ct * ct;
            }
        }

        // Seconds to hours, then hours to days when added to jd, so julianDay = UT day + deltaT /
        // 24.
        this.deltaT = s / 3600.0D;
        this.julianDay = jd + this.deltaT / 24.0D;
        this.timezoneOffset = timezoneOffset;
        // Julian day of the local clock reading with no offset applied, so the weekday below
        // follows the local date; toJulianDay accepts a fractional day here.
        double jd00 = toJulianDay(mymonth, myday + hour / 24.0D, myyear);
        // st becomes the largest value of the form k + 0.5 not above jd00, which is the day number
        // at the start of the local date.
        double st = Math.floor(jd00) + 0.5D;
        if (jd00 < st) {
            st -= 1.0D;
        }

        // Example: jd00 = 2451544.9167 gives st = 2451544.5, tt = 2451546, and 2451546 - 350220 *
        // 7 = 6.
        double tt = st + 1.5D;
        this.weekday = (int) Math.floor(tt - Math.floor(tt / 7.0D) * 7.0D);
        // Kept so getTransitions can rebuild calculators across the day this instant falls in.
        this.dayStartMillis = DateUtils.toGmtMillis(date);
    }

    /**
     * Converts a month, a possibly fractional day and a year to the Julian day at the start of
     * that day, hence the final -0.5. months counts from a March-based origin, so January and
     * February fall in the previous counting year; e.g. m = 1 gives (y + 4800) * 12 - 2. The floor
     * terms add the days of elapsed months and the leap days.
     */
    private static double toJulianDay(double m, double d, double y) {
        double months = (y + 4800.0D) * 12.0D + m - 3.0D;
        double jd = Math.floor(((months - Math.floor(months / 12.0D) * 12.0D) * 2.0D + 7.0D + 365.0D * months) / 12.0D) + d + Math.floor(months / 48.0D) - 32083.0D;
        // Gregorian calendar correction
        if (jd > 2299171.0D) {
            jd += Math.floor(months / 4800.0D) - Math.floor(months / 1200.0D) + 38.0D;
        }

        jd -= 0.5D;
        return jd;
    }

    /**
     * Finds when moon minus sun reaches precision * cnt and precision * (cnt + 1) degrees; e.g.
     * cnt 4 with precision 12 targets 48 and 60. Each step wraps the gap into [-180, 180] and
     * advances jj by gap / (moonSpeed - 1), treating the sun as moving one degree a day. It stops
     * once the gap is within 0.001 degree, with no limit on steps, and jj carries over so the
     * second search starts from the first crossing.
     */
    private AstroEvent findTimes(int cnt, int precision) {
        AstroEvent result = new AstroEvent(cnt);
        double jj = this.julianDay;

        for (int i = cnt; i < cnt + 2; ++i) {
            double phase = precision * i;
            int mode = 0;
            do {
                if (mode > 0) {
                    break;
                }

                // Sun first, then moon: computeMoonLongitude refreshes moonSpeed, which the step
                // below divides by.
                double sunlng = this.computeSunLongitude(jj);
                double moonlng = this.computeMoonLongitude(jj);
                // Positive when the moon is still behind the target; the wrap keeps a target just
                // past 0 or 360 from causing a step of nearly a full turn.
                double dphase = this.normalizeAngle(sunlng + phase) - moonlng;
                if (dphase > 180.0D) {
                    dphase -= 360.0D;
                }

                if (dphase < -180.0D) {
                    dphase += 360.0D;
                }

                if (Math.abs(dphase) > 0.001D) {
                    jj += dphase / (this.moonSpeed - 1.0D);
                } else {
                    mode = 1;
                }
            } while (mode <= 0);

            if (i == cnt) {
                // Back to local clock time by adding the zone offset and removing deltaT, in
                // hours; formatting also overwrites the calendar scratch fields.
                result.startTime = this.toDateString(jj + (this.timezoneOffset - this.deltaT) / 24.0D);
            }

            if (i == cnt + 1) {
                result.endTime = this.toDateString(jj + (this.timezoneOffset - this.deltaT) / 24.0D);
            }
        }

        return result;
    }

    /**
     * Formats the absolute value as whole degrees modulo 30, minutes and seconds, rounding to the
     * nearest second first. Example: -45.5 gives 15 30'0", so the sign and the multiple of 30 are
     * dropped.
     */
    static String formatDegrees(double d) {
        double si = Math.abs(d);
        double degrees = Math.floor(si);
        double sec = Math.round((si - degrees) * 3600.0D);
        double minutes = Math.floor(sec / 60.0D);
        return (int) (degrees % 30.0D) + " " + (int) minutes + "'" + (int) (sec % 60.0D) + "\"";
    }

    /**
     * Collects events of the named kind from dayStartMillis until one day later, keyed by start
     * time in epoch seconds; a repeated key replaces the earlier entry. Each instant needs its own
     * calculator, because julianDay is set only in the constructor and the lazy fields are cached
     * per instance.
     */
    private Map<Integer, AstroEvent> getTransitions(String astroType) {
        AstroEvent data = (new AstroCalculator(this.dayStartMillis,
                this.timezoneOffset)).computeByName(astroType);
        Map<Integer, AstroEvent> events = new HashMap<>();
        events.put(data.getStartSeconds(), data);
        Date d1 = DateUtils.parseDate(data.endTime,
                "dd.MM.yyyy HH:mm");
        // One minute past the end, so the next calculator lands inside the following interval
        // rather than the one just found.
        long i = d1.getTime() + 60000L;
        while (i < this.dayStartMillis + 86400000L) {
            data = (new AstroCalculator(i, this.timezoneOffset)).computeByName(astroType);
            d1 = DateUtils.parseDate(data.endTime, "dd.MM.yyyy HH:mm");
            long end = d1.getTime();
            // The end can be at or before i when minute rounding leaves i in the interval that
            // just ended; stepping forward keeps the loop from returning the same event forever.
            if (end <= i) {
                // Still inside the previous interval, step forward one minute
                i += 60000L;
                continue;
            }
            events.put(data.getStartSeconds(), data);
            // Jump straight to this event's end; the next pass evaluates a calculator there.
            i = end;
        }

        return events;
    }

    /**
     * Shifts by whole turns into 0..360, including both ends, since exactly 360 is left as it is.
     * Example: -30 gives 330 and 725 gives 5.
     */
    static double normalizeAngle(double m) {
        double mm = m;

        while (mm < 0.0D) {
            mm += 360.0D;
        }

        while (mm > 360.0D) {
            mm -= 360.0D;
        }

        return mm;
    }

    /**
     * Dispatches on the name strings the get*Transitions methods pass; any other name returns an
     * index-0 event whose times are the string "0".
     */
    private AstroEvent computeByName(String astroType) {
        AstroEvent data = new AstroEvent( 0);
        if (astroType == "getTithi") {
            data = this.computeTithi();
        } else if (astroType == "getKarna") {
            data = this.computeKarana();
        } else if (astroType == "getYoga") {
            data = this.computeYoga();
        } else if (astroType == "getNakshatra") {
            data = this.computeNakshatra();
        } else if (astroType == "getRaasi") {
            data = this.computeRaasi();
        }

        return data;
    }

    /**
     * Returns the moon's longitude at jd in [0, 360]: the mean longitude plus nutation plus
     * periodic sums in arcseconds. As side effects it stores the unnormalized value in
     * moonEclipticLongitude and the daily motion in moonSpeed.
     */
    private double computeMoonLongitude(double jd) {
        // Days and centuries counted from JD 2415020; every mean argument below is a polynomial in
        // one of them.
        double days = jd - 2415020.0D;
        double J = days / 36525.0D;
        double J2 = J * J;
        double J3 = J2 * J;
        // Mean arguments in degrees; arcsecond coefficients are divided by 3600 to match.
        double meanMoonLongitude = 13.1763965445281D * days + 270.4337361D - 5.86D * J2 / 3600.0D + 0.0068D * J3 / 3600.0D;
        double meanMoonElongation = 445267.1142166667D * J + 350.7374861110581D - 0.001436111132303874D * J2 + 1.8888889E-6D * J3;
        double meanSunAnomaly = 35999.04974999958D * J + 358.4758333333334D - 1.500000059604645E-4D * J2 - 3.3333333623078E-6D * J3;
        // Anomaly and argument of latitude are differences from the mean longitude, wrapped into
        // 0..360.
        double meanMoonAnomaly = this.normalizeAngle(meanMoonLongitude - (1.464852252E7D * J / 3600.0D + 334.329556D - 37.17D * J2 / 3600.0D - 0.045D * J3 / 3600.0D));
        double meanArgLatitude = this.normalizeAngle(meanMoonLongitude - (259.183275D - J * 6.96291123E6D / 3600.0D + J2 * 7.48D / 3600.0D + J3 * 0.008D / 3600.0D));
        // d turns a fraction of a revolution into radians (360 times degreesToRadians); the
        // arguments of the sines below are written in revolutions.
        double d = this.degreesToRadians;
        d *= 360.0D;
        // Scaled day counts keep the coefficients in the sine arguments small.
        double dayTerm = 1.0E-12D * days;
        double daySquareTerm = days * days * 1.0E-16D;
        double daySquare191 = 191.0D * daySquareTerm;
        double eta = Math.sin((0.53733431D - 1.0104982E7D * dayTerm + daySquare191) * d);
        double daySquare43 = daySquareTerm * 43.0D;
        double A1 = (0.71995354D - 1.47094228E8D * dayTerm + daySquare43) * d;
        double sinA1 = Math.sin(A1);
        double cosA1 = Math.cos(A1);
        double B1 = Math.sin((1.536238E6D * dayTerm + 0.14222222D) * d);
        double C1 = (0.48398132D - 1.47269147E8D * dayTerm + daySquare43) * d;
        double sinC1 = Math.sin(C1);
        double cosC1 = Math.cos(C1);
        double D1 = Math.sin((0.52453688D - 1.47162675E8D * dayTerm + daySquare43) * d);
        double F1 = Math.sin((0.84536324D - 1.1459387E7D * dayTerm) * d);
        double Ph1 = Math.sin((1.232723E6D * dayTerm + 0.23363774D + daySquare191) * d);
        double Q1 = Math.sin((9.050118E6D * dayTerm + 0.5875D) * d);
        double R1 = Math.sin((0.61043085D - dayTerm * 6.7718733E7D) * d);
        // Arcsecond corrections: L goes into anomaly, argument of latitude, elongation and the
        // final longitude, from which DR, M1 and dM are subtracted respectively; the sun anomaly
        // gets dM alone.
        double L = B1 * 0.84D + Ph1 * 0.31D + eta * 14.27D + 7.261D * sinA1 + 0.282D * sinC1 + 0.237D * F1;
        double dM = B1 * -6.4D - Q1 * 0.27D - F1 * 1.89D + R1 * 0.2D;
        // A factor close to 1; its square multiplies every series term with a nonzero argLatitude
        // multiplier.
        double latitudeFactor = (cosA1 * -4.318D - cosC1 * 0.698D) / 3600.0D / 360.0D * 139.978D + 1.000002708D;
        double DR = -2.1D * B1 - 2.076D * sinA1 - 0.84D * sinC1 - 0.593D * F1;
        double M1 = 0.63D * B1 + sinA1 * 95.96D + sinC1 * 15.58D + D1 * 1.86D;
        // Corrected fundamental arguments in radians
        double anomaly = (meanMoonAnomaly + (L - DR) / 3600.0D) * this.degreesToRadians;
        double sunAnomaly = (meanSunAnomaly + dM / 3600.0D) * this.degreesToRadians;
        double argLatitude = (meanArgLatitude + (L - M1) / 3600.0D) * this.degreesToRadians;
        double elongation = this.degreesToRadians * (meanMoonElongation + (L - dM) / 3600.0D);
        // Applied once to terms whose sunAnomaly multiplier is ±1 and twice when it is ±2.
        double eccentricityFactor = 1.0D - 6.832E-8D * days;
        double latitudeFactorSquared = latitudeFactor * latitudeFactor;
        double perturbationSum = 0.0D;
        double sum = 0.0D;

        // Example row {1, 0, 0, -2, -4586.465} adds -4586.465 * sin(anomaly - 2 * elongation)
        // arcseconds with neither factor, since its sunAnomaly and argLatitude multipliers are
        // zero.
        for (int g = 0; g < 93; ++g) {
            double M = Math.sin(this.moonLongitudeTerms[g][0] * anomaly + this.moonLongitudeTerms[g][1] * sunAnomaly + this.moonLongitudeTerms[g][2] * argLatitude + this.moonLongitudeTerms[g][3] * elongation);
            if (this.moonLongitudeTerms[g][1] != 0.0D) {
                M *= eccentricityFactor;
                if (this.moonLongitudeTerms[g][1] == 2.0D || this.moonLongitudeTerms[g][1] == -2.0D) {
                    M *= eccentricityFactor;
                }
            }

            if (this.moonLongitudeTerms[g][2] != 0.0D) {
                M *= latitudeFactorSquared;
            }

            sum += this.moonLongitudeTerms[g][4] * M;
        }

        // Amplitude is column 0 here, with the four multipliers after it.
        for (int b2 = 0; b2 < 27; ++b2) {
            double c = Math.sin(this.moonPerturbationTerms[b2][1] * anomaly + this.moonPerturbationTerms[b2][2] * sunAnomaly + this.moonPerturbationTerms[b2][3] * argLatitude + this.moonPerturbationTerms[b2][4] * elongation);
            perturbationSum += this.moonPerturbationTerms[b2][0] * c;
        }

        // Planetary perturbations
        double planetary = Math.sin((0.3248D - 0.0017125594D * days) * d) * 0.822D
                + Math.sin((0.14905D - 0.0034251187D * days) * d) * 0.307D
                + Math.sin((0.68266D - 6.873156E-4D * days) * d) * 0.348D
                + Math.sin((0.0365724168D * days + 0.65162D) * d) * 0.662D
                + Math.sin((0.88098D - 0.0025069941D * days) * d) * 0.643D
                + Math.sin((0.036448727D * days + 0.85823D) * d) * 1.137D
                + Math.sin((0.036217918D * days + 0.71892D) * d) * 0.436D
                + Math.sin(d * (days * 1.73491E-4D + 0.97639D)) * 0.327D;
        // Every correction is in arcseconds, hence /3600; computeNutation already returns degrees.
        this.moonEclipticLongitude = meanMoonLongitude + this.computeNutation(jd) + (L + sum + perturbationSum + planetary) / 3600.0D;
        // This local shadows the field of the same name, so the field changes only through
        // updateMoonLongitude.
        double moonLongitude = this.normalizeAngle(this.moonEclipticLongitude);

        // Daily motion of the moon in degrees
        double twoD = elongation * 2.0D;
        double twoL = anomaly * 2.0D;
        double twoF = argLatitude * 2.0D;
        double twoDminusM = twoD - sunAnomaly;
        double fourD = 4.0D * elongation;
        double twoDplusM = twoD + sunAnomaly;
        // Starts from 13.176397 degrees a day and adds cosine terms of the corrected arguments;
        // the total replaces moonSpeed on every call.
        double speed = Math.cos(anomaly) * 1.434006D + 13.176397D;
        speed = speed + Math.cos(twoD) * 0.280135D + Math.cos(twoD - anomaly) * 0.251632D;
        speed = speed + Math.cos(twoL) * 0.09742D;
        speed = speed - Math.cos(twoF) * 0.052799D + Math.cos(twoD + anomaly) * 0.034848D;
        speed = speed + Math.cos(twoDminusM) * 0.018732D + Math.cos(twoDminusM - anomaly) * 0.010316D + Math.cos(sunAnomaly - anomaly) * 0.008649D
                - Math.cos(twoF + anomaly) * 0.008642D - Math.cos(sunAnomaly + anomaly) * 0.007471D - Math.cos(elongation) * 0.007387D
                + Math.cos(3.0D * anomaly) * 0.006864D;
        speed = speed + Math.cos(fourD - anomaly) * 0.00665D + Math.cos(twoD + twoL) * 0.003523D
                + Math.cos(fourD - twoL) * 0.003377D + Math.cos(fourD) * 0.003287D - Math.cos(sunAnomaly) * 0.003193D;
        this.moonSpeed = speed - Math.cos(twoDplusM) * 0.003003D + Math.cos(anomaly - sunAnomaly + twoD) * 0.002577D - Math.cos(twoF - anomaly) * 0.002567D
                - Math.cos(twoD - twoL) * 0.001794D - Math.cos(anomaly - twoF - twoD) * 0.001716D - Math.cos(twoDplusM - anomaly) * 0.001698D
                - Math.cos(twoD + twoF) * 0.001415D + Math.cos(twoL - sunAnomaly) * 0.001183D + Math.cos(elongation + sunAnomaly) * 0.00115D
                - Math.cos(elongation + anomaly) * 0.001035D - Math.cos(twoF + twoL) * 0.001019D - Math.cos(sunAnomaly + twoL) * 0.001006D;
        return moonLongitude;
    }

    /**
     * Returns the sun's longitude at jd in [0, 360] and stores the unnormalized value in
     * sunTrueLongitude. It adds the equation of center from Kepler's equation, small periodic
     * terms and nutation to the mean longitude, then subtracts an aberration term.
     */
    private double computeSunLongitude(double jd) {
        double days = jd - 2415020.0D;
        double J = days / 36525.0D;
        double J2 = J * J;
        double meanSunLongitude = days * 0.9856473354D + 279.696678D + 1.089D * J2 / 3600.0D;
        double meanAnomaly = this.normalizeAngle(meanSunLongitude - (6189.03D * J / 3600.0D + 101.220833D + 1.63D * J2 / 3600.0D + J2 * J * 0.012D / 3600.0D) + 180.0D);
        // Periodic corrections in arcseconds are added to the mean anomaly before solving.
        double correctedAnomaly = (Math.sin((119.0D * J + 31.8D) * this.degreesToRadians) * 0.266D + Math.sin((20.2D * J + 231.19D) * this.degreesToRadians) * 6.4D
                + (1.882D - 0.016D * J) * Math.sin((150.27D * J + 57.24D) * this.degreesToRadians)) / 3600.0D + meanAnomaly;
        double eccentricity = 0.01675104D - 4.18E-5D * J - 1.26E-7D * J2;
        double meanAnomalyRad = correctedAnomaly * this.degreesToRadians;
        // Convergence limit of 3e-7 degree, expressed in radians.
        double tolerance = this.degreesToRadians * 3.0E-7D;
        // Kepler's equation solved by Newton iteration
        double eccentricAnomaly = meanAnomalyRad;
        // Starting at 1 makes the loop body run at least once.
        double delta = 1.0D;
        while (Math.abs(delta) >= tolerance) {
            // Newton step for E - e sin E = M, with derivative 1 - e cos E.
            delta = (meanAnomalyRad + Math.sin(eccentricAnomaly) * eccentricity - eccentricAnomaly) / (1.0D - Math.cos(eccentricAnomaly) * eccentricity);
            eccentricAnomaly += delta;
        }

        // True anomaly from tan(v/2) = sqrt((1 + e) / (1 - e)) tan(E/2); within 1e-10 of pi the
        // tangent is unbounded, so E is used as is, where v equals E.
        double C = Math.sqrt((eccentricity + 1.0D) / (1.0D - eccentricity));
        double trueAnomaly = this.normalizeAngle((Math.abs(this.pi - eccentricAnomaly) < 1.0E-10D ? eccentricAnomaly : Math.atan(C * Math.tan(eccentricAnomaly / 2.0D)) * 2.0D) * this.radiansToDegrees);
        double retA = (22518.7541D * J + 153.23D) * this.degreesToRadians;
        double retW = (45037.5082D * J + 216.57D) * this.degreesToRadians;
        double retE = (32964.3577D * J + 312.69D) * this.degreesToRadians;
        double retO = (445267.1142D * J + 350.74D - J2 * 0.00144D) * this.degreesToRadians;
        // Small periodic corrections: retWE in degrees joins the longitude, and retW2 enters the
        // aberration denominator.
        double retWE = Math.cos(retA) * 0.00134D + Math.cos(retW) * 0.00154D + Math.cos(retE) * 0.002D + Math.sin(retO) * 0.00179D
                + Math.sin((J * 893.3D + 315.6D) * this.degreesToRadians) * 0.202D / 3600.0D;
        double retW2 = Math.sin(retA) * 5.43E-6D + Math.sin(retW) * 1.575E-5D + Math.sin(retE) * 1.627E-5D
                + Math.cos(retO) * 3.076E-5D + Math.sin((65928.7155D * J + 353.4D) * this.degreesToRadians) * 9.26999999E-6D;
        double oneMinusE2 = 1.0D - eccentricity * eccentricity;
        // Scales 20.496 arcseconds by a ratio built from the eccentricity and the true anomaly,
        // then converts to degrees.
        double aberration = oneMinusE2 * 20.496D / (1.0000002D * oneMinusE2 / (eccentricity * Math.cos(trueAnomaly * this.degreesToRadians) + 1.0D) + retW2) / 3600.0D;
        // The equation of center enters as trueAnomaly - meanAnomaly.
        this.sunTrueLongitude = meanSunLongitude + retWE + trueAnomaly - meanAnomaly + this.computeNutation(jd) - aberration;
        return this.normalizeAngle(this.sunTrueLongitude);
    }

    /**
     * Returns a correction in degrees, a sum of sine terms in arcseconds divided by 3600, built
     * from the node, the anomalies and the sun and moon terms below, all at jd.
     */
    private double computeNutation(double jd) {
        double t = (jd - 2415020.0D) / 36525.0D;
        double t2 = t * t;
        double d = this.degreesToRadians;
        double sunMeanLongitude = (36000.7689D * t + 279.6967D + 3.03E-4D * t2) * d;
        double moonMeanLongitude = (481267.8831417D * t + 270.4341639D - 0.0011333333D * t2) * d;
        double sunAnomaly = (35999.04974999958D * t + 358.4758333333334D - 1.500000059604645E-4D * t2) * d;
        double moonAnomaly = (477198.8491083336D * t + 296.1046083333757D + 0.0091916667090522D * t2) * d;
        double elongation = (445267.1142166667D * t + 350.7374861110581D - 0.001436111132303874D * t2) * d;
        double node = (259.1832750002543D - 1934.142008333206D * t + t2 * 0.0020777778D) * d;
        double moonTerm = moonMeanLongitude * moonMeanLongitude;
        double sunTerm = sunMeanLongitude * sunMeanLongitude;
        return ((-17.2327D - t * 0.01737D) * Math.sin(node) + Math.sin(2.0D * node) * 0.2088D + Math.sin(moonAnomaly) * 0.0675D
                - Math.sin(moonAnomaly - elongation * elongation) * 0.0149D - Math.sin(moonTerm - node) * 0.0342D + Math.sin(moonTerm - moonAnomaly) * 0.0114D
                - Math.sin(moonTerm) * 0.2037D - Math.sin(moonTerm + moonAnomaly) * 0.0261D + Math.sin(sunTerm - node) * 0.0124D
                + Math.sin(sunTerm - sunAnomaly) * 0.0214D - Math.sin(sunTerm) * 1.2729D - Math.sin(sunTerm + sunAnomaly) * 0.0497D
                + Math.sin(sunAnomaly) * 0.1261D) / 3600.0D;
    }

    /**
     * Converts a Julian day to "dd.MM.yyyy HH:mm" and stores day, month, year, hour, minute and
     * second in the scratch fields. Adding 0.5 moves the day boundary to midnight; from day
     * 2299161 the Gregorian leap correction applies. Example: 2451545.0 gives s = 2451545.5 and a
     * fraction of 0.5, so 12:00.
     */
    private String toDateString(double jd) {
        double s = jd + 0.5D;
        double l = Math.floor(s);
        double d = s - l;
        if (!(l < 2299161.0D)) {
            double alpha = Math.floor((l - 1867216.25D) / 36524.25D);
            l = l + 1.0D + alpha - Math.floor(alpha / 4.0D);
        }

        s = l + 1524.0D;
        double t = Math.floor((s - 122.1D) / 365.25D);
        double days = s - Math.floor(365.25D * t);
        double n = Math.floor(days / 30.6001D);
        double dayWithFraction = days - Math.floor(30.6001D * n) + d;
        this.dayOfMonth = Math.floor(dayWithFraction);
        // n runs 4..15 in a March-based count; below 13.5 the month is n - 1, otherwise n - 13, so
        // 14 and 15 map to months 1 and 2.
        if (n < 13.5D) {
            this.monthOfYear = n - 1.0D;
        } else {
            this.monthOfYear = n - 13.0D;
        }

        // Months 1 and 2 belong to the year after the counting year t, hence 4715 rather than
        // 4716; seconds are computed but not put in the string.
        if (this.monthOfYear > 2.5D) {
            this.year = t - 4716.0D;
        }

        if (this.monthOfYear < 2.5D) {
            this.year = t - 4715.0D;
        }

        double hours = (dayWithFraction - this.dayOfMonth) * 24.0D;
        this.hourOfDay = Math.floor(hours);
        double minutes = (hours - this.hourOfDay) * 60.0D;
        this.minuteOfHour = Math.floor(minutes);
        this.secondOfMinute = Math.floor((minutes - this.minuteOfHour) * 60.0D);
        String day = String.valueOf((int) this.dayOfMonth);
        String month = String.valueOf((int) this.monthOfYear);
        String hour = String.valueOf((int) this.hourOfDay);
        String minute = String.valueOf((int) this.minuteOfHour);
        // Day, month, hour and minute are padded to two digits; the year is not padded.
        if (this.dayOfMonth < 10.0D) {
            day = "0" + (int) this.dayOfMonth;
        }

        if (this.monthOfYear < 10.0D) {
            month = "0" + (int) this.monthOfYear;
        }

        if (this.hourOfDay < 10.0D) {
            hour = "0" + (int) this.hourOfDay;
        }

        if (this.minuteOfHour < 10.0D) {
            minute = "0" + (int) this.minuteOfHour;
        }

        day = day + "." + month + "." + (int) this.year + " " + hour + ":" + minute;
        return day;
    }

    /**
     * Sets ayanamsa in degrees from julianDay: an arcsecond value, quadratic in centuries plus
     * sine terms of the node and twice the mean sun longitude, divided by 3600.
     */
    final void computeAyanamsa() {
        double J = (this.julianDay - 2415020.0D) / 36525.0D;
        double moonNodeLongitude = this.degreesToRadians * (259.183275D - 1934.142008333206D * J + 0.0020777778D * J * J + 2.2222222E-6D * J * J * J);
        double meanSunLongitude = this.degreesToRadians * (36000.76892D * J + 279.696678D + 3.025E-4D * J * J);
        this.ayanamsa = (Math.sin(moonNodeLongitude) * 17.23D + Math.sin(meanSunLongitude * 2.0D) * 1.27D - (1.11D * J + 5025.64D) * J - 80861.27D) / 3600.0D;
    }

    final void updateMoonLongitude() {
        // Caches the normalized value at julianDay; the call also refreshes moonSpeed and
        // moonEclipticLongitude.
        this.moonLongitude = this.computeMoonLongitude(this.julianDay);
    }

    final void updateSunLongitude() {
        // Caches the normalized value at julianDay and refreshes sunTrueLongitude.
        this.sunLongitude = this.computeSunLongitude(this.julianDay);
    }

    /**
     * Finds the 80/6-degree segment (27 per turn) holding moon longitude plus ayanamsa, and times
     * the moon's crossing of its two edges. Example: 100 degrees gives 100 * 6 / 80 = 7.5, index
     * 7, edges 93.33 and 106.67. Only the moon moves the target, so each step is gap / moonSpeed.
     */
    public final AstroEvent computeNakshatra() {
        if (this.ayanamsa == 0.0D) {
            this.computeAyanamsa();
        }

        if (this.moonLongitude == 0.0D) {
            this.updateMoonLongitude();
        }

        double slng = this.normalizeAngle(this.moonLongitude + this.ayanamsa);
        int j = (int) Math.floor(slng * 6.0D / 80.0D);
        AstroEvent result = new AstroEvent(j);
        double jj = this.julianDay;
        // Two passes: the lower edge gives startTime and the upper edge gives endTime.
        int nblimit = j + 2;

        for (int i = j; i < nblimit; ++i) {
            // For index 26 the upper edge is 360, which normalizeAngle leaves as 360; the ±180
            // wrap below still gives a short step.
            double dlng = this.normalizeAngle(i * 80.0D / 6.0D);
            int mode = 0;

            do {
                if (mode > 0) {
                    break;
                }

                // ayanamsa stays at its value for julianDay while jj moves.
                double moonlng = this.normalizeAngle(this.computeMoonLongitude(jj) + this.ayanamsa);
                double dphase = dlng - moonlng;
                if (dphase > 180.0D) {
                    dphase -= 360.0D;
                }

                if (dphase < -180.0D) {
                    dphase += 360.0D;
                }

                if (Math.abs(dphase) > 0.001D) {
                    jj += dphase / this.moonSpeed;
                } else {
                    mode = 1;
                }
            } while (mode <= 0);

            if (i == j) {
                result.startTime = this.toDateString(jj + (this.timezoneOffset - this.deltaT) / 24.0D);
            }

            if (i == j + 1) {
                result.endTime = this.toDateString(jj + (this.timezoneOffset - this.deltaT) / 24.0D);
            }
        }

        return result;
    }

    /**
     * Index 0..29 of the 12-degree step of moon minus sun. Adding 360 when the moon is behind
     * keeps the gap in [0, 360); e.g. sun 10 and moon 5 give 355 and index 29, and findTimes then
     * times the 348 and 360 crossings.
     */
    public final AstroEvent computeTithi() {
        if (this.moonLongitude == 0.0D) {
            this.updateMoonLongitude();
        }

        if (this.sunLongitude == 0.0D) {
            this.updateSunLongitude();
        }

        double sumLongitude = this.moonLongitude < this.sunLongitude ? this.moonLongitude + 360.0D : this.moonLongitude;
        int i = (int) Math.floor((sumLongitude - this.sunLongitude) / 12.0D);
        return this.findTimes(i, 12);
    }

    /**
     * Index i of the 6-degree step, 0..59, whose edges 6i and 6(i + 1) findTimes times; the
     * returned index is replaced by a name number. i = 0 gives 10, i = 57..59 give 7..9, and i =
     * 1..56 cycle through 0..6.
     */
    public final AstroEvent computeKarana() {
        if (this.moonLongitude == 0.0D) {
            this.updateMoonLongitude();
        }

        if (this.sunLongitude == 0.0D) {
            this.updateSunLongitude();
        }

        double sumLongitude = this.moonLongitude < this.sunLongitude ? this.moonLongitude + 360.0D : this.moonLongitude;
        int i = (int) Math.floor((sumLongitude - this.sunLongitude) / 6.0D);
        int name = 0;
        if (i == 0) {
            name = 10;
        }

        if (i >= 57) {
            name = i - 50;
        }

        if (i > 0 && i < 57) {
            // (i - 1) / 7 is integer division, so this is (i - 1) mod 7; e.g. i = 15 gives 14 - 14
            // = 0.
            name = (i - 1 - (int) (Math.floor((i - 1) / 7) * 7.0D));
        }

        AstroEvent result = this.findTimes(i, 6);
        result.index = name;
        return result;
    }

    /**
     * Times the sum of the sidereal sun and moon longitudes crossing 80/6-degree steps. Both
     * longitudes are recomputed rather than taken from the cache, because the unnormalized fields
     * it reads are left at whatever day other searches last evaluated.
     */
    public final AstroEvent computeYoga() {
        if (this.ayanamsa == 0.0D) {
            this.computeAyanamsa();
        }

        this.updateMoonLongitude();
        this.updateSunLongitude();
        // The sum stays unnormalized and continuous, so the limits and the value compare without
        // wrapping at 360.
        double slng = this.moonEclipticLongitude + this.ayanamsa - 491143.07698973856D + (this.sunTrueLongitude + this.ayanamsa - 36976.91240579201D);
        double arc;

        // Reduces arc into 0..27 by adding 27 while negative, then subtracting 27 while above 27.
        for (arc = slng * 6.0D / 80.0D; arc < 0.0D; arc += 27.0D) {
        }

        while (arc > 27.0D) {
            arc -= 27.0D;
        }

        // Example: slng = 1000.4 gives arc 75.03, reduced to 21.03, so j = 21; start 1000 gives
        // startArc 75 and limits 1000 and 1013.33.
        int j = (int) Math.floor(arc);
        int start = (int) slng;
        AstroEvent result = new AstroEvent(start);
        double jj = this.julianDay;
        Map<Integer, Double> dlimits = new HashMap<>();
        double startArc = start * 6.0D / 80.0D;
        dlimits.put(0, Math.floor(startArc) * 80.0D / 6.0D);
        dlimits.put(1, (Math.floor(startArc) + 1.0D) * 80.0D / 6.0D);

        for (int i = 0; i < 2; ++i) {
            int mode = 0;

            do {
                if (mode > 0) {
                    break;
                }

                this.computeSunLongitude(jj);
                this.computeMoonLongitude(jj);
                slng = this.moonEclipticLongitude + this.ayanamsa - 491143.07698973856D + (this.sunTrueLongitude + this.ayanamsa - 36976.91240579201D);
                double dphase = dlimits.get(i) - slng;
                if (Math.abs(dphase) > 0.001D) {
                    // The sum moves at the moon's rate plus 1.0145616633 degrees a day, which is
                    // used as the step divisor.
                    jj += dphase / (this.moonSpeed + 1.0145616633D);
                } else {
                    mode = 1;
                }
            } while (mode <= 0);

            if (i == 0) {
                result.startTime = this.toDateString(jj + (this.timezoneOffset - this.deltaT) / 24.0D);
            }

            if (i == 1) {
                result.endTime = this.toDateString(jj + (this.timezoneOffset - this.deltaT) / 24.0D);
            }
        }

        // index holds the reduced segment j, while the constructor was given the truncated sum.
        result.index = j;
        return result;
    }

    /**
     * Finds the 30-degree segment 0..11 of the moon's sidereal longitude and when the moon reaches
     * 30j and 30(j + 1). Example: 95 degrees gives j = 3 with edges 90 and 120; for j = 11 the
     * upper edge is 360.
     */
    public final AstroEvent computeRaasi() {
        if (this.ayanamsa == 0.0D) {
            this.computeAyanamsa();
        }

        if (this.moonLongitude == 0.0D) {
            this.updateMoonLongitude();
        }

        double slng = this.normalizeAngle(this.moonLongitude + this.ayanamsa);
        int j = (int) Math.floor(Math.abs(slng) / 30.0D);
        AstroEvent result = new AstroEvent(j);
        int i = j;
        double jj = this.julianDay;
        int nblimit = j + 2;

        while (i < nblimit) {
            double dlng = this.normalizeAngle(i * 30);
            int mode = 0;

            do {
                if (mode > 0) {
                    break;
                }

                double moonlng = this.normalizeAngle(this.computeMoonLongitude(jj) + this.ayanamsa);
                double dphase = dlng - moonlng;
                if (dphase > 180.0D) {
                    dphase -= 360.0D;
                }

                if (dphase < -180.0D) {
                    dphase += 360.0D;
                }

                if (Math.abs(dphase) > 0.001D) {
                    jj += dphase / this.moonSpeed;
                } else {
                    mode = 1;
                }
            } while (mode <= 0);

            if (i == j) {
                result.startTime = this.toDateString(jj + (this.timezoneOffset - this.deltaT) / 24.0D);
            }

            if (i == j + 1) {
                result.endTime = this.toDateString(jj + (this.timezoneOffset - this.deltaT) / 24.0D);
            }

            ++i;
        }

        return result;
    }

    /**
     * Adds the 1-based indices of tithi, weekday, nakshatra and raasi, then subtracts 9 until the
     * sum is at most 9. Example: 15 + 7 + 8 + 4 = 34, then 25, 16, 7. computeTithi runs first and
     * fills the moonLongitude cache that the other two reuse.
     */
    public final AstroEvent computeSummaryIndex() {
        AstroEvent tithi = this.computeTithi();
        AstroEvent nakshatra = this.computeNakshatra();
        AstroEvent raasi = this.computeRaasi();
        int sum;

        // Reduce the sum to a single digit 1..9
        for (sum = tithi.index + 1 + (this.weekday + 1) + (nakshatra.index + 1) + (raasi.index + 1); sum > 9; sum -= 9) {
        }

        return new AstroEvent(sum);
    }

    /**
     * Each of these getters returns the events of one kind over the day from dayStartMillis,
     * through getTransitions.
     */
    public final Map<Integer, AstroEvent> getTithiTransitions() {
        return this.getTransitions("getTithi");
    }

    public final Map<Integer, AstroEvent> getKarnaTransitions() {
        return this.getTransitions("getKarna");
    }

    public final Map<Integer, AstroEvent> getYogaTransitions() {
        return this.getTransitions("getYoga");
    }

    public final Map<Integer, AstroEvent> getNakshatraTransitions() {
        return this.getTransitions("getNakshatra");
    }

    public final Map<Integer, AstroEvent> getRaasiTransitions() {
        return this.getTransitions("getRaasi");
    }

    /**
     * Result of one search: index is a segment or name number, and startTime and endTime are
     * local-time strings from toDateString, "0" until set. As an inner class, each instance holds
     * its enclosing calculator.
     */
    public final class AstroEvent {
        String startTime;
        String endTime;
        int index;

        public AstroEvent(int index) {
            this.startTime  = "0";
            this.endTime   = "0";
            this.index = index;
        }

        public final long getStartMillis() {
            // Each accessor reparses the stored string, so the precision is whole minutes.
            return (DateUtils.parseDate(this.startTime, "dd.MM.yyyy HH:mm")).getTime();
        }

        public final String formatStart(String format) {
            return DateUtils.formatDate(DateUtils.parseDate(this.startTime, "dd.MM.yyyy HH:mm"), format);
        }

        public final int getStartSeconds() {
            // Epoch seconds cast to int; getTransitions uses this value as its map key.
            return (int)(DateUtils.parseDate(this.startTime, "dd.MM.yyyy HH:mm").getTime() / 1000L);
        }

        public final String formatEnd(String format) {
            return DateUtils.formatDate(DateUtils.parseDate(this.endTime, "dd.MM.yyyy HH:mm"), format);
        }
    }
}
