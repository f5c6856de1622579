/*
 * Tests a queue on the main looper built with 100 and 500. Tasks wait until 100 ms pass with no
 * new enqueue, or until 500 ms have passed since the first enqueue, and then all run in order.
 */
package pl.pellefen.commons.c;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TimedTaskQueueTest {

    private final List<String> ran = new ArrayList<>();
    private final TimedTaskQueue queue = new TimedTaskQueue(Looper.getMainLooper(), 100, 500);

    private void enqueue(String name) {
        queue.enqueue(() -> ran.add(name));
    }

    private void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void softTimeoutRestartsWithEachEnqueue() {
        enqueue("a");
        advance(80);
        enqueue("b");
        advance(80);
        assertEquals(0, ran.size());
        // Enqueuing b at 80 pushes the run to 180, so nothing has run by 160 and both have run by
        // 190.
        advance(30);
        assertEquals(List.of("a", "b"), ran);
    }

    @Test
    public void hardTimeoutCapsTheDelay() {
        for (int i = 0; i < 9; i++) {
            enqueue("t" + i);
            advance(50);
        }
        assertEquals(0, ran.size());
        enqueue("last");
        // Enqueues every 50 ms keep the soft wait from ending; at 510 ms the 500 ms cap counted
        // from the first enqueue has passed.
        advance(60);
        assertEquals(10, ran.size());
    }
}
