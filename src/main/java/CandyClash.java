/*
 * Runs the game as a MIDlet. The first startApp builds the game canvas, shows it and starts its
 * repaint loop on a separate thread, and pauseApp stops the background music.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CandyClash extends MIDlet 
{
	public boolean gamestart = false;
	
	private GameCanvas gameCanvas;

	public void startApp() {
		try {
			// gamestart stays true after the first pass, so later startApp calls make no second
			// canvas or thread.
			if (!gamestart) {
				this.gameCanvas = new GameCanvas(this);
				Display.getDisplay(this).setCurrent(gameCanvas);
				Thread backgroundThread = new Thread(this.gameCanvas);
				backgroundThread.start();
				gamestart = true;
			} 

		} catch (Exception ex) {
		} 
	}

	protected void pauseApp() {
		try {
			// Each case writes back the state it matched, so gameState is left as it was.
			switch (GameState.gameState) {
			case GameState.GAMESTATE_MENU:
				GameState.gameState = GameState.GAMESTATE_MENU;
				break;
			case GameState.GAMESTATE_GAMING:
				GameState.gameState = GameState.GAMESTATE_GAMING;
				break;
			case GameState.GAMESTATE_ABOUTUS:
				GameState.gameState = GameState.GAMESTATE_ABOUTUS;
				break;
			case GameState.GAMESTATE_LEVEL_SELECT:
				GameState.gameState = GameState.GAMESTATE_LEVEL_SELECT;
				break;
			case 10:
				GameState.gameState = 10;
				break;
			case 11:
				GameState.gameState = 11;
				break;
			case 13:
				GameState.gameState = 13;
				break;
			case GameState.GAMESTATE_HELP:
				GameState.gameState = GameState.GAMESTATE_HELP;
				break;
			}
			try {
				// musicPlayer is static on GameCanvas and stays null if its creation failed; the
				// catch absorbs that case.
				gameCanvas.musicPlayer.stop();
			} catch (Exception ex) {
			}
		} catch (Exception ex) {
		}
	}

	protected void destroyApp(boolean unconditional) 
	{
	}
}
