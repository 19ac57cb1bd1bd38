/*
 * Opens the two gallery screens with an intent that carries a three-image ImageGallery and a start
 * index of 2. The tests then inspect the screens' view trees. findPager finds the ViewPager
 * anywhere in the decor view. findDetails takes the first TextView among the pager's siblings,
 * which the detail test expects to show the current image's title and caption.
 */
package com.ralvavan.dp.reader.gallery;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralvavan.dp.reader.gallery.detail.GalleryDetailActivity;
import com.ralvavan.dp.reader.gallery.fullscreen.LEImageListFullScreenActivity;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.gallery.ImageGallery;

/**
 * The gallery screens a gallery action opens (AveActionController.openGallery): the full screen
 * list and the detail screen page through the gallery's images from the index they are given, and
 * the detail screen shows the current image's data.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryScreensTest {

    /**
     * Three images whose files do not exist under "/tmp/doc/missing", so the screens must open
     * without real bitmaps. Each image's title and caption carry its index: image 2 has "Title 2"
     * and "Caption 2".
     */
    private static ImageGallery gallery() {
        ImageGallery gallery = new ImageGallery("/tmp/doc");
        for (int i = 0; i < 3; i++) {
            LEImageDescription image = new LEImageDescription();
            image.setFile("/tmp/doc/missing", "image" + i + ".jpg");
            image.setDataTitle("Title " + i);
            image.setCaption("Caption " + i);
            gallery.addImage(image);
        }
        return gallery;
    }

    /**
     * The extra keys must match the ones the gallery screens read. Index 2 is the last of the
     * three images, so the pager should start on its third item.
     */
    private static Intent intent(Class<?> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("ExtraGalleryDescription", gallery());
        intent.putExtra("ExtraDiaporamaIndex", 2);
        return intent;
    }

    @Test
    public void fullScreenListStartsAtTheGivenImage() {
        LEImageListFullScreenActivity activity = Robolectric.buildActivity(LEImageListFullScreenActivity.class,
                intent(LEImageListFullScreenActivity.class)).setup().get();
        ViewPager pager = findPager(activity.getWindow().getDecorView());
        // One page per gallery image, with the pager starting on the given index.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void detailScreenShowsTheDataOfTheImageShown() {
        GalleryDetailActivity activity = Robolectric.buildActivity(GalleryDetailActivity.class,
                intent(GalleryDetailActivity.class)).setup().get();
        ViewPager pager = findPager(activity.getWindow().getDecorView());
        // The details view is a sibling of the pager inside the same parent.
        TextView details = findDetails((android.view.ViewGroup) pager.getParent());
        // The text is the title, a newline, then the caption of the image shown.
        assertEquals("Title 2\nCaption 2", details.getText().toString());
        // Moving the pager to item 0 must update the details at once, since the text is read with
        // no idle in between.
        pager.setCurrentItem(0);
        assertEquals("Title 0\nCaption 0", details.getText().toString());
    }

    /**
     * A depth-first search that returns the first ViewPager in pre-order, or null when the tree
     * has none.
     */
    private static ViewPager findPager(android.view.View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager found = findPager(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Looks only at direct children, not nested ones, and returns the first TextView or null.
     */
    private static TextView findDetails(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                return (TextView) group.getChildAt(i);
            }
        }
        return null;
    }
}
