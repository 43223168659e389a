package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import static backend.BackendServer.*;

/**
 * Backend stand-in (see {@link BackendServer}), withdrawal side: a withdrawal (app/extract/apply)
 * takes the SMS code last sent to the user's phone, then goes on as {@link UserHandlers} applies it;
 * and the stand-in of WeChat's open API (sns/oauth2/access_token, sns/userinfo), which the app's
 * WeChat auth reaches through the wx_api_host setting: any one-time code of the WeChat stand-in
 * gives a new token for the one local WeChat account.
 */
class EarnHandlers {
    private final BackendServer s;

    EarnHandlers(BackendServer s) {
        this.s = s;
    }

    void register() {
        Handler apply = s.routes.get("app/extract/apply");
        s.routes.put("app/extract/apply", r -> {
            JsonObject u = s.user(r);
            if (u == null) return err(NO_USER, "用户不存在");
            JsonObject sent = s.obj("sms").getAsJsonObject(s(u, "phone"));
            if (r.p("code").isEmpty()) return err(BAD_CODE, "验证码不能为空");
            if (sent == null || !s(sent, "code").equals(r.p("code"))) return err(BAD_CODE, "验证码错误");
            JsonElement out = apply.handle(r);
            if (out.getAsJsonObject().getAsJsonObject("result").getAsJsonObject("status").get("code").getAsInt() == OK) {
                s.obj("sms").remove(s(u, "phone"));
                s.save("sms");
            }
            return out;
        });
        s.routes.put("sns/oauth2/access_token", r -> {
            if (r.p("code").isEmpty() || r.p("appid").isEmpty()) return wxError(40029, "invalid code");
            JsonObject o = new JsonObject();
            o.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
            o.addProperty("expires_in", 7200);
            o.addProperty("openid", openId(r.p("appid")));
            o.addProperty("unionid", "union-" + openId(r.p("appid")));
            o.addProperty("scope", "snsapi_userinfo");
            return o;
        });
        s.routes.put("sns/userinfo", r -> {
            if (r.p("access_token").isEmpty() || r.p("openid").isEmpty()) return wxError(40001, "invalid credential");
            JsonObject o = new JsonObject();
            o.addProperty("openid", r.p("openid"));
            o.addProperty("nickname", "微信用户");
            o.addProperty("headimgurl", "");
            return o;
        });
    }

    /** The local WeChat account's open id for this app id. */
    private static String openId(String appId) {
        return "wx-" + Integer.toHexString(appId.hashCode());
    }

    private static JsonObject wxError(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        return o;
    }
}
