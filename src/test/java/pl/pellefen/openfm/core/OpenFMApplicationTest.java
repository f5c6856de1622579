package pl.pellefen.openfm.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pl.pellefen.openfm.stubs.AnchorMarker;

@RunWith(RobolectricTestRunner.class)
public class OpenFMApplicationTest {

    private int anchors;

    public void onEvent(AnchorMarker marker) {
        anchors++;
    }

    @Test
    public void anchorMarkerWhenTheLastStartedActivityStops() {
        EventBus.getDefault().register(this);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        assertEquals(0, anchors);
        second.pause().stop();
        assertEquals(1, anchors);
    }
}
