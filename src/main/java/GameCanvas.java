/*
 * Draws the game and routes its input. The constructor reads saved progress, loads the images and
 * the MIDI player, and builds the candy and cell grids; run then repaints without pause on its own
 * thread, and paint hands the drawing to GameScreen. Touch and key presses go to GameScreen in
 * every state except 15, 16 and the menu, while keyReleased goes there in every state. The menu is
 * handled here through hit boxes and game actions that set GameState.gameState or flip
 * GameState.soundOn. paint stops the music in any state other than gaming.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

//Main canvas class that handles game rendering and input.
public final class GameCanvas extends Canvas implements Runnable 
{
	
 	private MIDlet midlet;
 	
 	private GameScreen screen ;
 	
 	boolean keyStates [] = new boolean[5];
 	
 	byte    tileData [] = new byte[7*18] ;
 	
 	int     levelIndex = 0 ;
 	
 	/**
 	 * Menu entry as used by handleMenuTouch: 1 exit, 2 level select, 3 about, 4 help, 5 sound
 	 * toggle, 0 none; it starts on 2.
 	 */
 	int     menuSelection = 2 ;
 	
 	int     moves = 0;
 	
 	int timer;
 	
 	int level = 1;
 	
 	int world = 1 ;
 	
 	int coins = 0 ;
 	
 	int highScore = 0 ;

 	/**
 	 * loadImages overwrites xOffset, so only its value after loading counts.
 	 */
 	float   xOffset = -0.83f , yOffset = 0.73f ;
 	
 	
 	/**
 	 * Both grids are built in loadImages with a first index of 0 to 8 and a second of 0 to 13.
 	 */
 	Candy   [][] candies ;

 	Cell     [][] cells ;
 	
 	Sprite sprite1;
 	
 	Sprite sprite2;
 	
 	Image logo;
 	Image splash;
 	Image menu;
 	Image[] bg;
 	Image[][] bird;
 	private Image[][] pank;
 	Image[][] pankje;
 	Image[] levelwon;
 	Image[] gameover;
 	Image[][] power;
 	Image exit0;
 	Image play0;
 	Image play1;
 	Image aboutus0;
 	Image help0;
 	Image[] back;
 	Image soundoff1;
 	Image help;
 	Image[] arrow;
 	Image bottomimg;
 	Image soundon1;
 	Image congratz;
 	Image [] nest;
 	Image[] newlevel;
 	Image[] replay;
 	Image[] nextlevel;
 	Image[] menu_;
 	Image[] continue_;
 	Image scoreboardimg;
 	Image powerbarimg;
 	Image lockimg;
 	Image lockpower;
 	Image arrowimg;
 	Image selectedimg;
 	Image exit1;
 	Image about;
 	Image soundon;
 	Image soundoff;
 	Image aboutus1;
 	Image help1;
 	Image select;
 	Image gameplaylock;
 	Image[][] fonts;
 	SaveData sd ;
	
 	
 	/**
 	 * Static so CandyClash.pauseApp can stop it; setMusic replaces it with a fresh player.
 	 */
 	public static Player musicPlayer ;
 	
 
 	
 	
public	 GameCanvas( CandyClash main) 
 	{
	this.midlet =  main;
	
	setFullScreenMode(true);
	
	// screen must exist before loadImages runs, because loadImages writes screen.birdWidth and
	// screen.birdHeight.
	screen = new GameScreen(this);
	
	this.sd = new SaveData();
	 // loadGame returns 0 on a new instance with an empty store, so a first run seeds the three
	 // stores with "1", "1" and "0" before they are read back.
	 if ( this.sd.loadGame() == 0)
    {
        this.sd.saveGame( "1" );
        this.sd.saveLevel( "1" );
        this.sd.saveScore( "0" );
    }
		 this.world = this.sd.loadLevel();	
		 this.highScore = this.sd.loadScore();
	

	try {
		loadImages();
		try {
			// The player is created here but is only started by setMusic; if creation fails it
			// stays null and later stop calls throw into their catch blocks.
			musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/bg.mid"), "audio/midi");
        } 
		catch (Exception ex) {
			System.out.println("Exception e"+ex);   
		}
	} catch (Exception ex2) {
		System.out.println("!!!!!!!!!1111"+ex2);
	}
	
	
 	}

	/**
	 * The switch leaves gameState unchanged; the effect when the canvas is hidden is that the
	 * music stops.
	 */
	protected final void hideNotify() {
        try {
            switch (GameState.gameState) {
                case GameState.GAMESTATE_MENU: {
                    GameState.gameState = GameState.GAMESTATE_MENU;
                    break;
                }
               
                case GameState.GAMESTATE_GAMING: {
                    GameState.gameState = GameState.GAMESTATE_GAMING;
                    break;
                }
                
                case GameState.GAMESTATE_ABOUTUS: {
                    GameState.gameState = GameState.GAMESTATE_ABOUTUS;
                    break;
                }
               
                case GameState.GAMESTATE_LEVEL_SELECT: {
                    GameState.gameState = GameState.GAMESTATE_LEVEL_SELECT;
                    break;
                }
                case 10: {
                    GameState.gameState = 10;
                    break;
                }
                case 11: {
                    GameState.gameState = 11;
                    break;
                }
                case 13: {
                    GameState.gameState = 13;
                    break;
                }
                case GameState.GAMESTATE_HELP: {
                    GameState.gameState = GameState.GAMESTATE_HELP;
                    break;
                }
            }
            try {
                musicPlayer.stop();
            }
            catch (Exception ex) {}
        }
        catch (Exception ex2) {}
    }
 	
 	/**
 	 * loadImage returns null for a missing file instead of throwing, but bird[0][0].getWidth()
 	 * throws if that image is null, and the outer catch then skips the grids, fonts and the switch
 	 * to the splash state.
 	 */
 	private void loadImages() {
 		try {
 		 select = loadImage("select.png");
 		 aboutus0 = loadImage("about-us0.png");
 		 exit0 = loadImage("exit0.png");
 		 help0 = loadImage("help0.png");
 		 play0 = loadImage("play0.png");
 		 about = loadImage("aboutus.png");
 		 soundon = loadImage("soundon_0.png");
 		 soundon1 = loadImage("sound1.png");
 		 soundoff1 = loadImage("sound2.png");
 		 soundoff = loadImage("soundoff_0.png");
 		 logo = loadImage("logo.jpg");
 		 selectedimg = loadImage("box_sel.png");
 		 splash = loadImage("splash.jpg");
 		 menu = loadImage("menu.jpg");
 		bg = new Image[1];
        for (int i = 0; i < bg.length; ++i) {
            bg[i] = GameCanvas.loadImage("bg2.jpg");
        }
 		bird = new Image[8][3];
        pank = new Image[8][3];
        pankje = new Image[8][3];
        for (int i = 0; i < this.bird.length; ++i) {
            for (int j = 0; j < this.bird[i].length; ++j) {
                // Frame names come from the bird index and the one-based frame number, e.g. i = 3,
                // j = 1 gives "bird3 (2).png"; pank and pankje load the same files as separate
                // images.
                this.bird[i][j] = GameCanvas.loadImage("bird" + i + " (" + (j + 1) + ").png");
                this.pank[i][j] = GameCanvas.loadImage("pank" + i + " (" + (j + 1) + ").png");
                this.pankje[i][j] = GameCanvas.loadImage("pank" + i + " (" + (j + 1) + ").png");
            }
        }
 		 levelwon = new Image[1];
        for (int i = 0; i < levelwon.length; ++i) {
        	levelwon[i] = GameCanvas.loadImage("congrats3.png");
        }
 		 gameover = new Image[1];
        for (int i = 0; i < gameover.length; ++i) {
            gameover[i] = GameCanvas.loadImage("gameover3.png");
        }
        power = new Image[6][];
        for (int i = 0; i < power.length; ++i) {
            power[i] = new Image[8];
            for (int j = 0; j < power[i].length; ++j) {
                // The name joins both indices as digits, e.g. i = 2, j = 5 gives "power25.png",
                // for 6 × 8 = 48 images.
                power[i][j] = GameCanvas.loadImage("power" + i + j + ".png");
            }
        }
 		exit1 = loadImage("exit1.png");
 		play1 = loadImage("play1.png");
 		aboutus1 = loadImage("about-us1.png");
 		help1 = loadImage("help1.png");
 		back= new Image[2];
        back[0] = GameCanvas.loadImage("back.png");
        back[1] = GameCanvas.loadImage("back_0.png");
 		 powerbarimg = loadImage("power.jpg");
 		 help = loadImage("help.png");
 		 lockimg = loadImage("lock.png");
 		 arrow = new Image[2];
     arrow[0] = GameCanvas.loadImage("arrow.png");
     arrow[1] = GameCanvas.loadImage("down1.png");
 		 bottomimg = loadImage("bottom.png");
 		congratz = loadImage("Congratulations.png");
 		 
 		 nest = new Image[1];
        for (int k = 0; k < nest.length; ++k) {
            nest[k] = GameCanvas.loadImage("nest_1.png");
        }
 		 newlevel = new Image[2];
        	newlevel[0] = GameCanvas.loadImage("level0.png");
        	newlevel[1] = GameCanvas.loadImage("level1.png");
 		 replay = new Image[2];
        	replay[0] = GameCanvas.loadImage("replay0.png");
        	replay[1] = GameCanvas.loadImage("replay1.png");
 		 nextlevel = new Image[2];
        	nextlevel[0] = GameCanvas.loadImage("nextlevel0.png");
        	nextlevel[1] = GameCanvas.loadImage("nextlevel1.png");
 		 menu_ = new Image[2];
        	menu_[0] = GameCanvas.loadImage("menu_text.png");
        	menu_[1] = GameCanvas.loadImage("menu_text1.png");
 		 continue_= new Image[2];
        	continue_[0] = GameCanvas.loadImage("continue0.png");
        	continue_[1]= GameCanvas.loadImage("continue1.png");
 		
 		 scoreboardimg = loadImage("dialogbox.jpg");
 		 lockpower = loadImage("powerlock1.png");
 		gameplaylock = loadImage("gameplaylock.png");
 		arrowimg = loadImage("right.png");
 		
 		
 		 sprite1 = new Sprite(0.0f, -0.75f) ;

 		 sprite2 = new Sprite(0.0f, -0.9f) ;
 		 

 	 	sprite1.direction = sprite2.direction = 1;
 		 // A 22-pixel-wide bird gives scaleX(22) = 44/176 = 0.25, plus 0.016 of spacing, so 0.266.
 		 screen.birdWidth = scaleX( bird[0][0].getWidth()) + 0.016f ;

 		screen.birdHeight = scaleY( bird[0][0].getHeight()) ;
 		 
 		// Centers the first column half a bird from the left edge at -1.0; with a width of 0.266
 		// this gives -0.867.
 		xOffset = -1.0f + screen.birdWidth/2;

 		moves = 18;
 		int    i, j ;
		 cells = new Cell[ 9][] ;
		 candies  = new Candy[9][] ;
		for(i=0; i < 9; i++)
			 {
			 
			 candies[i] = new Candy[14];
			 cells[i] = new Cell[14];
			 
			for(j=0; j < 14; j++)
			{
				 // Each cell starts at (0, 0).
				 cells[i][j] = new Cell(0 , 0);
				 
				// only the top three rows start with a candy
				if(j > 2)
					candies[i][j] = new Candy(0) ;
				else
					candies[i][j] = new Candy(GameState.random.nextInt(8) + 1);
				
				// Each candy, including the empty ones of type 0, gets a score from 0 to 98.
				candies[i][j].score = GameState.random.nextInt(99);
			}
        }
		 
			loadFonts();
			// Reached only if every step above succeeded, so a loading failure never switches to
			// the splash state.
			GameState.gameState = GameState.GAMESTATE_SPLASH;
			world = sd.loadLevel();		
	} catch (Exception ex) {
		System.out.println("err - " + ex);
    }
 	}
 		public static void checkSound()
 	 	{
 	 		try{
 	 			boolean flag = GameState.soundOn;
 	 		}catch(Exception e)
 	 		{}
 	 	}

 	 	
 	 	/**
 	 	 * When sound is on, the old player is released and a new one loops /bg.mid forever (loop
 	 	 * count -1); when off, the current player is stopped. Any failure, a null player included,
 	 	 * is ignored.
 	 	 */
 	 	public final void setMusic(final int n) 
 	 	{
 	 		try {
 	 			if (GameState.soundOn) {
 	 				GameCanvas.musicPlayer.deallocate();
 	 				GameCanvas.musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/bg.mid"), "audio/midi");
 	 				GameCanvas.musicPlayer.setLoopCount(-1);
 	 				GameCanvas.musicPlayer.start();
 	 			}
 	 			else {
 	 				GameCanvas.musicPlayer.stop();
 	 			}
 	 		}
 	 		catch (Exception ex) {}
 	 	}
 		public static void refreshSound(int n)
	 	 {
	 			
 		  try
 		  {
	 		boolean flag = GameState.soundOn;
 		  }	
 		  catch(Exception ex){}	
	 	 }

	/**
	 * Each of the two strips is cut into ten glyphs of equal width, e.g. a 100-pixel strip yields
	 * glyph j at x = j * 10, 10 pixels wide; the integer division drops any remainder.
	 */
	private void loadFonts() {
        fonts = new Image[2][10];
        for (int i = 0; i < this.fonts.length; ++i) {
            final Image fontStrip = loadImage("fontstrip" + i + ".png");
            // cut the strip into equally wide glyph images
            for (int j = 0; j < this.fonts[i].length; ++j) {
                this.fonts[i][j] = Image.createImage(fontStrip, j * fontStrip.getWidth() / this.fonts[i].length, 0, fontStrip.getWidth() / this.fonts[i].length, fontStrip.getHeight(), 0);
            }
        }
    }
	 
	 /**
	  * The leading "/" makes the name resolve from the root of the application's resources; on
	  * failure the name is printed and null returned.
	  */
	 static Image loadImage( final String str )
	    {
	        try
	        {
	            return Image.createImage( "/".concat( str ) ) ;
	        }
	        catch ( Exception ex )
	        {
	            System.out.println(" images    " + str );
	        }
	        return null ;
	    }
	 
	  protected final void pointerDragged( final int iX, final int iY )
	    {
	    }
	/**
	 * Action code 2 means release and 1 means press; states 15 and 16 ignore touch entirely.
	 */
	public final void pointerReleased(final int x, final int y) {
        if (GameState.gameState != 15 && GameState.gameState != 16 && GameState.gameState != GameState.GAMESTATE_MENU) {
            this.screen.handleTouch(2, x, y);
        }
        else if (GameState.gameState == GameState.GAMESTATE_MENU) {
            this.handleMenuTouch(2, x, y);
        }
    }
	
     public final void pointerPressed( final int x, final int y )
       {
    	 if (GameState.gameState != 15 && GameState.gameState != 16 && GameState.gameState != GameState.GAMESTATE_MENU) {
             this.screen.handleTouch(1, x, y);
         }
         else if (GameState.gameState == GameState.GAMESTATE_MENU) {
             this.handleMenuTouch(1, x, y);
         }
       }
     
     /**
      * The clear covers a fixed 176 × 220 area whatever the real screen size; after GameScreen
      * paints, every state but gaming stops the music.
      */
     public final void paint(final Graphics graphics) {
         graphics.setColor(0, 0, 0);
         graphics.fillRect(0, 0, 176, 220);
         this.screen.paint(graphics);
         if (GameState.gameState == GameState.GAMESTATE_GAMING) {
             return;
         }
         try {
             GameCanvas.musicPlayer.stop();
         }
         catch (Exception e) {}
     }
     
     /**
      * Sleeping 0 ms only yields the thread; repaint queues a paint request, so paint itself runs
      * on the UI thread.
      */
     public final void run() {
         while (true) {
             try {
                 Thread.sleep(0L);
                 this.repaint();
             }
             catch (InterruptedException ex) {
             }
         }
     }
     
    /**
     * Converts a pixel length to units where 176 pixels span 2.0, e.g. 44 pixels gives 88/176 =
     * 0.5.
     */
    static float scaleX(final int n) {
        return (n << 1) / 176.0f;
    }
    
    /**
     * Same as scaleX for height, where 220 pixels span 2.0, e.g. 55 pixels gives 0.5.
     */
    static float scaleY(final int n) {
        return (n << 1) / 220.0f;
    }
	
    protected final void keyPressed(final int keyCode) {
        final int gameAction = this.getGameAction(keyCode);
        if (GameState.gameState != 15 && GameState.gameState != 16 && GameState.gameState != GameState.GAMESTATE_MENU) {
            this.screen.keyPressed(keyCode);
        }
        else if (GameState.gameState == GameState.GAMESTATE_MENU) {
            this.handleKey(keyCode, gameAction);
        }
    }
    
    /**
     * Unlike keyPressed, releases reach GameScreen in every state, the menu included.
     */
    protected final void keyReleased(final int keyCode) {
        this.screen.keyReleased(keyCode);
    }
    
    /**
     * Draws a black frame, a red-orange panel and a blue OK button at fixed coordinates laid out
     * for 176 × 220.
     */
    public static void drawNotEnoughCoins(final Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(14, 65, 143, 85);
        graphics.setColor(204, 51, 0);
        graphics.fillRect(19, 70, 133, 75);
        graphics.setColor(51, 204, 255);
        graphics.fillRect(59, 100, 49, 22);
        graphics.setColor(0, 0, 0);
        graphics.drawString("Not Enough Coins.", 38, 75, 0);
        graphics.drawString("Ok", 75, 100, 0);
    }
    
    /**
     * All five boxes are tested in turn, so when boxes overlap the highest-numbered match wins. A
     * press only highlights the entry; only a release acts on it and then clears the selection. It
     * always returns true.
     */
    private boolean handleMenuTouch(final int action, final int x, final int y) {
        this.menuSelection = 0;
        if (this.isTouching(0.72f, -0.8f, -0.8f, 0.9f, x, y, 0.05f)) {
            this.menuSelection = 1;
        }
        if (this.isTouching(-0.25f, 0.45f, -0.8f, 0.9f, x, y, 0.05f)) {
            this.menuSelection = 2;
        }
        if (this.isTouching(0.3f, 0.0f, -0.7f, 0.9f, x, y, 0.05f)) {
            this.menuSelection = 3;
        }
        if (this.isTouching(-0.25f, -0.45f, -0.5f, 0.9f, x, y, 0.05f)) {
            this.menuSelection = 4;
        }
        if (this.isTouching(-0.72f, -0.8f, -0.8f, 0.9f, x, y, 0.05f)) {
            this.menuSelection = 5;
        }
        if (action == 2) {
            switch (this.menuSelection) {
            	
                case 1: {
                    this.midlet.notifyDestroyed();
                    break;
                }
                case 2: {
                    GameState.gameState = GameState.GAMESTATE_LEVEL_SELECT;
                    break;
                }
                case 3: {
                    GameState.gameState = GameState.GAMESTATE_ABOUTUS;
                    break;
                }
                case 4: {
                    GameState.gameState = GameState.GAMESTATE_HELP;
                    break;
                }
                
                case 5: {
                    GameState.soundOn=!GameState.soundOn;

                    break;
                }
            }
            this.menuSelection = 0;
        }
        return true;
    }
    
    private boolean isTouching(final float centerX, final float centerY, final float halfWidth, final float halfHeight, final float x, final float y, final float margin) {
        // A point hits when it lies within the converted half size plus margin from the converted
        // center on both axes.
        if (Math.abs(x - GameScreen.scaleX(centerX)) <= GameScreen.scaleX(halfWidth) + margin && Math.abs(y - GameScreen.scaleY(centerY)) <= GameScreen.scaleY(halfHeight) + margin) {
            return true;
        }
        return false;
    }
    
    /**
     * UP from 2 goes to 5 and DOWN from 5 goes to 2, so starting anywhere in 2 to 5 the keys cycle
     * within that range; e.g. UP from 3 gives 2, then 5.
     */
    public final void handleKey(final int keyCode, final int gameAction) {
        switch (gameAction) {
            case UP: {
                if (this.menuSelection == 2) {
                    this.menuSelection = 5;
                    break;
                }
                --this.menuSelection;
                break;
            }
            case DOWN: {
                if (this.menuSelection == 5) {
                    this.menuSelection = 2;
                    break;
                }
                ++this.menuSelection;
                break;
            }
            case FIRE: {
                switch (this.menuSelection) {
                    case 1:
                    // Entries 1 and 2 both open level select, and the selection is moved to 1.
                    case 2: 
                    {
                        GameState.gameState = GameState.GAMESTATE_LEVEL_SELECT;
                        this.menuSelection = 1;
                        break;
                    }
                    case 3: {
                        GameState.gameState = GameState.GAMESTATE_ABOUTUS;
                        break;
                    }
                    case 4: {
                        GameState.gameState = GameState.GAMESTATE_HELP;
                        break;
                    }
                    
                    case 5: {
                    	GameState.soundOn = !GameState.soundOn;
                    	
                    	break;
                       
                    }
                }
                break;
            }
        }
        // Checked after the switch, so keyCode -7 exits the MIDlet whatever its game action;
        // handleKey is called only in the menu state.
        if (keyCode == -7) {
            this.midlet.notifyDestroyed();
        }
    }
    
    public final void openUrl(final String s) {
        try {
            // Any failure of the platform request is ignored.
            this.midlet.platformRequest(s);
        }
        catch (Exception ex) {}
    }
}
