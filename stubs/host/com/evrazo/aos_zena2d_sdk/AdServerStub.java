/*
 * Stand-in for the ad server, for the tests and the example: the JDK's HttpServer on 127.0.0.1 and
 * a free port. It answers the six paths of Config from the settings and campaigns that its caller
 * adds, serves the creative files, and records every request it was sent.
 */
package com.evrazo.aos_zena2d_sdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdServerStub {

    /** One request as it arrived: its path and, for a POST, its JSON body. */
    public static final class Received {
        public final String path;
        public final JSONObject body;

        Received(String path, JSONObject body) {
            this.path = path;
            this.body = body;
        }
    }

    private static final class Campaign {
        String campUrl;
        String reward;
        int rewards;
        boolean eth;
        List<String> matNames;
    }

    private final HttpServer server;
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<Integer, Campaign> campaigns = new HashMap<>();
    private final Map<String, Campaign> bids = new HashMap<>();
    private final Set<String> requested = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> errors = new HashMap<>();
    private final List<Received> received = new ArrayList<>();
    private int bidCount = 0;

    public AdServerStub() throws IOException {
        settings.put("Coordinate accuracy", Config.INTEGER);
        settings.put("Banner rolling time", "60");
        settings.put("Maximum cache size", "256");
        settings.put("Number of ad re-requests", "5");

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setting(String key, String value) {
        settings.put(key, value);
    }

    /** Every bid for product gets this campaign. */
    public synchronized void addCampaign(int product, String campUrl, String reward, int rewards, boolean eth, String... matNames) {
        Campaign campaign = new Campaign();
        campaign.campUrl = campUrl;
        campaign.reward = reward;
        campaign.rewards = rewards;
        campaign.eth = eth;
        campaign.matNames = Arrays.asList(matNames);
        campaigns.put(product, campaign);
    }

    public synchronized void addFile(int product, String name, byte[] data) {
        files.put(Config.getMiddlePath(product) + name, data);
    }

    /** Answers path with only this Error code from now on. */
    public synchronized void setError(String path, String error) {
        errors.put(path, error);
    }

    public synchronized List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        for (Received one : received) {
            if (one.path.equals(path)) {
                list.add(one);
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        int code = 200;
        synchronized (this) {
            if ("GET".equals(exchange.getRequestMethod())) {
                received.add(new Received(path, null));
                answer = files.get(path);
                if (answer == null) {
                    code = 404;
                    answer = new byte[0];
                }
            } else {
                try {
                    JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                    received.add(new Received(path, body));
                    answer = answer(path, body).toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    code = 400;
                    answer = e.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private JSONObject answer(String path, JSONObject body) throws JSONException {
        JSONObject json = new JSONObject();
        if (errors.containsKey(path)) {
            return json.put("Error", errors.get(path));
        }

        String bidID = body.optString("BidID");
        Campaign campaign = bids.get(bidID);
        json.put("Error", Config.SUCCESS);
        if (path.equals(Config.getConfigPath())) {
            json.put("Keys", new JSONArray(settings.keySet()));
            json.put("Values", new JSONArray(settings.values()));
        } else if (path.equals(Config.getBidPath())) {
            campaign = campaigns.get(body.getInt("Product"));
            if (campaign == null) {
                return json.put("Error", Config.AD_NOTFOUND);
            }
            bidID = "bid-" + (++bidCount);
            bids.put(bidID, campaign);
            json.put("BidID", bidID).put("CampURL", campaign.campUrl).put("MatNames", new JSONArray(campaign.matNames))
                    .put("BillingType", "CPC").put("Eth", campaign.eth).put("Reward", campaign.reward).put("Rewards", campaign.rewards);
        } else if (campaign == null) {
            json.put("Error", Config.AD_NOTFOUND);
        } else if (path.equals(Config.getReqPath())) {
            if (!requested.add(bidID)) {
                json.put("Error", Config.ALREADY_ADREQ);
            }
        } else if (path.equals(Config.getClickPath()) || path.equals(Config.getWatchPath())) {
            json.put("Reward", campaign.reward).put("Rewards", campaign.rewards);
        }
        return json;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }
}
