package com.briritor.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the statistics server that takes the app's usage records, on a WebStandIn under
 * /statistics/. Each upload is a POST of a JSON array of records to the path of its kind
 * ("x9/flyTime", "x9/useRecord", "gh2/useRecord"). A batch of records that each have a product
 * model and a creation time is kept under its kind and answered {"errCode":"90000"}; a malformed
 * batch is answered "90001". After refuse(true) every batch is answered "90002" and nothing is
 * kept, as a server that turns uploads away.
 */
public class StatisticsStandIn {
    public static final String PATH = "/statistics/";

    private final Map<String, List<JSONObject>> records = new HashMap<>();
    private volatile boolean refusing;

    public StatisticsStandIn(WebStandIn web) {
        web.handle(PATH, exchange -> {
            String kind = exchange.getRequestURI().getPath().substring(PATH.length());
            String code = accept(kind, (String) exchange.getAttribute("body"));
            byte[] reply = ("{\"errCode\":\"" + code + "\"}").getBytes(StandardCharsets.UTF_8);
            WebStandIn.reply(exchange, 200, "application/json", reply);
        });
    }

    public void refuse(boolean refuse) {
        refusing = refuse;
    }

    /** The records kept so far under a kind, e.g. "x9/flyTime". */
    public synchronized List<JSONObject> records(String kind) {
        List<JSONObject> kept = records.get(kind);
        return kept == null ? new ArrayList<>() : new ArrayList<>(kept);
    }

    private synchronized String accept(String kind, String body) {
        if (refusing) {
            return "90002";
        }
        List<JSONObject> batch = new ArrayList<>();
        try {
            JSONArray array = JSON.parseArray(body);
            for (int i = 0; i < array.size(); i++) {
                JSONObject record = array.getJSONObject(i);
                if (record.getString("productModel") == null || record.getString("createTime") == null) {
                    return "90001";
                }
                batch.add(record);
            }
        } catch (RuntimeException e) {
            return "90001";
        }
        if (batch.isEmpty()) {
            return "90001";
        }
        records.computeIfAbsent(kind, key -> new ArrayList<>()).addAll(batch);
        return "90000";
    }
}
