/*
 * Drives a GameCanvas in MicroEmulator's headless host by its own key, touch and paint calls, and
 * reads its private GameScreen by reflection to set up and inspect boards. Each test builds a new
 * canvas, but GameState.gameState is static, so every test sets the state it starts from. The
 * steps, key and touch helpers pace paints and convert scaled positions into pixels the way
 * GameScreen does.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// Drives the real GameCanvas in MicroEmulator's headless host, through its own keys, touches and paint.
public class GameScreenTest
{
	/**
	 * SOFT is -6, one of the two codes GameScreen treats as soft keys.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6;

	GameCanvas canvas;
	GameScreen screen;
	/**
	 * an off-screen target of the 176 by 220 size that scaleX and scaleY map to.
	 */
	Graphics g = Image.createImage(176, 220).getGraphics();

	@BeforeClass
	public static void host() {
		// keeps the record store in memory for saved scores and levels.
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory" });
	}

	@Before
	public void start() throws Exception {
		canvas = new GameCanvas(new CandyClash());
		final Field field = GameCanvas.class.getDeclaredField("screen");
		field.setAccessible(true);
		screen = (GameScreen) field.get(canvas);
	}

	void steps(final int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			// 51 ms between paints exceeds the 50 ms step interval, so every paint runs exactly
			// one step.
			Thread.sleep(51);
			canvas.paint(g);
		}
	}

	void key(final int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
		canvas.paint(g);
	}

	void touch(final float x, final float y) {
		canvas.pointerPressed((int) GameScreen.scaleX(x), (int) GameScreen.scaleY(y));
		canvas.pointerReleased((int) GameScreen.scaleX(x), (int) GameScreen.scaleY(y));
		canvas.paint(g);
	}

	void play() {
		GameState.gameState = GameState.GAMESTATE_LEVEL_SELECT;
		// level select with level 1 selected, so FIRE starts level 1, provided world is at least
		// 1.
		canvas.menuSelection = 1;
		key(FIRE);
	}

	// empties the board but for the birds given as column, row, type
	void board(final int... birds) {
		for (int k = 0; k < 126; k++) {
			canvas.candies[k / 14][k % 14].setType(0);
		}
		for (int k = 0; k < birds.length; k += 3) {
			canvas.candies[birds[k]][birds[k + 1]].setType(birds[k + 2]);
		}
	}

	void shoot() throws InterruptedException {
		key(FIRE);
		// steps until the shot settles, up to 60 times.
		for (int n = 0; n < 60 && screen.flying; n++) {
			steps(1);
		}
	}

	@Test
	public void startsWithEveryImageThenSplashThenMenu() throws Exception {
		// creating and then deleting the Score store leaves the new canvas no saved high score.
		RecordStore.openRecordStore("Score", true).closeRecordStore();
		RecordStore.deleteRecordStore("Score");
		final PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		canvas = new GameCanvas(new CandyClash());
		System.setOut(out);
		// fails if anything printed while the canvas was built mentions images.
		assertFalse(printed.toString(), printed.toString().contains("images"));
		assertEquals(0, canvas.highScore);
		// step() leaves the splash when the timer reaches 80, so 79 steps still show it, and the
		// 80th shows the menu with Play (2) selected.
		steps(79);
		assertEquals(GameState.GAMESTATE_SPLASH, GameState.gameState);
		steps(1);
		assertEquals(GameState.GAMESTATE_MENU, GameState.gameState);
		assertEquals(2, canvas.menuSelection);
	}

	@Test
	public void menuReachesAboutHelpAndLevelsAndBackTogglesSound() {
		GameState.gameState = GameState.GAMESTATE_MENU;
		canvas.menuSelection = 2;
		// DOWN moves from Play (2) to About (3), and any key returns from there.
		key(DOWN);
		key(FIRE);
		assertEquals(GameState.GAMESTATE_ABOUTUS, GameState.gameState);
		key(LEFT);
		assertEquals(GameState.GAMESTATE_MENU, GameState.gameState);
		assertEquals(2, canvas.menuSelection);
		touch(-0.25f, -0.45f);
		assertEquals(GameState.GAMESTATE_HELP, GameState.gameState);
		touch(0.72f, -0.8f);
		assertEquals(GameState.GAMESTATE_MENU, GameState.gameState);
		final boolean sound = GameState.soundOn;
		touch(-0.72f, -0.8f);
		assertEquals(!sound, GameState.soundOn);
		touch(-0.25f, 0.45f);
		assertEquals(GameState.GAMESTATE_LEVEL_SELECT, GameState.gameState);
		key(SOFT);
		assertEquals(GameState.GAMESTATE_MENU, GameState.gameState);
	}

	@Test
	public void levelSelectPlaysAnOpenLevelAndRefusesALockedOne() {
		canvas.world = 1;
		GameState.gameState = GameState.GAMESTATE_MENU;
		canvas.menuSelection = 2;
		key(FIRE);
		// level 2 is locked with world 1, so neither FIRE nor a touch plays it; the touch also
		// resets the selection to 0, so RIGHT reaches 1 and both LEFTs are refused at the edge.
		key(RIGHT);
		key(FIRE);
		touch(GameScreen.boxX(2), GameScreen.boxY(2));
		assertEquals(GameState.GAMESTATE_LEVEL_SELECT, GameState.gameState);
		key(RIGHT);
		key(LEFT);
		key(LEFT);
		key(FIRE);
		assertEquals(GameState.GAMESTATE_GAMING, GameState.gameState);
		assertEquals(1, canvas.level);
		assertEquals(18, canvas.moves);
		for (int k = 0; k < 126; k++) {
			final int type = canvas.candies[k / 14][k % 14].type;
			assertTrue(k % 14 > 2 ? type == 0 : type >= 1 && type <= 3);
		}
	}

	@Test
	public void aShotIntoAPairPopsThreeAndALooseBirdFalls() throws Exception {
		play();
		// a type-1 pair in column 4, a type-2 bird hanging off it in column 5, and a lone type-3
		// bird at the top left; the straight-up type-1 shot lands under the pair.
		board(4, 0, 1, 4, 1, 1, 5, 1, 2, 0, 0, 3);
		screen.shotType = 1;
		final int coins = canvas.coins;
		// the expected score is the three popped birds plus the one that falls, and each earns a
		// coin, 4 in all.
		int score = canvas.candies[5][1].score;
		for (int j = 0; j < 3; j++) {
			score += canvas.candies[4][j].score;
		}
		shoot();
		for (int j = 0; j < 3; j++) {
			assertTrue(canvas.candies[4][j].matched);
		}
		assertTrue(canvas.candies[5][1].falling);
		assertEquals(score, screen.score);
		assertEquals(coins + 4, canvas.coins);
		assertEquals(17, canvas.moves);
		steps(20);
		assertEquals(0, canvas.candies[4][0].type + canvas.candies[4][2].type + canvas.candies[5][1].type);
		assertEquals(3, canvas.candies[0][0].type);
	}

	@Test
	public void theLastMoveLosesAfterAWallBounceAndReplayStartsAfresh() throws Exception {
		play();
		board(0, 0, 3);
		screen.shotType = 1;
		canvas.moves = 1;
		// holding LEFT for 20 steps turns the aim by 1.0, clamped to -0.9, so the shot meets the
		// left wall.
		canvas.keyPressed(LEFT);
		steps(20);
		canvas.keyReleased(LEFT);
		key(FIRE);
		boolean bounced = false;
		for (int n = 0; n < 60 && screen.flying; n++) {
			steps(1);
			bounced |= canvas.sprite1.direction == -1;
		}
		assertTrue(bounced);
		// the shot used the last move, so the next step loses; the dialog selects replay first,
		// and FIRE restarts with a fresh board.
		steps(1);
		assertEquals(11, GameState.gameState);
		key(FIRE);
		assertEquals(GameState.GAMESTATE_GAMING, GameState.gameState);
		assertEquals(18, canvas.moves);
		assertEquals(0, screen.score);
		assertTrue(canvas.candies[8][2].type != 0);
	}

	@Test
	public void winningUnlocksAndSavesTheNextLevelAndOnlyAHigherScore() throws Exception {
		canvas.world = 1;
		canvas.highScore = 0;
		play();
		// completing this type-1 trio empties the board, which wins on the next idle step.
		board(4, 0, 1, 4, 1, 1);
		screen.shotType = 1;
		shoot();
		steps(5);
		assertEquals(10, GameState.gameState);
		assertEquals(2, canvas.world);
		assertEquals(2, new SaveData().loadLevel());
		final int best = screen.score;
		assertEquals(best, canvas.highScore);
		assertEquals(best, new SaveData().loadScore());
		// DOWN selects replay, index 1 of WON's buttons.
		key(DOWN);
		key(FIRE);
		assertEquals(1, canvas.level);
		board(0, 0, 3);
		canvas.moves = 1;
		shoot();
		steps(1);
		assertEquals(11, GameState.gameState);
		assertEquals(best, new SaveData().loadScore());
		// DOWN then FIRE picks menu, LOST's second button.
		key(DOWN);
		key(FIRE);
		assertEquals(GameState.GAMESTATE_MENU, GameState.gameState);
		GameState.gameState = GameState.GAMESTATE_LEVEL_SELECT;
		// level 2, unlocked by the win, now plays from a touch.
		touch(GameScreen.boxX(2), GameScreen.boxY(2));
		assertEquals(2, canvas.level);
	}

	@Test
	public void pauseContinuesTheSameBoard() {
		play();
		final Candy candy = canvas.candies[0][0];
		// the soft key pauses and FIRE presses continue; the same Candy object shows the board was
		// not rebuilt.
		key(SOFT);
		assertEquals(13, GameState.gameState);
		key(FIRE);
		assertEquals(GameState.GAMESTATE_GAMING, GameState.gameState);
		assertTrue(candy == canvas.candies[0][0]);
	}

	@Test
	public void aPowerClearsItsTypeForItsCoinsAndTooFewShowNotEnough() throws Exception {
		play();
		board(0, 0, 1, 1, 0, 2, 1, 1, 1);
		canvas.coins = 9;
		// with 9 coins, the power only raises the notice, and the frozen steps leave coins and
		// birds alone.
		touch(GameScreen.powerX(0), 0.9f);
		assertTrue(screen.notEnoughCoins);
		steps(2);
		assertEquals(9, canvas.coins);
		assertEquals(1, canvas.candies[0][0].type);
		assertFalse(canvas.candies[0][0].matched);
		touch(0, 0);
		assertFalse(screen.notEnoughCoins);
		canvas.coins = 10;
		// with 10 coins, power 0 pops both type-1 birds but not the type-2 one: 10 coins paid and
		// 2 earned back.
		touch(GameScreen.powerX(0), 0.9f);
		assertTrue(canvas.candies[0][0].matched);
		assertTrue(canvas.candies[1][1].matched);
		assertFalse(canvas.candies[1][0].matched);
		assertEquals(2, canvas.coins);
	}
}
