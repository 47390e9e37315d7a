package l7;

/** Stand-in for the database's server-side increment: v() of it adds delta to the number stored there. */
public class g_2 {
    public final long delta;

    private g_2(long delta) {
        this.delta = delta;
    }

    public static g_2 c(long delta) {
        return new g_2(delta);
    }
}
