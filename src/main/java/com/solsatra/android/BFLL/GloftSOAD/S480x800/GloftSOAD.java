package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import app.engine.core.BaseScreen;
import platform.app.core.BaseApplication;

public class GloftSOAD extends BaseApplication {

    public static GloftSOAD instance;

    public GloftSOAD() {
    }

    public static final GloftSOAD getInstance() {
        return instance;
    }

    public final AppListener createScene() {
        return new LifecycleListener(this);
    }

    /**
     * BACK on the first screen (the language picker) leaves the game.
     */
    public final void handleBack() {
        BaseScreen.quitGame();
    }

    @Override
    public final void onStart() {
        // Only the first start, or the first after onExit, stores the shared instance and
        // initializes the loader; a later start keeps the existing instance.
        if (instance == null) {
            instance = this;
            ResourceLoader.initialize();
        }
    }

    @Override
    public final void onExit() {
        ResourceLoader.shutdown();
        // Android may keep the process for the next launch, which then starts afresh: boot
        // screens, and the language from the saves.
        instance = null;
        Drawer.state = -1;
        Drawer.strings = null;
    }
}
