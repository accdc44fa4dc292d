package com.lorritia.smartnotice;

import static org.junit.Assert.assertEquals;

import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.PrefUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import stubserver.Server;

/**
 * Starts the server replacement once per run, on a free 127.0.0.1 port, and points the app's
 * setting (system property smartnotice.url, read by Global) at it before the app starts; talks
 * to it and reads its state for the tests.
 */
public final class TestServer {

    private static Server server;
    private static HttpServer failing;

    private TestServer() {
    }

    public static synchronized Server start() {
        if (server == null) {
            server = Server.start(0);
            System.setProperty("smartnotice.url", server.baseUrl());
        }
        return server;
    }

    /** A server on this machine that answers 500 to every request: its base url, for the app's setting. */
    public static synchronized String failing() throws Exception {
        if (failing == null) {
            failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            failing.createContext("/", exchange -> {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            });
            failing.start();
        }
        return "http://127.0.0.1:" + failing.getAddress().getPort() + "/smartnotice/";
    }

    /** Posts a job with the given name/value fields through the app's HttpUtil and parses the answer. */
    @SuppressWarnings("unchecked")
    public static JSONObject post(String jobId, String... fields) throws Exception {
        JSONObject send = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) {
            send.put(fields[i], fields[i + 1]);
        }
        return (JSONObject) new JSONParser().parse(HttpUtil.connection(jobId, send, RuntimeEnvironment.getApplication()));
    }

    /** Logs in through the server's login job and stores its answer as auth.AuthPhoneActivity does. */
    public static JSONObject login(String jobId, String userType, String... fields) throws Exception {
        JSONObject answer = post(jobId, fields);
        assertEquals("0000", answer.get("result_code"));
        PrefUtil pref = PrefUtil.getInstance(RuntimeEnvironment.getApplication());
        pref.setStringPref(Global.USER_TYPE, userType);
        pref.setStringPref(Global.USER_NAME, (String) answer.get("name"));
        pref.setStringPref(Global.IS_AUTH, "Y");
        pref.setStringPref(Global.RECIPIENT_ID, (String) answer.get("recipient_id"));
        pref.setStringPref(Global.LOGIN_TOKE, (String) answer.get("login_token"));
        pref.setStringPref(Global.SECURE_TOKEN, (String) answer.get("secure_token"));
        return answer;
    }

    /** A copy of a list of the server's data as it stands now (it lives outside the sandbox: read through its JSON text). */
    public static JSONArray serverList(String key) throws Exception {
        Object data = org.robolectric.util.ReflectionHelpers.getField(start(), "data");
        return (JSONArray) new JSONParser().parse(data.getClass().getMethod("list", String.class).invoke(data, key).toString());
    }
}
