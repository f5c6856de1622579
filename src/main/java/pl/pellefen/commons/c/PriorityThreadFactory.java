/*
 * Named thread factory that makes PriorityThreads, which apply the given Android priority, clamped
 * to 0..19, when they start.
 */
package pl.pellefen.commons.c;

public class PriorityThreadFactory extends NamedThreadFactory {
    protected final int threadPriority;
    public PriorityThreadFactory(final String poolName, final int threadPriority) {
        super(poolName);
        this.threadPriority = threadPriority;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        final String threadName = buildThreadName();
        return new PriorityThread(runnable, threadName, threadPriority);
    }
}
