/*
 * Shows one article as an overlay: a picture strip beside a white web view of the article's
 * concatenated HTML, plus a full-screen page image that can be laid over both. The view starts
 * hidden. toggleFade shows it and fades it in, and the first fade-in end posts loadScene to move
 * the player to the article's scene and sets sceneLoaded. Fading out hides it, stops orientation
 * tracking, runs onFadeOutEnd and then detaches the view from its parent. While a page image is
 * shown, device orientation changes swap between the page bitmap and a rotated copy that is built
 * once and then cached.
 */
package app.braleza;

import app.comic.model.ArticleElement;
import app.comic.model.ScreenProfile;
import app.viewer.PictureViewer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.xml.zave.AFAveArticle;

/**
 * The article viewer, displaying content of any selected article.
 */
public class BraleZa extends FrameLayout {
    /**
     *            States of the screen orientation :
     *
     *             +---------- -90° ------+
     *            /                        \    +
     *      normalOrientation             rotatedOrientation
     *            \                        /    +
     *             +----------- 90° ------+
     */

    private OrientationEventListener orientationListener;
    /**
     * These are static, so every instance shares them; currentOrientation is compared against
     * these two values to decide which way rotateTo turns the page.
     */
    private static int normalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private static int rotatedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    /**
     * Only rotateTo changes this, and only while a page image is visible.
     */
    private int currentOrientation = normalOrientation;   //set the current orientation of the screen

    /**
     * Set through setArticle or setArticleData; the load posted at the end of the first fade-in
     * reads its label, so it must be set before that fade-in ends.
     */
    private AFAveArticle article = null;

    private PictureViewer pictureStrip = null;
    private WebView webView = null;
    private ImageView pageImage;

    private AlphaAnimation fadeIn;
    private AlphaAnimation fadeOut;

    /**
     * Run by onFadeOutEnd once the viewer has faded out; may be null.
     */
    private Runnable onClose;
    /**
     * Given by the constructor or setOnTryToClose; when null, tryClose falls back to toggleFade.
     */
    private Runnable tryToClose;

    /**
     * Holds the scaled page shown by pageImage; setPageBitmap replaces it and hideImage recycles
     * it, so hideImage needs one to be set.
     */
    private Bitmap pageBitmap = null;
    private Bitmap rotatedBitmap = null; //cache, to avoid creating it several times.
    /**
     * True once the scene load has been posted after a fade-in; tryClose does nothing until then,
     * and onFadeOutEnd resets it so the next fade-in loads the scene again.
     */
    private boolean sceneLoaded = false;

    private String htmlText = "";

    //used to determine if the user is scrolling
    //or changing the page
    private int touchdownx;
    private int touchdowny;


    // ////////////////////////////////////////////////
    // PUBLIC methods
    // ////////////////////////////////////////////////


    public BraleZa(Context context, Runnable onArticleTryToClose,
                         boolean leftHandMode, String articleCachedPicturesDir) {
        super(context);
        Log.d("PlayerAnime", "Image BraleZa instanciation.");

        // Starts hidden; toggleFade is what makes it visible and starts fadeIn.
        setVisibility(View.GONE);

        // Sized to the source screen dimensions from ScreenProfile, with layout params for a
        // LinearLayout parent.
        setLayoutParams(new LinearLayout.LayoutParams(ScreenProfile.sourceWidth, ScreenProfile.sourceHeight));

        LinearLayout horizontalContainer = new LinearLayout(context);
        horizontalContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // should be "horizontal" by default, but here to force it when code changes modify the behaviour.
        horizontalContainer.setOrientation(LinearLayout.HORIZONTAL);

        this.tryToClose = onArticleTryToClose;

        // Pictures
        pictureStrip = new PictureViewer(context, leftHandMode, articleCachedPicturesDir);

        // Touch origins start at 0, and setArticle resets them the same way.
        touchdowny = 0;
        touchdownx = 0;

        // WebView
        webView = new WebView(context);
        // Weight 1 gives the web view the width left over beside the picture strip.
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 1);
        webView.setLayoutParams(webParams);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.WHITE);
        webView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Remembers where the finger went down, so later events can tell a vertical scroll
                // from a horizontal gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchdowny = (int) event.getY();
                    touchdownx = (int) event.getX();
                }
                // Moves always go to the player. Other events go only when their horizontal travel
                // from the down point is at least the vertical travel. For example, down at
                // (100,100) and up at (180,130) gives 30 <= 80, so the player gets it. ACTION_DOWN
                // itself gives 0 <= 0 and is forwarded too.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The context must be a MainPlayerGL, or this cast throws.
                    MainPlayerGL mainPlayer = (MainPlayerGL) (v.getContext());
                    mainPlayer.onTouchEvent(event);
                } else if (Math.abs(event.getY() - touchdowny) <= Math.abs(event.getX() - touchdownx))
                {
                    // not a vertical scroll: the player handles it
                    MainPlayerGL mainPlayer = (MainPlayerGL) (v.getContext());
                    mainPlayer.onTouchEvent(event);
                }


                // Returning false lets the web view still handle every event itself, so its own
                // vertical scrolling keeps working.
                return false;
            }
        });

        // The strip is added first, so it sits left of the web view in the horizontal row.
        horizontalContainer.addView(pictureStrip);
        horizontalContainer.addView(webView);

        // Page image
        pageImage = new ImageView(context);
        pageImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pageImage.setVisibility(GONE);

        pageImage.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (v.isShown()) {
                    // Tapping the shown page image closes it; the cast holds because the image is
                    // added directly to this view.
                    BraleZa parent = (BraleZa) v.getParent();
                    parent.hideImage();
                }
            }
        });

        // The page image is added before the container, so it lies beneath it until setPageBitmap
        // brings it to the front.
        addView(pageImage);
        addView(horizontalContainer);

        // Animations
        fadeIn = new AlphaAnimation(0.f, 1.f);
        fadeIn.setStartOffset(0);
        fadeIn.setDuration(400);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Only the first fade-in end after a load triggers the scene change; sceneLoaded
                // stays true until a fade-out ends.
                if (sceneLoaded == false) {

                    // the scene is loaded on the next run of the UI loop
                    MainPlayerGL.uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            loadScene(article.getLabel());
                        }
                    });

                    // Set at once rather than inside the posted runnable, so a second fade-in end
                    // before it runs cannot post the load twice.
                    sceneLoaded = true;
                }
            }
        });

        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setStartOffset(0);
        fadeOut.setDuration(400);
        // Fill-after keeps the view at zero alpha once the animation ends instead of snapping back
        // to full opacity before it is hidden.
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Tracking is stopped and the close callback is run while the view is still
                // attached; removal from the parent is posted to the next UI loop run rather than
                // done inside this animation callback.
                setVisibility(View.GONE);
                orientationListener.disable();
                onFadeOutEnd();

                // Remove from parent on next run of UIloop
                MainPlayerGL.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) getParent()).removeView(BraleZa.this);
                    }
                });
            }
        });

        setAnimation(fadeIn);

        //manage orientation callbacks from OS
        orientationListener = new OrientationEventListener(getContext()) {

            // Degrees run clockwise from 0 to 359. For example, at 200 a portrait view turns to
            // landscape, while at 10, or at the -1 reported when the device lies flat, a rotated
            // view turns back. At exactly 90 or 305 neither test passes, so the current state is
            // kept.
            @Override
            public void onOrientationChanged(int orientation) {
                /**
                 *         360
                 *          0
                 *    270       90
                 *         180
                 */
                if ((currentOrientation == rotatedOrientation) && //if in a rotated orientation
                        (orientation > 305 || orientation < 90)) //if will try to move to a normal orientation
                {
                    rotateTo(normalOrientation);

                }
                if ((currentOrientation == normalOrientation) && //if in a normal orientation
                        !(orientation >= 305 || orientation <= 90)) //if will try to move to a rotated one.
                {
                    rotateTo(rotatedOrientation);
                }
            }
        };

        orientationListener.enable();
    }

    /**
     * @return the scene and page numbers associated to the article
     */
    public int[] getScenePage()
    {
        // Returns null when there is no article; otherwise asks the player's comic model by the
        // article's title, while loadScene looks it up by label.
        if (article == null)
            return null;
        else
            return ((MainPlayerGL)getContext()).comicModel.findScenePage(article.getTitle());
    }

    /**
     * close the viewer
     */
    public void tryClose()
    {
        // Ignored until a fade-in has posted the scene load, so a close request during the first
        // fade-in is dropped.
        if (sceneLoaded)
        {
            if (tryToClose != null)
                tryToClose.run();
            else
                //else simply toggling fade
                toggleFade();
        }
    }

    /**
     * Hide page if shown. Returns true if actually hidden.
     */
    public boolean hideIfShown()
    {
        // isShown also requires this view and all its ancestors to be visible, so a page image
        // inside a hidden viewer counts as not shown.
        if (pageImage.isShown()) {
            hideImage();
            return true;
        }
        return false;
    }

    /**
     * Hide page view
     */
    public void hideImage()
    {
        pageImage.setVisibility(GONE);
        bringChildToFront(webView);
        bringChildToFront(pictureStrip);

        // Both bitmaps are recycled, so a new page must be passed to setPageBitmap before it can
        // be shown again; pageBitmap must be non-null here.
        pageBitmap.recycle();
        pageBitmap = null;
        if (rotatedBitmap != null) {
            rotatedBitmap.recycle();
            rotatedBitmap = null;
        }
    }

    /**
     * show the scene page associated to an article
     * @param articleLabel label of the article
     */
    public void loadScene(String articleLabel)
    {
        // The model returns a scene and page pair. A result of 0 and 0 is taken as no match and
        // leaves the control indices untouched, but a render and a temporary bitmap draw are still
        // requested.
        int[] scenePage = ((MainPlayerGL) getContext()).comicModel.findScenePage(articleLabel);

        // get the associated scene-page
        if( scenePage[0] != 0 || scenePage[1] != 0)
        {
            ((MainPlayerGL)getContext()).controlLayout.sceneIndex = scenePage[0];
            ((MainPlayerGL)getContext()).controlLayout.pageIndex = scenePage[1];

            // tell the mainPlayer that the scene changed
            ((MainPlayerGL) getContext()).controlLayout.stateChanged = true;
        }

        // render the scene into view
        ((MainPlayerGL) getContext()).glView.requestRender();

        ((MainPlayerGL) getContext()).controlLayout.drawTempBitmap = true;
    }

    /**
     * animation fade out, trigger the closing of the article
     */
    protected void onFadeOutEnd()
    {
        if (onClose != null) {
            onClose.run();
        }

        // Pictures are dropped and sceneLoaded is cleared, so the next fade-in reloads the scene
        // for whatever article is set by then.
        pictureStrip.clearPictures();
        sceneLoaded = false;

        ((MainPlayerGL) getContext()).glView.requestRender();
    }

    /**
     * show/hide the viewer
     */
    public void toggleFade()
    {
        // Visibility tells which way to go: if the view is gone, it is shown, orientation tracking
        // resumes and it fades in; otherwise it fades out, and the fade-out end hides and detaches
        // it.
        if(getVisibility() == View.GONE)
        {
            setVisibility(VISIBLE);
            orientationListener.enable();
            startAnimation(fadeIn);
        }
        else
        {
            startAnimation(fadeOut);
        }
    }

    /**
     * set a new bitmap to the image view. It updates the view directly.
     * @param pageBitmap bitmap of the page
     */
    public void setPageBitmap(Bitmap pageBitmap)
    {
        // Fits the page to the source screen while keeping its aspect ratio. Wider pages fill the
        // width and are padded above and below; others fill the height and are padded left and
        // right.
        this.pageBitmap = pageBitmap;

        //compare the aspect ratio of the picture to the one of the source
        if( (float) pageBitmap.getWidth()/pageBitmap.getHeight()
                >= (float) ScreenProfile.sourceWidth/ScreenProfile.sourceHeight )
        {
            // For example, with an 800x480 source and a 1000x500 page, 2.0 >= 1.67, so the page
            // becomes 800x400 with 40 pixels of padding above and below.
            int scaledheight = (int)(ScreenProfile.sourceWidth*(float)(pageBitmap.getHeight()*1.0)/(float)(pageBitmap.getWidth()));
            pageBitmap = Bitmap.createScaledBitmap(pageBitmap, ScreenProfile.sourceWidth, scaledheight, true);
            this.pageBitmap = pageBitmap;

            pageImage.setPadding(0, (ScreenProfile.sourceHeight - scaledheight)/2, 0, (ScreenProfile.sourceHeight - scaledheight)/2);
        }
        else
        {
            // For example, with an 800x480 source and a 600x900 page, 0.67 < 1.67, so the page
            // becomes 320x480 with 240 pixels of padding on each side.
            int scaledwidth = (int)(ScreenProfile.sourceHeight*(float)(pageBitmap.getWidth()*1.0)/(float)(pageBitmap.getHeight()));
            pageBitmap = Bitmap.createScaledBitmap(pageBitmap, scaledwidth, ScreenProfile.sourceHeight, true);
            this.pageBitmap = pageBitmap;

            pageImage.setPadding((ScreenProfile.sourceWidth - scaledwidth)/2, 0, (ScreenProfile.sourceWidth - scaledwidth)/2, 0);
        }

        pageImage.setImageBitmap(pageBitmap);
        pageImage.setVisibility(VISIBLE);
        // The translucent grey background fills the padding around the page.
        pageImage.setBackgroundColor(0xCC555555);

        bringChildToFront(pageImage);
    }


    /**
     * called by the orientation listener when the view
     * and its image need to rotate.
     * @param desiredOrientation the orientation to show the page in
     */
    public void rotateTo(int desiredOrientation)
    {
        // Nothing happens unless a page is shown; currentOrientation then stays as it was, so the
        // listener keeps asking for the same turn.
        if (pageImage.getVisibility() == VISIBLE && pageBitmap != null)
        {
            if(desiredOrientation == rotatedOrientation) //rotating (landscape)
            {
                // The rotated copy is built once per page and cleared by hideImage.
                if (rotatedBitmap == null) // if it was already computed, reuse it!
                {
                    Matrix matrix = new Matrix();
                    // Turning by -90 degrees swaps width and height, so the fit below compares the
                    // page against the source screen with its sides exchanged.
                    matrix.postRotate(-90.f);

                    int scaledheight;
                    int scaledwidth;

                    // the rotated page must fit the whole view, keeping its aspect ratio
                    if((float) pageBitmap.getWidth()/pageBitmap.getHeight()
                            >= (float) ScreenProfile.sourceHeight/ScreenProfile.sourceWidth)
                    {
                        // For example, with an 800x480 source and a 1000x500 page, 2.0 >= 0.6, so
                        // the scale factors become 480/1000 and 240/500.
                        scaledwidth = ScreenProfile.sourceHeight;
                        scaledheight = (int)(ScreenProfile.sourceHeight*(float)(pageBitmap.getHeight()*1.0)/(float)(pageBitmap.getWidth()));

                        pageImage.setPadding(0, 0, 0, 0);
                    }
                    else
                    {
                        scaledheight = ScreenProfile.sourceWidth;
                        scaledwidth = (int)(ScreenProfile.sourceWidth*(float)(pageBitmap.getWidth()*1.0)/(float)(pageBitmap.getHeight()));

                        pageImage.setPadding(0, 0, 0, 0);
                    }

                    // The scale is applied after the rotation in the matrix; createBitmap then
                    // builds the filtered, turned copy from the whole page.
                    matrix.postScale((float)scaledwidth/(float)pageBitmap.getWidth(), (float)scaledheight/(float)pageBitmap.getHeight());

                    rotatedBitmap = Bitmap.createBitmap(pageBitmap, 0, 0, pageBitmap.getWidth(), pageBitmap.getHeight(), matrix, true);
                }

                // go on
                pageImage.setImageBitmap(rotatedBitmap);
                currentOrientation = rotatedOrientation;
            }
            else //enforcing normal drawing (portrait)
            {
                // Turning back only swaps the shown image; the cached rotated copy is kept for the
                // next turn.
                currentOrientation = normalOrientation;
                pageImage.setImageBitmap(pageBitmap);
            }
        }
    }


    /******************************************************************
     * 							ARTICLE, display text
     ******************************************************************/


    public void setArticle(AFAveArticle article)
    {
        // A null article is logged and ignored, leaving the current article on screen.
        if (article == null) {
            Log.e("", "trying to display an article = null");
            return;
        }

        // The previous article's pictures are cleared before the new ones are set.
        if (this.article != null) {
            pictureStrip.clearPictures();
        }

        // Through the override below, this always paints the frame white and makes the web view
        // transparent.
        setBackgroundColor(Color.WHITE);
        setArticleData(article);

        // pictures
        pictureStrip.setPictures(this.article.getShapes());
        pictureStrip.setOrientation(2);
        // The strip takes a third of the source width, and the weighted web view takes the rest.
        pictureStrip.setGlobalLayoutParams(new LinearLayout.LayoutParams(ScreenProfile.sourceWidth/3, ScreenProfile.sourceHeight));
        pictureStrip.setBackgroundColor(Color.WHITE);

        // text
        if (this.article.getTextNodes().isEmpty()) {
            Log.e("setArticle", "pkoi y a rien la ?");
            htmlText = "<P ALIGN=\"LEFT\"><FONT FACE=\"Arial\" SIZE=\"4\" COLOR=\"#000000\" LETTERSPACING=\"0\" KERNING=\"0\">No text to be display.</FONT></P>";
        }
        else {
            htmlText = "";
            // Text nodes are appended in order; each must be an ArticleElement for the cast to
            // hold.
            for (int i = 0; i < this.article.getTextNodes().size(); i++) {
                htmlText = htmlText.concat(((ArticleElement) this.article.getTextNodes().get(i)).getHtml());
            }
        }

        // The HTML is loaded with the same placeholder given as both the base URL and the history
        // URL.
        webView.loadDataWithBaseURL("fake://this/is/not/real", htmlText, "text/html", "utf-8", "fake://this/is/not/real");

        touchdowny = 0;
        touchdownx = 0;
    }

    /**
     * set the background color of the view
     */
    @Override
    public void setBackgroundColor(int arg0) {
        // The argument is ignored: the frame is always white and the web view transparent, so the
        // white frame shows behind the text.
        super.setBackgroundColor(Color.WHITE);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    // ////////////////////////////////////////////////
    // GETTER/SETTER
    // ////////////////////////////////////////////////

    public AFAveArticle getArticleData() {
        return article;
    }

    public Runnable getOnClose() {
        return onClose;
    }

    public Runnable getOnTryToClose()
    {
        return tryToClose;
    }

    /**
     * @return whether a article is shown, and if it's this article.
     */
    public boolean isShowing(AFAveArticle article) {
        // Articles are compared by identity, so an equal but distinct article object counts as not
        // showing.
        return isShown() && article != null && this.article == article;
    }

    public void setArticleData(AFAveArticle article) {
        // Only stores the article; unlike setArticle, it loads neither pictures nor text.
        this.article = article;
    }

    public void setOnClose(Runnable onClose) {
        this.onClose = onClose;
    }

    public void setOnTryToClose(Runnable tryToClose)
    {
        this.tryToClose = tryToClose;
    }
}
