/*
 * An open FragmentActivity subclass that adds nothing of its own.
 */
package com.ralrolin.faceoff.ui.common

import androidx.fragment.app.FragmentActivity

open class BaseActivity : FragmentActivity()
