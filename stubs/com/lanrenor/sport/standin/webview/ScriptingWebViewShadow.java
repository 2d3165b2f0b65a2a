package com.lanrenor.sport.standin.webview;

// Stands in for the JavaScript engine of android.webkit.WebView, which Robolectric's WebView
// lacks: the page loaded from file:///android_asset/ has its inline <script> run in Mozilla Rhino,
// evaluateJavascript answers with the JSON form of the result on the main looper, and objects
// given to addJavascriptInterface show their @JavascriptInterface methods to the script. All the
// rest is Robolectric's ShadowWebView.

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(WebView.class)
public class ScriptingWebViewShadow extends ShadowWebView {

    private static final String ASSET_PREFIX = "file:///android_asset/";
    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*>(.*?)</script>",
            Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    @RealObject
    private WebView webView;
    private final Map<String, Object> interfaces = new LinkedHashMap<>();
    private ScriptableObject scope;

    @Implementation
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
    }

    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        // Only pages under the asset prefix get their scripts run here; a page loaded from any
        // other URL runs no script at all, unlike a real WebView.
        if (url == null || !url.startsWith(ASSET_PREFIX)) {
            return;
        }
        try {
            InputStream in = webView.getContext().getAssets().open(url.substring(ASSET_PREFIX.length()));
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                page.write(buffer, 0, n);
            }
            in.close();
            runPage(page.toString("UTF-8"));
        } catch (Exception e) {
            Log.w("WebView", "cannot load " + url, e);
        }
    }

    @Implementation
    protected void evaluateJavascript(String script, final ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        final String result = evaluate(script);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onReceiveValue(result);
                }
            });
        }
    }

    private synchronized void runPage(String html) {
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
            for (Map.Entry<String, Object> entry : interfaces.entrySet()) {
                ScriptableObject.putProperty(scope, entry.getKey(), bridge(entry.getValue(), scope));
            }
            // Only the inline text between script tags runs, in a scope with the standard objects
            // and the added interfaces but no window or document, and a src attribute is never
            // loaded, unlike a real WebView.
            Matcher m = SCRIPT.matcher(html);
            while (m.find()) {
                cx.evaluateString(scope, m.group(1), webView.getUrl(), 1, null);
            }
        } finally {
            Context.exit();
        }
    }

    /** The result as a WebView gives it: JSON text, "null" when there is none or the script fails. */
    private synchronized String evaluate(String script) {
        if (scope == null) {
            return "null";
        }
        Context cx = enter();
        try {
            Object value = cx.evaluateString(scope, script, "evaluateJavascript", 1, null);
            Object json = NativeJSON.stringify(cx, scope, value, null, null);
            return json instanceof String ? ((String) json).replace("<", "\\u003C") : "null";
        } catch (RuntimeException e) {
            Log.w("WebView", "script failed: " + script, e);
            return "null";
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        return cx;
    }

    /** A script object whose functions call the @JavascriptInterface methods of target. */
    private static Scriptable bridge(final Object target, Scriptable scope) {
        NativeObject object = new NativeObject();
        object.setPrototype(ScriptableObject.getObjectPrototype(scope));
        object.setParentScope(scope);
        for (final Method method : target.getClass().getMethods()) {
            if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                continue;
            }
            object.put(method.getName(), object, new BaseFunction(scope, ScriptableObject.getFunctionPrototype(scope)) {
                @Override
                public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] javaArgs = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        // Arguments the script leaves out become null here, where a real WebView
                        // finds no matching method when the argument count differs.
                        javaArgs[i] = i < args.length ? Context.jsToJava(args[i], types[i]) : null;
                    }
                    try {
                        Object result = method.invoke(target, javaArgs);
                        return result == null ? Undefined.instance : Context.javaToJS(result, scope);
                    } catch (Exception e) {
                        throw Context.throwAsScriptRuntimeEx(e);
                    }
                }
            });
        }
        return object;
    }
}
