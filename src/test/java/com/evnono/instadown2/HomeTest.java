/*
 * Robolectric tests that drive Home end to end through StartHome.launch, which serves the sample
 * posts under SITE from a local HTTP server. After each launch the tests check the label, toasts,
 * dialogs, MediaStore rows and the analytics log lines. Server-side data comes from JSON files
 * whose paths go into the remote.config and database.file system properties. noServerFiles clears
 * both before each test so that files from one test never reach the next. Each test opens a fresh
 * Home, while the server is started once and shared.
 */
package com.evnono.instadown2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The jobs, each through Home as StartHome launches it, with the stand-in site's sample posts. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Tests append a folder name of SITE such as "video/" to this, and read the expected bytes
     * from that folder.
     */
    static final String POST = "http://www.instagram.com/p/";
    /**
     * The path is relative, so these tests must run with the module directory as the working
     * directory.
     */
    static final File SITE = new File("src/test/resources/site");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void noServerFiles() {
        // System properties live for the whole JVM, so a file set by an earlier test would
        // otherwise still be read.
        System.clearProperty("remote.config");
        System.clearProperty("database.file");
    }

    /**
     * Writes the JSON to a fresh temporary file and points the property at it. The file is
     * returned so a test can read back what Home wrote into it.
     */
    File serverFile(String property, String json) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), json.getBytes());
        System.setProperty(property, file.getPath());
        return file;
    }

    static Home open(String url) throws Exception {
        // A null url means nothing is typed and download is not tapped.
        return StartHome.launch(new Intent(Intent.ACTION_MAIN), url);
    }

    @Test
    public void opensHome() throws Exception {
        Home home = open(null);
        assertEquals(View.VISIBLE, home.urlField.getVisibility());
        assertEquals(View.VISIBLE, home.downloadButton.getVisibility());
        assertEquals("", home.statusLabel.getText().toString());
        assertEquals(View.INVISIBLE, home.adContainer.getVisibility());
        assertEquals(View.INVISIBLE, home.privateView.getVisibility());
        assertFalse(home.getSupportActionBar().isShowing());
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Expects the permission request made at start to use request code 44.
        assertEquals(44, shadowOf(home).getLastRequestedPermission().requestCode);
        // With no remote config, the options default to ["embed/"], the suffix LinkGrabber appends
        // when retrying a link.
        assertEquals(Arrays.asList("embed/"), home.options);
    }

    @Test
    public void remoteConfigShowsTheAdPanelAndCloseHidesIt() throws Exception {
        // is_ads shows the ad panel and loads ads_url, and the options list in the config replaces
        // the default.
        serverFile("remote.config", "{\"is_ads\": true, \"ads_url\": \"http://ads.test/a\", \"options\": [\"x/\", \"y/\"]}");
        Home home = open(null);
        assertEquals(View.VISIBLE, home.adContainer.getVisibility());
        assertEquals("http://ads.test/a", shadowOf(home.adWebView).getLastLoadedUrl());
        assertEquals(Arrays.asList("x/", "y/"), home.options);

        home.closeAdButton.performClick();
        assertEquals(View.INVISIBLE, home.adContainer.getVisibility());
    }

    @Test
    public void unreadableServerFileKeepsTheDefaults() throws Exception {
        // Truncated JSON leaves the ad panel hidden and the options empty, unlike having no file
        // at all, which gives ["embed/"].
        serverFile("remote.config", "{\"is_ads\": true, ");
        Home home = open(null);
        assertEquals(View.INVISIBLE, home.adContainer.getVisibility());
        assertTrue(home.options.isEmpty());
    }

    @Test
    public void forceUpdateOpensTheStoreAndAsksAgain() throws Exception {
        serverFile("remote.config", "{\"force_update_enabel\": true, \"force_update_url\": \"http://store.test/app\"}");
        Home home = open(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("UPDATE THE APP", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before the started activity is read.
        ShadowLooper.idleMainLooper();
        Intent browse = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://store.test/app", browse.getDataString());
        // Expects a new update dialog to be showing, not the one just answered.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pastesClipboardLinksOnly() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "no link here"));
        Home home = open(null);
        // Runs 500 ms of posted main-looper work so the clipboard check has happened before the
        // field is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("", home.urlField.getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText("", "see http://www.instagram.com/p/photo/"));
        home = open(null);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The whole clip text is pasted, not only the link inside it.
        assertEquals("see http://www.instagram.com/p/photo/", home.urlField.getText().toString());
    }

    @Test
    public void downloadsTheVideoOfAPost() throws Exception {
        Home home = open(POST + "video/");
        assertEquals("Download done", home.statusLabel.getText().toString());
        ArrayList<Object[]> rows = StartHome.mediaRows(home);
        assertEquals(1, rows.size());
        assertTrue(((String) rows.get(0)[0]).endsWith("clip.mp4"));
        assertEquals("video/mp4", rows.get(0)[1]);
        assertArrayEquals(Files.readAllBytes(new File(SITE, "video/clip.mp4").toPath()), (byte[]) rows.get(0)[2]);
        assertTrue(home.isAdShowed);
    }

    @Test
    public void downloadsAMediaLinkWithoutAQuery() throws Exception {
        Home home = open(null);
        // Setting the label to the downloading text keeps StartHome.busy true, so settle waits for
        // the download to finish.
        home.statusLabel.setText(home.mRemoteConfig.getString("label_downloading"));
        // Unlike grabbed links, which carry ?dl=1, this link has no query; the saved name must
        // still end in one.jpg.
        home.mediaLinks.add("http://www.instagram.com/media/photo/one.jpg");
        home.startDownload(home.mediaLinks);
        StartHome.settle(home);
        ArrayList<Object[]> rows = StartHome.mediaRows(home);
        assertEquals(1, rows.size());
        assertTrue(((String) rows.get(0)[0]).endsWith("one.jpg"));
        assertArrayEquals(Files.readAllBytes(new File(SITE, "photo/one.jpg").toPath()), (byte[]) rows.get(0)[2]);
    }

    @Test
    public void galleryRefusingAFileFailsItsSaveAndTheNextOneFollows() throws Exception {
        // Each gallery insert returns null, so every save fails.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        for (String post : new String[]{"photo", "video"}) {
            Home home = open(POST + post + "/");
            assertEquals("Download done", home.statusLabel.getText().toString());
            assertEquals(home.mediaLinks.size(), home.downloadIndex);
        }
        // The photo post has two images and the video post has one, so 2 + 1 = 3 failed saves are
        // logged. downloadIndex still reaching the size shows that each failure moves on to the
        // next link.
        assertEquals(3, ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(log -> log.msg.contains("is_sucessful=false")).count());
    }

    @Test
    public void sharedTextDownloadsItsFirstLink() throws Exception {
        Home home = StartHome.launch(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "look at " + POST + "photo/ and " + POST + "video/ too"), null);
        // Of the two links in the shared text, only the first is put into the field.
        assertEquals(POST + "photo/", home.urlField.getText().toString());
        ArrayList<Object[]> rows = StartHome.mediaRows(home);
        assertEquals(2, rows.size());
        for (int i = 0; i < 2; i++) {
            assertEquals("image/jpeg", rows.get(i)[1]);
            // The photo post's two images are saved in the order one.jpg, two.jpg.
            assertArrayEquals(Files.readAllBytes(new File(SITE, i == 0 ? "photo/one.jpg" : "photo/two.jpg").toPath()), (byte[]) rows.get(i)[2]);
        }
        assertEquals("Download done", home.statusLabel.getText().toString());
    }

    @Test
    public void refusesBadLinksWithoutGrabbing() throws Exception {
        String[][] cases = {{"abc", "Please enter a valid link"}, {"http://example.com/p/photo/", "Only Instagram links are supported"},
                {"http://www.instagram.com/stories/someone/1/", "Story links are not supported"}};
        for (String[] badLink : cases) {
            Home home = open(badLink[0]);
            assertTrue(badLink[1], ShadowToast.showedToast(badLink[1]));
            assertEquals("", home.statusLabel.getText().toString());
        }
        // No analytics line at all shows that no bad link reached the grab step.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
    }

    @Test
    public void postWithoutMediaPutsTheGrabMessageOnTheLabelAndLogsIt() throws Exception {
        Home home = open(POST + "none/");
        // The none post has no media at either address, so the label names the last address tried,
        // the one with embed/ appended.
        assertEquals("No media found at " + POST + "none/embed/", home.statusLabel.getText().toString());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals("GetDirecteLink Bundle[{success=false}]")));
    }

    @Test
    public void missingMediaFileFailsTheDownload() throws Exception {
        Home home = open(POST + "gone/");
        assertEquals("Download failed", home.statusLabel.getText().toString());
        // The post's media file is missing from the site, so the download fails with this toast
        // text.
        assertTrue(ShadowToast.showedToast("HTTP 404 404"));
    }

    @Test
    public void helpsARecordBelowTheCap() throws Exception {
        // Record a, with count 1, points at the photo post; record b, with count 9, points at the
        // video post.
        File database = serverFile("database.file", "{\"helpers\": {\"a\": {\"full_link\": \"" + POST + "photo/\", \"view_count\": 1},"
                + " \"b\": {\"full_link\": \"" + POST + "video/\", \"view_count\": 9}}}");
        open(POST + "video/");
        JSONObject helpers = new JSONObject(new String(Files.readAllBytes(database.toPath()))).getJSONObject("helpers");
        // Opening the video post is expected to raise record a to 5 and give it the photo post's
        // two links, while b stays at 9 with no links.
        assertEquals(5, helpers.getJSONObject("a").getInt("view_count"));
        JSONArray links = helpers.getJSONObject("a").getJSONArray("download_link");
        assertEquals("http://www.instagram.com/media/photo/one.jpg?dl=1", links.getString(0));
        assertEquals("http://www.instagram.com/media/photo/two.jpg?dl=1", links.getString(1));
        assertEquals(9, helpers.getJSONObject("b").getInt("view_count"));
        assertFalse(helpers.getJSONObject("b").has("download_link"));
    }

    @Test
    public void countsATryOnARecordWithoutMedia() throws Exception {
        File database = serverFile("database.file", "{\"helpers\": {\"a\": {\"full_link\": \"" + POST + "none/\", \"view_count\": 2}}}");
        open(POST + "video/");
        JSONObject record = new JSONObject(new String(Files.readAllBytes(database.toPath()))).getJSONObject("helpers").getJSONObject("a");
        // A record whose post has no media still has its count raised, from 2 to 3, but gets no
        // links.
        assertEquals(3, record.getInt("view_count"));
        assertFalse(record.has("download_link"));
    }

    @Test
    public void emptyHelperDatabaseChangesNothing() throws Exception {
        File database = new File(folder.getRoot(), "helpers.json");
        System.setProperty("database.file", database.getPath());
        Home home = open(POST + "video/");
        assertEquals("Download done", home.statusLabel.getText().toString());
        // Home is expected not to create the database file when it does not exist.
        assertFalse(database.exists());
    }
}
