package c.a.c.e;

import java.util.concurrent.Executor;

/**
 * Stand-in for the host's event subscriber: a(type, executor, handler) registers a handler for
 * events of that type, run through executor.
 */
public interface d {
    void a(Class<?> type, Executor executor, b handler);
}
