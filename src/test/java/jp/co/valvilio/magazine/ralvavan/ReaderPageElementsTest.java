package jp.co.valvilio.magazine.ralvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.image.LEImageFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.imagecomparator.ImageComparatorElement;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionElement;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollectionFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupActivity;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebViewFullScreenActivity;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.utils.ActivityExtraReference;

import actions.QuizCheckboxAction;
import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.util.SettingManager;

/** The layout elements of a page in the reader that ReaderLauncher.startReader opens: started by the reader, acting on taps. */
@RunWith(RobolectricTestRunner.class)
public class ReaderPageElementsTest {

    private static String article(String id, String... pages) {
        StringBuilder xml = new StringBuilder("<article id=\"" + id + "\" title=\"" + id + "\"><layouts><layout id=\"landscape\">");
        for (int p = 0; p < pages.length; p++) {
            xml.append("<page index=\"").append(p).append("\" id=\"").append(id).append("p").append(p)
                    .append("\" width=\"1024\" height=\"768\">").append(pages[p]).append("</page>");
        }
        return xml.append("</layout></layouts></article>").toString();
    }

    /** An image at (x, 150), 64 units square (20 px: the 1024 x 768 page is fitted to the 320 x 470 window, 320 x 240 at y 115), above the thumbnail strip of the opened reader (from 293). */
    private static String image(String id, int x, String attributes, String actions) {
        return "<image id=\"" + id + "\" x=\"" + x + "\" y=\"150\" width=\"64\" height=\"64\" " + attributes + ">"
                + (actions == null ? "" : "<actions>" + actions + "</actions>") + "</image>";
    }

    private static final String PLAIN = image("plain", 0, "fileName=\"b.png\"", null);

    private static final String GALLERY = "<imageCollection id=\"gallery\" x=\"0\" y=\"200\" width=\"200\" height=\"200\">"
            + "<slideshow imageDuration=\"1\" effect=\"fade\" transitionDuration=\"0.2\"/>"
            + "<image id=\"g1\" x=\"0\" y=\"0\" width=\"200\" height=\"200\" fileName=\"a.png\"/>"
            + "<image id=\"g2\" x=\"0\" y=\"0\" width=\"200\" height=\"200\" fileName=\"b.png\"/></imageCollection>";

    private static CustomReaderActivity open(String articles) throws Exception {
        ReaderOnIssueFolder issue = new ReaderOnIssueFolder();
        issue.content(articles, "a.png", "b.png");
        CustomReaderActivity reader = ReaderOnIssueFolder.open(issue.launch(null)).get();
        ReaderOnIssueFolder.settle(reader);
        return reader;
    }

    private static View element(CustomReaderActivity reader, String id) {
        return reader.getReaderView().getCurrentLayoutContainer().getChildrenCollection().get(id);
    }

    private static void touch(CustomReaderActivity reader, View element) {
        OnServer.tapOnly(reader, element);
    }

    /** Two taps on the element, a double tap's time apart, and what they start. */
    private static void doubleTap(CustomReaderActivity reader, View element) {
        touch(reader, element);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
        touch(reader, element);
        ReaderOnIssueFolder.settle(reader);
    }

    private static void tap(CustomReaderActivity reader, String id) {
        touch(reader, element(reader, id));
        ReaderOnIssueFolder.settle(reader);
    }

    private static String position(CustomReaderActivity reader) {
        return reader.getReaderView().getCurrentArticleIndex() + "/" + reader.getReaderView().getCurrentPageIndex();
    }

    @Test
    public void theSlideshowOfTheOpenedPageAdvances() throws Exception {
        CustomReaderActivity reader = open(article("a0", GALLERY));
        ImagesCollectionElement gallery = (ImagesCollectionElement) element(reader, "gallery");
        int shown = gallery.getContentIndex();

        ReaderOnIssueFolder.settle(reader, () -> assertNotEquals(shown, gallery.getContentIndex()));
    }

    @Test
    public void theImageComparatorShowsItsImages() throws Exception {
        CustomReaderActivity reader = open(article("a0", "<imageComparator id=\"compare\" x=\"0\" y=\"200\" width=\"200\" height=\"200\">"
                + "<comparatorBefore><image id=\"before\" x=\"0\" y=\"0\" width=\"200\" height=\"200\"><fileSource path=\"a.png\"/></image></comparatorBefore>"
                + "<comparatorAfter><image id=\"after\" x=\"0\" y=\"0\" width=\"200\" height=\"200\"><fileSource path=\"b.png\"/></image></comparatorAfter>"
                + "</imageComparator>"));
        ImageComparatorElement comparator = (ImageComparatorElement) element(reader, "compare");

        assertNotNull(((ImageView) comparator.getChildAt(0)).getDrawable());
    }

    /** A page with a physics world (gravity 10, with the given further attributes) and a crate falling in it. */
    private static String crateWorld(String worldAttributes) {
        return article("a0", "<physicsLight id=\"world\" x=\"0\" y=\"150\" width=\"300\" height=\"300\" gravity=\"10\"" + worldAttributes + ">"
                + "<body name=\"crate\" enable=\"1\" fixedRotation=\"1\"><objectReference id=\"crate\"/>"
                + "<shapeDef typeId=\"local.shapeSimpleDef\" typeShape=\"2\" density=\"1\" elasticity=\"0\" friction=\"1\"/></body>"
                + "</physicsLight>" + image("crate", 100, "fileName=\"a.png\"", null));
    }

    @Test
    public void thePhysicsOfTheOpenedPageSteps() throws Exception {
        CustomReaderActivity reader = open(crateWorld(""));
        View crate = element(reader, "crate");
        double top = ((com.ralvavan.dp.reader.layoutelements.LayoutElement<?>) crate).getBounds().origin.y;

        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ReaderOnIssueFolder.settle(reader);
        }

        assertNotEquals(top, ((com.ralvavan.dp.reader.layoutelements.LayoutElement<?>) crate).getBounds().origin.y, 1);
    }

    @Test
    public void aTiltedPhysicsWorldFallsTowardTheScreensBottomInReverseLandscape() throws Exception {
        // a phone with an accelerometer, turned the other way round in landscape (its left side up: it reads x = -9.8)
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        CustomReaderActivity reader = open(crateWorld(" accelerometer=\"1\""));
        LayoutElement<?> crate = (LayoutElement<?>) element(reader, "crate");
        double top = crate.getBounds().origin.y;

        for (int i = 0; i < 10; i++) {
            shadowOf((SensorManager) reader.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {-9.8f, 0, 0}).build());
            Thread.sleep(50);
            ReaderOnIssueFolder.settle(reader);
        }

        assertTrue(top + " -> " + crate.getBounds().origin.y, crate.getBounds().origin.y > top + 1);
    }

    /** A text question (answer "Paris", score 1) in a quiz of three tries with its attempt box, its outcomes opening a "right" or "wrong" popup, and its submit button. */
    private static final String QUIZ = "<elementQuizz id=\"city\" x=\"100\" y=\"150\" width=\"200\" height=\"40\" backgroundColor=\"#ffffff\">"
            + "<elementType typeId=\"textChoice\"/><question>The capital of France?</question><textChoice answer=\"Paris\" score=\"1\"/></elementQuizz>"
            + "<label id=\"tries\" x=\"300\" y=\"150\" width=\"100\" height=\"30\"><span>-</span></label>"
            + "<quizz id=\"quiz\" x=\"600\" y=\"200\" width=\"64\" height=\"64\" maxAttempt=\"3\" maxScore=\"1\" passScore=\"1\">"
            + "<elementsList><element><frame><objectReference id=\"city\"/></frame></element></elementsList>"
            + "<attemptBoxesList><objectReference id=\"tries\"/></attemptBoxesList>"
            + "<successActions><action name=\"805\" popupType=\"1\"><parameter name=\"content\"><richText id=\"right\" x=\"0\" y=\"0\" width=\"400\" height=\"300\"><span>Right</span></richText></parameter></action></successActions>"
            + "<badTryActions><action name=\"805\" popupType=\"1\"><parameter name=\"content\"><richText id=\"wrong\" x=\"0\" y=\"0\" width=\"400\" height=\"300\"><span>Wrong</span></richText></parameter></action></badTryActions>"
            + "</quizz>" + image("submit", 0, "fileName=\"a.png\" isButton=\"1\"", "<action name=\"submit\" targetId=\"quiz\"/>");

    private static String popupShown(CustomReaderActivity reader) {
        assertEquals(LEPopupActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        return ((LayoutElementDescription) ActivityExtraReference.getInstance().getExtras(LEPopupActivity.class)[1]).getId();
    }

    /** Whether the attempt box shows this count (its text comes through a task off the main thread: waits a second for it). */
    private static boolean triesShown(CustomReaderActivity reader, String tries) throws InterruptedException {
        WebView box = (WebView) ((ViewGroup) element(reader, "tries")).getChildAt(0);
        for (int i = 0; i < 50 && !shadowOf(box).getLastLoadDataWithBaseURL().data.contains(">" + tries + "<"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(box).getLastLoadDataWithBaseURL().data.contains(">" + tries + "<");
    }

    @Test
    public void theQuizOfATextQuestionGivesItsPopupsAndCountsItsTries() throws Exception {
        CustomReaderActivity reader = open(article("a0", QUIZ));
        EditText answer = (EditText) ((ViewGroup) element(reader, "city")).getChildAt(0);
        assertTrue(triesShown(reader, "3"));

        String[][] tries = {{"Lyon", "wrong", "2"}, {"", "wrong", "1"}, {"Paris", "right", "0"}};
        for (String[] attempt : tries) {
            tap(reader, "city");
            assertTrue("focus", answer.isFocused());
            answer.setText(attempt[0]);
            tap(reader, "submit");
            assertEquals(attempt[0], attempt[1], popupShown(reader));
            assertTrue(attempt[0], triesShown(reader, attempt[2]));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp-xhdpi") // a phone: the 1024 x 768 page is fitted to 720 px, 0.70 px a unit
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTextQuestionsTypedAnswerIsDrawnInItsFieldOnAPhone() throws Exception {
        // QUIZ's field at 300 x 60 units, drawn about 211 x 42 px
        CustomReaderActivity reader = open(article("a0", QUIZ.replace("width=\"200\" height=\"40\"", "width=\"300\" height=\"60\"")));
        View field = element(reader, "city");
        press(reader, "city");
        // the answer typed as the keyboard types it, into the field that the tap focused
        ((EditText) ((ViewGroup) field).getChildAt(0)).onCreateInputConnection(new EditorInfo()).commitText("Paris", 1);
        ReaderOnIssueFolder.settle(reader);

        int columns = darkColumns(reader, field);
        assertTrue(columns + " columns", columns > 20);
    }

    /** The field's columns that show dark pixels (its text's colour, black): a word's width, not a cursor's. */
    private static int darkColumns(CustomReaderActivity reader, View field) {
        Bitmap drawn = ReaderOnIssueFolder.drawn(reader);
        int[] at = new int[2];
        field.getLocationInWindow(at);
        int columns = 0;
        for (int x = at[0]; x < at[0] + field.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + field.getHeight(); y++) {
                if (Color.luminance(drawn.getPixel(x, y)) < 0.5f) {
                    columns++;
                    break;
                }
            }
        }
        return columns;
    }

    /** The reader opened on the issue of this id (its own folder) with QUIZ's page, the quiz showing these tries. */
    private static ActivityController<CustomReaderActivity> quizOf(String issueId, String tries) throws Exception {
        ReaderOnIssueFolder issue = new ReaderOnIssueFolder(issueId);
        issue.content(article("a0", QUIZ), "a.png", "b.png");
        ActivityController<CustomReaderActivity> reader = ReaderOnIssueFolder.open(issue.launch(null));
        ReaderOnIssueFolder.settle(reader.get());
        assertTrue(issueId, triesShown(reader.get(), tries));
        return reader;
    }

    /** A wrong answer typed into QUIZ's question and submitted, and the tries then shown. */
    private static void answerWrong(CustomReaderActivity reader, String triesLeft) throws Exception {
        press(reader, "city");
        ((EditText) ((ViewGroup) element(reader, "city")).getChildAt(0)).setText("Lyon");
        press(reader, "submit");
        assertEquals("wrong", popupShown(reader));
        assertTrue(triesShown(reader, triesLeft));
    }

    @Test
    public void aSecondIssuesQuizOpenedAfterTheFirstsHasItsOwnTriesAndKeepsThem() throws Exception {
        ActivityController<CustomReaderActivity> first = quizOf("issue1", "3");
        answerWrong(first.get(), "2");
        first.pause().stop().destroy();

        ActivityController<CustomReaderActivity> second = quizOf("issue2", "3");
        answerWrong(second.get(), "2");
        second.pause().stop().destroy();

        quizOf("issue2", "2");
    }

    /** A checkboxes question (Paris and Lyon right, Rome, the last, wrong and scored 0) on three image boxes, in the quiz (tries, popups, submit button) of QUIZ. */
    private static final String CHECKBOXES = "<elementQuizz id=\"city\" x=\"260\" y=\"150\" width=\"10\" height=\"10\" backgroundColor=\"#ffffff\">"
            + "<elementType typeId=\"checkboxes\" oneAnswerOnly=\"0\"/><question>The cities of France?</question>"
            + "<checkbox value=\"Paris\" score=\"1\" isAnswer=\"1\"><objectReference id=\"paris\"/></checkbox>"
            + "<checkbox value=\"Lyon\" score=\"1\" isAnswer=\"1\"><objectReference id=\"lyon\"/></checkbox>"
            + "<checkbox value=\"Rome\" score=\"0\" isAnswer=\"0\"><objectReference id=\"rome\"/></checkbox>"
            + "<checkImage/><uncheckImage/><fileSource path=\"b.png\"/></elementQuizz>"
            + image("paris", 64, "", null) + image("lyon", 128, "", null) + image("rome", 192, "", null) + QUIZ.substring(QUIZ.indexOf("<label"));

    /** Whether the box shows the check image of the quiz action that its taps run (else it shows the uncheck image). */
    private static boolean checked(CustomReaderActivity reader, String id) {
        LEImage box = (LEImage) element(reader, id);
        QuizCheckboxAction action = (QuizCheckboxAction) box.getLayoutElementDescription().getAveActionsByType(AveActionDescription.TriggerType.Click).get(0);
        Bitmap shown = ((BitmapDrawable) box.getKenBurnsImageView().getDrawable()).getBitmap();
        assertTrue(id, shown == action.getCheckImage() || shown == action.getUncheckImage());
        return shown == action.getCheckImage();
    }

    @Test
    public void theCheckboxesOfAQuizCheckOnTapsAndGiveItsPopups() throws Exception {
        CustomReaderActivity reader = open(article("a0", CHECKBOXES));
        assertFalse(checked(reader, "paris"));

        tap(reader, "paris");
        assertTrue(checked(reader, "paris"));
        tap(reader, "paris");
        assertFalse(checked(reader, "paris"));

        String[][] tries = {{"paris", "rome", "wrong", "2"}, {"rome", "lyon", "right", "1"}};
        for (String[] attempt : tries) {
            tap(reader, attempt[0]);
            tap(reader, attempt[1]);
            tap(reader, "submit");
            assertEquals(attempt[2], popupShown(reader));
            assertTrue(attempt[2], triesShown(reader, attempt[3]));
        }
        assertTrue(checked(reader, "lyon"));
        assertFalse(checked(reader, "rome"));
    }

    /** A dropdown question (Bowline, the first, right and scored 5; Reef knot and Sheet bend 0) in the quiz of QUIZ, its maximum and passing score 5. */
    private static final String DROPDOWN = "<elementQuizz id=\"city\" x=\"100\" y=\"150\" width=\"200\" height=\"40\" backgroundColor=\"#ffffff\">"
            + "<elementType typeId=\"multichoice\"/><question>The knot of a fixed loop?</question><multichoice>"
            + "<choice value=\"Bowline\" score=\"5\" isAnswer=\"1\"/><choice value=\"Reef knot\" score=\"0\" isAnswer=\"0\"/>"
            + "<choice value=\"Sheet bend\" score=\"0\" isAnswer=\"0\"/></multichoice></elementQuizz>"
            + QUIZ.substring(QUIZ.indexOf("<label")).replace("maxScore=\"1\" passScore=\"1\"", "maxScore=\"5\" passScore=\"5\"");

    /** QUIZ with two accepted answers, Paris scored 3 and Lutetia 7, its maximum and passing score 7. */
    private static final String TWO_ANSWERS = QUIZ.replace("score=\"1\"/>", "score=\"3\"/><textChoice answer=\"Lutetia\" score=\"7\"/>")
            .replace("maxScore=\"1\" passScore=\"1\"", "maxScore=\"7\" passScore=\"7\"");

    @Test
    public void theDropdownQuestionPassesOnItsRightChoiceFirstAndNotOnAWrongOne() throws Exception {
        CustomReaderActivity reader = open(article("a0", DROPDOWN));
        for (String[] attempt : new String[][] {{"Reef knot", "wrong", "2"}, {"Bowline", "right", "1"}}) {
            press(reader, "city");
            // the row that shows the choice, in the list that the tap opens over the page
            View list = shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView();
            ReaderOnIssueFolder.press(reader, OnServer.firstShown(list, v -> v instanceof TextView && attempt[0].equals(((TextView) v).getText().toString())));
            press(reader, "submit");
            assertEquals(attempt[0], attempt[1], popupShown(reader));
            assertTrue(attempt[0], triesShown(reader, attempt[2]));
        }
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp") // the page drawn a pixel a unit
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDropdownQuestionsPickIsDrawnInItsField() throws Exception {
        CustomReaderActivity reader = open(article("a0", DROPDOWN));
        press(reader, "city");
        View list = shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView();
        ReaderOnIssueFolder.press(reader, OnServer.firstShown(list, v -> v instanceof TextView && "Bowline".equals(((TextView) v).getText().toString())));

        int columns = darkColumns(reader, element(reader, "city"));
        assertTrue(columns + " columns", columns > 20);
    }

    /** QUIZ with DROPDOWN's question as a second one (knot, below the first), its maximum and passing score 6. */
    private static final String TWO_QUESTIONS = QUIZ.replace("<label", DROPDOWN.substring(0, DROPDOWN.indexOf("<label")).replace("city\" x=\"100\" y=\"150", "knot\" x=\"100\" y=\"250") + "<label")
            .replace("</element></elementsList>", "</element><element><frame><objectReference id=\"knot\"/></frame></element></elementsList>")
            .replace("maxScore=\"1\" passScore=\"1\"", "maxScore=\"6\" passScore=\"6\"");

    @Test
    public void theAnswersOfAPassedQuizAreShownAndLockedWhenItsIssueIsOpenedAgain() throws Exception {
        ReaderOnIssueFolder issue = new ReaderOnIssueFolder("issue3");
        issue.content(article("a0", TWO_QUESTIONS), "a.png", "b.png");
        for (int opening = 0; opening < 2; opening++) {
            ActivityController<CustomReaderActivity> controller = ReaderOnIssueFolder.open(issue.launch(null));
            CustomReaderActivity reader = controller.get();
            ReaderOnIssueFolder.settle(reader);
            EditText city = (EditText) ((ViewGroup) element(reader, "city")).getChildAt(0);
            EditText knot = (EditText) ((ViewGroup) element(reader, "knot")).getChildAt(0);
            press(reader, "city");
            if (opening == 0) {
                city.setText("Paris");
                press(reader, "knot");
                View list = shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView();
                ReaderOnIssueFolder.press(reader, OnServer.firstShown(list, v -> v instanceof TextView && "Bowline".equals(((TextView) v).getText().toString())));
                press(reader, "submit");
                assertEquals("right", popupShown(reader));
                controller.pause().stop().destroy();
            } else {
                assertFalse("the passed quiz takes no focus", city.isFocused());
                press(reader, "knot");
                assertFalse("nor a new pick", shadowOf(reader.getApplication()).getLatestPopupWindow().isShowing());
                assertEquals("Paris", city.getText().toString());
                assertEquals("Bowline", knot.getText().toString());
            }
        }
    }

    @Test
    public void theAcceptedAnswersOfATextQuestionScoreTheirOwnScores() throws Exception {
        CustomReaderActivity reader = open(article("a0", TWO_ANSWERS));
        EditText answer = (EditText) ((ViewGroup) element(reader, "city")).getChildAt(0);
        // Paris scores 3 of the passing 7, Lutetia 7
        for (String[] attempt : new String[][] {{"Paris", "wrong"}, {"Lutetia", "right"}}) {
            press(reader, "city");
            answer.setText(attempt[0]);
            press(reader, "submit");
            assertEquals(attempt[0], attempt[1], popupShown(reader));
        }
    }

    @Test
    public void aGoToButtonOpensAQuizPageThatShowsItsTries() throws Exception {
        CustomReaderActivity reader = open(article("a0",
                image("toQuiz", 0, "fileName=\"a.png\" isButton=\"1\"", "<action name=\"801\" articleId=\"a1\" pageIndex=\"0\"/>")) + article("a1", QUIZ));

        tap(reader, "toQuiz");

        assertEquals("1/0", position(reader));
        assertTrue(triesShown(reader, "3"));
    }

    @Test
    public void aGoToButtonInTheSideZoneLandsOnItsTargetAndLeavesTheBars() throws Exception {
        CustomReaderActivity reader = open(article("a0", image("toPage", 0, "fileName=\"a.png\" isButton=\"1\"",
                "<action name=\"801\" articleId=\"a1\" pageIndex=\"1\"/>")) + article("a1", PLAIN, PLAIN) + article("a2", PLAIN));
        SettingManager.setChangePageByTap(true);
        assertTrue(reader.getGlasspane().isShown());
        // a finger's tap on the button, held 100 ms, in the left-hand zone where a tap on the page turns back a page
        press(reader, "toPage");

        assertEquals("1/1", position(reader));
        assertTrue(reader.getGlasspane().isShown());
    }

    @Test
    public void aGoToButtonOpensItsPageBesideAQuizPageNotYetShown() throws Exception {
        CustomReaderActivity reader = open(article("a0",
                image("toNext", 0, "fileName=\"a.png\" isButton=\"1\"", "<action name=\"801\" articleId=\"a1\" pageIndex=\"0\"/>"), QUIZ) + article("a1", PLAIN));

        ReaderOnIssueFolder.press(reader, element(reader, "toNext"));

        assertEquals("1/0", position(reader));
    }

    private static final String BUTTONS = article("a0",
            image("link", 0, "fileName=\"a.png\" isButton=\"1\"", "<action name=\"800\" url=\"http://localhost/page.html\" externMode=\"0\"/>")
                    + image("popup", 64, "fileName=\"a.png\" isButton=\"1\"", "<action name=\"805\" popupType=\"1\"><parameter name=\"content\">"
                    + "<richText id=\"words\" x=\"0\" y=\"0\" width=\"400\" height=\"300\"><span>Words in a popup</span></richText></parameter></action>")
                    + image("toArticle", 128, "fileName=\"a.png\" isButton=\"1\"", "<action name=\"801\" articleId=\"a1\" pageIndex=\"0\"/>")
                    + image("toPage", 192, "fileName=\"a.png\" isButton=\"1\"", "<action name=\"801\" articleId=\"a0\" pageIndex=\"1\"/>"),
            image("back", 0, "fileName=\"a.png\" isButton=\"1\"", "<action name=\"801\" articleId=\"a0\" pageIndex=\"0\"/>")) + article("a1", PLAIN);

    @Test
    public void imageButtonsRunTheirActions() throws Exception {
        CustomReaderActivity reader = open(BUTTONS);

        tap(reader, "link");
        Intent link = shadowOf(reader).getNextStartedActivity();
        assertEquals(LEWebViewFullScreenActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://localhost/page.html", link.getStringExtra(LEWebViewFullScreenActivity.WEB_LINK_EXTRA));

        tap(reader, "popup");
        assertEquals(LEPopupActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

        tap(reader, "toArticle");
        assertEquals("1/0", position(reader));
    }

    @Test
    public void anImageButtonGoesToAnotherPageAndOneThereComesBack() throws Exception {
        CustomReaderActivity reader = open(BUTTONS);

        tap(reader, "toPage");
        assertEquals("0/1", position(reader));

        tap(reader, "back");
        assertEquals("0/0", position(reader));
    }

    @Test
    public void turningAwayFromAPageWithAnImageCollectionAndBack() throws Exception {
        CustomReaderActivity reader = open(article("a0", GALLERY, PLAIN) + article("a1", PLAIN));

        reader.onPageSelected(1);
        ReaderOnIssueFolder.settle(reader);
        reader.onPageSelected(2);
        ReaderOnIssueFolder.settle(reader);
        reader.onPageSelected(0);
        ReaderOnIssueFolder.settle(reader);

        assertEquals("0/0", position(reader));
        assertNotNull(element(reader, "gallery"));
    }

    @Test
    public void doubleTapOpensAnImageGivenByFileNameFullScreen() throws Exception {
        CustomReaderActivity reader = open(article("a0", image("photo", 0, "fileName=\"a.png\" fullScreen=\"1\"", null)));
        View photo = element(reader, "photo");

        doubleTap(reader, photo);

        Intent fullScreen = shadowOf(reader).getNextStartedActivity();
        assertEquals(LEImageFullScreenActivity.class.getName(), fullScreen.getComponent().getClassName());
        assertEquals("a.png", new File(fullScreen.getStringExtra("ImagePath")).getName());
    }

    @Test
    public void doubleTapOpensAnImageCollectionOfImagesGivenByFileNameFullScreen() throws Exception {
        CustomReaderActivity reader = open(article("a0", "<imageCollection id=\"album\" x=\"0\" y=\"150\" width=\"200\" height=\"100\" fullScreen=\"1\">"
                + "<image id=\"g1\" x=\"0\" y=\"0\" width=\"200\" height=\"100\" fileName=\"a.png\"/>"
                + "<image id=\"g2\" x=\"0\" y=\"0\" width=\"200\" height=\"100\" fileName=\"b.png\"/></imageCollection>"));
        View gallery = element(reader, "album");

        doubleTap(reader, gallery);

        Intent fullScreen = shadowOf(reader).getNextStartedActivity();
        assertEquals(LEImagesCollectionFullScreenActivity.class.getName(), fullScreen.getComponent().getClassName());
        LEImagesCollectionFullScreenActivity shown = Robolectric.buildActivity(LEImagesCollectionFullScreenActivity.class, fullScreen).setup().get();
        ReaderOnIssueFolder.settle(shown);
        ReaderOnIssueFolder.settle(shown, () -> {
            List<ImageView> images = new ArrayList<>();
            collect(shown.getWindow().getDecorView(), images);
            assertFalse(images.isEmpty());
            for (ImageView image : images) {
                assertNotNull(image.getDrawable());
            }
        });
    }

    /** The image views that the gallery's images show. */
    private static void collect(View view, List<ImageView> images) {
        if (view instanceof ImageView && view.isShown() && view.getParent() instanceof LEImage) {
            images.add((ImageView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), images);
        }
    }

    @Test
    public void theVideoShowsItsPoster() throws Exception {
        CustomReaderActivity reader = open(article("a0", "<video id=\"movie\" x=\"0\" y=\"150\" width=\"200\" height=\"100\"><fileSource path=\"movie.mp4\"/>"
                + "<alternateImage><image id=\"still\" x=\"0\" y=\"0\" width=\"200\" height=\"100\"><fileSource path=\"a.png\"/></image></alternateImage></video>"));
        LEImage poster = (LEImage) ((ViewGroup) element(reader, "movie")).getChildAt(1);

        ReaderOnIssueFolder.settle(reader, () -> {
            assertTrue(poster.getKenBurnsImageView().isShown());
            assertNotNull(poster.getKenBurnsImageView().getDrawable());
        });
    }

    @Test
    public void theWebViewIsGivenItsUrl() throws Exception {
        CustomReaderActivity reader = open(article("a0", "<webView id=\"web\" x=\"0\" y=\"150\" width=\"200\" height=\"100\" online=\"1\">"
                + "<url>http://localhost/page.html</url></webView>"));
        WebView web = (WebView) ((ViewGroup) element(reader, "web")).getChildAt(0);

        assertEquals("http://localhost/page.html", shadowOf(web).getLastLoadedUrl());
    }

    /** A single-page scroll (loaded as one page) and a two-page subLayout (shown through its pager). */
    @Test
    public void theScrollAndTheSubLayoutShowTheirContent() throws Exception {
        CustomReaderActivity reader = open(article("a0", "<scroll id=\"scroller\" x=\"0\" y=\"150\" width=\"100\" height=\"100\">"
                + "<page width=\"100\" height=\"200\"><image id=\"long\" x=\"0\" y=\"0\" width=\"100\" height=\"200\"><fileSource path=\"a.png\"/></image></page>"
                + "</scroll><subLayout id=\"pages\" x=\"100\" y=\"150\" width=\"100\" height=\"100\">"
                + "<page width=\"100\" height=\"100\"><image id=\"first\" x=\"0\" y=\"0\" width=\"100\" height=\"100\"><fileSource path=\"a.png\"/></image></page>"
                + "<page width=\"100\" height=\"100\"><image id=\"second\" x=\"0\" y=\"0\" width=\"100\" height=\"100\"><fileSource path=\"b.png\"/></image></page>"
                + "</subLayout>"));

        ReaderOnIssueFolder.settle(reader, () -> {
            for (String[] content : new String[][] {{"scroller", "long"}, {"pages", "first"}}) {
                SubLayoutElement layout = (SubLayoutElement) element(reader, content[0]);
                LEImage image = (LEImage) layout.getCurrentLayoutContainer().getChildrenCollection().get(content[1]);
                assertTrue(content[0], image.getKenBurnsImageView().isShown());
                assertNotNull(content[0], image.getKenBurnsImageView().getDrawable());
            }
        });
    }

    /** A finger from right to left across the middle of the element, in ten moves 10 ms apart. */
    private static void swipe(CustomReaderActivity reader, String id) {
        View element = element(reader, id);
        int[] at = new int[2];
        element.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    at[0] + element.getWidth() * (0.9f - 0.08f * Math.min(i, 10)), at[1] + element.getHeight() / 2f, 0);
            reader.dispatchTouchEvent(event);
            event.recycle();
        }
        ReaderOnIssueFolder.settle(reader);
    }

    @Test
    public void aSwipeInsideATwoPageSubLayoutOrAnImageCollectionTurnsTheirOwnPages() throws Exception {
        CustomReaderActivity reader = open(article("a0", "<subLayout id=\"pages\" x=\"0\" y=\"150\" width=\"150\" height=\"100\">"
                + "<page width=\"150\" height=\"100\"><image id=\"first\" x=\"0\" y=\"0\" width=\"150\" height=\"100\"><fileSource path=\"a.png\"/></image></page>"
                + "<page width=\"150\" height=\"100\"><image id=\"second\" x=\"0\" y=\"0\" width=\"150\" height=\"100\"><fileSource path=\"b.png\"/></image></page>"
                + "</subLayout><imageCollection id=\"gallery\" x=\"160\" y=\"150\" width=\"150\" height=\"100\">"
                + "<image id=\"g1\" x=\"0\" y=\"0\" width=\"150\" height=\"100\" fileName=\"a.png\"/>"
                + "<image id=\"g2\" x=\"0\" y=\"0\" width=\"150\" height=\"100\" fileName=\"b.png\"/></imageCollection>") + article("a1", PLAIN));

        swipe(reader, "pages");
        assertEquals(1, ((SubLayoutElement) element(reader, "pages")).getContentIndex());
        swipe(reader, "gallery");
        assertEquals(1, ((ImagesCollectionElement) element(reader, "gallery")).getContentIndex());
        assertEquals("0/0", position(reader));
    }

    @Test
    public void buttonsInsideASubLayoutRunTheirActionsAndATapBesideItTurnsThePage() throws Exception {
        // the sub-layout's pages, larger than its box (200 x 175 px), are fitted to it (a quarter of a pixel a unit)
        CustomReaderActivity reader = open(article("a0", "<subLayout id=\"box\" x=\"0\" y=\"0\" width=\"640\" height=\"560\"><page width=\"800\" height=\"700\">"
                + image("popup", 0, "fileName=\"a.png\" isButton=\"1\"", "<action name=\"805\" popupType=\"1\"><parameter name=\"content\">"
                + "<richText id=\"words\" x=\"0\" y=\"0\" width=\"400\" height=\"300\"><span>Words</span></richText></parameter></action>")
                + image("toEnd", 450, "fileName=\"a.png\" isButton=\"1\"", "<action name=\"820\"><parameter name=\"anchorName\">boxEnd</parameter></action>")
                + "</page><page width=\"800\" height=\"700\"><marker id=\"end\" name=\"boxEnd\" x=\"0\" y=\"0\" width=\"800\" height=\"700\"/></page></subLayout>"
                + image("beside", 900, "fileName=\"b.png\"", null)) + article("a1", PLAIN) + article("a2", PLAIN));
        SettingManager.setChangePageByTap(true);
        SubLayoutElement box = (SubLayoutElement) element(reader, "box");
        // held taps on the popup button (left-hand zone) and the go-to button (middle) run their actions; the page and bars stay
        ReaderOnIssueFolder.press(reader, box.getCurrentLayoutContainer().getChildrenCollection().get("popup"));
        assertEquals("words", popupShown(reader));
        ReaderOnIssueFolder.press(reader, box.getCurrentLayoutContainer().getChildrenCollection().get("toEnd"));
        assertEquals(1, box.getContentIndex());
        assertEquals("0/0", position(reader));
        assertTrue(reader.getGlasspane().isShown());
        // a tap beside the sub-layout, in the right-hand zone, turns the page
        press(reader, "beside");
        assertEquals("1/0", position(reader));
    }

    /** A sub-layout of three pages with the marker pierEnd on its third. */
    private static final String PIER = "<subLayout id=\"pier\" x=\"100\" y=\"150\" width=\"100\" height=\"100\">"
            + "<page width=\"100\" height=\"100\"><image id=\"first\" x=\"0\" y=\"0\" width=\"100\" height=\"100\"><fileSource path=\"a.png\"/></image></page>"
            + "<page width=\"100\" height=\"100\"><image id=\"second\" x=\"0\" y=\"0\" width=\"100\" height=\"100\"><fileSource path=\"b.png\"/></image></page>"
            + "<page width=\"100\" height=\"100\"><marker id=\"end\" name=\"pierEnd\" x=\"0\" y=\"0\" width=\"100\" height=\"100\"/></page></subLayout>";

    /** A button whose action goes to the anchor pierEnd. */
    private static String toPierEnd(String id) {
        return image(id, 0, "fileName=\"a.png\" isButton=\"1\"", "<action name=\"820\"><parameter name=\"anchorName\">pierEnd</parameter></action>");
    }

    /** A finger on the element's middle, held 100 ms, and what the tap starts. */
    private static void press(CustomReaderActivity reader, String id) {
        ReaderOnIssueFolder.press(reader, element(reader, id));
    }

    private static void pierOnItsMarkedPage(CustomReaderActivity reader) {
        ReaderOnIssueFolder.settle(reader, () -> assertEquals(2, ((SubLayoutElement) element(reader, "pier")).getContentIndex()));
    }

    @Test
    public void aGoToAnchorFromAnotherArticleShowsTheSubLayoutOnItsMarkedPage() throws Exception {
        CustomReaderActivity reader = open(article("a0", toPierEnd("there")) + article("a1", PIER));

        press(reader, "there");

        assertEquals("1/0", position(reader));
        pierOnItsMarkedPage(reader);
    }

    @Test
    public void aGoToAnchorOnTheSubLayoutsOwnPageShowsItOnItsMarkedPage() throws Exception {
        CustomReaderActivity reader = open(article("a0", PIER + toPierEnd("here")));

        press(reader, "here");

        pierOnItsMarkedPage(reader);
    }

    /** A sub-layout of three pages, each an image, with the marker pierEnd on its second (beside the image "second", a button giving a popup). */
    private static final String PIER_MIDDLE = "<subLayout id=\"pier\" x=\"100\" y=\"150\" width=\"100\" height=\"100\">"
            + "<page width=\"100\" height=\"100\"><image id=\"first\" x=\"0\" y=\"0\" width=\"100\" height=\"100\"><fileSource path=\"a.png\"/></image></page>"
            + "<page width=\"100\" height=\"100\"><image id=\"second\" x=\"0\" y=\"0\" width=\"100\" height=\"100\" isButton=\"1\"><fileSource path=\"b.png\"/>"
            + "<actions><action name=\"805\" popupType=\"1\"><parameter name=\"content\"><richText id=\"words\" x=\"0\" y=\"0\" width=\"400\" height=\"300\">"
            + "<span>Words</span></richText></parameter></action></actions></image>"
            + "<marker id=\"end\" name=\"pierEnd\" x=\"0\" y=\"0\" width=\"100\" height=\"100\"/></page>"
            + "<page width=\"100\" height=\"100\"><image id=\"third\" x=\"0\" y=\"0\" width=\"100\" height=\"100\"><fileSource path=\"a.png\"/></image></page></subLayout>";

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGoToAnchorUpFromALaterPageShowsTheSubLayoutDrawnOnItsMarkedPage() throws Exception {
        // the window draws its own frames at their times, as a device's does (the sub-layout's fades run as it draws)
        ShadowView.setUseRealDrawTraversals(true);
        try {
            CustomReaderActivity reader = open(article("a0", PIER_MIDDLE
                    + image("onward", 0, "fileName=\"a.png\" isButton=\"1\"", "<action name=\"801\" articleId=\"a0\" pageIndex=\"1\"/>"), toPierEnd("back")));
            press(reader, "onward");
            press(reader, "back");

            assertEquals("0/0", position(reader));
            ReaderOnIssueFolder.settle(reader, () -> {
                SubLayoutElement pier = (SubLayoutElement) element(reader, "pier");
                assertEquals(1, pier.getContentIndex());
                View second = pier.getCurrentLayoutContainer().getChildrenCollection().get("second");
                assertTrue(second.isAttachedToWindow());
                assertEquals(1f, second.getAlpha(), 0f);
                // the window drawn: the sub-layout's middle shows the image (magenta), not the page behind it
                Bitmap drawn = ReaderOnIssueFolder.drawn(reader);
                int[] at = new int[2];
                pier.getLocationInWindow(at);
                assertEquals(Color.MAGENTA, drawn.getPixel(at[0] + pier.getWidth() / 2, at[1] + pier.getHeight() / 2));
            });
        } finally {
            ShadowView.setUseRealDrawTraversals(false);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGoToAnchorShowsTheSubLayoutOnItsMarkedPageWithinItsFadesAndItTakesATapThen() throws Exception {
        // the window draws its own frames at their times, as a device's does (the sub-layout's fades run as it draws)
        ShadowView.setUseRealDrawTraversals(true);
        try {
            CustomReaderActivity reader = open(article("a0", PIER_MIDDLE + toPierEnd("here")));
            SubLayoutElement pier = (SubLayoutElement) element(reader, "pier");
            OnServer.tapOnly(reader, element(reader, "here"));
            long tapped = SystemClock.uptimeMillis();
            ReaderOnIssueFolder.settle(reader, () -> {
                assertEquals(1, pier.getContentIndex());
                assertTrue(pier.getPager().isShown());
                assertTrue(pier.getPager().getAnimation().hasEnded());
            });
            // shown by its fade in once its pages are in (after the tap's wait for a second tap and the fade out), not by the 3 s fallback
            assertTrue(SystemClock.uptimeMillis() - tapped < 1000);
            // and a tap on its button, once its page has moved to its place, is its own (that move times itself by the
            // real clock, not the looper's; a frame slower than its 25 ms step runs it on within one looper run)
            ReaderOnIssueFolder.settle(reader, () -> assertFalse(pier.getCurrentLayoutContainer().getAnimationsManager().isAnimating()));
            ReaderOnIssueFolder.press(reader, pier.getCurrentLayoutContainer().getChildrenCollection().get("second"));
            assertEquals("words", popupShown(reader));
        } finally {
            ShadowView.setUseRealDrawTraversals(false);
        }
    }

    @Test
    public void theHideAndSeekShowsItsPictureAndATapFindsAThing() throws Exception {
        CustomReaderActivity reader = open(article("a0", "<hideAndSeek id=\"seek\" x=\"0\" y=\"150\" width=\"300\" height=\"100\">"
                + "<image id=\"scene\" x=\"0\" y=\"0\" width=\"300\" height=\"100\" fileName=\"a.png\"/>"
                + "<image id=\"cat\" x=\"0\" y=\"0\" width=\"64\" height=\"64\"/><image id=\"dog\" x=\"100\" y=\"0\" width=\"64\" height=\"64\"/>"
                + "<label id=\"count\" x=\"200\" y=\"0\" width=\"100\" height=\"30\"><span>-</span></label>"
                + "<marker><fileSource path=\"b.png\"/></marker>"
                + "<items><item title=\"Pets\"><spots><spot><spot><objectReference id=\"cat\"/></spot></spot>"
                + "<spot><spot><objectReference id=\"dog\"/></spot></spot></spots></item></items>"
                + "<spotCount><objectReference id=\"count\"/></spotCount></hideAndSeek>") + article("a1", PLAIN));
        Map<String, LayoutElement<?>> content = ((SubLayoutElement) element(reader, "seek")).getCurrentLayoutContainer().getChildrenCollection();
        LEImage cat = (LEImage) content.get("cat");
        ReaderOnIssueFolder.settle(reader, () -> assertNotNull(((LEImage) content.get("scene")).getKenBurnsImageView().getDrawable()));
        assertNull(cat.getKenBurnsImageView().getDrawable());

        touch(reader, cat);
        ReaderOnIssueFolder.settle(reader);

        WebView count = (WebView) ((ViewGroup) content.get("count")).getChildAt(0);
        ReaderOnIssueFolder.settle(reader, () -> {
            assertNotNull(cat.getKenBurnsImageView().getDrawable());
            assertTrue(shadowOf(count).getLastLoadDataWithBaseURL().data.contains(">1 / 2<"));
        });
        // the spot keeps its tap: the bars stay
        assertTrue(reader.getGlasspane().isShown());
    }

    /** The colour at (x, y) of the picture that a draw element shows (its drawing layer; 0 when hidden). */
    private static int drawingColor(View draw, int x, int y) {
        ImageView drawing = (ImageView) ((ViewGroup) ((ViewGroup) draw).getChildAt(0)).getChildAt(0);
        return drawing.isShown() && drawing.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) drawing.getDrawable()).getBitmap().getPixel(x, y) : 0;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDrawShowsItsPictureAndTheBrushPaintsWhereTheUserDrags() throws Exception {
        // LEDrawParser reads the brush's size, spacing and colour jitter from these attributes (README); 205 units are 64 px here
        CustomReaderActivity reader = open(article("a0", "<draw id=\"draw\" x=\"0\" y=\"150\" width=\"205\" height=\"205\" defaultTool=\"0\">"
                + "<brush brushAngle=\"16\" brushAngleScatter=\"2\" brushPixelStep=\"0\"/><color>#0000ff</color>"
                + "<overlay id=\"page\"><defaultImage><fileSource path=\"b.png\"/></defaultImage></overlay></draw>"));
        View draw = element(reader, "draw");
        assertEquals(Color.MAGENTA, drawingColor(draw, 32, 32));

        dragAcross(reader, draw);

        assertEquals(Color.BLUE, drawingColor(draw, 32, 32));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDrawWithNoOverlayLoadsAndTheBrushPaintsWhereTheUserDrags() throws Exception {
        // no <overlay>: the drawing layer is the element's own size, 64 px here
        CustomReaderActivity reader = open(article("a0", "<draw id=\"draw\" x=\"0\" y=\"150\" width=\"205\" height=\"205\" defaultTool=\"0\">"
                + "<brush brushAngle=\"16\" brushAngleScatter=\"2\" brushPixelStep=\"0\"/><color>#0000ff</color></draw>"));
        View draw = element(reader, "draw");

        dragAcross(reader, draw);

        assertEquals(Color.BLUE, drawingColor(draw, 32, 32));
    }

    /** The user's finger dragged across the middle of the draw element, from its left, on the window. */
    private static void dragAcross(CustomReaderActivity reader, View draw) {
        int[] at = new int[2];
        draw.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(down, down + 20 * i, actions[i], at[0] + 8 + 12 * i, at[1] + 32, 0);
            reader.dispatchTouchEvent(event);
            event.recycle();
        }
        ReaderOnIssueFolder.settle(reader);
    }
}
