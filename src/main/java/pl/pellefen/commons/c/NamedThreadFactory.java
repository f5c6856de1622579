/*
 * Thread factory that names each new thread after the pool and a running counter; a null or empty
 * pool name is rejected.
 */
package pl.pellefen.commons.c;

import android.text.TextUtils;

import java.util.Locale;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Factory to generate simple named threads.
 */
public class NamedThreadFactory implements ThreadFactory {
    /**
     * Kept per factory and atomic, so concurrent newThread calls still get distinct numbers.
     */
    private final AtomicInteger threadCount = new AtomicInteger(1);
    private final String poolName;

    public NamedThreadFactory(final String poolName) {
        if(TextUtils.isEmpty(poolName)) {
            throw new IllegalArgumentException("Pool name cannot be empty");
        }
        this.poolName = poolName;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        final String threadName = buildThreadName();
        return new Thread(runnable, threadName);
    }

    protected String buildThreadName() {
        // For pool "io", the first thread is "pool: io, thread: 1" and the next "pool: io, thread:
        // 2"; Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "pool: %s, thread: %d", poolName, threadCount.getAndIncrement());
    }
}
