package c.a.b.a.c;

/**
 * Stand-in for the service library's object wrapper handed across a Binder.
 */
public interface a_2 {
}
