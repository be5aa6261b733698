package c.a.c.e;

/**
 * Stand-in for an event as the host's subscriber delivers it; a() is its payload.
 */
public class a {
    private final Object payload;

    public a(Object payload) {
        this.payload = payload;
    }

    public Object a() {
        return payload;
    }
}
