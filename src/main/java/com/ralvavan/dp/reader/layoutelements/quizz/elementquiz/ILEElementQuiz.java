package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.os.Handler;

import app.reader.quiz.QuizLayoutElement2;

/**
 * The input of one quiz question (quiz.view.*), created by quiz.view.QuizManager and driven by its
 * QuizLayoutElement; the quiz container (QuizLayoutElement2) is handed in to collect checks and scores.
 */
public interface ILEElementQuiz {
    void buildViews();

    void createAdapter();

    void onStart();

    void onResume();

    void onPause();

    void onDestroy();

    void restoreText();

    void saveState();

    void onSaveState(QuizLayoutElement2 container);

    void clearText();

    void lock();

    void onItemSelected(int position);

    void applyScale(Handler programmatic, double scale);

    void onElementTapped();

    void populateState(QuizLayoutElement2 container);

    /** Shows the right answer in the input. */
    void show();

    /** Compares the input with the right answers. */
    void check();

    /** Hands the result of the last check to the container. */
    void displayCheckResult(QuizLayoutElement2 container);

    /** Called each time the element starts, after onStart. */
    void launch();
}
