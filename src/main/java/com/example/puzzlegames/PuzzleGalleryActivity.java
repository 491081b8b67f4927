/*
 * Shows a two-column grid of puzzle images whose URLs come from a remote JSON list, and plays
 * looping background music streamed from a fixed address. onCreate checks connectivity first; with
 * no network it shows a blocking dialog and returns before the list, music and banner are set up.
 * FetchImagesTask downloads and parses the list off the main thread and hands the download_url
 * values to ImageAdapter. The music on/off choice is kept in the music_settings preferences: it is
 * read in onCreate, written on each toggle and in onStop. isMusicPlaying and isMusicPrepared
 * coordinate the asynchronous MediaPlayer preparation with user toggles.
 */
package com.example.puzzlegames;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PuzzleGalleryActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Backing list shared with ImageAdapter; filled only in onPostExecute, on the main thread.
     */
    List<String> imageUrls = new ArrayList<>();
    ImageAdapter adapter;
    private MediaPlayer backgroundMusicPlayer;
    /**
     * Whether music is wanted, restored from preferences; it can be true while the player is still
     * preparing.
     */
    private boolean isMusicPlaying = false;
    /**
     * Becomes true when the async prepare completes; start, pause and stop are issued only after
     * that.
     */
    private boolean isMusicPrepared = false;
    BannerView bannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_puzzle_gallery);

        // Load the music playing state from SharedPreferences
        SharedPreferences prefs = getSharedPreferences("music_settings", MODE_PRIVATE);
        // Defaults to true, so music plays on first launch.
        isMusicPlaying = prefs.getBoolean("isMusicPlaying", true);

        ImageView musicControlImageView = findViewById(R.id.stopMusicImageView);
        // The icon reflects the saved preference before any player exists.
        updateMusicControlIcon(); // Update the icon based on the music state

        musicControlImageView.setOnClickListener(v -> toggleBackgroundMusic());

        ImageButton shareButton = findViewById(R.id.shareButton);
        shareButton.setOnClickListener(v -> shareApp());

        // Pads the root view by the system bar insets, since edge-to-edge drawing extends beneath
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // OK in the dialog finishes the activity; returning here means recyclerView, adapter,
        // player and banner are never created.
        if (!isInternetAvailable()) {
            showNoInternetDialog();
            return;
        }


        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new ImageAdapter(imageUrls, this);
        recyclerView.setAdapter(adapter);

        // The fetched URLs are appended to imageUrls on the main thread when the task finishes.
        new FetchImagesTask().execute("https://gallery.example/images/images.json");

        // On first run both branches end in prepareBackgroundMusic, since no player exists yet;
        // the prepared callback starts playback only if isMusicPlaying is true.
        if (isMusicPlaying) {
            startBackgroundMusic();
        } else {
            prepareBackgroundMusic();
        }
        Log.d("Music", "onCreate: isMusicPlaying = " + isMusicPlaying);

        bannerView = new BannerView(this, getString(R.string.Banner_Android), new UnityBannerSize(320, 50));
        bannerView.setListener(bannerListener);
        RelativeLayout bannerads = findViewById(R.id.bannercontener);
        bannerView.load();
        bannerads.addView(bannerView);
    }

    private BannerView.IListener bannerListener = new BannerView.IListener() {
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {}

        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {}

        @Override
        public void onBannerClick(BannerView bannerAdView) {}

        @Override
        public void onBannerLeftApplication(BannerView bannerAdView) {}
    };



    /**
     * Reports online only when an active network exists and is connected; a missing
     * ConnectivityManager or no active network counts as offline.
     */
    private boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    /**
     * Not cancelable, so OK is the only way out, and it closes the activity.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish(); // Close the activity if the user clicks OK
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Does nothing when a player already exists, so repeated calls never open a second stream.
     */
    private void prepareBackgroundMusic() {
        String musicUrl = "https://www.soundhelix.com/examples/mp3/SoundHelix-Song-1.mp3";
        if (backgroundMusicPlayer == null) {
            backgroundMusicPlayer = new MediaPlayer();
            try {
                backgroundMusicPlayer.setDataSource(musicUrl);
                backgroundMusicPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
                backgroundMusicPlayer.prepareAsync();
                backgroundMusicPlayer.setOnPreparedListener(mp -> {
                    Log.d("Music", "prepareBackgroundMusic: Music prepared");
                    isMusicPrepared = true;
                    // Plays only if music is still wanted, since the flag may have been toggled
                    // during preparation.
                    if (isMusicPlaying) {
                        mp.start();
                        updateMusicControlIcon(); // Update icon immediately
                        Log.d("Music", "prepareBackgroundMusic: Music started");
                    }
                    // Looping is set whether or not playback starts now, so a later start also
                    // loops.
                    mp.setLooping(true);
                });
                backgroundMusicPlayer.setOnErrorListener((mp, what, extra) -> {
                    Log.e("Music", "MediaPlayer Error: what=" + what + ", extra=" + extra);
                    Toast.makeText(PuzzleGalleryActivity.this, "Error loading background music", Toast.LENGTH_SHORT).show();
                    // Returning false means the platform also calls the completion listener after
                    // an error; none is set here.
                    return false;
                });
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Error setting up background music", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates the player when absent; otherwise it resumes only a prepared, paused player, so
     * calls made during preparation change nothing and the prepared callback decides.
     */
    private void startBackgroundMusic() {
        if (backgroundMusicPlayer == null) {
            prepareBackgroundMusic();
        } else if (isMusicPrepared && !backgroundMusicPlayer.isPlaying()) {
            backgroundMusicPlayer.start();
            isMusicPlaying = true;
            updateMusicControlIcon();
            Log.d("Music", "startBackgroundMusic: Music started");
        }
    }

    private void toggleBackgroundMusic() {
        // With a player present, the flag flips and is saved at once instead of waiting for
        // onStop. While the player is still preparing, only the flag flips, and the prepared
        // callback follows it.
        if (backgroundMusicPlayer != null) {
            if (isMusicPlaying) {
                if (isMusicPrepared) backgroundMusicPlayer.pause();
                isMusicPlaying = false;
                Toast.makeText(this, "Music Paused", Toast.LENGTH_SHORT).show();
            } else {
                if (isMusicPrepared) backgroundMusicPlayer.start();
                isMusicPlaying = true;
                Toast.makeText(this, "Music Playing", Toast.LENGTH_SHORT).show();
            }
            updateMusicControlIcon();

            // Save the music playing state in SharedPreferences
            SharedPreferences prefs = getSharedPreferences("music_settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isMusicPlaying", isMusicPlaying);
            editor.apply();
            Log.d("Music", "toggleBackgroundMusic: isMusicPlaying = " + isMusicPlaying + ", state saved");
        } else {
            // With no player yet, this creates one without changing or saving the flag;
            // startBackgroundMusic then finds the player unprepared and does nothing, leaving
            // playback to the prepared callback.
            prepareBackgroundMusic();
            if (isMusicPlaying) {
                startBackgroundMusic();
            }
        }
    }

    /**
     * Shows the pause icon while music is wanted and the play icon otherwise; it follows the flag,
     * not the player's real state.
     */
    private void updateMusicControlIcon() {
        ImageView musicControlImageView = findViewById(R.id.stopMusicImageView);
        if (isMusicPlaying) {
            musicControlImageView.setImageResource(R.drawable.pause);
        } else {
            musicControlImageView.setImageResource(R.drawable.play);
        }
    }

    private void shareApp() {
        String shareMessage = "Check out this amazing Puzzle Game app!";
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        // The chooser asks which app receives the text each time.
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Save the music state when activity is stopped
        SharedPreferences prefs = getSharedPreferences("music_settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isMusicPlaying", isMusicPlaying);
        editor.apply();
        Log.d("Music", "onStop: Music state saved = " + isMusicPlaying);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the no-connection path returned early or preparation was never reached. A
        // player that is still preparing cannot be stopped, only released.
        if (backgroundMusicPlayer != null) {
            if (isMusicPrepared) backgroundMusicPlayer.stop();
            backgroundMusicPlayer.release();
            backgroundMusicPlayer = null;
            Log.d("Music", "onDestroy: MediaPlayer released");
        }
    }

    /**
     * Downloads the JSON array and collects each element's download_url; any network or parsing
     * failure is printed and returns the URLs gathered so far, possibly none.
     */
    private class FetchImagesTask extends AsyncTask<String, Void, List<String>> {
        @Override
        protected List<String> doInBackground(String... urls) {
            List<String> urlsList = new ArrayList<>();
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder json = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    json.append(line);
                }
                reader.close();
                conn.disconnect();
                // Expects a top-level array of objects, each with a string download_url; an
                // element without one ends the loop, keeping the entries already added.
                JSONArray array = new JSONArray(json.toString());
                for (int i = 0; i < array.length(); i++) {
                    urlsList.add(array.getJSONObject(i).getString("download_url"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return urlsList;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            // Runs on the main thread, so the shared list and adapter are changed only there.
            imageUrls.addAll(result);
            adapter.notifyDataSetChanged();
        }
    }
}
