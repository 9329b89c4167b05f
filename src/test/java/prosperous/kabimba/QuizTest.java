/*
 * Runs the quiz flows with Robolectric. Choosing a set loads content from the test server into
 * Global's lists, StageActivity hands one quarter of the list to the screen chosen by each item's
 * quiz_style, and each screen grades an answer and moves on. The shared counters in Global
 * (mStatus, mCorrect, mTotal) carry progress from screen to screen until CompleteActivity reports
 * it. Flow tests chain screens by starting each intent the previous one fired. Other tests seed
 * Global directly and open one screen with a "Quiz" or "Memory_Card" extra. Helpers answer right
 * or wrong for each style, tap list items and flip cards.
 */
package prosperous.kabimba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import prosperous.kabimba.activity.CompleteActivity;
import prosperous.kabimba.activity.HomeActivity;
import prosperous.kabimba.activity.ImageOptionActivity;
import prosperous.kabimba.activity.LanguageActivity;
import prosperous.kabimba.activity.MemoryCardActivity;
import prosperous.kabimba.activity.NumberCardActivity;
import prosperous.kabimba.activity.SetOptionActivity;
import prosperous.kabimba.activity.SpeakOptionActivity;
import prosperous.kabimba.activity.StageActivity;
import prosperous.kabimba.activity.SubscriptionActivity;
import prosperous.kabimba.activity.TextOptionActivity;
import prosperous.kabimba.activity.TranslateOptionActivity;
import prosperous.kabimba.model.MemoryCardItem;
import prosperous.kabimba.model.OptionItem;
import prosperous.kabimba.model.QuizItem;
import prosperous.kabimba.utils.Constants;
import prosperous.kabimba.utils.Global;

/** Sets, stages, the quiz screens, flashcards and the end of a set, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * The list is indexed by quiz_style 0–3; screenFor sends any other style to
     * NumberCardActivity.
     */
    private static final List<Class<?>> SCREENS = Arrays.asList(ImageOptionActivity.class,
            TranslateOptionActivity.class, SpeakOptionActivity.class, TextOptionActivity.class);
    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.reset();
    }

    // ---- jobs ----

    @Test
    public void quizSetsRunFromHomeThroughEachItemsScreenToCompleteAndBack() throws Exception {
        // {home button, language, set button, subscribed to q1, title, items}: a language quiz
        // subscriber's set 2, a free number quiz set 1
        Object[][] runs = {{R.id.btn_language, "Yoruba", R.id.btn_set2, 1, "Language Quiz SET 2", 6},
                {R.id.btn_number, "Hausa", R.id.btn_set1, 0, "Number Quiz SET 1", 1}};
        // Each run logs in, sets the q1 subscription, then goes home button → sets → set button →
        // stage → begin.
        for (Object[] run : runs) {
            logIn((String) run[1]);
            // The first run is subscribed, so set 2 opens its stage. The second run is not, and
            // uses set 1, which opens without a subscription.
            Global.mSubscription_q1 = (Integer) run[3];
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            TestSupport.click(home, (Integer) run[0]);
            SetOptionActivity sets = (SetOptionActivity) TestSupport.start(TestSupport.next(home));
            // The sets screen shows a dialog while loading; the set buttons are clicked only after
            // it closes.
            waitLoaded();
            TestSupport.click(sets, (Integer) run[2]);
            StageActivity stage = (StageActivity) TestSupport.start(TestSupport.next(sets));
            assertEquals(run[4], text(stage, R.id.stageTitle));
            TestSupport.click(stage, R.id.btn_begin);

            Intent next = TestSupport.next(stage);
            int items = 0;
            // Each screen's second click fires the next intent, and the loop follows the chain
            // until it reaches CompleteActivity.
            while (!next.getComponent().getClassName().equals(CompleteActivity.class.getName())) {
                Activity screen = TestSupport.start(next);
                // Each screen must be the one mapped from its item's style.
                assertEquals(screenFor(quizOf(screen).quiz_style), screen.getClass());
                // items++ > 0 is false only for the first item, so exactly one answer is wrong,
                // e.g. six items give "5 of 6 correct".
                answer(screen, items++ > 0); // the first one wrong
                // answer has already clicked once to check, so this second click continues.
                TestSupport.click(screen, R.id.btn_status);
                next = TestSupport.next(screen);
            }
            assertEquals(run[5], items);
            Activity complete = TestSupport.start(next);
            // The complete screen's "SET 2" must end the stage title "Language Quiz SET 2".
            assertTrue(((String) run[4]).endsWith(text(complete, R.id.tv_title)));
            assertEquals((items - 1) + " of " + items + " correct", text(complete, R.id.tv_result));
            TestSupport.click(complete, R.id.btn_continue);
            assertEquals(SetOptionActivity.class.getName(), TestSupport.next(complete).getComponent().getClassName());
            // Resetting between runs gives the second run fresh Global state and a new context.
            context = TestSupport.reset();
        }
    }

    @Test
    public void flashcardSetFlipsEachCardThenCompletes() throws Exception {
        logIn("Yoruba");
        // The q3 flag is set for this flashcard run before set 1 is chosen.
        Global.mSubscription_q3 = 1;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.click(home, R.id.btn_flashcard);
        SetOptionActivity sets = (SetOptionActivity) TestSupport.start(TestSupport.next(home));
        waitLoaded();
        TestSupport.click(sets, R.id.btn_set1);
        StageActivity stage = (StageActivity) TestSupport.start(TestSupport.next(sets));
        TestSupport.click(stage, R.id.btn_begin);

        Intent next = TestSupport.next(stage);
        int cards = 0;
        // Cards follow one another until the chain leaves MemoryCardActivity.
        while (next.getComponent().getClassName().equals(MemoryCardActivity.class.getName())) {
            Activity card = TestSupport.start(next);
            MemoryCardItem item = (MemoryCardItem) next.getSerializableExtra("Memory_Card");
            assertEquals(item.title, text(card, R.id.tv_card));
            // Before the flip only the title shows and the image is hidden.
            assertEquals(View.INVISIBLE, card.findViewById(R.id.img_card).getVisibility());
            flip(card);
            // Each flip advances mStatus, so after the n-th card it is n + 1, e.g. 2 after the
            // first.
            assertEquals(++cards + 1, Global.mStatus);
            ImageView image = card.findViewById(R.id.img_card);
            assertEquals(View.VISIBLE, image.getVisibility());
            assertNotNull(image.getDrawable());
            assertEquals(View.VISIBLE, card.findViewById(R.id.tv_text).getVisibility());
            assertEquals(item.text, text(card, R.id.tv_text));
            TestSupport.click(card, R.id.btn_status);
            next = TestSupport.next(card);
        }
        // Set 1 of the flashcards holds 6 cards, which the result text repeats.
        assertEquals(6, cards);
        Activity complete = TestSupport.start(next);
        assertEquals("SET 1", text(complete, R.id.tv_title));
        assertEquals("You went through 6 flashcards", text(complete, R.id.tv_result));
        TestSupport.click(complete, R.id.btn_back);
        assertEquals(SetOptionActivity.class.getName(), TestSupport.next(complete).getComponent().getClassName());
    }

    // ---- 1. choose a set ----

    @Test
    public void eachKindLoadsThePickedLanguagesContent() throws Exception {
        // The server's own data file gives the expected titles. The path is relative to the test's
        // working directory.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"));
        // {quizType, language, data kind}
        Object[][] kinds = {{1, "Yoruba", "quiz"}, {4, "Hausa", "number_quiz"}, {3, "Igbo", "memory_cards"}};
        for (Object[] kind : kinds) {
            logIn((String) kind[1]);
            Global.quizType = (Integer) kind[0];
            Robolectric.buildActivity(SetOptionActivity.class).setup();
            waitLoaded();
            // The data is keyed by kind, then by the language id from Global.mLanguages, e.g. the
            // id stored for "yoruba".
            JSONArray items = data.getJSONObject((String) kind[2]).getJSONArray(Global.mLanguages.get(((String) kind[1]).toLowerCase()));
            List<String> expected = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Quiz items keep their title inside "info", while memory cards keep it at the top
                // level.
                expected.add(item.has("info") ? item.getJSONObject("info").getString("title") : item.getString("title"));
            }
            List<String> loaded = new ArrayList<>();
            // Titles are read from both global lists so the same check serves quiz and card kinds.
            // Both sides are sorted because load order is not compared.
            for (QuizItem q : Global.allQuizzes) loaded.add(q.title);
            for (MemoryCardItem c : Global.allMemoryCards) loaded.add(c.title);
            Collections.sort(expected);
            Collections.sort(loaded);
            assertEquals(kind[1] + " " + kind[2], expected, loaded);
        }
    }

    @Test
    public void aStaleTokenClearsTheSessionAndReturnsToLanguages() throws Exception {
        logIn("Yoruba");
        // A token the server does not know makes the load fail, and the app then clears the
        // session.
        Global.mToken = "stale";
        Global.quizType = 1;
        SetOptionActivity sets = Robolectric.buildActivity(SetOptionActivity.class).setup().get();
        // The refusal arrives asynchronously, so this polls until the screen finishes.
        TestSupport.waitFor(sets::isFinishing);
        assertEquals(LanguageActivity.class.getName(), TestSupport.next(sets).getComponent().getClassName());
        assertEquals("", Global.mEmail);
        assertTrue(Global.mLanguages.isEmpty());
        assertFalse(context.getSharedPreferences("KABIMBA", 0).contains("mEmail"));
    }

    @Test
    public void unsubscribedSet2OpensSubscriptionsForItsTypeAndSet1OpensTheStage() throws Exception {
        logIn("Hausa");
        // Each quizType maps to its own fromIndex: 1 → 1, 4 → 2 and 3 → 3.
        int[][] types = {{1, 1}, {4, 2}, {3, 3}}; // quizType, fromIndex
        for (int[] type : types) {
            Global.quizType = type[0];
            SetOptionActivity sets = Robolectric.buildActivity(SetOptionActivity.class).setup().get();
            waitLoaded();
            TestSupport.click(sets, R.id.btn_set2);
            Intent intent = TestSupport.next(sets);
            assertEquals(SubscriptionActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(2, intent.getIntExtra("fromWhere", 0));
            assertEquals(type[1], intent.getIntExtra("fromIndex", 0));
            // The sets screen stays open under the subscription screen, and set 1 still opens the
            // stage with CURRENT_STAGE 0.
            assertFalse(sets.isFinishing());
            TestSupport.click(sets, R.id.btn_set1);
            assertEquals(StageActivity.class.getName(), TestSupport.next(sets).getComponent().getClassName());
            assertEquals(0, Global.CURRENT_STAGE);
        }
    }

    // ---- 2. stage ----

    @Test
    public void stagesSplitIntoFourSetsTheLastTakingTheRemainder() {
        // With 11 items, each of sets 0–2 gets 11 / 4 = 2 (q0–q1, q2–q3, q4–q5) and the last takes
        // the rest, q6–q10, which is 5 items. Begin sends the first item of the set to its screen
        // and leaves the others in quizArray.
        Global.quizType = 1;
        int[] firsts = {0, 2, 4, 6};
        for (int stage = 0; stage < 4; stage++) {
            // The list is refilled on every pass so that each stage starts from the same 11 items.
            fillQuizzes(11);
            Global.CURRENT_STAGE = stage;
            StageActivity activity = Robolectric.buildActivity(StageActivity.class).setup().get();
            TestSupport.click(activity, R.id.btn_begin);
            assertEquals("q" + firsts[stage], ((QuizItem) TestSupport.next(activity).getSerializableExtra("Quiz")).title);
            assertEquals(stage < 3 ? 2 : 5, Global.mTotal);
            List<String> rest = new ArrayList<>();
            for (QuizItem q : Global.quizArray) rest.add(q.title);
            assertEquals(stage < 3 ? Arrays.asList("q" + (firsts[stage] + 1)) : Arrays.asList("q7", "q8", "q9", "q10"), rest);
        }
    }

    @Test
    public void theFirstItemsStyleChoosesItsScreenAndAnEmptySetStays() {
        Global.quizType = 1;
        for (int style = 0; style <= 4; style++) {
            Global.allQuizzes.clear();
            Global.allQuizzes.add(quiz(style, "only"));
            Global.CURRENT_STAGE = 3; // one item: sets 1-3 are empty, the last takes it
            StageActivity activity = Robolectric.buildActivity(StageActivity.class).setup().get();
            TestSupport.click(activity, R.id.btn_begin);
            assertEquals(screenFor(style).getName(), TestSupport.next(activity).getComponent().getClassName());
        }
        // With one item, set 1 is empty, so begin starts nothing and the stage stays open.
        Global.CURRENT_STAGE = 0;
        StageActivity empty = Robolectric.buildActivity(StageActivity.class).setup().get();
        TestSupport.click(empty, R.id.btn_begin);
        assertNull(TestSupport.next(empty));
        assertFalse(empty.isFinishing());
    }

    // ---- 3. quiz screens ----

    @Test
    public void eachScreenGradesRefusesAnEmptyCheckAndContinuesByStyle() throws Exception {
        Global.quizType = 1;
        for (int style = 0; style <= 4; style++) {
            // Maps 0→1, 1→2, 2→3, 3→0 and 4→4, so every screen except style 4 continues to a
            // different screen.
            int nextStyle = style == 4 ? 4 : (style + 1) % 4;
            QuizItem next = quiz(nextStyle, "next");
            Global.quizArray.clear();
            Global.quizArray.add(next);
            // The counters are set as for the first of two items.
            Global.mStatus = 1;
            Global.mCorrect = 0;
            Global.mTotal = 2;
            Activity screen = open(style);
            // Style 1 is left out because a check with no word placed is graded rather than
            // refused, as tested below.
            if (style != 1) {
                TestSupport.click(screen, R.id.btn_status);
                assertEquals("Please Select an Option", ShadowToast.getTextOfLatestToast());
                assertEquals(1, Global.mStatus);
            }
            answer(screen, true);
            // A right answer raises mCorrect to 1 and mStatus to 2.
            assertEquals(1, Global.mCorrect);
            assertEquals(2, Global.mStatus);
            assertEquals(context.getString(R.string.correct_description), text(screen, R.id.tv_notification));
            TestSupport.click(screen, R.id.btn_status);
            Intent intent = TestSupport.next(screen);
            assertEquals("style " + style, screenFor(nextStyle).getName(), intent.getComponent().getClassName());
            assertEquals("next", ((QuizItem) intent.getSerializableExtra("Quiz")).title);
            // Continuing takes the next item out of quizArray, leaving it empty.
            assertTrue(Global.quizArray.isEmpty());

            // the last item, answered wrong (word order: checked with no word placed, not refused)
            screen = open(style);
            // A wrong answer shows no toast, only the notification text, so the toast count stays
            // the same.
            int toasts = ShadowToast.shownToastCount();
            if (style == 1) TestSupport.click(screen, R.id.btn_status); else answer(screen, false);
            assertEquals(toasts, ShadowToast.shownToastCount());
            assertEquals(1, Global.mCorrect);
            assertEquals(context.getString(R.string.wrong_description), text(screen, R.id.tv_notification));
            TestSupport.click(screen, R.id.btn_status);
            // With quizArray empty, continuing leads to CompleteActivity.
            assertEquals(CompleteActivity.class.getName(), TestSupport.next(screen).getComponent().getClassName());
        }
    }

    @Test
    public void unsubscribedUsersGoToSubscriptionsAfterFiveAnswersOnGatedScreens() throws Exception {
        // {quizType, screen, fromIndex}
        Object[][] gates = {{1, ImageOptionActivity.class, 1}, {4, NumberCardActivity.class, 2},
                {3, MemoryCardActivity.class, 3}};
        for (Object[] gate : gates) {
            Global.quizType = (Integer) gate[0];
            // After the 4th item the next screen is the same kind. After the 5th an unsubscribed
            // user is sent to subscriptions with fromWhere 2 and the type's fromIndex.
            for (int answered = 4; answered <= 5; answered++) {
                Global.quizArray.clear();
                // The gated number screen uses style 4, the image screen style 0.
                Global.quizArray.add(quiz(gate[1] == ImageOptionActivity.class ? 0 : 4, "next"));
                Global.memoryCardArray.clear();
                Global.memoryCardArray.add(card());
                Global.mStatus = answered; // this is the answered-th item
                // Both extras are given so the one intent builder serves all three screens.
                Activity screen = TestSupport.start(new Intent(context, (Class<?>) gate[1]).putExtra("Memory_Card", card())
                        .putExtra("Quiz", quiz(gate[1] == ImageOptionActivity.class ? 0 : 4, "this")));
                if (gate[1] == MemoryCardActivity.class) flip(screen); else answer(screen, true);
                TestSupport.click(screen, R.id.btn_status);
                Intent next = TestSupport.next(screen);
                if (answered == 4) {
                    assertEquals(((Class<?>) gate[1]).getName(), next.getComponent().getClassName());
                    continue;
                }
                assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(2, next.getIntExtra("fromWhere", 0));
                assertEquals(gate[2], next.getIntExtra("fromIndex", 0));
                // The screen stays open under the subscription screen.
                assertFalse(screen.isFinishing());
            }
        }
    }

    @Test
    public void optionsWithTheSameTextKeepTheRightOneThroughTheShuffle() throws Exception {
        JSONArray options = new JSONArray();
        // All three options share the empty text and differ only by image. The correct index "2"
        // points at picture3, since i runs from 1 to 3.
        for (int i = 1; i <= 3; i++) options.put(new JSONObject().put("text", "").put("image_url", "uploads/images/picture" + i + ".png"));
        JSONObject item = new JSONObject().put("option", options).put("info", new JSONObject().put("title", "t")
                .put("quiz_style", 0).put("correct_answer", "2").put("audio_url", ""));
        // Twenty builds give the shuffle many orders. correct_answer must follow the right option
        // every time, and its image_url comes back prefixed with RES_URL.
        for (int run = 0; run < 20; run++) {
            QuizItem quiz = new QuizItem(item);
            assertEquals(Constants.RES_URL + "uploads/images/picture3.png",
                    quiz.optionArray.get(Integer.parseInt(quiz.correct_answer)).image_url);
        }
    }

    @Test
    public void aMissingSoundAssetReleasesItsPlayerOnCardsAndNumberOptions() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is collected for the check below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        String missing = Constants.RES_URL + "uploads/audio/missing.wav";
        MemoryCardItem card = card();
        card.audio_url = missing;
        // Flipping the card and tapping the first number option each try to play the missing file.
        flip(TestSupport.start(new Intent(context, MemoryCardActivity.class).putExtra("Memory_Card", card)));
        QuizItem quiz = quiz(4, "this");
        quiz.optionArray.get(0).audio_url = missing;
        Activity numbers = TestSupport.start(new Intent(context, NumberCardActivity.class).putExtra("Quiz", quiz));
        tap(numbers.findViewById(R.id.list_options), 0);
        assertFalse(players.isEmpty());
        for (ShadowMediaPlayer player : players) {
            // A released player is in END, which passes; a player left IDLE or in ERROR fails.
            assertTrue(player.getState() != ShadowMediaPlayer.State.IDLE && player.getState() != ShadowMediaPlayer.State.ERROR);
        }
    }

    // ---- helpers ----

    /** Registers a fresh account on the server and keeps its session as login does. */
    private static void logIn(String language) throws Exception {
        // Called on every login, so start runs even when the server is already up.
        StubServer.start();
        TestSupport.register();
        Global.mLanguage = language;
    }

    private static void waitLoaded() throws InterruptedException {
        // Needs a dialog to have been shown; the latest one is taken as the loading dialog.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private Activity open(int style) throws Exception {
        return TestSupport.start(new Intent(context, screenFor(style)).putExtra("Quiz", quiz(style, "this")));
    }

    private static Class<?> screenFor(int style) {
        // Style 4 and any value outside 0–3 map to NumberCardActivity.
        return style >= 0 && style < 4 ? SCREENS.get(style) : NumberCardActivity.class;
    }

    private static QuizItem quizOf(Activity screen) {
        return (QuizItem) screen.getIntent().getSerializableExtra("Quiz");
    }

    /** Picks the right or a wrong answer on a quiz screen (word order: places words in order or reversed). */
    private static void answer(Activity screen, boolean right) {
        QuizItem quiz = quizOf(screen);
        // The image screen shows a grid; every other screen shows a list.
        AbsListView list = screen.findViewById(screen instanceof ImageOptionActivity ? R.id.grid_options : R.id.list_options);
        if (quiz.quiz_style == 1) {
            // Word order taps the option matching each word, using each index once. For "a,b,c"
            // over options c, a, b that is 1, 2, 0; reversed it taps 2, 1, 0, which is wrong.
            List<String> words = new ArrayList<>(Arrays.asList(quiz.correct_answer.split(",")));
            if (!right) Collections.reverse(words);
            List<Integer> used = new ArrayList<>();
            for (String word : words) {
                for (int i = 0; i < quiz.optionArray.size(); i++) {
                    if (!used.contains(i) && quiz.optionArray.get(i).text.equals(word)) {
                        used.add(i);
                        tap(list, i);
                        break;
                    }
                }
            }
        } else {
            int correct = Integer.parseInt(quiz.correct_answer);
            // A wrong pick is the next index modulo the option count, e.g. correct 1 of 3 gives 2.
            tap(list, right ? correct : (correct + 1) % quiz.optionArray.size());
        }
        // This first click checks the answer; callers click again to continue.
        TestSupport.click(screen, R.id.btn_status);
    }

    private static void tap(AbsListView list, int pos) {
        // Idling first runs pending main-thread work so the adapter is in place before a view is
        // taken from it.
        shadowOf(Looper.getMainLooper()).idle();
        // The item view is built from the adapter, and its position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /** Flips a flashcard and lets the flip animation run to its end. */
    private static void flip(Activity card) {
        TestSupport.click(card, R.id.btn_status);
        // One second of looper time lets the flip animation finish before anything is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A quiz item as QuizItem holds it: options "c", "a", "b"; word order "a,b,c", else index 1 ("a"). */
    private static QuizItem quiz(int style, String title) {
        QuizItem quiz = new QuizItem();
        quiz.title = title;
        quiz.quiz_style = style;
        // Style 1 answers with the word list. Other styles answer with index "1", which is option
        // "a".
        quiz.correct_answer = style == 1 ? "a,b,c" : "1";
        for (String text : new String[] {"c", "a", "b"}) {
            OptionItem option = new OptionItem();
            option.text = text;
            quiz.optionArray.add(option);
        }
        return quiz;
    }

    private static void fillQuizzes(int count) {
        Global.allQuizzes.clear();
        // Styles cycle 0–3 by index, so q0 is style 0, q1 style 1, and so on.
        for (int i = 0; i < count; i++) Global.allQuizzes.add(quiz(i % 4, "q" + i));
    }

    private static MemoryCardItem card() {
        MemoryCardItem card = new MemoryCardItem();
        card.title = "omi";
        card.text = "water";
        // The URL is full, RES_URL included, the same form QuizItem gives option images after
        // parsing.
        card.image_url = Constants.RES_URL + "uploads/images/picture1.png";
        return card;
    }
}
