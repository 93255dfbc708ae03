/*
 * Draws each screen and advances a puzzle in which a bird shot from the nest sticks to a 9-column,
 * 14-row grid held in the canvas's candies and cells arrays, indexed column first. paint() drives
 * time by running step() at most once per call, when 50 ms have passed, and then drawing whatever
 * GameState.gameState names. The key and touch handlers change the same static state and the
 * canvas's menuSelection. Its meaning depends on the screen: a level number in level select, an
 * index into buttons() in a dialog, and -1 while the back button is held. A settled shot runs
 * fill() and pop(), which mark birds as popping or falling; step() then animates and clears them
 * before another shot or the end check can run.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws every screen and runs the game: one step each 50 ms, whatever the paint rate.
public final class GameScreen
{
	// the dialogs' buttons: 0 next level, 1 replay, 2 menu, 3 continue
	static final int[] WON = { 0, 1, 2 }, LOST = { 1, 2 }, PAUSED = { 3, 2 };

	// what keyStates holds, in its order
	static final int[] KEYS = { Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE };

	private GameCanvas canvas;

	/**
	 * the size of one grid cell in the -1..1 units of scaleX and scaleY; columns run right from
	 * xOffset and rows run down from yOffset.
	 */
	float birdWidth, birdHeight;

	/**
	 * aim() clamps aimX to ±0.9 and derives aimY so the pair has length 1 and the shot always
	 * rises.
	 */
	float aimX, aimY;

	/**
	 * mark is a running stamp: fill() writes it into each cell's state, and raising it makes every
	 * older stamp stale without clearing the grid.
	 */
	int score, shotType, nextType, mark;

	/**
	 * busy is recomputed every step and stays true while any bird is popping or falling; it holds
	 * back both shooting and the win or loss check.
	 */
	boolean flying, busy, notEnoughCoins;

	private long lastStep;

	GameScreen(GameCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * maps -1..1 to 0..176 pixels across, so 0 lands at 88 and 0.72 at 151.36.
	 */
	static float scaleX(final float f) {
		return (f + 1) * 88;
	}

	/**
	 * maps 1..-1 to 0..220 pixels down, so y grows upward; the nest at -0.75 lands at 192.5.
	 */
	static float scaleY(final float f) {
		return (1 - f) * 110;
	}

	public final void paint(final Graphics g) {
		final GameCanvas c = canvas;
		final long now = System.currentTimeMillis();
		if (now - lastStep >= 50) {
			lastStep = now;
			c.timer++;
			step();
		}
		switch (GameState.gameState) {
		case GameState.GAMESTATE_SPLASH:
			// the timer advanced by the step above switches the splash image after 40 steps, and
			// step() leaves for the menu at 80.
			draw(g, c.timer < 40 ? c.logo : c.splash, 0, 0);
			break;
		case GameState.GAMESTATE_MENU:
			draw(g, c.menu, 0, 0);
			draw(g, c.menuSelection == 2 ? c.play1 : c.play0, -0.25f, 0.45f);
			draw(g, c.menuSelection == 3 ? c.aboutus1 : c.aboutus0, 0.3f, 0);
			draw(g, c.menuSelection == 4 ? c.help1 : c.help0, -0.25f, -0.45f);
			draw(g, c.menuSelection == 1 ? c.exit1 : c.exit0, 0.72f, -0.8f);
			draw(g, c.menuSelection == 5 ? (GameState.soundOn ? c.soundon1 : c.soundoff1) : GameState.soundOn ? c.soundon : c.soundoff, -0.72f, -0.8f);
			break;
		case GameState.GAMESTATE_ABOUTUS:
		case GameState.GAMESTATE_HELP:
		case GameState.GAMESTATE_LEVEL_SELECT:
			draw(g, GameState.gameState == GameState.GAMESTATE_HELP ? c.help : GameState.gameState == GameState.GAMESTATE_ABOUTUS ? c.about : c.bg[0], 0, 0);
			for (int n = 1; GameState.gameState == GameState.GAMESTATE_LEVEL_SELECT && n <= 9; n++) {
				draw(g, n == c.menuSelection ? c.selectedimg : c.newlevel[0], boxX(n), boxY(n));
				drawNumber(g, 1, n, boxX(n), boxY(n));
				if (n > c.world) {
					draw(g, c.lockimg, boxX(n), boxY(n));
				}
			}
			// a touch on the back button selects it
			draw(g, c.back[c.menuSelection == -1 ? 1 : 0], 0.72f, -0.8f);
			break;
		default:
			drawLevel(g);
			if (GameState.gameState != GameState.GAMESTATE_GAMING) {
				drawDialog(g);
			}
		}
	}

	private void drawLevel(final Graphics g) {
		final GameCanvas c = canvas;
		draw(g, c.bg[0], 0, 0);
		for (int k = 0; k < 126; k++) {
			final Candy candy = c.candies[k / 14][k % 14];
			if (candy.type != 0) {
				// k walks the 126 cells column by column (k / 14 is the column, k % 14 the row);
				// popping birds show their pop frame, the others cycle three frames every four
				// steps, and the cell's y adds the falling offset.
				draw(g, candy.matched ? c.pankje[candy.type - 1][candy.frame] : c.bird[candy.type - 1][c.timer / 4 % 3], c.xOffset + k / 14 * birdWidth, c.yOffset - k % 14 * birdHeight + c.cells[k / 14][k % 14].y);
			}
		}
		draw(g, c.powerbarimg, 0, 0.9f);
		for (int i = 0; i < 6; i++) {
			// a lock covers each power icon while fewer than 10 coins, the price power() charges,
			// are held.
			draw(g, c.power[i][c.timer % 8], powerX(i), 0.9f);
			if (c.coins < 10) {
				draw(g, c.lockpower, powerX(i), 0.9f);
			}
		}
		drawNumber(g, 0, c.coins, 0.8f, 0.9f);
		draw(g, c.bottomimg, 0, -0.87f);
		drawNumber(g, 0, c.moves, -0.75f, -0.87f);
		drawNumber(g, 0, score, 0.7f, -0.87f);
		draw(g, c.nest[0], 0, -0.75f);
		draw(g, c.bird[shotType - 1][0], c.sprite1.x, c.sprite1.y);
		draw(g, c.bird[nextType - 1][0], c.sprite2.x, c.sprite2.y);
		draw(g, c.arrow[0], aimX * 0.3f, -0.75f + aimY * 0.3f);
		if (notEnoughCoins) {
			GameCanvas.drawNotEnoughCoins(g);
		}
	}

	private void drawDialog(final Graphics g) {
		final GameCanvas c = canvas;
		final int[] buttons = buttons();
		draw(g, c.scoreboardimg, 0, 0);
		// the paused dialog (state 13) has no title; state 11 shows game over, and a win on level
		// 9 shows the final congratulation.
		if (GameState.gameState != 13) {
			draw(g, GameState.gameState == 11 ? c.gameover[0] : c.level == 9 ? c.congratz : c.levelwon[0], 0, 0.65f);
		}
		drawNumber(g, 1, score, 0, 0.45f);
		drawNumber(g, 1, c.highScore, 0, 0.3f);
		for (int k = 0; k < buttons.length; k++) {
			final Image[] pair = buttons[k] == 0 ? c.nextlevel : buttons[k] == 1 ? c.replay : buttons[k] == 2 ? c.menu_ : c.continue_;
			draw(g, pair[k == c.menuSelection ? 1 : 0], 0, 0.05f - k * 0.25f);
		}
	}

	private static void draw(final Graphics g, final Image img, final float x, final float y) {
		g.drawImage(img, (int) scaleX(x), (int) scaleY(y), Graphics.HCENTER | Graphics.VCENTER);
	}

	// draws a number digit by digit in font k, centred on (x, y)
	private void drawNumber(final Graphics g, final int k, final int number, final float x, final float y) {
		final String digits = String.valueOf(number);
		final int w = canvas.fonts[k][0].getWidth();
		for (int i = 0; i < digits.length(); i++) {
			// each digit is centred (2i + 1 - length) half widths from x, so the string is
			// centred; with two digits and a width of 8, the centres fall 4 pixels left and 4
			// pixels right.
			g.drawImage(canvas.fonts[k][digits.charAt(i) - '0'], (int) scaleX(x) + (2 * i + 1 - digits.length()) * w / 2, (int) scaleY(y), Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	private static boolean hit(final Image img, final float x, final float y, final int px, final int py) {
		return Math.abs(px - scaleX(x)) <= img.getWidth() / 2 && Math.abs(py - scaleY(y)) <= img.getHeight() / 2;
	}

	static float boxX(final int n) {
		// places levels 1 to 9 in a 3 by 3 grid read row by row: level 5 sits at (0, 0.1) and
		// level 9 at (0.55, -0.35).
		return ((n - 1) % 3 - 1) * 0.55f;
	}

	static float boxY(final int n) {
		return 0.55f - (n - 1) / 3 * 0.45f;
	}

	static float powerX(final int i) {
		return -0.85f + i * 0.26f;
	}

	private int[] buttons() {
		// a win on level 9 gets LOST's buttons, so it offers no next level.
		return GameState.gameState == 13 ? PAUSED : GameState.gameState == 11 || canvas.level == 9 ? LOST : WON;
	}

	private void step() {
		final GameCanvas c = canvas;
		switch (GameState.gameState) {
		case GameState.GAMESTATE_SPLASH:
			if (c.timer >= 80) {
				toMenu();
			}
			break;
		case GameState.GAMESTATE_GAMING:
			if (notEnoughCoins) {
				break;
			}
			int birds = 0;
			boolean lastRow = false;
			busy = false;
			for (int k = 0; k < 126; k++) {
				final Candy candy = c.candies[k / 14][k % 14];
				final Cell cell = c.cells[k / 14][k % 14];
				if (candy.matched) {
					busy = true;
					// a popped bird shows frames 0 to 2 and is cleared on the step after the last
					// one.
					if (++candy.frame > 2) {
						candy.matched = false;
						candy.setType(0);
					}
				} else if (candy.falling) {
					busy = true;
					// a falling bird drops 0.1 units per step and is cleared once its pixel y
					// passes the target that pop() gave it.
					cell.y -= 0.1f;
					if (scaleY(c.yOffset - k % 14 * birdHeight + cell.y) > candy.target) {
						candy.falling = false;
						candy.setType(0);
						cell.y = 0;
					}
				} else if (candy.type != 0) {
					birds++;
					lastRow |= k % 14 == 13;
				}
			}
			// the end checks run only with no shot in the air and no animation; an empty board
			// wins even when no moves remain, and a bird in row 13 loses.
			if (flying) {
				fly();
			} else if (!busy && birds == 0) {
				end(10);
			} else if (!busy && (c.moves <= 0 || lastRow)) {
				end(11);
			} else {
				// keyStates 3 and 2 are RIGHT and LEFT in KEYS order, and each held step turns the
				// aim by 0.05.
				aim(aimX + (c.keyStates[3] ? 0.05f : 0) - (c.keyStates[2] ? 0.05f : 0));
			}
		}
	}

	private void aim(final float x) {
		aimX = x < -0.9f ? -0.9f : x > 0.9f ? 0.9f : x;
		// for example, x = 0.6 gives aimY = 0.8; the 0.9 clamp keeps aimY at about 0.44 or more.
		aimY = (float) Math.sqrt(1 - aimX * aimX);
	}

	private void shoot() {
		if (!flying && !busy && canvas.moves > 0) {
			flying = true;
		}
	}

	// moves the shot one step in four parts, bouncing off the walls, until it settles
	private void fly() {
		final GameCanvas c = canvas;
		final Sprite s = c.sprite1;
		final float right = c.xOffset + 8 * birdWidth;
		// the move is split into four parts so a fast shot cannot skip a cell between checks; on a
		// bounce, x is clamped to the wall and the direction flips.
		for (int n = 0; n < 4; n++) {
			s.x += s.speed / 4 * aimX * s.direction;
			s.y += s.speed / 4 * aimY;
			if (s.x < c.xOffset || s.x > right) {
				s.x = s.x < c.xOffset ? c.xOffset : right;
				s.direction = -s.direction;
			}
			// both are rounded to the nearest cell, and i stays within 0..8 because x is clamped
			// to the walls; a j above 13 is still below the grid.
			final int i = (int) ((s.x - c.xOffset) / birdWidth + 0.5f), j = (int) ((c.yOffset - s.y) / birdHeight + 0.5f);
			if (j > 13) {
				continue;
			}
			// the shot flies on unless it has reached row 0 (the top) or a live bird sits in its
			// cell, in the cell above, or beside it.
			if (j > 0 && !live(i, j) && !live(i, j - 1) && (i == 0 || !live(i - 1, j)) && (i == 8 || !live(i + 1, j))) {
				continue;
			}
			// in across a corner, the cell below is free
			settle(i, live(i, j) ? j + 1 : j);
			return;
		}
	}

	private void settle(final int i, final int j) {
		final GameCanvas c = canvas;
		c.candies[i][j].setType(shotType);
		mark++;
		// fill counts the same-type group joined through the new bird under a fresh mark; a group
		// under 3 passes -1, which matches no type, so pop() only drops the birds cut off from the
		// top.
		pop(fill(i, j, shotType) < 3 ? -1 : 0);
		c.moves--;
		shotType = nextType;
		nextType = randomType();
		c.sprite1.reset(0, -0.75f, 1);
		flying = false;
	}

	private boolean live(final int i, final int j) {
		final Candy candy = canvas.candies[i][j];
		return candy.type != 0 && !candy.matched && !candy.falling;
	}

	// marks the birds joined to (i, j), of the type or of any when it is 0, and counts them
	private int fill(final int i, final int j, final int type) {
		// the fill stops off the grid, at cells already stamped with this mark, at empty, popping
		// or falling birds, and at other types unless type is 0.
		if (i < 0 || i > 8 || j < 0 || j > 13 || canvas.cells[i][j].state == mark || !live(i, j) || type != 0 && canvas.candies[i][j].type != type) {
			return 0;
		}
		canvas.cells[i][j].state = mark;
		return 1 + fill(i - 1, j, type) + fill(i + 1, j, type) + fill(i, j - 1, type) + fill(i, j + 1, type);
	}

	// pops the birds of a type, or with 0 those the last fill marked; then those no longer joined to the top fall
	private void pop(final int type) {
		final GameCanvas c = canvas;
		for (int k = 0; k < 126; k++) {
			final Candy candy = c.candies[k / 14][k % 14];
			if (live(k / 14, k % 14) && (type == 0 ? c.cells[k / 14][k % 14].state == mark : candy.type == type)) {
				candy.matched = true;
				candy.frame = 0;
				score += candy.score;
				c.coins++;
			}
		}
		// a fresh mark, then a type-0 fill from each top-row cell, stamps every bird still hanging
		// from the top; birds just popped are no longer live, so they break links.
		mark++;
		for (int i = 0; i < 9; i++) {
			fill(i, 0, 0);
		}
		for (int k = 0; k < 126; k++) {
			final Candy candy = c.candies[k / 14][k % 14];
			// every live bird left unstamped falls toward pixel 220, the bottom of the screen, and
			// like a popped bird it adds its score and one coin.
			if (live(k / 14, k % 14) && c.cells[k / 14][k % 14].state != mark) {
				candy.falling = true;
				candy.setTarget(220);
				score += candy.score;
				c.coins++;
			}
		}
		busy = true;
	}

	// the type of a bird left on the board, at random
	private int randomType() {
		int n = 0;
		for (int k = 0; k < 126; k++) {
			if (live(k / 14, k % 14)) {
				n++;
			}
		}
		// picks a random 1-based index among the live birds: with 3 live birds, nextInt gives
		// 0..2, so n is 1..3 and the loop returns the type of the n-th bird it meets; with none, 1
		// is returned.
		n = n == 0 ? 0 : GameState.random.nextInt(n) + 1;
		for (int k = 0; k < 126; k++) {
			if (live(k / 14, k % 14) && --n == 0) {
				return canvas.candies[k / 14][k % 14].type;
			}
		}
		return 1;
	}

	private void play(final int l) {
		final GameCanvas c = canvas;
		// a level of 0, or one above world (locked), is refused, which is how the level-select
		// FIRE and the next-level button skip locked levels.
		if (l < 1 || l > c.world) {
			return;
		}
		c.level = l;
		c.moves = 18;
		score = 0;
		for (int k = 0; k < 126; k++) {
			// only rows 0 to 2 get birds, with types from 1 up to level + 2 capped at 8 (1 to 3 on
			// level 1); each bird scores 0 to 98.
			final Candy candy = c.candies[k / 14][k % 14] = new Candy(k % 14 > 2 ? 0 : GameState.random.nextInt(Math.min(l + 2, 8)) + 1);
			candy.score = GameState.random.nextInt(99);
			c.cells[k / 14][k % 14].y = 0;
		}
		shotType = randomType();
		nextType = randomType();
		aim(0);
		flying = false;
		c.sprite1.reset(0, -0.75f, 1);
		GameState.gameState = GameState.GAMESTATE_GAMING;
		c.setMusic(0);
	}

	private void end(final int state) {
		final GameCanvas c = canvas;
		GameState.gameState = state;
		c.menuSelection = 0;
		if (score > c.highScore) {
			c.highScore = score;
			c.sd.saveScore(String.valueOf(score));
		}
		// only a win on the highest unlocked level unlocks the next one, up to 9.
		if (state == 10 && c.level == c.world && c.world < 9) {
			c.world++;
			c.sd.updateLevel(String.valueOf(c.world));
		}
	}

	private void power(final int i) {
		if (canvas.coins < 10) {
			notEnoughCoins = true;
		} else {
			canvas.coins -= 10;
			pop(i + 1);
		}
	}

	// a dialog's button
	private void press(final int button) {
		switch (button) {
		case 0:
			play(canvas.level + 1);
			break;
		case 1:
			play(canvas.level);
			break;
		case 2:
			toMenu();
			break;
		default:
			GameState.gameState = GameState.GAMESTATE_GAMING;
			canvas.setMusic(0);
		}
	}

	private void toMenu() {
		GameState.gameState = GameState.GAMESTATE_MENU;
		canvas.menuSelection = 2;
	}

	private void setKey(final int action, final boolean down) {
		for (int k = 0; k < KEYS.length; k++) {
			if (KEYS[k] == action) {
				canvas.keyStates[k] = down;
			}
		}
	}

	public final void keyReleased(final int keyCode) {
		setKey(canvas.getGameAction(keyCode), false);
	}

	public final void keyPressed(final int keyCode) {
		final GameCanvas c = canvas;
		final int action = c.getGameAction(keyCode);
		final boolean soft = keyCode == -6 || keyCode == -7;
		setKey(action, true);
		switch (GameState.gameState) {
		case GameState.GAMESTATE_ABOUTUS:
		case GameState.GAMESTATE_HELP:
			toMenu();
			break;
		case GameState.GAMESTATE_LEVEL_SELECT:
			// LEFT and RIGHT move one box and UP and DOWN move a row of three; a move that would
			// leave 1..9 is refused.
			final int n = c.menuSelection + (action == Canvas.LEFT ? -1 : action == Canvas.RIGHT ? 1 : action == Canvas.UP ? -3 : action == Canvas.DOWN ? 3 : 0);
			if (soft) {
				toMenu();
			} else if (action == Canvas.FIRE) {
				play(c.menuSelection);
			} else if (n >= 1 && n <= 9) {
				c.menuSelection = n;
			}
			break;
		case GameState.GAMESTATE_GAMING:
			if (notEnoughCoins) {
				notEnoughCoins = false;
			} else if (soft) {
				// a soft key pauses into state 13 with continue, its first button, selected.
				GameState.gameState = 13;
				c.menuSelection = 0;
			} else if (action == Canvas.FIRE) {
				shoot();
			}
			break;
		case 10:
		case 11:
		case 13:
			final int[] buttons = buttons();
			if (action == Canvas.UP && c.menuSelection > 0) {
				c.menuSelection--;
			} else if (action == Canvas.DOWN && c.menuSelection < buttons.length - 1) {
				c.menuSelection++;
			} else if (action == Canvas.FIRE) {
				press(buttons[c.menuSelection]);
			}
		}
	}

	// action 1 is a press, 2 a release
	public final void handleTouch(final int action, final int x, final int y) {
		final GameCanvas c = canvas;
		switch (GameState.gameState) {
		case GameState.GAMESTATE_LEVEL_SELECT:
			c.menuSelection = 0;
			for (int n = 1; n <= 9; n++) {
				if (action == 2 && hit(c.newlevel[0], boxX(n), boxY(n), x, y)) {
					play(n);
				}
			}
			// fall through to the back button
		case GameState.GAMESTATE_ABOUTUS:
		case GameState.GAMESTATE_HELP:
			// pressing the back button highlights it (-1), and releasing on it returns to the
			// menu.
			if (hit(c.back[0], 0.72f, -0.8f, x, y)) {
				if (action == 1) {
					c.menuSelection = -1;
				} else {
					toMenu();
				}
			}
			break;
		case GameState.GAMESTATE_GAMING:
			if (notEnoughCoins) {
				// a press keeps the notice up and its release dismisses it, so that touch does
				// nothing else.
				notEnoughCoins = action == 1;
			} else if (y < c.powerbarimg.getHeight()) {
				for (int i = 0; i < 6; i++) {
					if (action == 2 && hit(c.power[i][0], powerX(i), 0.9f, x, y)) {
						power(i);
					}
				}
			} else if (y < scaleY(-0.75f) && !flying) {
				// dx and dy are the touch's offset from the nest at (0, -0.75) in scaled units,
				// and dx over their length is aimX; an offset of (0.3, 0.4) gives 0.6. Dragging
				// aims, and releasing shoots.
				final float dx = x / 88f - 1, dy = 1.75f - y / 110f;
				aim(dx / (float) Math.sqrt(dx * dx + dy * dy));
				if (action == 2) {
					shoot();
				}
			}
			break;
		case 10:
		case 11:
		case 13:
			final int[] buttons = buttons();
			for (int k = 0; k < buttons.length; k++) {
				// every button is hit-tested with replay's image size, 0.25 units apart; a touch
				// selects the button and a release presses it.
				if (hit(c.replay[0], 0, 0.05f - k * 0.25f, x, y)) {
					c.menuSelection = k;
					if (action == 2) {
						press(buttons[k]);
					}
				}
			}
		}
	}
}
