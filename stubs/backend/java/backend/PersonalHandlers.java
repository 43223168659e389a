package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The pay provider's side of the backend stand-in, for test code only: no pay provider is served,
 * so an order stays unpaid unless a test says the provider has been paid. The app cannot reach
 * these (no route); the app's own endpoints are in {@link UserHandlers}.
 */
public final class PersonalHandlers {

    private PersonalHandlers() {
    }

    /**
     * The provider reports the user's latest unpaid order as paid: the order turns paid, and a
     * no-ad order (business_type 2) adds its days to the user's membership (day -1: for ever).
     * Returns false when the user has no unpaid order.
     */
    public static boolean providerPaid(BackendServer s, String userId) {
        JsonObject order = null;
        for (JsonElement e : s.arr("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (BackendServer.s(o, "user_id").equals(userId) && BackendServer.s(o, "status").equals("0")) order = o;
        }
        JsonObject u = BackendServer.find(s.arr("users"), "user_id", userId);
        if (order == null || u == null) return false;
        order.addProperty("status", "1");
        if (BackendServer.s(order, "business_type").equals("2")) {
            int day = BackendServer.n(order, "day");
            if (day < 0) {
                u.addProperty("ad_status", 3);
            } else {
                long now = UserHandlers.secs();
                long end = BackendServer.n(u, "ad_status") == 1 ? Math.max(now, BackendServer.n(u, "ad_end_time")) : now;
                u.addProperty("ad_status", 1);
                u.addProperty("ad_start_time", now);
                u.addProperty("ad_end_time", end + day * 86400L);
            }
        }
        s.save("orders");
        s.save("users");
        return true;
    }

    /** Sets the user's no-ad membership as the data would hold it (status 0 none, 1 until end, 2 expired, 3 for ever). */
    public static void setMembership(BackendServer s, String userId, int status, long endSecs) {
        JsonObject u = BackendServer.find(s.arr("users"), "user_id", userId);
        u.addProperty("ad_status", status);
        u.addProperty("ad_end_time", endSecs);
        s.save("users");
    }
}
