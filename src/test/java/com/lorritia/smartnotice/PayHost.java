package com.lorritia.smartnotice;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lorritia.smartnotice.util.CommonUtil;

import org.json.simple.parser.JSONParser;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The host's part of the fee and registration jobs: a member's login as the app stores it, and the payment web page. */
public final class PayHost {

    private PayHost() {
    }

    /** The WebView's form post, kept so that the host can send it (use with @Config(shadows = PayHost.PostingWebView.class)). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String url;
        byte[] body;

        @Implementation
        protected void postUrl(String url, byte[] body) {
            this.url = url;
            this.body = body;
        }
    }

    /**
     * The device the host runs is not rooted; the app's root check (a `find / -name su` on the machine) would
     * otherwise probe the build machine (use with @Config(shadows = PayHost.UnrootedDevice.class)).
     */
    @Implements(CommonUtil.class)
    public static class UnrootedDevice {
        @Implementation
        public static boolean checkRootingDevice() {
            return false;
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The payment page in the activity's WebView as the host runs it: posts the form to the server, loads the
     * answer, and presses the page's button, which calls window.SmartNotice with the server's result.
     * The WebView exposes only methods marked @JavascriptInterface to the page.
     */
    public static void pay(Activity page) throws Exception {
        WebView web = (WebView) page.findViewById(R.id.webview_sign_up);
        PostingWebView shadow = Shadow.extract(web);
        HttpURLConnection http = (HttpURLConnection) new URL(shadow.url).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(shadow.body);
        }
        String html = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        shadow.getWebViewClient().onPageStarted(web, shadow.url, null);
        shadow.getWebViewClient().onPageFinished(web, shadow.url);

        Matcher call = Pattern.compile("SmartNotice\\.(\\w+)\\((.*)\\);\\}\\}</script>").matcher(html);
        assertTrue(html, call.find());
        List<?> args = (List<?>) new JSONParser().parse("[" + call.group(2) + "]");
        Object bridge = shadow.getJavascriptInterface("SmartNotice");
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(call.group(1)) && method.getParameterCount() == args.size()) {
                assertTrue(method + " is not exposed to the page", method.isAnnotationPresent(JavascriptInterface.class));
                method.setAccessible(true);
                method.invoke(bridge, args.toArray());
                return;
            }
        }
        throw new AssertionError("no bridge method " + call.group(1));
    }
}
