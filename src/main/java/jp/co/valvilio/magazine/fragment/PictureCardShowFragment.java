/*
 * Shows one picture card: the "idx" argument picks an entry of the picture_card_list array, and
 * the layout it references is inflated as the fragment's view. getPictureCount returns that
 * array's length, so valid indexes run from 0 to count-1.
 */
package jp.co.valvilio.magazine.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.R;

public class PictureCardShowFragment extends Fragment {

    public static PictureCardShowFragment newInstance(int idx) {
        Bundle args = new Bundle();
        args.putInt("idx", idx);

        PictureCardShowFragment instance = new PictureCardShowFragment();
        instance.setArguments(args);
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        int idx = args.getInt("idx");
        Context context = getContext();
        TypedArray ta = context.getResources().obtainTypedArray(R.array.picture_card_list);
        // Each entry must be a layout reference; 0 is the fallback when the index holds none.
        int res = ta.getResourceId(idx, 0);
        return inflater.inflate(res, container, false);
    }

    public static int getPictureCount() {
        // Static, so it reads through the application context rather than a fragment.
        return MagazineApplication.getAppContext().getResources().obtainTypedArray(R.array.picture_card_list).length();
    }
}
