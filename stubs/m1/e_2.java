package m1;

/** Stand-in for the downloader's request priority. */
public enum e_2 {
    HIGH
}
