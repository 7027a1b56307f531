import java.io.BufferedReader;
import java.io.InputStreamReader;

public class BitTorrentThread extends Thread
{

  private String source = "";
  private String dest = "";
  private String prog = "";
  private Process proc;
  private BufferedReader br;
  private boolean INUSE;
  private String[] tableEntry;
  
  public BitTorrentThread(String src, String dst, String prg, String[] tblNtry)
  {
    source = src;
    dest = dst;
    prog = prg;
    tableEntry = tblNtry;
  }
  
  public void run()
  {
    // Only a source ending in ".torrent" launches the process; anything else makes the thread end
    // immediately.
    if(BTGui.isTorrent(source))
    {
      try
      {
      
        // The command is a single string split on whitespace, so a path containing spaces becomes
        // several arguments.
        proc = Runtime.getRuntime().exec(prog+" --responsefile "+source);
        System.out.println("Just ran: "+prog+" --responsefile "+source);
        br = new BufferedReader(new InputStreamReader(proc.getInputStream())); 
      }catch(Exception e){
        System.out.println("Error launching bittorrent: "+e.getMessage());
      }
      INUSE = true;
      // The loop ends only through an exception; when the process output ends, readLine returns
      // null and processLine then throws, which clears INUSE. If the launch failed, br is null and
      // the first read ends it.
      while(INUSE)
      {
        try
        {
          processLine(br.readLine());
        }catch(Exception e){
          System.out.println("Error reading line from bittorrent stdout: "+e.getMessage());
          INUSE = false;
        }
      }
    
    }
  }
  
  private void processLine(String line)
  {
    // The pattern "^\\s$" matches only a single whitespace character, so longer blank lines go on
    // to the colon search.
    if(!line.isEmpty() && !line.matches("^\\s$"))
    {
      int colon = line.indexOf(":");
      // A line with no colon gives indexOf -1 and substring throws here; that is outside the try
      // below and ends the read loop.
      String prefix = line.substring(0, colon);
      line.substring(colon,line.length()-1);
      try
      {
        /*
        Expected output lines:
        SAVING: (filename)
        percentage done: (percentage):
        time left: (XX min XX sec)
        download to: (Destination)
        download rate: (x.xx kB/s)
        upload rate: (x.xx kB/d)
        */
        if(!prefix.matches("[sS][aA][vV][iI][nN][gG].")
            && !prefix.matches("[pP][eE][rR][cC][eE][nN][tT]\\s[dD][oO][nN][eE].")
            && !prefix.matches("[tT][iI][mM][eE]\\s[lL][eE][fF][tT].")
            && !prefix.matches("[dD][oO][wW][nN][lL][oO][aA][dD]\\s[tT][oO].")
            && !prefix.matches("[dD][oO][wW][nN][lL][oO][aA][dD]\\s[rR][aA][tT][eE].")
            && !prefix.matches("[uU][pP][lL][oO][aA][dD]\\s[rR][aA][tT][eE].")){
          // Lines whose prefix matches one of the six expected fields are recognised but not
          // stored anywhere.
          System.out.println("Processing bittorrent stdout and attempting to match data ERROR?: "+line);
        }
      }catch(Exception e){
        System.out.println("Pattern Syntax Exception: "+e.getMessage());
      }
    }
  }
  
  private void killProcess()
  {
    INUSE = false;
    proc.destroy();
  }
}
