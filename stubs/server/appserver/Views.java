// Part of the app-server replacement (stubs/server), a stand-in for the app's own API server used by
// the tests and the launcher: turns stored users, posts and comments into the JSON shapes of the app's
// entity classes (acommon/entity/**), field names exactly as the Kotlin properties.
package appserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

final class Views {
    private Views() {
    }

    static int age(String bday) {
        String[] p = bday.split("-");
        if (p.length < 3) return 0;
        try {
            LocalDate b = LocalDate.of(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
            return Math.max(0, java.time.Period.between(b, LocalDate.now()).getYears());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String height(Store.User u) {
        return u.height.isEmpty() ? "" : u.height + "cm";
    }

    static String weight(Store.User u) {
        return u.weight.isEmpty() ? "" : u.weight + "kg";
    }

    static String profession(Store s, Store.User u) {
        return u.professionId == 0 ? "" : s.choiceName(s.jobs, u.professionId);
    }

    /** [{id, name}] for the user's interest ids (UserDataInterestItemData / FriendHomeIndexInterest). */
    static List<JsonObject> interestArr(Store s, Store.User u) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (String id : u.interestIds.split(",")) {
            try {
                int n = Integer.parseInt(id.trim());
                String name = s.choiceName(s.interests, n);
                if (!name.isEmpty()) out.add(J.o("id", n, "name", name));
            } catch (NumberFormatException ignored) {
                // empty or foreign id
            }
        }
        return out;
    }

    /** HomeIndexImgList for each photo. */
    static List<JsonObject> homeImgs(Store.User u) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Store.HomeImg h : u.homeImgs) out.add(J.o("homeImg", h.url, "defult", h.main, "status", h.status, "id", h.id));
        return out;
    }

    /** UserData. */
    static JsonObject userData(Store s, Store.User u) {
        String[] r = s.regionNames(u.provincesId, u.citiesId, u.areasId);
        return J.o("age", age(u.bday), "areasId", u.areasId, "avatar", u.effectiveAvatar(), "bday", u.bday,
                "citiesId", u.citiesId, "height", height(u), "interestId", u.interestIds,
                "interestArr", interestArr(s, u), "homeImg", homeImgs(u), "lollipopNum", u.lollipopNum,
                "profession", profession(s, u), "provincesId", u.provincesId, "province", r[0], "city", r[1],
                "area", r[2], "constellation", u.constellation, "sex", u.sex, "signature", u.signature,
                "username", u.username, "weight", weight(u), "vipEndTime", u.vipEndTime, "vipCover", "",
                "healthImgUrl", u.healthImgUrl, "mobile", u.mobile, "isMobile", u.mobile.isEmpty() ? 0 : 1,
                "isBindWx", u.wxId.isEmpty() ? 0 : 1);
    }

    /** RegisterData. */
    static JsonObject registerData(Store s, Store.User u, String token, boolean isNew) {
        return J.o("is_new", isNew ? 1 : 0, "isUserInformation", u.profileComplete() ? 1 : 2, "token", token,
                "userData", userData(s, u));
    }

    /** HomeAdapterData: a recommendation card. */
    static JsonObject homeCard(Store s, Store.User c, Store.User me, int showDialogType) {
        String[] r = s.regionNames(c.provincesId, c.citiesId, c.areasId);
        Store.HomeImg main = c.mainImg();
        return J.o("avatar", c.effectiveAvatar(), "coverImg", main == null ? c.effectiveAvatar() : main.url,
                "height", height(c), "lollipopNum", c.lollipopNum, "profession", profession(s, c),
                "signature", c.signature, "status", 0, "username", c.username, "weight", weight(c),
                "province", r[0], "city", r[1], "area", r[2], "vipMark", "", "age", age(c.bday),
                "interestArr", interestArr(s, c), "isLikeMe", s.likes(c, me) ? 1 : 0, "showDialogType", showDialogType);
    }

    /** FriendLikeListItemData: a row of the friends or likes-me list. */
    static JsonObject friendLikeItem(Store s, Store.User u, long createdAt, boolean unread) {
        return J.o("age", age(u.bday), "avatar", u.effectiveAvatar(), "createdAt", createdAt, "height", height(u),
                "lollipopNum", u.lollipopNum, "nickName", u.username, "profession", profession(s, u),
                "signature", u.signature, "username", u.username, "weight", weight(u), "isShowRedDot", unread ? 2 : 1);
    }

    /** FriendHomeIndexHeadData: the head of a user's home page. */
    static JsonObject headData(Store s, Store.User u, Store.User viewer) {
        String[] r = s.regionNames(u.provincesId, u.citiesId, u.areasId);
        return J.o("avatar", u.effectiveAvatar(), "healthImgUrl", u.healthImgUrl,
                "healthDes", u.healthImgUrl.isEmpty() ? "" : "已上传健康证明", "height", height(u),
                "interestArr", interestArr(s, u), "isVip", u.isVip() ? 1 : 0, "vipCover", "",
                "lollipopNum", u.lollipopNum, "profession", profession(s, u), "signature", u.signature,
                "age", age(u.bday), "constellation", u.constellation, "province", r[0], "city", r[1], "area", r[2],
                "username", u.username, "weight", weight(u), "homeImg", homeImgs(u),
                "likeStatus", viewer != null && s.likes(viewer, u) ? 1 : 0);
    }

    /** TopicListItemData. */
    static JsonObject topic(Store.Topic t) {
        return J.o("topicId", t.id, "topicName", t.name, "isSelected", false);
    }

    /** DynamicHotListItemData for a post as the viewer sees it. */
    static JsonObject post(Store s, Store.Post p, Store.User viewer) {
        Store.User u = p.user;
        List<JsonObject> images = new ArrayList<JsonObject>();
        for (int i = 0; i < p.images.size(); i++) {
            Store.Media m = p.images.get(i);
            images.add(J.o("imgUrl", m.url, "width", m.width, "height", m.height, "index", i));
        }
        List<JsonObject> topics = new ArrayList<JsonObject>();
        for (Store.Topic t : p.topics) topics.add(topic(t));
        return J.o("age", age(u.bday), "avatar", u.effectiveAvatar(), "commentNum", s.commentCount(p),
                "content", p.content, "giveNum", p.givers.size(), "height", height(u), "images", images,
                "isGive", viewer != null && p.givers.contains(viewer.id) ? 1 : 0, "lollipopNum", u.lollipopNum,
                "profession", profession(s, u), "shareNum", p.shareNum, "signature", u.signature, "type", p.type,
                "coverUrl", p.coverUrl, "likeStatus", viewer != null && s.likes(viewer, u) ? 1 : 0,
                "videoWidth", p.videoWidth, "videoHeight", p.videoHeight, "userPublishId", p.id,
                "username", u.username, "videoId", p.videoId, "createdAt", p.createdAt, "status", p.status,
                "isShowReviewStatus", 0, "adType", 0, "adData", null, "position", "", "topicList", topics);
    }

    /** An ad row of the hot feed (adType 1), from feed_ad.json. */
    static JsonObject adRow(Store s, int position) {
        JsonObject ad = s.withHost(s.feedAd.getAsJsonObject("adData"));
        return J.o("age", 0, "avatar", "", "commentNum", 0, "content", "", "giveNum", 0, "height", "",
                "images", new ArrayList<Object>(), "isGive", 0, "lollipopNum", "", "profession", "", "shareNum", 0,
                "signature", "", "type", 0, "coverUrl", "", "likeStatus", 0, "videoWidth", 0, "videoHeight", 0,
                "userPublishId", 0, "username", "", "videoId", "", "createdAt", Store.now(), "status", 1,
                "isShowReviewStatus", 0, "adType", 1, "adData", ad, "position", String.valueOf(position),
                "topicList", new ArrayList<Object>());
    }

    /** Sub / MoreInformationData: a reply. */
    static JsonObject reply(Store.Comment c, Store.User viewer) {
        return J.o("avatar", c.user.effectiveAvatar(), "commentGiveNum", c.likers.size(),
                "commentGiveStatus", viewer != null && c.likers.contains(viewer.id) ? 1 : 0, "commentId", c.id,
                "content", c.content, "createdAt", String.valueOf(c.createdAt), "findAvatar", c.target.effectiveAvatar(),
                "findLollipopNum", c.target.lollipopNum, "findUsername", c.target.username, "level", 2,
                "lollipopNum", c.user.lollipopNum, "type", 2, "userPublishId", c.post.id, "username", c.user.username);
    }

    /** CommendAndRemindMeItemData: a comment or reply addressed to its target. */
    static JsonObject remind(Store.Comment c) {
        Store.Post p = c.post;
        String image = !p.images.isEmpty() ? p.images.get(0).url : p.coverUrl;
        return J.o("avatar", c.user.effectiveAvatar(), "commentId", c.id, "content", c.content, "createdAt", c.createdAt,
                "level", c.parentId == 0 ? 1 : 2, "type", c.parentId == 0 ? 1 : 2, "username", c.user.username,
                "commendName", c.target.username, "image", image, "userPublishId", p.id, "isRead", c.read ? 1 : 0);
    }

    /** BrowsingHistoryItemData. */
    static JsonObject historyItem(Store s, Store.User u, long viewedAt) {
        return J.o("age", age(u.bday), "avatar", u.effectiveAvatar(), "createdAt", viewedAt, "height", height(u),
                "lollipopNum", u.lollipopNum, "profession", profession(s, u), "signature", u.signature,
                "username", u.username, "weight", weight(u));
    }
}
