/*
 * Fills one LEQuizElementDescription step by step. loadQuiz sets the type, setQuizEntry adds
 * labelled entries with a correctness flag, and putQuizOption stores named text options. A second
 * loadQuiz is expected to clear the entries, options and max score.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An element quiz as the quiz parser fills it: all choices are offered, the right ones are the
 * answer, and loading another type drops what was set before.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizElementDescriptionTest {

    @Test
    public void choicesOptionsAndReload() {
        LEQuizElementDescription quiz = new LEQuizElementDescription();
        quiz.loadQuiz("multichoice");
        // Entries keep insertion order: getQuizAnswers lists all three texts, while getQuizChoices
        // keeps only those flagged true.
        quiz.setQuizEntry("a", "Paris", true);
        quiz.setQuizEntry("b", "Lyon", false);
        quiz.setQuizEntry("c", "Nice", true);
        quiz.putQuizOption("defaultText", "Pick one");
        // The score option is given as the string "3" and read back as a max score of 3.0.
        quiz.putQuizOption("score", "3");

        assertEquals("multichoice", quiz.getElementType());
        assertEquals(Arrays.asList("Paris", "Lyon", "Nice"), quiz.getQuizAnswers());
        assertEquals(Arrays.asList("Paris", "Nice"), quiz.getQuizChoices());
        assertEquals("Pick one", quiz.getQuizHint());
        assertEquals(3.0, quiz.getQuizDescription().getMaxScore(), 0.0);
        // An entry flagged false is expected to carry a weight of 0.
        assertEquals(0.0, quiz.getQuizWeights().get("Lyon"), 0.0);
        assertTrue(quiz.hasQuizOption("score"));

        quiz.loadQuiz("textChoice");
        assertTrue(quiz.getQuizAnswers().isEmpty());
        assertFalse(quiz.hasQuizOption("score"));
        // Reloading also resets the max score that came from the score option.
        assertEquals(0.0, quiz.getQuizDescription().getMaxScore(), 0.0);
    }
}
