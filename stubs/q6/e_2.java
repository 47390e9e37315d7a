package q6;

/** Stand-in for Firebase App Check: keeps the provider factory that e() installs. */
public class e_2 {
    private static final e_2 instance = new e_2();
    private u6.a_2 providerFactory;

    public static e_2 c() {
        return instance;
    }

    public void e(u6.a_2 providerFactory) {
        this.providerFactory = providerFactory;
    }
}
