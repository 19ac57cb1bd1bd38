/*
 * Startup activity that builds its view, initializes the kiosk and reacts to initialization
 * errors. onCreate calls initView and then initKiosk. initKiosk creates the controller and
 * initializer and lets the initializer fill the CyneZaManager. It then copies the app name, theme
 * ids, push-task factory and source info into the static IssueState and installs a deep-link
 * handler. Connection failures either show a non-cancelable dialog or end in onInitFailed, which
 * subclasses implement along with the view, store setup, controller and initializer.
 */
package app.kiosk4;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.issue.IssueState;
import app.kiosk5.KioskInitializer;
import app.cyneza.CyneZaManager;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.cyneza.util.deeplink.CyneZaDeepLinkHandler;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.service.error.ConnectionError;

import res.DrawableRes;
import res.StringRes;

public abstract class CyneZaActivity extends BaseKioskActivity {
   protected KioskInitializer controller;

   protected AppInitializer initializer;

   private void showConnectionDialog(Context context) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      // Not cancelable, so the user must pick a button: the positive one hands control to
      // onInitFailed, and the negative one opens the system settings screen.
      builder.setCancelable(false);
      builder.setTitle(StringRes.noConnectionTitle);
      builder.setMessage(StringRes.noConnectionMessage);
      builder.setPositiveButton(StringRes.noConnectionPositiveButton, new DialogInterface.OnClickListener(){

         @Override
         public void onClick(DialogInterface dialog, int which) {
            CyneZaActivity.this.onInitFailed();
         }
      });
      builder.setNegativeButton(StringRes.noConnectionSettingsButton, new DialogInterface.OnClickListener(){

         @Override
         public void onClick(DialogInterface dialog, int which) {
            context.startActivity(new Intent("android.settings.SETTINGS"));
         }
      });
      builder.show();
   }

   protected void configureAppInfo() {
      IssueState.name = this.getAppName();
      IssueState.themeId = this.getThemeId();
      IssueState.defaultThemeId = this.getDefaultThemeId();
      // configureStore runs after the name and theme ids are stored and before the push factory is
      // read, so subclass store setup already sees those IssueState values.
      this.configureStore();
      IssueState.taskFactory = CyneZaManager.getInstance().getTaskInfoPushFactory();
      IssueState.currentInfo = this.createAppInfo();
      // The download service receives the same push-task factory that was stored in
      // IssueState.taskFactory above.
      CyneZaManager.getInstance().getKioskKitFactory().getDownloadService().setTaskInfoProvider(CyneZaManager.getInstance().getTaskInfoPushFactory());
   }

   /**
    * Order matters: the initializer must fill the CyneZaManager factories before
    * configureAppInfo reads the push factory from it.
    */
   protected void initKiosk() {
      Application application = (Application)this.getApplicationContext();
      this.controller = this.createController();
      this.initializer = this.createInitializer();
      this.initializer.initialize(CyneZaManager.getInstance());
      this.configureAppInfo();
      this.registerDeepLinkHandler();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.initView();
      this.initKiosk();
   }

   @Override
   public void showErrorDialog() {
      // Skipped while the activity is finishing, so no dialog is shown on an activity that is
      // being torn down.
      if (!this.isFinishing()) {
         DialogUtils.showSimpleDialog(this, -1, this.getResources().getString(StringRes.errorDialogTitle), this.getResources().getString(StringRes.errorDialogMessage), null);
      }
   }

   @Override
   public void onConnectionError(ConnectionError error) {
      // Only a missing network gets the dialog. Any other error type is logged, shown as a toast
      // and treated as a failed start.
      if (error.getType() == ConnectionError.ConnectionErrorType.NoConnectionError) {
         this.showConnectionDialog(this);
      } else {
         Log.d("CyneZa", "cyneZaControllerNotInitialized: " + error);
         Toast.makeText(this, StringRes.initErrorMessage, Toast.LENGTH_LONG).show();
         this.onInitFailed();
      }
   }

   private void registerDeepLinkHandler() {
      CyneZaManager.getInstance().setDeepLinkHandler(new CyneZaDeepLinkHandler());
   }

   protected void initView() {
      this.createContentView();
   }

   protected abstract View createContentView();

   protected abstract void configureStore();

   protected String getAppName() {
      return this.getResources().getString(StringRes.appName);
   }

   protected int getThemeId() {
      return DrawableRes.themeImage;
   }

   protected IssueState.IssueInfo createAppInfo() {
      return new IssueState.IssueInfo(SourceInfo.SourceType.CONTENT, SourceInfo.FormatType.AVEPDF);
   }

   protected int getDefaultThemeId() {
      return DrawableRes.defaultThemeImage;
   }

   protected abstract KioskInitializer createController();

   protected abstract AppInitializer createInitializer();

   protected abstract void onInitFailed();

   @Override
   protected void onPause() {
      super.onPause();
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      // The controller listener is attached each time the window gains focus, which relies on
      // initKiosk having set controller during onCreate.
      if (hasFocus) {
         this.controller.attachListener();
      }

   }

   @Override
   public void onConnectionFailed(ConnectionError error) {
      this.onInitFailed();
   }
}
