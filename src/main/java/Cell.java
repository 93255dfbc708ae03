// Represents a cell (candy position) on the game board grid.
public final class Cell {
	int row;
	int kind;
	int col;
	float x=0.0f;
	float y=0.0f;
	int state;
	
	  /**
	   * Only the position is set here; row, col, kind and state start at 0.
	   */
	  public Cell (float x, float y )
	    {
	        this.x = x;
	        this.y = y;
	    }
}
