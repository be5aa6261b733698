package c.a.c;

/**
 * Stand-in for the app options the host hands in: f() whether the default was set, e() its value.
 */
public interface c_2 {
    boolean f();

    boolean e();
}
