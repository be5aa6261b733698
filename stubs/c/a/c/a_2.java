package c.a.c;

/**
 * Stand-in for the event that carries the new data-collection default in a.
 */
public class a_2 {
    public final boolean a;

    public a_2(boolean enabled) {
        this.a = enabled;
    }
}
