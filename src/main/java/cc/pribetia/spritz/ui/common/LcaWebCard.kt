/*
 * Two composables render the same LCA KPI card from six strings. Each has a tinted panel with the
 * fixed "Pomodoro SPRITZ" label, the large kpiValue, its unit and the traditional text on a solid
 * orange band, plus a text block with method, description and details. LcaWebCard puts the panel
 * and the text side by side in a Row, while LcaMobileCard stacks them in a Column. Neither holds
 * state, and both draw only from their arguments and the AppColors and AppTextStyle theme values.
 * The two bodies repeat the same content, so an edit to one should be made in the other to keep
 * them matching.
 */
package cc.pribetia.spritz.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.ui.theme.AppTextStyle

@Composable
fun LcaWebCard(
    kpiValue: String,
    kpiUnit: String,
    method: String,
    description: String,
    details: String,
    traditional: String
) {
    // CardColors takes container, content, disabled container and disabled content colors in that
    // order; all four are white here, so the theme's surface colors never show.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardColors(Color.White, Color.White, Color.White, Color.White)
    ) {
        // CenterVertically centers the shorter child against the taller one, so the panel sits
        // midway beside a long block of text.
        Row(modifier = Modifier
            .fillMaxHeight()
            .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weights 0.4f and 1f split the width left after padding and the 24dp spacer in a
            // 0.4:1 ratio; for example, 700dp left gives the panel 200dp and the text column
            // 500dp.
            Card(
                modifier = Modifier.weight(0.4f),
                colors = CardColors(
                    AppColors.mainOrange.copy(alpha = 0.1f),
                    Color.White,
                    Color.White,
                    Color.White,
                )
            ) {
                Column(
                    modifier = Modifier
                        .padding(vertical = 16.dp)
                        .fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text("Pomodoro SPRITZ", color = AppColors.mainBrown)
                    Spacer(modifier = Modifier.height(8.dp))
                    // At 70sp in a narrow panel, a long kpiValue will wrap onto more lines instead
                    // of shrinking.
                    Text(text = kpiValue, color = AppColors.mainOrange, fontSize = 70.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(kpiUnit, color = AppColors.mainOrange)
                    Spacer(modifier = Modifier.height(8.dp))
                    // Modifier order matters: fillMaxWidth comes before background, so the band
                    // spans the panel; padding comes after it, so the 8dp inset is filled orange
                    // too.
                    Text(
                        text = traditional,
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(AppColors.mainOrange)
                            .padding(8.dp),
                        color = AppColors.mainBrown,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            Spacer(modifier = Modifier.width(24.dp))
            // Weight 1f takes the larger share of the row's width, as in the split worked out
            // above.
            Column(
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    text = method,
                    style = TextStyle(
                        color = AppColors.mainBrown,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Bold,
                    )
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = description,
                    style = TextStyle(
                        color = AppColors.darkGrey,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(details, style = AppTextStyle.graySubtitle)
            }
        }
    }
}

@Composable
fun LcaMobileCard(
    kpiValue: String,
    kpiUnit: String,
    method: String,
    description: String,
    details: String,
    traditional: String
) {
    // The outer card sets no width modifier, so its width comes from whatever the caller's parent
    // allows.
    Card(colors = CardColors(Color.White, Color.White, Color.White, Color.White)) {
        Column(
            modifier=Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // When stacked, the panel spans the full card width instead of taking a weighted
            // share.
            Card(
                modifier = Modifier
                    .fillMaxWidth(),
                colors = CardColors(
                    AppColors.mainOrange.copy(alpha = 0.1f),
                    Color.White,
                    Color.White,
                    Color.White,
                )
            ) {
                Column(
                    modifier = Modifier
                        .padding(vertical = 16.dp)
                        .fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ){
                    Text("Pomodoro SPRITZ", color = AppColors.mainBrown)
                    Spacer(modifier = Modifier.height(8.dp))
                    // This is the same KPI line as in the web card, but at 60sp instead of 70sp.
                    Text(text = kpiValue, color = AppColors.mainOrange, fontSize = 60.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(kpiUnit, color = AppColors.mainOrange)
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = traditional,
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(AppColors.mainOrange)
                            .padding(8.dp),
                        color = AppColors.mainBrown,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            Spacer(modifier = Modifier.height(24.dp))
            // This Column has no width modifier, so it wraps its content and the parent's
            // CenterHorizontally centers it as a block, while its own children stay start-aligned.
            Column() {
                Text(
                    text = method,
                    style = TextStyle(
                        color = AppColors.mainBrown,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Bold,
                    )
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = description,
                    style = TextStyle(
                        color = AppColors.darkGrey,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                )
                Spacer(modifier = Modifier.height(16.dp))
                // The details text takes all its styling from AppTextStyle.graySubtitle, shared
                // with the web card.
                Text(details, style = AppTextStyle.graySubtitle)
            }
        }
    }
}
