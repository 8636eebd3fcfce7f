/*
 * Checks DailyQuestion parsing and the question picking shared by QuestionDatabase and the
 * NotificationScheduler singleton: the answer letter against shuffled options, the hint used for a
 * blank note, leaving out used ids until every id is used, and the order that next and previous
 * give.
 */
package com.syranor.nhanhnhuchop.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syranor.nhanhnhuchop.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class QuizRulesTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static String rightOption(DailyQuestion q) {
        // Slot 0 is null, so answerIndex 1 to 4 maps to options A to D, and an answerIndex of 0
        // gives null.
        return new String[]{null, q.getOptionA(), q.getOptionB(), q.getOptionC(), q.getOptionD()}[q.answerIndex];
    }

    @Test
    public void answerLetterIsParsedAndFollowsTheShuffle() {
        String[] letters = {"a", "b", " c ", "d"};
        // Options are shuffled at random, so 30 rounds per letter check that answerIndex follows
        // the right text. Letters in lower case or padded with spaces still parse, and a plus in
        // the note becomes a space.
        for (int round = 0; round < 30; round++) {
            for (int i = 0; i < 4; i++) {
                DailyQuestion q = new DailyQuestion(1, "Hỏi", "A", "B", "C", "D", letters[i], "Ghi+chú", "", 0);
                assertEquals("ABCD".substring(i, i + 1), rightOption(q));
                assertEquals("Ghi chú", q.note);
            }
        }
        // A letter outside a to d gives answerIndex 0.
        assertEquals(0, new DailyQuestion(1, "Hỏi", "A", "B", "C", "D", "x", "n", "", 0).answerIndex);
    }

    @Test
    public void emptyNoteTakesAHint() {
        Set<String> notes = new HashSet<>();
        // A blank note is replaced by a random hint; all 100 draws must come from the list, and
        // one given entry must appear among them.
        for (int i = 0; i < 100; i++) {
            notes.add(new DailyQuestion(1, "Hỏi", "A", "B", "C", "D", "a", " ", "", 0).note);
        }
        List<String> hints = Arrays.asList("Chinh xác!", "", "Tuyệt vời!", "\bChuẩn không cần chỉnh!", "Quá nhanh! Quá nguy hiểm!");
        assertTrue(hints.containsAll(notes));
        assertTrue(notes.contains("Tuyệt vời!"));
    }

    private List<Integer> allIds() {
        // Reads every id straight from the question table, so the scheduler's used-id filter plays
        // no part.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("thumb9.dat").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<Integer> ids = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT id FROM tbl_questions", null)) {
            while (c.moveToNext()) ids.add(c.getInt(0));
        }
        db.close();
        return ids;
    }

    @Test
    public void usedQuestionsAreLeftOutUntilAllAreUsed() {
        NotificationScheduler scheduler = NotificationScheduler.getInstance();
        List<Integer> ids = allIds();
        assertTrue(ids.size() >= 40);
        List<Integer> left = ids.subList(ids.size() - 5, ids.size());
        // Marks all but the last five ids as used, so a request for five must return exactly those
        // five.
        for (int id : ids.subList(0, ids.size() - 5)) scheduler.markUsed(id);

        Set<Integer> got = new HashSet<>();
        for (DailyQuestion q : new QuestionDatabase(RuntimeEnvironment.getApplication()).getRandomQuestions(5)) got.add(q.questionId);
        assertEquals(new HashSet<>(left), got);

        // With every id used, a request still yields five questions and the used-id list reads
        // empty.
        for (int id : left) scheduler.markUsed(id);
        assertEquals(5, new QuestionDatabase(RuntimeEnvironment.getApplication()).getRandomQuestions(5).size());
        assertEquals("", scheduler.joinUsedIds());
    }

    @Test
    public void previousBringsTheLostQuestionBackAndAnIdIsPutFirst() {
        NotificationScheduler scheduler = NotificationScheduler.getInstance();
        int id = allIds().get(3);
        // An id added before loading is served first; previous then steps back one, so next
        // returns the second question again.
        scheduler.addQuestionById(id);
        scheduler.loadQuestions(3);
        DailyQuestion first = scheduler.next();
        assertEquals(id, first.questionId);
        DailyQuestion second = scheduler.next();
        scheduler.previous();
        assertEquals(second.questionId, scheduler.next().questionId);
    }
}
