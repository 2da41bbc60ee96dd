/*
 * Drives plant recognition under Robolectric against a local BaiduServer. The end-to-end tests
 * write a solid-colour JPEG, open ScanPictureActivity on its path and advance the main looper
 * until the activity either finishes into ResultActivity or shows its retry button. BaiduServer
 * names the plant from the photo's mean colour, so the colour chosen picks the outcome. The other
 * tests hand RecognizeCallback built answers or a failure directly, with 1, 2 or 3 as its last
 * argument, to pin the retry delay, the splitting of translated text and the handling of empty
 * answers.
 */
package com.alvilia.picflower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvilia.picflower.foundation.app.AppApplication;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.SaveResultTask;
import app.model.PlantResult;
import app.network.BaiduApi;
import app.network.HexUtils;
import app.network.RecognizeCallback;
import app.network.RetrofitFactory;
import app.stub.BaiduServer;
import retrofit2.Call;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RecognizeTest {
    private BaiduServer server;

    @Before
    public void startServer() throws IOException {
        server = new BaiduServer();
        // start binds a free port, so the URL changes on every run and must be set again before
        // each test.
        System.setProperty("baidu.api.url", server.start());
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing it keeps a URL for a closed port from reaching test classes that run later in
        // the same JVM.
        System.clearProperty("baidu.api.url");
    }

    /**
     * JPEG is lossy, so BaiduServer sees a mean colour near the one given. Red keeps a saturation
     * near 1 with r above g and lands in its Rose branch. Grey keeps a saturation near 0, under
     * the 0.25 cut, and comes back as Non-plant.
     */
    private static String photo(Color color) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        File file = File.createTempFile("plant", ".jpg");
        ImageIO.write(image, "jpg", file);
        return file.getPath();
    }

    private static ScanPictureActivity scan(String path) {
        Intent intent = new Intent().putExtra("imagePath", path);
        return Robolectric.buildActivity(ScanPictureActivity.class, intent).setup().get();
    }

    /** Moves the clock in small steps (the scan line, then the requests) until done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Stops after 1000 rounds, about ten seconds of looper time, without failing; the
        // assertions after it then report what was not reached. The real 5 ms sleep lets answers
        // from the server's own threads arrive while the looper clock is held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    @Test
    public void redPhotoEndsInResult() throws Exception {
        ScanPictureActivity activity = scan(photo(Color.RED));
        waitFor(activity::isFinishing);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("Rose", result.getStringExtra("plantName"));
        // Column 3 holds the English description, while the plant route answers with column 1, so
        // the text must have gone through the translate route.
        assertEquals(BaiduServer.PLANTS[0][3], result.getStringExtra("description"));
        int score = result.getIntExtra("scoreInt", 0);
        // A range rather than one value, because the score comes from the mean colour of a lossy
        // JPEG.
        assertTrue(score > 90 && score < 100);

        String saved = activity.getSharedPreferences(SaveResultTask.PREFS, Context.MODE_PRIVATE)
                .getString(SaveResultTask.KEY_RESULTS, "[]");
        PlantResult[] results = new Gson().fromJson(saved, PlantResult[].class);
        assertEquals("Rose", results[0].plantName);
        assertEquals(score, results[0].score);

        // Built from the very intent ScanPictureActivity sent, so the extras alone must be enough
        // to fill the screen.
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        assertEquals("Rose", ((TextView) screen.findViewById(R.id.tv_name_intro)).getText().toString());
        assertEquals(BaiduServer.PLANTS[0][3],
                ((TextView) screen.findViewById(R.id.tv_intro_detail)).getText().toString());
        assertEquals(screen.getString(R.string.coincidence) + " " + score + "%",
                ((TextView) screen.findViewById(R.id.tv_Coincidence)).getText().toString());
        screen.findViewById(R.id.btn_img_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void greyPhotoShowsOopsAndRetryOpensTakePhoto() throws Exception {
        ScanPictureActivity activity = scan(photo(Color.GRAY));
        waitFor(() -> activity.btn_try.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.str_oop), activity.tv_scan.getText().toString());
        assertEquals(View.VISIBLE, activity.btn_try.getVisibility());
        assertEquals(View.GONE, activity.lottie_view.getVisibility());

        activity.btn_try.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TakePhotoActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedCallShowsTheFailure() throws Exception {
        // The property still names the closed port, so the request fails at connect time and the
        // failure path is taken.
        server.stop();
        ScanPictureActivity activity = scan(photo(Color.RED));
        waitFor(() -> activity.btn_try.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.str_oop), activity.tv_scan.getText().toString());
    }

    @Test
    public void failureShowsAfterOnePointSixSeconds() throws IOException {
        ShadowChoreographer.setPaused(true);
        // Set to 1 first so the check below shows onFailure resetting it to 0.
        AppApplication.instance.scanStatus = 1;
        ScanPictureActivity activity = Robolectric.buildActivity(ScanPictureActivity.class,
                new Intent().putExtra("imagePath", photo(Color.RED))).create().get();
        // Only an argument for onFailure; it is never executed.
        Call<Map<String, Object>> call = new RetrofitFactory().createRetrofit("http://127.0.0.1/")
                .create(BaiduApi.class).getAccessToken("client_credentials", "id", "secret");
        new RecognizeCallback(null, activity, 1).onFailure(call, new IOException("refused"));
        assertEquals(0, AppApplication.instance.scanStatus);
        // 1599 ms leaves the button hidden and one more millisecond shows it, pinning the delay to
        // exactly 1600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1599));
        assertEquals(View.GONE, activity.btn_try.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.VISIBLE, activity.btn_try.getVisibility());
    }

    @Test
    public void translationSplitsAtTheLastAt() throws IOException {
        ScanPictureActivity activity = scan(photo(Color.GREEN));
        Map<String, Object> answer = Collections.singletonMap("trans_result",
                List.of(Map.of("src", "q", "dst", "Grows in pots @ home@Pothos")));
        new RecognizeCallback(null, activity, 3).onResponse(null, Response.success(answer));
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals("Grows in pots @ home", result.getStringExtra("description"));
        assertEquals("Pothos", result.getStringExtra("plantName"));

        // A line break in the description comes back as one entry a line.
        activity = scan(photo(Color.GREEN));
        // The entries are joined with a line break, and the '@' inside the second one still gives
        // the name.
        answer = Collections.singletonMap("trans_result",
                List.of(Map.of("dst", "Climbs"), Map.of("dst", "Evergreen@Pothos")));
        new RecognizeCallback(null, activity, 3).onResponse(null, Response.success(answer));
        result = shadowOf(activity).getNextStartedActivity();
        assertEquals("Climbs\nEvergreen", result.getStringExtra("description"));
        assertEquals("Pothos", result.getStringExtra("plantName"));

        activity = scan(photo(Color.GREEN));
        // Without any '@' the whole text is the description, and the name is the empty string, not
        // null.
        answer = Collections.singletonMap("trans_result", List.of(Map.of("dst", "Evergreen Pothos")));
        new RecognizeCallback(null, activity, 3).onResponse(null, Response.success(answer));
        result = shadowOf(activity).getNextStartedActivity();
        assertEquals("Evergreen Pothos", result.getStringExtra("description"));
        assertEquals("", result.getStringExtra("plantName"));
    }

    @Test
    public void emptyAnswersShowOops() throws IOException {
        ScanPictureActivity activity = scan(photo(Color.GREEN));
        // An empty result list, passed with 2, ends on the retry button.
        new RecognizeCallback(null, activity, 2).onResponse(null,
                Response.success(Collections.singletonMap("result", List.of())));
        assertEquals(View.VISIBLE, activity.btn_try.getVisibility());

        activity = scan(photo(Color.GREEN));
        new RecognizeCallback(null, activity, 3).onResponse(null, Response.success(
                Collections.singletonMap("trans_result", List.of(Map.of("dst", "")))));
        assertEquals(View.VISIBLE, activity.btn_try.getVisibility());
        assertNotNull(activity.tv_scan.getText());
    }

    @Test
    public void signHexKeepsLeadingZeros() {
        // 15 must give 0f, not f, and the negative bytes 0xa0 and 0xff must give two digits each,
        // not sign-extended runs of f.
        assertEquals("000fa0ff", HexUtils.toHex(new byte[] {0, 15, (byte) 0xa0, (byte) 0xff}));
    }
}
