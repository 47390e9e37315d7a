package u6;

/** Stand-in for App Check's attestation provider factory: there is no attestation service here. */
public class a_2 {
    public static a_2 b() {
        return new a_2();
    }
}
