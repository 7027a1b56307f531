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
    File downloads = tmp.newFolder("downloads");
    File torrent = tmp.newFile("t.torrent");
    Files.write(torrent.toPath(), "d4:infod5:filesld6:lengthi1000eed6:lengthi2000eee4:name5:x.isoee".getBytes());
    BTGui.btData = new BitTorrentData();
    String[] row = {"Scanning", "Checking File", "Calculating", "-unknown-", "0", "0"};
    BTGui.btData.addEntry(row);
    BitTorrentThread thread = new BitTorrentThread(torrent.getPath(), downloads.getPath(), new File("stubs/btdownloadheadless").getAbsolutePath(), row);
    thread.start();
    thread.join(20000);
    assertEquals("x.iso (3000 bytes)", row[0]);
    assertEquals("100", row[1]);
    assertEquals(new File(downloads, "x.iso").getCanonicalPath(), row[3]);
  }
}
