package cyrevex.food.nutrition;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cyrevex.food.nutrition";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.8.2";
  public static final int VERSION_CODE = 10;
}
