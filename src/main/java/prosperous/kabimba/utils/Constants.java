/*
 * Builds every server endpoint URL once at class load, from the kabimba.server system property or
 * a default root, and holds the product ids for subscriptions plus a few fixed values.
 */
package prosperous.kabimba.utils;

public class Constants {
    public static final int SUBSCRIPTION_API_VERSION = 3;

    public static final String DEVICE_DEFAULT = "kabimbadefault";
    public final static String ALL_SUBSCRIPTION = "kabimba_all";
    public static final String[] VIDEO_SUBSCRIPTIONS = new String[] {"kabimba_v1", "kabimba_v2", "kabimba_v3", "kabimba_v4", "kabimba_v5"};
    public static final String[] QUIZ_SUBSCRIPTIONS = new String[] {"kabimba_q1", "kabimba_q2", "kabimba_q3", "kabimba_q4"};

    // The system property kabimba.server (e.g. "http://127.0.0.1:8080/app/") points the app at
    // another server, such as the stand-in in stubs/server.
    public static String BASE_URL = System.getProperty("kabimba.server", "http://service.example/app/") + "index.php?Api/";
    /**
     * RES_URL is the bare root; the model classes prefix relative image and audio paths with it.
     */
    public static String RES_URL = System.getProperty("kabimba.server", "http://service.example/app/");

    /**
     * These strings are concatenated when the class initialises, so later changes to BASE_URL or
     * to the property don't reach them. With root R, the login URL is R +
     * "index.php?Api/user_login", so the root needs its trailing slash.
     */
    public static String USER_REGISTER = BASE_URL + "user_register";
    public static String USER_LOGIN = BASE_URL + "user_login";
    public static String USER_LOGOUT = BASE_URL + "user_logout";
    public static String REFRESH_LOGIN = BASE_URL + "refresh_login";
    public static String CONTACT_EMAIL = BASE_URL + "contact_email";
    public static String USER_SUBSCRIBE = BASE_URL + "subscribe";
    public static String FORGET_PASSWORD = BASE_URL + "forget_password";
    public static String GET_ALL_QUIZ = BASE_URL + "get_all_quiz";
    public static String GET_ALL_MEMORY_CARDS = BASE_URL + "get_all_memory_cards";
    public static String GET_ALL_NUMBER_QUIZ = BASE_URL + "get_all_number_quiz";
    public static String GET_VIDEO = BASE_URL + "get_videos";

    public static String SERVICE_SUCCESS = "success";

    public static int STAGE_NUMBER = 4;
}
