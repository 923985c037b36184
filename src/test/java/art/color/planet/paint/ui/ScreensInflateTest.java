/*
 * Smoke-tests that the app's screens come up, one test per kind. The first builds each app
 * activity the manifest lists, giving some screens the extras they need, runs it through its
 * lifecycle, checks that its content view holds something, and counts the ones that started. The
 * second shows each listed fragment and dialog in a host activity, then scans the compiled classes
 * for any concrete Fragment or Dialog class the lists leave out. The third inflates every layout
 * file and constructs by reflection each custom view no layout contains, and the fourth loads
 * every Lottie asset and every font. Failures are gathered in faults through fault() and
 * logFaults() instead of stopping the test. ShadowLog is cleared in setUp and after each item, so
 * a logged error is blamed on the item that logged it, and each test ends by asserting faults is
 * empty, with every message in the failure text.
 */
package art.color.planet.paint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.entity.ChannelDataEntity;
import art.color.planet.paint.db.entity.TopicDataEntity;
import art.color.planet.paint.module.migrate.v.MaskDialogFragment;
import art.color.planet.paint.module.migrate.v.MigrateProgressDialogFragment;
import art.color.planet.paint.module.migrate.v.NonWifiDialogFragment;
import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.ui.activity.AboutUsActivity;
import art.color.planet.paint.ui.activity.PaintActivity;
import art.color.planet.paint.ui.activity.SettingActivity;
import art.color.planet.paint.ui.activity.TopicDetailActivity;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.ui.dialog.ClearCacheDialog;
import art.color.planet.paint.ui.dialog.DeletePhotoDialog;
import art.color.planet.paint.ui.dialog.DeletePictureDialog;
import art.color.planet.paint.ui.dialog.LogoutDialog;
import art.color.planet.paint.ui.dialog.PhotoChooseDialog;
import art.color.planet.paint.ui.dialog.RatingAlertDialog;
import art.color.planet.paint.ui.dialog.UnlockTopicDialog;
import art.color.planet.paint.ui.fragment.DailyFragment;
import art.color.planet.paint.ui.fragment.ForYouFragment;
import art.color.planet.paint.ui.fragment.LibraryCategoryFragment;
import art.color.planet.paint.ui.fragment.MeFragment;
import art.color.planet.paint.ui.fragment.MyArtFragment;
import art.color.planet.paint.ui.fragment.MyPhotoFragment;
import art.color.planet.paint.ui.fragment.PaintChannelFragment;
import art.color.planet.paint.ui.fragment.SettingFragment;
import art.color.planet.paint.ui.fragment.TopicAllFragment;
import art.color.planet.paint.ui.fragment.TopicFragment;
import art.color.planet.paint.ui.fragment.TopicUnlockedFragment;
import art.color.planet.paint.ui.view.GDPRFragmentDialog;
import art.color.planet.paint.ui.view.fontview.FontLoader;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Every activity of the manifest, every fragment and dialog, every layout and custom view of the
 * app comes up without a missing resource or a view the code cannot use.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensInflateTest {

    /**
     * Package prefix used to pick out app activities, to find the first app frame of a stack
     * trace, and to turn the compiled-class directory path into class names.
     */
    private static final String APP = "art.color.planet.paint.";

    @Rule
    public final Backend backend = new Backend();

    /**
     * JUnit makes a new instance for each test, so this list starts empty in each one; gathering
     * faults lets a single run report every broken item rather than only the first.
     */
    private final List<String> faults = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AndroidHost.createManifestProviders();
        // Starts the log empty, so the first item's logFaults call sees only entries that item
        // produced.
        ShadowLog.clear();
    }

    @Test
    public void everyActivityOfTheManifestInflates() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Only with GET_ACTIVITIES is the activities array filled in.
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The topic is stored once before the loop, so that TopicDetailActivity has an id the
        // repository can look up.
        String topicId = storeTopic();
        int started = 0;
        for (ActivityInfo info : activities) {
            // Activities declared by libraries are skipped; only those under the app package or
            // com.calvara. are built.
            if (!info.name.startsWith(APP) && !info.name.startsWith("com.calvara.")) {
                continue;
            }
            Intent intent = new Intent().setClassName(app, info.name);
            // The least each screen needs to get as far as its layout.
            if (info.name.equals(PaintActivity.class.getName())) {
                intent.putExtra(PaintActivity.INTENT_KEY_DATA_ITEM, picture("pic_flower_a"));
            } else if (info.name.equals(TopicDetailActivity.class.getName())) {
                intent.putExtra(TopicDetailActivity.INTENT_VALUE_TOPIC_ID, topicId);
            }
            // Throwable, not just Exception, is caught, so that an Error in one activity is
            // recorded and the loop goes on to the next.
            try {
                @SuppressWarnings("unchecked")
                ActivityController<Activity> controller = Robolectric.buildActivity(
                        (Class<Activity>) Class.forName(info.name), intent).create();
                // As on a device, an activity that finishes in onCreate goes straight to onDestroy.
                boolean finished = controller.get().isFinishing();
                if (!finished) {
                    // Only an activity still running is driven on to visible; otherwise it would
                    // go through start and resume after it had finished.
                    controller.start().postCreate(null).resume().visible();
                }
                // Lets posted work run and log before the content view and the log are checked.
                AndroidHost.runMainLooper(500);
                ViewGroup content = controller.get().findViewById(android.R.id.content);
                // A content view with no children means onCreate set no layout.
                if (content.getChildCount() == 0) {
                    faults.add(info.name + ": nothing inflated");
                }
                if (!finished) {
                    // Pause and stop mirror the start and resume above, so they run only for an
                    // activity that got that far; destroy runs for every activity.
                    controller.pause().stop();
                }
                controller.destroy();
                // Counts only activities that got through the whole sequence without throwing.
                started++;
            } catch (Throwable t) {
                fault(info.name, t);
            }
            logFaults(info.name);
        }
        assertEquals(String.join("\n", faults), 0, faults.size());
        // Pins the number of app activities that started; adding, removing or breaking one changes
        // it.
        assertEquals(20, started);
    }

    @Test
    public void everyFragmentAndDialogInflates() throws Exception {
        // SettingActivity hosts every fragment and dialog below.
        FragmentActivity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // LinkedHashMap keeps the listed order, and each key also serves as the fragment's tag and
        // its name in fault messages.
        Map<String, Supplier<Fragment>> fragments = new LinkedHashMap<>();
        fragments.put("PaintChannelFragment", PaintChannelFragment::new);
        fragments.put("LibraryCategoryFragment", () -> LibraryCategoryFragment.newInstance(channel()));
        fragments.put("ForYouFragment", ForYouFragment::newInstance);
        fragments.put("DailyFragment", DailyFragment::new);
        fragments.put("TopicFragment", TopicFragment::new);
        fragments.put("TopicAllFragment", TopicAllFragment::new);
        fragments.put("TopicUnlockedFragment", TopicUnlockedFragment::new);
        fragments.put("MyPhotoFragment", MyPhotoFragment::new);
        fragments.put("MyArtFragment", MyArtFragment::new);
        fragments.put("MeFragment", MeFragment::new);
        fragments.put("SettingFragment", SettingFragment::new);
        fragments.put("ClearCacheDialog", () -> {
            // The helper shows the dialog itself; flushing the pending transactions lets
            // findFragmentByTag find it at once.
            ClearCacheDialog.showClearCacheDialog(host, 2048, null);
            host.getSupportFragmentManager().executePendingTransactions();
            return host.getSupportFragmentManager().findFragmentByTag("ClearCacheDialog");
        });
        fragments.put("NonWifiDialogFragment", () -> NonWifiDialogFragment.newInstanceWhenDownload(true, () -> { }));
        fragments.put("MaskDialogFragment", MaskDialogFragment::newLoadingInstance);
        fragments.put("MaskDialogFragment(overwrite)", MaskDialogFragment::newOverwriteInstance);
        fragments.put("MigrateProgressDialogFragment", MigrateProgressDialogFragment::new);
        fragments.put("GDPRFragmentDialog", GDPRFragmentDialog::new);
        // Holds the runtime class of each fragment and dialog actually shown, for the coverage
        // scan at the end.
        Set<Class<?>> covered = new HashSet<>();
        for (Map.Entry<String, Supplier<Fragment>> entry : fragments.entrySet()) {
            try {
                // Flushes any transaction still pending from the previous entry before the next
                // fragment is made.
                host.getSupportFragmentManager().executePendingTransactions();
                Fragment fragment = entry.getValue().get();
                covered.add(fragment.getClass());
                if (fragment instanceof DialogFragment) {
                    // ClearCacheDialog is already added by its helper; showing it again would add
                    // it a second time.
                    if (!fragment.isAdded()) {
                        ((DialogFragment) fragment).show(host.getSupportFragmentManager(), entry.getKey());
                    }
                } else {
                    // commitNow attaches the fragment synchronously into the host's content view.
                    host.getSupportFragmentManager().beginTransaction()
                            .add(android.R.id.content, fragment, entry.getKey()).commitNow();
                }
                AndroidHost.runMainLooper(500);
                // A fragment whose onCreateView returned nothing, or whose dialog never showed, is
                // recorded rather than thrown.
                if (fragment.getView() == null) {
                    faults.add(entry.getKey() + ": no view");
                } else if (fragment instanceof DialogFragment
                        && !((DialogFragment) fragment).getDialog().isShowing()) {
                    faults.add(entry.getKey() + ": dialog not showing");
                }
                // Removed at once so the next entry starts from an empty host; allowing state loss
                // keeps the removal from throwing if the host's state has been saved.
                host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
            } catch (Throwable t) {
                fault(entry.getKey(), t);
            }
            logFaults(entry.getKey());
        }

        Map<String, Runnable> dialogs = new LinkedHashMap<>();
        // Each runnable shows one dialog through the code's own helper, with null or empty
        // callbacks where the helper takes them.
        dialogs.put("DeletePhotoDialog", () -> DeletePhotoDialog.showDeletePhotoDialog(host, null, item -> { }));
        dialogs.put("DeletePictureDialog", () -> DeletePictureDialog.showDeletePictureDialog(host, "pic_flower_a"));
        dialogs.put("LogoutDialog", () -> LogoutDialog.showDialog(host, "Log out?", null));
        dialogs.put("PhotoChooseDialog", () -> PhotoChooseDialog.showPhotoChooseDialog(host, () -> { }, () -> { }));
        dialogs.put("RatingAlertDialog", () -> new RatingAlertDialog(host).show());
        dialogs.put("UnlockTopicDialog", () -> UnlockTopicDialog.showDialog(host, 300, "Garden", null));
        for (Map.Entry<String, Runnable> entry : dialogs.entrySet()) {
            try {
                entry.getValue().run();
                AndroidHost.runMainLooper(300);
                // Takes the dialog the runnable just showed, which holds only while each runnable
                // shows a new one.
                Dialog dialog = ShadowDialog.getLatestDialog();
                covered.add(dialog.getClass());
                // The dialog must be showing and have a non-empty content view.
                if (!dialog.isShowing() || dialog.findViewById(android.R.id.content) == null
                        || ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildCount() == 0) {
                    faults.add(entry.getKey() + ": not showing its layout");
                }
                // Dismissed before the next runnable, so the latest dialog is always the new one.
                dialog.dismiss();
            } catch (Throwable t) {
                fault(entry.getKey(), t);
            }
            logFaults(entry.getKey());
        }
        // Failures from showing are reported on their own, before the coverage scan adds more.
        assertEquals(String.join("\n", faults), 0, faults.size());
        // No fragment or dialog class of the app (bar the bases of those) is left out of the lists above.
        for (Class<?> c : appClasses()) {
            // A class counts as covered if it was shown or if it is a base of a class that was
            // shown, which is what c::isAssignableFrom tests; abstract classes are never expected.
            if ((Fragment.class.isAssignableFrom(c) || Dialog.class.isAssignableFrom(c))
                    && !Modifier.isAbstract(c.getModifiers()) && !covered.contains(c)
                    && covered.stream().noneMatch(c::isAssignableFrom)) {
                faults.add(c.getName() + ": not covered");
            }
        }
        assertEquals(String.join("\n", faults), 0, faults.size());
    }

    @Test
    public void everyLayoutAndCustomViewInflates() throws Exception {
        // A host that holds no fragment of its own, as activity_settings declares one.
        Activity host = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        Set<Class<?>> inflated = new HashSet<>();
        // Read relative to the working directory and sorted, so the layouts are inflated in a
        // fixed order.
        File[] layouts = new File("src/main/res/layout").listFiles();
        Arrays.sort(layouts);
        for (File file : layouts) {
            String name = file.getName().replace(".xml", "");
            // The resource id comes from the file name, so a file the build did not turn into a
            // layout resource fails in inflate.
            int id = host.getResources().getIdentifier(name, "layout", host.getPackageName());
            try {
                // Each layout gets a fresh parent and is attached to it, so layout params that
                // need a parent are resolved.
                FrameLayout parent = new FrameLayout(host);
                host.getLayoutInflater().inflate(id, parent, true);
                // Records every view class reached, so the second phase builds only classes no
                // layout contains.
                collect(parent, inflated);
            } catch (Throwable t) {
                fault("layout/" + name, t);
            }
            logFaults("layout/" + name);
        }
        // Views the code builds itself (no layout holds them) are built as the code builds them.
        AttributeSet noAttributes = Robolectric.buildAttributeSet().build();
        for (Class<?> c : appClasses()) {
            // Skips non-views, abstract classes and any class already inflated from a layout.
            if (!View.class.isAssignableFrom(c) || Modifier.isAbstract(c.getModifiers()) || inflated.contains(c)) {
                continue;
            }
            Constructor<?> constructor = widestConstructor(c);
            // null when no declared constructor takes a Context first.
            if (constructor == null) {
                // ui.view.CustomBannerAdView: its only constructor passes no context; nothing builds it.
                continue;
            }
            // Arguments are filled by parameter type; a type not handled below is left null.
            Object[] args = new Object[constructor.getParameterCount()];
            Class<?>[] types = constructor.getParameterTypes();
            for (int i = 0; i < args.length; i++) {
                // Any parameter the activity can fill (Context, Activity and the like) gets the
                // host.
                if (types[i].isAssignableFrom(host.getClass())) {
                    args[i] = host;
                } else if (types[i] == AttributeSet.class) {
                    args[i] = noAttributes;
                } else if (types[i] == int.class) {
                    // An int such as a default style attribute gets 0.
                    args[i] = 0;
                } else if (types[i] == ViewGroup.class || types[i] == AppCompatTextView.class) {
                    // The coin views place themselves by a view that sits in a layout.
                    View anchor = types[i] == ViewGroup.class ? new FrameLayout(host) : new AppCompatTextView(host);
                    // The anchor gets a parent and 200 by 80 layout params before it is passed in.
                    new FrameLayout(host).addView(anchor, new FrameLayout.LayoutParams(200, 80));
                    args[i] = anchor;
                }
            }
            try {
                // Allows constructors that are not public.
                constructor.setAccessible(true);
                View view = (View) constructor.newInstance(args);
                // Measuring with at most 1080 by 1920 runs onMeasure, which construction alone
                // does not.
                view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
                AndroidHost.runMainLooper(100);
            } catch (Throwable t) {
                // Reflection wraps the constructor's exception in InvocationTargetException;
                // unwrapping it reports the view's own failure.
                fault(c.getName(), t instanceof InvocationTargetException ? t.getCause() : t);
            }
            logFaults(c.getName());
        }
        assertEquals(String.join("\n", faults), 0, faults.size());
    }

    @Test
    public void everyAnimationPlaysAndEveryFontLoads() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> animations = new ArrayList<>();
        collectAssets(app, "", animations);
        // More than ten, so a walk that found nothing fails instead of passing with no checks.
        assertTrue(animations.size() > 10);
        for (String path : animations) {
            // Returns a result holding either the composition or the exception, instead of
            // throwing.
            LottieResult<LottieComposition> result = LottieCompositionFactory.fromAssetSync(app, path);
            if (result.getValue() == null) {
                faults.add(path + ": " + result.getException());
            } else if (result.getValue().getDuration() <= 0 || result.getValue().getLayers().isEmpty()) {
                faults.add(path + ": nothing to play");
            }
        }
        // The font views read the bundled family from assets; the purchase view reads res/font.
        for (FontLoader.FontStyle style : FontLoader.FontStyle.values()) {
            String path = FontLoader.getFontAssetPath(app, style);
            try {
                // Opening the asset checks that it exists; createFromAsset then checks that it
                // parses as a font.
                app.getAssets().open(path).close();
                Typeface.createFromAsset(app.getAssets(), path);
            } catch (Exception e) {
                faults.add(path + ": " + e);
            }
        }
        // getFont gives null when the font resource cannot be loaded.
        if (ResourcesCompat.getFont(app, R.font.luckiestguyregular) == null) {
            faults.add("font/luckiestguyregular: not loaded");
        }
        assertEquals(String.join("\n", faults), 0, faults.size());
    }

    /** Lottie files: the JSON assets outside the bundled editor's-choice data. */
    private static void collectAssets(Context context, String dir, List<String> out) throws Exception {
        // An empty dir lists the asset root.
        for (String name : context.getAssets().list(dir)) {
            String path = dir.isEmpty() ? name : dir + "/" + name;
            if (path.startsWith("EditorListData")) {
                continue;
            }
            // Names ending in .json are collected, and names without a dot are treated as
            // directories and walked; other files are ignored.
            if (name.endsWith(".json")) {
                out.add(path);
            } else if (!name.contains(".")) {
                collectAssets(context, path, out);
            }
        }
    }

    /** The constructor with an AttributeSet (the inflater's), else the one with most parameters. */
    private static Constructor<?> widestConstructor(Class<?> c) {
        Constructor<?> best = null;
        // Declared constructors include non-public ones, which is why setAccessible is needed
        // later.
        for (Constructor<?> k : c.getDeclaredConstructors()) {
            List<Class<?>> types = Arrays.asList(k.getParameterTypes());
            // A constructor whose first parameter is not a Context cannot be given the host, so it
            // is never picked.
            if (types.isEmpty() || !Context.class.isAssignableFrom(types.get(0))) {
                continue;
            }
            // The exact (Context, AttributeSet) pair is taken at once; otherwise a later
            // constructor replaces the best only with strictly more parameters, so ties keep the
            // earlier one.
            if (types.equals(Arrays.asList(Context.class, AttributeSet.class))) {
                return k;
            }
            if (best == null || k.getParameterCount() > best.getParameterCount()) {
                best = k;
            }
        }
        return best;
    }

    private static void collect(View view, Set<Class<?>> classes) {
        // Walks the whole tree and records each view's class, parents and children alike.
        classes.add(view.getClass());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), classes);
            }
        }
    }

    /**
     * The fault text is the location and the throwable, then each cause on its own line, then the
     * first stack frame inside the app.
     */
    private void fault(String where, Throwable t) {
        StringBuilder text = new StringBuilder(where + ": " + t);
        // Stops at a cause that is its own cause, so a self-referencing chain cannot loop forever.
        for (Throwable cause = t.getCause(); cause != null && cause != cause.getCause(); cause = cause.getCause()) {
            text.append("\n    caused by ").append(cause);
        }
        // Only the first app frame is added, pointing at the app code that failed without the test
        // runner's frames.
        for (StackTraceElement e : t.getStackTrace()) {
            if (e.getClassName().startsWith(APP)) {
                text.append("\n    at ").append(e);
                break;
            }
        }
        faults.add(text.toString());
        // The full trace still goes to the test output.
        t.printStackTrace();
    }

    /** Failures that the app caught and logged: a missing resource or a layout that cannot inflate. */
    private void logFaults(String where) {
        // Checks every entry logged since the last clear, whatever its tag or level.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // A missing throwable is appended as "null", so the text checks still work on entries
            // without one.
            String text = item.msg + " " + item.throwable;
            if (text.contains("NotFoundException") || text.contains("InflateException")
                    || (item.throwable instanceof InflateException)
                    || text.contains("Unable to parse composition") || text.contains("Unable to load composition")) {
                faults.add(where + ": logged " + item.tag + " " + text);
            }
        }
        // Cleared so the next item is not blamed for these entries.
        ShadowLog.clear();
    }

    /** Top-level classes of the app package, from the compiled classes. */
    private static List<Class<?>> appClasses() throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        // Read relative to the working directory from the compiled classes.
        File root = new File("target/classes/art/color/planet/paint");
        collectClasses(root, APP, classes);
        return classes;
    }

    /**
     * Each subdirectory adds its name and a dot to the package, so a file under x/y becomes APP +
     * "x.y." + the class name.
     */
    private static void collectClasses(File dir, String pkg, List<Class<?>> out) throws Exception {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                collectClasses(f, pkg + f.getName() + ".", out);
            } else if (f.getName().endsWith(".class") && !f.getName().contains("$")
                    && !f.getName().equals("R.class") && !f.getName().startsWith("R$")) {
                // Loaded with initialize set to false, so listing a class does not run its static
                // initializers.
                out.add(Class.forName(pkg + f.getName().replace(".class", ""), false,
                        ScreensInflateTest.class.getClassLoader()));
            }
        }
    }

    private PaintWorkItem picture(String id) {
        // A picture whose archive and thumbnail URLs point at the rule's server under the given
        // id.
        PaintItem item = new PaintItem();
        item.itemId = id;
        item.url = backend.server().baseUrl() + "pgc/public/oil_painting/pic/v2/" + id + "/" + id + ".zip";
        item.thumbUrl = backend.server().baseUrl() + "pgc/public/oil_painting/pic/v2/" + id + "/thumb.jpg";
        return new PaintWorkItem(item);
    }

    private static ChannelDataEntity channel() {
        // Only the channel id is set; the fragment is given nothing more.
        ChannelDataEntity channel = new ChannelDataEntity();
        channel.setChannelId("channel_new");
        return channel;
    }

    /** A topic in the database and in the repository's map, as the topic list leaves it. */
    private String storeTopic() throws Exception {
        // Used by the activity test to give TopicDetailActivity a topic it can show.
        OilApplication app = (OilApplication) RuntimeEnvironment.getApplication();
        TopicDataEntity topic = new TopicDataEntity();
        topic.setTopicId("topic_garden");
        topic.setNames(Collections.singletonMap("en", "Garden"));
        topic.setDescriptions(Collections.singletonMap("en", "Flowers"));
        topic.setThumbUrls(Arrays.asList(backend.server().baseUrl() + "pgc/public/oil_painting/pic/v2/pic_flower_a/thumb.jpg"));
        // The insert runs on a thread of its own, joined for up to 10 seconds.
        Thread writer = new Thread(() -> app.getPaintRepository().getDatabase().topicDataDao().insert(topic));
        writer.start();
        writer.join(10_000);
        // Reloading makes the repository read the new row into the map that getTopic reads.
        app.getTopicRepository().reload();
        // A 10-second deadline, in nanoseconds.
        long end = System.nanoTime() + 10_000_000_000L;
        while (app.getTopicRepository().getTopic("topic_garden") == null) {
            assertTrue("topic not loaded", System.nanoTime() < end);
            // Each pass runs the main looper for 50 ms, so the repository's main-thread work can
            // reach its map.
            AndroidHost.runMainLooper(50);
        }
        return "topic_garden";
    }
}
