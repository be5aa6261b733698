package c.a.c.e;

/**
 * Stand-in for an event handler registered with the host's subscriber.
 */
public interface b {
    void a(a event);
}
