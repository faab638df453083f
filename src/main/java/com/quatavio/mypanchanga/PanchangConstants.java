/*
 * Holds fixed lookup tables for the panchanga elements (zodiac signs, weekdays, yogas, karanas,
 * tithis and nakshatras) and exposes them through static accessors. Each accessor takes a
 * zero-based index and returns one string from a table. Tables inside one nested class are
 * parallel arrays, so the same index picks matching entries across them. No accessor checks its
 * range, so an index outside a table's length throws ArrayIndexOutOfBoundsException. No accessor
 * writes to the static arrays, so calls can come in any order.
 */
package com.quatavio.mypanchanga;

public final class PanchangConstants {

    /**
     * Valid indices are 0 to 11, with 0 giving "Ram" and 11 giving "Fishes"; the twelve-entry
     * array is a local variable, so it is built again on every call.
     */
    public static final String rashiName(final int index) {
        final String[] table = {
                "Ram",
                "Bull",
                "Twins",
                "Crab",
                "Lion",
                "Maiden",
                "Scales",
                "Scorpion",
                "Centaur",
                "GoatHorned",
                "WaterBearer",
                "Fishes"
        };
        return table[index];
    }

    /**
     * A weekday index selects a row of weekdayTable and the same position in weekdayDescKeys, so
     * both arrays must keep seven entries in the same Sunday-first order, with 0 for Sunday and 6
     * for Saturday.
     */
    public static final class Weekday {

        /**
         * Columns 0, 1 and 2 hold the day name, its planet and its colour, read by weekdayName,
         * weekdayPlanet and weekdayColor; for example, index 2 yields "Tuesday", "Mars" and "Red".
         */
        private static String[][] weekdayTable = {
                {"Sunday", "Sun", "Golden"},
                {"Monday", "Moon", "White"},
                {"Tuesday", "Mars", "Red"},
                {"Wednesday", "Mercury", "Green"},
                {"Thursday", "Jupiter", "Orange"},
                {"Friday", "Venus", "ColorGame"},
                {"Saturday", "Saturn", "Blue"}
        };
        private static String[] weekdayDescKeys = {
                "SundayDesc",
                "MondayDesc",
                "TuesdayDesc",
                "WednesdayDesc",
                "ThursdayDesc",
                "FridayDesc",
                "SaturdayDesc"
        };

        public static final String weekdayName(final int index) {
            return weekdayTable[index][0];
        }

        public static final String weekdayPlanet(final int index) {
            return weekdayTable[index][1];
        }

        public static final String weekdayColor(final int index) {
            return weekdayTable[index][2];
        }

        /**
         * Uses the same index as the name row, so index 4 gives "ThursdayDesc" to match
         * "Thursday".
         */
        public static final String weekdayDescKey(final int index) {
            return weekdayDescKeys[index];
        }
    }

    /**
     * yogaNames and yogaQualities both hold 27 entries indexed 0 to 26, and yogaName and
     * yogaQuality read them with the same index.
     */
    public static final class Yoga {

        private static String[] yogaNames = {
                "yVishkambha",
                "yPrithi",
                "yAyushman",
                "ySaubhagya",
                "ySobhana",
                "yAtiganda",
                "ySukarman",
                "yDhrithi",
                "ySoola",
                "yGanda",
                "yVridhi",
                "yDhruva",
                "yVyaghata",
                "yHarshana",
                "yVajra",
                "ySiddhi",
                "yVyatipata",
                "yVariyan",
                "yParigha",
                "ySiva",
                "ySiddha",
                "ySadhya",
                "ySubha",
                "ySukla",
                "yBramha",
                "yIndra",
                "yVaidhruthi"
        };
        /**
         * Parallel to yogaNames; yogaQuality treats a value of 2 as good and any other value, here
         * 0, as bad.
         */
        private static int[] yogaQualities = {0, 2, 2, 2, 2, 0, 2, 2, 0, 0, 2, 2, 0, 2, 0, 2, 0, 2, 0, 2, 2, 2, 2, 2, 2, 2, 0};

        public static final String yogaName(final int index) {
            return yogaNames[index];
        }

        /**
         * Only the value 2 counts as good, so index 1 ("yPrithi", value 2) gives "GoodTime" and
         * index 0 ("yVishkambha", value 0) gives "BadTime"; any other stored number would also
         * fall through to "BadTime".
         */
        public static final String yogaQuality(final int index) {
            if (yogaQualities[index] == 2)
                return "GoodTime";
            return "BadTime";
        }
    }

    /**
     * karanaNames and karanaDescKeys are parallel 11-entry arrays indexed 0 to 10, and the
     * accessors read both with the same index, so index 6 gives "Vishti" and "VishtiDesc".
     */
    public static final class Karana {

        private static String[] karanaNames = {
                "Bhava",
                "Bhaalava",
                "Kaulava",
                "Taitula",
                "Garija",
                "Vanija",
                "Vishti",
                "Shakuni",
                "Chatushpada",
                "Naaga",
                "Kimstugna"
        };
        private static int[] karanaTypes = {1, 2, 1, 1, 1, 1, 0, 0, 1, 0, 2};
        private static String[] karanaDescKeys = {
                "BhavaDesc",
                "BhaalavaDesc",
                "KaulavaDesc",
                "TaitulaDesc",
                "GarijaDesc",
                "VanijaDesc",
                "VishtiDesc",
                "ShakuniDesc",
                "ChatushpadaDesc",
                "NaagaDesc",
                "KimstugnaDesc"
        };

        public static final String karanaName(final int index) {
            return karanaNames[index];
        }

        public static final String karanaDescKey(final int index) {
            return karanaDescKeys[index];
        }
    }

    /**
     * The tithi arrays are parallel, each with 30 entries indexed 0 to 29. Indices 0 to 14 run up
     * to "Poornima" at index 14, and 15 to 29 repeat the same entries. The exception is index 29,
     * where the name ("Amavasya"), deity ("Manes") and description key ("desc30") differ from
     * index 14.
     */
    public static final class Tithi {

        private static int[] tithiPakshaFlags = {1, 1, 2, 0, 2,
                1, 1, 2, 0, 2,
                1, 1, 2, 0, 2,
                1, 1, 2, 0, 2,
                1, 1, 2, 0, 2,
                1, 1, 2, 0, 2};
        private static String[] tithiNames = {
                "Prathamai",
                "Dwitiya",
                "Tritiya",
                "Chaturthi",
                "Panchami",
                "Shashti",
                "Saptami",
                "Ashtami",
                "Navami",
                "Dasami",
                "Ekadashi",
                "Dwadasi",
                "Trayodasi",
                "Chaturdashi",
                "Poornima",
                "Prathamai",
                "Dwitiya",
                "Tritiya",
                "Chaturthi",
                "Panchami",
                "Shashti",
                "Saptami",
                "Ashtami",
                "Navami",
                "Dasami",
                "Ekadashi",
                "Dwadasi",
                "Trayodasi",
                "Chaturdashi",
                "Amavasya"
        };
        private static String[] tithiDeities = {
                "Bramha",
                "Vidhaatri",
                "Vishnu",
                "Yama",
                "Chanda",
                "Subha",
                "Indra",
                "Vasu",
                "Naga",
                "Dharma",
                "Rudra",
                "Aditi",
                "Manmatha",
                "Kali",
                "Visvadeva",
                "Bramha",
                "Vidhaatri",
                "Vishnu",
                "Yama",
                "Chanda",
                "Subha",
                "Indra",
                "Vasu",
                "Naga",
                "Dharma",
                "Rudra",
                "Aditi",
                "Manmatha",
                "Kali",
                "Manes"
        };
        /**
         * Rows cycle through five groups, so the row for an index equals the row for index mod 5;
         * column 0 is the group and column 1 the result. For example, index 13 gives 13 mod 5 = 3,
         * the "Rikta" row with "DoNotStartThings".
         */
        private static String[][] tithiGroups = {
                {"Nanda", "MediumResult"},
                {"Bhadra", "MediumResult"},
                {"Jaya", "YouCanStart"},
                {"Rikta", "DoNotStartThings"},
                {"Purna", "YouCanStart"},
                {"Nanda", "MediumResult"},
                {"Bhadra", "MediumResult"},
                {"Jaya", "YouCanStart"},
                {"Rikta", "DoNotStartThings"},
                {"Purna", "YouCanStart"},
                {"Nanda", "MediumResult"},
                {"Bhadra", "MediumResult"},
                {"Jaya", "YouCanStart"},
                {"Rikta", "DoNotStartThings"},
                {"Purna", "YouCanStart"},
                {"Nanda", "MediumResult"},
                {"Bhadra", "MediumResult"},
                {"Jaya", "YouCanStart"},
                {"Rikta", "DoNotStartThings"},
                {"Purna", "YouCanStart"},
                {"Nanda", "MediumResult"},
                {"Bhadra", "MediumResult"},
                {"Jaya", "YouCanStart"},
                {"Rikta", "DoNotStartThings"},
                {"Purna", "YouCanStart"},
                {"Nanda", "MediumResult"},
                {"Bhadra", "MediumResult"},
                {"Jaya", "YouCanStart"},
                {"Rikta", "DoNotStartThings"},
                {"Purna", "YouCanStart"}
        };
        /**
         * Keys repeat every 15 entries, so index i maps to "whatdo" followed by i mod 15 + 1;
         * index 20 gives 20 mod 15 + 1 = 6, which is "whatdo6".
         */
        private static String[] tithiActionKeys = {
                "whatdo1",
                "whatdo2",
                "whatdo3",
                "whatdo4",
                "whatdo5",
                "whatdo6",
                "whatdo7",
                "whatdo8",
                "whatdo9",
                "whatdo10",
                "whatdo11",
                "whatdo12",
                "whatdo13",
                "whatdo14",
                "whatdo15",
                "whatdo1",
                "whatdo2",
                "whatdo3",
                "whatdo4",
                "whatdo5",
                "whatdo6",
                "whatdo7",
                "whatdo8",
                "whatdo9",
                "whatdo10",
                "whatdo11",
                "whatdo12",
                "whatdo13",
                "whatdo14",
                "whatdo15"
        };
        /**
         * Uses the same i mod 15 + 1 numbering as tithiActionKeys up to index 28, while the last
         * entry, index 29, is "desc30" rather than "desc15".
         */
        private static String[] tithiDescKeys = {
                "desc1",
                "desc2",
                "desc3",
                "desc4",
                "desc5",
                "desc6",
                "desc7",
                "desc8",
                "desc9",
                "desc10",
                "desc11",
                "desc12",
                "desc13",
                "desc14",
                "desc15",
                "desc1",
                "desc2",
                "desc3",
                "desc4",
                "desc5",
                "desc6",
                "desc7",
                "desc8",
                "desc9",
                "desc10",
                "desc11",
                "desc12",
                "desc13",
                "desc14",
                "desc30"
        };

        public static final String tithiName(final int index) {
            return tithiNames[index];
        }

        public static final String tithiDeity(final int index) {
            return tithiDeities[index];
        }

        /**
         * tithiGroup and tithiResult read columns 0 and 1 of one row, so passing the same index to
         * both gives a matched pair.
         */
        public static final String tithiGroup(final int index) {
            return tithiGroups[index][0];
        }

        public static final String tithiResult(final int index) {
            return tithiGroups[index][1];
        }

        public static final String tithiAction(final int index) {
            return tithiActionKeys[index];

        }

        public static final String tithiDescKey(final int index) {
            return tithiDescKeys[index];
        }


    }

    /**
     * Every table here has 27 entries indexed 0 to 26 and is read with the same index, so index 0
     * is "Ashvini" with names key "ns1" and description key "nd1".
     */
    public static final class Nakshatra {

        /**
         * Each row holds the name, the quality, the colour hex and the names key. Column 2 has no
         * accessor in this class.
         */
        private static String[][] nakshatraTable = {
                {"Ashvini", "light", "#00CCFF", "ns1"},
                {"Bharani", "terrible", "#7D2000", "ns2"},
                {"Kritika", "mixed", "#CC00FF", "ns3"},
                {"Rohini", "fixed", "#0000FF", "ns4"},
                {"Mrigashira", "soft", "#11AC0D", "ns5"},
                {"Ardra", "sharp", "#FF0000", "ns6"},
                {"Punarvasu", "mobile", "#FF9900", "ns7"},
                {"Pushya", "light", "#00CCFF", "ns8"},
                {"Ashlesha", "sharp", "#FF0000", "ns9"},
                {"Magha", "terrible", "#7D2000", "ns10"},
                {"PurvaPhalguni", "terrible", "#7D2000", "ns11"},
                {"UttaraPhalguni", "fixed", "#0000FF", "ns12"},
                {"Hasta", "light", "#00CCFF", "ns13"},
                {"Chitra", "soft", "#11AC0D", "ns14"},
                {"Swati", "mobile", "#FF9900", "ns15"},
                {"Vishakha", "mixed", "#CC00FF", "ns16"},
                {"Anuradha", "soft", "#11AC0D", "ns17"},
                {"Jyeshtha", "sharp", "#FF0000", "ns18"},
                {"Mula", "sharp", "#FF0000", "ns19"},
                {"PurvaAshadha", "terrible", "#7D2000", "ns20"},
                {"UttaraAshadha", "fixed", "#0000FF", "ns21"},
                {"Shravan", "mobile", "#FF9900", "ns22"},
                {"Dhanistha", "mobile", "#FF9900", "ns23"},
                {"Shatabhishaj", "mobile", "#FF9900", "ns24"},
                {"PurvaBhadrapad", "terrible", "#663300", "ns25"},
                {"UttaraBhadrapad", "fixed", "#0000FF", "ns26"},
                {"Revati", "soft", "#11AC0D", "ns27"},
        };


        private static int[] nakshatraRulers = {2, 0, 0, 2, 2, 0, 1, 1, 0, 0, 0, 2, 2, 2, 2, 1, 2, 0, 0, 0, 1, 2, 1, 1, 0, 2, 2};
        private static String[] nakshatraDescKeys = {
                "nd1",
                "nd2",
                "nd3",
                "nd4",
                "nd5",
                "nd6",
                "nd7",
                "nd8",
                "nd9",
                "nd10",
                "nd11",
                "nd12",
                "nd13",
                "nd14",
                "nd15",
                "nd16",
                "nd17",
                "nd18",
                "nd19",
                "nd20",
                "nd21",
                "nd22",
                "nd23",
                "nd24",
                "nd25",
                "nd26",
                "nd27"
        };

        public static final String nakshatraName(final int index) {
            return nakshatraTable[index][0];
        }

        public static final String nakshatraQuality(final int index) {
            // Column 1 holds one of seven quality words (light, terrible, mixed, fixed, soft,
            // sharp, mobile); index 5, "Ardra", gives "sharp".
            return nakshatraTable[index][1];
        }

        /**
         * Reads column 3, so the names key for index 0 is "ns1".
         */
        public static final String nakshatraNamesKey(final int index) {
            return nakshatraTable[index][3];
        }

        public static final String nakshatraDescKey(final int index) {
            // Reads the separate nakshatraDescKeys array instead of the table, so index 26 gives
            // "nd27".
            return nakshatraDescKeys[index];
        }
    }
}
