package com.example.agripredict

import android.app.Application
import com.example.agripredict.di.AppContainer

/** Test application: holds a real AppContainer without the app's Firebase start-up. */
class TestApplication : Application() {
    val container: AppContainer by lazy { AppContainer(this) }
}
