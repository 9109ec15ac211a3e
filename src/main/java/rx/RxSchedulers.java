package rx;

import hooks.HookRegistry;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import schedulers.ComputationScheduler;
import schedulers.IoScheduler;
import schedulers.NewThreadScheduler;

import threads.NamedThreadFactory;

/**
 * Builds one scheduler of each kind, each with its own thread-name prefix so its threads can be
 * told apart.
 */
public final class RxSchedulers {
    // Holder
    public static final AtomicReference<RxSchedulers> instance = new AtomicReference<>();

    public final ComputationScheduler computationScheduler;
    public final IoScheduler ioScheduler;
    public final NewThreadScheduler newThreadScheduler;

    public RxSchedulers() {
        // Fails fast with NullPointerException when no schedulers hook is registered, before any
        // thread factory is created.
        Objects.requireNonNull(HookRegistry.instance.getSchedulersHook());
        // The prefix strings are what appear in thread names, so changing them changes what thread
        // dumps and logs show.
        NamedThreadFactory computationFactory = new NamedThreadFactory("RxComputationScheduler-");
        computationScheduler = new ComputationScheduler(computationFactory);
        NamedThreadFactory ioFactory = new NamedThreadFactory("RxIoScheduler-");
        ioScheduler = new IoScheduler(ioFactory);
        NamedThreadFactory newThreadFactory = new NamedThreadFactory("RxNewThreadScheduler-");
        newThreadScheduler = new NewThreadScheduler(newThreadFactory);
    }
}
