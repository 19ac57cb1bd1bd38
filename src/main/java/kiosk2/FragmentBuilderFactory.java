/*
 * Declares a factory for chained fragment builders that collect an extra key, an id and a
 * serializable argument before createFragment.
 */
package kiosk2;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

public interface FragmentBuilderFactory
{
    interface FragmentBuilder
    {
        FragmentBuilder withExtra(String key);

        FragmentBuilder setId(String id);

        FragmentBuilder withArgument(Serializable serializable);

        Fragment createFragment();
    }

    FragmentBuilder create();
}
