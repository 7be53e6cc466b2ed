package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObjectsScratchTest {
	Bitmap bmp = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
	Graphics g = new Graphics(new Canvas(bmp));

	@Before
	public void setUp() {
		ResourceLoader.init(RuntimeEnvironment.getApplication());
		Drawer.headerAnim = new Animation("/animation/all_status");
		Player.resetScore();
	}

	private static void load(int stage) {
		StageProgress.setCurrentStage(stage);
		for (int i = 0; i < 400 && !StageProgress.advanceStep(); i++) {
		}
	}

	void frame() {
		Sprite.nextTick();
		GameObject.updateWorld();
		g.setColor(0);
		g.fillRect(0, 0, 800, 480);
		TileMap.drawBack(g);
		GameObject.drawObjects(g);
		TileMap.drawMiddle(g);
		GameObject.scene.paint(g);
		Effects.draw(g);
		TileMap.drawFront(g);
		Input.endFrame();
	}

	void shot(String name) throws Exception {
		FileOutputStream out = new FileOutputStream("/tmp/objshot_" + name + ".png");
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	public void boss() throws Exception {
		load(7);
		Player p = GameObject.player;
		System.out.println("objs " + GameObject.objects.size());
		p.setX(7460 << 6);
		p.setY(2280 << 6);
		for (int i = 0; i < 60; i++) frame();
		System.out.println("p " + (p.getPosX() >> 6) + "," + (p.getPosY() >> 6) + " cam " + Camera.getPosition().x + "," + Camera.getPosition().y + " boss " + GameObject.bossActive);
		shot("boss_arrive");
		Boss3 boss = null;
		for (Object o : GameObject.objects) if (o instanceof Boss3) boss = (Boss3) o;
		System.out.println("boss " + (boss.posX >> 6) + "," + (boss.posY >> 6) + " ground " + (boss.groundY(boss.posX, boss.posY) >> 6));
		for (int i = 0; i < 150; i++) frame();
		shot("boss_fight");
		int hits = 0;
		for (int i = 0; i < 3000 && GameObject.bossActive; i++) {
			frame();
			if (i % 3 == 0 && hits < 8) {
				int mm = p.moveMode;
				p.setAnimState(4);
				int vx = p.velX;
				p.moveMode = 1; p.velX = 500; p.velY = 500;
				boss.attach(p, 1);
				if (p.velX == -500) hits++;
				p.moveMode = (byte) mm; p.velX = vx; p.velY = 0;
			}
			if (i % 200 == 0) System.out.println("i" + i + " hits " + hits + " p " + (p.getPosX() >> 6) + "," + (p.getPosY() >> 6) + " anim " + p.getAnimState() + " boss " + (boss.posX >> 6) + "," + (boss.posY >> 6));
			if (hits == 8 && i % 10 == 0) shot("boss_def" + i);
		}
		System.out.println("score " + Player.getScore() + " active " + GameObject.bossActive + " hits " + hits);
		for (int i = 0; i < 300; i++) frame();
		shot("boss_end");
	}

	@Test
	public void steamAndMagma() throws Exception {
		load(2);
		Player p = GameObject.player;
		p.setX(590 << 6); p.setY(140 << 6);
		for (int i = 0; i < 200; i++) { frame(); if (i > 90 && i < 140) System.out.println("steam " + i + " y " + (p.getPosY() >> 6) + " mode " + p.moveMode + " phase " + SteamHeader.phase + " vy " + p.getVelY() + " anim " + p.getAnimState() + " hx " + SteamHeader.baseX + " act " + SteamHeader.active + " cam " + Camera.getPosition().x); if (i == 100 || SteamHeader.phase == 3 && i % 16 == 0) shot("steam" + i); }
		load(4);
		p = GameObject.player;
		p.setX(656 << 6); p.setY(860 << 6);
		for (int i = 0; i < 200; i++) { frame(); if (i % 10 == 0) { System.out.println("magma " + i + " anim " + p.getAnimState() + " py " + (p.getPosY()>>6) + " objs " + GameObject.objects); shot("magma" + i);} }
		load(1);
		p = GameObject.player;
		p.setX(620 << 6); p.setY(660 << 6);
		for (int i = 0; i < 120; i++) { frame(); if (i % 10 == 0) System.out.println("slide " + i + " x " + (p.getPosX() >> 6) + " carried " + p.carried); }
		shot("slide");
	}
}
