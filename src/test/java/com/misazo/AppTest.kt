package com.misazo

import android.app.Application
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A test that runs the app under Robolectric against the API stand-in, started fresh for each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val context: Application = RuntimeEnvironment.getApplication()

    @Before
    fun startApp() = TestApi.startApp()

    @After
    fun stopApp() = TestApi.stopApp()
}
