/*
 * Holds one Learn entry: lookup id, title, short summary and body.
 */
package tv.aldezo.fin.feature.learn

data class LearnArticle(
    val id: String,
    val title: String,
    val summary: String,
    val body: String,
)
