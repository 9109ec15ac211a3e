/*
 * Checks that the computation, io and new-thread schedulers of one RxSchedulers instance each run
 * a scheduled task on a thread whose name starts with that scheduler's prefix, then shuts down the
 * computation and io schedulers.
 */
package rx;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@LazyApplication(LazyApplication.LazyLoad.ON) // no app: none is needed
@RunWith(RobolectricTestRunner.class)
public class RxSchedulersTest {

    @Test
    public void eachSchedulerRunsWorkOnThreadsNamedWithItsPrefix() throws InterruptedException {
        RxSchedulers schedulers = new RxSchedulers();
        Scheduler[] all = {schedulers.computationScheduler, schedulers.ioScheduler, schedulers.newThreadScheduler};
        String[] prefixes = {"RxComputationScheduler-", "RxIoScheduler-", "RxNewThreadScheduler-"};
        for (int i = 0; i < all.length; i++) {
            // One slot holds the single name; the poll below waits up to five seconds, so a task
            // that never runs yields null and the startsWith call fails the test with an
            // exception.
            final BlockingQueue<String> names = new ArrayBlockingQueue<>(1);
            Scheduler.Worker worker = all[i].createWorker();
            worker.schedule(() -> names.add(Thread.currentThread().getName()));
            String name = names.poll(5, TimeUnit.SECONDS);
            worker.unsubscribe();
            // The thread name is the assertion message, so a failure shows which thread ran the
            // task.
            assertTrue(name, name.startsWith(prefixes[i]));
        }
        schedulers.computationScheduler.shutdown();
        schedulers.ioScheduler.shutdown();
    }
}
