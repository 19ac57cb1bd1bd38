/*
 * Download-banner screen inflated from the home grid layout, which must hold the banner container
 * that the parent's setupOriginalView looks up.
 */
package jp.co.valvilio.magazine.fragment.base;

import android.view.View;

import jp.co.valvilio.magazine.R;

public abstract class HomeGridFragment extends DownloadBannerFragment {
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_grid;
    }

    @Override
    protected void setupOriginalView(View view) {
        super.setupOriginalView(view);

    }
}
