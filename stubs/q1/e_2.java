package q1;

/** Stand-in for the downloader's progress listener. */
public interface e_2 {
    void a(long bytesDownloaded, long totalBytes);
}
