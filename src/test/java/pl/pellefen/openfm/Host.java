/*
 * Each Host wraps the test application and its playback service, while one static server serves
 * every Host in the JVM. Started services are drained from the application's shadow queue. The
 * playback service is created once and receives every later start; any other service is built anew
 * for each intent. Tests call pump after any action that may start services or load data.
 */
package pl.pellefen.openfm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import pl.pellefen.openfm.dataservice.DataServicePrefs;
import pl.pellefen.openfm.model.ChannelCache;
import pl.pellefen.openfm.model.ChannelRepository;
import pl.pellefen.openfm.service.MusicPlaybackService;
import standin.StandInServer;

/**
 * Does the Android host's part under Robolectric: the stand-in server runs, every service the app
 * starts is run in the order the app starts it (IntentServices to their end), the playback
 * service's binder reaches bindService, and the main looper turns.
 */
public final class Host {

    /**
     * The server is never stopped here, so later tests see the requests of earlier ones and must
     * count from an offset.
     */
    private static StandInServer server;

    public final Application app = RuntimeEnvironment.getApplication();
    private final ServiceController<MusicPlaybackService> playbackController = Robolectric.buildService(MusicPlaybackService.class);
    /** Created when the app first starts it. */
    public final MusicPlaybackService playback = playbackController.get();
    private boolean playbackCreated;
    /**
     * Shared by both start paths, so every start gets the next id counting up from 1.
     */
    private int startId;

    public Host() {
        server();
        // A fixed ANDROID_ID makes device-specific request values predictable; AnalyticsTest
        // expects this value in its hits.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlaybackService.class), playback.onBind(null));
        // What the app's start queued runs first, as the host runs it once the application is created.
        runStartedServices();
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = new StandInServer(StandInServer.DEFAULT_PORT, "stubs/standin/data.txt");
            } catch (java.io.IOException e) {
                // An IOException while setting up the server fails the test at once.
                throw new AssertionError(e);
            }
            server.start();
        }
        return server;
    }

    /**
     * Syncs the feeds as the app's start does and lets the caches load. Their loaders wait on the
     * clock, which under Robolectric moves only while the main looper turns, so a screen that
     * waits for them is opened after this.
     */
    public void syncData() {
        DataServicePrefs.startIfDue(app);
        pump();
        // Asking for these instances sets the caches up, and their loading then runs during the
        // next pump.
        ChannelCache.getInstance(app);
        ChannelRepository.getInstance(app);
        pump();
    }

    /** Runs the services started so far and lets the main looper and the caches settle. */
    public void pump() {
        // Each pump runs five rounds, two seconds of clock in all, so a service or loader that
        // starts another in one round has it run in the next.
        for (int round = 0; round < 5; round++) {
            runStartedServices();
            idle(400);
        }
    }

    /** Runs the services started so far, in the order they were started. */
    private void runStartedServices() {
        Intent intent;
        // The queue is read until empty, so services started while it drains also run now.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(MusicPlaybackService.class.getName())) {
                // The service is created only on its first start, as Android creates a started
                // service once; later starts only call onStartCommand.
                if (!playbackCreated) {
                    playbackController.create();
                    playbackCreated = true;
                }
                playback.onStartCommand(intent, 0, ++startId);
            } else {
                run(intent);
            }
        }
    }

    /** Creates the started service and hands it the intent; an IntentService is waited for. */
    @SuppressWarnings("unchecked")
    public void run(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, ++startId).get();
            if (service instanceof android.app.IntentService) {
                // An IntentService works on its own thread, so the wait ends only when it stops
                // itself.
                await(() -> shadowOf(service).isStoppedBySelf());
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Advances the clock in steps, giving background loopers and threads time to answer. */
    public static void idle(long millis) {
        // The clock moves in 100 ms steps, rounded up: 450 gives five steps, or 500 ms, and zero
        // gives none.
        for (long done = 0; done < millis; done += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                // A real 20 ms pause per step gives other threads time to answer before the next
                // step.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Turns the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        // The ten-second limit is wall-clock time, not the Robolectric clock.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks already due on the main looper without moving its clock.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static List<String> received() {
        return server().received();
    }
}
