package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.os.Handler;

import app.reader.quiz.QuizActivityLayoutElement;

/**
 * The input of one quiz question (quiz.view.*), created by quiz.view.QuizManager and driven by its
 * QuizLayoutElement; the quiz container (QuizActivityLayoutElement) is handed in to collect checks and scores.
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

    void onSaveState(QuizActivityLayoutElement container);

    void clearText();

    void lock();

    void onItemSelected(int position);

    void applyScale(Handler programmatic, double scale);

    void onElementTapped();

    void populateState(QuizActivityLayoutElement container);

    /** Shows the right answer in the input. */
    void show();

    /** Compares the input with the right answers. */
    void check();

    /** Hands the result of the last check to the container. */
    void displayCheckResult(QuizActivityLayoutElement container);

    /** Called each time the element starts, after onStart. */
    void launch();
}
