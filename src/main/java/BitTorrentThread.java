import java.io.BufferedReader;
import java.io.File;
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
  
  public BitTorrentThread(String src, String dst, String prg, String[] tableEntry)
  {
    source = src;
    dest = dst;
    prog = prg;
    this.tableEntry = tableEntry;
  }
  
  public void run()
  {
    // Only a source ending in ".torrent" launches the process; anything else makes the thread end
    // immediately.
    if(BTGui.isTorrent(source))
    {
      try
      {
      
        // Each argument is passed whole, so a path containing spaces stays one argument.
        proc = Runtime.getRuntime().exec(new String[]{prog, "--responsefile", source}, null, new File(dest));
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
      // Once reading ends, the process is stopped and its streams are closed.
      if(proc != null)
      {
        killProcess();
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
      // The prefix keeps its colon, which the final "." of each pattern below matches; a line with
      // no colon has an empty prefix and matches none.
      String prefix = line.substring(0, colon+1);
      String value = line.substring(colon+1).trim();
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
        // Each recognised value goes in its column of the row shared with the transfers table.
        if(prefix.matches("[sS][aA][vV][iI][nN][gG]."))
          tableEntry[0] = value;
        else if(prefix.matches("[pP][eE][rR][cC][eE][nN][tT]\\s[dD][oO][nN][eE]."))
          tableEntry[1] = value;
        else if(prefix.matches("[tT][iI][mM][eE]\\s[lL][eE][fF][tT]."))
          tableEntry[2] = value;
        else if(prefix.matches("[dD][oO][wW][nN][lL][oO][aA][dD]\\s[tT][oO]."))
          tableEntry[3] = value;
        else if(prefix.matches("[dD][oO][wW][nN][lL][oO][aA][dD]\\s[rR][aA][tT][eE]."))
          tableEntry[4] = value;
        else if(prefix.matches("[uU][pP][lL][oO][aA][dD]\\s[rR][aA][tT][eE]."))
          tableEntry[5] = value;
        else
          System.out.println("Processing bittorrent stdout and attempting to match data ERROR?: "+line);
        BTGui.btData.fireTableDataChanged();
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
