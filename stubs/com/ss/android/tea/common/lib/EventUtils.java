// Stand-in for the Toutiao TeaAgent (AppLog) SDK's EventUtils: the app reports registrations, logins
// and purchases to it, and reads nothing back. Nothing is sent anywhere, so nothing is recorded.
package com.ss.android.tea.common.lib;

public final class EventUtils {

    private EventUtils() {
    }

    public static void setRegister(String method, boolean success) {
    }

    public static void setLogin(String method, boolean success) {
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
            String paymentChannel, String currency, boolean success, int currencyAmount) {
    }
}
