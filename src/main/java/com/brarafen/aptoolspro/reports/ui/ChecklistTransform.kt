/*
 * Animation for content keyed by an engine/pack pair: new content fades in over 180 ms while
 * expanding vertically, and old content fades out over 120 ms while shrinking.
 */
package com.brarafen.aptoolspro.reports.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween

import com.brarafen.aptoolspro.reports.vm.ChecklistPack
import com.brarafen.aptoolspro.reports.vm.EngineType

internal object ChecklistTransform : (AnimatedContentTransitionScope<Pair<EngineType, ChecklistPack>>) -> ContentTransform {
    override fun invoke(
        scope: AnimatedContentTransitionScope<Pair<EngineType, ChecklistPack>>
    ): ContentTransform {
        // Infix togetherWith binds looser than +, so each side is combined first; scope is never
        // read, so every key change gets this same transform.
        return fadeIn(animationSpec = tween(180)) + expandVertically() togetherWith
            fadeOut(animationSpec = tween(120)) + shrinkVertically()
    }
}
