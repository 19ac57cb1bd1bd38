package com.ralvavan.stitch.presentation.view.generic;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.utils.service.error.ConnectionError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.videobanner.ErrorViewModel;
import jp.co.valvilio.magazine.R;

/**
 * The kiosk search list's empty view, as the search fragment's layout inflates it.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseListNoContentItemViewTest {

    private Application app;
    private BaseListNoContentItemView view;
    private TextView message;

    @Before
    public void inflate() {
        app = RuntimeEnvironment.getApplication();
        ViewGroup root = (ViewGroup) LayoutInflater.from(app).inflate(R.layout.search_fragment, null, false);
        view = (BaseListNoContentItemView) root.findViewById(R.id.noContentView);
        message = (TextView) view.findViewById(R.id.messageViewId);
    }

    @Test
    public void tellsServerErrorsFromEmptyResults() {
        view.updateModel(new ErrorViewModel(new ConnectionError(ConnectionError.ConnectionErrorType.ActionFailedError, "", 500)));
        assertEquals(app.getString(R.string.server_error), message.getText().toString());

        view.updateModel(new ErrorViewModel());
        assertEquals(app.getString(R.string.no_content), message.getText().toString());

        ErrorViewModel withMessage = new ErrorViewModel();
        withMessage.setMessage("No results");
        view.updateModel(withMessage);
        assertEquals("No results", message.getText().toString());
    }

    @Test
    public void offlineWinsOverTheModel() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager).setActiveNetworkInfo(null);

        view.updateModel(new ErrorViewModel(new ConnectionError(ConnectionError.ConnectionErrorType.ActionFailedError, "", 500)));

        assertEquals(app.getString(R.string.no_connection), message.getText().toString());
    }
}
