package com.galrevan.vlink;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draritix.net.link.location.LocationService;
import com.draritix.net.link.mirror.service.MirrorControlService;
import com.draritix.net.link.mirror.service.MirrorService;
import com.galrevan.vlink.update.service.UpgradeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Start harness, run by the README's start command: boots the app under Robolectric as Android
 * would, lets it run, writes target/screen.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Robolectric decodes no sound: the silent res/raw/di plays as a quarter second of nothing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 30; i++) {
            startServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    /**
     * The services that MainActivity binds: Robolectric creates them on bind and destroys them on
     * the last unbind (robolectric.bindRealServices in pom.xml), yet lists them as started too.
     */
    private static final List<String> BOUND = Arrays.asList(LocationService.class.getName(),
            MirrorService.class.getName(), MirrorControlService.class.getName(), UpgradeService.class.getName());

    /** Creates the services that the app started, as Android would, and gives their controllers. */
    static List<ServiceController<? extends Service>> startServices() throws ClassNotFoundException {
        List<ServiceController<? extends Service>> services = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (BOUND.contains(intent.getComponent().getClassName())) {
                continue;
            }
            Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            services.add(Robolectric.buildService(service, intent).create().startCommand(0, 1));
        }
        return services;
    }

    /**
     * Quits the loopers that the app's services leave on their threads after they are destroyed:
     * under Robolectric each idle looper still takes its share of the processor. Android's own
     * SharedPreferences writer stays: it serves the whole process, and once it is quit a later
     * apply() waits for it for good.
     */
    public static void quitBackgroundLoopers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && !"queued-work-looper".equals(looper.getThread().getName())) {
                looper.quitSafely();
            }
        }
    }

    /** Runs the main looper until the condition holds, failing after timeoutMillis. */
    public static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        for (long waited = 0; waited < timeoutMillis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("button: " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
