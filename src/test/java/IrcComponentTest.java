import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Plays the IRC server (and a DCC receiver) for an IrcComponent built on plain Swing parts. */
public class IrcComponentTest
{
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private ServerSocket server;
  private BufferedReader fromApp;
  private PrintWriter toApp;
  private JTabbedPane tabs = new JTabbedPane();
  private JTextArea info = new JTextArea();
  private JTextField infoField = new JTextField();
  private IrcComponent irc;

  @Before
  public void connect() throws Exception
  {
    server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    BTGui.iniLoader = new IniLoader();
    BTGui.iniLoader.settings.setProperty("server", "127.0.0.1");
    BTGui.iniLoader.settings.setProperty("port", ""+server.getLocalPort());
    JPanel ip = new JPanel();
    tabs.add(ip, "Info");
    irc = new IrcComponent(ip, info, infoField, new JTextField(), tabs);
    Socket client = server.accept();
    client.setSoTimeout(5000);
    fromApp = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
    toApp = new PrintWriter(client.getOutputStream(), true);
    assertEquals("NICK btgui", fromApp.readLine());
    assertEquals("USER btgui 0 * :btgui", fromApp.readLine());
  }

  @After
  public void close() throws Exception
  {
    irc.closeAll();
    server.close();
  }

  @Test
  public void chatsInChannelTabsAndQuits() throws Exception
  {
    toApp.print("PING :abc\r\n:srv 001 btgui :Welcome\r\n:btgui!u@h JOIN :#test\r\n:bob!u@h PRIVMSG #test :hello\r\n");
    toApp.flush();
    assertEquals("PONG :abc", fromApp.readLine());
    until(() -> info.getText().contains(":srv 001 btgui :Welcome"));
    until(() -> tabs.indexOfTab("#test") > 0 && text("#test").contains("<bob> hello"));
    assertEquals(IrcComponent.HIGHLIGHT, tabs.getBackgroundAt(tabs.indexOfTab("#test")));

    type((JTextField)pane("#test").getComponent(1), "hi all");
    assertEquals("PRIVMSG #test :hi all", fromApp.readLine());
    type(infoField, "/msg bob psst");
    assertEquals("PRIVMSG bob :psst", fromApp.readLine());
    until(() -> tabs.indexOfTab("bob") > 0 && text("bob").contains("<btgui> psst"));
    type(infoField, "/whois bob");
    assertEquals("whois bob", fromApp.readLine());

    toApp.print(":btgui!u@h PART #test :bye\r\n");
    toApp.flush();
    until(() -> tabs.indexOfTab("#test") < 0);
    irc.closeAll();
    assertEquals("QUIT :Leaving", fromApp.readLine());
  }

  @Test
  public void dccSendDeliversTheFilesBytes() throws Exception
  {
    byte[] content = new byte[5000];
    new Random(1).nextBytes(content);
    File file = new File(tmp.newFolder("my torrents"), "shared.torrent");
    Files.write(file.toPath(), content);
    SwingUtilities.invokeAndWait(() -> irc.parseSendToCommand(irc.initPane.analyzeCommand("/dcc send bob "+file.getPath())));
    String offer = fromApp.readLine();
    assertTrue(offer, offer.matches("PRIVMSG bob :\u0001DCC SEND shared.torrent \\d+ \\d+ 5000\u0001"));
    String[] words = offer.replace("\u0001", "").split(" ");
    long address = Long.parseLong(words[5]);
    String ip = (address >> 24)+"."+(address >> 16 & 255)+"."+(address >> 8 & 255)+"."+(address & 255);
    byte[] received = new byte[content.length];
    try(Socket peer = new Socket(ip, Integer.parseInt(words[6])))
    {
      DataInputStream in = new DataInputStream(peer.getInputStream());
      DataOutputStream acks = new DataOutputStream(peer.getOutputStream());
      for(int got = 0; got < received.length; )
      {
        got += in.read(received, got, received.length - got);
        acks.writeInt(got);
      }
      until(() -> info.getText().contains("DCC SEND completed: shared.torrent (5000 bytes)"));
    }
    assertArrayEquals(content, received);
  }

  @Test
  public void dccSendAbortsOnMissingFileOrNoAnswer() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> irc.parseSendToCommand("/dcc send bob /no/such.torrent"));
    until(() -> info.getText().contains("DCC SEND aborted: no such file: /no/such.torrent"));
    File silent = tmp.newFile("a.torrent");
    IrcComponent.DCC_TIMEOUT = 200;
    try
    {
      SwingUtilities.invokeAndWait(() -> irc.parseSendToCommand("/dcc send bob "+silent));
    }finally{
      IrcComponent.DCC_TIMEOUT = 120000;
    }
    until(() -> info.getText().contains("DCC SEND aborted: a.torrent: java.net.SocketTimeoutException"));
  }

  private JPanel pane(String tab)
  {
    return (JPanel)tabs.getComponentAt(tabs.indexOfTab(tab));
  }

  private String text(String tab)
  {
    return ((JTextArea)((JScrollPane)pane(tab).getComponent(0)).getViewport().getView()).getText();
  }

  private void type(JTextField field, String line) throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      field.setText(line);
      field.postActionEvent();
    });
  }

  private void until(BooleanSupplier done) throws Exception
  {
    for(int i = 0; i < 250; i++)
    {
      final boolean[] ok = new boolean[1];
      SwingUtilities.invokeAndWait(() -> ok[0] = done.getAsBoolean());
      if(ok[0])
      {
        return;
      }
      Thread.sleep(20);
    }
    fail("not reached in 5 s; Info pane: "+info.getText());
  }
}
