/*
 * Hosts the create flow: it installs the splash screen, starts the content load on a fresh launch,
 * and renders CreateNavHost inside AppTheme. Hilt injects the lateinit fields during
 * super.onCreate, and both view models are obtained lazily through viewModels(). CreateScreen
 * holds the route strings for the flow's destinations.
 */
package com.ralrolin.faceoff.ui.screens.create

import ads.AdManager
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted
import com.ralrolin.faceoff.ui.common.BaseActivity
import com.ralrolin.faceoff.ui.screens.onboarding.OnboardingViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import monetization.MonetizationManager
import navigation.AppNavigator
import theme.AppTheme
import wl.ErrorMessageHandler

@AndroidEntryPoint(BaseActivity::class)
class CreateActivity : Hilt_CreateActivity() {
  
  private val viewModel: CreateViewModel by viewModels()
  private val onboardingViewModel: OnboardingViewModel by viewModels()
  
  @Inject
  lateinit var monetizationManager: MonetizationManager

  @Inject
  lateinit var navigator: AppNavigator
  
  @Inject
  lateinit var adManager: AdManager
  
  @Inject
  lateinit var errorMessageHandler: ErrorMessageHandler
  
  override fun onCreate(savedInstanceState: Bundle?) {
    // The AndroidX splash screen API requires this call before super.onCreate.
    installSplashScreen()
    
    super.onCreate(savedInstanceState)
    
    // Loading only when there is no saved state stops a recreated activity from loading the
    // content a second time.
    if (savedInstanceState == null) {
      lifecycleScope.launch {
        // withStarted delays the load until the lifecycle is at least STARTED.
        lifecycle.withStarted {
          viewModel.loadContent()
        }
      }
    }
    
    setContent {
      AppTheme {
        CreateNavHost(
          activity = this@CreateActivity,
          savedInstanceState = savedInstanceState
        )
      }
    }
    
    // These injected fields can be used here because injection has already happened in
    // super.onCreate.
    monetizationManager.initializeServices(this)
    adManager.observe(this)
  }
  
  /**
   * Route strings do not always match the constant names. For example, CREATE_CHARACTER_INFO maps
   * to create_character_1.
   */
  enum class CreateScreen(val route: String) {
    CREATE("create"),
    TEMPLATE_PACK("template_pack"),
    TEMPLATE_PREVIEW("template_preview"),
    PROJECT_RESULTS("project_results"),
    CATEGORY_TEMPLATES("category_templates"),
    CHARACTERS("characters"),
    CREATE_CHARACTER_INFO("create_character_1"),
    CREATE_CHARACTER_OPTIONS("create_character_2a"),
    CREATE_CHARACTER_PHOTO("create_character_2b"),
    EXPORT("export"),
    ONBOARDING_START("onboarding_start"),
    ONBOARDING_CHARACTER("onboarding_character"),
    ONBOARDING_PACKAGE("onboarding_package"),
    ONBOARDING_RESULTS("onboarding_results")
  }

}
