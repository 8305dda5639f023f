/*
 * Constants shared across the app, grouped into nested classes by use: activity request codes,
 * Bundle argument keys, SharedPreferences keys, broadcast action names, defaults and billing
 * values. The nested classes hold only compile-time constants, so they serve as namespaces and are
 * never instantiated. Keys that look alike in different groups are different strings, so a value
 * written under one group's key cannot be read back through another's.
 */
package com.belnetro.dailyquote;

public class Constants {
    public static final String BACKGROUND_PHOTO_FILENAME = "background_photo.jpg";
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000. Because it is a long, multiplying
     * it by an int day count uses long arithmetic, so 30 days gives 2,592,000,000, which is above
     * Integer.MAX_VALUE.
     */
    static final long MILLIS_PER_DAY = 86400000;

    public class Activity {
        /**
         * Request codes for starting activities for a result; they must differ from each other so
         * the result callback can tell which request came back.
         */
        public static final int REQUEST_CODE_PURCHASE = 1000;
        public static final int REQUEST_CODE_SHARE = 999;
    }

    public class AppRate {
        public static final int MIN_DAYS_UNTIL_PROMPT = 14;
        public static final int MIN_LAUNCHES_UNTIL_PROMPT = 14;
    }

    public class Bundle {

        public class Key {

            public class Alarm {
                /**
                 * Argument keys for the time picker's Bundle; AlarmSettingsActivity puts the
                 * stored hour and minute under these before showing TimePickerFragment.
                 */
                public static final String hourOfDay = "hourOfDay";
                public static final String minute = "minute";
            }

            public class Author {
                public static final String displayname = "authorDisplayname";
                public static final String urlString = "authorUrlString";
            }
        }
    }

    public class Default {

        public class Alarm {
            /**
             * Fallback alarm time of 9:00, used wherever the stored hour or minute is missing from
             * preferences.
             */
            public static final int hourOfDay = 9;
            public static final int minute = 0;
        }

        public class BackgroundImage {
            public static final String directoryName = "DCIM";
            public static final String filename = "background_image.jpg";
            public static final String tempFilename = "picked_image.jpg";
        }
    }

    public class Directory {
        public static final String FAVORITES = "favorite_background";
    }

    public class InAppBilling {
        // The billing license key is stored split into several parts.
        public static final String LICENSE_KEY_1 = "YOUR_LICENSE_KEY_PART_1";
        public static final String LICENSE_KEY_2 = "YOUR_LICENSE_KEY_PART_2";
        public static final String LICENSE_KEY_3 = "YOUR_LICENSE_KEY_PART_3";
        public static final String LICENSE_KEY_4 = "YOUR_LICENSE_KEY_PART_4";
        public static final String LICENSE_KEY_5 = "";

        public class SKU {
            public static final String REMOVE_ADS = "com.belnetro.dailyquote.remove_ad";
        }

        public class SharedPreferences {

            public class Key {
                public static final String REMOVE_ADS_SKU_PURCHASED = "didPurchaseSKU_remove_ads";
            }
        }
    }

    public class IntentFilter {
        /**
         * Broadcast action strings; a sender and its receiver must use the same constant for the
         * broadcast to match.
         */
        public static final String BROADCAST_DATA_IMPORT_FINISHED = "com.belnetro.dailyquote.Broadcast.didImportData";
        public static final String BROADCAST_FAVORITE_SHARE = "com.belnetro.dailyquote.Broadcast.willShareFavorite";
        public static final String BROADCAST_RESOURCE_COPY = "com.belnetro.dailyquote.Broadcast.didCopyResource";
        public static final String BROADCAST_SCREENSHOT_FAVORITE = "com.belnetro.dailyquote.Broadcast.willFavoriteScreenshot";
        public static final String BROADCAST_SCREENSHOT_SHARE = "com.belnetro.dailyquote.Broadcast.willShareScreenshot";
    }

    public class Metadata {

        public class SharedPreferences {

            public class Key {
                /**
                 * These metadata keys are separate from SharedPreferences.Key below;
                 * performedInitialImport here and QOTD.completedFirstImport there are different
                 * strings.
                 */
                public static final String firstInstallDate = "appFirstInstallDate";
                public static final String performedInitialImport = "performedInitialImport";
            }
        }
    }

    public class SharedPreferences {
        public static final String PRODUCT_HELPER = "com.belnetro.dailyquote.ProductHelper";

        public class Key {
            public static final String customPhoto = "customPhoto";

            public class Alarm {
                public static final String HOUR_OF_DAY = "notificationHourOfDay";
                public static final String MINUTE = "notificationMinutes";
                public static final String configuredAlarms = "configuredAlarms";

                public class Day {
                    /**
                     * One boolean per weekday; AlarmSettingsActivity reads each with default true,
                     * so a fresh install schedules every day.
                     */
                    public static final String FRI = "notificationFri";
                    public static final String MON = "notificationMon";
                    public static final String SAT = "notificationSat";
                    public static final String SUN = "notificationSun";
                    public static final String THU = "notificationThu";
                    public static final String TUE = "notificationTue";
                    public static final String WED = "notificationWed";
                }
            }

            public class QOTD {
                public static final String completedFirstImport = "completedFirstImport";
                public static final String date = "date";
                public static final String identifier = "quoteOfTheDayIdentifier";
            }
        }
    }
}
