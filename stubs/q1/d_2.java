package q1;

/** Stand-in for the downloader's listener: b() when the file is written, a() on failure. */
public interface d_2 {
    void b();

    void a(o1.a_2 error);
}
