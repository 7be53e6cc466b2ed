/*
 * Nulls the static animation fields of the stage objects and asks MagmaEffect and Player to
 * release theirs, so each is loaded again on next use. Sprites already made from these animations
 * keep their own final reference.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * The animations the stage objects share; clear() drops them so they load again when needed.
 */
public final class SpriteCache {
    private SpriteCache() {
    }

    public static void clear() {
        Boss3.realAnim = null;
        Boss3.shadowAnim = null;
        Boss3.pipeAnim = null;
        Boss3.faceAnim = null;
        Boss3.partAnim = null;
        Boss3.podBoatAnim = null;
        Boss3.podFaceAnim = null;
        PipeSegment.pipeAnim = null;
        SteamScreen.steamAnim = null;
        AccelerateOverlay.accelerateAnim = null;
        AccelerateOverlay.accelerate2Anim = null;
        MagmaEffect.releaseResources();
        Player.releaseAnimations();
        GameObject.playerAnim = null;
    }
}
