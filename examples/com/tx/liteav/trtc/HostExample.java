/*
 * Drives the plug-ins from a Robolectric test the way a uni-app host would. It fakes a device with
 * mounted storage and one front camera, starts the plug-ins through TXAppProxy, and then runs the
 * steps from the file one by one. After each step, androidPart settles the Android side: it runs
 * the looper, waits for background threads, records permission prompts and result requests, and
 * builds the screens that were started. The next grant step uses that recorded state in
 * answerPrompts, which delivers the answers to every module and component created so far.
 */
package com.tx.liteav.trtc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Plays the uni-app host's part, and no more: starts the plug-ins through TXAppProxy, makes a page
 * on an Activity and runs the calls of the JSON file named by -Dcalls, in order. Steps:
 * {"module": name or class, "method", "args"}, {"component": class, "ref"}, {"ref", "prop",
 * "value"}, {"ref", "method", "args"}, {"grant": [permissions], "overlay": true} (the user's answer
 * to the open prompts), {"click": text on the newest started screen}, {"wait": milliseconds},
 * {"class", "field", "value"} (a setting the app makes, such as usersig.SignatureUtil.SECRETKEY),
 * {"screen": "off" or "on"} (the power button). The device has a front camera.
 * A JSCallback argument prints what it is given under its name in the file (a string); fired
 * events print too.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Modules keyed by the name used in the steps file. Insertion order is kept, so permission and
     * activity results reach modules in the order they were first used.
     */
    private final Map<String, WXModule> modules = new LinkedHashMap<>();
    /**
     * Only components made by a "component" step are here, so only they receive the results sent
     * by answerPrompts.
     */
    private final List<WXComponent> components = new ArrayList<>();
    /**
     * Activities built from explicit intents in androidPart, oldest first; a click step searches
     * the last one.
     */
    private final List<Activity> screens = new ArrayList<>();
    /**
     * Request codes of startActivityForResult calls not yet answered; the next grant or overlay
     * step answers all of them and empties the list.
     */
    private final List<Integer> pendingResults = new ArrayList<>();
    /**
     * The last permission request already delivered, compared by identity, so a later grant step
     * does not answer the same request twice.
     */
    private Object answeredRequest;
    /**
     * The last permission request already printed, compared by identity, so "asks for" appears
     * once per request.
     */
    private Object shownRequest;
    private Application application;
    private Activity activity;
    private WXSDKInstance instance;

    @Test
    public void run() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        application = RuntimeEnvironment.getApplication();
        // Code that checks external storage finds it mounted, so snapshot and download paths have
        // a directory to use.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // One front-facing camera with id 0, so code that scans camera infos for a front camera
        // finds id 0.
        ShadowCamera.addCameraInfo(0, front);
        // Plug-in start-up must run before the registry is printed and before module() looks names
        // up in WXSDKEngine.modules.
        new TXAppProxy().onCreate(application);
        System.out.println("registered modules: " + WXSDKEngine.modules.keySet());
        // setup() takes the activity through create, start and resume, so it is showing when steps
        // start screens from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Events fired by components print here, so a run's output shows them next to callback
        // answers.
        instance = new WXSDKInstance(activity) {
            @Override
            public void fireEvent(String ref, String type, Map<String, Object> data) {
                System.out.println("  event " + type + " on " + ref + ": " + JSON.toJSONString(data));
            }
        };
        activity.setContentView(instance.getContainerView());
        // Registered before any step, so code that resolves this package's launcher intent finds
        // the plain Activity.
        registerLauncher();
        String file = System.getProperty("calls");
        // The file is read as UTF-8 and must hold a JSON array; if -Dcalls is not given, the path
        // is null and Paths.get throws before any step runs.
        JSONArray steps = JSON.parseArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        for (int i = 0; i < steps.size(); i++) {
            System.out.println("> " + steps.getJSONObject(i).toJSONString());
            step(steps.getJSONObject(i));
            // Settling after every step means each step sees the results of the one before it,
            // such as a screen started by a module call before a click step.
            androidPart();
        }
    }

    /** The app's launcher entry, which a device has for the page's activity. */
    private void registerLauncher() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = application.getPackageName();
        launcher.activityInfo.name = Activity.class.getName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(application.getPackageName());
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(main, launcher);
    }

    /**
     * The first key that matches, in this order, picks the action. For example,
     * {"module":"x","method":"m"} is a module call, while {"ref":"r","method":"m"} is a component
     * call. A step with none of these keys does nothing.
     */
    private void step(JSONObject step) throws Exception {
        if (step.containsKey("module")) {
            WXModule module = module(step.getString("module"));
            call(module, step.getString("method"), step.getJSONArray("args"));
        } else if (step.containsKey("component")) {
            Class<?> type = Class.forName(step.getString("component"));
            WXComponent component = (WXComponent) type
                    .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                    .newInstance(instance, null, new BasicComponentData(step.getString("ref"), type.getSimpleName(), null));
            // The optional "events" names are added before createView, so the component knows its
            // listeners when its view is built.
            for (Object event : step.getJSONArray("events") == null ? new JSONArray() : step.getJSONArray("events")) {
                component.addEvent((String) event);
            }
            component.createView();
            components.add(component);
        } else if (step.containsKey("prop")) {
            WXComponent component = component(step.getString("ref"));
            // Every public method annotated with @WXComponentProp under that name is invoked, with
            // the value cast to its first parameter type. If none matches, the step does nothing.
            for (Method m : component.getClass().getMethods()) {
                WXComponentProp prop = m.getAnnotation(WXComponentProp.class);
                if (prop != null && prop.name().equals(step.getString("prop"))) {
                    m.invoke(component, TypeUtils.castToJavaBean(step.get("value"), m.getParameterTypes()[0]));
                }
            }
        } else if (step.containsKey("method")) {
            call(component(step.getString("ref")), step.getString("method"), step.getJSONArray("args"));
        } else if (step.containsKey("grant") || step.containsKey("overlay")) {
            answerPrompts(step);
        } else if (step.containsKey("click")) {
            // A screen must have been started first; with none, get(-1) throws.
            click(screens.get(screens.size() - 1).getWindow().getDecorView(), step.getString("click"));
        } else if (step.containsKey("field")) {
            // getField sees public fields only, and set(null, ...) needs the field to be static.
            Field field = Class.forName(step.getString("class")).getField(step.getString("field"));
            field.set(null, TypeUtils.castToJavaBean(step.get("value"), field.getType()));
        } else if (step.containsKey("screen")) {
            // Receivers registered for screen on or off, such as FloatCameraView's, get it when
            // androidPart idles the looper after this step.
            application.sendBroadcast(new Intent("off".equals(step.getString("screen")) ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
        } else if (step.containsKey("wait")) {
            // Moves the main looper's clock forward and runs delayed posts that fall due. For
            // example, FaceLivenessExpActivity's 20000 ms timeout needs {"wait":20000}.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step.getLongValue("wait")));
        }
    }

    /** One module a name, made by the registered name or, for one the app registers itself, by class. */
    private WXModule module(String name) throws Exception {
        // A registered name wins: if "x" is in WXSDKEngine.modules, its class is used; otherwise
        // "x" must be a full class name. Each name gets one instance, made with the no-arg
        // constructor and bound to the page instance.
        if (!modules.containsKey(name)) {
            Class<?> type = WXSDKEngine.modules.containsKey(name) ? WXSDKEngine.modules.get(name) : Class.forName(name);
            WXModule module = (WXModule) type.getDeclaredConstructor().newInstance();
            module.mWXSDKInstance = instance;
            modules.put(name, module);
        }
        return modules.get(name);
    }

    private WXComponent component(String ref) {
        return WXSDKManager.getInstance().getWXRenderManager().getWXComponent(instance.getInstanceId(), ref);
    }

    /**
     * Calls the first public method with this name and this many arguments; with overloads of
     * equal arity, the choice depends on getMethods order. With no match it throws
     * NoSuchMethodException.
     */
    private void call(Object target, String name, JSONArray args) throws Exception {
        args = args == null ? new JSONArray() : args;
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.size()) {
                Class<?>[] types = m.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // A callback parameter with a non-null argument gets a printing callback,
                    // named by the argument if it is a string and otherwise by the method. An
                    // Object parameter also passes this test. Every other argument is cast to the
                    // parameter type.
                    values[i] = types[i].isAssignableFrom(JSCallback.class) && args.get(i) != null
                            ? printing(args.get(i) instanceof String ? args.getString(i) : name) : TypeUtils.castToJavaBean(args.get(i), types[i]);
                }
                Object result = m.invoke(target, values);
                if (m.getReturnType() != void.class) {
                    System.out.println("  returns " + JSON.toJSONString(result));
                }
                return;
            }
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    /**
     * invokeAndKeepAlive goes through invoke, so both kinds of answer print alike.
     */
    private static JSCallback printing(final String name) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("  " + name + " answers " + JSON.toJSONString(data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    /**
     * Android's part: lets the work handed to other threads finish, runs the main looper and starts
     * the screens the code asked for.
     */
    private void androidPart() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Repeats because each side can feed the other: main-thread work may start background
        // tasks, and background tasks may post back to the main looper. The loop ends only when a
        // full pass leaves the looper idle.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Threads of these two types are joined, not polled, so their whole download
                // finishes before the looper runs again.
                if (thread instanceof DownloadThread || thread instanceof FileDownloadThread) {
                    thread.join();
                }
            }
            // Polls every 10 ms until the AsyncTask pool has no running and no queued task.
            while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                Thread.sleep(10);
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
        ShadowActivity.IntentForResult forResult;
        // Only the request codes are kept; answerPrompts later answers each with RESULT_OK.
        while ((forResult = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            pendingResults.add(forResult.requestCode);
        }
        // Only the latest permission request is seen, so two requests made within one step print
        // just the second.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != shownRequest) {
            shownRequest = request;
            System.out.println("  asks for " + Arrays.toString(request.requestedPermissions));
        }
        // Permission prompts were handled above and are skipped. Intents without a component print
        // as system screens. Explicit intents are built as real screens when their class is on the
        // classpath, and otherwise only printed.
        for (Intent intent : startedIntents()) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                continue;
            } else if (intent.getComponent() == null) {
                System.out.println("  opens system screen " + intent.getAction());
            } else {
                try {
                    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    screens.add(Robolectric.buildActivity(type, intent).setup().get());
                    System.out.println("  started " + type.getSimpleName());
                } catch (ClassNotFoundException e) {
                    System.out.println("  opens " + intent.getComponent().flattenToShortString());
                }
            }
        }
        // Runs work posted while the new screens were being set up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts made from the page activity come first, then those made through the application
     * context.
     */
    private List<Intent> startedIntents() {
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            intents.add(intent);
        }
        while ((intent = shadowOf(application).getNextStartedActivity()) != null) {
            intents.add(intent);
        }
        return intents;
    }

    /** The user's answer: grants the named permissions, denies the rest asked for, and returns. */
    private void answerPrompts(JSONObject step) {
        // Overlay permission is only ever turned on here, never back off.
        if (step.getBooleanValue("overlay")) {
            ShadowSettings.setCanDrawOverlays(true);
        }
        JSONArray granted = step.getJSONArray("grant") == null ? new JSONArray() : step.getJSONArray("grant");
        // Grants apply to the whole app and add to earlier grants; each asked permission's result
        // is read back with checkSelfPermission, so one not granted now or before is denied.
        shadowOf(application).grantPermissions(granted.toArray(new String[0]));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answeredRequest) {
            answeredRequest = request;
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
            }
            // The answer goes to every module and component with the request's own code; each one
            // must check whether the code is its own.
            for (WXModule module : modules.values()) {
                module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            for (WXComponent component : components) {
                component.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
        // Every pending result request gets RESULT_OK with no data, even when the step grants
        // nothing.
        for (int requestCode : pendingResults) {
            for (WXModule module : modules.values()) {
                module.onActivityResult(requestCode, Activity.RESULT_OK, null);
            }
            for (WXComponent component : components) {
                component.onActivityResult(requestCode, Activity.RESULT_OK, null);
            }
        }
        pendingResults.clear();
    }

    /**
     * Searches depth-first for a TextView (Button included) whose text equals the given text. If
     * performClick reports that no listener ran, the search goes on to later views.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
