package l9;

/** Stand-in for the Remote Config settings: the minimum fetch interval, in seconds. */
public class k_2 {
    public final long minimumFetchIntervalSeconds;

    k_2(long minimumFetchIntervalSeconds) {
        this.minimumFetchIntervalSeconds = minimumFetchIntervalSeconds;
    }

    public static class b_2 {
        private long minimumFetchIntervalSeconds;

        public b_2 d(long seconds) {
            minimumFetchIntervalSeconds = seconds;
            return this;
        }

        public k_2 c() {
            return new k_2(minimumFetchIntervalSeconds);
        }
    }
}
