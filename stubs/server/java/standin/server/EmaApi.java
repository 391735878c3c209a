/*
 * Stand-in server, the app's own plain calls (stand-in for the game catalogue, event, employee, upload and file
 * servers; server.md H1, H2, H5, H21, H22, H23) and the pages its WebViews load (W1-W7, in WebPages). Replies are
 * plain JSON, files or HTML, not encrypted, and need no session.
 */
package standin.server;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Call;

final class EmaApi {
    /** First path segments served here. */
    static final Set<String> AREAS = new HashSet<String>(Arrays.asList("game", "ema", "web", "img", "files"));
    /** The cookie the event pages give a visitor who has none; event applications are kept under it. */
    static final String VISITOR_COOKIE = "EventVisitor";

    /** A whole reply. */
    static final class Reply {
        int status = 200;
        String contentType;
        byte[] bytes;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        static Reply json(Object json) {
            return text("application/json; charset=UTF-8", json.toString());
        }

        static Reply text(String contentType, String text) {
            Reply r = new Reply();
            r.contentType = contentType;
            r.bytes = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    private final State state;
    private final WebPages pages;

    EmaApi(State state) {
        this.state = state;
        this.pages = new WebPages(state);
    }

    Reply handle(Call call) throws Exception {
        String route = call.method + " " + call.path;
        if (route.equals("GET /game/list")) {
            return Reply.json(new JSONObject().put("list", new JSONArray().put(new JSONObject().put("game", state.app.games))));
        } else if (route.equals("GET /ema/event/games")) {
            JSONArray banners = new JSONArray();
            for (AppData.Event e : state.app.events.values()) {
                banners.put(e.banner);
            }
            return Reply.json(new JSONObject().put("list", new JSONArray().put(new JSONObject().put("mobileCms", banners))));
        } else if (route.equals("POST /ema/employee/check")) {
            String cn = form(call.rawQuery).get("cn");
            boolean employee = cn != null && state.app.employeeCns().contains(cn.toUpperCase(java.util.Locale.ROOT));
            return Reply.json(employee ? new JSONObject().put("success", 0)
                    : new JSONObject().put("success", 1).put("message", "not an employee"));
        } else if (route.equals("POST /ema/upload")) {
            return upload(call);
        } else if (route.equals("POST /ema/event/join")) {
            return Reply.json(new JSONObject().put("mobileCmsJoin", join(form(call.body), cookies(call))));
        } else if (call.method.equals("GET") && call.path.startsWith("/files/")) {
            AppData.Upload file = state.app.uploads.get(call.path);
            if (file == null) {
                throw new ApiError(404, 404, "no such file: " + call.path);
            }
            Reply r = new Reply();
            r.contentType = file.contentType;
            r.bytes = file.bytes;
            return r;
        } else if (call.method.equals("GET") && call.path.startsWith("/img/") && call.path.endsWith(".png")) {
            Reply r = new Reply();
            r.contentType = "image/png";
            r.bytes = picture(call.path);
            return r;
        } else if (call.method.equals("GET") && call.path.startsWith("/web/")) {
            return pages.page(call, form(call.rawQuery), cookies(call));
        } else if (route.equals("POST /web/withdrawal/form")) {
            return pages.page(call, form(call.body), cookies(call));
        }
        throw new ApiError(404, 404, "not found: " + route);
    }

    /**
     * H21: multipart parts userFile (the picture), thumbWidth and thumbHeight. Stores the picture and a thumbnail of that
     * size; answers a JSON array of one entry with their URLs.
     */
    private Reply upload(Call call) throws ApiError, IOException, JSONException {
        String type = call.headers.getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw new ApiError(400, 400, "not multipart/form-data");
        }
        String boundary = type.substring(at + "boundary=".length()).trim();
        // ISO-8859-1 keeps every byte as one char, so binary parts come back unchanged.
        String body = new String(call.bytes, StandardCharsets.ISO_8859_1);
        if (!body.startsWith("\r\n")) {
            body = "\r\n" + body;
        }
        String fileName = null;
        byte[] file = null;
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (String part : body.split("\r\n--" + java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || end < 0) {
                continue;
            }
            String head = part.substring(0, end);
            String content = part.substring(end + 4);
            String name = attribute(head, "name");
            if ("userFile".equals(name)) {
                fileName = attribute(head, "filename");
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name != null) {
                fields.put(name, content.trim());
            }
        }
        if (file == null || fileName == null || !fileName.matches("[A-Za-z0-9_.-]+\\.(png|jpg)")) {
            throw new ApiError(400, 400, "no userFile part with a .png or .jpg name");
        }
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(file));
        if (picture == null) {
            throw new ApiError(400, 400, "userFile is not a picture");
        }
        int width = Integer.parseInt(fields.get("thumbWidth"));
        int height = Integer.parseInt(fields.get("thumbHeight"));
        if (width <= 0 || height <= 0) {
            throw new ApiError(400, 400, "bad thumbnail size " + width + "x" + height);
        }
        BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = thumb.createGraphics();
        g.drawImage(picture, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream thumbBytes = new ByteArrayOutputStream();
        ImageIO.write(thumb, "png", thumbBytes);

        String contentType = fileName.endsWith(".png") ? "image/png" : "image/jpeg";
        String path = state.app.store(fileName, contentType, file);
        String base = fileName.substring(0, fileName.lastIndexOf('.'));
        String thumbPath = state.app.storeBeside(path, base + "_t.png", "image/png", thumbBytes.toByteArray());
        JSONObject result = new JSONObject().put("url", "http://" + state.app.host + path)
                .put("thumbnail_url", "http://" + state.app.host + thumbPath).put("name", fileName)
                .put("size", file.length).put("width", String.valueOf(width)).put("height", String.valueOf(height));
        return Reply.json(new JSONArray().put(result));
    }

    /**
     * H23. Apply and confirm send the same fields (joinLogTypeCd JOIN); apply carries the page's cookies, confirm none.
     * Apply records the applicant (the signed-in user of a SessionId cookie, else the page visitor) with a new coupon,
     * once. Confirm hands out the coupon of the earliest application not yet confirmed, so each coupon goes out once.
     * SHARE only records the share.
     */
    private JSONObject join(Map<String, String> f, Map<String, String> cookies) throws JSONException {
        AppData.Event event = null;
        try {
            event = state.app.events.get(Integer.parseInt(f.get("cmsSeq")));
        } catch (NumberFormatException e) {
            // no such event
        }
        if (event == null || !"13".equals(f.get("menuSeq")) || !"APPLY".equals(f.get("joinTypeCd"))) {
            return new JSONObject().put("result", false).put("resultMessage", "JOIN_FAIL");
        }
        String logType = f.get("joinLogTypeCd");
        if ("SHARE".equals(logType)) {
            event.shares.add(f.get("joinInfo"));
            return new JSONObject().put("result", true).put("resultMessage", "SUCCESS");
        } else if (!"JOIN".equals(logType)) {
            return new JSONObject().put("result", false).put("resultMessage", "JOIN_FAIL");
        }
        if (cookies.isEmpty()) {
            for (AppData.Application a : event.applications.values()) {
                if (!a.couponHandedOut) {
                    a.couponHandedOut = true;
                    return new JSONObject().put("result", true).put("resultMessage", "SUCCESS").put("couponId", a.couponId);
                }
            }
            return new JSONObject().put("result", true).put("resultMessage", "SUCCESS").put("couponId", "");
        }
        String applicant = applicant(state, cookies);
        if (applicant == null) {
            return new JSONObject().put("result", false).put("resultMessage", "NOT_LOGIN");
        }
        if (event.applications.containsKey(applicant)) {
            return new JSONObject().put("result", false).put("resultMessage", "ALREADY_JOIN");
        }
        AppData.Application a = new AppData.Application();
        a.couponId = state.app.newCoupon(event);
        event.applications.put(applicant, a);
        return new JSONObject().put("result", true).put("resultMessage", "SUCCESS");
    }

    /** Who the cookies name: the signed-in user of a SessionId, else the event page visitor; null for neither. */
    static String applicant(State state, Map<String, String> cookies) {
        String cn = cookies.containsKey("SessionId") ? state.sessions.get(cookies.get("SessionId")) : null;
        return cn != null ? cn : cookies.get(VISITOR_COOKIE);
    }

    /** A 64x64 picture of one colour picked by the path, for the seeded image URLs. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(path.hashCode() & 0xffffff));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Every cookie of the request, by name. */
    private static Map<String, String> cookies(Call call) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        List<String> headers = call.headers.get("Cookie");
        for (int i = 0; headers != null && i < headers.size(); i++) {
            for (String cookie : headers.get(i).split(";")) {
                int eq = cookie.indexOf('=');
                if (eq > 0) {
                    map.put(cookie.substring(0, eq).trim(), cookie.substring(eq + 1).trim());
                }
            }
        }
        return map;
    }

    /** URL-encoded "a=1&b=2" (a query or a form body) to a map. */
    static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    /** name="value" (or name=value) out of a part's Content-Disposition header. */
    private static String attribute(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"?([^\";\r\n]*)\"?").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
