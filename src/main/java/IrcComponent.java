import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** IRC chat: the connection to the server named in btgui.ini, the Info pane, one tab for each
 * channel or private talk, and DCC file sends. */
public class IrcComponent extends JComponent
{
  //how long a DCC offer waits for the receiver to connect
  static int DCC_TIMEOUT = 120000;
  //background of a tab that got text while not selected (BTGui.setSelectedTab clears it)
  static final Color HIGHLIGHT = Color.ORANGE;

  protected IrcPane initPane;
  private JTextField titleArea;
  private JTabbedPane tabbedPane;
  private Vector<IrcPane> panes = new Vector<IrcPane>();
  private Vector<ServerSocket> dccWaiting = new Vector<ServerSocket>();
  private Socket socket;
  private PrintWriter out;
  private String server;
  private String nick;

  public IrcComponent(JPanel ip, JTextArea textArea, JTextField textField, JTextField titleArea, JTabbedPane tabbedPane) throws IOException
  {
    this.titleArea = titleArea;
    this.tabbedPane = tabbedPane;
    initPane = new IrcPane(null, ip, textArea, textField);
    server = BTGui.iniLoader.getServer();
    nick = BTGui.iniLoader.getNick();
    socket = new Socket(server, BTGui.iniLoader.getPort());
    out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
    titleArea.setText("Connected to "+server+", registering as "+nick);
    send("NICK "+nick);
    send("USER "+nick+" 0 * :"+nick);
    new Thread(new Runnable(){
      public void run()
      {
        readServer();
      }
    }).start();
  }

  private void send(String line)
  {
    out.print(line+"\r\n");
    out.flush();
  }

  /** Reads the server's lines; each is handled on the Swing event thread. */
  private void readServer()
  {
    try
    {
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
      String line;
      while((line = in.readLine()) != null)
      {
        final String serverLine = line;
        SwingUtilities.invokeLater(new Runnable(){
          public void run()
          {
            handleServerLine(serverLine);
          }
        });
      }
    }catch(IOException e){
      System.out.println("IRC connection lost: "+e.getMessage());
    }
    SwingUtilities.invokeLater(new Runnable(){
      public void run()
      {
        titleArea.setText("Disconnected from "+server);
      }
    });
  }

  private void handleServerLine(String line)
  {
    String from = "";
    String rest = line;
    if(rest.startsWith(":") && rest.indexOf(' ') > 0)
    {
      from = rest.substring(1, rest.indexOf(' ')).split("!")[0];
      rest = rest.substring(rest.indexOf(' ')+1);
    }
    String trailing = "";
    int t = rest.indexOf(" :");
    if(t >= 0)
    {
      trailing = rest.substring(t+2);
      rest = rest.substring(0, t);
    }
    String[] params = rest.split(" ");
    String command = params[0].toUpperCase();
    String where = params.length > 1 ? params[1] : trailing;
    if(command.equals("PING"))
    {
      send("PONG :"+where);
    }
    else if(command.equals("001"))
    {
      nick = params[1];
      titleArea.setText("Connected to "+server+" as "+nick);
      initPane.append(line);
    }
    else if(command.equals("PRIVMSG"))
    {
      paneFor(isChannel(where) ? where : from).append("<"+from+"> "+trailing);
    }
    else if(command.equals("JOIN"))
    {
      paneFor(where).append("* "+from+" has joined");
    }
    else if(command.equals("PART") && from.equals(nick))
    {
      IrcPane pane = paneFor(where);
      panes.remove(pane);
      tabbedPane.remove(pane.panel);
    }
    else if(command.equals("PART"))
    {
      paneFor(where).append("* "+from+" has left "+trailing);
    }
    else
    {
      if(command.equals("NICK") && from.equals(nick))
      {
        nick = where;
      }
      initPane.append(line);
    }
  }

  private static boolean isChannel(String name)
  {
    return name.startsWith("#") || name.startsWith("&");
  }

  /** The pane of a channel or nick; a new one gets its own tab. */
  private IrcPane paneFor(String target)
  {
    for(IrcPane pane : panes)
    {
      if(pane.target.equalsIgnoreCase(target))
      {
        return pane;
      }
    }
    JTextArea text = new JTextArea();
    text.setBackground(getBackground());
    text.setLineWrap(true);
    text.setWrapStyleWord(true);
    text.setEditable(false);
    JTextField input = new JTextField();
    JPanel panel = new JPanel(new BorderLayout());
    panel.setBackground(getBackground());
    panel.add(new JScrollPane(text), BorderLayout.CENTER);
    panel.add(input, BorderLayout.SOUTH);
    IrcPane pane = new IrcPane(target, panel, text, input);
    panes.add(pane);
    tabbedPane.add(panel, target);
    return pane;
  }

  /** Carries out a command line as analyzeCommand gives it: /join, /part, /msg nick text, /nick,
   * /quit, /dcc send nick file; any other /command goes to the server as it is. */
  public void parseSendToCommand(String command)
  {
    String[] words = command.split(" ", 3);
    String verb = words[0].toLowerCase();
    try
    {
      if(verb.equals("/join") || verb.equals("/part") || verb.equals("/nick"))
      {
        send(verb.substring(1).toUpperCase()+" "+words[1]);
      }
      else if(verb.equals("/msg"))
      {
        send("PRIVMSG "+words[1]+" :"+words[2]);
        paneFor(words[1]).append("<"+nick+"> "+words[2]);
      }
      else if(verb.equals("/quit"))
      {
        closeAll();
      }
      else if(verb.equals("/dcc") && words[1].equalsIgnoreCase("send"))
      {
        String[] args = command.split(" ", 4);
        dccSend(args[2], new File(args[3]));
      }
      else
      {
        send(command.substring(1));
      }
    }catch(ArrayIndexOutOfBoundsException e){
      initPane.append("Missing argument: "+command);
    }catch(IOException e){
      initPane.append("Failed: "+command+": "+e.getMessage());
    }
  }

  /** Offers a file to a nick by DCC and streams it when the nick's client connects. */
  private void dccSend(final String to, final File file) throws IOException
  {
    if(!file.isFile())
    {
      dccEvent(new DCCFileEvent(DCCFileEvent.ABORTED, "no such file: "+file, 0));
      return;
    }
    final ServerSocket listener = new ServerSocket(0);
    listener.setSoTimeout(DCC_TIMEOUT);
    dccWaiting.add(listener);
    long address = 0;
    for(byte b : socket.getLocalAddress().getAddress())
    {
      address = (address << 8) | (b & 0xff);
    }
    send("PRIVMSG "+to+" :\u0001DCC SEND "+file.getName()+" "+address+" "+listener.getLocalPort()+" "+file.length()+"\u0001");
    dccEvent(new DCCFileEvent(DCCFileEvent.INITIATED, file.getName()+" to "+to, (int)file.length()));
    new Thread(new Runnable(){
      public void run()
      {
        try(Socket peer = listener.accept(); InputStream in = new FileInputStream(file))
        {
          dccEvent(new DCCFileEvent(DCCFileEvent.CONNECTED, to, 0));
          OutputStream data = peer.getOutputStream();
          DataInputStream acks = new DataInputStream(peer.getInputStream());
          byte[] block = new byte[1024];
          long sent = 0;
          long acked = 0;
          int read;
          while((read = in.read(block)) > 0)
          {
            data.write(block, 0, read);
            sent += read;
            while(acks.available() >= 4)
            {
              acked = acks.readInt() & 0xffffffffL;
            }
          }
          data.flush();
          // the receiver acknowledges the total it has received as 4 bytes
          while(acked != (sent & 0xffffffffL))
          {
            acked = acks.readInt() & 0xffffffffL;
          }
          dccEvent(new DCCFileEvent(DCCFileEvent.COMPLETED, file.getName(), (int)sent));
        }catch(IOException e){
          dccEvent(new DCCFileEvent(DCCFileEvent.ABORTED, file.getName()+": "+e, 0));
        }finally{
          dccWaiting.remove(listener);
          try { listener.close(); } catch(IOException e) {}
        }
      }
    }).start();
  }

  /** Reports the progress of a DCC send in the Info pane. */
  private void dccEvent(final DCCFileEvent event)
  {
    final String[] states = {"offered", "connected to", "aborted", "completed"};
    SwingUtilities.invokeLater(new Runnable(){
      public void run()
      {
        initPane.append("DCC SEND "+states[event.getType()]+": "+event.getStringArg()
                        +(event.getIntArg() > 0 ? " ("+event.getIntArg()+" bytes)" : ""));
      }
    });
  }

  public void closeAll() throws IOException
  {
    send("QUIT :Leaving");
    socket.close();
    for(ServerSocket waiting : dccWaiting.toArray(new ServerSocket[0]))
    {
      waiting.close();
    }
  }

  /** One tab of the chat: the Info pane (no target), a channel or a private talk. */
  class IrcPane implements ActionListener
  {
    String target;
    JPanel panel;
    JTextArea textArea;
    JTextField textField;

    IrcPane(String target, JPanel panel, JTextArea textArea, JTextField textField)
    {
      this.target = target;
      this.panel = panel;
      this.textArea = textArea;
      this.textField = textField;
      textField.addActionListener(this);
    }

    /** A line with a leading / is a command; any other line is a message to this pane's channel
     * or nick, or on the Info pane a line for the server. */
    public String analyzeCommand(String line)
    {
      if(line.startsWith("/"))
      {
        return line;
      }
      return target == null ? "/"+line : "/msg "+target+" "+line;
    }

    public void actionPerformed(ActionEvent e)
    {
      String line = textField.getText();
      textField.setText("");
      if(!line.isEmpty())
      {
        parseSendToCommand(analyzeCommand(line));
      }
    }

    void append(String text)
    {
      textArea.append(text+"\n");
      textArea.setCaretPosition(textArea.getText().length());
      int index = tabbedPane.indexOfComponent(panel);
      if(index >= 0 && index != tabbedPane.getSelectedIndex())
      {
        tabbedPane.setBackgroundAt(index, HIGHLIGHT);
      }
    }
  }
}
