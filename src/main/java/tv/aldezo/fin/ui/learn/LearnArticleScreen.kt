/*
 * Shows one Learn article in a scrollable, padded column inside the app shell. The article is
 * looked up once from its id, and a missing id or failed lookup falls back to a generic "Article"
 * title and a not-found message. Otherwise it stacks title, summary and body with fixed spacers
 * between them.
 */
package tv.aldezo.fin.ui.learn

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import tv.aldezo.fin.feature.learn.LearnContent
import tv.aldezo.fin.ui.components.AppShell

/** Full article view for one Learn article, looked up by id via [LearnContent.byId]. */
@Composable
fun LearnArticleScreen(
    articleId: String?,
    onBack: () -> Unit,
) {
    // A null id skips the lookup, so both a missing id and an unknown one leave article null.
    val article = articleId?.let(LearnContent::byId)

    // The column applies the shell's content padding, then its own 16dp, before verticalScroll, so
    // the scrolling area sits inside both insets.
    AppShell(
        title = article?.title ?: "Article",
        onBack = onBack,
    ) { padding ->
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The shell title above has already fallen back to "Article" in this case.
            if (article == null) {
                Text(
                    text = "Article not found.",
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                Text(
                    text = article.title,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                )
                // In a Column, a Spacer with only padding takes up that padding as its height,
                // here 4dp.
                Spacer(modifier = Modifier.padding(top = 4.dp))
                Text(
                    text = article.summary,
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.primary,
                )
                Spacer(modifier = Modifier.padding(top = 12.dp))
                Text(
                    text = article.body,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Adds 24dp after the body so the text does not end flush with the bottom when
                // scrolled fully down.
                Spacer(modifier = Modifier.padding(bottom = 24.dp))
            }
        }
    }
}
