package tv.aldezo.fin.ui.learn

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Trailing bottom spacer item of the Learn list. */
internal val bottomSpacer: @Composable LazyItemScope.() -> Unit = { Spacer(modifier = Modifier.padding(bottom = 16.dp)) }

/** The trailing item of the Learn list. */
@Composable
internal fun LazyItemScope.ModulePlaceholder() = bottomSpacer()
