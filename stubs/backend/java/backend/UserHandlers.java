package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Random;
import java.util.function.BiFunction;

import static backend.BackendServer.*;

/**
 * Backend stand-in (see {@link BackendServer}): guest registration, SMS login, profile, sign-in,
 * tasks and beans, bonus pool, withdrawals, pay orders, feedback, push settings, messages, start-up
 * config, ad config, version check and error logs.
 */
class UserHandlers {
    private final BackendServer s;
    private final Random random = new Random();

    UserHandlers(BackendServer s) {
        this.s = s;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static long secs() {
        return System.currentTimeMillis() / 1000;
    }

    /** A route that needs the caller: NO_USER without one. */
    private void user(String path, BiFunction<Req, JsonObject, JsonElement> f) {
        s.routes.put(path, r -> {
            JsonObject u = s.user(r);
            return u == null ? err(NO_USER, "用户不存在") : f.apply(r, u);
        });
    }

    private JsonObject config() {
        return s.obj("config");
    }

    void register() {
        // ---- account ----
        s.routes.put("app/mfxsjuser/app", r -> {
            if (r.p("device_id").isEmpty()) return err(BAD_PARAM, "device_id is empty");
            JsonObject u = null;
            for (JsonElement e : s.arr("users"))
                if (s(e.getAsJsonObject(), "device_id").equals(r.p("device_id")) && s(e.getAsJsonObject(), "phone").isEmpty())
                    u = e.getAsJsonObject();
            if (u == null) u = newUser(r.p("device_id"), "");
            return s.ok(userBean(u));
        });
        s.routes.put("app/phone/sendmsg/60", r -> {
            if (!r.p("phone").matches("1\\d{10}")) return err(BAD_PARAM, "手机号格式不正确");
            String code = String.format("%04d", random.nextInt(10000));
            JsonObject e = new JsonObject();
            e.addProperty("code", code);
            e.addProperty("time", secs());
            s.obj("sms").add(r.p("phone"), e);
            s.save("sms");
            // The code is only stored in the sms table and printed to standard output. No text
            // message is sent to the phone, so a test reads the code from that output or from the
            // table.
            System.out.println("sms " + r.p("phone") + " " + code);
            return s.ok("");
        });
        s.routes.put("app/mfxsjuser/login_register", r -> {
            JsonElement bad = checkCode(r);
            if (bad != null) return bad;
            JsonObject u = find(s.arr("users"), "phone", r.p("phone"));
            if (u == null) {
                u = newUser(r.p("device_id"), r.p("phone"));
                u.addProperty("is_new_user", "1");
            } else {
                u.addProperty("is_new_user", "0");
            }
            return s.ok(userBean(login(u)));
        });
        s.routes.put("app/mfxsjuser/shanyan_login", r -> {
            JsonObject token;
            try {
                token = new com.google.gson.JsonParser().parse(r.p("shan_yan")).getAsJsonObject();
            } catch (RuntimeException e) {
                return err(BAD_PARAM, "shan_yan is not a token");
            }
            // The number comes straight from the token's phone or mobile field. No carrier service
            // is asked to confirm that the token belongs to that number.
            String phone = !s(token, "phone").isEmpty() ? s(token, "phone") : s(token, "mobile");
            // the carrier's token (a field named …token…) stands for the one local flash-login account
            for (java.util.Map.Entry<String, JsonElement> kv : token.entrySet())
                if (phone.isEmpty() && kv.getKey().toLowerCase().contains("token") && kv.getValue().isJsonPrimitive()
                        && !kv.getValue().getAsString().isEmpty()) phone = s(config(), "flash_login_phone");
            if (phone.isEmpty()) return err(BAD_PARAM, "shan_yan has no token");
            JsonObject u = find(s.arr("users"), "phone", phone);
            if (u == null) u = newUser(r.p("device_id"), phone);
            return s.ok(userBean(login(u)));
        });
        s.routes.put("yd/user/appthirdpartybind", r -> {
            if (r.p("openid").isEmpty() || r.p("type").isEmpty()) return err(BAD_PARAM, "openid is empty");
            String key = "openid_" + r.p("type").toLowerCase();
            JsonObject u = find(s.arr("users"), key, r.p("openid"));
            if (u == null) {
                u = s.user(r);
                if (u == null || !s(u, key).isEmpty()) u = newUser(r.p("device_id"), "");
                u.addProperty(key, r.p("openid"));
                if (!r.p("nickname").isEmpty()) u.addProperty("nickname", r.p("nickname"));
            }
            return s.ok(userBean(login(u)));
        });
        user("app/usersso/login", (r, u) -> {
            JsonObject o = new JsonObject();
            o.addProperty("token", s(u, "token"));
            return s.ok(o);
        });
        user("app/mfxsjuser/baseinfo", (r, u) -> s.ok(userData(u)));
        user("app/mfxsjuser/edit", this::edit);
        user("app/mfxsjuser/editv2", this::edit);
        user("app/mfxsjuser/modifysex", (r, u) -> {
            if (!r.p("sex").matches("[012]")) return err(BAD_PARAM, "sex must be 0, 1 or 2");
            u.addProperty("sex", r.p("sex"));
            s.save("users");
            return s.ok(userBean(u));
        });
        user("app/mfxsjuser/checkPhone", (r, u) -> {
            if (!r.p("phone").equals(s(u, "phone"))) return err(BAD_PARAM, "不是当前绑定的手机号");
            JsonElement bad = checkCode(r);
            return bad != null ? bad : s.ok(one(userInfo(u)));
        });
        user("app/mfxsjuser/changePhone", (r, u) -> {
            JsonElement bad = checkCode(r);
            if (bad != null) return bad;
            if (find(s.arr("users"), "phone", r.p("phone")) != null) return err(NOT_ALLOWED, "该手机号已被绑定");
            u.addProperty("phone", r.p("phone"));
            s.save("users");
            return s.ok(one(userInfo(u)));
        });
        user("app/mfxsjuser/bindphone", (r, u) -> {
            JsonElement bad = checkCode(r);
            if (bad != null) return bad;
            if (!s(u, "phone").isEmpty()) return err(NOT_ALLOWED, "已绑定手机号");
            if (find(s.arr("users"), "phone", r.p("phone")) != null) return err(NOT_ALLOWED, "该手机号已被绑定");
            int reward = n(config(), "bind_phone_rmb");
            u.addProperty("phone", r.p("phone"));
            money(u, "rmb_balance", reward, "绑定手机奖励");
            JsonObject o = new JsonObject();
            o.addProperty("user_id", s(u, "user_id"));
            o.addProperty("nickname", s(u, "nickname"));
            o.addProperty("phone", r.p("phone"));
            o.addProperty("rmb", reward);
            return s.ok(o);
        });
        user("app/userdisciple/lists", (r, u) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.arr("users"))
                if (s(e.getAsJsonObject(), "master_id").equals(s(u, "user_id"))) out.add(userBean(e.getAsJsonObject()));
            return page(out, r);
        });
        s.routes.put("app/userstart/add", r -> {
            JsonObject u = s.user(r);
            if (u != null) {
                u.addProperty("launches", n(u, "launches") + 1);
                s.save("users");
            }
            return s.ok(u == null ? "0" : String.valueOf(n(u, "launches")));
        });

        // ---- gifts, beans, tasks, sign-in ----
        user("app/mfxsjuser/giftbag", (r, u) -> s.ok(gift(u)));
        user("app/mfxsjuser/giftbag/receive", (r, u) -> {
            JsonObject g = config().getAsJsonObject("rookie_gift");
            if (n(u, "gift_times") >= n(g, "times")) return err(NOT_ALLOWED, "礼包已全部领取");
            if (secs() < n(u, "gift_next_time")) return err(NOT_ALLOWED, "还未到领取时间");
            u.addProperty("gift_times", n(u, "gift_times") + 1);
            u.addProperty("gift_next_time", secs() + n(g, "interval_seconds"));
            money(u, "rmb_balance", n(g, "rmb"), "新人礼包");
            return s.ok(gift(u));
        });
        user("yd/appdoudougivecoin/isalreadygetcoin", (r, u) -> {
            JsonObject o = new JsonObject();
            o.addProperty("status", n(u, "got_coin"));
            return s.ok(o);
        });
        user("yd/appdoudougivecoin/getCoin", (r, u) -> {
            if (n(u, "got_coin") == 1) return err(NOT_ALLOWED, "已领取");
            u.addProperty("got_coin", 1);
            money(u, "account_balance", n(config(), "give_coin"), "赠送书币");
            return s.ok(String.valueOf(n(u, "account_balance")));
        });
        user("app/doudouv4/userbeans/lists", (r, u) -> page(mine("beans_log", u, true), r));
        user("app/mfxsjtask/li", (r, u) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.arr("tasks")) out.add(task(u, e.getAsJsonObject()));
            return s.ok(out);
        });
        user("app/mfxsjtask/finish", (r, u) -> {
            JsonObject t = find(s.arr("tasks"), "task_id", r.p("task_id"));
            if (t == null) return err(BAD_PARAM, "no such task");
            progress(s, u, n(t, "task_id"), 1);
            return s.ok(task(u, t));
        });
        user("app/mfxsjtask/getbeans", (r, u) -> {
            JsonObject t = find(s.arr("tasks"), "task_id", r.p("task_id"));
            if (t == null) return err(BAD_PARAM, "no such task");
            JsonObject st = task(u, t);
            if (n(st, "task_status") != 1) return err(NOT_ALLOWED, "任务未完成");
            if (n(st, "task_recevie_status") == 1) return err(NOT_ALLOWED, "已领取");
            today(s, u).getAsJsonObject(s(t, "task_id")).addProperty("received", 1);
            beans(s, u, n(t, "task_beans"), s(t, "task_title"));
            return s.ok(task(u, t));
        });
        user("app/mfxsjtask/readtime", (r, u) -> {
            if (r.i("minute", 0) <= 0) return err(BAD_PARAM, "minute must be positive");
            progress(s, u, 4, r.i("minute", 0));
            progress(s, u, 5, r.i("minute", 0));
            return s.ok(String.valueOf(n(today(s, u).getAsJsonObject("4"), "completed")));
        });
        user("app/task/readtime", (r, u) -> {
            if (r.i("minute", 0) <= 0) return err(BAD_PARAM, "minute must be positive");
            if (!LocalDate.now().toString().equals(s(u, "minute_day"))) u.addProperty("day_minute", 0);
            u.addProperty("minute_day", LocalDate.now().toString());
            u.addProperty("day_minute", n(u, "day_minute") + r.i("minute", 0));
            u.addProperty("total_minute", n(u, "total_minute") + r.i("minute", 0));
            s.save("users");
            return s.ok(String.valueOf(n(u, "day_minute")));
        });
        user("app/mfxsjtask/isExtractRmb1", (r, u) -> {
            JsonObject o = new JsonObject();
            o.addProperty("is_extract", mine("withdrawals", u, false).size() > 0 ? 1 : 0);
            return s.ok(o);
        });
        s.routes.put("app/question/lists", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : config().getAsJsonArray("questions"))
                if (s(e.getAsJsonObject(), "category_id").equals(r.p("category_id"))) out.add(e);
            return s.ok(out);
        });
        user("app/signin/info", (r, u) -> s.ok(signInData(u)));
        user("app/signin/addV1", (r, u) -> {
            int week = LocalDate.now().getDayOfWeek().getValue();
            if (r.i("week", -1) != week) return err(BAD_PARAM, "week is not today");
            JsonArray days = s.userList("signins", s(u, "user_id"));
            if (days.toString().contains("\"" + LocalDate.now() + "\"")) return err(OFFLINE, "今日已签到");
            days.add(LocalDate.now().toString());
            s.save("signins");
            int got = config().getAsJsonArray("sign_in_beans").get(week - 1).getAsInt();
            beans(s, u, got, "签到");
            progress(s, u, 1, 1);
            JsonObject o = new JsonObject();
            o.addProperty("week", week);
            o.addProperty("beans", got);
            o.addProperty("beans_balance", n(u, "beans_balance"));
            return s.ok(o);
        });

        // ---- bonus pool, withdrawals ----
        user("app/bonuspools/one", (r, u) -> {
            JsonObject o = config().getAsJsonObject("bonus_pool").deepCopy();
            JsonObject acc = new JsonObject();
            acc.addProperty("account_balance", n(u, "account_balance"));
            acc.addProperty("rmb_balance", String.valueOf(n(u, "rmb_balance")));
            acc.addProperty("beans_balance", String.valueOf(n(u, "beans_balance")));
            acc.addProperty("unlock", n(u, "beans_balance") >= n(o, "beans_per_fen") ? 1 : 0);
            o.add("account_info", acc);
            return s.ok(o);
        });
        user("app/bonuspools/exchange", (r, u) -> {
            JsonObject pool = config().getAsJsonObject("bonus_pool");
            int beans = r.i("beans", 0), amount = beans / Math.max(1, n(pool, "beans_per_fen"));
            if (beans <= 0 || amount <= 0) return err(BAD_PARAM, "金豆数量不正确");
            if (beans > n(u, "beans_balance")) return err(NOT_ALLOWED, "金豆不足");
            if (amount > n(pool, "residue_amount")) return err(NOT_ALLOWED, "奖金池余额不足");
            pool.addProperty("residue_amount", n(pool, "residue_amount") - amount);
            s.save("config");
            beans(s, u, -beans, "兑换零钱");
            money(u, "rmb_balance", amount, "金豆兑换");
            JsonObject o = new JsonObject();
            o.addProperty("amount", amount);
            o.addProperty("beans", beans);
            return s.ok(o);
        });
        user("app/extract/bindinfo", (r, u) -> {
            JsonArray out = new JsonArray();
            if (!s(u, "weixin_bind").isEmpty()) out.add(bindInfo("1", s(u, "weixin_bind")));
            if (!s(u, "alipay_bind").isEmpty()) out.add(bindInfo("2", s(u, "alipay_bind")));
            return s.ok(out);
        });
        user("app/extract/weixinbind", (r, u) -> bind(u, "weixin_bind", r.p("openid"), r.p("nickname")));
        user("app/extract/alipaybind", (r, u) -> bind(u, "alipay_bind", r.p("authorization_id").isEmpty() ? r.p("app_auth_code") : r.p("authorization_id"), r.p("nickname")));
        user("app/extract/alipayBindV1", (r, u) -> bind(u, "alipay_bind", r.p("app_auth_code"), ""));
        user("app/extract/alipayauth", (r, u) -> {
            JsonObject o = new JsonObject();
            String target = s(u, "user_id") + "_" + secs();
            o.addProperty("target_id", target);
            // The sign is the hex string hash of target_id. It is not an Alipay signature, so a
            // real Alipay client could not verify it.
            o.addProperty("sign", Integer.toHexString(target.hashCode()));
            return s.ok(o);
        });
        user("app/extract/check", (r, u) -> {
            JsonElement bad = withdrawCheck(r, u);
            return bad != null ? bad : s.ok("");
        });
        user("app/extract/apply", (r, u) -> {
            JsonElement bad = withdrawCheck(r, u);
            if (bad != null) return bad;
            int rmb = amount(r);
            money(u, "rmb_balance", -rmb, "提现");
            JsonObject w = new JsonObject();
            w.addProperty("id", String.valueOf(s.arr("withdrawals").size() + 1));
            w.addProperty("user_id", s(u, "user_id"));
            w.addProperty("rmb", rmb);
            w.addProperty("type", r.p("type").isEmpty() ? "1" : r.p("type"));
            w.addProperty("status", "0");
            w.addProperty("createtime", now());
            s.arr("withdrawals").add(w);
            s.save("withdrawals");
            return s.ok(w);
        });
        user("app/extract/applists", (r, u) -> s.ok(mine("withdrawals", u, true)));
        user("app/userrmb/lists", (r, u) -> s.ok(mine("rmb_log", u, true)));
        user("app/consume/lists", (r, u) -> page(mine("consumes", u, true), r));
        user("yd/comment/lists", (r, u) -> page(mine("comments", u, true), r));

        // ---- pay ----
        user("yd/pay/weixinapp", (r, u) -> {
            JsonObject order = order(r, u, "1");
            if (order == null) return err(BAD_PARAM, "total_fee must be positive");
            JsonObject o = new JsonObject();
            o.addProperty("appId", s(config(), "wx_app_id"));
            o.addProperty("partnerId", s(config(), "wx_partner_id"));
            // The prepay id is the local order id, not one issued by WeChat Pay.
            o.addProperty("prepayId", s(order, "order_id"));
            o.addProperty("packageValue", "Sign=WXPay");
            o.addProperty("nonceStr", Long.toHexString(random.nextLong()));
            o.addProperty("timeStamp", (int) secs());
            // This sign is the hex string hash of the order's JSON. It is not a WeChat Pay
            // signature over the returned fields, so a real WeChat SDK would reject the payment
            // request.
            o.addProperty("sign", Integer.toHexString(order.toString().hashCode()));
            return s.ok(o);
        });
        user("yd/pay/alipayapp", (r, u) -> {
            JsonObject order = order(r, u, "2");
            if (order == null) return err(BAD_PARAM, "total_fee must be positive");
            JsonObject o = new JsonObject();
            o.addProperty("ali_pay", "out_trade_no=" + s(order, "order_id") + "&total_fee=" + n(order, "total_fee"));
            return s.ok(o);
        });
        s.routes.put("yd/pay/alisync", r -> {
            String id = r.p("out_trade_no").isEmpty() ? r.p("order_id") : r.p("out_trade_no");
            JsonObject order = find(s.arr("orders"), "order_id", id);
            if (order == null) return err(BAD_PARAM, "no such order");
            // the client's word is only recorded: an order is paid when the pay provider says so, and no provider
            // is served here, so orders stay unpaid (status "0") unless the data says otherwise
            order.addProperty("client_result", r.p("resultStatus"));
            s.save("orders");
            return s.ok(order);
        });
        user("yd/pay/applists", (r, u) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : mine("orders", u, true))
                if (s(e.getAsJsonObject(), "status").equals("1")) out.add(e);
            return page(out, r);
        });
        user("app/userfreead/li", (r, u) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : mine("orders", u, true))
                if (s(e.getAsJsonObject(), "status").equals("1") && s(e.getAsJsonObject(), "business_type").equals("2")) out.add(e);
            return s.ok(out);
        });
        s.routes.put("app/appfreepayconf/li", r -> s.ok(config().getAsJsonArray("monthly_pay").get(0)));
        s.routes.put("yd/appfreepayconf/lists", r -> s.ok(config().get("monthly_pay")));
        s.routes.put("app/wechatpayconf/lists", r -> s.ok(config().get("charge_pay")));
        s.routes.put("app/firstpayconf/applists", r -> s.ok(config().get("first_pay")));

        // ---- feedback ----
        user("app/mfxsj103/suggest/mfxsj_add", (r, u) -> {
            if (r.p("content").isEmpty()) return err(BAD_PARAM, "反馈内容不能为空");
            JsonObject f = new JsonObject();
            f.addProperty("id", String.valueOf(s.arr("feedback").size() + 1));
            f.addProperty("user_id", s(u, "user_id"));
            for (String k : new String[]{"content", "contact", "phone_type", "app_version", "apply_book", "book_id"})
                f.addProperty(k, r.p(k));
            f.addProperty("createtime", now());
            f.addProperty("is_through", "0");
            f.addProperty("apply_status", "0");
            f.addProperty("is_read", "1");
            s.arr("feedback").add(f);
            s.save("feedback");
            return s.ok(s(f, "id"));
        });
        user("app/mfxsj103/suggest/mfxsj_lists", (r, u) -> {
            JsonArray out = mine("feedback", u, true);
            for (JsonElement e : s.arr("feedback"))
                if (s(e.getAsJsonObject(), "user_id").equals(s(u, "user_id"))) e.getAsJsonObject().addProperty("is_read", "1");
            s.save("feedback");
            return s.ok(out);
        });
        user("app/suggest/clean", (r, u) -> {
            JsonArray removed = new JsonArray();
            for (JsonElement e : mine("feedback", u, false)) {
                s.arr("feedback").remove(e);
                removed.add(s(e.getAsJsonObject(), "id"));
            }
            s.save("feedback");
            return s.ok(removed);
        });
        user("app/suggestreply/mfxsj_is_read", (r, u) -> {
            boolean unread = false;
            for (JsonElement e : mine("feedback", u, false)) {
                JsonObject f = e.getAsJsonObject();
                unread |= f.has("suggest_reply") && s(f, "is_read").equals("0");
            }
            JsonObject o = new JsonObject();
            o.addProperty("is_read", unread ? "0" : "1");
            return s.ok(o);
        });

        // ---- push and messages ----
        s.routes.put("app/mfxsj103/pushconfig/config", r -> {
            JsonObject u = s.user(r);
            JsonArray out = new JsonArray();
            for (JsonElement e : s.obj("push").getAsJsonArray("settings")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                JsonObject mine = u == null ? null : s.obj("push").getAsJsonObject("users").getAsJsonObject(s(u, "user_id"));
                if (mine != null && mine.has(s(o, "id"))) o.addProperty("status", n(mine, s(o, "id")));
                out.add(o);
            }
            return s.ok(out);
        });
        user("app/mfxsj103/pushconfig/edit", (r, u) -> {
            JsonObject setting = find(s.obj("push").getAsJsonArray("settings"), "id", r.p("id"));
            if (setting == null) return err(BAD_PARAM, "no such setting");
            if (!r.p("status").matches("[01]")) return err(BAD_PARAM, "status must be 0 or 1");
            JsonObject users = s.obj("push").getAsJsonObject("users");
            if (!users.has(s(u, "user_id"))) users.add(s(u, "user_id"), new JsonObject());
            users.getAsJsonObject(s(u, "user_id")).addProperty(r.p("id"), r.i("status", 0));
            s.save("push");
            JsonObject o = new JsonObject();
            o.addProperty("id", r.p("id"));
            o.addProperty("title", s(setting, "title"));
            return s.ok(o);
        });
        s.routes.put("yd/jpushmessageconfig/getsendmsglist", r -> {
            JsonObject u = s.user(r);
            JsonArray out = new JsonArray();
            for (JsonElement e : s.arr("messages")) {
                JsonObject m = e.getAsJsonObject();
                boolean clicked = u != null && m.has("clicked_by") && m.getAsJsonArray("clicked_by").toString().contains("\"" + s(u, "user_id") + "\"");
                if (!clicked) {
                    JsonObject o = m.deepCopy();
                    o.remove("clicked_by");
                    out.add(o);
                }
            }
            return s.ok(out);
        });
        s.routes.put("yd/jpushmessage/click", r -> {
            JsonObject m = find(s.arr("messages"), "message_id", r.p("message_id"));
            if (m == null) return err(BAD_PARAM, "no such message");
            JsonObject u = s.user(r);
            if (!m.has("clicked_by")) m.add("clicked_by", new JsonArray());
            m.getAsJsonArray("clicked_by").add(u == null ? r.p("device_id") : s(u, "user_id"));
            s.save("messages");
            return s.ok("");
        });

        // ---- start-up config, ads, version, logs ----
        s.routes.put("app/task/isopen", r -> s.ok(config().get("make_money")));
        s.routes.put("app/customerqq/customer", r -> s.ok(config().get("customer_service")));
        s.routes.put("app/apppopup/popup", r -> {
            JsonElement p = config().getAsJsonObject("popups").get(r.p("type_name"));
            return p == null ? err(BAD_PARAM, "no such popup") : s.ok(p);
        });
        s.routes.put("yd/app/istestappversion", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("is_test", config().getAsJsonArray("test_versions").toString().contains("\"" + r.p("version_name") + "\"") ? 1 : 0);
            return s.ok(o);
        });
        s.routes.put("yd/appdoudouversion/is_free_version", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("is_free_version", n(config(), "is_free_version"));
            return s.ok(o);
        });
        s.routes.put("app/location/page", r -> s.ok(config().get("reader_jump")));
        s.routes.put("app/patch/check", r -> {
            // the newest patch for the caller's version code, if the data offers one
            JsonObject best = null;
            for (JsonElement e : config().getAsJsonArray("patches"))
                if (s(e.getAsJsonObject(), "version_code").equals(r.p("version_code"))
                        && (best == null || n(e.getAsJsonObject(), "patch_version") > n(best, "patch_version"))) best = e.getAsJsonObject();
            return s.ok(best);
        });
        s.routes.put("app/mfxsj103/appuserloadpicture/lists", r -> {
            java.util.List<JsonElement> list = new java.util.ArrayList<>();
            config().getAsJsonArray("guide_pages").forEach(list::add);
            list.sort(java.util.Comparator.comparingInt(e -> n(e.getAsJsonObject(), "sort")));
            if (r.p("order_by").endsWith("desc")) java.util.Collections.reverse(list);
            JsonArray out = new JsonArray();
            list.forEach(out::add);
            return s.ok(out);
        });
        s.routes.put("app/appadnewconfig/adlist", r -> {
            // an ad-free member gets every position closed
            JsonObject u = s.user(r);
            boolean member = u != null && (n(u, "ad_status") == 3 || n(u, "ad_status") == 1 && n(u, "ad_end_time") > secs());
            JsonArray out = new JsonArray();
            for (JsonElement e : s.arr("ads")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                if (member) o.addProperty("is_close", "1");
                if (o.has("channel_id") && !s(o, "channel_id").isEmpty() && !s(o, "channel_id").equals(r.p("channel_id"))) continue;
                out.add(o);
            }
            return s.ok(out);
        });
        s.routes.put("adMaterialApi/getAdMaterial", r -> s.ok(new JsonArray()));
        s.routes.put("app/version/check", r -> {
            JsonObject newest = null;
            for (JsonElement e : s.arr("version"))
                if (newest == null || n(e.getAsJsonObject(), "upgrade_number") > n(newest, "upgrade_number")) newest = e.getAsJsonObject();
            // no newer version than the caller's: data is the caller's own
            if (newest == null || n(newest, "upgrade_number") <= r.i("version_code", 0)) {
                JsonObject same = new JsonObject();
                same.addProperty("upgrade_number", r.p("version_code"));
                same.addProperty("upgrade_version", r.p("version_name"));
                same.addProperty("upgrade_desc", "");
                same.addProperty("upgrade_download_url", "");
                return s.ok(same);
            }
            return s.ok(newest);
        });
        // error reports (errorlogs) and pv/uv statistics (PvUvService, pvuv): each is kept with its path and parameters
        for (String path : new String[]{"yd/exceptionlog/report", "app/pvuv/add", "app/adpvuv/add"}) s.routes.put(path, r -> {
            String table = path.startsWith("yd/") ? "errorlogs" : "pvuv";
            JsonObject l = new JsonObject();
            l.addProperty("id", String.valueOf(s.arr(table).size() + 1));
            l.addProperty("path", r.path);
            r.params.forEach(l::addProperty);
            s.arr(table).add(l);
            s.save(table);
            JsonObject o = new JsonObject();
            o.addProperty("id", s(l, "id"));
            return s.ok(o);
        });
        s.routes.put("yd/exceptionlog/logswitch", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("is_open", n(config(), "error_log_open"));
            return s.ok(o);
        });
    }

    // ---- helpers ----

    private JsonObject newUser(String deviceId, String phone) {
        JsonObject u = new JsonObject();
        int id = 1001;
        for (JsonElement e : s.arr("users")) id = Math.max(id, n(e.getAsJsonObject(), "user_id") + 1);
        u.addProperty("user_id", String.valueOf(id));
        u.addProperty("device_id", deviceId);
        u.addProperty("phone", phone);
        u.addProperty("nickname", phone.isEmpty() ? "游客" + id : "书友" + phone.substring(phone.length() - 4));
        u.addProperty("sex", "0");
        u.addProperty("headimgurl", "");
        u.addProperty("token", "");
        u.addProperty("reg_time", now());
        u.addProperty("is_new_user", "1");
        u.addProperty("beans_balance", 0);
        u.addProperty("account_balance", 0);
        u.addProperty("rmb_balance", 0);
        s.arr("users").add(u);
        s.save("users");
        return u;
    }

    private JsonObject login(JsonObject u) {
        u.addProperty("token", Long.toHexString(random.nextLong()));
        s.save("users");
        return u;
    }

    /** Null when phone and code match the last code sent to phone (which is then used up). */
    private JsonElement checkCode(Req r) {
        if (!r.p("phone").matches("1\\d{10}")) return err(BAD_PARAM, "手机号格式不正确");
        if (r.p("code").isEmpty()) return err(BAD_CODE, "验证码不能为空");
        JsonObject sent = s.obj("sms").getAsJsonObject(r.p("phone"));
        if (sent == null || !s(sent, "code").equals(r.p("code"))) return err(BAD_CODE, "验证码错误");
        s.obj("sms").remove(r.p("phone"));
        s.save("sms");
        return null;
    }

    private JsonElement edit(Req r, JsonObject u) {
        boolean changed = false;
        for (String k : new String[]{"nickname", "headimgurl", "sex"}) {
            if (!r.params.containsKey(k)) continue;
            if (r.p(k).isEmpty()) return err(BAD_PARAM, k + " is empty");
            u.addProperty(k, r.p(k));
            changed = true;
        }
        if (!changed) return err(BAD_PARAM, "nothing to change");
        s.save("users");
        return s.ok("");
    }

    private JsonObject userBean(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"user_id", "nickname", "sex", "headimgurl", "token", "reg_time", "is_new_user", "device_id"})
            o.addProperty(k, s(u, k));
        o.addProperty("user_name", s(u, "phone").isEmpty() ? s(u, "nickname") : s(u, "phone"));
        o.addProperty("account_balance", String.valueOf(n(u, "account_balance")));
        o.addProperty("beans_balance", String.valueOf(n(u, "beans_balance")));
        o.addProperty("total_rmb", String.valueOf(n(u, "rmb_balance")));
        o.addProperty("is_pay", mine("orders", u, false).toString().contains("\"status\":\"1\"") ? "1" : "0");
        o.add("ad", ad(u));
        return o;
    }

    private JsonObject userInfo(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", s(u, "user_id"));
        o.addProperty("nickname", s(u, "nickname"));
        o.addProperty("phone", s(u, "phone"));
        return o;
    }

    private JsonObject ad(JsonObject u) {
        JsonObject o = new JsonObject();
        int status = n(u, "ad_status");
        if (status == 1 && n(u, "ad_end_time") <= secs()) status = 2;
        o.addProperty("ad_status", status);
        o.addProperty("ad_start_time", n(u, "ad_start_time"));
        o.addProperty("ad_end_time", n(u, "ad_end_time"));
        return o;
    }

    private JsonObject userData(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"user_id", "nickname", "phone", "sex", "headimgurl", "reg_time"}) o.addProperty(k, s(u, k));
        JsonObject acc = new JsonObject();
        acc.addProperty("account_balance", String.valueOf(n(u, "account_balance")));
        acc.addProperty("rmb_balance", String.valueOf(n(u, "rmb_balance")));
        acc.addProperty("beans_balance", String.valueOf(n(u, "beans_balance")));
        o.add("account_info", acc);
        JsonObject master = find(s.arr("users"), "user_id", s(u, "master_id"));
        o.add("master_info", master == null ? null : userInfo(master));
        o.addProperty("bind_phone_rmb", String.valueOf(n(config(), "bind_phone_rmb")));
        o.add("ad", ad(u));
        o.addProperty("day_minute", LocalDate.now().toString().equals(s(u, "minute_day")) ? n(u, "day_minute") : 0);
        o.addProperty("total_minute", n(u, "total_minute"));
        o.addProperty("weixin_extract_bind", s(u, "weixin_bind").isEmpty() ? 0 : 1);
        o.addProperty("alipay_extract_bind", s(u, "alipay_bind").isEmpty() ? 0 : 1);
        return o;
    }

    /** RookieGift: receive_time -1 all claimed, 0 claimable, else seconds to wait; times = claims left; rmb = claimed so far. */
    private JsonObject gift(JsonObject u) {
        JsonObject g = config().getAsJsonObject("rookie_gift"), o = new JsonObject();
        int left = n(g, "times") - n(u, "gift_times");
        long wait = Math.max(0, n(u, "gift_next_time") - secs());
        o.addProperty("rmb", n(u, "gift_times") * n(g, "rmb"));
        o.addProperty("times", Math.max(0, left));
        o.addProperty("receive_time", left <= 0 ? -1 : wait);
        o.addProperty("next_time", left <= 0 ? 0 : wait);
        return o;
    }

    /** The user's rows of a table (user_id), newest first if asked. */
    private JsonArray mine(String table, JsonObject u, boolean newestFirst) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.arr(table))
            if (s(e.getAsJsonObject(), "user_id").equals(s(u, "user_id"))) out.add(e);
        if (!newestFirst) return out;
        JsonArray rev = new JsonArray();
        for (int i = out.size() - 1; i >= 0; i--) rev.add(out.get(i));
        return rev;
    }

    /** Adds delta to a money field (rmb_balance in fen, account_balance in coins) and logs rmb moves. */
    private void money(JsonObject u, String field, int delta, String title) {
        u.addProperty(field, n(u, field) + delta);
        s.save("users");
        if (!field.equals("rmb_balance") || delta == 0) return;
        JsonObject l = new JsonObject();
        l.addProperty("user_id", s(u, "user_id"));
        l.addProperty("rmb", delta);
        l.addProperty("title", title);
        l.addProperty("createtime", now());
        s.arr("rmb_log").add(l);
        s.save("rmb_log");
    }

    /** Adds beans to the user and logs them (golden-bean history). */
    static void beans(BackendServer s, JsonObject u, int delta, String title) {
        u.addProperty("beans_balance", n(u, "beans_balance") + delta);
        s.save("users");
        JsonObject l = new JsonObject();
        l.addProperty("id", String.valueOf(s.arr("beans_log").size() + 1));
        l.addProperty("user_id", s(u, "user_id"));
        l.addProperty("beans", String.valueOf(Math.abs(delta)));
        l.addProperty("beans_type", delta >= 0 ? "+" : "-");
        l.addProperty("type_title", title);
        l.addProperty("add_time", String.valueOf(secs()));
        s.arr("beans_log").add(l);
        s.save("beans_log");
    }

    /** Logs a bought chapter (consume history). */
    static void consume(BackendServer s, JsonObject u, JsonObject b, JsonObject c) {
        JsonObject l = new JsonObject();
        l.addProperty("user_id", s(u, "user_id"));
        l.addProperty("book_id", s(b, "book_id"));
        l.addProperty("book_title", s(b, "book_title"));
        l.addProperty("content_id", s(c, "content_id"));
        l.addProperty("title", s(c, "title"));
        l.addProperty("coin", n(c, "price"));
        l.addProperty("createtime", now());
        s.arr("consumes").add(l);
        s.save("consumes");
    }

    /** Today's task progress of a user ({task_id: {completed, received}}), reset each day. */
    static JsonObject today(BackendServer s, JsonObject u) {
        JsonObject all = s.obj("task_progress");
        JsonObject p = all.getAsJsonObject(s(u, "user_id"));
        if (p == null || !s(p, "day").equals(LocalDate.now().toString())) {
            p = new JsonObject();
            p.addProperty("day", LocalDate.now().toString());
            all.add(s(u, "user_id"), p);
        }
        for (JsonElement t : s.arr("tasks")) {
            String id = s(t.getAsJsonObject(), "task_id");
            if (!p.has(id)) p.add(id, new JsonObject());
        }
        return p;
    }

    /** Adds done units (times or minutes) to a task of the user's day. */
    static void progress(BackendServer s, JsonObject u, int taskId, int done) {
        JsonObject t = today(s, u).getAsJsonObject(String.valueOf(taskId));
        if (t == null) return;
        t.addProperty("completed", n(t, "completed") + done);
        s.save("task_progress");
    }

    private JsonObject task(JsonObject u, JsonObject t) {
        JsonObject p = today(s, u).getAsJsonObject(s(t, "task_id"));
        JsonObject o = t.deepCopy();
        int total = n(t, "task_total");
        o.addProperty("task_completed", Math.min(total, n(p, "completed")));
        o.addProperty("task_status", n(p, "completed") >= total ? 1 : 0);
        o.addProperty("task_recevie_status", n(p, "received"));
        return o;
    }

    private JsonObject signInData(JsonObject u) {
        JsonArray days = s.userList("signins", s(u, "user_id")), lists = new JsonArray();
        LocalDate monday = LocalDate.now().minusDays(LocalDate.now().getDayOfWeek().getValue() - 1);
        for (int w = 1; w <= 7; w++) {
            JsonObject d = new JsonObject();
            d.addProperty("week", w);
            d.addProperty("signin", days.toString().contains("\"" + monday.plusDays(w - 1) + "\"") ? 1 : 0);
            d.addProperty("beans", config().getAsJsonArray("sign_in_beans").get(w - 1).getAsInt());
            lists.add(d);
        }
        JsonObject other = new JsonObject();
        other.addProperty("current_time", secs());
        JsonObject o = new JsonObject();
        o.add("lists", lists);
        o.add("other", other);
        return o;
    }

    private JsonObject bindInfo(String type, String account) {
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.addProperty("type", type);
        String[] parts = account.split("\\|", 2);
        o.addProperty("authorization_id", parts[0]);
        o.addProperty("nickname", parts.length > 1 ? parts[1] : "");
        return o;
    }

    private JsonElement bind(JsonObject u, String field, String account, String nickname) {
        if (account.isEmpty()) return err(BAD_PARAM, "account is empty");
        u.addProperty(field, account + "|" + nickname);
        s.save("users");
        return s.ok("");
    }

    private static int amount(Req r) {
        return r.i("rmb", r.i("amount", r.i("money", 0)));
    }

    private JsonElement withdrawCheck(Req r, JsonObject u) {
        int rmb = amount(r);
        String type = r.p("type").isEmpty() ? "1" : r.p("type");
        if (rmb <= 0) return err(BAD_PARAM, "提现金额不正确");
        if (s(u, type.equals("2") ? "alipay_bind" : "weixin_bind").isEmpty()) return err(NOT_ALLOWED, "请先绑定提现账户");
        if (rmb > n(u, "rmb_balance")) return err(NOT_ALLOWED, "零钱不足");
        return null;
    }

    /** A new unpaid order from OrderRequestParams fields; null if total_fee is not positive. */
    private JsonObject order(Req r, JsonObject u, String payment) {
        if (r.i("total_fee", 0) <= 0) return null;
        JsonObject o = new JsonObject();
        o.addProperty("order_id", "o" + secs() + (s.arr("orders").size() + 1));
        o.addProperty("user_id", s(u, "user_id"));
        o.addProperty("payment", payment);
        for (String k : new String[]{"book_id", "pay_type", "business_type"}) o.addProperty(k, r.p(k));
        o.addProperty("coin", r.i("coin", 0));
        o.addProperty("total_fee", r.i("total_fee", 0));
        o.addProperty("day", r.i("day", 0));
        o.addProperty("status", "0");
        o.addProperty("createtime", now());
        s.arr("orders").add(o);
        s.save("orders");
        return o;
    }

    private static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }
}
