/*
 * A game object that draws a steam sprite and creates a SteamPanel and a SteamHeader, both
 * registered at its position. The sprite shows frame 1 only while SteamHeader is active in phase
 * 3. Collisions are handed to the runner.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

final class SteamScreen extends GameObject
{

    public SteamPanel panel;

    private Sprite steamSprite;

    public static byte flag = 0;

    public static Animation steamAnim = null;

    public SteamHeader header;

    protected SteamScreen(int type, int x, int y, int width, int height, int flags, int extra)
    {
        super(type, x, y, width, height, flags, extra);
        // The animation is shared by every instance and loaded once.
        if (steamAnim == null)
            steamAnim = new Animation("/animation/steam");
        steamSprite = steamAnim.createSprite(0, true, 0);
        panel = new SteamPanel(posX, posY, this);
        // The header is built 768 px above the object, the top of its hit area.
        header = new SteamHeader(posX, posY - 768, this);
        GameObject.addEntityAt(panel, posX, posY);
        GameObject.addEntityAt(header, posX, posY);
    }

    @Override
    public final void updateBounds(int x, int y)
    {
        // The hit area is 1280x768, centred on x and ending at y.
        bounds.set(x - 640, y - 768, 1280, 768);
    }

    @Override
    public final void paint(Graphics g)
    {
        steamSprite.setFrame(SteamHeader.active && SteamHeader.phase == 3 ? 1 : 0);
        drawSprite(g, steamSprite);
        header.drawAt(g, SteamHeader.baseX, 33);
    }

    @Override
    public final void onCollision(Player runner, int side)
    {
        runner.handleEvent(side, this);
    }

    @Override
    public final void close()
    {
        // Drops the references to the sprite and children.
        steamSprite = null;
        header = null;
        panel = null;
    }
}
