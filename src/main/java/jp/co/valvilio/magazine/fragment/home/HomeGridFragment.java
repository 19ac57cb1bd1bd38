package jp.co.valvilio.magazine.fragment.home;

import android.view.View;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.fragment.base.DownloadBannerFragment;

/**
 * Common base class for the issue grid pages of the home screen.
 */
public abstract class HomeGridFragment extends DownloadBannerFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_grid;
    }

    /**
     * This override only delegates to the parent implementation.
     */
    @Override
    protected void setupOriginalView(View parentView) {
        super.setupOriginalView(parentView);
    }

}
