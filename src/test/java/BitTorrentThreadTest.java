/*
 * Starts BitTorrentThread against a downloader program and reads back the row array it was handed:
 * launch makes a fresh BTGui.btData holding one placeholder row and waits up to 20 seconds.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BitTorrentThreadTest
{
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void launchedRowFollowsTheDownloader() throws Exception
  {
    File torrent = new File(tmp.newFolder("my torrents"), "t.torrent");
    // Bencoded torrent with two files of 1000 and 2000 bytes under the name x.iso, so the expected
    // size is their sum, 3000.
    Files.write(torrent.toPath(), "d4:infod5:filesld6:lengthi1000eed6:lengthi2000eee4:name5:x.isoee".getBytes());
    String[] row = launch(new File("stubs/btdownloadheadless").getAbsolutePath(), torrent);
    assertEquals("x.iso (3000 bytes)", row[0]);
    assertEquals("100", row[1]);
    assertEquals(new File(tmp.getRoot(), "downloads/x.iso").getCanonicalPath(), row[3]);
  }

  @Test
  public void linesWithoutAColonAreSkipped() throws Exception
  {
    File prog = tmp.newFile("downloader");
    // Script prints a colon-less line and a blank line before the progress line; only the last may
    // set the percent column.
    Files.write(prog.toPath(), "#!/bin/sh\necho 'starting'\necho '   '\necho 'percent done: 40'\n".getBytes());
    prog.setExecutable(true);
    assertEquals("40", launch(prog.getPath(), tmp.newFile("t.torrent"))[1]);
  }

  private String[] launch(String prog, File torrent) throws Exception
  {
    File downloads = tmp.newFolder("downloads");
    BTGui.btData = new BitTorrentData();
    String[] row = {"Scanning", "Checking File", "Calculating", "-unknown-", "0", "0"};
    BTGui.btData.addEntry(row);
    BitTorrentThread thread = new BitTorrentThread(torrent.getPath(), downloads.getPath(), prog, row);
    thread.start();
    thread.join(20000);
    return row;
  }
}
