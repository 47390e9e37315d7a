package o1;

/** Stand-in for the downloader's error: the response body, the HTTP code (0 when none) and its kind. */
public class a_2 extends Exception {
    private final String body;
    private final int code;
    private final String kind;

    public a_2(String message, String body, int code, String kind) {
        super(message);
        this.body = body;
        this.code = code;
        this.kind = kind;
    }

    public String a() {
        return body;
    }

    public int b() {
        return code;
    }

    public String c() {
        return kind;
    }
}
