/*
 * Checks that each addEntry raises one model event and that remEntry shifts later rows up, plus
 * BTGui.isTorrent accepting a .torrent ending in any case only when a name precedes it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SharedTorrentsTest
{
  @Test
  public void addsAndRemovesRows()
  {
    SharedTorrentData std = new SharedTorrentData();
    final int[] changes = new int[1];
    std.addTableModelListener(e -> changes[0]++);
    std.addEntry(new String[]{"a.torrent", "/x/a.torrent"});
    std.addEntry(new String[]{"b.torrent", "/x/b.torrent"});
    assertEquals(2, changes[0]);
    // One row remains, b moved to index 0.
    assertEquals(1, std.remEntry(0));
    assertEquals("/x/b.torrent", std.getValueAt(0, 1));
  }

  @Test
  public void onlyTorrentNamesAreTorrents()
  {
    assertTrue(BTGui.isTorrent("a.TORRENT"));
    assertFalse(BTGui.isTorrent(".torrent"));
    assertFalse(BTGui.isTorrent("a.torrentx"));
  }
}
