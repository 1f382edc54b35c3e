/*
 * Lists the view model's projects with their state, plus buttons to open, finish or delete each
 * one. Finishing is a suspend call run in a scope tied to this composable, so it is cancelled if
 * the screen leaves composition.
 */
package com.ralrolin.faceoff.ui.screens.create.project

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import vl.Project

/**
 * My Library: the stored projects, newest first.
 */
@Composable
fun ProjectsScreen(viewModel: ProjectsViewModel, onOpen: (Project) -> Unit) {
    val projects by viewModel.projects.collectAsState()
    val scope = rememberCoroutineScope()
    // Shown only when there are no projects, in which case the loop below draws nothing.
    if (projects.isEmpty()) Text("No projects yet")
    projects.forEach { project ->
        Text("${project.name}: ${if (project.completed) "ready" else "in progress"}")
        Row {
            Button(onClick = { onOpen(project) }) { Text("Open") }
            if (!project.completed) {
                Button(onClick = { scope.launch { viewModel.finishCreation(project) } }) { Text("Finish") }
            }
            TextButton(onClick = { viewModel.deleteProject(project) }) { Text("Delete") }
        }
    }
}
