/*
 * Shows a text box whose value the reader picks from a popup list of the quiz's answers.
 * createAdapter builds an ArrayAdapter over the host's quiz answers and styles every row, then
 * calls setupPopup, which needs that adapter. A tap on the element opens the popup under the
 * editor unless the input is locked. A picked row is copied into the editor and closes the popup,
 * and saving state closes it too. The editor reacts to touches only while focused, and it shrinks
 * its text and line count to fit its box.
 */
package quiz.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.reader.quiz.QuizLayoutElement;
import app.reader.stats.LayoutIds;
import app.reader.stats.ResourceIds;
import textstyle.QuizStyler;
import view.utils.Pixels;

public class DropdownQuiz extends QuizInputBase {

    public DropdownQuiz(Context context, QuizLayoutElement host) {
        super(context, host);
    }

    //region members

    protected ArrayAdapter<String> adapter;
    protected ListView listView;
    protected PopupWindow popup;

    /**
     * Smallest width of the popup list in pixels, set in buildViews. The list grows past it to fit
     * its widest row.
     */
    protected int dropdownWidth;

    //endregion

    //region Utils

    private void setupPopup() {
        //region Context
        // popup
        popup = new PopupWindow(context);
        popup.setBackgroundDrawable(context.getResources().getDrawable(ResourceIds.dropdown_background));
        popup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        // The popup starts unfocusable and ignores touches. onElementTapped enables both just
        // before showing it, and onItemSelected turns them off again.
        popup.setFocusable(false);
        popup.setTouchable(false);
         //endregion

        //region List view
        // list view
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ListView.LayoutParams.WRAP_CONTENT,
                ListView.LayoutParams.WRAP_CONTENT);

        listView = new ListView(context) {

            // Returns the widest row, never less than dropdownWidth. Each row is measured with a
            // spec of 0, which is UNSPECIFIED, and one row view is reused as convertView across
            // the loop. Example: with dropdownWidth 150 and rows of 120 and 210, it returns 210.
            public int measureContentWidth() {
                int width = dropdownWidth;

                View itemView = null;

                for (int i = 0; i < getAdapter().getCount(); i++) {
                    itemView = getAdapter().getView(i, itemView, this);
                    itemView.measure(0, 0);

                    if (itemView.getMeasuredWidth() > width) {
                        width = itemView.getMeasuredWidth();
                    }
                }

                return width;
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Forces an exact width: the content width plus the horizontal padding, capped at
                // Pixels.toPixels(400). Example: 210 + 8 + 8 gives 226 when the cap is larger, and
                // a wider row is clipped at the cap.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(measureContentWidth() + this.getPaddingLeft() + this.getPaddingRight(),
                        Pixels.toPixels(400)),
                        MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

        };

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(host);
        // Uses the adapter that createAdapter has just assigned, which is why createAdapter calls
        // setupPopup last.
        listView.setAdapter(adapter);
        listView.setBackgroundColor(Color.DKGRAY);
        //endregion

        //region Layout
        // layout
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(listView, lp);
        popup.setContentView(layout);
        //endregion
    }

    @Override
    public void onItemSelected(int position) {
        super.onItemSelected(position);

        // Copies the picked answer into the editor, then returns the popup to its unfocusable,
        // untouchable state and dismisses it.
        editor.setText(adapter.getItem(position));
        popup.setFocusable(false);
        popup.setTouchable(false);
        popup.dismiss();
    }

    //endregion

    //region Implementation

    @Override
    public void buildViews() {
        super.buildViews();

        dropdownWidth = Pixels.toPixels(150);
    }

    @Override
    public void createAdapter() {
        super.createAdapter();

        adapter = new ArrayAdapter<String>(context, LayoutIds.dropdown_item,
                host.getLayoutElementDescription().getQuizAnswers()) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // The collapsed view and the drop-down view both get the element's text style from
                // description.
                TextView tv = (TextView) super.getDropDownView(position, convertView, parent);

                QuizStyler.applyTextStyle(tv, description);

                return tv;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);

                QuizStyler.applyTextStyle(tv, description);

                return tv;
            }
        };

        setupPopup();
    }

    @Override
    public void clearText() {
        super.clearText();

        // Relies on listView from setupPopup. In single-choice mode, checking index -1 replaces
        // the previous checked row, so no real row stays checked.
        listView.setItemChecked(-1, true);
    }

    @Override
    public void onElementTapped() {
        super.onElementTapped();

        if (! readOnly) {
            popup.setFocusable(true);
            popup.setTouchable(true);
            popup.showAsDropDown(editor);
        }
    }

    @Override
    public void saveState() {
        super.saveState();

        // Runs whether or not the popup is showing; dismissing a PopupWindow that is not showing
        // does nothing.
        popup.dismiss();
    }

    @Override
    protected void createEditor() {
        editor = new AppCompatEditText(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // matchParent comes from the base class. When it is set, the editor takes the full
                // sizes offered by the parent specs instead of measuring its text.
                if (!matchParent)
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                else
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            }

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Touches pass to EditText only while the editor has focus. An unfocused editor
                // returns false, which leaves the event to its parent.
                return editor.isFocused() && super.onTouchEvent(event);
            }

        };

        editor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                int lines = editor.getLineCount();
                int height = editor.getHeight();
                int lineHeight = editor.getLineHeight();

                // Example: a 40 px box with 48 px text is reset to 30 px text. The line height is
                // read again because it depends on the text size.
                if (editor.getTextSize() > height) {
                    // shrink the text to 3/4 of the box height when it is taller than the box
                    editor.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (((double) height) * 0.75));

                    lineHeight = editor.getLineHeight();
                }

                // Example: with height 40, line height 35 and 3 lines, 105 > 40, so lines are
                // capped at floor(40 / 35) = 1. A cap of 0 is raised to 1. When the lines fit, the
                // current count is allowed, with 1 when there are no lines yet.
                if (lineHeight * lines > height) {
                    // round down
                    int maxLines = (int) Math.floor((double) height / (double) lineHeight);
                    if (maxLines == 0)
                        maxLines = 1;
                    editor.setMaxLines(maxLines);
                } else {
                    editor.setMaxLines(Math.max(lines, 1));
                }
            }
        });

        editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the soft keyboard and consumes the action. Any other action returns
                // false, so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // Lets the text wrap over several lines; the layout listener above decides how many of
        // them show.
        editor.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        editor.setSingleLine(false);
        editor.setEllipsize(TextUtils.TruncateAt.END);

    }

    //endregion

}
