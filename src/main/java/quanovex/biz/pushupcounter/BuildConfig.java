package quanovex.biz.pushupcounter;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "quanovex.biz.pushupcounter";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.3";
  public static final int VERSION_CODE = 48;

  public static final boolean ENABLE_SUBSCRIPTIONS_MENU = false;
  public static final boolean ENABLE_PURCHASE_CONSUME = false;
}
