package com.yf.qinkeshi.config;

/**
 * 服务器地址配置
 * <p>
 * Every server address the app uses comes from one setting, the system property
 * {@code qinkeshi.server} ("host:port", default "127.0.0.1:8080"), read once when this class loads.
 */
public class SysConfig {
    /** System property that names the server as "host:port". */
    public static final String SERVER_PROPERTY = "qinkeshi.server";
    /** Used when the property is not set. */
    public static final String DEFAULT_SERVER = "127.0.0.1:8080";

    public static final String SERVER_HOST;
    public static final int SERVER_PORT;

    static {
        String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER).trim();
        int colon = server.lastIndexOf(':');
        if (colon > 0) {
            SERVER_HOST = server.substring(0, colon);
            SERVER_PORT = Integer.parseInt(server.substring(colon + 1));
        } else {
            SERVER_HOST = server;
            SERVER_PORT = 80;
        }
    }

    private static final String HOST_PORT = SERVER_HOST + ":" + SERVER_PORT;

    //业务服务器(WebServiceCall: ECS_SERVER_URL + "/" + service + "/" + method)
    public static final String ECS_SERVER_URL = "http://" + HOST_PORT + "/ECSServer";

    //网页服务地址,调用者追加页面名称,如"bdMap.do?devId=..."
    public static final String UP_URL = ECS_SERVER_URL + "/";

    //呼叫系统WebSocket,调用者追加md5用户名及"&serialNum=..&clientType=.."
    public static final String WEB_SOCKET_URL = "ws://" + HOST_PORT + "/ECSServer/callws?userId=";

    //最新APK下载地址
    public static final String ECS_DOWNLOAD_APK_PRIMARY_URL = ECS_SERVER_URL + "/apk/latest.apk";

    //心电/睡眠带实时数据服务器(TCP 52025)及固件升级服务器(UDP)
    public static final String CARDIO_SERVER_IP = SERVER_HOST;
    public static final String CONNECT_SERVER_PRIMARY_IP = SERVER_HOST;
}
