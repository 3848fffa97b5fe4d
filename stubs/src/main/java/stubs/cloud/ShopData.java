package stubs.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the cloud server's database: one shop's rows, kept per table name (the cashdesk's own
 * table names) as JSON objects keyed by id. Starts from the seed file stubs/cloud/seed.json, or from
 * shop.json in the data folder when a run saved one there; every change is saved back to that folder.
 */
public class ShopData {

    /** Ids the server hands out start here, above the ids cashdesks make (see CateBaseTable). */
    static final long SERVER_ID_BASE = 1100000000000000000L;

    private final Map<String, TreeMap<Long, JSONObject>> tables = new TreeMap<>();
    private final File file;
    private long lastId = SERVER_ID_BASE;
    private boolean dirty;

    public ShopData(File folder) throws IOException {
        file = folder == null ? null : new File(folder, "shop.json");
        String text;
        if (file != null && file.exists()) {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = ShopData.class.getResourceAsStream("/stubs/cloud/seed.json")) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        JSONObject all = JSON.parseObject(text);
        for (String table : all.keySet()) {
            JSONArray rows = all.getJSONArray(table);
            for (int i = 0; i < rows.size(); i++) {
                put(table, rows.getJSONObject(i));
            }
        }
        dirty = false;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static BigDecimal money(Object value) {
        return new BigDecimal(value == null || value.toString().trim().isEmpty() ? "0" : value.toString().trim())
                .setScale(2, RoundingMode.HALF_UP);
    }

    /** A new server id: time based, so ids stay unique across restarts. */
    public synchronized long newId() {
        lastId = Math.max(lastId + 1, SERVER_ID_BASE + System.currentTimeMillis() * 1000);
        return lastId;
    }

    /** Stores a copy of the row under its id (a new server id when it has none); returns the copy. */
    public synchronized JSONObject put(String table, JSONObject row) {
        JSONObject copy = new JSONObject(new java.util.LinkedHashMap<>(row));
        long id = copy.getLongValue("id");
        if (id == 0) {
            id = newId();
            copy.put("id", id);
        }
        copy.putIfAbsent("createTime", now());
        copy.putIfAbsent("updateTime", copy.get("createTime"));
        copy.putIfAbsent("isDelete", 0);
        copy.remove("isUpload");
        tables.computeIfAbsent(table, k -> new TreeMap<>()).put(id, copy);
        dirty = true;
        return copy;
    }

    public synchronized JSONObject find(String table, long id) {
        TreeMap<Long, JSONObject> rows = tables.get(table);
        return rows == null ? null : rows.get(id);
    }

    /** The rows that are not deleted, in id order. */
    public synchronized List<JSONObject> rows(String table) {
        List<JSONObject> list = new ArrayList<>();
        TreeMap<Long, JSONObject> rows = tables.get(table);
        if (rows != null) {
            for (JSONObject row : rows.values()) {
                if (row.getIntValue("isDelete") == 0) {
                    list.add(row);
                }
            }
        }
        return list;
    }

    /** The first row whose field equals the value (as text), or null. */
    public synchronized JSONObject findBy(String table, String field, Object value) {
        for (JSONObject row : rows(table)) {
            if (value != null && String.valueOf(value).equals(row.getString(field))) {
                return row;
            }
        }
        return null;
    }

    /** Whether any row holds this text as a value (a file name the shop's data points at). */
    public synchronized boolean mentions(String value) {
        for (TreeMap<Long, JSONObject> rows : tables.values()) {
            for (JSONObject row : rows.values()) {
                // a value itself, or one inside a JSON list of strings (e.g. viceScreenBg)
                if (row.containsValue(value) || row.values().stream().anyMatch(v -> String.valueOf(v).contains("\"" + value + "\""))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Saves to the data folder when there is one and something changed. */
    public synchronized void save() {
        if (file == null || !dirty) {
            return;
        }
        JSONObject all = new JSONObject(new java.util.LinkedHashMap<>());
        for (Map.Entry<String, TreeMap<Long, JSONObject>> e : tables.entrySet()) {
            all.put(e.getKey(), new JSONArray(new ArrayList<Object>(e.getValue().values())));
        }
        try {
            file.getParentFile().mkdirs();
            File tmp = new File(file.getPath() + ".tmp");
            Files.write(tmp.toPath(), all.toJSONString().getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            dirty = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
