/*
 * Service that refreshes the home content, slider and MS info view models each time it is started,
 * then stops itself. onCreate builds the three view models with the application's
 * AndroidViewModelFactory. Each one lives in its own new ViewModelStore, not tied to any activity.
 */
package jp.co.valvilio.magazine.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import jp.co.valvilio.magazine.mvvm.viewmodel.HomeContentViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.MsInfoViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.SliderViewModel

class ModelViewService : Service() {
    private lateinit var msInfoViewModel: MsInfoViewModel
    private lateinit var sliderViewModel: SliderViewModel
    private lateinit var homeContentViewModel: HomeContentViewModel
    override fun onCreate() {
        super.onCreate()
        val application = this.application
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        // Each ViewModelStore is new and is never cleared here, so these instances are separate
        // from any screen's view models.
        homeContentViewModel = ViewModelProvider(ViewModelStore(), factory).get(HomeContentViewModel::class.java)
        sliderViewModel = ViewModelProvider(ViewModelStore(), factory).get(SliderViewModel::class.java)
        msInfoViewModel = ViewModelProvider(ViewModelStore(), factory).get(MsInfoViewModel::class.java)
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        homeContentViewModel.refreshData()
        sliderViewModel.refreshData()
        msInfoViewModel.refreshData()
        // stopSelf is called as soon as the three refresh calls return. START_NOT_STICKY means the
        // system does not recreate the service after killing it.
        stopSelf()
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
