package by.calrimex.titan.store;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "by.calrimex.titan.store";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 501161142;
  public static final String VERSION_NAME = "1.0.2501161142";
}
