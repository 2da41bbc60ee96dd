/*
 * Appends one PlantResult to the saved list and writes the whole list back. The stored JSON is
 * read again on every run, so each save builds on the ones before it. The work runs on whichever
 * thread executes the task.
 */
package app;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.model.PlantResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a result to the saved results: a JSON list in SharedPreferences.
 */
public class SaveResultTask implements Runnable {
    public static final String PREFS = "results";
    public static final String KEY_RESULTS = "plantResults";

    public final Context context;
    public final PlantResult plantResult;

    public SaveResultTask(Context context, PlantResult plantResult) {
        this.context = context;
        this.plantResult = plantResult;
    }

    @Override
    public void run() {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // A missing key parses as "[]", so the first save gives a one-element list. The TypeToken
        // keeps the element type, so Gson builds PlantResult objects rather than maps.
        List<PlantResult> results = gson.fromJson(preferences.getString(KEY_RESULTS, "[]"),
                new TypeToken<List<PlantResult>>() { }.getType());
        results.add(plantResult);
        // commit() writes synchronously, so the list is stored by the time run returns.
        preferences.edit().putString(KEY_RESULTS, gson.toJson(results)).commit();
    }
}
