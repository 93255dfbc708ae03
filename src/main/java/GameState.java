import java.util.Random;

// Utility class that holds static game data and random number generator.
public final class GameState 
{
	/**
	 * States 10, 11, 13, 15 and 16 are used as bare numbers elsewhere, so new constants must avoid
	 * them.
	 */
	public static final int GAMESTATE_SPLASH = 0;
	public static final int GAMESTATE_MENU = 3;
	public static final int GAMESTATE_GAMING = 5;
	public static final int GAMESTATE_ABOUTUS = 7;
	public static final int GAMESTATE_LEVEL_SELECT = 9;
	public static final int GAMESTATE_HELP = 14;

    // Global random number generator used across the game.
    public static Random random = new Random();
	
	public static int gameState;	
        
    public static  boolean soundOn = true;
		
	public static boolean paused = false;
	

}
