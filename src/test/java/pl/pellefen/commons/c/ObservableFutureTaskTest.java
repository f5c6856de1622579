/*
 * Running the task on the calling thread computes the callable's value and then hands the finished
 * task itself, not the value, to the listener once, so get returns at once.
 */
package pl.pellefen.commons.c;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.junit.Test;

public class ObservableFutureTaskTest {

    @Test
    public void theListenerGetsTheFinishedTaskWithItsResult() throws Exception {
        List<Future> done = new ArrayList<>();
        ObservableFutureTask task = new ObservableFutureTask(() -> "result", done::add);
        task.run();
        assertEquals(1, done.size());
        assertEquals("result", done.get(0).get());
    }
}
