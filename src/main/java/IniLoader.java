/*
 * Loads every setting once when constructed and serves each key through its own getter; a missing
 * key yields null, and getPort then throws NumberFormatException, as it does for a non-numeric
 * value.
 */
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/** Reads the settings file btgui.ini (key=value lines) from the working directory. */
public class IniLoader
{
  /**
   * Left package-visible; tests overwrite values here after loading.
   */
  Properties settings = new Properties();

  public IniLoader() throws IOException
  {
    FileInputStream in = new FileInputStream("btgui.ini");
    settings.load(in);
    in.close();
  }

  public String getDownloadDir()
  {
    return settings.getProperty("downloaddir");
  }

  public String getBitTorrent()
  {
    return settings.getProperty("bittorrent");
  }

  public String getServer()
  {
    return settings.getProperty("server");
  }

  public int getPort()
  {
    return Integer.parseInt(settings.getProperty("port"));
  }

  public String getNick()
  {
    return settings.getProperty("nick");
  }
}
