/*
 * Stand-in server, the web pages the app's WebViews load (stand-in for the game center and event web servers;
 * server.md section 2, W1-W7): plain HTML built from the server's state, carrying the links the app intercepts
 * (<gameCode>://install|start, <CN>://userHome, ://talk, ://addFriend, ://addOfficialBuddy, eventseq://,
 * eventrequest://, eventconfirm://, couponcopy://, netmarblelink://, facebooklink:// ...).
 */
package standin.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Call;

final class WebPages {
    /** The app takes the cn of a ://talk link from the text before "," with this prefix removed. */
    private static final String TALK_LINK_PREFIX = "http://gamecenter.ali.zalvovan.net/friend/list/";
    /** The app opens its FAQ screen for this link. */
    private static final String FAQ_LINK = "https://helpcs.zalvovan.net/ena/faq/faq.asp";

    private final State state;

    WebPages(State state) {
        this.state = state;
    }

    EmaApi.Reply page(Call call, Map<String, String> q, Map<String, String> cookies) throws Exception {
        // The app builds some page URLs by string replacement, which may leave "//" in the path.
        String path = call.path.replaceAll("/{2,}", "/");
        if (path.startsWith("/web/game/view/")) {
            return html("Game", gamePage(path.substring("/web/game/view/".length()), q, cookies));
        } else if (path.equals("/web/game/list/") || path.equals("/web/game/list")) {
            StringBuilder sb = new StringBuilder("<ul>");
            for (int i = 0; i < state.app.games.length(); i++) {
                JSONObject g = state.app.games.getJSONObject(i);
                sb.append("<li>").append(link("http://" + state.app.host + "/web/game/view/" + g.getString("gameCd"), g.getString("gameName"))).append("</li>");
            }
            return html("Games", sb.append("</ul>").toString());
        } else if (path.equals("/web/event/mine")) {
            return visitorPage("My events", myEvents(cookies), cookies);
        } else if (path.startsWith("/web/event/")) {
            return visitorPage("Event", eventPage(path.substring("/web/event/".length()), cookies), cookies);
        } else if (path.startsWith("/web/cs/")) {
            StringBuilder sb = new StringBuilder("<p>Write to us; we answer by e-mail.</p><dl>");
            for (Map.Entry<String, String> e : q.entrySet()) {
                sb.append("<dt>").append(escape(e.getKey())).append("</dt><dd>").append(escape(e.getValue())).append("</dd>");
            }
            sb.append("</dl><form method=\"get\"><textarea name=\"question\"></textarea><button>Send</button></form>");
            return html(path.equals("/web/cs/faq") ? "FAQ" : "Customer service", sb.toString());
        } else if (path.startsWith("/web/terms/") || path.startsWith("/web/policy/")) {
            String country = path.substring(path.lastIndexOf('/') + 1);
            String what = path.startsWith("/web/terms/") ? "Terms of service" : "Privacy policy";
            return html(what + " (" + escape(country) + ")", "<p>" + what + " of the EMA app for " + escape(country) + ".</p>");
        } else if (path.equals("/web/withdrawal/form")) {
            String host = "http://" + state.app.host;
            // Submitted with the account's e-mail id: the account is deleted, then the completion page follows.
            State.User leaving = call.method.equals("POST") ? state.userByUserId(String.valueOf(q.get("account"))) : null;
            if (leaving != null) {
                state.deleteUser(leaving.cn);
                EmaApi.Reply r = html("Leave EMA", "");
                r.status = 303;
                r.headers.put("Location", host + "/web/withdrawal/complete");
                return r;
            }
            return html("Leave EMA", (call.method.equals("POST") ? "<p>No such account.</p>" : "<p>Your games: "
                    + escape(String.valueOf(q.get("gameList"))) + "</p>")
                    + "<form method=\"post\" action=\"/web/withdrawal/form\"><p>Your e-mail id: <input name=\"account\">"
                    + " <button>Leave</button></p></form><p>" + link(host + "/web/withdrawal/cancel", "Cancel") + " "
                    + link(host + "/web/cs/consult", "Ask us") + "</p>");
        } else if (path.startsWith("/web/withdrawal/")) {
            return html("Leave EMA", "<p>Done.</p>");
        } else if (path.equals("/web/guide")) {
            return html("Welcome to EMA", "<p>Chat with your buddies and colleagues, and find games and events.</p><p>"
                    + link(state.appGameCode + "://close", "Close") + "</p>");
        } else if (path.equals("/web/patch") || path.equals("/web/install")) {
            return html("EMA", "<p>Get the newest EMA from your app store.</p>");
        }
        throw new ApiError(404, 404, "no such page: " + path);
    }

    /** W1: the game, install or start, its official account, its events and the buddies who play it. */
    private String gamePage(String gameCode, Map<String, String> q, Map<String, String> cookies) throws Exception {
        JSONObject game = null;
        for (int i = 0; i < state.app.games.length(); i++) {
            if (state.app.games.getJSONObject(i).getString("gameCd").equals(gameCode)) {
                game = state.app.games.getJSONObject(i);
            }
        }
        if (game == null) {
            throw new ApiError(404, 404, "no such game: " + gameCode);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<h1>").append(escape(game.getString("gameName"))).append("</h1><img src=\"")
                .append(escape(game.optString("thumbnailUrl"))).append("\"><p>").append(escape(game.optString("description"))).append("</p><p>");
        // ZalvovanApps = "code,versionName|code,versionName": the installed games.
        boolean installed = false;
        for (String app : decode(cookies.get("ZalvovanApps")).split("\\|")) {
            installed |= app.split(",")[0].equals(gameCode);
        }
        sb.append(installed ? link(gameCode + "://start", "Play") : link(gameCode + "://install", "Install"));
        if (state.officialAccounts.containsKey(gameCode)) {
            // AccountCode = "g1|g2": the official accounts the user has added.
            boolean added = Arrays.asList(decode(cookies.get("AccountCode")).split("\\|")).contains(gameCode);
            sb.append(" ").append(added ? link(gameCode + "://deleteOfficialBuddy", "Remove the official account")
                    : link(gameCode + "://addOfficialBuddy", "Add the official account"));
        }
        sb.append("</p><ul>");
        for (AppData.Event e : state.app.events.values()) {
            if (e.banner.optString("gameCd").equals(gameCode)) {
                sb.append("<li>").append(link("eventseq://" + e.banner.getInt("cmsSeq"), "Event " + e.banner.getInt("cmsSeq"))).append("</li>");
            }
        }
        sb.append("</ul><p>").append(escape(String.valueOf(q.containsKey("buddyCount") ? q.get("buddyCount") : "0")))
                .append(" buddies play it.</p><ul>");
        if (q.containsKey("cn")) {
            for (String cn : q.get("cn").split(",")) {
                State.User u = state.user(cn);
                if (u != null) {
                    sb.append("<li>").append(link(u.cn + "://userHome", u.nickname)).append(" ")
                            .append(link(TALK_LINK_PREFIX + u.cn + "," + gameCode + "://talk", "Talk")).append(" ")
                            .append(link("http://" + state.app.host + "/web/game/friend/" + u.cn + "," + gameCode + "://addFriend", "Add"))
                            .append("</li>");
                }
            }
        }
        sb.append("</ul><p>").append(link(gameCode + "://friendList", "Buddies")).append(" ").append(link(FAQ_LINK, "FAQ")).append("</p>");
        return sb.toString();
    }

    /** W2: one event (by cmsSeq) with apply, confirm, share and game links; or the events of a game (by its code). */
    private String eventPage(String seqOrGame, Map<String, String> cookies) throws Exception {
        AppData.Event event = null;
        if (seqOrGame.matches("[0-9]+")) {
            event = state.app.events.get(Integer.parseInt(seqOrGame));
        }
        StringBuilder sb = new StringBuilder();
        if (event == null) {
            sb.append("<ul>");
            for (AppData.Event e : state.app.events.values()) {
                if (e.banner.optString("gameCd").equals(seqOrGame)) {
                    sb.append("<li>").append(link("eventseq://" + e.banner.getInt("cmsSeq"), e.banner.optString("title"))).append("</li>");
                }
            }
            return sb.append("</ul>").toString();
        }
        JSONObject b = event.banner;
        int seq = b.getInt("cmsSeq");
        String gameCode = b.optString("gameCd");
        sb.append("<h1>").append(escape(b.optString("title"))).append("</h1><img src=\"").append(escape(b.optString("img1Url")))
                .append("\"><p>").append(escape(b.optString("description"))).append("</p><p>")
                .append(link("eventrequest://" + seq, "Join")).append(" ").append(link("eventconfirm://" + seq, "My coupon")).append(" ")
                .append(link(gameCode + "://install", "Install")).append(" ").append(link(gameCode + "://start", "Play")).append("</p>");
        AppData.Application mine = event.applications.get(EmaApi.applicant(state, cookies));
        if (mine != null && mine.couponHandedOut) {
            sb.append("<p>").append(link("couponcopy://" + mine.couponId, "Copy coupon " + mine.couponId)).append("</p>");
        }
        sb.append("<p>")
                // metadata "<cmsSeq>/<button title>" with a linktype makes the shared talk an event card.
                .append(link("netmarblelink://send?appname=" + encode(gameCode) + "&message=" + encode(b.optString("title"))
                        + "&metadata=" + encode(seq + "/Join") + "&linktype=event&imageurl=" + encode(b.optString("img1Url")), "Share on EMA"))
                .append(" ")
                .append(link("facebooklink://share?title=" + encode(b.optString("title")) + "&message=" + encode(b.optString("description")), "Share on Facebook"))
                .append(" (shared ").append(event.shares.size()).append(" times)</p>");
        return sb.toString();
    }

    /** W3: the events the visitor applied to, with the coupons handed out. */
    private String myEvents(Map<String, String> cookies) throws JSONException {
        String applicant = EmaApi.applicant(state, cookies);
        StringBuilder sb = new StringBuilder("<ul>");
        for (AppData.Event e : state.app.events.values()) {
            AppData.Application a = applicant == null ? null : e.applications.get(applicant);
            if (a != null) {
                sb.append("<li>").append(link("eventseq://" + e.banner.getInt("cmsSeq"), e.banner.optString("title")));
                if (a.couponHandedOut) {
                    sb.append(" ").append(link("couponcopy://" + a.couponId, a.couponId));
                }
                sb.append("</li>");
            }
        }
        return sb.append("</ul>").toString();
    }

    /** An event page; a visitor without the visitor cookie gets one, so the app's apply call can name them. */
    private static EmaApi.Reply visitorPage(String title, String body, Map<String, String> cookies) {
        EmaApi.Reply r = html(title, body);
        if (!cookies.containsKey(EmaApi.VISITOR_COOKIE)) {
            r.headers.put("Set-Cookie", EmaApi.VISITOR_COOKIE + "=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
        }
        return r;
    }

    private static EmaApi.Reply html(String title, String body) {
        return EmaApi.Reply.text("text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + escape(title) + "</title></head><body>" + body + "</body></html>");
    }

    private static String link(String href, String text) {
        return "<a href=\"" + escape(href) + "\">" + escape(text) + "</a>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String encode(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String decode(String cookie) throws UnsupportedEncodingException {
        return cookie == null ? "" : URLDecoder.decode(cookie, "UTF-8");
    }
}
