/*
 * Sets up app-wide state before any activity runs: the static instance, the image pipeline,
 * AppConfig and the stored free-chance count.
 */
package com.alvilia.picflower.foundation.app;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import app.main.core.ui.feature.chance.ChanceManager;
import app.ui.billing.config.AppConfig;

public class AppApplication extends Application {
    public static AppApplication instance;

    /**
     * Reset to 0 whenever a recognition ends in an error.
     */
    public int scanStatus;
    /**
     * Photos left to recognize; ChanceManager keeps it across restarts.
     */
    public int freeChance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because loadFreeChance below reads AppApplication.instance.
        instance = this;
        // Buffer memory and the Java transcoder let Fresco decode photos without its native
        // libraries.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build());
        AppConfig.instance = new AppConfig(this);
        // Read once here. Later changes go through this field and are written back with
        // storeFreeChance.
        freeChance = ChanceManager.getInstance().loadFreeChance();
    }
}
