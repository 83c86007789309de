package alrotix.hk.cyberdefender;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "alrotix.hk.cyberdefender";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prd";
  public static final int VERSION_CODE = 2010004;
  public static final String VERSION_NAME = "2.1.0";
  public static final String API_SERVER_URL = "https://api.appvendor.example";
  public static final String IOS_REPORT_PHONE_DOMAIN = "native-report.appvendor.example";
  public static final String RECAPTCHA_URL = "https://turnstile.appvendor.example/recaptcha";
}
