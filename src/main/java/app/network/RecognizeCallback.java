/*
 * Drives a three-step plant recognition chain, with one callback instance per step chosen by type.
 * Step 1 receives an access token, base64-encodes the image at the activity's imagePath and sends
 * it for classification. Step 2 takes the top match, sends its description and name joined by "@"
 * for translation, and stores the image URL and score on the activity. Step 3 splits the
 * translation back into description and name, saves the result and opens ResultActivity. A null
 * body or a failed call resets scanStatus and shows an error, while an unusable answer ends the
 * scan with endScan(false).
 */
package app.network;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alvilia.picflower.ResultActivity;
import com.alvilia.picflower.ScanPictureActivity;
import com.alvilia.picflower.foundation.app.AppApplication;

import app.SaveResultTask;
import app.ShowErrorTask;
import app.model.PlantResult;
import app.ui.thread.MainThreadPoster;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RecognizeCallback implements Callback<Map<String, Object>> {
    /**
     * Every path casts this to ScanPictureActivity, so it must be one. It carries imagePath,
     * baikeImageUrl and score between steps.
     */
    public final RecognizeView view;
    /**
     * Step selector: 1 is the token response, 2 the classification response and 3 the translation
     * response. Any other value makes onResponse do nothing on a non-null body.
     */
    public final int type;

    public RecognizeCallback(RetrofitFactory retrofitFactory, RecognizeView recognizeView, int type) {
        this.view = recognizeView;
        this.type = type;
    }

    @Override
    public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
        // Retrofit leaves body() null when the HTTP status is not 2xx.
        Map<String, Object> result = response.body();
        // A null result map resets scanStatus and shows the error after 1.6 s, the same as a
        // failed call in onFailure().
        if(result == null) {
            ScanPictureActivity activity = (ScanPictureActivity) view;
            AppApplication.instance.scanStatus = 0;
            MainThreadPoster.getInstance().postDelayed(new ShowErrorTask(activity), 1600L);
        } else {
            ScanPictureActivity activity = (ScanPictureActivity) view;
            int type = this.type;
            if (type == 1) {
                // A missing token becomes an empty string, and the classification request still
                // goes out.
                String accessToken = result.get("access_token") == null ? "" : result.get("access_token").toString();
                AppApplication.instance.scanStatus = 0;
                HashMap<String, String> params = new HashMap<>();
                String imagePath = activity.imagePath;
                String image = null;
                if (!TextUtils.isEmpty(imagePath)) {
                    FileInputStream stream = null;
                    try {
                        stream = new FileInputStream(imagePath);
                        byte[] bytes = new byte[stream.available()];
                        stream.read(bytes);
                        image = Base64.encodeToString(bytes, Base64.NO_WRAP);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // If the path is empty or opening or reading the file throws, image stays null and
                // is still put under "image".
                params.put("image", image);
                RetrofitFactory plantFactory = new RetrofitFactory();
                // The reply is handled by a new callback of type 2 on the same activity.
                plantFactory.createRetrofit("https://aip.baidubce.com/").create(BaiduApi.class)
                        .classifyPlant(params, accessToken, 1).enqueue(new RecognizeCallback(plantFactory, activity, 2));
            } else {
                if (type == 2) {
                    // Gson turns a JSON array inside a Map into a List of Maps, so this cast
                    // matches what the converter builds.
                    List<Map<String, Object>> resultList = result.get("result") == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>)result.get("result");
                    // Only the first entry is used. An empty list, a top name of "非植物" or no
                    // baike_info all end in endScan(false).
                    if (resultList.size() > 0) {
                        Map<String, Object> resultMap =  resultList.get(0);
                        Map<String, Object> baikeInfo = (Map<String, Object>)resultMap.get("baike_info");
                        String plantName = resultMap.get("name") == null ? "" : resultMap.get("name").toString();
                        if (!plantName.equals("非植物") && baikeInfo != null) {
                            activity.baikeImageUrl = baikeInfo.get("image_url") == null ? "" : baikeInfo.get("image_url").toString();
                            // Description and name go out as one query joined by "@", so a single
                            // translation covers both. Step 3 splits them again at the last "@".
                            String plantDescription = (baikeInfo.get("description") == null ? "" : baikeInfo.get("description").toString()) + "@" + plantName;
                            RetrofitFactory translateFactory = new RetrofitFactory();
                            BaiduApi translateApi = translateFactory.createRetrofit(" https://fanyi-api.baidu.com/api/").create(BaiduApi.class);
                            // The salt is the current time in milliseconds, so each request signs
                            // a different string.
                            String salt = "" + System.currentTimeMillis();
                            // The sign is the hex MD5 of app id, query, salt and key, concatenated
                            // in that order and hashed as UTF-8 bytes.
                            String signSource = "YOUR_BAIDU_APP_ID" + plantDescription + salt + "YOUR_BAIDU_SECRET_KEY";
                            String sign = null;
                            if (signSource != null) {
                                try {
                                    MessageDigest digest = MessageDigest.getInstance("MD5");
                                    digest.update(signSource.getBytes("utf-8"));
                                    sign = HexUtils.toHex(digest.digest());
                                } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                                    // the request is sent without a sign
                                }
                            }
                            // The source language is fixed to "zh". The target is "jp" when the
                            // device language is Japanese and "en" otherwise; for example, a
                            // French locale gets English.
                            translateApi.translate(plantDescription, "zh",
                                    Locale.getDefault().getLanguage().toLowerCase().equals("ja") ? "jp" : "en", salt,
                                    "YOUR_BAIDU_APP_ID", sign).enqueue(new RecognizeCallback(translateFactory, activity, 3));
                            // Gson reads JSON numbers as Double. The fraction is scaled to a whole
                            // percent by truncation, so 0.8734 becomes 87, which step 3 reads back
                            // from the activity.
                            activity.score = (int) (resultMap.get("score") == null ? 0.0
                                    : ((Double) resultMap.get("score")).doubleValue() * 100.0);
                            return;
                        }
                    }
                    activity.endScan(false);
                } else if (type == 3) {
                    Log.i("--->", "翻译结果 ;"+result);
                    // Each entry's "dst" holds one translated line. A missing or empty list ends
                    // the scan as a failure.
                    List<Map<String, Object>> resultList = result.get("trans_result") == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) result.get("trans_result");
                    if (resultList.size() != 0) {
                        Map<String, Object> resultMap = resultList.get(0);
                        String src = resultMap.get("dst") == null ? "" : resultMap.get("dst").toString();
                        // The translator answers each line of the query as its own entry.
                        for (int i = 1; i < resultList.size(); i++) {
                            // For example, dst values "Line one" and "Line two@Rose" join into
                            // "Line one\nLine two@Rose".
                            src += "\n" + resultList.get(i).get("dst");
                        }
                        // An empty joined text counts as a failure, the same as an empty list.
                        if (!src.equals("")) {
                            // The scan is ended as a success before the result screen opens.
                            activity.endScan(true);
                            // lastIndexOf keeps any "@" inside the description, so "a@b@Rose"
                            // splits into description "a@b" and name "Rose".
                            int nameIndex = src.lastIndexOf("@");
                            // With no "@" left, all of it is the description and the name is empty.
                            if (nameIndex < 0) {
                                nameIndex = src.length();
                                src += "@";
                            }
                            String plantDescription = src.substring(0, nameIndex);
                            String plantName = src.substring(nameIndex + 1, src.length());
                            String imageUrl = activity.baikeImageUrl;
                            Intent intent = new Intent(activity, ResultActivity.class);
                            intent.putExtra("imagePath", activity.imagePath);
                            intent.putExtra("description", plantDescription);
                            intent.putExtra("baiDuImgUrl", imageUrl);
                            intent.putExtra("plantName", plantName);
                            intent.putExtra("scoreInt", activity.score);
                            PlantResult plantResult = new PlantResult();
                            plantResult.imagePath = activity.imagePath;
                            plantResult.plantName = plantName;
                            plantResult.description = plantDescription;
                            plantResult.score = activity.score;
                            // The same fields sent in the intent are handed to SaveResultTask on
                            // the poster, while the activity moves to ResultActivity and finishes.
                            MainThreadPoster.getInstance().execute(new SaveResultTask(activity, plantResult));
                            activity.startActivity(intent);
                            activity.finish();
                            return;
                        }
                    }
                    activity.endScan(false);
                }
            }
        }
    }

    @Override
    public void onFailure(Call<Map<String, Object>> call, Throwable throwable) {
        // Runs only when call.isCanceled() is false; it then resets scanStatus and shows the error after
        // 1.6 s, like a null result map.
        if (!call.isCanceled()) {
            ScanPictureActivity activity = (ScanPictureActivity) view;
            AppApplication.instance.scanStatus = 0;
            MainThreadPoster.getInstance().postDelayed(new ShowErrorTask(activity), 1600L);
        }
    }

}
