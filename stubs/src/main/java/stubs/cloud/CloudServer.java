package stubs.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the shop's cloud server, socket side (port 10086): one fastjson frame
 * {action, data (a JSON text), uuid} per line. Requests are answered by {@link CloudActions} from the
 * shop's {@link ShopData}; changes made on the server side ({@link #change}, {@link #placeOrder},
 * {@link #command}) are pushed to every logged-in cashdesk as 4001-4055 sync records, which stay pending
 * (and are sent again with each heartbeat and login) until the cashdesk acknowledges them with
 * ActionSyncResult {recordId, isSync}.
 */
public class CloudServer {

    public static final int SOCKET_PORT = 10086;

    /** Table name -> the sync action that pushes its rows (the cashdesk's 4003-4055 handlers). */
    static final Map<String, Integer> SYNC_ACTIONS = CloudActions.codes(
            "4003 product,4008 product_category,4009 product_make,4011 product_method,4012 printer_device,"
            + "4014 printer_switch,4015 printer_setting,4016 subbranch_table,4017 subbranch_floor,4018 dict_reason,"
            + "4019 staff_account,4020 order_refund,4021 app_notice,4022 queue_table,4023 pay_model,4024 queue_order,"
            + "4025 member_info,4026 subbranch,4027 subbranch_setting,4030 subbranch_cashbox,"
            + "4032 market_lucky_draw_activity,4033 market_lucky_draw_product,4034 market_lucky_draw_record,"
            + "4035 market_second_kill_activity,4036 market_second_kill_product,4037 market_second_kill_record,"
            + "4038 member_level,4039 member_recharge_setting,"
            + "4041 eat_subbranch_cash_register_setting,4042 market_discount,4043 product_price,4044 book_table_type,"
            + "4045 book_record,4046 book_setting,4047 member_point_rule,4048 coupon,4049 notify,4051 shopping_cart,"
            + "4052 product_price_condition,4053 product_price_setting,4054 subbranch_machine_setting,"
            + "4055 extention_print_setting");

    private final ShopData data;
    private final PayStandIn pay = new PayStandIn();
    private final CloudActions actions;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final Map<Integer, String> pending = new ConcurrentSkipListMap<>();
    private final AtomicInteger recordIds = new AtomicInteger();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "cloud-timer");
        t.setDaemon(true);
        return t;
    });
    private ServerSocket serverSocket;

    public CloudServer(ShopData data) {
        this.data = data;
        this.actions = new CloudActions(this);
    }

    public ShopData getData() {
        return data;
    }

    public PayStandIn getPay() {
        return pay;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Listens on the port (0 picks a free one) and sends a heartbeat every heartbeatSeconds. */
    public void start(int port, int heartbeatSeconds) throws IOException {
        serverSocket = new ServerSocket(port);
        Thread accept = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Session session = new Session(serverSocket.accept());
                    sessions.add(session);
                    Thread t = new Thread(session, "cloud-session");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "cloud-accept");
        accept.setDaemon(true);
        accept.start();
        timer.scheduleWithFixedDelay(this::heartbeat, heartbeatSeconds, heartbeatSeconds, TimeUnit.SECONDS);
        timer.scheduleWithFixedDelay(data::save, 2, 2, TimeUnit.SECONDS);
    }

    public void stop() throws IOException {
        timer.shutdownNow();
        serverSocket.close();
        for (Session s : sessions) {
            s.close();
        }
        data.save();
    }

    private void heartbeat() {
        JSONObject beat = new JSONObject();
        beat.put("timestamp", System.currentTimeMillis() / 1000);
        for (Session s : sessions) {
            if (s.loggedIn) {
                s.send(1, beat, uuid());
                resendPending(s);
            }
        }
    }

    void resendPending(Session s) {
        for (String frame : pending.values()) {
            s.write(frame);
        }
    }

    void acknowledge(JSONObject result) {
        if (result.getIntValue("isSync") == 1) {
            pending.remove(result.getIntValue("recordId"));
        }
    }

    /** Sync records not yet acknowledged by a cashdesk. */
    public int pendingCount() {
        return pending.size();
    }

    static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Sends {recordId, syncList} under the action to every logged-in cashdesk and keeps it until acknowledged. */
    public synchronized int push(int action, List<?> syncList) {
        int recordId = recordIds.incrementAndGet();
        JSONObject body = new JSONObject();
        body.put("recordId", recordId);
        body.put("syncList", syncList);
        String frame = frame(action, body, uuid());
        pending.put(recordId, frame);
        for (Session s : sessions) {
            if (s.loggedIn) {
                s.write(frame);
            }
        }
        return recordId;
    }

    /** Stores a row the shop changed (back office) and pushes it to the cashdesks when its table syncs. */
    public JSONObject change(String table, JSONObject row) {
        JSONObject stored = data.find(table, row.getLongValue("id"));
        JSONObject merged = new JSONObject(new java.util.LinkedHashMap<>());
        if (stored != null) {
            merged.putAll(stored);
        }
        merged.putAll(row);
        merged.put("updateTime", ShopData.now());
        JSONObject saved = data.put(table, merged);
        Integer action = SYNC_ACTIONS.get(table);
        if (action != null) {
            List<JSONObject> list = new ArrayList<>();
            list.add(saved);
            push(action, list);
        }
        return saved;
    }

    /**
     * A customer's order from the shop's online channels (self-ordering at a table, takeout, self-take):
     * {moduleKey, tableId, peopleCount, remark, nickname, telephone, address, bookingTime (a self-take order's pick-up
     * time, yyyy-MM-dd HH:mm:ss, at once when not given), items: [{productId, count}], payType}.
     * Without payType the order is unpaid; with one (wx, alipay, mt_wm_online...) the customer paid on that channel
     * and the order comes with its paid trade. It is stored and pushed as 4001.
     */
    public JSONObject placeOrder(JSONObject request) {
        return actions.placeOrder(request);
    }

    /** Pushes an order again after a change (accepted, cancelled, refund handled) as a 4001 record. */
    public JSONObject pushOrder(JSONObject order) {
        return actions.pushOrder(order);
    }

    /**
     * Sends a command record: 4028 upload the database, 4031 upload the print cache of the given days
     * (syncList [{printDate: yyyyMMdd}]), 4029 ask the cashdesk to pull again (syncList [{actionList: ["1010"]}]),
     * 4050 update command.
     */
    public int command(int action, JSONArray syncList) {
        return push(action, syncList == null ? new JSONArray() : syncList);
    }

    static String frame(int action, Object body, String uuid) {
        JSONObject frame = new JSONObject(new java.util.LinkedHashMap<>());
        frame.put("action", action);
        frame.put("data", body instanceof String ? body : JSON.toJSONString(body));
        frame.put("uuid", uuid);
        return frame.toJSONString();
    }

    /** One cashdesk connection. */
    public class Session implements Runnable {
        private final Socket socket;
        private final Writer out;
        volatile boolean loggedIn;
        String deviceUuid = "";

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        onLine(line);
                    }
                }
            } catch (IOException e) {
                // connection broken
            } finally {
                close();
            }
        }

        private void onLine(String line) {
            JSONObject frame;
            try {
                frame = JSON.parseObject(line);
            } catch (RuntimeException e) {
                System.err.println("cloud: not a frame: " + line);
                return;
            }
            int action = frame.getIntValue("action");
            Object body = frame.get("data");
            try {
                JSONObject request = body instanceof JSONObject ? (JSONObject) body
                        : body == null || body.toString().trim().isEmpty() ? new JSONObject()
                        : JSON.parseObject(body.toString());
                JSONObject reply = actions.handle(this, action, request);
                if (reply != null) {
                    send(action, reply, frame.getString("uuid"));
                }
                if (action == 3 && loggedIn) {
                    resendPending(this);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(action, CloudActions.error(CloudActions.E_STOP, "服务器处理失败"), frame.getString("uuid"));
            }
        }

        void send(int action, Object body, String uuid) {
            write(frame(action, body, uuid == null ? uuid() : uuid));
        }

        synchronized void write(String frame) {
            try {
                out.write(frame);
                out.write('\n');
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            loggedIn = false;
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
