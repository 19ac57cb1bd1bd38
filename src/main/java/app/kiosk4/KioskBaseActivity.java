/*
 * Common base for kiosk screens: it restarts the app when kiosk services are missing, reacts to
 * expired sessions, and manages the status bar and an optional search menu. onCreate, onStart,
 * onRestart and onResume each check that the manager has a service factory; if it has none, a
 * relaunch is scheduled and the process exits. Expired-session broadcasts are received only
 * between onResume and onPause. Both such a broadcast and the ConnectionManager's pending action
 * subscribe to the ErrorDispatcher, whose errors show a snackbar and, in two-pane non-tablet
 * layouts, open the search screen.
 */
package app.kiosk4;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account.ConnectionManager;
import app.cache.WebViewCache;
import app.cyneza.CyneZaManager;
import app.ui.util.LayoutModes;
import app.ui.util.ViewHelper;

import com.google.android.material.snackbar.Snackbar;
import com.ralvavan.dp.kiosksearch.activity.SearchKioskActivity;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.theme.KioskThemeInterface;
import com.ralvavan.utils.view.SKSnackbar;

import broadcast.BroadcastHandler;
import drawable.DrawableTintUtils;
import res.DrawableRes;
import res.IdRes;
import res.MenuRes;
import res.StringRes;
import app.service2.ErrorDispatcher;

public abstract class KioskBaseActivity extends AppCompatActivity {
   /**
    * Created in onCreate from the controller factory and used only by subscribeConnectionErrors.
    */
   private ErrorDispatcher dataSource;
   private BroadcastReceiver expiredSessionReceiver;
   protected BroadcastHandler receiver;
   private KioskThemeInterface theme;

   private Window configureWindow() {
      Window window = this.getWindow();
      // Both are needed for setStatusBarColor to take effect.
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      return window;
   }

   // Schedules a relaunch of the app and exits when the kiosk services are missing
   private boolean ensureInitialized() {
      // A null manager instance passes this check; only a manager that has no service factory
      // triggers the restart.
      if (CyneZaManager.getInstance() != null && CyneZaManager.getInstance().getServiceFactory() == null) {
         Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
         Log.e("SKGactivity", "App not initialized, the app is going to reboot; target intent : " + launchIntent);
         // FLAG_UPDATE_CURRENT reuses any existing pending intent with request code 0 but updates
         // its extras. Newer Android releases require an explicit mutability flag such as
         // FLAG_IMMUTABLE.
         PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
         ((AlarmManager)this.getSystemService("alarm")).set(AlarmManager.RTC, System.currentTimeMillis() + 100L, pendingIntent);
         // The alarm set above relaunches the launch activity about 100 ms from now; once exit
         // runs, the return below is not reached.
         System.exit(0);
         return false;
      } else {
         return true;
      }
   }

   private void showExpiredSnackbar(Context context, ConnectionError error) {
      SKSnackbar.make(this.findViewById(android.R.id.content), this.getResources().getString(StringRes.sessionExpiredMessage), Snackbar.LENGTH_LONG, this.theme.getPrimaryColor()).show();
      // Navigation happens only in two-pane mode on non-tablet devices; elsewhere the snackbar
      // alone reports the expiry.
      if (LayoutModes.isTwoPaneMode(context) && !LayoutModes.isTabletMode(context)) {
         Intent intent = CyneZaManager.getInstance().getIntentFactory().getSearchIntent(context);
         // The session screen replaces the whole back stack.
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
         intent.putExtra("ExpiredSessionActivityExtra", true);
         this.startActivity(intent);
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // This runs before the init check and so depends on CyneZaManager.getInstance() being
      // non-null.
      CyneZaManager.getInstance().getAppSettings().init(this.getBaseContext());
      // Setup of the dispatcher, theme, pending action and receiver runs only when the services
      // exist. The status bar and broadcast handler lines below run either way.
      if (this.ensureInitialized()) {
         super.onCreate(savedInstanceState);
         this.dataSource = CyneZaManager.getInstance().getControllerFactory().createConverter();
         this.theme = CyneZaManager.getInstance().getKioskTheme();
         // Once the ConnectionManager runs this pending action, connection errors are subscribed
         // to, so expiry snackbars can appear without any expired-session broadcast.
         ConnectionManager.getInstance(this.getApplicationContext()).setPendingAction(() -> this.notifyDataReady());
         this.createReceiver();
      }

      // applyDefaultStatusBar reads the theme that was set above, through getKioskThemeInterface.
      this.applyDefaultStatusBar();
      this.receiver = this.createBroadcastHandler();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      if (this.showSearchMenu()) {
         this.getMenuInflater().inflate(MenuRes.searchMenu, menu);
         MenuItem searchItem = menu.findItem(IdRes.searchMenuItem);
         Drawable icon = DrawableTintUtils.tint(ContextCompat.getDrawable(this, DrawableRes.searchIcon), CyneZaManager.getInstance().getKioskTheme().getPrimaryOppositeColor());
         searchItem.setIcon(icon);
      }

      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      WebViewCache.getInstance().removeForContext(this);
      ViewHelper.clearRunningTransitions(this);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == IdRes.searchMenuItem) {
         this.startActivity(new Intent(this, SearchKioskActivity.class));
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Pairs with the registration in onResume, so expired-session broadcasts are handled only
      // while the activity is resumed.
      LocalBroadcastManager.getInstance(this).unregisterReceiver(this.expiredSessionReceiver);
      if (this.receiver != null) {
         this.receiver.unregister();
      }

   }

   @Override
   protected void onRestart() {
      if (this.ensureInitialized()) {
         super.onRestart();
      }

   }

   @Override
   protected void onResume() {
      // As in onCreate, the init check gates super.onResume and the expired-session registration,
      // while the BroadcastHandler is registered regardless.
      if (this.ensureInitialized()) {
         super.onResume();
         this.onResumeInit();
         LocalBroadcastManager.getInstance(this).registerReceiver(this.expiredSessionReceiver, new IntentFilter("ExpiredSessionAction"));
      }

      if (this.receiver != null) {
         this.receiver.register();
      }

   }

   @Override
   protected void onStart() {
      if (this.ensureInitialized()) {
         super.onStart();
      }

   }

   private void createReceiver() {
      this.expiredSessionReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            KioskBaseActivity.this.subscribeConnectionErrors(context);
         }
      };
   }

   private void notifyDataReady() {
      this.subscribeConnectionErrors(this.getApplicationContext());
   }

   private void onResumeInit() {
   }

   private void subscribeConnectionErrors(Context context) {
      // Each call starts a new load on the dispatcher, with a listener that shows the
      // expired-session snackbar for each error it delivers.
      this.dataSource.load(error -> this.showExpiredSnackbar(context, error));
   }

   protected abstract BroadcastHandler createBroadcastHandler();

   public KioskThemeInterface getKioskThemeInterface() {
      return this.theme;
   }

   protected boolean showSearchMenu() {
      return false;
   }

   protected void applyDefaultStatusBar() {
      // Passes colour 0 to the theme's getStatusBarColor, which picks the actual colour;
      // setRawStatusBarColor bypasses the theme.
      this.applyStatusBarColor(0);
   }

   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   protected void applyStatusBarColor(int color) {
      // The requested colour is mapped through the kiosk theme, so the theme must have been set in
      // onCreate before this is called.
      this.configureWindow().setStatusBarColor(this.getKioskThemeInterface().getStatusBarColor(color));
   }

   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   protected void setRawStatusBarColor(int color) {
      this.configureWindow().setStatusBarColor(color);
   }
}
