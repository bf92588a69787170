/*
 * Shows a card with a field's automated irrigation rules: a title, a two-column header, and then
 * either a placeholder message or one clickable row per rule. Each row shows the rule's creation
 * date and an Italian label for its irrigation time, produced by irrigationTimeLabel. Tapping a
 * row hands that rule to onViewRule, so opening the rule is left to the caller.
 */
package cc.pribetia.spritz.ui.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cc.pribetia.spritz.data.IrrigationRule
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.ui.theme.AppTextStyle

/**
 * Maps the stored values "day", "night" and "any" to Italian labels. Any other value, for example
 * "morning", is shown as it is rather than dropped or replaced.
 */
private fun irrigationTimeLabel(value: String): String =
    when (value) {
        "day" -> "Solo il giorno"
        "night" -> "Solo la notte"
        "any" -> "Qualsiasi orario"
        else -> value
    }

@Composable
fun RulesTab(
    isWeb: Boolean,
    rules: List<IrrigationRule>,
    onViewRule: (IrrigationRule) -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardColors(
            containerColor = AppColors.mainOrange.copy(alpha = 0.08f),
            contentColor = Color.White,
            disabledContainerColor = Color.White,
            disabledContentColor = Color.White
        )
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("Regole automatizzate impostate", style = AppTextStyle.brownTitle)

            Spacer(modifier = Modifier.height(25.dp))

            // headers
            val headerLabels = listOf("Data inserimento", "Tipologia attività")
            // The header labels must stay in the same order as rowValues below, otherwise the date
            // and activity columns no longer line up.
            SpritzTabHeader(isWeb, headerLabels)

            // The header is already drawn, so an empty list still shows the column titles with the
            // message under them.
            if (rules.isEmpty()) {
                Spacer(Modifier.height(12.dp))
                Text(
                    "Nessuna regola impostata per questo campo.",
                    style = AppTextStyle.brownTitle.copy(color = AppColors.mainBrown),
                    modifier = Modifier.padding(horizontal = 12.dp)
                )
                Spacer(Modifier.height(8.dp))

            } else {
                // one row per rule
                rules.forEach { singleRule ->
                    val rowValues = listOf(
                        singleRule.createdDate,
                        irrigationTimeLabel(singleRule.irrigationTime),
                    )
                    // The click lambda captures singleRule, so each row reports its own rule and
                    // not the last one in the loop.
                    SpritzTabItem(isWeb, rowValues) {
                        onViewRule(singleRule)
                    }
                }
            }
        }
    }
}
