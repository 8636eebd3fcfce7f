/*
 * Holds one quiz question with four answer options and the 1-based index of the correct one. The
 * constructor turns the stored answer letter into that index, URL-decodes the text, options and
 * note through AppUtils, and fills an empty note with a random entry from HINTS. It then shuffles
 * the options, and swapOptions moves answerIndex along with the correct option so the index keeps
 * pointing at it.
 */
package com.syranor.nhanhnhuchop.quiz;

import android.text.TextUtils;

import com.syranor.nhanhnhuchop.utils.AppUtils;

import java.util.Random;

public class DailyQuestion {
    public int questionId;
    public String text;
    private String[] options;
    public int answerIndex;
    public String note;
    public int difficulty;
    public String category;

    private static final String[] HINTS = {
            "Chinh xác!",
            "",
            "Tuyệt vời!",
            "\bChuẩn không cần chỉnh!",
            "Quá nhanh! Quá nguy hiểm!",
            "",
            ""
    };

    public String randomHint() {
        Random random = new Random();
        return HINTS[random.nextInt(HINTS.length)];
    }


    public DailyQuestion(int questionId, String text, String optionA, String optionB, String optionC, String optionD, String answerIndex, String note, String category, int difficulty) {
        this.options = new String[4];
        this.questionId = questionId;
        this.text = text;
        this.options[0] = optionA;
        this.options[1] = optionB;
        this.options[2] = optionC;
        this.options[3] = optionD;
        // Set before shuffleOptions runs, because swapOptions relies on answerIndex to follow the
        // correct option.
        this.answerIndex = parseAnswer(answerIndex);
        this.note = note;
        this.difficulty = difficulty;
        this.category = category;
        decodeFields();
        shuffleOptions();
    }

    private void decodeFields() {
        text = AppUtils.decodeUrlText(text);
        options[0] = AppUtils.decodeUrlText(options[0]);
        options[1] = AppUtils.decodeUrlText(options[1]);
        options[2] = AppUtils.decodeUrlText(options[2]);
        options[3] = AppUtils.decodeUrlText(options[3]);
        note = AppUtils.decodeUrlText(note).trim();
        if (TextUtils.isEmpty(note)) {
            note = randomHint();
        }
    }


    /**
     * Maps the trimmed letters a to d to 1 to 4; any other value, uppercase letters included,
     * gives 0, which no swap ever matches, so such a question keeps answerIndex 0.
     */
    int parseAnswer(String answer) {
        switch (answer.trim()) {
            case "a":
                return 1;
            case "b":
                return 2;
            case "c":
                return 3;
            case "d":
                return 4;
            default:
                return 0;
        }
    }

    public void shuffleOptions() {
        Random random = new Random();
        // Each of the four positions is swapped with a random position, possibly itself, in which
        // case swapOptions changes nothing.
        for (int i = 0; i < 4; i++) {
            swapOptions(i, random.nextInt(4));
        }
    }

    void swapOptions(int a, int b) {
        String temp = options[a];
        options[a] = options[b];
        options[b] = temp;
        // answerIndex is 1-based, so compare against the shifted positions
        a++;
        b++;
        // Example: with the answer at position 2, swapOptions(1, 3) gives a=2 and b=4, so
        // answerIndex becomes 4, where the correct option now sits.
        if (a == answerIndex) {
            answerIndex = b;
        } else if (b == answerIndex) {
            answerIndex = a;
        }
    }

    public String getOptionA() {
        return options[0];
    }

    public String getOptionB() {
        return options[1];
    }

    public String getOptionC() {
        return options[2];
    }

    public String getOptionD() {
        return options[3];
    }

    public String serialize() {
        return text + "" + options[0] + "" + options[1] + "" + options[2] + "" + options[3];
    }
}
