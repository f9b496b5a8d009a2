// Part of the app-server replacement (stubs/server), a stand-in for the app's own API server used by
// the tests and the launcher: the endpoints of home/netApi/HomeService.kt (recommended people, likes and
// passes, super-likes, friends, likes-me and read marks, viewed cards, VIP orders that stay unpaid).
package appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class HomeRoutes {
    static final int HOME_BATCH = 10;

    private HomeRoutes() {
    }

    static Set<String> csv(String s) {
        Set<String> out = new HashSet<String>();
        for (String x : s.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    static boolean matches(Store.User u, String keyWord) {
        return keyWord.isEmpty() || u.username.contains(keyWord) || u.lollipopNum.equals(keyWord);
    }

    static void install(AppServer s) {
        s.get("index/v2", q -> {
            Store.User me = q.user();
            Store st = q.store;
            Set<String> held = csv(q.s("unreadLollipopNums"));
            List<JsonObject> cards = new ArrayList<JsonObject>();
            List<Store.User> all = st.users();
            for (int i = all.size() - 1; i >= 0 && cards.size() < HOME_BATCH; i--) {
                Store.User c = all.get(i);
                if (c == me || !c.profileComplete() || held.contains(c.lollipopNum) || st.likes(me, c)
                        || st.passed(me, c) || st.blocked(me, c)) continue;
                cards.add(Views.homeCard(st, c, me, 0));
            }
            boolean limited = !me.isVip() && st.browseLimitPerDay > 0 && st.judgedToday(me) >= st.browseLimitPerDay
                    && !Store.today().equals(st.homeShareDay.get(me.id));
            if (limited && !cards.isEmpty()) cards.get(0).addProperty("showDialogType", 1);
            if (cards.isEmpty() && held.isEmpty()) {
                // nobody left to recommend: one card that sends the user to the dynamic tab
                cards.add(J.o("avatar", "", "coverImg", "", "height", "", "lollipopNum", "", "profession", "",
                        "signature", "", "status", 0, "username", "", "weight", "", "province", "", "city", "",
                        "area", "", "vipMark", "", "age", 0, "interestArr", new ArrayList<Object>(), "isLikeMe", 0,
                        "showDialogType", 2));
            }
            return J.o("matchList", cards, "isVip", me.isVip() ? 1 : 0);
        });

        s.post("enjoy/save/v2", q -> {
            Store.User me = q.user();
            Store.User target = q.target("lollipopNum");
            if (target == me) throw AppServer.refuse(40001, "不能喜欢自己");
            if (q.store.blocked(me, target)) throw AppServer.refuse(40005, "对方在黑名单中");
            int status = q.i("status", 0);
            if (status == 1) q.store.addLike(me, target, false);
            else if (status == 2) q.store.pass(me, target);
            else throw AppServer.refuse(40001, "参数错误");
            return J.o("status", status);
        });

        s.get("user/superLike", q -> {
            Store.User me = q.user();
            if (!me.isVip()) throw AppServer.refuse(40003, "开通会员后才能使用超级喜欢");
            Store.User target = q.target("lollipopNum");
            if (target == me) throw AppServer.refuse(40001, "不能喜欢自己");
            if (q.store.blocked(me, target)) throw AppServer.refuse(40005, "对方在黑名单中");
            Store.Like l = q.store.like(me, target);
            boolean already = l != null && l.superLike;
            if (!already && q.store.superLikesToday(me) >= q.store.superLikesPerDay) return J.o("status", 0);
            q.store.addLike(me, target, true);
            return J.o("status", 1);
        });

        s.get("friend/friendList", q -> {
            Store.User me = q.user();
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (Store.Like l : q.store.friendLikes(me)) {
                if (matches(l.from, q.s("keyWord"))) {
                    rows.add(Views.friendLikeItem(q.store, l.from, q.store.friendSince(l), !l.read));
                }
            }
            int perPage = q.perPage("perPage");
            JsonObject out = J.page(rows.size(), q.page(), perPage, J.slice(rows, q.page(), perPage));
            out.remove("total_page");
            return out;
        });

        s.get("enjoy/list", q -> {
            Store.User me = q.user();
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (Store.Like l : q.store.likesMe(me)) {
                if (matches(l.from, q.s("keyWord"))) rows.add(Views.friendLikeItem(q.store, l.from, l.time, !l.read));
            }
            int perPage = q.perPage("perPage");
            JsonObject out = J.page(rows.size(), q.page(), perPage, J.slice(rows, q.page(), perPage));
            out.remove("total_page");
            return out;
        });

        s.post("enjoy/read", q -> {
            Store.User me = q.user();
            for (String num : csv(q.s("lollipopNums"))) {
                Store.User from = q.store.userByNum(num);
                Store.Like l = from == null ? null : q.store.like(from, me);
                if (l != null) l.read = true;
            }
            return true;
        });

        s.get("enjoy/friendLike/v2", q -> {
            Store.User me = q.user();
            List<Store.Like> likers = q.store.likesMe(me);
            List<JsonObject> avatars = new ArrayList<JsonObject>();
            for (Store.Like l : likers.subList(0, Math.min(3, likers.size()))) {
                avatars.add(J.o("avatar", l.from.effectiveAvatar()));
            }
            return J.o("num", likers.size(), "friendLikeList", avatars);
        });

        s.post("index/history", q -> {
            Store.User me = q.user();
            for (String num : csv(q.s("lollipopNums"))) {
                Store.User u = q.store.userByNum(num);
                if (u != null) q.store.recordView(me, u);
            }
            return true;
        });

        s.post("user/vipReChange", q -> {
            Store.User me = q.user();
            int vipId = q.i("vipId", 0);
            int payType = q.i("payType", 0);
            JsonObject plan = null;
            for (JsonElement e : q.store.config.getAsJsonObject("vip").getAsJsonArray("vipList")) {
                if (J.num(e.getAsJsonObject(), "vipId") == vipId) plan = e.getAsJsonObject();
            }
            if (plan == null) throw AppServer.refuse(40004, "会员套餐不存在");
            if (payType != 1 && payType != 2) throw AppServer.refuse(40001, "不支持的支付方式");
            String no = "VIP" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + q.store.randomHex(3);
            Store.Order o = new Store.Order(no, me, vipId, payType, J.str(plan, "amount"), q.s("clientIp"));
            q.store.orders.add(o);
            // The Alipay string carries no app id or signature, and the WeChat fields are empty
            // ids with random hex in nonce_str and sign. The real Alipay and WeChat Pay order
            // parameters are signed ones that the payment SDK checks, so unlike those, these can
            // never complete a payment here.
            String aliPay = payType == 1 ? String.join("&", Arrays.asList("method=alipay.trade.app.pay",
                    "out_trade_no=" + no, "total_amount=" + o.amount, "subject=VIP" + vipId)) : "";
            JsonObject wechat = payType == 2 ? J.o("appid", "", "mch_id", "", "nonce_str", q.store.randomHex(8),
                    "package", "Sign=WXPay", "prepay_id", "wx" + no, "sign", q.store.randomHex(16),
                    "timestamp", String.valueOf(Store.now() / 1000)) : null;
            return J.o("aliPay", aliPay, "wechatPay", wechat, "payOrderNo", no, "payType", payType);
        });

        s.get("user/payStatus", q -> {
            Store.User me = q.user();
            Store.Order o = q.store.order(q.s("payOrderNo"));
            if (o == null || o.user != me) throw AppServer.refuse(40004, "订单不存在");
            return J.o("payOrderNo", o.payOrderNo, "payStatus", o.paid ? 1 : 0);
        });
    }
}
