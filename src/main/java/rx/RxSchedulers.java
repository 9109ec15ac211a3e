/*
 * Builds three RxJava schedulers, each with its own named thread factory: computation event loops,
 * cached I/O threads, and one new thread per task. The static AtomicReference can hold one shared
 * instance, though nothing here sets it.
 */
package rx;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import rx.internal.schedulers.CachedThreadScheduler;
import rx.internal.schedulers.EventLoopsScheduler;
import rx.internal.schedulers.NewThreadScheduler;
import rx.internal.util.RxThreadFactory;
import rx.plugins.RxJavaPlugins;

public final class RxSchedulers {
    // Holder
    public static final AtomicReference<RxSchedulers> instance = new AtomicReference<>();

    public final EventLoopsScheduler computationScheduler;
    public final CachedThreadScheduler ioScheduler;
    public final NewThreadScheduler newThreadScheduler;

    public RxSchedulers() {
        // Fails with a NullPointerException before any thread factory is made when the plugin
        // registry has no schedulers hook.
        Objects.requireNonNull(RxJavaPlugins.getInstance().getSchedulersHook());
        // The prefix names each worker thread, with RxThreadFactory appending a counter.
        RxThreadFactory computationFactory = new RxThreadFactory("RxComputationScheduler-");
        computationScheduler = new EventLoopsScheduler(computationFactory);
        RxThreadFactory ioFactory = new RxThreadFactory("RxIoScheduler-");
        ioScheduler = new CachedThreadScheduler(ioFactory);
        RxThreadFactory newThreadFactory = new RxThreadFactory("RxNewThreadScheduler-");
        newThreadScheduler = new NewThreadScheduler(newThreadFactory);
    }
}
