/*
 * One test drives the app from its launcher entry to playback and back. It prints each group and
 * channel from the list's adapter and clicks the first channel that has a name. It then opens the
 * details activity that click started, presses play, and waits until a track is known. Every
 * activity is opened through start, which pumps Host so the services the activity started get run.
 */
package pl.pellefen.openfm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import pl.pellefen.openfm.core.OpenFMApplication;
import pl.pellefen.openfm.model.Channel;
import pl.pellefen.openfm.model.ChannelGroup;
import pl.pellefen.openfm.ui.activities.ChannelDetailsActivity;
import pl.pellefen.openfm.ui.activities.ChannelDetailsActivityTest;
import pl.pellefen.openfm.util.PlaybackController;

/**
 * Starts the app as its host would, against the stand-in server: the manifest's application and
 * launcher activity, the services they start, a play click on the first channel's page. Prints what the
 * screens show and saves screenshots under target/screenshots. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi", application = OpenFMApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private final Host host = new Host();

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(host.app.getPackageName());
        // Takes the first activity that answers the launcher intent; the test fails here if there
        // is none.
        ResolveInfo launcher = host.app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        // setClassName makes the intent explicit, because start needs a component to load the
        // class from.
        Activity list = start(launch.setClassName(host.app, launcher.activityInfo.name));

        ExpandableListView channels = (ExpandableListView) list.findViewById(R.id.channel_list_view);
        ExpandableListAdapter adapter = channels.getExpandableListAdapter();
        // Stays -1 until a channel with a name is seen; the ternary then keeps that first
        // position.
        int first = -1;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            System.out.println("group " + ((ChannelGroup) adapter.getGroup(g)).getName());
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                Object channel = adapter.getChild(g, c);
                if (channel instanceof Channel && ((Channel) channel).getName() != null) {
                    System.out.println("  channel " + ((Channel) channel).getName());
                    // The packed child position is turned into a list-wide position, which counts
                    // group rows as well.
                    first = first < 0 ? channels.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)) : first;
                }
            }
        }
        // getChildAt takes an index among the rows on screen, so the first visible position is
        // subtracted; for example, flat position 3 with 0 first visible is child 3.
        channels.performItemClick(channels.getChildAt(first - channels.getFirstVisiblePosition()), first, 0);
        Activity details = start(shadowOf(list).getNextStartedActivity());
        ChannelDetailsActivityTest.page((ChannelDetailsActivity) details).getView().findViewById(R.id.button_play).performClick();
        Host.await(() -> {
            host.pump();
            // Both conditions must hold, so the wait goes on until the service has a non-zero
            // track id as well as playing.
            return PlaybackController.isPlaying() && host.playback.getTrackId() != 0;
        });
        // One more pump lets the screens take up the track before they are printed and drawn.
        host.pump();
        System.out.println("playing " + PlaybackController.getCurrentChannelName() + ": "
                + host.playback.getArtist() + " - " + host.playback.getTrackTitle());
        screenshot(details, "channel-details.png");

        // Back on the list, the mini player shows the playing song.
        list = start(launch);
        View miniPlayer = list.findViewById(R.id.mini_player_content);
        System.out.println("mini player " + ((TextView) miniPlayer.findViewById(R.id.mini_player_line_one)).getText()
                + " / " + ((TextView) miniPlayer.findViewById(R.id.mini_player_line_two)).getText());
        screenshot(list, "channel-list.png");
        // Destroying the playback service ends playback before the test returns.
        host.playback.onDestroy();
    }

    /** Builds and shows the activity for the intent, then runs what it started. */
    private Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component. Its class is loaded by name, cast, and then built
        // through setup to a resumed, visible activity.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        host.pump();
        return activity;
    }

    private static void screenshot(Activity activity, String name) throws IOException {
        // Running pending main-looper work first lets layout and drawing finish.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file.getPath());
    }
}
