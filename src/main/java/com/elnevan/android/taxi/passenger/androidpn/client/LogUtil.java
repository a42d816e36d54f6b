package com.elnevan.android.taxi.passenger.androidpn.client;

public class LogUtil {

    /**
     * Method to get the tag for a class
     *
     * @param cls The Class
     */
    public static String makeLogTag(Class cls) {
        // Tags share one prefix, e.g. Androidpn_NotificationReceiver.
        return "Androidpn_" + cls.getSimpleName();
    }

}
