package com.google.firebase.database;

/** Stand-in for the database's server-side increment: setValue() of it adds delta to the number stored there. */
public class ServerValue {
    public final long delta;

    private ServerValue(long delta) {
        this.delta = delta;
    }

    public static ServerValue increment(long delta) {
        return new ServerValue(delta);
    }
}
