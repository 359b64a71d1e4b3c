package mibeto.srv.br.minimundo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "mibeto.srv.br.minimundo";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.13.4";
  public static final int VERSION_CODE = 34;
}
