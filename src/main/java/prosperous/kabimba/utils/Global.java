/*
 * Process-wide mutable state shared between screens and services: the session identity that
 * HttpServiceManager sends with requests, per-product subscription flags, the language map, the
 * quiz and memory-card lists, and scoring and stage counters. Utils.clear resets the session,
 * language, subscription fields and lists, but leaves mStatus, the score counters, quizType, the
 * stage values and the two flags untouched.
 */
package prosperous.kabimba.utils;

import java.util.ArrayList;
import java.util.HashMap;

import prosperous.kabimba.model.MemoryCardItem;
import prosperous.kabimba.model.QuizItem;

public class Global {

    public static String mName = "";
    public static String mEmail = "";
    /**
     * Read by HttpServiceManager at call time for most of its requests.
     */
    public static String mToken = "";

    public static int mSubscription_full;
    public static int mSubscription_v1;
    public static int mSubscription_v2;
    public static int mSubscription_v3;
    public static int mSubscription_v4;
    public static int mSubscription_v5;

    public static int mSubscription_q1;
    public static int mSubscription_q2;
    public static int mSubscription_q3;
    public static int mSubscription_q4;

    public static HashMap<String, String> mLanguages = new HashMap<>();

    public static ArrayList<QuizItem> quizArray = new ArrayList<>();
    public static ArrayList<MemoryCardItem> memoryCardArray = new ArrayList<>();
    public static ArrayList<QuizItem> allQuizzes = new ArrayList<>();
    public static ArrayList<MemoryCardItem> allMemoryCards = new ArrayList<>();

    public static int mStatus = 1;
    public static int mTotal = 0;
    public static int mCorrect = 0;

    public static int quizType = -1;
    public static String mLanguage = "";

    public static int STAGE_COUNT = 0;
    public static int CURRENT_STAGE = 0;

    public static boolean mVideoMode = false;
    public static boolean permissionGranted = false;
}
