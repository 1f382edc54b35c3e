/*
 * Shows the about screen by setting this activity's Compose content to AboutContent.screen after
 * the base activity's setup.
 */
package com.ralrolin.faceoff.ui.screens.about

import aboutui.AboutContent
import android.os.Bundle
import androidx.activity.compose.setContent
import com.ralrolin.faceoff.ui.common.BaseActivity

class AboutActivity : BaseActivity() {
  
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContent(content = AboutContent.screen)
  }
}
