/*
 * Stand-in server state, part of the app's own servers (stand-in for the game catalogue, event, notice, organization
 * and upload servers): games, event banners and who applied to them, official accounts' notices, the organization
 * chart and the uploaded files. Held by State (State.app) and used under its lock; seeded from standin-data.json.
 */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AppData {
    static final class Event {
        JSONObject banner;
        String couponPrefix;
        /** Applicant key (a cn, or a page visitor's cookie) to the application, in the order they came. */
        final Map<String, Application> applications = new LinkedHashMap<String, Application>();
        final List<String> shares = new ArrayList<String>();
    }

    static final class Application {
        String couponId;
        boolean couponHandedOut;
    }

    static final class Notice {
        String content;
        int contentType;
        String openDate;
    }

    static final class Upload {
        String contentType;
        byte[] bytes;
    }

    /** 127.0.0.1:port, for the URLs the server hands out. */
    final String host;
    /** The catalogue as the game server lists it (H1 "game" entries). */
    final JSONArray games;
    final Map<Integer, Event> events = new LinkedHashMap<Integer, Event>();
    /** accountCode to its notices, oldest first. */
    final Map<String, List<Notice>> notices = new LinkedHashMap<String, List<Notice>>();
    /** The top departments (H6 "restRoot" form, users without their profile images). */
    final JSONArray organization;
    /** Path (/files/...) to an uploaded file. */
    final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
    private int nextUpload = 1;
    private int nextCoupon = 1;

    private AppData(String host, JSONObject seed) throws JSONException {
        this.host = host;
        games = seed.optJSONArray("games") == null ? new JSONArray() : seed.getJSONArray("games");
        JSONArray banners = seed.optJSONArray("eventBanners");
        for (int i = 0; banners != null && i < banners.length(); i++) {
            Event event = new Event();
            event.banner = banners.getJSONObject(i);
            event.couponPrefix = (String) event.banner.remove("couponPrefix");
            events.put(event.banner.getInt("cmsSeq"), event);
        }
        JSONObject official = seed.optJSONObject("officialNotices");
        for (String code : official == null ? new ArrayList<String>() : names(official)) {
            List<Notice> list = new ArrayList<Notice>();
            JSONArray a = official.getJSONArray(code);
            for (int i = 0; i < a.length(); i++) {
                JSONObject n = a.getJSONObject(i);
                Notice notice = new Notice();
                notice.content = n.getString("content");
                notice.contentType = n.getInt("contentType");
                notice.openDate = n.getString("openDate");
                list.add(notice);
            }
            notices.put(code, list);
        }
        organization = seed.optJSONArray("organization") == null ? new JSONArray() : seed.getJSONArray("organization");
    }

    static AppData load(JSONObject seed, String host) throws JSONException {
        return new AppData(host, seed);
    }

    /** The cns of everybody in the organization chart. */
    Set<String> employeeCns() throws JSONException {
        Set<String> cns = new LinkedHashSet<String>();
        collectCns(organization, cns);
        return cns;
    }

    private static void collectCns(JSONArray depts, Set<String> cns) throws JSONException {
        for (int i = 0; i < depts.length(); i++) {
            JSONObject dept = depts.getJSONObject(i);
            JSONArray users = dept.optJSONArray("orgDeptUsers");
            for (int j = 0; users != null && j < users.length(); j++) {
                String cn = users.getJSONObject(j).optString("orgUserZalvovanCN");
                if (!cn.isEmpty()) {
                    cns.add(cn);
                }
            }
            if (dept.optJSONArray("orgSubDepts") != null) {
                collectCns(dept.getJSONArray("orgSubDepts"), cns);
            }
        }
    }

    /** The published notices (openDate not in the future) of the account, oldest first. */
    List<Notice> publishedNotices(String accountCode) {
        List<Notice> published = new ArrayList<Notice>();
        List<Notice> all = notices.get(accountCode);
        String now = State.now();
        for (int i = 0; all != null && i < all.size(); i++) {
            if (all.get(i).openDate.compareTo(now) <= 0) {
                published.add(all.get(i));
            }
        }
        return published;
    }

    String newCoupon(Event event) {
        return String.format("%s-%04d", event.couponPrefix, nextCoupon++);
    }

    /** Stores a file under /files/<n>/<name>; gives that path. */
    String store(String name, String contentType, byte[] bytes) {
        Upload upload = new Upload();
        upload.contentType = contentType;
        upload.bytes = bytes;
        String path = "/files/" + (nextUpload++) + "/" + name;
        uploads.put(path, upload);
        return path;
    }

    /** Adds a file next to an earlier one (e.g. its thumbnail); gives its path. */
    String storeBeside(String path, String name, String contentType, byte[] bytes) {
        Upload upload = new Upload();
        upload.contentType = contentType;
        upload.bytes = bytes;
        String beside = path.substring(0, path.lastIndexOf('/') + 1) + name;
        uploads.put(beside, upload);
        return beside;
    }

    private static List<String> names(JSONObject json) {
        List<String> list = new ArrayList<String>();
        for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }
}
