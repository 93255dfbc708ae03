// Represents a candy piece on the game board grid.
public final class Candy 
{
	boolean matched = false;
	boolean falling = false;
	int score;
	int type = 0;
	int phase = 0;
	 int frame;
	 int target = 0;
	  public Candy(int type)
	    {
	        this.type = type;
	    }
	 
	 
	 
	  final void  setType( int type )
	   {
	       this.type = type;
	       phase = 0;
	   }
	  
	  /**
	   * Setting a target puts the candy into phase 3; setType puts it back to phase 0.
	   */
	  final void  setTarget( int target )
	   {
	       this.phase = 3;
	       this.target = target;
	   }
}
