/*
 * Maps navigation requests to detail fragments. create returns a builder that collects an
 * argument, an id and an extra. createFragment then picks the fragment type by comparing the
 * argument against model classes, not instances. Each helper method creates a fragment for the id
 * and marks it retained across configuration changes.
 */
package app.store.navigation;

import androidx.fragment.app.Fragment;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.cyneza.fragment.CategoryDetailFragment;
import com.ralvavan.cyneza.fragment.IssueDetailFragment;
import com.ralvavan.cyneza.fragment.TitleDetailFragment;
import com.ralvavan.stitch.presentation.entity.Stitch;

import app.stitch2.StoreModelFragment;
import kiosk2.FragmentBuilderFactory;

import java.io.Serializable;

public class StoreFragmentFactory implements FragmentBuilderFactory {

    public Fragment createIssueFragment(String id) {
        Fragment result = IssueDetailFragment.newInstance(id);
        result.setRetainInstance(true);
        return result;
    }

    public Fragment createTitleFragment(String id) {
        Fragment result = TitleDetailFragment.newInstance(id);
        result.setRetainInstance(true);
        return result;
    }

    public Fragment createCategoryFragment(String id) {
        Fragment result = CategoryDetailFragment.newInstance(id);
        result.setRetainInstance(true);
        return result;
    }

    public Fragment createStoreItemFragment(String id, String filterId) {
        Fragment result = StoreModelFragment.newInstance(id, filterId);
        result.setRetainInstance(true);
        return result;
    }

    @Override
    public FragmentBuilder create() {
        return new FragmentBuilder() {
            // All three start null. The setters may be called in any order before createFragment,
            // and a later call overwrites an earlier value.
            Serializable _argument;
            String _id;
            String _extra;

            @Override
            public FragmentBuilder withArgument(Serializable value) {
                _argument = value;
                return this;
            }

            @Override
            public FragmentBuilder withExtra(String extra) {
                _extra = extra;
                return this;
            }

            @Override
            public FragmentBuilder setId(String id) {
                _id = id;
                return this;
            }

            @Override
            public Fragment createFragment() {
                Fragment result = null;

                // The argument must be the Class object itself, as in withArgument(Title.class);
                // passing a Title instance matches no branch. Issue and IssueKiosk both lead to
                // the issue detail screen.
                if (Issue.class.equals(_argument) || IssueKiosk.class.equals(_argument)) {
                    result = createIssueFragment(_id);

                } else if (Title.class.equals(_argument)) {
                    result = createTitleFragment(_id);

                } else if (Category.class.equals(_argument)) {
                    result = createCategoryFragment(_id);

                } else if (Stitch.class.equals(_argument)) {
                    // Only the Stitch branch uses the extra, passing it on as the filter id.
                    result = createStoreItemFragment(_id, _extra);
                }

                // Null when the argument is null or an unlisted class, so callers must handle a
                // missing fragment.
                return result;
            }
        };
    }
}
