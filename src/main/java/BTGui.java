/*
 * Builds and runs a Swing window for sharing and launching torrent files, with tabs for IRC chat,
 * search, running transfers, shared torrents and client messages. main creates the ini loader and
 * the transfers table model, builds the tabs and menu, and shows the frame. Only then does it
 * route System.out into the Messages tab, so anything printed earlier, such as an IRC setup
 * failure, goes to the original console. In the Torrents Shared tab, the Launch button adds a
 * six-field row to the transfers model and starts a BitTorrentThread that fills that same array
 * from the client's output. Closing the window closes the IRC component and exits the VM.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * All state is static and shared between the pane builders and the listeners they attach, so the
 * builders must run before any listener fires.
 */
public class BTGui {
            
	//Top of the interface frame
    private static JFrame frame; 
   
    //IRC chat component and its tabs
    private static IrcComponent theApp;
    /**
     * The chat tab's inner tab pane; setSelectedTab reads this field, so it must be assigned
     * before tabs are added to it.
     */
    private static JTabbedPane tabbedPane;
    /**
     * Table view over std; its selected row index is passed straight to std, which holds because
     * no row sorter is set, so view and model rows match.
     */
    private static JTable sharedList;
    /**
     * Target of the redirected System.out; it is created by createMessagesPane, so
     * redirectSystemOut only works after the tabs are built.
     */
    private static JTextArea messages;
    
    //the data we need
    private static SharedTorrentData std;
    /**
     * Rows of the transfers table; BitTorrentThread fires its change events through this field.
     */
    protected static BitTorrentData btData;
    protected static IniLoader iniLoader;
	                
    //Random look and feel stuff (change if you like)
    protected static Color mainColor = new Color(175, 191, 207);
    /**
     * Folder the file chooser was last in, reused as its start folder; null until the first Add
     * dialog closes.
     */
    private static File currentDirectory = null;
    
    public static void main(String[] args) throws Exception
    { 
      iniLoader = new IniLoader();
      frame = new JFrame ("BitTorrent Graphical Sharer - 0.2"); 
      frame.setBackground(mainColor);
      Container contentpane = frame.getContentPane(); 
      contentpane.setBackground(mainColor);
      contentpane.setLayout (new GridLayout (1, 1)); 
      // Must exist before createmainpane, since createTransfersPane binds a JTable to it.
      btData = new BitTorrentData();
      contentpane.add (createmainpane());
      frame.setJMenuBar(createmenubar());
      // Swing does not close the window itself; WindowCloser handles the close request.
      frame.setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE); 
      frame.addWindowListener (new WindowCloser()); 
      frame.pack(); 
      // setSize after pack replaces the packed size with a fixed 700 by 500.
      frame.setSize (700, 500); 
      frame.setVisible (true); 
      // Runs last because it needs the messages area built by createmainpane; output printed
      // before this point still goes to the console.
      redirectSystemOut();
    }
    
    private static JTabbedPane createmainpane()
    {
      JTabbedPane mainpane = new JTabbedPane(); 
      mainpane.setBackground(mainColor);
      mainpane.addTab ("Chat", null, createChatPane(), "Chat Pane"); 
      mainpane.addTab ("Search", null, createSearchPane(), "Search Pane"); 
      mainpane.addTab ("Transfers in Progress", null, createTransfersPane(), "Transfers in Progress Pane"); 
      mainpane.addTab ("Torrents Shared", null, createSharedPane(), "Torrents Shared Pane"); 
      mainpane.addTab ("Messages", null, createMessagesPane(), "Client Messages Pane"); 
      return mainpane;
    }
    
    private static JPanel createTransfersPane()
    {
      JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout());
      panel.setBackground(mainColor);
      // The table shows btData's rows live, so each fireTableDataChanged from a transfer thread
      // refreshes it.
      JTable transfers = new JTable(btData);
      transfers.setBackground(mainColor);
      JScrollPane tableScroll = new JScrollPane(transfers); 
      tableScroll.setBackground(mainColor);
      panel.add(tableScroll, BorderLayout.CENTER);
      JPanel buttons = new JPanel();
      buttons.setBackground(mainColor);
      buttons.setLayout(new BorderLayout());
      JButton pause = new JButton("Pause");
      pause.setBackground(mainColor);
      JButton close = new JButton("Close");
      close.setBackground(mainColor);
      buttons.add(pause, BorderLayout.WEST);
      buttons.add(close, BorderLayout.EAST);
      JPanel capSpeed = new JPanel();
      capSpeed.setBackground(mainColor);
      capSpeed.setLayout(new BorderLayout());
      capSpeed.add(new JLabel("Cap upload speed"), BorderLayout.NORTH);
      JSlider slider = new JSlider();
      slider.setBackground(mainColor);
      capSpeed.add(slider, BorderLayout.CENTER);
      JPanel timer = new JPanel();
      timer.setBackground(mainColor);
      timer.setLayout(new BorderLayout());
      timer.add(new JLabel("Terminate "), BorderLayout.WEST);
      JSpinner spin = new JSpinner();
      spin.setBackground(mainColor);
      timer.add(spin, BorderLayout.CENTER);
      timer.add(new JLabel(" minutes after completion."), BorderLayout.EAST);
      JPanel options = new JPanel();
      options.setBackground(mainColor);
      options.setLayout(new BorderLayout());
      options.add(capSpeed, BorderLayout.CENTER);
      options.add(timer, BorderLayout.EAST);
      options.add(buttons, BorderLayout.WEST);
      panel.add(options, BorderLayout.SOUTH);
      return panel;
    }
    
    private static JTabbedPane createChatPane()
    {
      //This is all IRC Data
      JTextField titleArea = new JTextField ("Not connected yet"); 
      JTextArea textArea = new JTextArea (); 
      textArea.setBorder (BorderFactory.createEmptyBorder (3, 3, 3, 3));
      textArea.setBackground(mainColor);
      textArea.setLineWrap (true); 
      textArea.setWrapStyleWord (true); 
      JScrollPane sp1 = new JScrollPane (textArea); 
      sp1.setBackground(mainColor);
      sp1.setVerticalScrollBarPolicy (ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      JTextField textField = new JTextField (); 
      JPanel ip = new JPanel(); 
      ip.setBackground(mainColor);
      ip.setLayout (new BorderLayout ()); 
      ip.add (titleArea, BorderLayout.NORTH); 
      ip.add (sp1, BorderLayout.CENTER); 
      ip.add (textField, BorderLayout.SOUTH); 
      // Assigned to the static field before "Info" is added, so the change listener's call to
      // setSelectedTab finds a non-null pane.
      tabbedPane = createTabbedPane(); 
      tabbedPane.setBackground(mainColor);
      tabbedPane.add (ip, "Info"); 
      // If the IRC component cannot be built, theApp stays null and the chat tab still shows the
      // empty Info pane; sendFile then says it is not connected.
      try {
    	theApp = new IrcComponent(ip, textArea, textField, titleArea, tabbedPane);
        theApp.setBackground(mainColor);
      } catch (Exception e) {
    	System.out.println("Unable to connect to irc: "+e.getMessage());
      }
      return tabbedPane;
    }
    	
    private static JPanel createSearchPane()
    {
      JPanel panel = new JPanel();
      panel.setBackground(mainColor);
      panel.setLayout(new BorderLayout());
      JPanel top = new JPanel();
      top.setBackground(mainColor);
      top.setLayout(new BorderLayout());
      JPanel left = new JPanel();
      left.setBackground(mainColor);
      left.setLayout(new GridLayout(5, 1, 4, 4));
      JPanel middle = new JPanel();
      middle.setBackground(mainColor);
      middle.setLayout(new GridLayout(5, 1, 4, 4));
      JPanel right = new JPanel();
      right.setBackground(mainColor);
      right.setLayout(new GridLayout(5, 1, 4, 4));
      left.add(new JLabel("Enter Search Term Below"));
      left.add(new JTextField(""));
      //channel chooser (left empty for now)
      left.add(new JLabel("Choose which channel to search"));
      JComboBox comboChannel = new JComboBox();
      comboChannel.setBackground(mainColor);
      left.add(comboChannel);
      left.add(new JLabel("------"));
      JRadioButton all = new JRadioButton("All types");
      all.setBackground(mainColor);
      JRadioButton video = new JRadioButton("Video");
      video.setBackground(mainColor);
      JRadioButton audio = new JRadioButton("Audio");
      audio.setBackground(mainColor);
      JRadioButton software = new JRadioButton("Software");
      software.setBackground(mainColor);
      JRadioButton documents = new JRadioButton("Documents");
      documents.setBackground(mainColor);
      ButtonGroup group = new ButtonGroup();
      group.add(all);
      group.add(video);
      group.add(audio);
      group.add(software);
      group.add(documents);
      middle.add(all);
      middle.add(video);
      middle.add(audio);
      middle.add(software);
      middle.add(documents);
      right.add(new JLabel("Choose a search label to apply to search?"));
      right.add(new JTextField(""));
      right.add(new JLabel("Hit button below to search"));
      JButton search = new JButton("Search");
      search.setBackground(mainColor);
      right.add(search);
      right.add(new JLabel("------"));
      top.add(left, BorderLayout.WEST);
      top.add(middle, BorderLayout.CENTER);
      top.add(right, BorderLayout.EAST);
      panel.add(top, BorderLayout.NORTH);
      // A plain 10 by 4 table of empty cells, added without a scroll pane.
      JTable table = new JTable(10, 4);
      panel.add(table, BorderLayout.CENTER);
      return panel;
    }
    
    /** When a file is to be sent (from the shared torrents section) this is called to send it
     * to the correct receiving user
     * @param nick Nick in IRC of the user to receive the file
     * @param file Filename to be sent */
    private static void sendFile(String nick, String file)
    {
      // The send goes through the same command path as a typed "/dcc send nick file" line; all
      // that follows the nick, spaces included, is the file name.
      if(theApp == null)
      {
        JOptionPane.showMessageDialog(frame, "Not connected to irc");
        return;
      }
      // For nick bob and file /t/x y.torrent, the text passed on is "/dcc send bob /t/x
      // y.torrent".
      theApp.parseSendToCommand(theApp.initPane.analyzeCommand("/dcc send "+nick+" "+file));
    }
    
    private static JPanel createSharedPane()
    {
      JPanel panel = new JPanel();
      panel.setBackground(mainColor);
      panel.setLayout(new BorderLayout());
      JPanel sendPanel = new JPanel();
      sendPanel.setBackground(mainColor);
      sendPanel.setLayout(new GridLayout(1, 4));
      JButton sendFile = new JButton("Send a file");
      sendFile.setBackground(mainColor);
      sendFile.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e)
        {
          // getSelectedRow returns -1 when no row is selected, hence the >= 0 test.
          if(sharedList.getSelectedRow()>= 0)
          {
            // Reads column 1 of the selected row as the file to send.
            String filename = (String)std.getValueAt(sharedList.getSelectedRow(), 1);
            String nick = JOptionPane.showInputDialog("Choose the nick of the user to send the file to: ");
            // showInputDialog returns null on Cancel; both null and an empty nick are refused.
            if(nick == null || nick.isEmpty())
            {
              JOptionPane.showMessageDialog(frame, "You must select a nick to send the file to");
            }
            else
            {
              sendFile(nick, filename);
            }
          }
          else
          {
            JOptionPane.showMessageDialog(frame, "You must first select a file from the list");
          }
        }
      });
      JButton addFile = new JButton("Add Files/Folder");
      addFile.setBackground(mainColor);
      addFile.addActionListener(new ActionListener(){
	    public void actionPerformed(ActionEvent e){
	    // A new chooser is built on every click; only the start folder carries over, through
	    // currentDirectory.
	    JFileChooser filepicker = new JFileChooser();
	    if (currentDirectory != null)
	    {
	      filepicker.setCurrentDirectory(currentDirectory);
	    }
	    filepicker.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
	    filepicker.setMultiSelectionEnabled(true);
	    filepicker.setDialogTitle("Select Folder or File(s) to Add");
	    int returnVal = filepicker.showOpenDialog(frame);
	    filepicker.setVisible(true);
	    // Cancelling skips the adding but still records the folder below.
	    if (returnVal == JFileChooser.APPROVE_OPTION)
	    {
	      File[] files;
	      // When the first selection is a directory, only that directory's direct contents are
	      // offered and any other selected entries are ignored; listFiles is not recursive, and a
	      // directory that cannot be read offers nothing.
	      if(filepicker.getSelectedFile().isDirectory())
	      {
		    files = filepicker.getSelectedFile().listFiles();
		    if(files == null)
		    {
		      files = new File[0];
		    }
	      }
	      else
	      {
		    files = filepicker.getSelectedFiles();
	      }
	      // Each entry that fails the name test gets its own dialog: a folder holding two torrents
	      // and three other files adds two rows and shows three dialogs. A subdirectory is added
	      // only if its name ends in .torrent.
	      for ( int i=0;i<files.length;i++)
	      {
		    if(isTorrent(files[i].getName())){
			  addShared(files[i]);
		    }
		    else
		    {
		      JOptionPane.showMessageDialog(frame, files[i].getName()+" is not a valid torrent file");
              System.out.println(files[i].getName()+" is not a valid torrent file");
		    }
	      }  
	    }
	    // Taken whether the dialog was approved or not.
	    currentDirectory = filepicker.getCurrentDirectory();
	  }
	});
      JButton launchFile = new JButton("Launch");
      launchFile.setBackground(Color.GREEN);
      launchFile.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e)
        {
          if(sharedList.getSelectedRow()>= 0)
          {
            System.out.println("new BitTorrentThread with: "+std.getValueAt(sharedList.getSelectedRow(), 1));
            // Placeholder values, one per transfers column. The same array object is stored in
            // btData and handed to the thread, which overwrites its cells, so the visible row
            // changes without any copy.
            String[] tableEntry = {"Scanning", "Checking File", "Calculating", "-unknown-", "0", "0"};
            btData.addEntry(tableEntry);
            // Passes the path from column 1, the ini loader's download directory (which the thread
            // uses as the working folder) and the program to run. Each click starts a new thread
            // and adds a new row, even for the same torrent.
            new BitTorrentThread((String)std.getValueAt(sharedList.getSelectedRow(), 1), iniLoader.getDownloadDir(), iniLoader.getBitTorrent(), tableEntry).start();
          }
          else
          {
            JOptionPane.showMessageDialog(frame, "You must first select a file from the list");
          }
        }
      });
      JButton removeFile = new JButton("Remove");
      removeFile.setBackground(Color.RED);
      removeFile.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e)
        {
          if(sharedList.getSelectedRow()>= 0)
          {    
            // fireTableStructureChanged makes the JTable re-read the model after the removal;
            // clearing the selection keeps the old index from pointing at the row that moved into
            // its place.
            std.remEntry(sharedList.getSelectedRow());
            std.fireTableStructureChanged();
            sharedList.clearSelection();
            sharedList.repaint();
          }
          else
          {
            JOptionPane.showMessageDialog(frame, "You must first select a file from the list");
          }
        }
      });
      sendPanel.add(sendFile);
      sendPanel.add(addFile);
      sendPanel.add(launchFile);
      sendPanel.add(removeFile);
      panel.add(sendPanel, BorderLayout.SOUTH);
      std = new SharedTorrentData();
      sharedList = new JTable(std);
      JScrollPane shared = new JScrollPane(sharedList); 
      shared.setBackground(mainColor);
      panel.add(shared, BorderLayout.CENTER);
      return panel;
    }
    
    private static JScrollPane createMessagesPane()
    {
      // This opening text stays at the top; redirected output is appended after it.
      messages = new JTextArea("A list of client messages\n\n\n");
      messages.setBackground(mainColor);
      JScrollPane scrollingResult = new JScrollPane(messages);
      scrollingResult.setBackground(mainColor);
      scrollingResult.setBorder(new CompoundBorder(
                                new EtchedBorder(EtchedBorder.RAISED, 
                                new Color(192, 142, 238),
                                new Color(0,0,0,255)),
                                new EmptyBorder(new Insets(0, 0, 0, 0))));
      return scrollingResult;
    }
    
    private static JMenuBar createmenubar()
    {
      JMenuBar menuBar = new JMenuBar(); 
      menuBar.setBackground(mainColor);
      JMenu menu = new JMenu("Main Menu"); 
      menu.setBackground(mainColor);
      JMenuItem menuItem1 = new JMenuItem("Connect"); 
      JMenuItem menuItem2 = new JMenuItem("Settings"); 
      JMenuItem menuItem3 = new JMenuItem("Donate"); 
      JCheckBoxMenuItem cbMenuItem = new JCheckBoxMenuItem("A check box menu item"); 
      JMenu submenu = new JMenu("A submenu"); 
      submenu.setBackground(mainColor);
      JMenuItem menuItem4 = new JMenuItem("An item in the submenu"); 
      menu.add(menuItem1); 
      menu.add(menuItem2); 
      menu.addSeparator(); 
      menu.add(menuItem3); 
      menu.addSeparator(); 
      menu.add(cbMenuItem); 
      menu.addSeparator(); 
      menu.add(submenu); 
      submenu.add(menuItem4); 
      menuBar.add (menu); 
      return menuBar;
    }

    /**
     * Installed because the frame's default close operation is set to do nothing.
     */
    private static class WindowCloser extends WindowAdapter 
    {
      public void windowClosing (WindowEvent e) 
      { 
        try 
        {
          // Any exception here, including the one thrown when theApp is null after a failed IRC
          // setup, is printed, and the exit below still runs.
          theApp.closeAll();
        }catch(Exception ex){System.out.println("Failed theApp.closeAll(): "+ex.getMessage());}
        try
        {
          System.exit (0);
   	    }catch(Exception ex){System.out.println("Failed System.exit(0): "+ex.getMessage());}
      } 
    }
    
    private static JTabbedPane createTabbedPane ()
    { 
      // Places this pane's tabs along the bottom.
      JTabbedPane tabbedPane = new JTabbedPane (SwingConstants.BOTTOM); 
      tabbedPane.setBackground(mainColor);
      tabbedPane.addChangeListener (new ChangeListener() 
      {
        public void stateChanged (ChangeEvent e) 
 	    { 
          setSelectedTab (); 
	    } 
      });
      return tabbedPane; 
    }

    /**
     * Called on every selection change of the chat tab pane. While a tab is selected, its
     * background is reset to null, which returns it to the default colour.
     */
    static void setSelectedTab ()
    { 
      if (tabbedPane.getModel ().isSelected ()) 
      { 
        tabbedPane.setBackgroundAt (tabbedPane.getSelectedIndex (), null); 
      } 
    }
    
    /** Hijacks the System.out (the default printlnstream) from the VM and hooks in
     * a JTextArea. Now out is being redirected to the JTextArea. */
    private static void redirectSystemOut()
    {
      ResultsPrintStream rps = new ResultsPrintStream();
      rps.setTextArea(messages);
      // Read-only, so typed text cannot mix with printed output.
      messages.setEditable(false); 
      PrintStream ps = new PrintStream(rps);
      System.setOut(ps);
    }
    
    /** OutputStream to display output on JTextArea 
     * Works by instantiating with a blank constructor and then
     * calling method setTextArea with an initiated JTextArea*/
    private static class ResultsPrintStream extends OutputStream
    {
      private JTextArea msgBox; 
      /**
       * When true, each chunk is also echoed to System.err.
       */
      boolean DEBUG = false;
      
      public void setTextArea(JTextArea jt)
      {
        msgBox = jt;
      }
      
  	  /**
  	   * Decodes the chunk with the platform default charset before queueing it, so a print from a
  	   * transfer or IRC thread never touches the text area directly.
  	   */
  	  public void write(byte[] b, int off, int len) throws IOException 
  	  {
  	    // Text is appended on the Swing event thread, whichever thread prints.
  	    final String text = new String(b, off, len);
  	    SwingUtilities.invokeLater(new Runnable(){
  	      public void run()
  	      {
  	        msgBox.append(text);
  	        // Moving the caret to the end scrolls the area to the newest output.
  	        msgBox.setCaretPosition(msgBox.getText().length());
  	      }
  	    });
  	    if(DEBUG)
  	    {
  	      System.err.println(text);	
  	    }
  	  }
   
 	  public void write(byte[] b) throws IOException 
	  {       
	    // Delegates to the ranged write over the whole array.
	    write(b, 0, b.length);       
	  }
    
      public void write(int i)
      {
    
      }

      public ResultsPrintStream()
      {
      }
    }
    
    /** Adds a file to the list of shared torrents on the current client
     * side operation only. If you want to remove requires remEntry (SharedTorrentData) */
    protected static void addShared(File file)
    {
      // A two-cell row: the display name, then the full path.
      String[] temp = {file.getName(), file.getPath()};
      std.addEntry(temp);
    }
    
    /** Tests whether a file name is a torrent file
     *  @return true if it is a torrent file, false otherwise */
    protected static boolean isTorrent(String testMe)
    {
      // The whole name must be at least one character, a dot, then "torrent" in any letter case:
      // "a.TORRENT" passes, while ".torrent" and "a.torrent.bak" fail.
      if(testMe.matches(".+\\.[tT][oO][rR][rR][eE][nN][tT]"))
      {
        // Printed on every true result, including BitTorrentThread's check of its source path.
        System.out.println("Just received a *.torrent file");
        return true;
      }
      else
      {
        return false;
      }
    }
}
