/*
 * Table model for the transfers tab: each row is a six-element String array kept in a Vector, one
 * cell per column. Rows are stored by reference, so a BitTorrentThread holding the array it was
 * given can change cells in place and then call fireTableDataChanged itself. The single-cell
 * setters and setEntry fire no event.
 */
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class BitTorrentData extends AbstractTableModel 
{
  final String[] columnNames = {"Filename (Size)", "% Completed", "Time left", "Destination", "Download Rate", "Upload Rate"};
  private Vector data = new Vector();
  
  public int addEntry(String[] entry)
  {
    // Rejects any array whose length is not six and returns 0, a value no accepted add returns.
    if(entry.length != columnNames.length)
    {
      System.out.println("ERROR: cannot create bittorrent data with more or less than 6 fields");
      return 0;
    }
    else
    {
      data.add(entry);
      System.out.println("Just added a BitTorrentData Entry as entry: "+data.size());
      fireTableDataChanged();
      // The new row count, which is the 1-based position of the added row: the first add returns
      // 1.
      return data.size();
    }
  }
  
  /**
   * The removal fires no event, so the view learns of it only from a later change notification.
   */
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
  
  public String getFilename(int i)
  {
    return ((String[])data.get(i))[0];
  }
  
  public String getPercentage(int i)
  {
    return ((String[])data.get(i))[1];
  }
  
  public String getTime(int i)
  {
    return ((String[])data.get(i))[2];
  }
  
  public String getDestination(int i)
  {
    return ((String[])data.get(i))[3];
  }
  
  public String getDownloadRate(int i)
  {
    return ((String[])data.get(i))[4];
  }
  
  public String getUploadRate(int i)
  {
    return ((String[])data.get(i))[5];
  }
  
  /**
   * Copies into the stored array instead of replacing it, so any thread holding that array sees
   * the new values.
   */
  public void setEntry(int i, String[] add)
  {
    if(add.length != columnNames.length)
    {
      System.out.println("ERROR: cannot set bittorrent data with more or less than 6 fields");
    }
    else
    {
      ((String[])data.get(i))[0] = add[0];
      ((String[])data.get(i))[1] = add[1];
      ((String[])data.get(i))[2] = add[2];
      ((String[])data.get(i))[3] = add[3];
      ((String[])data.get(i))[4] = add[4];
      ((String[])data.get(i))[5] = add[5];
    }
  }
  
  public void setFilename(int i, String add)
  {
    ((String[])data.get(i))[0] = add;
  }
  
  public void setPercentage(int i, String add)
  {
    ((String[])data.get(i))[1] = add;
  }
  
  public void setTime(int i, String add)
  {
    ((String[])data.get(i))[2] = add;
  }
  
  public void setDestination(int i, String add)
  {
    ((String[])data.get(i))[3] = add;
  }
  
  public void setDownloadRate(int i, String add)
  {
    ((String[])data.get(i))[4] = add;
  }
  
  public void setUploadRate(int i, String add)
  {
    ((String[])data.get(i))[5] = add;
  }
}
