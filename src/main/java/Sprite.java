/**
 * Holds a position in scaled screen units, a fixed speed of 0.1, a direction and a timer that
 * reset clears.
 */
public final class Sprite 
{
	float x=0.0f;
	float y=0.0f;
	float speed;
	int direction;
	int timer = 0;
	
	  Sprite( float x, float y )
	    {
	        this.x = x;
	        this.y = y;
	        this.speed = 0.1f;
	    }
	  
	  final void  reset( float x, float y, int direction )
	   {
	       this.x = x;
	       this.y = y;
	       this.direction = direction;
	       timer = 0;
	   }
}
