package cc.pribetia.spritz.feature.fieldsensor

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import cc.pribetia.spritz.LocalAppFontFamily
import cc.pribetia.spritz.data.IrrigationRule
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.utils.formatIsoDatetimeToCustom

// --- Profondità sensori (dropdown) ---
private val sensorDepthList = listOf("30", "50", "70", "100")
/**
 * Keys must match the entries of sensorDepthList, or a depth has no label.
 */
private val sensorDepthLabels = mapOf("30" to "30-60cm", "50" to "50-80cm", "70" to "70-90cm", "100" to "100-130cm")

/**
 * Reverses the stored format for display: "24h" shows as "H24". Other values are split on " - "
 * and each side is trimmed, so "08:00 -  09:00" shows as "08:00 - 09:00". A value with no
 * separator is returned as is.
 */
private fun localHourRangeLabel(range: String): String =
    if (range == "24h") "H24" else range.split(" - ").joinToString(" - ") { it.trim() }

// --- Widget condiviso per la sezione orari apertura/chiusura ---
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun HourRangeSelector(currentRange: String, extra: String, onSelect: (String, String) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    val fontFamily = LocalAppFontFamily.current

    // There are 25 options: "H24" followed by one-hour slots from "00:00 - 01:00" to "23:00 -
    // 00:00".
    val localHourRangeLabels = listOf("H24") + (0..23).map { h ->
        val startStr = "${h.toString().padStart(2, '0')}:00"
        // The last slot wraps to "00:00" rather than "24:00".
        val endStr = if (h == 23) "00:00" else "${(h + 1).toString().padStart(2, '0')}:00"
        "$startStr - $endStr"
    }

    Column(Modifier.fillMaxWidth().padding(bottom = 12.dp)) {
        Text("$LABEL_HOUR_RANGE *", style = TextStyle(
            color = AppColors.brown,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = fontFamily
        ))
        Spacer(Modifier.height(4.dp))
        ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = !expanded }) {
            OutlinedTextField(
                value = localHourRangeLabel(currentRange),
                onValueChange = {},
                readOnly = true,
                modifier = Modifier.menuAnchor().fillMaxWidth(),
                textStyle = TextStyle(
                    fontFamily = fontFamily,
                    fontSize = 13.sp
                ),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = AppColors.mainOrange,
                    unfocusedBorderColor = AppColors.lightBrown,
                    cursorColor = AppColors.mainOrange
                )
            )
            ExposedDropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false }
            ) {
                localHourRangeLabels.forEach { range ->
                    DropdownMenuItem(
                        text = { Text(range, fontFamily = fontFamily, fontSize = 13.sp) },
                        onClick = {
                            val parts = range.split(" - ").map { it.trim() }
                            val openPart = parts.getOrNull(0)
                            val closePart = parts.getOrNull(1)
                            val translated = if (range == "H24") {
                                // "24h" is stored for both ends; localHourRangeLabel turns it back
                                // into "H24", so the two must stay in step.
                                Pair("24h", "24h")
                            } else if (range == "Dalle 00:00 alle 00:00") {
                                Pair("00:00", "00:00")
                            } else if (openPart != null && closePart != null) {
                                // Re-pads the hour to two digits and keeps the minutes as they
                                // are, so "8:00" becomes "08:00". If the hour is not numeric, the
                                // text is returned unchanged.
                                val to24 = { s: String ->
                                    try {
                                        val h = s.substringBefore(":").toInt()
                                        val m = s.substringAfter(":")
                                        "${h.toString().padStart(2, '0')}:$m"
                                    } catch (e: Exception) { s }
                                }
                                Pair(to24(openPart), to24(closePart))
                            } else {
                                // A label without " - " becomes the opening value, with an empty
                                // closing value.
                                Pair(range, "")
                            }
                            onSelect(translated.first, translated.second)
                            expanded = false
                        }
                    )
                }
            }
        }
    }
}


/**
 * Read-only view of one rule. Deletion reports only rule.id to the caller.
 */
@Composable
fun IrrigationRuleDetailDialog(rule: IrrigationRule, isWeb: Boolean, isDeletingRule: Boolean, onDismiss: () -> Unit, onDelete: (Int) -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        // No outer padding on web and 8dp elsewhere.
        Card(modifier = Modifier.fillMaxWidth().padding(if (isWeb) 0.dp else 8.dp), shape = RoundedCornerShape(16.dp), colors = CardColors(containerColor = Color.White, contentColor = Color.White, disabledContainerColor = Color.White, disabledContentColor = Color.White)) {
            // Height is capped at 620dp on web and 520dp elsewhere. Longer content scrolls.
            Column(modifier = Modifier.fillMaxWidth().heightIn(max = if (isWeb) 620.dp else 520.dp).verticalScroll(rememberScrollState()).padding(24.dp)) {
                val t = LocalAppFontFamily.current
                Text("Dettaglio regola", style = TextStyle(color = AppColors.mainBrown, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, fontFamily = t))
                Spacer(Modifier.height(16.dp))
                RuleDetailRow("Campo", fieldCodeLabel(rule.field))
                RuleDetailRow("Umidità minima", "${rule.minHumidity}%")
                RuleDetailRow("Umidità massima", "${rule.maxHumidity}%")
                RuleDetailRow("Orario irrigazione", irrigationTimeLabel(rule.irrigationTime))
                RuleDetailRow("Sempre attiva", if (rule.always) "Sì" else "No")
                // A rule with no opening or closing hour shows a dash.
                RuleDetailRow("Orario apertura", rule.openHour ?: "—")
                RuleDetailRow("Orario chiusura", rule.closeHour ?: "—")
                RuleDetailRow("Profondità sensore", rule.sensorDepth)
                // Shows the raw createdDate when it cannot be formatted.
                RuleDetailRow("Data inserimento", rule.createdDate.formatIsoDatetimeToCustom() ?: rule.createdDate)
                Spacer(Modifier.height(24.dp))
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                    // Disabled while a delete is in progress so repeated taps send only one
                    // request. Closing the dialog after deletion is left to the caller.
                    OutlinedButton(onClick = { onDelete(rule.id) }, enabled = !isDeletingRule, colors = ButtonDefaults.outlinedButtonColors(contentColor = AppColors.red), border = BorderStroke(1.dp, AppColors.red)) { Text(if (isDeletingRule) "Eliminazione..." else "Elimina") }
                    Spacer(Modifier.width(8.dp))
                    Button(onClick = onDismiss, colors = ButtonDefaults.buttonColors(containerColor = AppColors.mainOrange, contentColor = Color.White)) { Text("Chiudi") }
                }
            }
        }
    }
}


/**
 * Label on the left, value on the right.
 */
@Composable
private fun RuleDetailRow(label: String, value: String) { val t = LocalAppFontFamily.current; Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) { Text(label, style = TextStyle(color = AppColors.grey, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, fontFamily = t)); Text(value, style = TextStyle(color = AppColors.mainBrown, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = t)) } }
