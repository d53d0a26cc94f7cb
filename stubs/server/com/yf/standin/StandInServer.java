// Stands in for the maker's server (the "ECSServer" web services, the cloud call WebSocket and the
// intranet call server's REST and WebSocket, the sleep-belt real-time waveform stream on TCP 52025
// and the firmware-upgrade requests on UDP 52026/52016), written from what the app sends and parses.
// It keeps what it is given in memory and answers from that.
package com.yf.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPOutputStream;

/**
 * In-process stand-in for the app's cloud server. {@link #start(int)} binds loopback and serves:
 * <ul>
 * <li>{@code /ECSServer/{service}/{method}[.json]} for both generations of service names
 * (userwebservice/userws, cpwebservice/cpws, syswebservice/sysws, devicewebservice/devicews,
 * playerwebservice, cp); empty path segments are dropped, so {@code cpws//callDetail/list} works;</li>
 * <li>{@code /ECSServer/apk/latest.apk}, {@code /ECSServer/portrait/{name}}, {@code /ECSServer/bdMap.do};</li>
 * <li>the cloud call WebSocket {@code /ECSServer/callws?userId=..};</li>
 * <li>the intranet call server {@code /call-ws/...} and its WebSocket {@code /call-ws/webSocket}.</li>
 * </ul>
 * The ports the app fixes in its code are served when asked: {@link #startCardioStream()} (the live
 * waveform stream of CardioChartFragment, TCP 52025) and {@link #startFirmwareUpgrade()} (the upgrade
 * requests of UpgrateFirmwareFragment, UDP 52026 and 52016).
 * Replies are the {@code {"retCode","retValue"}} envelope; retValue is a JSON string holding JSON for
 * the endpoints whose callers re-parse a string, and a JSON object/array where callers bind a typed
 * RetTemplate.
 */
public class StandInServer implements MiniHttp.Handler {

    // ------------------------------------------------------------------ codes the app compares

    public static final String SUCCESS = "success";
    public static final String FAIL = "fail";
    public static final String SSO_KICKOUT = "0x8005";
    public static final String SESSION_VALID = "0x0021";
    public static final String SESSION_EXPIRED = "0x0020";
    public static final String REG_USER_EXISTED = "0x8001";
    public static final String USERINFO_SUCCESS = "0x8010";
    public static final String USERINFO_FAIL = "0x8011";
    public static final String USERINFO_PWD_FAIL = "0x8012";
    public static final String SYNC_SUCC = "0x0030";
    public static final String SYNC_FAIL = "0x0031";
    public static final String AUTH_USER_NOEXISTED = "1";
    public static final String AUTH_PASSWD_WRONG = "2";
    public static final String AUTH_EXPIRED = "6";
    public static final String UNKNOWN_USER = "unknown_user";
    public static final String UNKNOWN_DEV = "unknown_device";
    public static final String DEV_OFFLINE = "device_offline";
    public static final String EXISTED_DEV = "existed_device";
    public static final String NO_DEV_ATTACHED = "no_device_attached";
    public static final String QUERY_NULL = "query_null_document";
    public static final String BAD_PARAM = "bad param";
    public static final String NO_APK_FILE = "no apk file";
    public static final String WX_MP_UNSUBSCRIBE = "wx_mp_unsubscribe";
    public static final String DEV_BIND_SEND_SUCCESS = "dev_bind_send_success";
    public static final String DEV_BIND_NO_NEED = "dev_bind_no_need";
    public static final String CALL_MSG_NOT_HANDLED = "call msg not handled";
    public static final String IDENTITY_IS_NOT_OPTIONAL = "-2000";
    public static final String PASSWORD_ERR = "-2001";
    public static final String IDENTITY_USED = "-2002";

    /** Lifetime of a normal session: 7 days; of a trial ("Experience") account: 10 days. */
    public static final long SESSION_LIFETIME_MS = 7L * 24 * 3600 * 1000;
    public static final long EXPERIENCE_LIFETIME_MS = 864000000L;

    /** Real-time waveform stream port (SmbRealTimeDataFragment passes 52025 to CardioChartFragment). */
    public static final int CARDIO_STREAM_PORT = 52025;
    /** Firmware-upgrade request ports (UpgrateFirmwareFragment.sendPkt): call gateways, every other type. */
    public static final int CALL_FIRMWARE_UPGRADE_PORT = 52016;
    public static final int FIRMWARE_UPGRADE_PORT = 52026;
    /** Stream frame codes (CardioChartFragment.CODE_HEART / CODE_BREATH). */
    public static final int CODE_HEART = 1;
    public static final int CODE_BREATH = 2;
    /** Samples per DATA frame, and the pace of the stream: one heart and one breath frame per tick. */
    public static final int FRAME_SAMPLES = 25;
    public static final long FRAME_INTERVAL_MS = 200;
    /** How often NODATA is repeated while the device has no live data. */
    public static final long NODATA_INTERVAL_MS = 1000;
    /** PushMsgRecord.PRIORITY_FM_UPGRADE: JPushReceiver posts FmUpgradeEvent for it. */
    public static final int PRIORITY_FM_UPGRADE = 3;
    /** A locator's answer to getLatestLoc: JPushReceiver posts JkezPushMsgEvent for it. */
    public static final int PRIORITY_LOCATION = 5;

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Gson GSON_PLAIN = new Gson();

    // ------------------------------------------------------------------ state

    /** An account, keyed by the userName the app sends (already hashed by the app). */
    public static class Account {
        public final String uid;
        public final String userName;
        public String encryptedName;
        public String encryptedPwd;
        public String userType;
        public long registeredAt;
        public String jpushRegId;
        public String language;
        /** UserDetail fields: uid, nickName, phoneNum, userType, headPortrait. */
        public final JsonObject detail = new JsonObject();
        /** UserWxBind entries: uid, wxUnionid, nickname, receiptMsg (the bean's property name). */
        public final List<JsonObject> wxBinds = new ArrayList<>();
        public final List<JsonObject> feedback = new ArrayList<>();

        Account(String uid, String userName) {
            this.uid = uid;
            this.userName = userName;
        }
    }

    static class Session {
        final String sessionId;
        final String uid;
        final long expiresAt;

        Session(String sessionId, String uid, long expiresAt) {
            this.sessionId = sessionId;
            this.uid = uid;
            this.expiresAt = expiresAt;
        }
    }

    /** A device known to the server; {@link #json} is the app's Device.BaseDev JSON. */
    public static class DeviceRec {
        public final String devId;
        public String type;
        public JsonObject json;
        public final Set<String> owners = new LinkedHashSet<>();
        public boolean online = true;
        public String gatewayId;
        public String gatewayType;

        DeviceRec(String devId, String type, JsonObject json) {
            this.devId = devId;
            this.type = type;
            this.json = json;
        }
    }

    private final Object lock = new Object();
    private final AtomicLong seq = new AtomicLong(1000);
    private final Map<String, Account> accountsByName = new LinkedHashMap<>();
    private final Map<String, Account> accountsByUid = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    /** Sessions ended by a newer login of the same user (single sign-on). */
    private final Set<String> kickedSessions = new LinkedHashSet<>();
    /** Pushes handed to the push service (PushMsgRecord fields plus the target jpushRegId), oldest first. */
    private final List<JsonObject> sentPushes = new ArrayList<>();
    private final Map<String, String> tokensById = new LinkedHashMap<>();
    private final Set<String> tokens = new LinkedHashSet<>();
    /** Care persons by cid; each holds the ConcernPerson fields plus the owner uid. */
    private final Map<String, JsonObject> carePersons = new LinkedHashMap<>();
    /** Devices attached to each care person, as DevIdTypeMap {devId, devType}. */
    private final Map<String, List<JsonObject>> cpDevices = new LinkedHashMap<>();
    private final Map<String, DeviceRec> devices = new LinkedHashMap<>();
    /** Readings as DisplayHealthData {devId, devType, value, recordTime, isNearBleData} plus cpId. */
    private final List<JsonObject> readings = new ArrayList<>();
    /** Sleep-belt per-minute records by devId, oldest first (the fields of SMBPerMinuteRecord). */
    private final Map<String, List<JsonObject>> smbRecords = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> sleepReports = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> smbEvents = new LinkedHashMap<>();
    private final Map<String, JsonObject> radarWaves = new LinkedHashMap<>();
    /** Push messages per uid (PushMsgRecord fields); read ids kept apart. */
    private final Map<String, List<JsonObject>> messages = new LinkedHashMap<>();
    private final Set<String> readMessageIds = new LinkedHashSet<>();
    private final Map<String, JsonObject> msgSettings = new LinkedHashMap<>();
    private final Map<String, JsonObject> alarmSettings = new LinkedHashMap<>();
    private final Map<String, JsonObject> heartSettings = new LinkedHashMap<>();
    private final Map<String, JsonObject> smbEnvs = new LinkedHashMap<>();
    private final Map<String, JsonObject> smbParamConfigs = new LinkedHashMap<>();
    private final Map<String, JsonObject> callAlarmConfigs = new LinkedHashMap<>();
    private final Map<String, JsonObject> phoneSettings = new LinkedHashMap<>();
    private final Map<String, JsonObject> locations = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> devKeySettings = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> callDetails = new LinkedHashMap<>();
    private final Map<String, JsonObject> realTimeData = new LinkedHashMap<>();
    private final Map<String, JsonObject> ipcBindings = new LinkedHashMap<>();
    private final Map<String, JsonObject> manufactDevs = new LinkedHashMap<>();
    private final Map<String, JsonObject> upgradeStatus = new LinkedHashMap<>();
    private final Map<String, JsonObject> datausage = new LinkedHashMap<>();
    private final Map<String, String> p2pKeys = new LinkedHashMap<>();
    private final Map<String, String> issuedPlayerKeys = new LinkedHashMap<>();
    private final List<JsonObject> callMessages = new ArrayList<>();
    private final List<JsonObject> callHandleRecords = new ArrayList<>();
    private final List<JsonObject> gwDevRels = new ArrayList<>();
    private final List<JsonObject> wlAlarmDevices = new ArrayList<>();
    private final List<JsonObject> electricBedCommands = new ArrayList<>();
    private final Map<String, JsonObject> identities = new LinkedHashMap<>();
    private final Map<String, String> identityTerminals = new LinkedHashMap<>();
    private final List<JsonObject> intranetCallMessages = new ArrayList<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private JsonObject apkInfo;
    private byte[] apkBytes;
    private JsonObject adUrlInfo;
    /** The lowest app version (versionName) isSupportedAPI still accepts; null accepts every version. */
    private String minClientVer;
    private JsonObject smbEnvConfig;
    private String ezToken;
    private String contract;
    private final Map<String, JsonObject> ezDeviceInfo = new LinkedHashMap<>();
    private final List<MiniHttp.WsConnection> callSockets = new CopyOnWriteArrayList<>();
    private final List<MiniHttp.WsConnection> intranetSockets = new CopyOnWriteArrayList<>();
    private final java.util.concurrent.atomic.AtomicInteger callKeepAlives = new java.util.concurrent.atomic.AtomicInteger();
    private final List<String> requestLog = new CopyOnWriteArrayList<>();
    /** Live waveform of each device: {heart samples, breath samples}, streamed in a loop. */
    private final Map<String, int[][]> waveforms = new LinkedHashMap<>();
    /** Device ids of the firmware-upgrade datagrams received, in order. */
    private final List<String> firmwareRequests = new ArrayList<>();
    /** Devices whose firmware upgrade is under way. */
    private final Set<String> upgrading = new LinkedHashSet<>();

    private MiniHttp http;
    private int port;
    private ExecutorService linkPool;
    private ServerSocket cardioServer;
    private final List<Socket> cardioClients = new CopyOnWriteArrayList<>();
    private final List<DatagramSocket> upgradeSockets = new CopyOnWriteArrayList<>();
    private volatile java.util.function.BiConsumer<String, String> pushListener;

    // ------------------------------------------------------------------ lifecycle

    /** Binds loopback on the port (0 = any free port) and returns the bound port. */
    public int start(int port) throws IOException {
        http = new MiniHttp(this);
        this.port = http.start(port);
        return this.port;
    }

    /**
     * Starts the real-time waveform stream on loopback port {@link #CARDIO_STREAM_PORT} (fixed by the
     * app). Returns false, after saying so on stderr, when the port is taken.
     */
    public synchronized boolean startCardioStream() {
        if (cardioServer != null) {
            return true;
        }
        ServerSocket ss;
        try {
            ss = bindLoopback(CARDIO_STREAM_PORT);
        } catch (IOException e) {
            System.err.println("stand-in: real-time stream port " + CARDIO_STREAM_PORT + " not available: " + e);
            return false;
        }
        cardioServer = ss;
        linkPool().execute(() -> acceptCardio(ss));
        return true;
    }

    /**
     * Starts taking firmware-upgrade requests on loopback UDP ports {@link #FIRMWARE_UPGRADE_PORT} and
     * {@link #CALL_FIRMWARE_UPGRADE_PORT} (fixed by the app). Returns false, after saying so on stderr,
     * when a port is taken (the other one is still served).
     */
    public synchronized boolean startFirmwareUpgrade() {
        if (!upgradeSockets.isEmpty()) {
            return true;
        }
        boolean all = true;
        for (int p : new int[]{FIRMWARE_UPGRADE_PORT, CALL_FIRMWARE_UPGRADE_PORT}) {
            try {
                DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), p));
                upgradeSockets.add(socket);
                linkPool().execute(() -> receiveUpgradeRequests(socket));
            } catch (IOException e) {
                System.err.println("stand-in: firmware-upgrade port " + p + " not available: " + e);
                all = false;
            }
        }
        return all;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop();
            http = null;
        }
        if (cardioServer != null) {
            closeQuietly(cardioServer);
            cardioServer = null;
        }
        for (Socket s : cardioClients) {
            closeQuietly(s);
        }
        cardioClients.clear();
        for (DatagramSocket s : upgradeSockets) {
            s.close();
        }
        upgradeSockets.clear();
        if (linkPool != null) {
            linkPool.shutdownNow();
            linkPool = null;
        }
    }

    public int getPort() {
        return port;
    }

    /** "127.0.0.1:port", the value for the system property qinkeshi.server. */
    public String getHostPort() {
        return "127.0.0.1:" + port;
    }

    public static void main(String[] args) throws Exception {
        int p = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer s = new StandInServer();
        int bound = s.start(p);
        s.startCardioStream();
        s.startFirmwareUpgrade();
        System.out.println("stand-in server on 127.0.0.1:" + bound + " (ECSServer, call-ws)");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ seeding and inspection

    /** Adds an account as the app would register it (userName/encrypted values as the app sends them). */
    public Account addAccount(String userName, String encryptedName, String encryptedPwd, String userType) {
        synchronized (lock) {
            return createAccount(userName, encryptedName, encryptedPwd, userType);
        }
    }

    public Account getAccount(String userName) {
        synchronized (lock) {
            return accountsByName.get(userName);
        }
    }

    /** Sets fields of the account's UserDetail (nickName, phoneNum...), as the account's owner would have. */
    public void setUserDetail(String userName, Map<String, Object> fields) {
        synchronized (lock) {
            Account a = requireAccount(userName);
            for (Map.Entry<String, JsonElement> e : GSON_PLAIN.toJsonTree(fields).getAsJsonObject().entrySet()) {
                a.detail.add(e.getKey(), e.getValue());
            }
        }
    }

    /** The feedback the account has submitted (contentType, suggestion, feedbackId), as JSON texts. */
    public List<String> getFeedback(String userName) {
        synchronized (lock) {
            List<String> out = new ArrayList<>();
            for (JsonObject f : requireAccount(userName).feedback) {
                out.add(f.toString());
            }
            return out;
        }
    }

    /** The account's UserDetail fields as JSON text. */
    public String getUserDetail(String userName) {
        synchronized (lock) {
            return requireAccount(userName).detail.toString();
        }
    }

    public List<Account> getAccounts() {
        synchronized (lock) {
            return new ArrayList<>(accountsByName.values());
        }
    }

    /** Opens a session for the account as a login would, and returns its id. */
    public String openSession(String userName) {
        synchronized (lock) {
            Account a = accountsByName.get(userName);
            if (a == null) {
                throw new IllegalArgumentException("no account " + userName);
            }
            return newSession(a).sessionId;
        }
    }

    /** The uid behind a live session, or null. */
    public String uidOfSession(String sessionId) {
        synchronized (lock) {
            Account a = accountOfSession(sessionId);
            return a == null ? null : a.uid;
        }
    }

    /** The pushes the server has handed to the push service for a device, as PushMsgRecord JSON. */
    public List<String> getSentPushes(String jpushRegId) {
        synchronized (lock) {
            List<String> l = new ArrayList<>();
            for (JsonObject p : sentPushes) {
                if (p.get("jpushRegId").getAsString().equals(jpushRegId)) {
                    l.add(GSON_PLAIN.toJson(p));
                }
            }
            return l;
        }
    }

    /** Adds a care person for the account; fields use the ConcernPerson names. Returns its cid. */
    public String addCarePerson(String userName, String name, Map<String, Object> fields) {
        synchronized (lock) {
            Account a = requireAccount(userName);
            JsonObject cp = newCarePerson(a.uid, name);
            if (fields != null) {
                JsonObject extra = GSON_PLAIN.toJsonTree(fields).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : extra.entrySet()) {
                    cp.add(e.getKey(), e.getValue());
                }
            }
            return cp.get("cid").getAsString();
        }
    }

    /** ConcernPerson JSON of the care persons of the account (copies). */
    public List<JsonObject> getCarePersons(String userName) {
        synchronized (lock) {
            Account a = requireAccount(userName);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject cp : carePersonsOf(a.uid)) {
                out.add(cp.deepCopy());
            }
            return out;
        }
    }

    /** Adds a device owned by the account; deviceJson holds the Device.BaseDev fields (devId, name...). */
    public void addDevice(String userName, String type, String devId, Map<String, Object> deviceFields) {
        synchronized (lock) {
            Account a = requireAccount(userName);
            JsonObject json = deviceFields == null ? new JsonObject() : GSON_PLAIN.toJsonTree(deviceFields).getAsJsonObject();
            json.addProperty("devId", devId);
            json.addProperty("uid", a.uid);
            DeviceRec d = devices.get(devId);
            if (d == null) {
                d = new DeviceRec(devId, type, json);
                devices.put(devId, d);
            } else {
                d.type = type;
                d.json = json;
            }
            d.owners.add(a.uid);
        }
    }

    public DeviceRec getDevice(String devId) {
        synchronized (lock) {
            return devices.get(devId);
        }
    }

    /** A field of a device's JSON as text (null when absent), for tests outside the server's class loader. */
    public String getDeviceField(String devId, String key) {
        synchronized (lock) {
            DeviceRec d = devices.get(devId);
            return d == null || !d.json.has(key) || d.json.get(key).isJsonNull() ? null
                    : d.json.get(key).isJsonPrimitive() ? d.json.get(key).getAsString() : d.json.get(key).toString();
        }
    }

    public void setDeviceOnline(String devId, boolean online) {
        synchronized (lock) {
            DeviceRec d = devices.get(devId);
            if (d != null) {
                d.online = online;
            }
        }
    }

    /** Attaches a device to a care person, as updateDeviceAttachState "attach" would. */
    public void attachDevice(String cpId, String devId, String devType) {
        synchronized (lock) {
            attach(cpId, devId, devType);
        }
    }

    /** DevIdTypeMap list of a care person. */
    public List<JsonObject> getAttachedDevices(String cpId) {
        synchronized (lock) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : cpDevs(cpId)) {
                out.add(o.deepCopy());
            }
            return out;
        }
    }

    /** Adds a health reading (DisplayHealthData); valueJson is the device-data JSON text. */
    public void addReading(String cpId, String devId, String devType, String valueJson, long recordTime) {
        addReading(cpId, devId, devType, valueJson, recordTime, false);
    }

    /** As above; nearBle marks a reading taken by a nearby phone (putNearBleCpHealthData). */
    public void addReading(String cpId, String devId, String devType, String valueJson, long recordTime,
            boolean nearBle) {
        synchronized (lock) {
            JsonObject r = new JsonObject();
            r.addProperty("devId", devId);
            r.addProperty("devType", devType);
            r.addProperty("value", valueJson);
            r.addProperty("recordTime", recordTime);
            r.addProperty("isNearBleData", nearBle);
            r.addProperty("cpId", cpId);
            readings.add(r);
        }
    }

    public List<JsonObject> getReadings() {
        synchronized (lock) {
            return new ArrayList<>(readings);
        }
    }

    /** Adds a sleep-belt per-minute record (SMBPerMinuteRecord fields) for a device; newest last. */
    public void addSmbPerMinuteRecord(String devId, Map<String, Object> record) {
        synchronized (lock) {
            listOf(smbRecords, devId).add(GSON_PLAIN.toJsonTree(record).getAsJsonObject());
        }
    }

    /** Adds a day report (SleepDayBriefReport / SleepBriefReport fields; "bedTime" in ms orders them). */
    public void addSleepReport(String devId, Map<String, Object> report) {
        synchronized (lock) {
            listOf(sleepReports, devId).add(GSON_PLAIN.toJsonTree(report).getAsJsonObject());
        }
    }

    public void addSmbEvent(String devId, long curTime, int eventType) {
        synchronized (lock) {
            JsonObject e = new JsonObject();
            e.addProperty("devId", devId);
            e.addProperty("curTime", curTime);
            e.addProperty("eventType", eventType);
            listOf(smbEvents, devId).add(e);
        }
    }

    public void setMillimeterRadarWave(String devId, Map<String, Object> wave) {
        synchronized (lock) {
            radarWaves.put(devId, GSON_PLAIN.toJsonTree(wave).getAsJsonObject());
        }
    }

    /**
     * The push service the server hands its pushes to: called with the JPush registration id the
     * account has put (putJpushRegId) and the message JSON, for each stored message of an account
     * that has one. Null stops handing them on.
     */
    public void setPushListener(java.util.function.BiConsumer<String, String> listener) {
        pushListener = listener;
    }

    /**
     * Stores a push message for the account (PushMsgRecord fields: content, priority, devId,
     * devType, userName, extra...). jpushMsgId, uid and time are filled when missing. Returns the id.
     */
    public String pushMessage(String userName, Map<String, Object> fields) {
        synchronized (lock) {
            Account a = requireAccount(userName);
            JsonObject m = fields == null ? new JsonObject() : GSON_PLAIN.toJsonTree(fields).getAsJsonObject();
            if (!m.has("jpushMsgId")) {
                m.addProperty("jpushMsgId", "msg" + seq.incrementAndGet());
            }
            if (!m.has("uid")) {
                m.addProperty("uid", a.uid);
            }
            if (!m.has("time")) {
                m.addProperty("time", System.currentTimeMillis());
            }
            if (!m.has("priority")) {
                m.addProperty("priority", 1);
            }
            listOf(messages, a.uid).add(m);
            java.util.function.BiConsumer<String, String> out = pushListener;
            if (out != null && a.jpushRegId != null && !a.jpushRegId.isEmpty()) {
                out.accept(a.jpushRegId, m.toString());
            }
            return m.get("jpushMsgId").getAsString();
        }
    }

    public List<JsonObject> getMessages(String userName) {
        synchronized (lock) {
            return new ArrayList<>(listOf(messages, requireAccount(userName).uid));
        }
    }

    /** The account's stored messages as JSON texts. */
    public List<String> getMessageTexts(String userName) {
        List<String> out = new ArrayList<>();
        for (JsonObject m : getMessages(userName)) {
            out.add(m.toString());
        }
        return out;
    }

    public boolean isMessageRead(String jpushMsgId) {
        synchronized (lock) {
            return readMessageIds.contains(jpushMsgId);
        }
    }

    /** Stores a care person's MsgSetting (fields use the MsgSetting names), as the app's save would. */
    public void setMsgSetting(String cpId, Map<String, Object> setting) {
        synchronized (lock) {
            JsonObject s = GSON_PLAIN.toJsonTree(setting).getAsJsonObject();
            s.addProperty("cid", cpId);
            msgSettings.put(cpId, s);
        }
    }

    /** MsgSetting JSON stored for a care person, or null. */
    public JsonObject getMsgSetting(String cpId) {
        synchronized (lock) {
            return msgSettings.get(cpId);
        }
    }

    public void addCallDetail(String cpId, Map<String, Object> callDetail) {
        synchronized (lock) {
            listOf(callDetails, cpId).add(GSON_PLAIN.toJsonTree(callDetail).getAsJsonObject());
        }
    }

    /** Stores a cloud call message (CallMessage fields) and sends it to the open call sockets. */
    public void pushCallMessage(String retCode, Map<String, Object> callMessage) {
        JsonObject msg = GSON_PLAIN.toJsonTree(callMessage).getAsJsonObject();
        synchronized (lock) {
            callMessages.add(msg);
        }
        broadcast(callSockets, envelope(retCode, msg));
    }

    /** Sends raw text on every open cloud call socket (e.g. a RetentionDetection envelope). */
    public void sendOnCallSockets(String text) {
        broadcast(callSockets, text);
    }

    public int openCallSocketCount() {
        return callSockets.size();
    }

    /** Keep-alive requests received on the cloud call sockets so far. */
    public int callKeepAliveCount() {
        return callKeepAlives.get();
    }

    public List<JsonObject> getCallMessages() {
        synchronized (lock) {
            List<JsonObject> copy = new ArrayList<>();
            for (JsonObject m : callMessages) {
                copy.add(m.deepCopy());
            }
            return copy;
        }
    }

    public void setRealTimeData(String cpId, Map<String, Object> rtData) {
        synchronized (lock) {
            realTimeData.put(cpId, GSON_PLAIN.toJsonTree(rtData).getAsJsonObject());
        }
    }

    /** Factory info for a device (ManufactDevMap fields: functionCode, password, macAddr, type, uid...). */
    public void setManufactDev(String devId, Map<String, Object> info) {
        synchronized (lock) {
            manufactDevs.put(devId, GSON_PLAIN.toJsonTree(info).getAsJsonObject());
        }
    }

    /** The latest APK: getApkLatestInfo answers with it and apk/latest.apk serves the bytes. */
    public void setApk(int versionCode, String versionName, byte[] bytes) {
        synchronized (lock) {
            apkInfo = new JsonObject();
            apkInfo.addProperty("versionCode", String.valueOf(versionCode));
            apkInfo.addProperty("versionName", versionName);
            apkBytes = bytes;
        }
    }

    public void setAdUrlInfo(String guideUrl, String adUrl) {
        synchronized (lock) {
            adUrlInfo = new JsonObject();
            adUrlInfo.addProperty("guideUrl", guideUrl);
            adUrlInfo.addProperty("adUrl", adUrl);
        }
    }

    /** The lowest app version still served; older ones are answered "unsupoort_app_ver". Null: all. */
    public void setMinClientVer(String versionName) {
        synchronized (lock) {
            minClientVer = versionName;
        }
    }

    /** Ends a session as its lifetime running out would. */
    public void expireSession(String sessionId) {
        synchronized (lock) {
            Session s = sessions.get(sessionId);
            if (s != null) {
                sessions.put(sessionId, new Session(sessionId, s.uid, System.currentTimeMillis() - 1));
            }
        }
    }

    public void setEzToken(String token) {
        synchronized (lock) {
            ezToken = token;
        }
    }

    public void setEzDeviceInfo(String devId, Map<String, Object> bareReply) {
        synchronized (lock) {
            ezDeviceInfo.put(devId, GSON_PLAIN.toJsonTree(bareReply).getAsJsonObject());
        }
    }

    /** The device's last location as JSON text (devId, latitude, longitude, time), or null. */
    public String getLocation(String devId) {
        synchronized (lock) {
            JsonObject loc = locations.get(devId);
            return loc == null ? null : loc.toString();
        }
    }

    /** The last known location of a device, as uploadDeviceLocationInfo stores it. */
    public void setLocation(String devId, String latitude, String longitude) {
        synchronized (lock) {
            JsonObject loc = new JsonObject();
            loc.addProperty("devId", devId);
            loc.addProperty("latitude", latitude);
            loc.addProperty("longitude", longitude);
            loc.addProperty("time", System.currentTimeMillis());
            locations.put(devId, loc);
        }
    }

    public void setContract(String text) {
        synchronized (lock) {
            contract = text;
        }
    }

    public void setSmbEnvConfig(Map<String, Object> config) {
        synchronized (lock) {
            smbEnvConfig = GSON_PLAIN.toJsonTree(config).getAsJsonObject();
        }
    }

    /**
     * Upgrade state of a device (DeviceUpgradeStatus fields: upgradeStatus "0"/"1"/"2", currSoftVers,
     * latestSoftVers, progressNum; 101 = no upgrade running).
     */
    public void setUpgradeStatus(String devId, Map<String, Object> status) {
        synchronized (lock) {
            upgradeStatus.put(devId, GSON_PLAIN.toJsonTree(status).getAsJsonObject());
        }
    }

    /** The upgrade state of a device as the server holds it now (copy), or null. */
    public JsonObject getUpgradeStatus(String devId) {
        synchronized (lock) {
            JsonObject st = upgradeStatus.get(devId);
            return st == null ? null : st.deepCopy();
        }
    }

    /** Device ids of the firmware-upgrade datagrams received so far, in order. */
    public List<String> getFirmwareUpgradeRequests() {
        synchronized (lock) {
            return new ArrayList<>(firmwareRequests);
        }
    }

    /**
     * The device reports how far its firmware upgrade (started by an upgrade request) has got:
     * the server records progressNum and pushes it (priority 3) to the device's owners; at 100 the
     * upgrade is done (upgradeStatus "0", currSoftVers = latestSoftVers, progressNum 101).
     * Returns false when no upgrade of that device is under way.
     */
    public boolean reportFirmwareProgress(String devId, int progressNum) {
        synchronized (lock) {
            if (!upgrading.contains(devId)) {
                return false;
            }
            recordFirmwareProgress(devId, progressNum);
            return true;
        }
    }

    /**
     * The live waveform of a device, streamed in a loop to the app asking with its MAC (the
     * ManufactDevMap macAddr set by {@link #setManufactDev} or the device's "mac").
     */
    public void setWaveform(String devId, int[] heart, int[] breath) {
        synchronized (lock) {
            waveforms.put(devId, new int[][]{
                    heart == null ? new int[0] : heart.clone(), breath == null ? new int[0] : breath.clone()});
        }
    }

    public void setDatausage(String devId, Map<String, Object> info) {
        synchronized (lock) {
            datausage.put(devId, GSON_PLAIN.toJsonTree(info).getAsJsonObject());
        }
    }

    /** P2P key handed out by getVGP2pKey for a device and by getPlayerIotcKey for a player id. */
    public void setP2pKey(String id, String key) {
        synchronized (lock) {
            p2pKeys.put(id, key);
        }
    }

    public void addWxBind(String userName, String wxUnionid, String nickname, boolean receiptMsg) {
        synchronized (lock) {
            Account a = requireAccount(userName);
            JsonObject b = new JsonObject();
            b.addProperty("uid", a.uid);
            b.addProperty("wxUnionid", wxUnionid);
            b.addProperty("nickname", nickname);
            b.addProperty("receiptMsg", receiptMsg);
            a.wxBinds.add(b);
        }
    }

    /** Adds an intranet identity (Identity fields: uid, name, account, password...). */
    public void addIdentity(String identityId, Map<String, Object> identity) {
        synchronized (lock) {
            JsonObject o = GSON_PLAIN.toJsonTree(identity).getAsJsonObject();
            o.addProperty("uid", identityId);
            identities.put(identityId, o);
        }
    }

    /** Stores an intranet call message (CallMessageIntranet fields) and sends it on the intranet sockets. */
    public void pushIntranetCallMessage(String retCode, Map<String, Object> callMessage) {
        JsonObject msg = GSON_PLAIN.toJsonTree(callMessage).getAsJsonObject();
        synchronized (lock) {
            intranetCallMessages.add(msg);
        }
        broadcast(intranetSockets, envelope(retCode, msg));
    }

    public void sendOnIntranetSockets(String text) {
        broadcast(intranetSockets, text);
    }

    public List<JsonObject> getIntranetCallMessages() {
        synchronized (lock) {
            List<JsonObject> copy = new ArrayList<>();
            for (JsonObject m : intranetCallMessages) {
                copy.add(m.deepCopy());
            }
            return copy;
        }
    }

    public int openIntranetSocketCount() {
        return intranetSockets.size();
    }

    /** The call server drops every intranet link (as a restart or a network cut would). */
    public void closeIntranetSockets() {
        for (MiniHttp.WsConnection ws : intranetSockets) {
            intranetSockets.remove(ws);
            ws.close();
        }
    }

    /** The call-gateway bindings {gwId, callerId, ...} as JSON text. */
    public String getGwDevRels() {
        synchronized (lock) {
            return gwDevRels.toString();
        }
    }

    public List<JsonObject> getElectricBedCommands() {
        synchronized (lock) {
            return new ArrayList<>(electricBedCommands);
        }
    }

    public List<JsonObject> getCallHandleRecords() {
        synchronized (lock) {
            return new ArrayList<>(callHandleRecords);
        }
    }

    /** "METHOD path?query" of every HTTP request seen, in order. */
    public List<String> getRequestLog() {
        return new ArrayList<>(requestLog);
    }

    // ------------------------------------------------------------------ envelope helpers

    static String envelope(String code, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("retCode", code);
        o.add("retValue", value);
        return GSON.toJson(o);
    }

    /** retValue as a JSON string (callers read it with BgsRetCode or getRetValue().toString()). */
    static String okStr(String value) {
        return envelope(SUCCESS, new com.google.gson.JsonPrimitive(value == null ? "" : value));
    }

    /** retValue as a JSON string holding the JSON text of the element. */
    static String okJsonStr(JsonElement value) {
        return okStr(GSON_PLAIN.toJson(value));
    }

    /** retValue as a real JSON object or array (callers bind RetTemplate&lt;X&gt;). */
    static String okObj(JsonElement value) {
        return envelope(SUCCESS, value);
    }

    static String fail(String value) {
        return envelope(FAIL, new com.google.gson.JsonPrimitive(value));
    }

    // ------------------------------------------------------------------ HTTP entry

    @Override
    public MiniHttp.Response handle(MiniHttp.Request req) {
        requestLog.add(req.method + " " + req.path + (req.rawQuery.isEmpty() ? "" : "?" + req.rawQuery));
        List<String> segs = new ArrayList<>();
        for (String s : req.path.split("/")) {
            if (!s.isEmpty()) {
                segs.add(MiniHttp.decode(s, false));
            }
        }
        if (segs.isEmpty()) {
            return null;
        }
        String root = segs.get(0);
        if ("ECSServer".equals(root)) {
            List<String> rest = segs.subList(1, segs.size());
            if (rest.size() == 2 && "apk".equals(rest.get(0))) {
                synchronized (lock) {
                    if (apkBytes == null) {
                        return MiniHttp.Response.status(404, NO_APK_FILE);
                    }
                    return MiniHttp.Response.bytes("application/vnd.android.package-archive", apkBytes);
                }
            }
            if (rest.size() == 2 && "portrait".equals(rest.get(0))) {
                synchronized (lock) {
                    byte[] b = files.get(rest.get(1));
                    return b == null ? null : MiniHttp.Response.bytes("image/jpeg", b);
                }
            }
            if (rest.size() == 1 && "bdMap.do".equals(rest.get(0))) {
                // The app sends the device id Base64-encoded (CurrentWristbandLocationActivity).
                return bdMapPage(fromBase64(req.param("devId")));
            }
            if (rest.size() < 2) {
                return null;
            }
            String service = rest.get(0);
            String method = String.join("/", rest.subList(1, rest.size()));
            if (method.endsWith(".json")) {
                method = method.substring(0, method.length() - 5);
            }
            if ("getNewSmbPerMinuteRecord".equals(method)) {
                return gzipped(getNewSmbPerMinuteRecord(req));
            }
            String body = dispatch(service, method, req);
            return body == null ? null : MiniHttp.Response.json(body);
        }
        if ("call-ws".equals(root) && segs.size() >= 3) {
            String service = segs.get(1);
            String method = String.join("/", segs.subList(2, segs.size()));
            String body = dispatchIntranet(service, method, req);
            return body == null ? null : MiniHttp.Response.json(body);
        }
        return null;
    }

    private static MiniHttp.Response gzipped(String json) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(bos);
            gz.write(json.getBytes(StandardCharsets.UTF_8));
            gz.close();
            // Raw gzip bytes without Content-Encoding: the app unzips them itself.
            return MiniHttp.Response.bytes("application/octet-stream", bos.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String fromBase64(String s) {
        try {
            return s == null ? null : new String(java.util.Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private MiniHttp.Response bdMapPage(String devId) {
        JsonObject loc;
        synchronized (lock) {
            loc = devId == null ? null : locations.get(devId);
        }
        String text = loc == null
                ? "<html><body><p>No location for " + escape(devId) + "</p></body></html>"
                : "<html><body><p id=\"loc\" data-lat=\"" + loc.get("latitude").getAsString() + "\" data-lng=\""
                + loc.get("longitude").getAsString() + "\">" + escape(devId) + ": " + loc.get("latitude").getAsString()
                + ", " + loc.get("longitude").getAsString() + "</p></body></html>";
        return MiniHttp.Response.bytes("text/html;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String dispatch(String service, String method, MiniHttp.Request r) {
        synchronized (lock) {
            switch (method) {
                // ---- (1) account / session
                case "getToken": return getToken(r);
                case "userAuthenticate": return userAuthenticate(r.param("token"), r.param("userName"),
                        r.param("encryptedName"), r.param("encryptedPwd"), r.param("userType"), true);
                case "authenticate": {
                    JsonObject u = jsonParam(r, "userJson");
                    return u == null ? fail(BAD_PARAM) : userAuthenticate(str(u, "token"), str(u, "userName"),
                            str(u, "encryptedName"), str(u, "encryptedPasswd"), str(u, "userType"), true);
                }
                case "login":
                case "loginWOJpushRegId": {
                    JsonObject u = jsonParam(r, "authInfoJson");
                    if (u == null) {
                        return fail(BAD_PARAM);
                    }
                    String ret = userAuthenticate(str(u, "token"), str(u, "userName"), str(u, "encryptedName"),
                            str(u, "encryptedPasswd"), str(u, "userType"), false);
                    Account a = accountsByName.get(str(u, "userName"));
                    if (a != null && "login".equals(method) && str(u, "jpushRegId") != null) {
                        a.jpushRegId = str(u, "jpushRegId");
                    }
                    return ret;
                }
                case "userRegister": return userRegister(r);
                case "isRegisted":
                case "isRegistered": return okStr(String.valueOf(accountsByName.containsKey(r.param("userName"))));
                case "SMSUpdateUserPassword": return smsUpdateUserPassword(r);
                case "sessionIsExpired": {
                    Account a = accountOfSession(r.param("sessionId"));
                    return okStr(a != null ? SESSION_VALID : SESSION_EXPIRED);
                }
                case "isSupportedAPI": return isSupportedAPI(r);
                case "userLogOut": {
                    sessions.remove(r.param("sessionId"));
                    return okStr("");
                }
                case "getUserDetail": {
                    Account a = accountOfSession(r.param("sessionId"));
                    return a == null ? fail(SSO_KICKOUT) : okObj(a.detail.deepCopy());
                }
                case "updateUserDetail": return updateUserDetail(r);
                case "updateUserPassword": return updateUserPassword(r);
                case "putJpushRegId": {
                    Account a = accountOfSession(r.param("sessionId"));
                    if (a == null) {
                        return fail(SSO_KICKOUT);
                    }
                    a.jpushRegId = r.param("jpushRegId");
                    if (r.param("language") != null) {
                        a.language = r.param("language");
                    }
                    return okStr("");
                }
                case "uploadUserPortrait": return uploadPortrait(r, null);
                case "uploadThumb": return uploadPortrait(r, r.param("cpId"));
                case "submitFeedback": {
                    Account a = accountOfSession(r.param("sessionId"));
                    if (a == null) {
                        return fail(SSO_KICKOUT);
                    }
                    JsonObject f = new JsonObject();
                    f.addProperty("contentType", r.param("contentType"));
                    f.addProperty("suggestion", r.param("suggestion"));
                    f.addProperty("feedbackId", r.param("feedbackId"));
                    a.feedback.add(f);
                    return okStr("");
                }
                case "syncUserData": return syncUserData(r);
                case "updateWeixinAuthStatus": return updateWeixinAuthStatus(r);
                case "getAuthorizedWxInfo": {
                    Account a = accountOfSession(r.param("sessionId"));
                    if (a == null) {
                        return fail(SSO_KICKOUT);
                    }
                    JsonArray arr = new JsonArray();
                    for (JsonObject b : a.wxBinds) {
                        arr.add(b.deepCopy());
                    }
                    return okObj(arr);
                }
                case "getContract": return contract == null ? fail(QUERY_NULL) : okStr(contract);

                // ---- (2) main screen start
                case "getConcernPerson": return getConcernPerson(r);
                case "getUnreadJPushMsgCount": return getUnreadJPushMsgCount(r);
                case "getEzToken": {
                    if (accountOfSession(r.param("sessionId")) == null) {
                        return fail(SSO_KICKOUT);
                    }
                    return ezToken == null ? fail(QUERY_NULL) : okStr(ezToken);
                }
                case "getApkLatestInfo":
                    return apkInfo == null ? fail(NO_APK_FILE) : okJsonStr(apkInfo);
                case "getDevLatestData": return getDevLatestData(r);
                case "getLatestSmbPerMinuteRecord": return getLatestSmbPerMinuteRecord(r);

                // ---- (3) care persons
                case "updateConcernPerson": return updateConcernPerson(r);
                case "updateConcernPersonParam": return updateConcernPersonParam(r);
                case "uploadCpPortrait": return uploadPortrait(r, r.param("cpId"));
                case "getCpAttachedDev": return getCpAttachedDev(r);
                case "querySettingByCpId": return querySettingByCpId(r);
                case "msgSetting": return updateMsgSetting(r);
                case "callDetail/list": return callDetailList(r);
                case "getRtData": {
                    Account a = accountOfSession(r.param("sessionId"));
                    if (a == null) {
                        return fail(SSO_KICKOUT);
                    }
                    JsonObject rt = realTimeData.get(r.param("cpId"));
                    return rt == null ? fail(QUERY_NULL) : okObj(rt.deepCopy());
                }

                // ---- (4) devices
                case "updateDevice": return updateDevice(r);
                case "getAllDevInfoList": return getAllDevInfoList(r);
                case "getAllGatewayInfoList": return getAllGatewayInfoList(r);
                case "getDevListByType": return getDevListByType(r);
                case "updateDeviceAttachState": return updateDeviceAttachState(r);
                case "getUserCpDevList": return getAllDevInfoList(r);
                case "getDeviceBindUser": return getDeviceBindUser(r);
                case "getManufactDev": return getManufactDev(r);
                case "isDeviceBindCp": return isDeviceBindCp(r);
                case "devIsBindGw": {
                    DeviceRec d = devices.get(r.param("devId"));
                    if (d == null) {
                        return fail(UNKNOWN_DEV);
                    }
                    return okStr(String.valueOf(d.gatewayId != null && !d.gatewayId.isEmpty()));
                }
                case "getDevAlarmSetting": return getDevAlarmSetting(r);
                case "updateDevAlarmSetting": return updateDevAlarmSetting(r);
                case "getDevKeySetting": return getDevKeySetting(r);
                case "updateDevKeySetting": return updateDevKeySetting(r);
                case "hasModifyVgCfgPrivilege": return hasModifyVgCfgPrivilege(r);
                case "getDeviceHeartSetting": return getDeviceHeartSetting(r);
                case "updateDeviceHeartSetting": return updateDeviceHeartSetting(r);
                case "electricBedControl": return electricBedControl(r);
                case "uploadDeviceLocationInfo": return uploadDeviceLocationInfo(r);
                case "obtainDeviceLocInfos": return obtainDeviceLocInfos(r);
                case "getLatestLoc": return getLatestLoc(r);
                case "getDatausageInfo": {
                    if (accountOfSession(r.param("sessionId")) == null) {
                        return fail(SSO_KICKOUT);
                    }
                    JsonObject du = datausage.get(r.param("devId"));
                    return du == null ? fail("no_traffic_info") : okJsonStr(du);
                }
                case "addPhoneNumber": return addPhoneNumber(r);
                case "getDevSetting": {
                    if (accountOfSession(r.param("sessionId")) == null) {
                        return fail(SSO_KICKOUT);
                    }
                    JsonObject ps = phoneSettings.get(r.param("devId"));
                    return ps == null ? fail(QUERY_NULL) : okJsonStr(ps);
                }
                case "getSmbDevConnectStatus": return getSmbDevConnectStatus(r);
                case "bindDevToGateway": return bindDevToGateway(r);
                case "getGatewayBindDevByType": return getGatewayBindDevByType(r);
                case "getGatewayAttachedDevList": return getGatewayAttachedDevList(r);
                case "getDevUpgradeInfoList": return getUpgradeInfoList(r, false);
                case "getCallUpgradeInfoList": return getUpgradeInfoList(r, true);
                case "getVGP2pKey": {
                    if (accountOfSession(r.param("sessionId")) == null) {
                        return fail(SSO_KICKOUT);
                    }
                    String k = p2pKeys.get(r.param("devId"));
                    DeviceRec vg = devices.get(r.param("devId"));
                    if (k != null && vg != null && !vg.online) {
                        return fail("vg_off_line");
                    }
                    return k == null ? fail(UNKNOWN_DEV) : okStr(k);
                }
                case "getVoiceGatawayP2PKey": {
                    String k = p2pKeys.get(r.param("devId"));
                    return k == null ? fail(UNKNOWN_DEV) : okStr(k);
                }
                case "getPlayerIotcKey": return getPlayerIotcKey(r);

                // ---- health data
                case "putNearBleCpHealthData": return putNearBleCpHealthData(r);
                case "getCpDevHistoryData": return getCpDevHistoryData(r);
                case "getDevDataList": return getDevDataList(r);

                // ---- sleep belt
                case "getSmbPerMinuteRecord": {
                    if (accountOfSession(r.param("sessionId")) == null) {
                        return fail(SSO_KICKOUT);
                    }
                    return okJsonStr(smbRecordsBetween(r.param("devId"), r.param("startTime"), r.param("endTime")));
                }
                case "getSleepBriefReport": return getSleepBriefReport(r);
                case "getStatisticsReportByDevId": return getStatisticsReportByDevId(r);
                case "getDayReportByDevIdDate": return getDayReportByDevIdDate(r);
                case "getSmbDevEventRecord": return getSmbDevEventRecord(r);
                case "getByMillimeterRadarWaveId": {
                    if (accountOfSession(r.param("sessionId")) == null) {
                        return fail(SSO_KICKOUT);
                    }
                    JsonObject w = radarWaves.get(r.param("snId"));
                    return w == null ? fail(QUERY_NULL) : okObj(w.deepCopy());
                }
                case "setSmbDevParamConfig": return setSmbDevParamConfig(r);
                case "getSmbDevParamConfig": {
                    JsonObject c = smbParamConfigs.get(r.param("devId"));
                    if (c == null) {
                        return devices.containsKey(r.param("devId")) ? fail(QUERY_NULL) : fail(UNKNOWN_DEV);
                    }
                    return okObj(c.deepCopy());
                }
                case "getSmbAllEnv": {
                    if (accountOfSession(r.param("sessionId")) == null) {
                        return fail(SSO_KICKOUT);
                    }
                    return smbEnvConfig == null ? fail(QUERY_NULL) : okObj(smbEnvConfig.deepCopy());
                }
                case "findSmbEnv": {
                    if (accountOfSession(r.param("sessionId")) == null) {
                        return fail(SSO_KICKOUT);
                    }
                    JsonObject e = smbEnvs.get(r.param("devId"));
                    return e == null ? fail(QUERY_NULL) : okObj(e.deepCopy());
                }
                case "updateSmbEnv": return updateSmbEnv(r);
                case "deleteSmbEvn": {
                    if (accountOfSession(r.param("sessionId")) == null) {
                        return fail(SSO_KICKOUT);
                    }
                    return smbEnvs.remove(r.param("smbEvnId")) == null ? fail(QUERY_NULL) : okStr("");
                }

                // ---- (5) push messages
                case "searchJPushMsgList": return searchJPushMsgList(r);
                case "getJPushMsgList": return getJPushMsgList(r);
                case "markJPushMsgReadTag": return markJPushMsgReadTag(r);
                case "deleteByJPushMsgId": return deleteByJPushMsgId(r);

                // ---- call system (cloud)
                case "callMessageList": return callMessageList(r);
                case "markCallMessageState": return markCallMessageState(r);
                case "createCallMsgHandleRecord": return createCallMsgHandleRecord(r, "userName");
                case "setCallAlarmConfig": return setCallAlarmConfig(r);
                case "obtainCallAlarmConfig": {
                    if (accountOfSession(r.param("sessionId")) == null) {
                        return fail(SSO_KICKOUT);
                    }
                    JsonObject c = callAlarmConfigs.get(r.param("devId"));
                    return c == null ? fail(QUERY_NULL) : okObj(c.deepCopy());
                }
                case "updateCSGwDevRel": return updateCSGwDevRel(r);
                case "getWLAlarmDevsByAddedDev": return getWLAlarmDevsByAddedDev(r);
                case "getWLAlarmDevices": return getWLAlarmDevices(r);
                case "updateWLAlarmDevices": return updateWLAlarmDevices(r);

                // ---- camera
                case "getEzDeviceInfo": {
                    JsonObject info = ezDeviceInfo.get(r.param("devId"));
                    return info == null ? getEzDeviceInfo(r) : GSON_PLAIN.toJson(info);
                }
                default:
                    return fail("unknown method " + service + "/" + method);
            }
        }
    }

    // ------------------------------------------------------------------ state helpers

    private Account createAccount(String userName, String encryptedName, String encryptedPwd, String userType) {
        Account a = new Account(String.valueOf(seq.incrementAndGet()), userName);
        a.encryptedName = encryptedName;
        a.encryptedPwd = encryptedPwd;
        a.userType = userType;
        a.registeredAt = System.currentTimeMillis();
        a.detail.addProperty("uid", a.uid);
        a.detail.addProperty("userType", userType);
        // The server's stand-in number for an account with no phone (SettingActivity shows the one stored on the device).
        a.detail.addProperty("phoneNum", "12345678901");
        accountsByName.put(userName, a);
        accountsByUid.put(a.uid, a);
        return a;
    }

    private Account requireAccount(String userName) {
        Account a = accountsByName.get(userName);
        if (a == null) {
            throw new IllegalArgumentException("no account " + userName);
        }
        return a;
    }

    private Session newSession(Account a) {
        // Single sign-on: a new login ends the user's earlier sessions.
        List<String> old = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.uid.equals(a.uid)) {
                old.add(s.sessionId);
            }
        }
        for (String id : old) {
            sessions.remove(id);
            kickedSessions.add(id);
        }
        if (!old.isEmpty() && a.jpushRegId != null) {
            // Tells the device of the ended session that the account signed in elsewhere.
            JsonObject push = new JsonObject();
            push.addProperty("jpushMsgId", "msg" + seq.incrementAndGet());
            push.addProperty("jpushRegId", a.jpushRegId);
            push.addProperty("userName", a.userName);
            push.addProperty("uid", a.uid);
            push.addProperty("content", SSO_KICKOUT);
            push.addProperty("priority", 1);
            push.addProperty("time", System.currentTimeMillis());
            sentPushes.add(push);
            java.util.function.BiConsumer<String, String> out = pushListener;
            if (out != null) {
                out.accept(a.jpushRegId, push.toString());
            }
        }
        long now = System.currentTimeMillis();
        long expires = "Experience".equals(a.userType)
                ? a.registeredAt + EXPERIENCE_LIFETIME_MS
                : now + SESSION_LIFETIME_MS;
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""), a.uid, expires);
        sessions.put(s.sessionId, s);
        return s;
    }

    private Account accountOfSession(String sessionId) {
        if (sessionId == null) {
            return null;
        }
        Session s = sessions.get(sessionId);
        if (s == null) {
            return null;
        }
        if (s.expiresAt < System.currentTimeMillis()) {
            sessions.remove(sessionId);
            return null;
        }
        return accountsByUid.get(s.uid);
    }

    /** A session id, or (where the app sends one in its place) a user name. */
    private Account accountOfSessionOrName(String value) {
        Account a = accountOfSession(value);
        if (a == null && value != null) {
            a = accountsByName.get(value);
        }
        // The app keeps the plain user name; accounts are held under its 16-character MD5.
        return a != null ? a : (value == null ? null : accountsByName.get(md5Middle16(value)));
    }

    /** The middle 16 hex digits of the MD5 of the text (the app's EcsEncryptor.md5_16bytes). */
    private static String md5Middle16(String text) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.substring(8, 24);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <K, V> List<V> listOf(Map<K, List<V>> map, K key) {
        List<V> l = map.get(key);
        if (l == null) {
            l = new ArrayList<>();
            map.put(key, l);
        }
        return l;
    }

    private static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return null;
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : GSON_PLAIN.toJson(e);
    }

    private static JsonObject jsonParam(MiniHttp.Request r, String name) {
        JsonElement e = parse(r.param(name));
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static JsonElement parse(String s) {
        if (s == null || s.trim().isEmpty() || "null".equals(s.trim())) {
            return null;
        }
        try {
            return JsonParser.parseString(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static long toLong(String s, long dflt) {
        if (s == null || s.trim().isEmpty()) {
            return dflt;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static Integer toInt(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static long longField(JsonObject o, String key, long dflt) {
        if (o == null || !o.has(key) || !o.get(key).isJsonPrimitive()) {
            return dflt;
        }
        try {
            return o.get(key).getAsLong();
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private void broadcast(List<MiniHttp.WsConnection> sockets, String text) {
        for (MiniHttp.WsConnection ws : sockets) {
            try {
                ws.send(text);
            } catch (IOException e) {
                sockets.remove(ws);
            }
        }
    }

    // ------------------------------------------------------------------ (1) account / session

    private String getToken(MiniHttp.Request r) {
        String id = r.param("uniqueId") != null ? r.param("uniqueId") : r.param("proMacAddr");
        if (id == null || id.isEmpty()) {
            return fail(BAD_PARAM);
        }
        String token = tokensById.get(id);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokensById.put(id, token);
            tokens.add(token);
        }
        return okStr(token);
    }

    /** Checks the token (when required), the user and the encrypted password; answers SessionInfo as a JSON string. */
    private String userAuthenticate(String token, String userName, String encryptedName, String encryptedPwd,
                                    String userType, boolean tokenRequired) {
        if (tokenRequired && (token == null || !tokens.contains(token))) {
            return fail(AUTH_EXPIRED);
        }
        Account a = userName == null ? null : accountsByName.get(userName);
        if (a == null) {
            return fail(AUTH_USER_NOEXISTED);
        }
        if (a.encryptedPwd == null || !a.encryptedPwd.equals(encryptedPwd)) {
            return fail(AUTH_PASSWD_WRONG);
        }
        long now = System.currentTimeMillis();
        if ("Experience".equals(a.userType) && a.registeredAt + EXPERIENCE_LIFETIME_MS < now) {
            return fail(AUTH_EXPIRED);
        }
        Session s = newSession(a);
        JsonObject info = new JsonObject();
        info.addProperty("sessionId", s.sessionId);
        // Time left: the app shows it in days for trial accounts.
        info.addProperty("expiredTime", s.expiresAt - now);
        return okJsonStr(info);
    }

    private String userRegister(MiniHttp.Request r) {
        String userName;
        String encryptedName;
        String encryptedPwd;
        String userType;
        String phoneNum = null;
        String jpushRegId = null;
        JsonObject u = jsonParam(r, "userJosn");
        if (u != null) {
            userName = str(u, "userName");
            encryptedName = str(u, "encryptedName");
            encryptedPwd = str(u, "encryptedPasswd");
            userType = str(u, "userType");
            phoneNum = str(u, "phoneNum");
            jpushRegId = str(u, "jpushRegId");
        } else {
            userName = r.param("userName");
            encryptedName = r.param("encryptedName");
            encryptedPwd = r.param("encryptedPwd");
            userType = r.param("userType");
        }
        if (userName == null || userName.isEmpty() || encryptedPwd == null) {
            return fail("0x8004");
        }
        if (accountsByName.containsKey(userName)) {
            return fail(REG_USER_EXISTED);
        }
        Account a = createAccount(userName, encryptedName, encryptedPwd, userType == null ? "Qinkeshi" : userType);
        a.jpushRegId = jpushRegId;
        if (phoneNum != null) {
            a.detail.addProperty("phoneNum", phoneNum);
        }
        return okStr("");
    }

    private String smsUpdateUserPassword(MiniHttp.Request r) {
        String userName;
        String encryptedName;
        String encryptedPwd;
        JsonObject u = jsonParam(r, "userAuthInfoJson");
        if (u != null) {
            userName = str(u, "userName");
            encryptedName = str(u, "encryptedName");
            encryptedPwd = str(u, "encryptedPasswd");
        } else {
            userName = r.param("userName");
            encryptedName = r.param("encryptedName");
            encryptedPwd = r.param("encryptedPwd");
        }
        Account a = userName == null ? null : accountsByName.get(userName);
        if (a == null) {
            return fail(AUTH_USER_NOEXISTED);
        }
        if (encryptedPwd == null || encryptedPwd.isEmpty()) {
            return fail(USERINFO_FAIL);
        }
        a.encryptedName = encryptedName;
        a.encryptedPwd = encryptedPwd;
        return okStr(USERINFO_SUCCESS);
    }

    private String isSupportedAPI(MiniHttp.Request r) {
        JsonObject check = jsonParam(r, "apiSupportCheckJson");
        if (check == null) {
            return fail(BAD_PARAM);
        }
        if (!"android".equalsIgnoreCase(str(check, "platform"))) {
            return fail("unsupoort_plat");
        }
        if (minClientVer != null && compareVersions(str(check, "clientVer"), minClientVer) < 0) {
            return fail("unsupoort_app_ver");
        }
        return adUrlInfo == null ? okStr("") : okJsonStr(adUrlInfo);
    }

    /** Compares dotted version names part by part as numbers ("1.10" after "1.9"); a missing one is oldest. */
    static int compareVersions(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? leadingNumber(pa[i]) : 0;
            int y = i < pb.length ? leadingNumber(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int leadingNumber(String part) {
        int n = 0;
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)) && n < 100000000; i++) {
            n = n * 10 + (part.charAt(i) - '0');
        }
        return n;
    }

    private String updateUserDetail(MiniHttp.Request r) {
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        JsonObject d = jsonParam(r, "userDetailJson");
        if (d == null) {
            return fail(USERINFO_FAIL);
        }
        for (Map.Entry<String, JsonElement> e : d.entrySet()) {
            if (!"uid".equals(e.getKey()) && !e.getValue().isJsonNull()) {
                a.detail.add(e.getKey(), e.getValue());
            }
        }
        return okStr(USERINFO_SUCCESS);
    }

    private String updateUserPassword(MiniHttp.Request r) {
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        String oldPwd;
        String newName;
        String newPwd;
        JsonObject oldInfo = jsonParam(r, "userAuthInfoJson");
        JsonObject newInfo = jsonParam(r, "newUserAuthInfoJson");
        if (oldInfo != null && newInfo != null) {
            oldPwd = str(oldInfo, "encryptedPasswd");
            newName = str(newInfo, "encryptedName");
            newPwd = str(newInfo, "encryptedPasswd");
        } else {
            oldPwd = r.param("encryptedPwd");
            newName = r.param("newEncryptedName");
            newPwd = r.param("newEncryptedPwd");
        }
        if (a.encryptedPwd == null || !a.encryptedPwd.equals(oldPwd)) {
            return fail(USERINFO_PWD_FAIL);
        }
        if (newPwd == null || newPwd.isEmpty()) {
            return fail(USERINFO_FAIL);
        }
        a.encryptedName = newName;
        a.encryptedPwd = newPwd;
        return okStr(USERINFO_SUCCESS);
    }

    private String uploadPortrait(MiniHttp.Request r, String cpId) {
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        byte[] img = r.files.get("fileUpload");
        if (img == null) {
            return fail(BAD_PARAM);
        }
        String name = (cpId != null ? "cp_" + cpId : "user_" + a.uid) + "_" + seq.incrementAndGet() + ".jpg";
        files.put(name, img);
        String host = r.header("host") != null ? r.header("host") : getHostPort();
        String url = "http://" + host + "/ECSServer/portrait/" + name;
        if (cpId != null) {
            JsonObject cp = ownCp(a, cpId);
            if (cp == null) {
                return fail(QUERY_NULL);
            }
            cp.addProperty("headPortrait", url);
            return okObj(cpView(cp));
        }
        a.detail.addProperty("headPortrait", url);
        return okObj(a.detail.deepCopy());
    }

    private String syncUserData(MiniHttp.Request r) {
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        String destName = r.param("destUserName") != null ? r.param("destUserName") : r.param("userName");
        Account dest = destName == null ? null : accountsByName.get(destName);
        if (dest == null) {
            return fail(AUTH_USER_NOEXISTED);
        }
        if (dest == a) {
            return fail(SYNC_FAIL);
        }
        // Without lists the whole data set is copied; with them, only the care persons/devices named.
        Set<String> cpIds = idsFrom(r.param("cpInfo"), "cid");
        Set<String> devIds = idsFrom(r.param("devInfo"), "devId");
        boolean all = r.param("destUserName") == null;
        for (JsonObject cp : carePersonsOf(a.uid)) {
            String cid = cp.get("cid").getAsString();
            if (all || cpIds.contains(cid)) {
                JsonObject copy = newCarePerson(dest.uid, str(cp, "concernPersonName"));
                for (Map.Entry<String, JsonElement> e : cp.entrySet()) {
                    if (!"cid".equals(e.getKey()) && !"uid".equals(e.getKey())) {
                        copy.add(e.getKey(), e.getValue().deepCopy());
                    }
                }
                for (JsonObject m : cpDevs(cid)) {
                    if (all || devIds.contains(str(m, "devId"))) {
                        cpDevs(copy.get("cid").getAsString()).add(m.deepCopy());
                    }
                }
            }
        }
        for (DeviceRec d : devices.values()) {
            if (d.owners.contains(a.uid) && (all || devIds.contains(d.devId))) {
                d.owners.add(dest.uid);
            }
        }
        return okStr(SYNC_SUCC);
    }

    private static Set<String> idsFrom(String jsonList, String key) {
        Set<String> out = new LinkedHashSet<>();
        JsonElement e = parse(jsonList);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (x.isJsonObject() && str(x.getAsJsonObject(), key) != null) {
                    out.add(str(x.getAsJsonObject(), key));
                } else if (x.isJsonPrimitive()) {
                    out.add(x.getAsString());
                }
            }
        }
        return out;
    }

    private String updateWeixinAuthStatus(MiniHttp.Request r) {
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        String unionId = r.param("wxUnionid");
        String op = r.param("operation");
        if (unionId == null || unionId.isEmpty()) {
            return fail(BAD_PARAM);
        }
        if ("grant_weixin_auth".equals(op)) {
            for (JsonObject b : a.wxBinds) {
                if (unionId.equals(str(b, "wxUnionid"))) {
                    return okObj(b.deepCopy());
                }
            }
            JsonObject b = new JsonObject();
            b.addProperty("uid", a.uid);
            b.addProperty("wxUnionid", unionId);
            b.addProperty("receiptMsg", true);
            a.wxBinds.add(b);
            // the app reads the new bind (RetTemplate<UserWxBind>) and adds it to its list
            return okObj(b.deepCopy());
        }
        for (Iterator<JsonObject> it = a.wxBinds.iterator(); it.hasNext(); ) {
            JsonObject b = it.next();
            if (unionId.equals(str(b, "wxUnionid"))) {
                if ("cancel_weixin_auth".equals(op)) {
                    it.remove();
                } else if ("allow_weixin_recv_msg".equals(op) || "cancel_weixin_recv_msg".equals(op)) {
                    b.addProperty("receiptMsg", "allow_weixin_recv_msg".equals(op));
                } else if ("test_weixin_recv_msg".equals(op)) {
                    b.addProperty("testMsgCount", longField(b, "testMsgCount", 0) + 1);
                } else {
                    return fail(BAD_PARAM);
                }
                return okStr("");
            }
        }
        return fail(WX_MP_UNSUBSCRIBE);
    }

    /** The call-alarm settings (CallAlarmConfig fields) the server holds for a device, as JSON text, or null. */
    public String getCallAlarmConfig(String devId) {
        synchronized (lock) {
            JsonObject c = callAlarmConfigs.get(devId);
            return c == null ? null : c.toString();
        }
    }

    /** The account's bound WeChat accounts (UserWxBind fields, testMsgCount) as JSON texts. */
    public List<String> getWxBinds(String userName) {
        synchronized (lock) {
            List<String> out = new ArrayList<>();
            for (JsonObject b : requireAccount(userName).wxBinds) {
                out.add(b.toString());
            }
            return out;
        }
    }

    // ------------------------------------------------------------------ (2) / (3) care persons

    private JsonObject newCarePerson(String uid, String name) {
        JsonObject cp = new JsonObject();
        String cid = String.valueOf(seq.incrementAndGet());
        cp.addProperty("cid", cid);
        cp.addProperty("uid", uid);
        cp.addProperty("concernPersonName", name);
        carePersons.put(cid, cp);
        cpDevices.put(cid, new ArrayList<JsonObject>());
        return cp;
    }

    private List<JsonObject> carePersonsOf(String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject cp : carePersons.values()) {
            if (uid.equals(str(cp, "uid"))) {
                out.add(cp);
            }
        }
        return out;
    }

    private JsonObject ownCp(Account a, String cid) {
        JsonObject cp = cid == null ? null : carePersons.get(cid);
        return cp != null && a.uid.equals(str(cp, "uid")) ? cp : null;
    }

    private List<JsonObject> cpDevs(String cid) {
        return listOf(cpDevices, cid);
    }

    /** ConcernPerson as the app reads it: devId is the JSON text of the DevIdTypeMap list. */
    private JsonObject cpView(JsonObject cp) {
        JsonObject v = cp.deepCopy();
        JsonArray devs = new JsonArray();
        for (JsonObject m : cpDevs(cp.get("cid").getAsString())) {
            devs.add(m.deepCopy());
        }
        v.addProperty("devId", GSON_PLAIN.toJson(devs));
        return v;
    }

    private String getConcernPerson(MiniHttp.Request r) {
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        JsonArray arr = new JsonArray();
        for (JsonObject cp : carePersonsOf(a.uid)) {
            arr.add(cpView(cp));
        }
        return okObj(arr);
    }

    private String updateConcernPerson(MiniHttp.Request r) {
        JsonObject p = jsonParam(r, "setUserConcernPersonJson");
        if (p == null) {
            return fail(BAD_PARAM);
        }
        Account a = accountOfSession(str(p, "sessionId"));
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        String op = str(p, "operation");
        if ("add".equals(op)) {
            String name = str(p, "cpNewName");
            if (name == null || name.isEmpty()) {
                return fail(BAD_PARAM);
            }
            JsonObject cp = newCarePerson(a.uid, name);
            applyCpFields(cp, p);
            return okObj(cpView(cp));
        }
        JsonObject cp = ownCp(a, str(p, "cpId"));
        if (cp == null) {
            return fail(QUERY_NULL);
        }
        if ("delete".equals(op)) {
            String cid = cp.get("cid").getAsString();
            for (JsonObject m : new ArrayList<>(cpDevs(cid))) {
                detach(cid, str(m, "devId"));
            }
            carePersons.remove(cid);
            cpDevices.remove(cid);
            msgSettings.remove(cid);
            return okStr("");
        }
        if ("modify".equals(op)) {
            String name = str(p, "cpNewName");
            if (name != null && !name.isEmpty()) {
                cp.addProperty("concernPersonName", name);
            }
            applyCpFields(cp, p);
            return okStr("");
        }
        return fail(BAD_PARAM);
    }

    private static void applyCpFields(JsonObject cp, JsonObject p) {
        copyIfSet(p, "cpNewAge", cp, "age");
        copyIfSet(p, "cpNewGender", cp, "gender");
        copyIfSet(p, "cpNewHeight", cp, "height");
        copyIfSet(p, "cpNewWeight", cp, "weight");
        copyIfSet(p, "contact", cp, "contact");
        copyIfSet(p, "phoneNumber", cp, "phoneNumber");
    }

    private static void copyIfSet(JsonObject from, String fromKey, JsonObject to, String toKey) {
        if (from.has(fromKey) && !from.get(fromKey).isJsonNull()) {
            to.add(toKey, from.get(fromKey).deepCopy());
        }
    }

    private String updateConcernPersonParam(MiniHttp.Request r) {
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        JsonObject cp = ownCp(a, r.param("cpId"));
        String name = r.param("paramName");
        if (cp == null) {
            return fail(QUERY_NULL);
        }
        if (name == null || name.isEmpty() || "cid".equals(name) || "uid".equals(name) || "devId".equals(name)) {
            return fail(BAD_PARAM);
        }
        String value = r.param("param");
        JsonElement parsed = parse(value);
        if (parsed != null && parsed.isJsonPrimitive() && parsed.getAsJsonPrimitive().isNumber()) {
            cp.add(name, parsed);
        } else {
            cp.addProperty(name, value);
        }
        return okStr("");
    }

    private String getCpAttachedDev(MiniHttp.Request r) {
        String sid = r.param("sessionId");
        String cpId = r.param("cpId");
        JsonObject p = jsonParam(r, "getCpAttachedDev");
        if (p != null) {
            sid = str(p, "sessionId");
            cpId = str(p, "cpId");
        }
        Account a = accountOfSession(sid);
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        JsonObject cp = ownCp(a, cpId);
        if (cp == null) {
            return fail(QUERY_NULL);
        }
        JsonArray arr = new JsonArray();
        for (JsonObject m : cpDevs(cpId)) {
            DeviceRec d = devices.get(str(m, "devId"));
            if (d != null) {
                arr.add(deviceInfo(d));
            }
        }
        return okObj(arr);
    }

    private String querySettingByCpId(MiniHttp.Request r) {
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        String cpId = r.param("cpId");
        if (ownCp(a, cpId) == null) {
            return fail(QUERY_NULL);
        }
        JsonObject s = msgSettings.get(cpId);
        if (s == null) {
            s = new JsonObject();
            s.addProperty("cid", cpId);
            s.addProperty("userId", a.uid);
        }
        return okObj(s.deepCopy());
    }

    private String updateMsgSetting(MiniHttp.Request r) {
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        JsonObject s = jsonParam(r, "msgSetting");
        if (s == null || str(s, "cid") == null) {
            return fail(BAD_PARAM);
        }
        if (ownCp(a, str(s, "cid")) == null) {
            return fail(QUERY_NULL);
        }
        s.addProperty("userId", a.uid);
        msgSettings.put(str(s, "cid"), s);
        return okObj(s.deepCopy());
    }

    private String callDetailList(MiniHttp.Request r) {
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        String cpId = r.param("cpId");
        if (ownCp(a, cpId) == null) {
            return fail(QUERY_NULL);
        }
        int page = toInt(r.param("page")) == null ? 0 : toInt(r.param("page"));
        int size = toInt(r.param("size")) == null ? 20 : toInt(r.param("size"));
        List<JsonObject> all = new ArrayList<>(listOf(callDetails, cpId));
        Collections.reverse(all); // newest first
        JsonArray arr = new JsonArray();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) {
            arr.add(all.get(i).deepCopy());
        }
        return okObj(arr);
    }

    // ------------------------------------------------------------------ (2) / (4) devices

    private void attach(String cpId, String devId, String devType) {
        List<JsonObject> list = cpDevs(cpId);
        for (JsonObject m : list) {
            if (devId.equals(str(m, "devId"))) {
                return;
            }
        }
        JsonObject m = new JsonObject();
        m.addProperty("devId", devId);
        m.addProperty("devType", devType);
        list.add(m);
        refreshDeviceCpField(devId);
    }

    private void detach(String cpId, String devId) {
        List<JsonObject> list = cpDevs(cpId);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (devId != null && devId.equals(str(list.get(i), "devId"))) {
                list.remove(i);
            }
        }
        refreshDeviceCpField(devId);
    }

    /** Device.cpId is the JSON text of the care persons it is attached to ([{cid, cpName}]). */
    private void refreshDeviceCpField(String devId) {
        DeviceRec d = devices.get(devId);
        if (d == null) {
            return;
        }
        JsonArray cps = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> e : cpDevices.entrySet()) {
            for (JsonObject m : e.getValue()) {
                if (devId.equals(str(m, "devId")) && carePersons.containsKey(e.getKey())) {
                    JsonObject info = new JsonObject();
                    info.addProperty("cid", e.getKey());
                    info.addProperty("cpName", str(carePersons.get(e.getKey()), "concernPersonName"));
                    cps.add(info);
                }
            }
        }
        // Only device kinds that carry cpId get it: those attached once, or sent with the field.
        if (cps.size() > 0 || d.json.has("cpId")) {
            d.json.addProperty("cpId", GSON_PLAIN.toJson(cps));
        }
    }

    /** DeviceInfo {devId, uid, type, name, mac, hasHB}. */
    private JsonObject deviceInfo(DeviceRec d) {
        JsonObject o = new JsonObject();
        o.addProperty("devId", d.devId);
        o.addProperty("uid", str(d.json, "uid"));
        o.addProperty("type", d.type);
        o.addProperty("name", str(d.json, "name"));
        if (d.json.has("mac") && d.json.get("mac").isJsonArray()) {
            o.add("mac", d.json.get("mac").deepCopy());
        }
        // hasHB: the device's heartbeat reaches the server (1) or not (0).
        o.addProperty("hasHB", d.json.has("hasHB") && d.json.get("hasHB").isJsonPrimitive()
                ? d.json.get("hasHB").getAsInt() : (d.online ? 1 : 0));
        return o;
    }

    private List<DeviceRec> devicesOf(String uid) {
        List<DeviceRec> out = new ArrayList<>();
        for (DeviceRec d : devices.values()) {
            if (d.owners.contains(uid)) {
                out.add(d);
            }
        }
        return out;
    }

    private String updateDevice(MiniHttp.Request r) {
        String sid = r.param("sessionId");
        String type = r.param("type");
        String op = r.param("operator");
        String devId = r.param("devId");
        String device = r.param("device");
        String gatewayId = r.param("gatewayId");
        String gatewayType = r.param("gatewayType");
        JsonObject oper = jsonParam(r, "devJson");
        if (oper != null) {
            type = str(oper, "type");
            op = str(oper, "operator");
            devId = str(oper, "devId");
            device = str(oper, "device");
            gatewayId = str(oper, "gatewayId");
            gatewayType = str(oper, "gatewayType");
        }
        Account a = accountOfSession(sid);
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        JsonObject devJson = null;
        JsonElement parsed = parse(device);
        if (parsed != null && parsed.isJsonObject()) {
            devJson = parsed.getAsJsonObject();
        }
        if ((devId == null || devId.isEmpty()) && devJson != null) {
            devId = str(devJson, "devId");
        }
        if ((devId == null || devId.isEmpty()) && devJson != null && devJson.has("mac")) {
            // A device typed by its MAC is the one the maker recorded with that MAC.
            devId = madeWithMac(devJson.get("mac"));
            if (devId == null && "add".equals(op)) {
                return fail(UNKNOWN_DEV);
            }
        }
        if (devId == null || devId.isEmpty() || op == null) {
            return fail(BAD_PARAM);
        }
        DeviceRec d = devices.get(devId);
        switch (op) {
            case "add": {
                if (d != null && d.owners.contains(a.uid)) {
                    return fail(EXISTED_DEV);
                }
                if (d == null && !manufactDevs.containsKey(devId)) {
                    // Only devices the maker made (setManufactDev) can be added.
                    return fail(UNKNOWN_DEV);
                }
                if (devJson == null) {
                    devJson = new JsonObject();
                }
                devJson.addProperty("devId", devId);
                devJson.addProperty("uid", a.uid);
                if (d == null) {
                    d = new DeviceRec(devId, type, devJson);
                    devices.put(devId, d);
                } else {
                    // A device already added by another user keeps its data; this user joins it.
                    if (type != null) {
                        d.type = type;
                    }
                }
                d.owners.add(a.uid);
                if (gatewayId != null && !gatewayId.isEmpty()) {
                    d.gatewayId = gatewayId;
                    d.gatewayType = gatewayType;
                }
                refreshDeviceCpField(devId);
                return okJsonStr(d.json);
            }
            case "delete": {
                if (d == null || !d.owners.contains(a.uid)) {
                    return fail(UNKNOWN_DEV);
                }
                for (JsonObject cp : carePersonsOf(a.uid)) {
                    detach(cp.get("cid").getAsString(), devId);
                }
                d.owners.remove(a.uid);
                if (d.owners.isEmpty()) {
                    devices.remove(devId);
                }
                return okStr("");
            }
            case "modify": {
                if (d == null || !d.owners.contains(a.uid)) {
                    return fail(UNKNOWN_DEV);
                }
                if (devJson != null) {
                    for (Map.Entry<String, JsonElement> e : devJson.entrySet()) {
                        if (!"devId".equals(e.getKey()) && !"uid".equals(e.getKey()) && !"cpId".equals(e.getKey())) {
                            d.json.add(e.getKey(), e.getValue());
                        }
                    }
                }
                if (type != null && !type.isEmpty()) {
                    d.type = type;
                }
                if (gatewayId != null && !gatewayId.isEmpty()) {
                    d.gatewayId = gatewayId;
                    d.gatewayType = gatewayType;
                }
                return okJsonStr(d.json);
            }
            default:
                return fail(BAD_PARAM);
        }
    }

    /** The id of the device the maker recorded with this MAC (a JSON byte array), or null. */
    private String madeWithMac(JsonElement mac) {
        for (Map.Entry<String, JsonObject> e : manufactDevs.entrySet()) {
            if (mac != null && mac.equals(e.getValue().get("macAddr"))) {
                return e.getKey();
            }
        }
        return null;
    }

    private String getAllDevInfoList(MiniHttp.Request r) {
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        JsonArray arr = new JsonArray();
        for (DeviceRec d : devicesOf(a.uid)) {
            arr.add(deviceInfo(d));
        }
        return okObj(arr);
    }

    private static boolean isGatewayType(String type) {
        return type != null && (type.endsWith("Gateway") || type.endsWith("GW"));
    }

    private String getAllGatewayInfoList(MiniHttp.Request r) {
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        JsonArray arr = new JsonArray();
        for (DeviceRec d : devicesOf(a.uid)) {
            if (isGatewayType(d.type)) {
                arr.add(deviceInfo(d));
            }
        }
        return okJsonStr(arr);
    }

    private String getDevListByType(MiniHttp.Request r) {
        String type = r.param("type") != null ? r.param("type") : r.param("getListByType");
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null && r.param("sessionId") != null) {
            return fail(SSO_KICKOUT);
        }
        JsonArray arr = new JsonArray();
        for (DeviceRec d : devices.values()) {
            if ((a == null || d.owners.contains(a.uid)) && type != null && type.equals(d.type)) {
                arr.add(d.json.deepCopy());
            }
        }
        // The old generation sends no session; its callers read the list from a JSON string.
        return a == null ? okJsonStr(arr) : okObj(arr);
    }

    private String updateDeviceAttachState(MiniHttp.Request r) {
        String sid = r.param("sessionId");
        String cpId = r.param("cpId");
        String mapJson = r.param("devIdTypeMapJson");
        String op = r.param("operator");
        JsonObject p = jsonParam(r, "setDeviceToConcernPerson");
        if (p != null) {
            sid = str(p, "sessionId");
            cpId = str(p, "cpId");
            mapJson = str(p, "devIdTypeMapJson");
            op = str(p, "operator");
        }
        Account a = accountOfSession(sid);
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        JsonObject cp = ownCp(a, cpId);
        if (cp == null) {
            return fail(QUERY_NULL);
        }
        JsonElement maps = parse(mapJson);
        if (maps == null || !maps.isJsonArray()) {
            return fail(BAD_PARAM);
        }
        for (JsonElement e : maps.getAsJsonArray()) {
            if (!e.isJsonObject()) {
                continue;
            }
            String devId = str(e.getAsJsonObject(), "devId");
            String devType = str(e.getAsJsonObject(), "devType");
            DeviceRec d = devId == null ? null : devices.get(devId);
            if ("attach".equals(op)) {
                if (d == null || !d.owners.contains(a.uid)) {
                    return fail(UNKNOWN_DEV);
                }
                attach(cpId, devId, devType != null ? devType : d.type);
            } else if ("deattach".equals(op)) {
                detach(cpId, devId);
            } else {
                return fail(BAD_PARAM);
            }
        }
        JsonArray now = new JsonArray();
        for (JsonObject m : cpDevs(cpId)) {
            now.add(m.deepCopy());
        }
        return okJsonStr(now);
    }

    private String getDeviceBindUser(MiniHttp.Request r) {
        if (accountOfSession(r.param("sessionId")) == null) {
            return fail(SSO_KICKOUT);
        }
        DeviceRec d = devices.get(r.param("devId"));
        if (d == null) {
            return fail(UNKNOWN_DEV);
        }
        JsonArray arr = new JsonArray();
        for (String uid : d.owners) {
            Account a = accountsByUid.get(uid);
            if (a != null) {
                JsonObject u = new JsonObject();
                u.addProperty("userName", a.userName);
                u.addProperty("userType", a.userType);
                arr.add(u);
            }
        }
        return okObj(arr);
    }

    private String getManufactDev(MiniHttp.Request r) {
        String devId = r.param("devId");
        JsonObject p = jsonParam(r, "getDev");
        if (p != null) {
            devId = str(p, "devId");
        } else if (accountOfSession(r.param("sessionId")) == null) {
            return fail(SSO_KICKOUT);
        }
        JsonObject m = devId == null ? null : manufactDevs.get(devId);
        if (m != null) {
            return okObj(m.deepCopy());
        }
        DeviceRec d = devId == null ? null : devices.get(devId);
        if (d == null) {
            return fail(UNKNOWN_DEV);
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", d.type);
        o.addProperty("uid", devId);
        o.addProperty("functionCode", d.json.has("functionCode") ? d.json.get("functionCode").getAsInt() : 0);
        if (str(d.json, "password") != null) {
            o.addProperty("password", str(d.json, "password"));
        }
        if (d.json.has("mac") && d.json.get("mac").isJsonArray()) {
            o.add("macAddr", d.json.get("mac").deepCopy());
        }
        return okObj(o);
    }

    private String isDeviceBindCp(MiniHttp.Request r) {
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        String devId = r.param("devId");
        for (JsonObject cp : carePersonsOf(a.uid)) {
            for (JsonObject m : cpDevs(cp.get("cid").getAsString())) {
                if (devId != null && devId.equals(str(m, "devId"))) {
                    return okStr("true");
                }
            }
        }
        return okStr("false");
    }

    private String getDevAlarmSetting(MiniHttp.Request r) {
        if (accountOfSession(r.param("sessionId")) == null) {
            return fail(SSO_KICKOUT);
        }
        String devId = r.param("devId");
        if (!devices.containsKey(devId)) {
            return fail(UNKNOWN_DEV);
        }
        JsonObject s = alarmSettings.get(devId);
        if (s == null) {
            s = new JsonObject();
            s.addProperty("devId", devId);
        }
        return okObj(s.deepCopy());
    }

    private String updateDevAlarmSetting(MiniHttp.Request r) {
        if (accountOfSession(r.param("sessionId")) == null) {
            return fail(SSO_KICKOUT);
        }
        String devId = r.param("devId");
        String key = r.param("alarmKey");
        JsonObject pd = jsonParam(r, "updateDevAlarmSettingJson");
        if (pd != null) {
            devId = str(pd, "devId");
            key = str(pd, "alarmKey");
        }
        if (!devices.containsKey(devId)) {
            return fail(UNKNOWN_DEV);
        }
        if (key == null || key.isEmpty()) {
            return fail(BAD_PARAM);
        }
        String value = pd != null ? str(pd, "alarmValue") : r.param("alarmValue");
        JsonObject s = alarmSettings.get(devId);
        if (s == null) {
            s = new JsonObject();
            s.addProperty("devId", devId);
            alarmSettings.put(devId, s);
        }
        JsonElement parsed = parse(value);
        if (value != null && value.matches("\\d+(:\\d+){3}")) {
            // a time window "beginHour:beginMin:endHour:endMin", held as the four bytes the app reads back
            JsonArray window = new JsonArray();
            for (String part : value.split(":")) {
                window.add(Integer.parseInt(part));
            }
            s.add(key, window);
        } else if (ALARM_SWITCH_KEYS.contains(key) && ("0".equals(value) || "1".equals(value))) {
            s.addProperty(key, "1".equals(value));
        } else if (parsed != null && !parsed.isJsonNull()) {
            s.add(key, parsed);
        } else {
            s.addProperty(key, value);
        }
        return okStr("");
    }

    /** The alarm settings (MattressAlarmSetting fields) the server holds for a device, as JSON text, or null. */
    public String getAlarmSetting(String devId) {
        synchronized (lock) {
            JsonObject s = alarmSettings.get(devId);
            return s == null ? null : s.toString();
        }
    }

    /** MattressAlarmSetting switches, sent as "1"/"0" and read back as booleans. */
    private static final Set<String> ALARM_SWITCH_KEYS = new LinkedHashSet<>(java.util.Arrays.asList("onLine",
            "offLine", "goToBed", "offBed", "turnOver", "offBedUnback", "heartRateAlert", "bedTimeSwitch",
            "wakeTimeSwitch"));

    private String getDevKeySetting(MiniHttp.Request r) {
        String devId = r.param("devId");
        if (!devices.containsKey(devId)) {
            return fail(UNKNOWN_DEV);
        }
        JsonArray arr = new JsonArray();
        for (JsonObject k : listOf(devKeySettings, devId)) {
            arr.add(k.deepCopy());
        }
        return okObj(arr);
    }

    private String updateDevKeySetting(MiniHttp.Request r) {
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null) {
            return fail(UNKNOWN_USER);
        }
        String devId = r.param("devId");
        DeviceRec d = devices.get(devId);
        if (d == null) {
            return fail(UNKNOWN_DEV);
        }
        if (!d.owners.iterator().next().equals(a.uid)) {
            // As hasModifyVgCfgPrivilege: the first user who added the device administers it.
            return fail("not_admin");
        }
        String keyCode = r.param("keyCode");
        List<JsonObject> keys = listOf(devKeySettings, devId);
        for (int i = keys.size() - 1; i >= 0; i--) {
            if (keyCode != null && keyCode.equals(str(keys.get(i), "keyCode"))) {
                keys.remove(i);
            }
        }
        String op = r.param("operation");
        if (!"delete".equals(op) && !"clear".equals(op) && r.param("calleeId") != null && !r.param("calleeId").isEmpty()) {
            JsonObject k = new JsonObject();
            k.addProperty("keyCode", keyCode);
            k.addProperty("calleeName", r.param("calleeName"));
            k.addProperty("calleeId", r.param("calleeId"));
            keys.add(k);
        }
        return okStr("");
    }

    private String hasModifyVgCfgPrivilege(MiniHttp.Request r) {
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null) {
            return fail(UNKNOWN_USER);
        }
        DeviceRec d = devices.get(r.param("vId"));
        if (d == null) {
            return fail(UNKNOWN_DEV);
        }
        // The first user who added the device administers it.
        return d.owners.iterator().next().equals(a.uid) ? okStr("") : fail("not_admin");
    }

    private String getDeviceHeartSetting(MiniHttp.Request r) {
        if (accountOfSession(r.param("sessionId")) == null) {
            return fail(SSO_KICKOUT);
        }
        JsonObject s = heartSettings.get(r.param("devId"));
        return s == null ? fail(QUERY_NULL) : okObj(s.deepCopy());
    }

    private String updateDeviceHeartSetting(MiniHttp.Request r) {
        if (accountOfSession(r.param("sessionId")) == null) {
            return fail(SSO_KICKOUT);
        }
        String devId = r.param("devId");
        if (!devices.containsKey(devId)) {
            return fail(UNKNOWN_DEV);
        }
        JsonObject s = new JsonObject();
        s.addProperty("devId", devId);
        s.addProperty("switchOpen", Boolean.parseBoolean(r.param("switchOpen")));
        Integer max = toInt(r.param("heartRateMax"));
        Integer min = toInt(r.param("heartRateMin"));
        if (max == null || min == null) {
            return fail(BAD_PARAM);
        }
        s.addProperty("heartRateMax", max);
        s.addProperty("heartRateMin", min);
        heartSettings.put(devId, s);
        return okObj(s.deepCopy());
    }

    private String electricBedControl(MiniHttp.Request r) {
        if (accountOfSession(r.param("sessionId")) == null) {
            return fail(SSO_KICKOUT);
        }
        DeviceRec d = devices.get(r.param("devId"));
        if (d == null) {
            return fail(UNKNOWN_DEV);
        }
        if (!d.online) {
            return fail(DEV_OFFLINE);
        }
        JsonObject c = new JsonObject();
        c.addProperty("devId", d.devId);
        c.addProperty("control", r.param("control"));
        c.addProperty("onPress", r.param("onPress"));
        electricBedCommands.add(c);
        return okStr("");
    }

    /**
     * A camera's channels and verify code, in the bare shape EzCameraFragment reads (no retCode
     * envelope): {"success":true,"channelInfo":[{"channelNo":1},...],"devIdInfo":ManufactDevMap}, the
     * channels numbered from 1 up to the device's "channels" (default 1), the verify code as the
     * password of the maker's record or of the device; {"success":false} for an unknown session or a
     * camera the account has not added.
     */
    private String getEzDeviceInfo(MiniHttp.Request r) {
        JsonObject o = new JsonObject();
        Account a = accountOfSession(r.param("sessionId"));
        DeviceRec d = r.param("devId") == null ? null : devices.get(r.param("devId"));
        if (a == null || d == null || !d.owners.contains(a.uid)) {
            o.addProperty("success", false);
            return GSON_PLAIN.toJson(o);
        }
        JsonArray channels = new JsonArray();
        int count = d.json.has("channels") ? d.json.get("channels").getAsInt() : 1;
        for (int no = 1; no <= count; no++) {
            JsonObject c = new JsonObject();
            c.addProperty("channelNo", no);
            channels.add(c);
        }
        JsonObject made = manufactDevs.get(d.devId);
        JsonObject info = made == null ? new JsonObject() : made.deepCopy();
        if (made == null) {
            info.addProperty("type", d.type);
            info.addProperty("password", str(d.json, "password"));
        }
        o.addProperty("success", true);
        o.add("channelInfo", channels);
        o.add("devIdInfo", info);
        return GSON_PLAIN.toJson(o);
    }

    private String uploadDeviceLocationInfo(MiniHttp.Request r) {
        if (accountOfSession(r.param("sessionId")) == null) {
            return fail(SSO_KICKOUT);
        }
        String devId = r.param("devId");
        if (devId == null || r.param("latitude") == null || r.param("longitude") == null) {
            return fail(BAD_PARAM);
        }
        JsonObject loc = new JsonObject();
        loc.addProperty("devId", devId);
        loc.addProperty("latitude", r.param("latitude"));
        loc.addProperty("longitude", r.param("longitude"));
        loc.addProperty("time", System.currentTimeMillis());
        locations.put(devId, loc);
        return okStr("");
    }

    private String obtainDeviceLocInfos(MiniHttp.Request r) {
        if (accountOfSession(r.param("sessionId")) == null) {
            return fail(SSO_KICKOUT);
        }
        Set<String> ids = idsFrom(r.param("devIds"), "devId");
        if (ids.isEmpty() && r.param("devIds") != null) {
            for (String s : r.param("devIds").split("[,;\\-\\s]+")) {
                if (!s.isEmpty()) {
                    ids.add(s);
                }
            }
        }
        JsonArray arr = new JsonArray();
        for (String id : ids) {
            JsonObject loc = locations.get(id);
            if (loc != null) {
                JsonObject o = new JsonObject();
                o.addProperty("devId", id);
                o.addProperty("latitude", str(loc, "latitude"));
                o.addProperty("longitude", str(loc, "longitude"));
                DeviceRec d = devices.get(id);
                o.addProperty("state", d == null ? 0 : (d.online ? 1 : 0));
                arr.add(o);
            }
        }
        return okObj(arr);
    }

    private String getLatestLoc(MiniHttp.Request r) {
        if (accountOfSession(r.param("sessionId")) == null) {
            JsonObject o = new JsonObject();
            o.addProperty("retCode", FAIL);
            o.addProperty("retValue", SSO_KICKOUT);
            o.addProperty("failReason", 601);
            return GSON_PLAIN.toJson(o);
        }
        String devId = r.param("devId");
        JsonObject loc = devId == null ? null : locations.get(devId);
        if (loc == null) {
            JsonObject o = new JsonObject();
            o.addProperty("retCode", FAIL);
            o.addProperty("retValue", DEV_OFFLINE);
            o.addProperty("failReason", 400);
            return GSON_PLAIN.toJson(o);
        }
        // The locator answers later: its position reaches the asking account as a location push
        // (priority 5) whose extra is the JkezPushMsg the app parses.
        JsonObject v = new JsonObject();
        v.addProperty("lat", toDouble(str(loc, "latitude")));
        v.addProperty("lng", toDouble(str(loc, "longitude")));
        JsonObject answer = new JsonObject();
        answer.addProperty("mo", r.param("mobile"));
        answer.addProperty("type", 1); // LocMpMapActivity.MSG_TYPE_UPDATE_LOC
        answer.addProperty("rsptime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
                .format(new Date(loc.get("time").getAsLong())));
        answer.addProperty("devid", devId);
        DeviceRec d = devices.get(devId);
        answer.addProperty("devType", d == null ? null : d.type);
        answer.add("param", v);
        Account a = accountOfSession(r.param("sessionId"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("priority", PRIORITY_LOCATION);
        m.put("devId", devId);
        m.put("devType", d == null ? "" : d.type);
        m.put("userName", a.userName);
        m.put("content", "Location of " + devId);
        m.put("extra", answer.toString());
        pushMessage(a.userName, m);
        return okStr("");
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private String addPhoneNumber(MiniHttp.Request r) {
        if (accountOfSession(r.param("sessionId")) == null) {
            return fail(SSO_KICKOUT);
        }
        String devId = r.param("devId");
        if (!devices.containsKey(devId)) {
            return fail(UNKNOWN_DEV);
        }
        JsonObject s = new JsonObject();
        for (String k : new String[]{"number1", "number2", "number3", "number4", "number5", "volume"}) {
            s.addProperty(k, r.param(k));
        }
        phoneSettings.put(devId, s);
        return okStr("");
    }

    private String getSmbDevConnectStatus(MiniHttp.Request r) {
        if (accountOfSession(r.param("sessionId")) == null) {
            return fail(SSO_KICKOUT);
        }
        DeviceRec d = devices.get(r.param("devId"));
        if (d == null) {
            return fail(UNKNOWN_DEV);
        }
        return okStr(d.online ? "online" : "offline");
    }

    private String bindDevToGateway(MiniHttp.Request r) {
        if (accountOfSession(r.param("sessionId")) == null) {
            return fail(SSO_KICKOUT);
        }
        JsonObject b = jsonParam(r, "bindDevToGatewayJson");
        if (b == null || str(b, "ipcId") == null) {
            return fail(BAD_PARAM);
        }
        DeviceRec gw = devices.get(str(b, "ipcId"));
        if (gw == null) {
            return fail(UNKNOWN_DEV);
        }
        if (!gw.online) {
            return fail("gateway_off_line");
        }
        JsonObject bind = new JsonObject();
        bind.addProperty("ipcId", str(b, "ipcId"));
        if (b.has("ipcMac")) {
            bind.add("ipcMac", b.get("ipcMac").deepCopy());
        }
        bind.addProperty("ipcType", gw.type);
        bind.addProperty("devType", str(b, "devType"));
        if (b.has("devMac")) {
            bind.add("devMac", b.get("devMac").deepCopy());
        }
        // The bound device is the one of that type whose mac matches, when the server knows it.
        for (DeviceRec d : devices.values()) {
            if (d.type != null && d.type.equals(str(b, "devType")) && d.json.has("mac") && b.has("devMac")
                    && d.json.get("mac").equals(b.get("devMac"))) {
                bind.addProperty("devId", d.devId);
                d.gatewayId = gw.devId;
                d.gatewayType = gw.type;
            }
        }
        ipcBindings.put(gw.devId + "/" + str(b, "devType"), bind);
        return okStr(DEV_BIND_SEND_SUCCESS);
    }

    private String getGatewayBindDevByType(MiniHttp.Request r) {
        if (accountOfSession(r.param("sessionId")) == null) {
            return fail(SSO_KICKOUT);
        }
        JsonObject bind = ipcBindings.get(r.param("ipcId") + "/" + r.param("devType"));
        return bind == null ? fail(DEV_BIND_NO_NEED) : okJsonStr(bind);
    }

    private String getGatewayAttachedDevList(MiniHttp.Request r) {
        JsonObject p = jsonParam(r, "getGatewayAttachedDevList");
        String gwId = p != null ? str(p, "gatewayId") : r.param("getGatewayAttachedDevList");
        String devType = p != null ? str(p, "devType") : null;
        JsonArray arr = new JsonArray();
        for (DeviceRec d : devices.values()) {
            if (gwId != null && gwId.equals(d.gatewayId) && (devType == null || devType.equals(d.type))) {
                arr.add(d.json.deepCopy());
            }
        }
        return okJsonStr(arr);
    }

    private String getUpgradeInfoList(MiniHttp.Request r, boolean callDevices) {
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        JsonArray arr = new JsonArray();
        for (DeviceRec d : devicesOf(a.uid)) {
            boolean isCall = d.type != null && d.type.startsWith("Call");
            JsonObject st = upgradeStatus.get(d.devId);
            if (st != null && isCall == callDevices) {
                JsonObject o = st.deepCopy();
                o.addProperty("devId", d.devId);
                o.addProperty("type", d.type);
                o.addProperty("name", str(d.json, "name"));
                arr.add(o);
            }
        }
        return okJsonStr(arr);
    }

    private String getPlayerIotcKey(MiniHttp.Request r) {
        String playerId = r.param("playerId");
        String key = playerId == null ? null : p2pKeys.get(playerId);
        if (key == null) {
            return fail(UNKNOWN_DEV);
        }
        String holder = issuedPlayerKeys.get(key);
        String password = r.param("password");
        if (holder != null && !holder.equals(password)) {
            return fail("P2PKey is used");
        }
        issuedPlayerKeys.put(key, password);
        return okStr(key);
    }

    // ------------------------------------------------------------------ health data

    private String getDevLatestData(MiniHttp.Request r) {
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        String cpId = r.param("cpId");
        if (ownCp(a, cpId) == null) {
            return fail(QUERY_NULL);
        }
        long start = toLong(r.param("startTime"), Long.MIN_VALUE);
        long end = toLong(r.param("endTime"), Long.MAX_VALUE);
        Set<String> attached = new LinkedHashSet<>();
        for (JsonObject m : cpDevs(cpId)) {
            attached.add(str(m, "devId"));
        }
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        boolean nearBle = false;
        for (JsonObject rd : readings) {
            boolean mine = attached.contains(str(rd, "devId"))
                    || (cpId.equals(str(rd, "cpId")) && rd.get("isNearBleData").getAsBoolean());
            if (!mine) {
                continue;
            }
            nearBle |= rd.get("isNearBleData").getAsBoolean();
            long t = longField(rd, "recordTime", 0);
            if (t < start || t > end) {
                continue;
            }
            String key = str(rd, "devId") + "/" + str(rd, "devType");
            JsonObject prev = latest.get(key);
            if (prev == null || longField(prev, "recordTime", 0) <= t) {
                latest.put(key, rd);
            }
        }
        if (attached.isEmpty() && !nearBle) {
            return fail(NO_DEV_ATTACHED);
        }
        if (latest.isEmpty()) {
            return okStr("");
        }
        JsonArray arr = new JsonArray();
        for (JsonObject rd : latest.values()) {
            arr.add(displayData(rd));
        }
        return okJsonStr(arr);
    }

    private static JsonObject displayData(JsonObject rd) {
        JsonObject o = new JsonObject();
        o.addProperty("devId", str(rd, "devId"));
        o.addProperty("devType", str(rd, "devType"));
        o.addProperty("value", str(rd, "value"));
        o.addProperty("recordTime", longField(rd, "recordTime", 0));
        o.addProperty("isNearBleData", rd.get("isNearBleData").getAsBoolean());
        return o;
    }

    private String putNearBleCpHealthData(MiniHttp.Request r) {
        if (accountOfSession(r.param("sessionId")) == null) {
            return fail(SSO_KICKOUT);
        }
        JsonObject d = jsonParam(r, "dataJson");
        if (d == null || str(d, "devType") == null) {
            return fail(BAD_PARAM);
        }
        JsonObject rd = new JsonObject();
        String devId = str(d, "devId");
        if (devId == null && d.has("mac") && d.get("mac").isJsonArray()) {
            StringBuilder sb = new StringBuilder();
            for (JsonElement b : d.get("mac").getAsJsonArray()) {
                sb.append(String.format("%02X", b.getAsInt() & 0xFF));
            }
            devId = sb.toString();
        }
        rd.addProperty("devId", devId);
        rd.addProperty("devType", str(d, "devType"));
        rd.addProperty("value", nearBleDisplayValue(str(d, "devType"), str(d, "value")));
        rd.addProperty("recordTime", longField(d, "recordTime", System.currentTimeMillis()));
        rd.addProperty("isNearBleData", true);
        rd.addProperty("cpId", str(d, "cpId"));
        readings.add(rd);
        return okStr("");
    }

    /** Labels of the reading rows the app shows (HealthData.FUNC_*), by the uploaded data's field. */
    private static final String[][] NEAR_BLE_ROWS = {
            {"systolic", "收缩压"}, {"diastolic", "舒张压"}, {"pulse", "脉搏"},
            {"weight", "体重"}, {"bmi", "体质指数"}, {"bmr", "新陈代谢率"}, {"fat", "脂肪含量"},
            {"muscle", "肌肉比例"}, {"boneMass", "骨质含量"}, {"visceralFat", "内脏脂肪量"}, {"water", "水含量"}};

    /**
     * A near-BLE upload's value (HamnatodynamometerData, BLEScaleData or InfraThermoData JSON) as the
     * reading rows the app displays: a DevLatestData list {funcId, value, evaluation}. A thermometer's
     * one row carries the InfraThermoData JSON as its evaluation, which is where the app reads it.
     */
    private static String nearBleDisplayValue(String devType, String value) {
        JsonElement v = parse(value);
        if (v == null || !v.isJsonObject()) {
            return value;
        }
        JsonObject o = v.getAsJsonObject();
        JsonArray rows = new JsonArray();
        if ("InfraThermo".equals(devType)) {
            JsonObject row = new JsonObject();
            row.addProperty("funcId", "体温");
            row.addProperty("value", str(o, "temperature"));
            row.addProperty("evaluation", value);
            rows.add(row);
            return rows.toString();
        }
        for (String[] f : NEAR_BLE_ROWS) {
            if (o.has(f[0]) && !o.get(f[0]).isJsonNull()) {
                JsonObject row = new JsonObject();
                row.addProperty("funcId", f[1]);
                row.addProperty("value", o.get(f[0]).getAsString());
                row.addProperty("evaluation", "");
                rows.add(row);
            }
        }
        return rows.toString();
    }

    private String getCpDevHistoryData(MiniHttp.Request r) {
        if (accountOfSession(r.param("sessionId")) == null) {
            return fail(SSO_KICKOUT);
        }
        JsonObject q = jsonParam(r, "getCpDevHistoryDataReq");
        if (q == null) {
            return fail(BAD_PARAM);
        }
        String cpId = str(q, "cpId");
        String devId = str(q, "devId");
        String devType = str(q, "devType");
        long end = longField(q, "endTimestamp", Long.MAX_VALUE);
        if (end <= 0) {
            end = Long.MAX_VALUE;
        }
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject rd : readings) {
            boolean devOk = devId == null || devId.isEmpty() || devId.equals(str(rd, "devId"));
            boolean typeOk = devType == null || devType.isEmpty() || devType.equals(str(rd, "devType"));
            boolean cpOk = cpId == null || cpId.equals(str(rd, "cpId")) || isAttached(cpId, str(rd, "devId"));
            if (devOk && typeOk && cpOk && longField(rd, "recordTime", 0) < end) {
                hits.add(rd);
            }
        }
        hits.sort((x, y) -> Long.compare(longField(y, "recordTime", 0), longField(x, "recordTime", 0)));
        JsonArray arr = new JsonArray();
        for (int i = 0; i < Math.min(20, hits.size()); i++) {
            arr.add(displayData(hits.get(i)));
        }
        return okJsonStr(arr);
    }

    private boolean isAttached(String cpId, String devId) {
        for (JsonObject m : cpDevs(cpId)) {
            if (devId != null && devId.equals(str(m, "devId"))) {
                return true;
            }
        }
        return false;
    }

    private String getDevDataList(MiniHttp.Request r) {
        if (accountOfSession(r.param("sessionId")) == null) {
            return fail(SSO_KICKOUT);
        }
        String devId = r.param("devId");
        JsonArray arr = new JsonArray();
        for (JsonObject rd : readings) {
            if (devId != null && devId.equals(str(rd, "devId"))) {
                arr.add(displayData(rd));
            }
        }
        return okJsonStr(arr);
    }

    // ------------------------------------------------------------------ sleep belt

    private String getLatestSmbPerMinuteRecord(MiniHttp.Request r) {
        if (accountOfSession(r.param("sessionId")) == null) {
            return fail(SSO_KICKOUT);
        }
        String devId = r.param("devId");
        if (!devices.containsKey(devId)) {
            return fail(UNKNOWN_DEV);
        }
        List<JsonObject> l = listOf(smbRecords, devId);
        if (l.isEmpty()) {
            return fail(QUERY_NULL);
        }
        return okObj(l.get(l.size() - 1).deepCopy());
    }

    /** Records whose time field lies in [start, end]; records without a time field always count. */
    private JsonArray smbRecordsBetween(String devId, String startTime, String endTime) {
        long start = toLong(startTime, Long.MIN_VALUE);
        long end = toLong(endTime, Long.MAX_VALUE);
        JsonArray arr = new JsonArray();
        for (JsonObject rec : listOf(smbRecords, devId)) {
            long t = recordTime(rec);
            if (t == Long.MIN_VALUE || (t >= start && t <= end)) {
                arr.add(rec.deepCopy());
            }
        }
        return arr;
    }

    private static long recordTime(JsonObject rec) {
        for (String k : new String[]{"time", "curTime", "recordTime", "timestamp", "createTime"}) {
            if (rec.has(k) && rec.get(k).isJsonPrimitive() && rec.get(k).getAsJsonPrimitive().isNumber()) {
                return rec.get(k).getAsLong();
            }
        }
        return Long.MIN_VALUE;
    }

    private String getNewSmbPerMinuteRecord(MiniHttp.Request r) {
        synchronized (lock) {
            if (accountOfSession(r.param("sessionId")) == null) {
                return fail(SSO_KICKOUT);
            }
            if (!devices.containsKey(r.param("devId"))) {
                return fail(UNKNOWN_DEV);
            }
            return okJsonStr(smbRecordsBetween(r.param("devId"), r.param("startTime"), r.param("endTime")));
        }
    }

    private String getSleepBriefReport(MiniHttp.Request r) {
        if (accountOfSession(r.param("sessionId")) == null) {
            return fail(SSO_KICKOUT);
        }
        String devId = r.param("devId");
        long start = toLong(r.param("startTime"), Long.MIN_VALUE);
        long end = toLong(r.param("endTime"), Long.MAX_VALUE);
        JsonObject q = jsonParam(r, "getSleepBriefReportJson");
        if (q != null) {
            devId = str(q, "devId");
            start = longField(q, "start", Long.MIN_VALUE);
            end = longField(q, "end", Long.MAX_VALUE);
        }
        if (devId == null || !devices.containsKey(devId)) {
            return fail(UNKNOWN_DEV);
        }
        JsonObject report = dayReport(devId, start, end);
        return report == null ? fail("no_day_report") : okJsonStr(report);
    }

    /**
     * One report per night from the first to the last date (yyyy-MM-dd, or epoch ms), each night from noon
     * of its date to noon of the next day, as the app's report screens count days; nights without a
     * report are left out.
     */
    private String getStatisticsReportByDevId(MiniHttp.Request r) {
        if (accountOfSession(r.param("sessionId")) == null) {
            return fail(SSO_KICKOUT);
        }
        String devId = r.param("devId");
        if (!devices.containsKey(devId)) {
            return fail(UNKNOWN_DEV);
        }
        Calendar day = noonOf(r.param("startTime"));
        Calendar last = noonOf(r.param("endTime"));
        if (day == null || last == null) {
            return fail(BAD_PARAM);
        }
        JsonArray arr = new JsonArray();
        while (!day.after(last)) {
            long start = day.getTimeInMillis();
            day.add(Calendar.DAY_OF_MONTH, 1);
            JsonObject report = dayReport(devId, start, day.getTimeInMillis());
            if (report != null) {
                arr.add(report);
            }
        }
        return okJsonStr(arr);
    }

    /** Noon of the date given as yyyy-MM-dd or as epoch ms; null if neither. */
    private static Calendar noonOf(String date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            f.setLenient(false);
            c.setTime(f.parse(date.trim()));
        } catch (ParseException e) {
            long ms = toLong(date, Long.MIN_VALUE);
            if (ms == Long.MIN_VALUE) {
                return null;
            }
            c.setTimeInMillis(ms);
        }
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * The report of the night [start, end): worked out from the belt's per-minute records when someone
     * was in bed then, otherwise the newest seeded report whose bedTime lies in the window; null if none.
     */
    private JsonObject dayReport(String devId, long start, long end) {
        JsonObject computed = computeDayReport(devId, start, end);
        if (computed != null) {
            return computed;
        }
        JsonObject seeded = null;
        for (JsonObject rep : listOf(sleepReports, devId)) {
            long t = longField(rep, "bedTime", Long.MIN_VALUE);
            if (t == Long.MIN_VALUE || (t >= start && t < end)) {
                seeded = rep;
            }
        }
        return seeded == null ? null : seeded.deepCopy();
    }

    /** Still minutes in a row that count as falling asleep (the first of them is the sleep onset). */
    static final int FALL_ASLEEP_STILL_MINUTES = 10;
    /** An asleep still minute is deep sleep when no body move lies within this many minutes of it. */
    static final int DEEP_SLEEP_STILL_MINUTES = 10;
    /** A gap in the records longer than this ends an in-bed interval. */
    static final long IN_BED_GAP_MS = 5 * 60000L;
    private static final long MINUTE_MS = 60000L;

    private static int state(JsonObject rec) {
        return (int) longField(rec, "state", 3);
    }

    private static boolean inBed(JsonObject rec) {
        int st = state(rec);
        return st == 1 || st == 2;
    }

    /**
     * SleepDayBriefReport of [start, end) from the per-minute records (state 0 nobody, 1 in bed, 2 body
     * move, 3 offline): the in-bed intervals are runs of in-bed/body-move minutes; in each, sleep starts at
     * the first of {@link #FALL_ASLEEP_STILL_MINUTES} still minutes in a row and ends after its last still
     * minute; asleep still minutes with no body move within {@link #DEEP_SLEEP_STILL_MINUTES} minutes are
     * deep sleep, the other asleep minutes light sleep. Null when nobody was in bed.
     */
    private JsonObject computeDayReport(String devId, long start, long end) {
        List<JsonObject> recs = new ArrayList<>();
        for (JsonObject rec : listOf(smbRecords, devId)) {
            long t = recordTime(rec);
            if (t >= start && t < end) {
                recs.add(rec);
            }
        }
        recs.sort((a, b) -> Long.compare(recordTime(a), recordTime(b)));
        List<int[]> runs = new ArrayList<>();
        int from = -1;
        for (int i = 0; i < recs.size(); i++) {
            boolean in = inBed(recs.get(i));
            boolean joined = from >= 0 && in && recordTime(recs.get(i)) - recordTime(recs.get(i - 1)) <= IN_BED_GAP_MS;
            if (from >= 0 && !joined) {
                runs.add(new int[]{from, i - 1});
                from = -1;
            }
            if (in && from < 0) {
                from = i;
            }
        }
        if (from >= 0) {
            runs.add(new int[]{from, recs.size() - 1});
        }
        if (runs.isEmpty()) {
            return null;
        }
        JsonArray intervals = new JsonArray();
        long deep = 0;
        long light = 0;
        int bodyMoves = 0;
        int turnOvers = 0;
        int maxHr = -1;
        int minHr = -1;
        boolean asleepAtEnd = false;
        for (int[] run : runs) {
            int onset = -1;
            int lastStill = -1;
            int still = 0;
            int lastPosition = 0;
            for (int i = run[0]; i <= run[1]; i++) {
                JsonObject rec = recs.get(i);
                still = state(rec) == 1 ? still + 1 : 0;
                if (onset < 0 && still == FALL_ASLEEP_STILL_MINUTES) {
                    onset = i - FALL_ASLEEP_STILL_MINUTES + 1;
                }
                if (state(rec) == 1) {
                    lastStill = i;
                }
                if (state(rec) == 2 && (i == run[0] || state(recs.get(i - 1)) != 2)) {
                    bodyMoves++;
                }
                int position = (int) longField(rec, "sleepPosition", 0);
                if (position > 0) {
                    if (lastPosition > 0 && position != lastPosition) {
                        turnOvers++;
                    }
                    lastPosition = position;
                }
                int hr = (int) longField(rec, "heartRateCount", 0);
                if (hr > 0) {
                    maxHr = Math.max(maxHr, hr);
                    minHr = minHr < 0 ? hr : Math.min(minHr, hr);
                }
            }
            if (onset >= 0) {
                for (int i = onset; i <= lastStill; i++) {
                    if (isDeep(recs, i, run)) {
                        deep += MINUTE_MS;
                    } else {
                        light += MINUTE_MS;
                    }
                }
            }
            JsonObject q = new JsonObject();
            q.addProperty("inBedTime", recordTime(recs.get(run[0])));
            q.addProperty("offBedTime", recordTime(recs.get(run[1])) + MINUTE_MS);
            q.addProperty("fallInSleepTime", onset < 0 ? 0 : recordTime(recs.get(onset)));
            q.addProperty("wakeUpTime", onset < 0 ? 0 : recordTime(recs.get(lastStill)) + MINUTE_MS);
            intervals.add(q);
            asleepAtEnd = onset >= 0;
        }
        JsonObject first = intervals.get(0).getAsJsonObject();
        JsonObject lastInterval = intervals.get(intervals.size() - 1).getAsJsonObject();
        JsonObject lastRec = recs.get(recs.size() - 1);
        String lastState;
        if (state(lastRec) == 3) {
            lastState = "offLine";
        } else if (state(lastRec) == 0) {
            lastState = "weakUp";
        } else {
            lastState = asleepAtEnd ? "stillSleep" : "stillInbed";
        }
        JsonObject rep = new JsonObject();
        rep.addProperty("devId", devId);
        rep.addProperty("dateString", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(start)));
        rep.addProperty("bedTime", first.get("inBedTime").getAsLong());
        rep.addProperty("wakeUpTime", lastInterval.get("offBedTime").getAsLong());
        rep.addProperty("fallAsleepTime", first.get("fallInSleepTime").getAsLong());
        rep.addProperty("awakeTime", lastInterval.get("wakeUpTime").getAsLong());
        rep.addProperty("deepSleepTime", deep);
        rep.addProperty("lightSleepTime", light);
        rep.addProperty("offBedFrequency", runs.size() - 1);
        rep.addProperty("bodyMoveFrequency", bodyMoves);
        rep.addProperty("turnOverFrequency", turnOvers);
        rep.addProperty("maxHeartRate", maxHr);
        rep.addProperty("minHeartRate", minHr);
        rep.addProperty("evalution", evaluation(deep, light));
        rep.addProperty("lastState", lastState);
        rep.addProperty("lastEventOccTime", recordTime(lastRec));
        rep.add("sleepIntervalList", intervals);
        return rep;
    }

    /** A still minute with no body move in the run within DEEP_SLEEP_STILL_MINUTES of it. */
    private static boolean isDeep(List<JsonObject> recs, int index, int[] run) {
        if (state(recs.get(index)) != 1) {
            return false;
        }
        long t = recordTime(recs.get(index));
        for (int i = run[0]; i <= run[1]; i++) {
            if (state(recs.get(i)) == 2 && Math.abs(recordTime(recs.get(i)) - t) <= DEEP_SLEEP_STILL_MINUTES * MINUTE_MS) {
                return false;
            }
        }
        return true;
    }

    /** 优 / 良好 / 一般 / 差 from the hours asleep and the deep-sleep share. */
    static String evaluation(long deep, long light) {
        double hours = (deep + light) / 3600000.0;
        double deepShare = deep + light == 0 ? 0 : (double) deep / (deep + light);
        if (hours >= 7 && deepShare >= 0.25) {
            return "优";
        }
        if (hours >= 6 && deepShare >= 0.15) {
            return "良好";
        }
        if (hours >= 4) {
            return "一般";
        }
        return "差";
    }

    private String getDayReportByDevIdDate(MiniHttp.Request r) {
        if (accountOfSession(r.param("sessionId")) == null) {
            return fail(SSO_KICKOUT);
        }
        String date = r.param("date");
        for (JsonObject rep : listOf(sleepReports, r.param("devId"))) {
            if (date != null && date.equals(str(rep, "dateString"))) {
                return okJsonStr(rep);
            }
        }
        return fail("no_day_report");
    }

    private String getSmbDevEventRecord(MiniHttp.Request r) {
        Set<String> ids = idsFrom(r.param("devIds"), "devId");
        JsonArray arr = new JsonArray();
        for (String id : ids) {
            for (JsonObject e : listOf(smbEvents, id)) {
                arr.add(e.deepCopy());
            }
        }
        return okObj(arr);
    }

    private String setSmbDevParamConfig(MiniHttp.Request r) {
        String devId = r.param("devId");
        DeviceRec d = devId == null ? null : devices.get(devId);
        if (d == null) {
            return fail(UNKNOWN_DEV);
        }
        if (!d.online) {
            return fail(DEV_OFFLINE);
        }
        JsonObject c = smbParamConfigs.get(devId);
        if (c == null) {
            c = new JsonObject();
            smbParamConfigs.put(devId, c);
        }
        for (String k : new String[]{"agcFlag", "ampNum", "keepAlivePktNum", "onBedThreshold", "bodyMoveThreshold",
                "turnOverThreshold"}) {
            Integer v = toInt(r.param(k));
            if (v != null) {
                c.addProperty(k, v);
            }
        }
        return okStr("");
    }

    /** A 1-based position in the option list of the env config (any position from 1 while none is held). */
    private boolean envChoice(Integer value, String list) {
        if (value == null || value < 1) {
            return false;
        }
        return smbEnvConfig == null || !smbEnvConfig.has(list) || !smbEnvConfig.get(list).isJsonArray()
                || value <= smbEnvConfig.getAsJsonArray(list).size();
    }

    private String updateSmbEnv(MiniHttp.Request r) {
        // Its caller reads the outcome from retCode itself: "success", "bad param" or "0x8005".
        if (accountOfSession(r.param("sessionId")) == null) {
            return envelope(SSO_KICKOUT, new com.google.gson.JsonPrimitive(SSO_KICKOUT));
        }
        String devId = r.param("devId");
        Integer material = toInt(r.param("mattressMaterialType"));
        Integer thickness = toInt(r.param("thicknessCm"));
        Integer size = toInt(r.param("mattressSize"));
        if (devId == null || !devices.containsKey(devId) || !envChoice(material, "mattressType")
                || !envChoice(thickness, "mattressThickness") || !envChoice(size, "mattressSize")) {
            return envelope(BAD_PARAM, new com.google.gson.JsonPrimitive(BAD_PARAM));
        }
        JsonObject e = new JsonObject();
        e.addProperty("devId", devId);
        e.addProperty("mattressMaterialType", material);
        e.addProperty("thicknessCm", thickness);
        e.addProperty("mattressSize", size);
        smbEnvs.put(devId, e);
        return okStr("");
    }

    // ------------------------------------------------------------------ (5) push messages

    private int unread(Account a, boolean alarmOnly) {
        int n = 0;
        for (JsonObject m : listOf(messages, a.uid)) {
            if (!readMessageIds.contains(str(m, "jpushMsgId"))
                    && (!alarmOnly || longField(m, "priority", -1) == 0)) {
                n++;
            }
        }
        return n;
    }

    private String getUnreadJPushMsgCount(MiniHttp.Request r) {
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        JsonObject c = new JsonObject();
        c.addProperty("unreadMsgCount", unread(a, false));
        c.addProperty("alarmMsgCount", unread(a, true));
        return okJsonStr(c);
    }

    private String searchJPushMsgList(MiniHttp.Request r) {
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        long before = toLong(r.param("lastMsgTimeStamp"), Long.MAX_VALUE);
        String token = r.param("searchToken");
        Set<Long> prios = new LinkedHashSet<>();
        if (r.param("searchPrioritys") != null) {
            for (String p : r.param("searchPrioritys").split("[,\\s]+")) {
                if (!p.isEmpty()) {
                    prios.add(toLong(p, -1));
                }
            }
        }
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject m : listOf(messages, a.uid)) {
            if (longField(m, "time", 0) >= before) {
                continue;
            }
            if (!prios.isEmpty() && !prios.contains(longField(m, "priority", -1))) {
                continue;
            }
            if (token != null && !token.isEmpty()) {
                String content = str(m, "content");
                if (content == null || !content.contains(token)) {
                    continue;
                }
            }
            hits.add(m);
        }
        hits.sort((x, y) -> Long.compare(longField(y, "time", 0), longField(x, "time", 0)));
        JsonArray arr = new JsonArray();
        for (int i = 0; i < Math.min(20, hits.size()); i++) {
            arr.add(hits.get(i).deepCopy());
        }
        return okObj(arr);
    }

    private String getJPushMsgList(MiniHttp.Request r) {
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        List<JsonObject> all = new ArrayList<>(listOf(messages, a.uid));
        all.sort((x, y) -> Long.compare(longField(y, "time", 0), longField(x, "time", 0)));
        String after = r.param("jpushMsgId");
        int from = 0;
        if (after != null) {
            for (int i = 0; i < all.size(); i++) {
                if (after.equals(str(all.get(i), "jpushMsgId"))) {
                    from = i + 1;
                }
            }
        }
        JsonArray arr = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + 20); i++) {
            arr.add(all.get(i).deepCopy());
        }
        return okJsonStr(arr);
    }

    private String markJPushMsgReadTag(MiniHttp.Request r) {
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        JsonObject req = jsonParam(r, "markJPushMsgJson");
        String id = str(req, "jpushMsgId");
        if (id == null) {
            return fail(BAD_PARAM);
        }
        for (JsonObject m : listOf(messages, a.uid)) {
            if (id.equals(str(m, "jpushMsgId"))) {
                boolean read = true;
                for (Map.Entry<String, JsonElement> e : req.entrySet()) {
                    if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isBoolean()) {
                        read = e.getValue().getAsBoolean();
                    }
                }
                if (read) {
                    readMessageIds.add(id);
                } else {
                    readMessageIds.remove(id);
                }
                return okStr("");
            }
        }
        return fail(QUERY_NULL);
    }

    private String deleteByJPushMsgId(MiniHttp.Request r) {
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        String id = r.param("jpushMsgId");
        List<JsonObject> l = listOf(messages, a.uid);
        for (int i = 0; i < l.size(); i++) {
            if (id != null && id.equals(str(l.get(i), "jpushMsgId"))) {
                l.remove(i);
                readMessageIds.remove(id);
                return okStr("");
            }
        }
        return fail(QUERY_NULL);
    }

    // ------------------------------------------------------------------ call system (cloud)

    private Set<String> devIdsOf(Account a) {
        Set<String> ids = new LinkedHashSet<>();
        for (DeviceRec d : devicesOf(a.uid)) {
            ids.add(d.devId);
        }
        return ids;
    }

    private static boolean stateIn(JsonObject m, String msgStates) {
        if (msgStates == null || msgStates.isEmpty()) {
            return true;
        }
        String st = str(m, "state");
        // "[0, 1, 3, 8]" (Arrays.toString) or "0-1-3-8".
        for (String s : msgStates.split("[\\[\\],\\-\\s]+")) {
            if (s.equals(st)) {
                return true;
            }
        }
        return false;
    }

    private String callMessageList(MiniHttp.Request r) {
        Account a = accountOfSession(r.param("sessionId"));
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        Set<String> mine = devIdsOf(a);
        long start = toLong(r.param("startTime"), Long.MIN_VALUE);
        long end = toLong(r.param("endTime"), Long.MAX_VALUE);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject m : callMessages) {
            long t = longField(m, "timestamp", 0);
            boolean own = mine.contains(str(m, "callDevId")) || a.uid.equals(str(m, "uid"));
            if (own && stateIn(m, r.param("msgStates")) && t >= start && t <= end) {
                hits.add(m.deepCopy());
            }
        }
        // Newest first: CallRecordsActivity takes its first record as the newest.
        hits.sort((x, y) -> Long.compare(longField(y, "timestamp", 0), longField(x, "timestamp", 0)));
        return okObj(GSON_PLAIN.toJsonTree(hits));
    }

    private String markCallMessageState(MiniHttp.Request r) {
        Account a = accountOfSessionOrName(r.param("userName"));
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        String msgId = r.param("callMsgId");
        for (JsonObject m : callMessages) {
            if (msgId != null && (msgId.equals(str(m, "uid")) || msgId.equals(str(m, "callMsgId")))) {
                Integer st = toInt(r.param("msgState"));
                if (st == null) {
                    return fail(BAD_PARAM);
                }
                m.addProperty("state", st);
                m.addProperty("responderIdentityId", a.uid);
                m.addProperty("responderIdentityName", str(a.detail, "nickName"));
                return okObj(m.deepCopy());
            }
        }
        return fail(CALL_MSG_NOT_HANDLED);
    }

    private String createCallMsgHandleRecord(MiniHttp.Request r, String whoKey) {
        String ids = r.param("callerMsgIds");
        if (ids == null || ids.isEmpty()) {
            return fail(BAD_PARAM);
        }
        JsonObject rec = new JsonObject();
        rec.addProperty(whoKey, r.param(whoKey));
        rec.addProperty("callerMsgIds", ids);
        rec.addProperty("operator", r.param("operator"));
        rec.addProperty("time", System.currentTimeMillis());
        callHandleRecords.add(rec);
        return okStr("");
    }

    private String setCallAlarmConfig(MiniHttp.Request r) {
        if (accountOfSession(r.param("sessionId")) == null) {
            return fail(SSO_KICKOUT);
        }
        String devId = r.param("devId");
        if (!devices.containsKey(devId)) {
            return fail(UNKNOWN_DEV);
        }
        JsonObject c = new JsonObject();
        c.addProperty("devId", devId);
        c.addProperty("isReceive", r.param("isReceive"));
        c.addProperty("minAlarmInterval", r.param("minAlarmInterval"));
        c.addProperty("beginAlarmTime", r.param("beginAlarmTime"));
        c.addProperty("endAlarmTime", r.param("endAlarmTime"));
        callAlarmConfigs.put(devId, c);
        return okObj(c.deepCopy());
    }

    private String updateCSGwDevRel(MiniHttp.Request r) {
        // The app swaps these two: the session travels as gwId and the gateway id as sessionId.
        Account a = accountOfSession(r.param("gwId"));
        String gwId = r.param("sessionId");
        if (a == null) {
            a = accountOfSession(r.param("sessionId"));
            gwId = r.param("gwId");
        }
        if (a == null) {
            return fail(SSO_KICKOUT);
        }
        String callerId = r.param("callerId");
        String action = r.param("action");
        for (int i = gwDevRels.size() - 1; i >= 0; i--) {
            JsonObject rel = gwDevRels.get(i);
            if (gwId != null && gwId.equals(str(rel, "gwId")) && callerId != null && callerId.equals(str(rel, "callerId"))) {
                gwDevRels.remove(i);
            }
        }
        if (!"delete".equals(action) && !"remove".equals(action) && !"0".equals(action)) {
            JsonObject rel = new JsonObject();
            rel.addProperty("gwId", gwId);
            rel.addProperty("callerId", callerId);
            DeviceRec caller = callerId == null ? null : devices.get(callerId);
            rel.addProperty("callerName", caller == null ? callerId : str(caller.json, "name"));
            rel.addProperty("callerType", caller == null ? null : caller.type);
            rel.addProperty("gwRole", r.param("gwRole"));
            rel.addProperty("updateType", r.param("updateType"));
            gwDevRels.add(rel);
        }
        return okStr("");
    }

    private String getWLAlarmDevsByAddedDev(MiniHttp.Request r) {
        if (accountOfSessionOrName(r.param("sessionId")) == null) {
            return fail(UNKNOWN_USER);
        }
        String gwId = r.param("gwId");
        JsonArray arr = new JsonArray();
        for (JsonObject rel : gwDevRels) {
            if (gwId != null && gwId.equals(str(rel, "gwId"))) {
                JsonObject v = new JsonObject();
                v.addProperty("gwId", gwId);
                v.addProperty("callerId", str(rel, "callerId"));
                // the caller's own record, once the app has added it, names and types the row
                DeviceRec caller = devices.get(str(rel, "callerId"));
                v.addProperty("callerName", caller == null ? str(rel, "callerName") : str(caller.json, "name"));
                v.addProperty("callerType", caller == null ? str(rel, "callerType") : caller.type);
                arr.add(v);
            }
        }
        return okObj(arr);
    }

    private String getWLAlarmDevices(MiniHttp.Request r) {
        if (accountOfSessionOrName(r.param("sessionId")) == null) {
            return fail(UNKNOWN_USER);
        }
        JsonArray arr = new JsonArray();
        for (JsonObject d : wlAlarmDevices) {
            arr.add(d.deepCopy());
        }
        return okObj(arr);
    }

    private String updateWLAlarmDevices(MiniHttp.Request r) {
        String devId = r.param("devId");
        if (devId == null || devId.isEmpty()) {
            return fail(BAD_PARAM);
        }
        for (int i = wlAlarmDevices.size() - 1; i >= 0; i--) {
            if (devId.equals(str(wlAlarmDevices.get(i), "devId"))) {
                wlAlarmDevices.remove(i);
            }
        }
        if (!"delete".equals(r.param("action"))) {
            JsonObject d = new JsonObject();
            d.addProperty("devId", devId);
            d.addProperty("devName", r.param("devName"));
            d.addProperty("devType", r.param("devType"));
            wlAlarmDevices.add(d);
        }
        return okStr("");
    }

    // ------------------------------------------------------------------ intranet call server (call-ws)

    private String dispatchIntranet(String service, String method, MiniHttp.Request r) {
        synchronized (lock) {
            switch (method) {
                case "identityList": {
                    String only = r.param("identityId");
                    boolean simple = "true".equals(r.param("isSimple"));
                    JsonArray rows = new JsonArray();
                    for (JsonObject id : identities.values()) {
                        if (only == null || only.isEmpty() || only.equals(str(id, "uid"))) {
                            JsonObject v = id.deepCopy();
                            if (simple) {
                                v.remove("baseWLAlarmDeviceList");
                            }
                            v.remove("password");
                            rows.add(v);
                        }
                    }
                    JsonObject page = new JsonObject();
                    page.add("rows", rows);
                    page.addProperty("total", rows.size());
                    return GSON_PLAIN.toJson(page);
                }
                case "checkIdentity": {
                    JsonObject id = identities.get(r.param("identityId"));
                    if (id == null) {
                        return fail(BAD_PARAM);
                    }
                    String pwd = str(id, "password");
                    if (pwd != null && !pwd.equals(r.param("password"))) {
                        return fail(PASSWORD_ERR);
                    }
                    String terminal = r.param("clientTerminalId");
                    String holder = identityTerminals.get(str(id, "uid"));
                    // Held by another terminal: "-2000", the identity cannot be chosen.
                    if (holder != null && !holder.equals(terminal)) {
                        return fail(IDENTITY_IS_NOT_OPTIONAL);
                    }
                    identityTerminals.put(str(id, "uid"), terminal);
                    return okStr("");
                }
                case "callMessageList": {
                    String identityId = r.param("identityId");
                    long start = toLong(r.param("startTime"), Long.MIN_VALUE);
                    long end = toLong(r.param("endTime"), Long.MAX_VALUE);
                    JsonArray arr = new JsonArray();
                    for (JsonObject m : intranetCallMessages) {
                        long t = longField(m, "timestamp", 0);
                        String responder = str(m, "responderIdentityId");
                        boolean forMe = responder == null || responder.isEmpty() || responder.equals(identityId);
                        // Before endTime: CallRecordsIntranetActivity sends its oldest held record's time.
                        if (forMe && stateIn(m, r.param("msgStates")) && t >= start && t < end) {
                            arr.add(m.deepCopy());
                        }
                    }
                    return okObj(arr);
                }
                case "markCallMessageState": {
                    String msgId = r.param("callMsgId");
                    for (JsonObject m : intranetCallMessages) {
                        if (msgId != null && msgId.equals(str(m, "uid"))) {
                            Integer st = toInt(r.param("msgState"));
                            if (st == null) {
                                return fail(BAD_PARAM);
                            }
                            m.addProperty("state", st);
                            String identityId = r.param("identityId");
                            m.addProperty("responderIdentityId", identityId);
                            JsonObject id = identities.get(identityId);
                            m.addProperty("responderIdentityName", id == null ? identityId : str(id, "name"));
                            return okObj(m.deepCopy());
                        }
                    }
                    return fail(CALL_MSG_NOT_HANDLED);
                }
                case "call-msg-handle-record/create":
                    return createCallMsgHandleRecord(r, "identityId");
                case "getApkInfo":
                    return apkInfo == null ? fail(NO_APK_FILE) : okJsonStr(apkInfo);
                default:
                    return fail("unknown method " + service + "/" + method);
            }
        }
    }

    // ------------------------------------------------------------------ real-time stream (TCP 52025)

    private ExecutorService linkPool() {
        if (linkPool == null) {
            linkPool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-link");
                t.setDaemon(true);
                return t;
            });
        }
        return linkPool;
    }

    /** A listening socket on loopback; reusable address, so a restart right after stop() binds again. */
    private static ServerSocket bindLoopback(int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        try {
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            return ss;
        } catch (IOException e) {
            closeQuietly(ss);
            throw e;
        }
    }

    private void acceptCardio(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                cardioClients.add(s);
                linkPool().execute(() -> serveCardio(s));
            } catch (IOException | RuntimeException e) {
                if (ss.isClosed()) {
                    return;
                }
            }
        }
    }

    /**
     * One stream: reads "REQ &lt;MAC&gt;", then every {@link #FRAME_INTERVAL_MS} writes the next
     * {@link #FRAME_SAMPLES} heart and breath samples of the device as "DATA 1 .." and "DATA 2 .."
     * lines (looping over the held waveform), or "NODATA" every {@link #NODATA_INTERVAL_MS} while the
     * device is unknown, offline or has no waveform; until the app closes the socket.
     */
    private void serveCardio(Socket s) {
        try {
            s.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            String[] req = line == null ? new String[0] : line.trim().split("\\s+");
            if (req.length != 2 || !"REQ".equals(req[0])) {
                return;
            }
            String mac = req[1].toUpperCase(Locale.ROOT);
            OutputStream out = s.getOutputStream();
            int heartPos = 0;
            int breathPos = 0;
            while (!s.isClosed()) {
                int[][] wave = liveWaveform(mac);
                if (wave == null || (wave[0].length == 0 && wave[1].length == 0)) {
                    out.write("NODATA\n".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    Thread.sleep(NODATA_INTERVAL_MS);
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                heartPos = appendFrame(sb, CODE_HEART, wave[0], heartPos);
                breathPos = appendFrame(sb, CODE_BREATH, wave[1], breathPos);
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
                Thread.sleep(FRAME_INTERVAL_MS);
            }
        } catch (IOException | InterruptedException e) {
            // the app closed the stream, or stop()
        } finally {
            cardioClients.remove(s);
            closeQuietly(s);
        }
    }

    /** Appends "DATA code v1,v2,..\n" with FRAME_SAMPLES samples from pos (wrapping); returns the next pos. */
    private static int appendFrame(StringBuilder sb, int code, int[] samples, int pos) {
        if (samples.length == 0) {
            return 0;
        }
        sb.append("DATA ").append(code).append(' ');
        for (int i = 0; i < FRAME_SAMPLES; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(samples[pos]);
            pos = (pos + 1) % samples.length;
        }
        sb.append('\n');
        return pos;
    }

    /** The waveform of the device with that MAC (upper-case hex), or null if unknown, offline or none. */
    private int[][] liveWaveform(String mac) {
        synchronized (lock) {
            String devId = null;
            for (Map.Entry<String, JsonObject> e : manufactDevs.entrySet()) {
                if (mac.equals(macHex(e.getValue().get("macAddr")))) {
                    devId = e.getKey();
                }
            }
            for (DeviceRec d : devices.values()) {
                if (devId == null && mac.equals(macHex(d.json.get("mac")))) {
                    devId = d.devId;
                }
            }
            DeviceRec d = devId == null ? null : devices.get(devId);
            if (devId == null || (d != null && !d.online)) {
                return null;
            }
            return waveforms.get(devId);
        }
    }

    /** A MAC held as a JSON byte array (Gson's byte[]), as upper-case hex without separators; else null. */
    private static String macHex(JsonElement mac) {
        if (mac == null || !mac.isJsonArray()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (JsonElement b : mac.getAsJsonArray()) {
            sb.append(String.format("%02X", b.getAsInt() & 0xFF));
        }
        return sb.toString();
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
            // closing only
        }
    }

    // ------------------------------------------------------------------ firmware upgrade (UDP 52026 / 52016)

    private void receiveUpgradeRequests(DatagramSocket socket) {
        byte[] buf = new byte[512];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
            } catch (IOException e) {
                continue;
            }
            // The datagram is the device id alone, as text (UpgrateFirmwareFragment.sendPkt); nothing
            // goes back on UDP: the progress reaches the app as a priority-3 push.
            String devId = new String(p.getData(), p.getOffset(), p.getLength(), StandardCharsets.UTF_8).trim();
            synchronized (lock) {
                firmwareRequests.add(devId);
                JsonObject st = upgradeStatus.get(devId);
                DeviceRec d = devices.get(devId);
                if (st != null && d != null && d.online && "1".equals(str(st, "upgradeStatus"))
                        && !upgrading.contains(devId)) {
                    upgrading.add(devId);
                    recordFirmwareProgress(devId, 0);
                }
            }
        }
    }

    /** Records the progress in the upgrade status and pushes it (priority 3) to the device's owners. */
    private void recordFirmwareProgress(String devId, int progressNum) {
        JsonObject st = upgradeStatus.get(devId);
        DeviceRec d = devices.get(devId);
        String content;
        if (progressNum >= 100) {
            upgrading.remove(devId);
            st.addProperty("upgradeStatus", "0");
            st.addProperty("currSoftVers", str(st, "latestSoftVers"));
            st.addProperty("progressNum", 101);
            content = "Firmware upgrade of " + devId + " finished";
        } else {
            st.addProperty("progressNum", progressNum);
            content = "Firmware upgrade of " + devId + ": " + progressNum + "%";
        }
        for (String uid : d.owners) {
            Account a = accountsByUid.get(uid);
            if (a == null) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("priority", PRIORITY_FM_UPGRADE);
            m.put("devId", devId);
            m.put("devType", d.type);
            m.put("userName", a.userName);
            m.put("content", content);
            m.put("extra", String.valueOf(Math.min(progressNum, 100)));
            pushMessage(a.userName, m);
        }
    }

    // ------------------------------------------------------------------ WebSockets

    @Override
    public boolean acceptWebSocket(MiniHttp.Request req) {
        String p = req.path.replaceAll("/+", "/");
        return p.equals("/ECSServer/callws") || p.equals("/call-ws/webSocket");
    }

    @Override
    public void onWsOpen(MiniHttp.WsConnection ws) {
        if (ws.request.path.startsWith("/call-ws")) {
            // The identity is in use by the account that connected with it.
            synchronized (lock) {
                JsonObject id = identities.get(ws.request.param("identityId"));
                if (id != null) {
                    id.addProperty("account", ws.request.param("account"));
                    identityTerminals.put(str(id, "uid"), ws.request.param("serialNum"));
                }
            }
            intranetSockets.add(ws);
        } else {
            callSockets.add(ws);
        }
    }

    @Override
    public void onWsText(MiniHttp.WsConnection ws, String text) {
        try {
            if (ws.request.path.startsWith("/call-ws")) {
                JsonElement e = parse(text);
                if (e != null && e.isJsonObject() && "1001".equals(str(e.getAsJsonObject(), "retCode"))) {
                    ws.send(envelope("1001", new com.google.gson.JsonPrimitive("1001")));
                }
            } else if ("Noticer_Keep_Alive_Req".equals(text.trim())) {
                callKeepAlives.incrementAndGet();
                ws.send(envelope("noticer_keep_alive", new com.google.gson.JsonPrimitive("Noticer_Keep_Alive_Rsp")));
            }
        } catch (IOException e) {
            ws.close();
        }
    }

    @Override
    public void onWsClose(MiniHttp.WsConnection ws) {
        callSockets.remove(ws);
        synchronized (lock) {
            // Quit closes the identity's link: with none of its links left open, the identity is free again.
            String identityId = ws.request.param("identityId");
            boolean open = false;
            for (MiniHttp.WsConnection o : intranetSockets) {
                open |= o != ws && identityId != null && identityId.equals(o.request.param("identityId"));
            }
            JsonObject id = identities.get(identityId);
            if (intranetSockets.remove(ws) && !open && id != null) {
                id.remove("account");
                identityTerminals.remove(identityId);
            }
        }
    }
}
