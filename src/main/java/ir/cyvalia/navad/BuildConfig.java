package ir.cyvalia.navad;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ir.cyvalia.navad";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nosms";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
