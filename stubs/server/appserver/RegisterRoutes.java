// Part of the app-server replacement (stubs/server), a stand-in for the app's own API server used by
// the tests and the launcher: the endpoints of register/netApi/RegisterApi.kt (config, sign-in by SMS
// code or WeChat code, binding, picker data, agreements, upload addresses, statistics batches).
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

final class RegisterRoutes {
    private RegisterRoutes() {
    }

    static void install(AppServer s) {
        s.get("config/index", q -> q.store.withHost(q.store.config));

        s.post("user/smsSend", q -> {
            String phone = q.s("phone");
            if (!phone.matches("1\\d{10}")) throw AppServer.refuse(40001, "手机号格式不正确");
            int type = q.i("type", 1);
            if (type == 2) {
                Store.User owner = q.store.userByMobile(phone);
                Store.User me = q.userOrNull();
                if (owner != null && owner != me) throw AppServer.refuse(40009, "该手机号已绑定其他账号");
            }
            q.store.sendSms(phone, type);
            return J.o("status", 1);
        });

        s.post("user/login", q -> {
            String mobile = q.s("mobile");
            if (!q.store.useSms(mobile, q.s("smsCode"))) throw AppServer.refuse(40002, "验证码错误或已失效");
            Store.User u = q.store.userByMobile(mobile);
            boolean isNew = u == null;
            if (isNew) u = q.store.createUser(mobile, "");
            return Views.registerData(q.store, u, q.store.issueToken(u), isNew);
        });

        s.post("user/wxLogin", q -> {
            String code = q.s("code");
            if (code.isEmpty()) throw AppServer.refuse(40001, "登录失败");
            // The code the app sends is taken as the account's WeChat id as it stands, so the same
            // user is found again only when the same code is sent. A real WeChat sign-in exchanges
            // the one-time code for a stable user id.
            Store.User u = q.store.userByWx(code);
            boolean isNew = u == null;
            if (isNew) u = q.store.createUser("", code);
            return Views.registerData(q.store, u, q.store.issueToken(u), isNew);
        });

        s.post("user/bindMobile", q -> {
            Store.User me = q.user();
            String mobile = q.s("mobile");
            Store.User owner = q.store.userByMobile(mobile);
            if (owner != null && owner != me) throw AppServer.refuse(40009, "该手机号已绑定其他账号");
            if (!q.store.useSms(mobile, q.s("smsCode"))) throw AppServer.refuse(40002, "验证码错误或已失效");
            me.mobile = mobile;
            return J.o("lollipopNum", me.lollipopNum);
        });

        s.post("user/bindWx", q -> {
            Store.User me = q.user();
            String code = q.s("code");
            if (code.isEmpty()) throw AppServer.refuse(40001, "绑定失败");
            Store.User owner = q.store.userByWx(code);
            if (owner != null && owner != me) throw AppServer.refuse(40009, "该微信已绑定其他账号");
            me.wxId = code;
            return J.o("status", 1);
        });

        s.get("system/getConfigInterest", q -> {
            int type = q.i("type", 1);
            if (type != 1 && type != 2) throw AppServer.refuse(40001, "参数错误");
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonElement e : type == 1 ? q.store.interests : q.store.jobs) {
                JsonObject c = e.getAsJsonObject();
                list.add(J.o("isselect", false, "id", J.num(c, "id"), "name", J.str(c, "name"), "pid", c.has("pid") ? c.get("pid") : new JsonArray()));
            }
            return J.o("interestList", list);
        });

        s.get("system/address", q -> J.o("addressList", q.store.regions.deepCopy()));

        s.get("system/getUserAgreement", q -> J.o("userAgreement", q.store.userAgreement));

        s.get("system/getPrivacyAgreement", q -> J.o("privacyAgreement", q.store.privacyAgreement));

        s.get("upload/index", q -> {
            Store.User me = q.user();
            int type = q.i("type", 1);
            if (type != 1 && type != 2) throw AppServer.refuse(40001, "参数错误");
            String ext = (type == 1 ? q.s("imageType") : q.s("videoType")).toLowerCase();
            if (!ext.matches("[a-z0-9]{1,5}")) ext = type == 1 ? "jpg" : "mp4";
            Store.Upload u = q.store.newUpload(me, type, ext);
            String fileUrl = u.fileUrl(q.host());
            return J.o("FileURL", fileUrl, "ImageId", type == 1 ? u.id : "",
                    "ImageURL", type == 1 ? fileUrl : "", "RequestId", q.store.randomHex(8),
                    "UploadAddress", q.host() + "/upload/" + u.id, "UploadAuth", q.store.randomHex(16),
                    "VideoId", type == 2 ? u.id : "");
        });

        s.post("buiredLog/set", q -> {
            JsonArray items;
            try {
                items = AppServer.GSON.fromJson(q.s("reportData"), JsonArray.class);
            } catch (JsonParseException e) {
                items = null;
            }
            if (items == null) throw AppServer.refuse(40001, "reportData 格式错误");
            Store.StatBatch batch = new Store.StatBatch(q.userOrNull());
            List<JsonObject> ids = new ArrayList<JsonObject>();
            for (JsonElement e : items) {
                if (!e.isJsonObject() || !e.getAsJsonObject().has("report_id")) continue;
                JsonObject o = e.getAsJsonObject();
                int id = J.num(o, "report_id");
                JsonElement data = o.get("report_data");
                String text = data == null || data.isJsonNull() ? "" : data.isJsonPrimitive() ? data.getAsString() : data.toString();
                batch.items.add(new Store.StatItem(id, text));
                ids.add(J.o("reportId", id));
            }
            q.store.statBatches.add(batch);
            return J.o("ids", ids);
        });
    }
}
