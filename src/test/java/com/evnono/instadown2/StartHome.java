/*
 * Makes a plain Robolectric test act as the device and the network. launch registers the app's
 * manifest providers and starts the sample site once per JVM behind the http proxy properties. It
 * then builds Home through its full lifecycle and optionally types a link and taps download.
 * settle then runs the main looper until busy reports the work is over. mediaRows and print read
 * back what Home left in MediaStore and on screen; HomeTest reuses launch, settle and mediaRows.
 */
package com.evnono.instadown2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import standin.MediaSite;

/**
 * The start: does the host's part (the manifest's providers, the stand-in site behind the JVM's
 * proxy settings), launches the real Home, runs its looper until the label settles and prints
 * what Home shows. -Dshare=TEXT shares TEXT to the app; -Durl=LINK types LINK and taps download.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHome {
    /**
     * This is shared across every launch in the JVM; it is started on the first launch and never
     * stopped.
     */
    static HttpServer site;

    @Test
    public void start() throws Exception {
        String share = System.getProperty("share");
        Intent intent = share == null ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share);
        print(launch(intent, System.getProperty("url")));
    }

    static Home launch(Intent intent, String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Creates each provider the manifest declares and registers it under its authority, so
            // content-resolver calls reach it.
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
        if (site == null) {
            // Port 0 lets the system choose a free port, which is read back for the proxy port.
            // The site property can point at another folder.
            site = MediaSite.start(0, new File(System.getProperty("site", "src/test/resources/site")));
            System.setProperty("http.proxyHost", "localhost");
            System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
        }
        // setup() takes Home through create, start, resume and visible before the link is typed.
        Home home = Robolectric.buildActivity(Home.class, intent.setClass(app, Home.class)).setup().get();
        if (url != null) {
            home.urlField.setText(url);
            home.downloadButton.performClick();
        }
        settle(home);
        return home;
    }

    /** Runs the main looper until the label settles, 30 s at most. */
    static void settle(Home home) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // The do-while runs the looper at least once, so the click's posted work runs even if the
        // label never looks busy.
        do {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The sleep gives the grab and download worker threads time to post their results.
            Thread.sleep(10);
        } while (busy(home) && System.currentTimeMillis() < end);
    }

    /** Busy while the label says downloading, shows progress, or says done with links still to fetch. */
    static boolean busy(Home home) {
        String label = home.statusLabel.getText().toString();
        // && binds tighter than ||, so the index check applies only to the done label. For
        // example, "Download done" with downloadIndex 1 of 2 links is still busy, while 2 of 2 is
        // settled.
        return label.equals(home.mRemoteConfig.getString("label_downloading")) || label.startsWith("Download %")
                || label.equals(home.mRemoteConfig.getString("label_download_done")) && home.downloadIndex < home.mediaLinks.size();
    }

    static void print(Home home) throws IOException {
        System.out.println("label: " + home.statusLabel.getText());
        System.out.println("url field: " + home.urlField.getText());
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // A toast's text is read from its shadow by reflection.
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            // A dialog without an alert title is printed as the dialog object itself.
            System.out.println("dialog: " + (title == null ? dialog : title.getText()));
        }
        for (Object[] row : mediaRows(home)) {
            System.out.println("media: " + row[0] + ", " + row[1] + ", " + ((byte[]) row[2]).length + " bytes");
        }
    }

    /** Display name, mime type and the bytes of each MediaStore row. */
    static ArrayList<Object[]> mediaRows(Home home) throws IOException {
        ArrayList<Object[]> rows = new ArrayList<>();
        // Rows come back in cursor order with name, mime type and file path. Each file is then
        // read from its path, so a row whose file is missing makes this throw.
        try (Cursor row = home.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA}, null, null, null)) {
            while (row.moveToNext()) {
                rows.add(new Object[]{row.getString(0), row.getString(1), Files.readAllBytes(new File(row.getString(2)).toPath())});
            }
        }
        return rows;
    }
}
