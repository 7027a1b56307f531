/**
 * Carries one DCC file event as an integer type code, one of the ten constants 0 to 9 declared
 * here, plus a string and an integer argument. The constructor sets all three and the getters read
 * them back.
 */
public class DCCFileEvent 
{	
  //constants for the type variable
  public static final int INITIATED 	= 0; 
  public static final int CONNECTED 	= 1;
  public static final int ABORTED 		= 2;
  public static final int COMPLETED 	= 3;
  public static final int CANCELLED 	= 4;
  public static final int BYTESRECV 	= 5;
  public static final int BYTESSENT 	= 6;
  public static final int TOTALBYTES 	= 7;
  public static final int SEND 		    = 8;
  public static final int RECV 			= 9;
	
  //arguments needed
  int type;
  String strArg;
  int intArg;
	
  public DCCFileEvent(int type, String strArg, int intArg) 
  {
    this.type = type;
    this.strArg = strArg;
    this.intArg = intArg;
  }
	
  public int getType()
  {
    return type;
  }
	
  public String getStringArg()
  {
    return strArg;
  }
	
  public int getIntArg()
  {
    return intArg;
  }
}
