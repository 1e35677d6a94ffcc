/*
 * Builds the Learn screen inside an AppShell, listing every article from LearnContent.articles as
 * a clickable card and ending the list with a ModulePlaceholder item. Tapping a card passes that
 * article's id to onOpen, and onBack goes to the shell.
 */
package tv.aldezo.fin.ui.learn

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import tv.aldezo.fin.feature.learn.LearnArticle
import tv.aldezo.fin.feature.learn.LearnContent
import tv.aldezo.fin.ui.components.AppShell

/**
 * Learn center screen listing the available articles.
 */
@Composable
fun LearnScreen(
    onBack: () -> Unit,
    onOpen: (articleId: String) -> Unit,
) {
    // The shell's padding is applied first and the 16 dp margin on top of it, so the two insets
    // add.
    AppShell(title = "Learn", onBack = onBack) { padding ->
        val margin = Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(16.dp)
        val spacing = Arrangement.spacedBy(10.dp)
        LazyColumn(modifier = margin, verticalArrangement = spacing) {
            // Each card's click lambda captures its own article, so the id reported is the tapped
            // card's.
            items(LearnContent.articles) { article ->
                LearnArticleCard(article) { onOpen(article.id) }
            }
            // Appended after all articles, so it stays last even when the article list is empty.
            item { ModulePlaceholder() }
        }
    }
}

/**
 * Single article row: clickable card with title and summary.
 */
@Composable
fun LearnArticleCard(
    article: LearnArticle,
    onClick: () -> Unit,
) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(article.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            // Padding on an empty Spacer gives a 4 dp gap between title and summary.
            Spacer(Modifier.padding(top = 4.dp))
            Text(
                article.summary,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
