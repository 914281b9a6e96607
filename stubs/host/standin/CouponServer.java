/*
 * Stand-in for the third-party coupon service that WiGroupClient calls at the manifest's
 * "wigroup_base_url" (a test points that setting here): the retailers, one retailer's coupon
 * campaigns, and redeeming campaigns for a user, which answers a new code (wiCode) for exactly the
 * posted campaigns; also the retailer and campaign logos the answers link to. Every answer is
 * computed from the data file stubs/host/standin/coupons.json and the request; redemptions are
 * recorded for tests to read. Response code "-1" means success, as the app reads it.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class CouponServer {

    /** The shipped data file, relative to the project dir (the working directory under Maven). */
    public static final Path DATA = Paths.get("stubs", "host", "standin", "coupons.json");

    /** A redemption as the service granted it: the user, the campaigns it covers, its code. */
    public record Redemption(String userRef, List<Integer> campaignIds, String wiCode) {
    }

    private static final Pattern COUPONS = Pattern.compile("/retailers/(-?\\d+)/coupons");
    private static final Pattern REDEEM = Pattern.compile("/users/([^/]+)/redeem");
    private static final Pattern LOGO = Pattern.compile("/logos/(retailer|campaign)/(\\d+)\\.png");
    private static final String SUCCESS = "-1";
    private static final String REFUSED = "1";
    /** The id that stands for every campaign in a redemption (the list screen's "redeem all"). */
    private static final String ALL = "-1";

    private final JsonArray retailers;
    private final Set<Integer> withdrawn = new HashSet<>();
    private final List<Redemption> redemptions = new ArrayList<>();
    private long nextCode = 4820001;
    private final HttpServer server;

    public CouponServer(Path dataFile) throws IOException {
        retailers = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject().getAsJsonArray("retailers");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Redemption> redemptions() {
        return new ArrayList<>(redemptions);
    }

    /** The service stops offering this campaign: it is no longer listed, nor redeemed. */
    public synchronized void withdraw(int campaignId) {
        withdrawn.add(campaignId);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            byte[] reply;
            synchronized (this) {
                try {
                    reply = route(ex.getRequestMethod(), path, "http://" + ex.getRequestHeaders().getFirst("Host"), body);
                } catch (RuntimeException e) {
                    ex.sendResponseHeaders(400, -1);
                    return;
                }
            }
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", LOGO.matcher(path).matches() ? "image/png" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
        } finally {
            ex.close();
        }
    }

    /** The answer to this request; null when the service has no such thing. */
    private byte[] route(String method, String path, String base, byte[] body) {
        Matcher m;
        if (path.equals("/retailers") && method.equals("GET")) {
            return retailers(base);
        } else if ((m = COUPONS.matcher(path)).matches() && method.equals("GET")) {
            return coupons(Integer.parseInt(m.group(1)), base);
        } else if ((m = REDEEM.matcher(path)).matches() && method.equals("POST")) {
            return redeem(m.group(1), JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
        } else if ((m = LOGO.matcher(path)).matches() && find(m.group(1), Integer.parseInt(m.group(2))) != null) {
            return png(find(m.group(1), Integer.parseInt(m.group(2))).get("color").getAsString());
        }
        return null;
    }

    private byte[] retailers(String base) {
        JsonArray list = new JsonArray();
        for (JsonElement e : retailers) {
            JsonObject r = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.add("id", r.get("id"));
            out.add("name", r.get("name"));
            out.addProperty("logoUrl", base + "/logos/retailer/" + r.get("id").getAsInt() + ".png");
            list.add(out);
        }
        JsonObject answer = answer(SUCCESS);
        answer.add("retailers", list);
        return bytes(answer);
    }

    private byte[] coupons(int retailerId, String base) {
        JsonObject retailer = find("retailer", retailerId);
        if (retailer == null) {
            return bytes(answer(REFUSED));
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : retailer.getAsJsonArray("campaigns")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            if (withdrawn.contains(c.get("id").getAsInt())) {
                continue;
            }
            c.remove("color");
            c.addProperty("imageUrl", base + "/logos/campaign/" + c.get("id").getAsInt() + ".png");
            list.add(c);
        }
        JsonObject answer = answer(SUCCESS);
        answer.add("couponCampaigns", list);
        return bytes(answer);
    }

    /** Refuses a request that names no campaign, or one the service does not offer. */
    private byte[] redeem(String userRef, JsonObject request) {
        List<Integer> ids = new ArrayList<>();
        JsonArray posted = request.getAsJsonArray("couponCampaignIds");
        if (posted.size() == 1 && posted.get(0).getAsString().equals(ALL)) {
            for (JsonElement r : retailers) {
                for (JsonElement c : r.getAsJsonObject().getAsJsonArray("campaigns")) {
                    int id = c.getAsJsonObject().get("id").getAsInt();
                    if (!withdrawn.contains(id)) {
                        ids.add(id);
                    }
                }
            }
        } else {
            for (JsonElement e : posted) {
                ids.add(Integer.parseInt(e.getAsString()));
            }
        }
        if (ids.isEmpty() || !"COUPON".equals(request.get("campaignType").getAsString())) {
            return bytes(answer(REFUSED));
        }
        for (int id : ids) {
            if (find("campaign", id) == null) {
                return bytes(answer(REFUSED));
            }
        }
        String wiCode = String.valueOf(nextCode++);
        redemptions.add(new Redemption(userRef, ids, wiCode));
        JsonObject token = new JsonObject();
        token.addProperty("wiCode", wiCode);
        JsonObject answer = answer(SUCCESS);
        answer.add("token", token);
        return bytes(answer);
    }

    /** The retailer, or the campaign still offered, with this id; null when there is none. */
    private JsonObject find(String kind, int id) {
        for (JsonElement r : retailers) {
            JsonObject retailer = r.getAsJsonObject();
            if (kind.equals("retailer") && retailer.get("id").getAsInt() == id) {
                return retailer;
            }
            for (JsonElement c : retailer.getAsJsonArray("campaigns")) {
                if (kind.equals("campaign") && c.getAsJsonObject().get("id").getAsInt() == id && !withdrawn.contains(id)) {
                    return c.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject answer(String responseCode) {
        JsonObject answer = new JsonObject();
        answer.addProperty("responseCode", responseCode);
        return answer;
    }

    private static byte[] bytes(JsonObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] png(String color) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
