package tv.aldezo.fin.ui.doorlock

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tv.aldezo.fin.doorlock.CardTech
import tv.aldezo.fin.doorlock.DoorCore
import tv.aldezo.fin.doorlock.DoorLockAudit
import tv.aldezo.fin.doorlock.LockKind
import tv.aldezo.fin.doorlock.YesNoUnknown
import tv.aldezo.fin.ui.components.AppShell
import tv.aldezo.fin.ui.components.SafetyNotice

/** One Yes/No/Unknown question: its text, how it reads the audit and how it writes it. */
private class Question(
    val text: String,
    val read: (DoorLockAudit) -> YesNoUnknown,
    val write: DoorLockAudit.(YesNoUnknown) -> DoorLockAudit,
)

private val CREDENTIAL_QUESTIONS = listOf(
    Question("Does it use cards or fobs?", { it.usesCardsOrFobs }) { copy(usesCardsOrFobs = it) },
    Question("Can lost credentials be revoked?", { it.canRevokeLostCredentials }) { copy(canRevokeLostCredentials = it) },
    Question("Do guest credentials expire?", { it.guestCredentialsTimeLimited }) { copy(guestCredentialsTimeLimited = it) },
    Question("Does it keep audit logs?", { it.hasAuditLogs }) { copy(hasAuditLogs = it) },
    Question("Are credentials encrypted?", { it.usesEncryptedCredentials }) { copy(usesEncryptedCredentials = it) },
    Question("Are PINs shared between people?", { it.sharedPins }) { copy(sharedPins = it) },
)

private val PHYSICAL_QUESTIONS = listOf(
    Question("Is there a deadbolt?", { it.hasDeadbolt }) { copy(hasDeadbolt = it) },
    Question("Is the strike plate reinforced?", { it.reinforcedStrikePlate }) { copy(reinforcedStrikePlate = it) },
    Question("Is it fixed with 3-inch screws?", { it.threeInchScrews }) { copy(threeInchScrews = it) },
    Question("Are there windows near the lock?", { it.nearbyWindows }) { copy(nearbyWindows = it) },
    Question("Is the entrance lit at night?", { it.exteriorLighting }) { copy(exteriorLighting = it) },
    Question("Does a camera cover the door?", { it.hasCamera }) { copy(hasCamera = it) },
    Question("Is a spare key hidden outside?", { it.spareKeyHiddenOutside }) { copy(spareKeyHiddenOutside = it) },
    Question("Can someone follow a resident in?", { it.tailgatingRisk }) { copy(tailgatingRisk = it) },
)

/**
 * Door lock checklist: the user answers [DoorLockAudit]'s questions, computes the digital and
 * physical risk, and may save the result for the report or start over.
 */
@Composable
fun DoorLockCheckScreen(viewModel: DoorLockViewModel, onBack: () -> Unit) {
    val audit by viewModel.audit.collectAsState()
    val result by viewModel.result.collectAsState()

    AppShell(title = "Door lock checklist", onBack = onBack) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            SafetyNotice("Only review a lock you own or are responsible for. Fin scores your answers; it tests nothing.")
            Choice("What kind of lock is it?", LockKind.entries, audit.lockKind, { it.label }) { kind ->
                viewModel.update { it.copy(lockKind = kind) }
            }
            Text("Credentials", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Choice("Which card technology?", CardTech.entries, audit.cardTech, { it.label }) { tech ->
                viewModel.update { it.copy(cardTech = tech) }
            }
            CREDENTIAL_QUESTIONS.forEach { q -> YesNo(q, audit, viewModel) }
            Text("Door and surroundings", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Choice("What is the door's core?", DoorCore.entries, audit.doorCore, { it.name.lowercase() }) { core ->
                viewModel.update { it.copy(doorCore = core) }
            }
            PHYSICAL_QUESTIONS.forEach { q -> YesNo(q, audit, viewModel) }

            Button(onClick = viewModel::compute, modifier = Modifier.fillMaxWidth()) { Text("Compute risk") }
            // The result shown is the last computed one, until computed again or reset.
            result?.let { r ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("Digital risk: ${r.digitalRisk.label}", fontWeight = FontWeight.SemiBold)
                        Text(r.digitalExplanation, style = MaterialTheme.typography.bodySmall)
                        Text("Physical risk: ${r.physicalRisk.label}", fontWeight = FontWeight.SemiBold)
                        Text(r.physicalExplanation, style = MaterialTheme.typography.bodySmall)
                        if (r.recommendations.isNotEmpty()) {
                            Text("Recommendations", fontWeight = FontWeight.SemiBold)
                            r.recommendations.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
                        }
                    }
                }
                Button(onClick = viewModel::saveToReport) { Text("Save to report") }
            }
            OutlinedButton(onClick = viewModel::reset) { Text("Reset") }
        }
    }
}

@Composable
private fun YesNo(question: Question, audit: DoorLockAudit, viewModel: DoorLockViewModel) {
    Choice(question.text, YesNoUnknown.entries, question.read(audit), { it.name.lowercase().replaceFirstChar(Char::uppercase) }) { answer ->
        viewModel.update { question.write(it, answer) }
    }
}

/** A question with one chip per option; the row is tagged with the question for lookup. */
@Composable
private fun <T> Choice(text: String, options: List<T>, selected: T?, label: (T) -> String, onSelect: (T) -> Unit) {
    Column {
        Text(text, style = MaterialTheme.typography.bodyMedium)
        Row(
            Modifier.testTag(text).horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            options.forEach { option ->
                FilterChip(selected = option == selected, onClick = { onSelect(option) }, label = { Text(label(option)) })
            }
        }
    }
}
