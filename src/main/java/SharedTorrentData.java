/*
 * Backs the shared-torrents table with a Vector of two-string rows, name then full path.
 */
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class SharedTorrentData extends AbstractTableModel 
{
  /**
   * Every row is a String[] {name, full path}.
   */
  final String[] columnNames = {"Torrent", "Location"};
  private Vector data = new Vector();
  
  public int addEntry(String[] entry)
  {
    data.add(entry);
    // Every add notifies listeners, so a bound table redraws; the count returned is the size after
    // adding, e.g. 2 after a second add.
    fireTableDataChanged();
    return data.size();
  }
  
  public int remEntry(int entry)
  {
    data.remove(entry);
    return data.size(); 
  }
  
  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
    return data.size();
  }

  public Object getValueAt(int row, int col) {
    return ((String[])data.get(row))[col];
  }

  public String getColumnName(int col) {
    return columnNames[col];
  }
}
