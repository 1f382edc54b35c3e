/*
 * Hosts the Create activity's screens in one scrolling column, switching on a saved route value
 * rather than a navigation graph. Each screen gets a navigate callback that only sets the route.
 * All view models come from the activity, so screens share them. Onboarding takes the place of
 * every route while its flag is set. The default destination shows the Discover and My Library
 * tabs, the plan label, the debug flag and the ad sheets. The error row sits above whatever is
 * shown, onboarding included.
 */
package com.ralrolin.faceoff.ui.screens.create

import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralrolin.faceoff.ui.ad.AdIsNotReadyViewModel
import com.ralrolin.faceoff.ui.ad.AdSheets
import com.ralrolin.faceoff.ui.ad.PersonalizeAdViewModel
import com.ralrolin.faceoff.ui.screens.create.CreateActivity.CreateScreen
import com.ralrolin.faceoff.ui.screens.create.character.CharacterInfoScreen
import com.ralrolin.faceoff.ui.screens.create.character.CharacterViewModel
import com.ralrolin.faceoff.ui.screens.create.project.ProjectsScreen
import com.ralrolin.faceoff.ui.screens.create.project.ProjectsViewModel
import com.ralrolin.faceoff.ui.screens.export.ExportScreen
import com.ralrolin.faceoff.ui.screens.export.ExportViewModel
import com.ralrolin.faceoff.ui.screens.monetization.MonetizationViewModel
import com.ralrolin.faceoff.ui.screens.onboarding.OnboardingScreen
import com.ralrolin.faceoff.ui.screens.onboarding.OnboardingViewModel
import navigation.Screen
import paywall.SubscriptionSource
import template.TemplateCategory
import wl.ErrorMessageHandler

/**
 * The Create screens; onboarding stands in for all of them while it is due.
 */
@Composable
fun CreateNavHost(activity: CreateActivity, savedInstanceState: Bundle?) {
    val onboardingViewModel by remember { activity.viewModels<OnboardingViewModel>() }
    val showOnboarding by onboardingViewModel.showOnboarding.collectAsState()
    // rememberSaveable keeps the route across configuration changes and process recreation; an
    // enum is saved as Serializable.
    var route by rememberSaveable { mutableStateOf(CreateScreen.CREATE) }
    val navigate: (CreateScreen) -> Unit = { route = it }
    Column(Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState())) {
        ErrorMessage(activity.errorMessageHandler)
        when {
            // Checked first, so onboarding hides any route until showOnboarding turns false. The
            // route kept meanwhile is shown afterwards.
            showOnboarding -> OnboardingScreen(onboardingViewModel)
            route == CreateScreen.CHARACTERS -> CharactersScreen(activity, navigate)
            route == CreateScreen.EXPORT -> {
                // The same activity-scoped ExportViewModel that CreateDestination fills with the
                // opened project's name and template index.
                val exportViewModel by remember { activity.viewModels<ExportViewModel>() }
                ExportScreen(exportViewModel) { navigate(CreateScreen.CREATE) }
            }
            route == CreateScreen.CREATE_CHARACTER_INFO -> {
                val characterViewModel by remember { activity.viewModels<CharacterViewModel>() }
                // Going back from a new character returns to CHARACTERS, not CREATE.
                CharacterInfoScreen(characterViewModel) { navigate(CreateScreen.CHARACTERS) }
            }
            else -> CreateDestination(activity, navigate)
        }
    }
}

@Composable
private fun CreateDestination(activity: CreateActivity, navigate: (CreateScreen) -> Unit) {
    val viewModel by remember { activity.viewModels<CreateViewModel>() }
    val settingsViewModel by remember { activity.viewModels<SettingsViewModel>() }
    val monetizationViewModel by remember { activity.viewModels<MonetizationViewModel>() }
    val currentScreen by viewModel.currentScreen.collectAsState()
    val paywallVisible by viewModel.isPaywallVisibleState.collectAsState()
    val premium by viewModel.isPremium.collectAsState()
    val debugEnabled by settingsViewModel.debugEnabled.collectAsState()
    // Collected with Unit as its initial value, so until the first event none of the branches
    // below matches and no plan line is drawn.
    val plan by monetizationViewModel.uiEvents.collectAsState(Unit)
    Row {
        Button(onClick = { viewModel.changeScreen(Screen.DISCOVER) }) { Text("Discover") }
        Button(onClick = { viewModel.changeScreen(Screen.MY_LIBRARY) }) { Text("My Library") }
        // The Pro button shows only while the paywall is visible and the user is not premium.
        if (paywallVisible && !premium) {
            Button(onClick = { viewModel.startSubscriptionIfNeeded(SubscriptionSource.PAYWALL, null, null) }) { Text("Pro") }
        }
        TextButton(onClick = { activity.navigator.openAbout(activity) }) { Text("About") }
    }
    // The event is untyped: true shows Free, null shows Pro, and a Pair shows its first element as
    // a purchase. Any other value draws nothing.
    when (val event = plan) {
        true -> Text("Plan: Free")
        null -> Text("Plan: Pro")
        is Pair<*, *> -> Text("Purchase: ${event.first}")
    }
    Text("Debug device: ${if (debugEnabled) "on" else "off"}")
    // Any screen other than DISCOVER shows the library.
    if (currentScreen == Screen.DISCOVER) {
        DiscoverTab(viewModel, navigate)
    } else {
        val projectsViewModel by remember { activity.viewModels<ProjectsViewModel>() }
        val exportViewModel by remember { activity.viewModels<ExportViewModel>() }
        ProjectsScreen(projectsViewModel) { project ->
            exportViewModel.selectedProjectName.value = project.name
            exportViewModel.selectedTemplateIndex.value = project.templates.firstOrNull()?.config?.index ?: -1
            navigate(CreateScreen.EXPORT)
        }
    }
    val personalizeAdViewModel by remember { activity.viewModels<PersonalizeAdViewModel>() }
    val adIsNotReadyViewModel by remember { activity.viewModels<AdIsNotReadyViewModel>() }
    AdSheets(personalizeAdViewModel, adIsNotReadyViewModel)
}

@Composable
private fun DiscoverTab(viewModel: CreateViewModel, navigate: (CreateScreen) -> Unit) {
    val configs by viewModel.templateConfigs.collectAsState()
    val index by viewModel.selectedCategoryIndex.collectAsState()
    val categories by viewModel.categories.collectAsState()
    // getOrNull skips the title when the index is out of range, e.g. -1 or past the end.
    configs.getOrNull(index)?.let { Text(it.name, style = MaterialTheme.typography.titleLarge) }
    // Only TemplateCategory entries are listed; other entries in categories are skipped.
    categories.filterIsInstance<TemplateCategory>().forEach { category ->
        Text(category.name, style = MaterialTheme.typography.titleMedium)
        category.templatePacks.forEach { pack ->
            Button(onClick = {
                viewModel.setCreationTemplate(pack, category.name)
                navigate(CreateScreen.CHARACTERS)
            }) { Text(pack.name) }
        }
    }
}

@Composable
private fun ErrorMessage(handler: ErrorMessageHandler) {
    val show by handler.showError.collectAsState()
    val text by handler.errorText.collectAsState()
    // The row shows only while showError is set; a null text shows as empty.
    if (show) {
        Row {
            Text(text.orEmpty(), color = MaterialTheme.colorScheme.error)
            TextButton(onClick = handler::dismiss) { Text("OK") }
        }
    }
}
