/*
 * Lazily created single instance that hands out questions in order from a growing list, loading 15
 * random ones from QuestionDatabase whenever the cursor runs past the end. It also keeps the set
 * of used question ids, read from AppPrefs once at creation and written back by markUsed or
 * saveUsedIds; QuestionDatabase reads that set to leave those ids out of its random queries.
 */
package com.syranor.nhanhnhuchop.quiz;

import android.text.TextUtils;

import com.syranor.nhanhnhuchop.MainApplication;
import com.syranor.nhanhnhuchop.data.AppPrefs;

import java.util.ArrayList;
import java.util.Set;

public class NotificationScheduler {
    private static NotificationScheduler instance;
    private Set<Integer> usedIds = AppPrefs.getMarkedQuestions();
    private ArrayList<DailyQuestion> questions;
    private QuestionDatabase database = new QuestionDatabase(MainApplication.getAppContext());
    private int cursor = 0;

    private NotificationScheduler() {
        questions = new ArrayList<>();
    }

    public static NotificationScheduler getInstance() {
        if (instance == null) {
            instance = new NotificationScheduler();
        }
        return instance;
    }

    public void loadQuestions(int count) {
        ArrayList<DailyQuestion> q = database.getRandomQuestions(count);
        questions.addAll(q);
    }

    public DailyQuestion next() {
        if (cursor >= questions.size()) {
            loadQuestions(15);
        }
        return questions.get(cursor++);
    }

    public void markUsed(int questionId){
        usedIds.add(questionId);
        saveUsedIds();
    }

    /**
     * Steps back one place so the following next() returns the same question again.
     */
    public void previous() {
        cursor--;
    }

    public void addQuestionById(int questionId) {
        DailyQuestion question = database.getQuestionById(questionId);
        if (question != null) {
            // Inserted at the cursor, so the following next() returns this question.
            questions.add(cursor, question);
        }
    }

    public DailyQuestion getDailyQuestion() {
        return questions.isEmpty() ? null : questions.get(questions.size() - 1);
    }

    public void saveUsedIds(){
        AppPrefs.setMarkedQuestions(usedIds);
    }

    public void clearUsedIds(){
        // Clears only the in-memory set; AppPrefs keeps the old ids until saveUsedIds or markUsed
        // runs.
        usedIds.clear();
    }

    public String joinUsedIds(){
        return TextUtils.join(",", usedIds);
    }
}
