/*
 * A reader layout element that hosts a quiz created by QuizManager from its element description.
 * It relays lifecycle, touch and action events to that quiz. loadElement posts the setup (create
 * quiz, build views, create adapter) to the handler, and onStart posts start and launch after it;
 * until the setup runs, the quiz is null and every call to it is skipped. Named actions arriving
 * through onItemClick2 are dispatched to quiz operations. The "elementQuizIdentifier" action
 * instead runs an ActionLoadTask, whose first result row sets the quiz number. restore and
 * persistVisibility restore and save the quiz text, because auto-save is always on.
 */
package app.reader.quiz;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.ralvavan.dp.reader.layoutelements.ActionLoadTask;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementLoadListener;
import com.ralvavan.dp.reader.layoutelements.quizz.elementquiz.ILEElementQuiz;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizElementDescription;

import actions.GenericAction;

import quiz.view.QuizManager;

import java.util.List;
import java.util.Map;

public class QuizLayoutElement extends LayoutElement<LEQuizElementDescription> implements AdapterView.OnItemClickListener, LayoutElementLoadListener<Map<String, String>> {
    /**
     * Null until the posted setup runs, and it stays null if QuizManager returns none.
     */
    private ILEElementQuiz quiz;

    /**
     * Null until an elementQuizIdentifier load returns a "number" entry.
     */
    private Integer quizNumber;

    private QuizEventWellListener eventWellListener;

    private String elementQuizId;

    /**
     * Set true only by the explicit save and load commands, never by autoSave or autoLoad. After
     * that, only the setters change them.
     */
    private boolean saveTouch;
    private boolean loadTouch;

    /** Auto-save of the answer on restore and hide; nothing turns it off. */
    final Settings settings = new Settings();

    static class Settings {
        boolean isAutoSaveEnabled() {
            return true;
        }
    }

    public QuizLayoutElement(Context context) {
        super(context);
        // Created in the constructor, so getEventWellListener returns a listener from construction
        // onward.
        createEventWell();
        saveTouch = false;
        loadTouch = false;
    }


    private void setupQuiz() {
        setBackgroundColor(getLayoutElementDescription().getBackgroundColor());
        // The quiz is created from the description's element type, with this element passed in as
        // its host.
        quiz = QuizManager.getInstance().createQuiz(getLayoutElementDescription().getElementType(), getContext(), this);
        elementQuizId = getLayoutElementDescription().getElementQuizId();
        ((Activity) this.getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (quiz != null) {
            quiz.buildViews();
        }
    }


    @Override
    public void onLoadFinished(final GenericAction action, final List<Map<String, String>> result) {
        // Only the first result row is read. Its "number" is parsed with Integer.valueOf, so "7"
        // becomes 7 and a non-numeric value throws NumberFormatException.
        if (action.getName().equals("elementQuizIdentifier") && result != null && result.size() > 0) {
            Map<String, String> resultObject = result.get(0);
            if (resultObject != null && resultObject.size() > 0 && resultObject.get("number") != null) {
                this.quizNumber = Integer.valueOf(resultObject.get("number"));
            }
        }
    }

    @Override
    public void restore() {
        super.restore();
        if (settings.isAutoSaveEnabled()) {
            if (quiz != null) {
                quiz.restoreText();
            }
        }
    }

    @Override
    protected boolean persistVisibility() {
        if (settings.isAutoSaveEnabled()) {
            if (quiz != null) {
                // The quiz state is saved before the base class persists visibility.
                quiz.saveState();
            }

        }
        return super.persistVisibility();
    }

    @Override
    public void onStart() {
        // The quiz is made by the setup that loadElement posts; the start is posted after it.
        handler.post(new Runnable() {
            public void run() {
                if (quiz != null) {
                    quiz.onStart();
                    quiz.launch();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (quiz != null) {
            quiz.onItemSelected(position);
        }

    }

    @Override
    public void setFactorScale(double factorScale) {
        super.setFactorScale(factorScale);

        if (quiz != null) {
            // The quiz receives the handler along with the scale factor.
            quiz.applyScale(handler, factorScale);
        }
    }

    /**
     * Action names that match no branch are ignored, and the whole dispatch is skipped while the
     * quiz is null.
     */
    public void handleQuizCommand(GenericAction genericAction) {
        if (quiz != null) {
            if (genericAction.getName().equals("save")) {
                saveTouch = true;
                quiz.saveState();
            } else if (genericAction.getName().equals("autoSave")) {
                quiz.saveState();
            } else if (genericAction.getName().equals("show")) {
                quiz.show();
            } else if (genericAction.getName().equals("reset")) {
                quiz.clearText();
            } else if (genericAction.getName().equals("load")) {
                loadTouch = true;
                quiz.restoreText();
            } else if (genericAction.getName().equals("autoLoad")) {
                quiz.restoreText();
            } else if (genericAction.getName().equals("stopEdition")) {
                quiz.lock();
            }
        }

    }

    /**
     * A text style on the description overrides the resource value; without one, the resource
     * value is returned unchanged.
     */
    public float resolveFloat(float fromResourceValue) {
        // Return layout element description text style size if it is not null
        TextStyle textStyle = getLayoutElementDescription().getTextStyle();
        if (textStyle != null && Float.valueOf(textStyle.getTextSize()) != null) {
            return getLayoutElementDescription().getTextStyle().getTextSize();
        }
        return fromResourceValue;
    }

    @Override
    public void onItemClick2(View view, GenericAction genericAction) {
        if (genericAction.getName().equals("check")) {
            if (quiz != null) {
                quiz.check();

                // The check result is displayed only when the view that was clicked is a
                // QuizActivityLayoutElement.
                if (view instanceof QuizActivityLayoutElement) {
                    quiz.displayCheckResult((QuizActivityLayoutElement) view);
                }
            }
        } else if (genericAction.getName().equals("getScore")) {
            if (quiz != null) {
                if (view instanceof QuizActivityLayoutElement) {
                    quiz.populateState((QuizActivityLayoutElement) view);
                }
            }
        }
        // Apart from "elementQuizIdentifier", every action, including "check" and "getScore", also
        // goes through handleQuizCommand, which has no branch for those two names.
        if (genericAction.getName().equals("elementQuizIdentifier")) {
            Runnable r = new Runnable() {
                public void run() {
                    // The loader is created on the handler thread. Its result comes back through
                    // onLoadFinished, because this element is registered as its listener.
                    ActionLoadTask loader = new ActionLoadTask(genericAction);
                    loader.setListener(QuizLayoutElement.this);
                    loader.execute();
                }
            };
            handler.post(r);
        } else {
            handleQuizCommand(genericAction);
        }
    }

    /**
     * Called by QuizEventWellListener when a single tap is confirmed or when a scroll view is
     * tapped.
     */
    public void checkAnswers() {
        if (quiz != null) {
            quiz.onElementTapped();
        }
    }

    public void onShow() {

    }

    public void onHide() {

    }

    public void onDetach() {

    }


    /**
     * set up and initialize the quiz
     */
    @Override
    public void loadElement() {
        // Setup runs later on the main thread, so quiz stays null until this runnable executes.
        // Every other method guards against that, and onStart posts after it.
        Runnable r = new Runnable() {
            public void run() {
                setupQuiz();

                if (quiz != null) {
                    quiz.createAdapter();
                }

            }
        };
        handler.post(r);
    }


    public void onDestroy() {

    }


    public String getElementQuizId() {
        return elementQuizId;
    }

    public void setElementQuizId(String elementQuizId) {
        this.elementQuizId = elementQuizId;
    }


    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return this.eventWellListener;
    }

    public ILEElementQuiz getLEElementQuiz() {
        return this.quiz;
    }


    public String getQuizNumberText() {
        // String concatenation turns an unset number into "null"; a number of 7 gives "7".
        return "" + quizNumber;
    }


    public void setLoadTouch(boolean loadTouch) {
        this.loadTouch = loadTouch;
    }

    public void setSaveTouch(boolean saveTouch) {
        this.saveTouch = saveTouch;
    }


    public void createEventWell() {
        this.eventWellListener = new QuizEventWellListener(this);
    }

    public boolean isLoadTouch() {
        return loadTouch;
    }

    public boolean isSaveTouch() {
        return saveTouch;
    }
}
