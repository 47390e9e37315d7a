/*
 * Main screen of a downloader: a pasted, clipboard or shared link is checked against remote-config
 * patterns, resolved into media links by LinkGrabber, and each link is downloaded into a DCIM
 * folder and copied into the device gallery. Remote config supplies the labels, regexes, ad
 * settings and helper options, so most behaviour depends on which values are active when they are
 * read. A successful grab reaches LinkResultListener, which after a delay sets mediaLinks and
 * downloadIndex and calls startDownload. Each finished download goes through saveToGallery, which
 * raises downloadIndex and calls startDownload again until the list is used up. Interstitial ads
 * are shown when a grab starts, and a helper path resolves a link taken from a shared database
 * record and writes the results back to it.
 */
package com.evnono.instadown2;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activity holding the UI, download and ad state; LinkResultListener and UiUpdateRunnable read and
 * write its package-private fields directly.
 */
public class Home extends AppCompatActivity {

    /**
     * Strings parsed from the remote JSON array "options" and passed unchanged to every
     * LinkGrabber.grab call; it stays empty if the fetch fails or the first entry is not valid
     * JSON.
     */
    ArrayList<String> options = new ArrayList<String>();
    /**
     * Links downloaded one at a time in order; UiUpdateRunnable replaces the whole list and
     * downloadIndex selects the current entry.
     */
    ArrayList<String> mediaLinks = new ArrayList<String>();

    ImageButton downloadButton, closeAdButton;
    EditText urlField;
    TextView statusLabel;
    WebView adWebView;

    /**
     * fileName is overwritten by each startDownload call, so it only names the latest download.
     */
    String currentUrl, fileName;
    /**
     * Position in mediaLinks of the link to download next; set to 0 before a new list and raised
     * by saveToGallery after each finished file.
     */
    int downloadIndex;

    CardView privateView;

    FirebaseAnalytics mFirebaseAnalytics;
    FirebaseRemoteConfig mRemoteConfig;

    /**
     * Set from the randomly chosen helper record in fetchHelperRecord; processHelperRecord does
     * nothing while either is null.
     */
    String helperLink, helperKey;

    /**
     * Stays null until InterstitialAd.load succeeds and goes back to null if a load fails; showAd
     * polls it.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Becomes true once an ad has been shown; the showAd retry loop keeps going only while this is
     * false and no ad is loaded.
     */
    boolean isAdShowed;

    RelativeLayout adContainer;

    /**
     * Each of the four permissions is checked on its own and, if missing, requested with its own
     * code (33 write, 11 read, 22 internet, 44 media location), so several prompts can appear in a
     * row. The answers arrive in onRequestPermissionsResult.
     */
    private void requestStoragePermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 33);
        } else {
            Log.d("erroaar", "permission3 is exist WRITE_EXTERNAL_STORAGE");
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 11);
        } else {
            Log.d("erroaar", "permission1 is exist READ_EXTERNAL_STORAGE" + checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE));
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[]{Manifest.permission.INTERNET}, 22);
        } else {
            Log.d("erroaar", "permission2 is exist INTERNET");
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_MEDIA_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[]{Manifest.permission.ACCESS_MEDIA_LOCATION}, 44);
        } else {
            Log.d("erroaar", "permission4 is exist ACCESS_MEDIA_LOCATION");
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 11:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Log.d("erroaar", "Please enable Permission 11 READ_EXTERNAL_STORAGE");
                }
                break;
            case 22:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Log.d("erroaar", "Please enable Permission 22 INTERNET");
                }
                break;
            case 33:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Log.d("erroaar", "Please enable Permission 33 WRITE_EXTERNAL_STORAGE");
                }
                break;
            case 44:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Log.d("erroaar", "Please enable Permission 44 ACCESS_MEDIA_LOCATION");
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Delay action by milliseconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                try {
                    // An empty clipboard or a clip item without text throws here (getPrimaryClip
                    // is null when nothing is copied), and the catch only logs it, leaving the
                    // field as it was.
                    String pasteData = clipboard.getPrimaryClip().getItemAt(0).getText().toString();

                    if (pasteData.contains("http")) {
                        urlField.setText(pasteData);
                    }
                } catch (Exception e) {
                    Log.d("dddd", " clipboard clipboard" + e.getMessage());
                }
            }
        }, 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidNetworking.initialize(getApplicationContext());

        setContentView(R.layout.activity_home);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Objects.requireNonNull(getSupportActionBar()).hide();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mRemoteConfig = FirebaseRemoteConfig.getInstance();

        // A minimum fetch interval of 0 makes each fetchAndActivate ask the server instead of
        // reusing values fetched earlier.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0L).build();
        mRemoteConfig.setConfigSettingsAsync(configSettings);
        // Reads made before a fetch has been activated fall back to these defaults instead of
        // server values.
        mRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        mRemoteConfig.fetchAndActivate().addOnCompleteListener(
                this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // Repeats the force-update check with the newly activated values; the
                            // call at the end of onCreate only saw the values active before this
                            // fetch.
                            checkForceUpdate();

                            boolean isAds = false;
                            String AdsUrl = "";

                            // Both ad values are read before the JSON is parsed, so a bad
                            // "options" string still leaves isAds and AdsUrl set; entries added
                            // before a parse error remain in options.
                            try {
                                isAds = mRemoteConfig.getBoolean("is_ads");
                                AdsUrl = mRemoteConfig.getString("ads_url");


                                JSONArray jsonArray = new JSONArray(mRemoteConfig.getString("options"));
                                Log.d("APPLOG11", String.valueOf(jsonArray));
                                // A config value of ["a","b"] adds "a" and then "b" to options.
                                for (int i = 0, count = jsonArray.length(); i < count; i++) {
                                    Log.d("APPLOG11", jsonArray.getString(i));
                                    options.add(jsonArray.getString(i));
                                }

                            } catch (JSONException e1) {
                                e1.printStackTrace();

                            }


                            // The web-view ad panel is only revealed when is_ads is true; the
                            // close button hides it again with alpha 0 and INVISIBLE.
                            if (isAds) {
                                adContainer.setAlpha(1f);
                                adContainer.setVisibility(View.VISIBLE);

                                adWebView.loadUrl(AdsUrl);
                            }

                        }
                    }
                });



        requestStoragePermissions();

        downloadButton = findViewById(R.id.INButton);
        urlField = findViewById(R.id.INTextField);
        statusLabel = findViewById(R.id.INLabel);
        adContainer = findViewById(R.id.INADView);
        closeAdButton = findViewById(R.id.INADCloseButton);
        adWebView = findViewById(R.id.INADWebView);

        privateView = findViewById(R.id.private_view);
        privateView.setVisibility(View.INVISIBLE);

        downloadButton.setOnClickListener(downloadClickListener);

        closeAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adContainer.setAlpha(0f);
                adContainer.setVisibility(View.INVISIBLE);
            }
        });

        isAdShowed = false;
        initAds();

        // The panel starts hidden here; only the later config callback can show it.
        adContainer.setAlpha(0f);
        adContainer.setVisibility(View.INVISIBLE);


        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only a text/plain ACTION_SEND launch starts a grab straight from onCreate; other launch
        // intents just open the screen.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSharedText(intent);
            }
        }

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // Anonymous sign-in is started only when no user is signed in, and its result is not
        // awaited.
        if (mAuth.getCurrentUser() == null) {
            mAuth.signInAnonymously();
        }

        FirebaseApp.initializeApp(this);
        FirebaseAppCheck.getInstance().installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance());

        // Uses whatever config values are active at this point; the fetch callback checks again
        // after activation.
        checkForceUpdate();

    }

    /**
     * While force_update_enabel is true a dialog is shown; pressing UPDATE opens force_update_url
     * and then calls this method again, so the dialog comes back as long as the flag stays on.
     */
    void checkForceUpdate() {
        boolean isForceUpdateEnabled = mRemoteConfig.getBoolean("force_update_enabel");
        if (isForceUpdateEnabled) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("UPDATE THE APP");
            alert.setMessage("Please update the app");

            alert.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(mRemoteConfig.getString("force_update_url")));

                    startActivity(browse);

                    checkForceUpdate();

                }
            });

            alert.show();
        }
    }

    /**
     * Each of the length characters is drawn uniformly from 36 symbols (ten digits and 26 capital
     * letters), so randomId(10) gives a 10-character string such as the prefix startDownload puts
     * before file names. A length of 0 gives an empty string, and a negative length throws from
     * the StringBuilder constructor.
     */
    public String randomId(int length) {
        Random random = new Random();
        char[] digits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            sb.append(digits[random.nextInt(digits.length)]);
        return sb.toString();
    }

    /**
     * A new MediaStore image entry named after the file is created, then the file's bytes are
     * copied into it through a writable descriptor. Each outcome is logged to analytics as
     * add_image with is_sucessful and a message code: success, error1 for a missing target or
     * source file, or error2 for other I/O errors. The returned Uri is null when the insert
     * failed.
     */
    public Uri addImageToGallery(File file) {
        Bundle bundle = new Bundle();
        ContentResolver resolver = getApplicationContext().getContentResolver();
        Uri imageCollection;

        // From Android 10 (Q) the primary external volume is named explicitly; older versions use
        // the fixed external content Uri.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            imageCollection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            imageCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        ContentValues myFavoriteImage = new ContentValues();
        myFavoriteImage.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // insert may return null; that is reported as a failed save.
        Uri myFavoriteImageUri = resolver.insert(imageCollection, myFavoriteImage);

        try {
            if (myFavoriteImageUri == null) {
                throw new FileNotFoundException("The gallery did not take " + file.getName());
            }
            ParcelFileDescriptor descriptor =
                    getApplicationContext().getContentResolver().openFileDescriptor(myFavoriteImageUri, "w");
            // try-with-resources closes both streams and the descriptor even when a read or write
            // throws; the loop copies in 8 KB chunks until read returns -1, so an empty file
            // writes nothing.
            try (descriptor; FileOutputStream fileOutputStream = new FileOutputStream(descriptor.getFileDescriptor());
                 FileInputStream fin = new FileInputStream(file)) {
                int c;
                byte[] buffer = new byte[8192];
                while ((c = fin.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, c);
                }
            }

            bundle.putBoolean("is_sucessful", true);
            bundle.putString("message", "success");

        } catch (FileNotFoundException e) {

            bundle.putBoolean("is_sucessful", false);
            bundle.putString("message", "error1");

            // Failures are shown to the user as the exception message, on top of the analytics
            // event logged below.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();

        } catch (IOException e) {
            bundle.putBoolean("is_sucessful", false);
            bundle.putString("message", "error2");
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();

        }

        mFirebaseAnalytics.logEvent("add_image", bundle);

        return myFavoriteImageUri;
    }

    /**
     * Follows the same steps as addImageToGallery against the video collection, logged as
     * add_video; if openFileDescriptor returns null the copy is skipped and the outcome is still
     * recorded as success.
     */
    public Uri addVideoToGallery(File file) {
        Bundle bundle = new Bundle();
        ContentResolver resolver = getApplicationContext().getContentResolver();
        Uri videoCollection;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            videoCollection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            videoCollection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        ContentValues myFavoriteVideo = new ContentValues();
        myFavoriteVideo.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, file.getName());
        Uri myFavoriteVideoUri = resolver.insert(videoCollection, myFavoriteVideo);

        try {
            Log.d("APPLOG1111", "myFavoriteVideoUri " + myFavoriteVideoUri);

            if (myFavoriteVideoUri == null) {
                throw new FileNotFoundException("The gallery did not take " + file.getName());
            }
            ParcelFileDescriptor descriptor = resolver.openFileDescriptor(myFavoriteVideoUri, "w");
            if (descriptor != null) {
                try (descriptor; FileOutputStream fileOutputStream = new FileOutputStream(descriptor.getFileDescriptor());
                     FileInputStream fin = new FileInputStream(file)) {
                    int c;
                    byte[] buffer = new byte[8192];
                    while ((c = fin.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, c);
                    }
                }
            }

            bundle.putBoolean("is_sucessful", true);
            bundle.putString("message", "success");

        } catch (FileNotFoundException e) {
            bundle.putBoolean("is_sucessful", false);
            bundle.putString("message", "error1");

            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (IOException e) {
            bundle.putBoolean("is_sucessful", false);
            bundle.putString("message", "error2");

            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        mFirebaseAnalytics.logEvent("add_video", bundle);


        return myFavoriteVideoUri;
    }

    /**
     * Routes the finished file by extension: only an extension exactly equal to "mp4" goes to the
     * video collection, and everything else, including an upper-case MP4 or an empty extension,
     * goes to images. It then moves the chain on to the next link, so for three links
     * startDownload runs with index 0, 1 and 2 and stops at 3.
     */
    private void saveToGallery(File file) {
        Bundle bundle = new Bundle();

        // The extension is taken from the local file path, so a saved name like AB12CD34EFclip.mp4
        // gives "mp4".
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).getPath());
        if (extension != null) {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }


        // Must be raised before the startDownload call below, or the same link would be downloaded
        // again.
        downloadIndex++;
        if (extension.matches("mp4")) {
            bundle.putString("file_type", "video");
            addVideoToGallery(file);
        } else {
            bundle.putString("file_type", "image");
            addImageToGallery(file);
        }

        // Continue with the next link of the list
        startDownload(mediaLinks);

        mFirebaseAnalytics.logEvent("saveFileToGallery", bundle);

    }

    /**
     * Downloads links.get(downloadIndex) into a DCIM folder under a random 10-character prefix
     * plus the link's last path segment, and shows the progress in statusLabel. It does nothing
     * once downloadIndex has reached the size of mediaLinks, so an empty list returns at once. The
     * bounds check reads mediaLinks while the element comes from links; both shown callers pass
     * mediaLinks, which keeps the two the same list.
     */
    final void startDownload(ArrayList<String> links) {

        if (mediaLinks.size() <= downloadIndex) {
            return;
        }
        String url = links.get(downloadIndex).trim();

        // A path ending in /p/pic.jpg?x=1 gives pic.jpg?x=1 here and pic.jpg after the cut below;
        // a link ending in "/" gives an empty name, leaving only the random prefix.
        String filenameAll = url.substring(url.lastIndexOf("/") + 1);

        // A file name is cut at the last "?"; a link with no "?" keeps its whole last segment.
        fileName = filenameAll.contains("?") ? filenameAll.substring(0, filenameAll.lastIndexOf("?")) : filenameAll;
        // The random prefix makes it unlikely that two downloads of the same name share one file.
        fileName = randomId(10) + fileName;

        Bundle bundle = new Bundle();
        File folder;
        // From Android 10 the file goes to the app's own DCIM directory, which needs no storage
        // permission; older versions write to DCIM/instadown on shared storage.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            bundle.putBoolean("android_version_morthn_Q", true);

            String baseFolder = getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath();
            folder = new File(baseFolder);
        } else {
            bundle.putBoolean("android_version_morthn_Q", false);

            String baseFolder = Environment.getExternalStorageDirectory().toString();
            folder = new File(baseFolder + "/DCIM/instadown");
        }

        // mkdir creates only the last path level, so on older versions it relies on DCIM already
        // existing.
        if (!folder.exists()) {
            bundle.putBoolean("folder_exist", false);
            Log.d("aaaa", "!folder.exists");
            folder.mkdir();
        } else {
            bundle.putBoolean("folder_exist", true);
            Log.d("aaaa", "Folder is exist");

        }

        mFirebaseAnalytics.logEvent("DownloadURLFolder", bundle);

        // Points at the same folder and name the download writes to, so the completion callback
        // can hand this file to saveToGallery.
        File file = new File(folder, fileName);

        // Every download is sent with these fixed Accept and User-Agent headers, high priority and
        // the same tag.
        AndroidNetworking.download(url, folder.getPath(), fileName)
                .setTag("downloadTest")
                .setPriority(Priority.HIGH)
                .addHeaders("ACCEPT", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9")
                .addHeaders("USER-AGENT", "Mozilla/5.0 (Macintosh; Intel Mac OS X 11_0_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/87.0.4280.141 Safari/537.36")
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                        long progress = bytesDownloaded / 1024;
                        long total = totalBytes / 1024;

                        // The ratio is taken in kilobytes, so 512 KB of 2048 KB gives 25. A total
                        // that is unknown or under 1 KB is 0 here, and shows 0.
                        int prog = total > 0 ? (int) ((double) progress / total * 100) : 0;

                        statusLabel.setText("Download %" + prog);
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Log.v("APPLOG11", "onDownloadComplete");
                        // Saving already calls startDownload for the next link, so the chain
                        // continues from inside this callback.
                        saveToGallery(file);
                        // Set after saveToGallery has started the next download, so that
                        // download's progress updates soon replace this text.
                        statusLabel.setText(mRemoteConfig.getString("label_download_done"));

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("DownloadURLSuccess", true);
                        mFirebaseAnalytics.logEvent("DownloadURL", bundle);

                    }

                    @Override
                    public void onError(ANError error) {
                        Log.v("APPLOG11", "onError" + error.getErrorDetail());
                        Log.v("APPLOG11", "onError" + error.getMessage());
                        Log.v("APPLOG11", "onError" + error.getErrorBody());

                        Toast.makeText(Home.this, error.getMessage() + " " + error.getErrorCode(), Toast.LENGTH_LONG).show();

                        statusLabel.setText(mRemoteConfig.getString("label_download_failed"));

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("DownloadURLSuccess", false);
                        mFirebaseAnalytics.logEvent("DownloadURL", bundle);

                    }
                });
    }

    /**
     * Passes false where processHelperRecord passes true; the LinkResultListener that gets the
     * result only starts downloads when its fromHelperDb argument is false.
     */
    private void grabLink(String url) {
        new LinkGrabber().grab(new LinkResultListener(this), url, options, false, this);
    }

    void handleSharedText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            List<String> links = new ArrayList<String>();
            Pattern WEB_URL_PATTERN = Pattern.compile("\\b((?:https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|])", Pattern.CASE_INSENSITIVE);
            Matcher matcher = WEB_URL_PATTERN.matcher(sharedText);
            while (matcher.find()) {
                links.add(sharedText.substring(matcher.start(0), matcher.end(0)));
            }

            if (links.size() == 0) {
                System.out.println(-1);
                return;
            }

            // Unlike the download button, this path does not run isValidUrl before grabbing.
            showAd();
            statusLabel.setText(mRemoteConfig.getString("label_downloading"));
            currentUrl = null;

            String url = links.get(0).trim();
            grabLink(url);
            urlField.setText(url);
            Log.d("APPLOGaa", "handleSendText  " + links.get(0));
        }
    }

    /**
     * Rejects, with a toast for each case, input shorter than 5 characters or without "http",
     * input that the check_instagram_url_regex pattern does not find, and, when check_story_url is
     * true, input that check_story_url_regex does find. Matching uses find, so a hit anywhere in
     * the string counts, and a pattern string that does not compile throws PatternSyntaxException
     * here.
     */
    boolean isValidUrl(String inputURL) {
        Log.d("CheckUrlTypeIsValid", "CheckUrlTypeIsValid");

        if (inputURL.length() < 5 || !inputURL.contains("http")) {
            Log.d("CheckUrlTypeIsValid", "empry url");

            Toast.makeText(getBaseContext(), mRemoteConfig.getString("label_invalid_url"), Toast.LENGTH_SHORT).show();
            return false;
        }

        boolean isIgUrl = Pattern.compile(mRemoteConfig.getString("check_instagram_url_regex"), Pattern.CASE_INSENSITIVE).matcher(inputURL).find();

        if (!isIgUrl) {
            Log.d("CheckUrlTypeIsValid", "not instagram url");

            Toast.makeText(getBaseContext(), mRemoteConfig.getString("label_instagram_links_only"), Toast.LENGTH_SHORT).show();
            return false;
        }

        boolean isCheckStoryUrl = mRemoteConfig.getBoolean("check_story_url");

        if (isCheckStoryUrl) {
            boolean isStoryUrl = Pattern.compile(mRemoteConfig.getString("check_story_url_regex"), Pattern.CASE_INSENSITIVE).matcher(inputURL).find();

            if (isStoryUrl) {
                Toast.makeText(getBaseContext(), mRemoteConfig.getString("check_story_url_msg"), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    /**
     * Queries at most 20 records of the helper_db node whose view_count is at most
     * helper_try_count, ordered by view_count; by default the 20 highest counts within that bound
     * are taken, and helper_first_sort takes the 20 lowest instead. One record is picked at
     * random, its view_count is raised by 1 on the server, and processHelperRecord then works on
     * it.
     */
    void fetchHelperRecord() {
        Log.d("Helpper", "PrivateHelperGetData");

        // The double is cast to int, so a configured 3.9 becomes 3.
        int maxViewCount = (int) mRemoteConfig.getDouble("helper_try_count");
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

        Query query = mDatabase.child(mRemoteConfig.getString("helper_db")).orderByChild("view_count").endAt(maxViewCount).limitToLast(20);

        if (mRemoteConfig.getBoolean("helper_first_sort")) {
            query = mDatabase.child(mRemoteConfig.getString("helper_db")).orderByChild("view_count").endAt(maxViewCount).limitToFirst(20);
        }

        query.get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DataSnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult().getChildrenCount() == 0) {
                        Log.d("Helpper", "getChildrenCount = 0");
                        return;
                    }

                    // Pick one random record of the result
                    Random rand = new Random();
                    // nextInt over the child count gives 0 to count minus 1; with 4 children and
                    // index 2, the third child visited by the loop below is the one selected.
                    int randomIndex = rand.nextInt((int) task.getResult().getChildrenCount());

                    Log.d("Helpper", "ranome = " + randomIndex);

                    int con = 0;

                    for (DataSnapshot userSnapshot : task.getResult().getChildren()) {

                        if (con == randomIndex) {
                            helperLink = userSnapshot.child("full_link").getValue(String.class);
                            helperKey = userSnapshot.getKey();

                            Log.d("Helpper", "Selected full_link " + helperLink);
                            Log.d("Helpper", "Selected Key " + helperKey);

                        }
                        con++;
                    }

                    // ServerValue.increment adds 1 on the server, so counts raised by several
                    // clients at once are not lost.
                    mDatabase.child(mRemoteConfig.getString("helper_db")).child(helperKey).child("view_count").setValue(ServerValue.increment(1L));
                    Log.d("Helpper", "update count" + helperKey);

                    processHelperRecord();
                } else {
                    Log.d("Helpper", task.getException().getMessage());
                }
            }
        });
    }

    /**
     * Resolves the chosen record's link with the helper flag set to true; if any links come back
     * they are written to that record as download_link and its view_count is set to 5. A null key
     * or link, or a link without "http", stops before any request.
     */
    void processHelperRecord() {
        if (helperKey == null || helperLink == null || !helperLink.contains("http")) {
            Log.d("Helpper", "no data to process");

            return;
        }

        Log.d("Helpper", "helper start process");

        new LinkGrabber().grab(new LinkGrabber.GrabCallback() {
            @Override
            public void onResult(Boolean fromHelperDb, ArrayList<String> links, String errorMessage) {
                // The links found for the helper record are written back to it.
                if (links != null && links.size() > 0) {
                    Log.d("Helpper", "update database with download url");
                    Log.d("Helpper", "" + links);

                    DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

                    mDatabase.child(mRemoteConfig.getString("helper_db")).child(helperKey).child("view_count").setValue(5);
                    mDatabase.child(mRemoteConfig.getString("helper_db")).child(helperKey).child("download_link").setValue(links);

                }
            }
        }, helperLink, options, true, this);
    }

    /**
     * The ad and the downloading label come before validation, so an invalid link still calls
     * showAd, and the label is then cleared.
     */
    View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAd();
            statusLabel.setText(mRemoteConfig.getString("label_downloading"));
            currentUrl = null;

            String url = urlField.getText().toString().trim();
            if (Home.this.isValidUrl(url)) {
                grabLink(url);
            } else {
                statusLabel.setText("");
            }
        }
    };

    /**
     * Initializes the Mobile Ads SDK, logs each adapter's status, and then loads one interstitial
     * using the admob_ad_unit value active at that moment. InterstitialAd.load is called nowhere
     * else in this class, so each onCreate loads at most one ad.
     */
    private void initAds() {
        Log.d("APPLOG11", "aaaaaaaaaadddddd  " + mRemoteConfig.getString("admob_ad_unit"));

        MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {

            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("MyApp", String.format("Adapter name: %s, Description: %s, Latency: %d", adapterClass, status.getDescription(), status.getLatency()));
                }


                AdRequest adRequest = new AdRequest.Builder().build();

                InterstitialAd.load(Home.this, mRemoteConfig.getString("admob_ad_unit"), adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                // The mInterstitialAd reference will be null until
                                // an ad is loaded.
                                mInterstitialAd = interstitialAd;

                                Log.d("APPLOG11", "AdapterAdapterAdapter  " + interstitialAd.getResponseInfo().getMediationAdapterClassName());

                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                mInterstitialAd = null;
                            }
                        });
            }
        });
    }


    /**
     * Shows the interstitial if one is loaded; otherwise it checks again every 100 ms on the main
     * thread. Before any ad has been shown the checks go on until an ad loads, and each call
     * starts its own chain of checks. Once an ad has been shown, a call with no loaded ad gives up
     * after a single check.
     */
    public void showAd() {
        Log.d("APPLOG11", "ShowTheAdd()");
        if (mInterstitialAd != null) {
            isAdShowed = true;
            mInterstitialAd.show(Home.this);
            Log.d("APPLOG11", "ads not null");
        } else {
            Log.d("APPLOG11", "ads is null");

            // Retry until an ad has been loaded and shown
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("APPLOG11", "ads timer");
                    if (mInterstitialAd != null) {
                        isAdShowed = true;
                        mInterstitialAd.show(Home.this);
                        Log.d("APPLOG11", "ads show ad");

                    } else {
                        if (!isAdShowed) {
                            Log.d("APPLOG11", "ads call again");

                            Home.this.showAd();
                        }
                    }
                }
            }, 100);

        }

    }
}
