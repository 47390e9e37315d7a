package com.google.firebase.database;

import android.util.Log;

import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Stand-in for the Firebase Realtime Database (a server): one JSON tree in memory. When the system
 * property database.file names a JSON file, the tree is read from it at first use and written back
 * after each change.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final FirebaseApp app = FirebaseApp.app;
    private final String file = System.getProperty("database.file");
    JSONObject root = new JSONObject();

    private FirebaseDatabase() {
        if (file != null && new File(file).exists()) {
            try {
                root = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                Log.w("FirebaseDatabase", "cannot read " + file, e);
            }
        }
    }

    public static FirebaseDatabase getInstance() {
        if (instance == null || instance.app != FirebaseApp.app) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    void save() throws IOException, JSONException {
        if (file != null) {
            Files.write(Paths.get(file), root.toString(2).getBytes(StandardCharsets.UTF_8));
        }
    }
}
