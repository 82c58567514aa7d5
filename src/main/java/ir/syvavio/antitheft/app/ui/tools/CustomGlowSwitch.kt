/*
 * Draws a labelled on/off switch in Jetpack Compose: a title, then a pill-shaped track holding a
 * state text and a round knob that slides between the ends. The switch keeps no state of its own:
 * it shows the `checked` value it is given and reports taps through `onCheckedChange`, so the
 * caller must store the new value and pass it back in. Two 500 ms animations follow that value,
 * one for the glow shadow around the track and one for the knob position. A preview function wires
 * the switch to local state to show the toggle working.
 */
package ir.syvavio.antitheft.app.ui.tools

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import ir.syvavio.antitheft.app.ui.theme.customTypography
import ir.syvavio.antitheft.app.ui.theme.TextColor
import ir.syvavio.antitheft.app.ui.theme.TextColorDark

/**
 * Disabled mode fades the whole row to half opacity and turns off clicks. Track colour, knob
 * gradient and glow use `checked && enabled`, but the state text uses `checked` alone, so a
 * disabled checked switch still shows `textOn`.
 */
@Composable
fun CustomSwitch(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    textOn: String = "ON",
    textOff: String = "OFF",
    enabled: Boolean = true,

    ) {

    // Read once per composition; light and dark themes pick different track and shadow colours
    // below.
    val isDarkTheme = isSystemInDarkTheme()

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(
                if (enabled) 1f else 0.5f
            ).run { this },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ){
        // The title gets a fixed 40dp width, so the track starts at the same x position whatever
        // the title length.
        Text(
            title,
            modifier = Modifier.width(40.dp).run { this },
            color = if (isDarkTheme) TextColorDark else TextColor,
            style = customTypography.bodyLarge
        )
        // Glow size goes from 0dp to 14dp and back over 500 ms, so only a checked, enabled switch
        // casts a visible shadow.
        val brushState by animateDpAsState(
            targetValue = if (checked && enabled) 14.dp else 0.dp,
            animationSpec = tween(durationMillis = 500)
        )
        Box(modifier = Modifier
            .width(110.dp)
            .graphicsLayer {
                // `toPx` turns the animated dp value into the pixels that `shadowElevation`
                // expects. This block reruns on each animation frame.
                shadowElevation = brushState.toPx()
                shape = RoundedCornerShape(80)
                ambientShadowColor =
                    if (isDarkTheme)
                        Color.White else TextColor
                // With `clip` off, the shadow can spread past the outer box and show as a glow
                // around the track.
                clip = false
                spotShadowColor = if (isDarkTheme)
                    Color.White else TextColor

            }
        ) {

            // A tap sends the negated current value. The track only changes when the caller feeds
            // that value back as `checked`.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(32.dp)
                    .clip(RoundedCornerShape(100))
                    .background(
                        color = if(isDarkTheme){
                            if (checked && enabled) Color.White else Color(0xFFBDBDBD)
                        }
                        else{
                            if (checked && enabled) Color(0xFFBDBDBD) else Color.LightGray
                        },
                        shape = RoundedCornerShape(50)

                    )
                    .clickable(
                        enabled = enabled,
                        onClick = { onCheckedChange(!checked) }
                    )
                    .padding(horizontal = 4.dp, vertical = 0.dp)
            ) {
                // تکست داخل رنگ
                Text(
                    text = if (checked) textOn else textOff,
                    modifier = Modifier
                        .align(if (checked) Alignment.CenterStart else Alignment.CenterEnd)
                        .padding(horizontal = if (checked) 12.dp else 8.dp, vertical = 0.dp)
                        .width(if (checked) 35.dp else 60.dp)
                        .height(25.dp),
                    color = TextColor,
                    style = customTypography.bodyLarge
                )

                // This second `brushState` hides the outer one inside this block and animates the
                // knob offset.
                val brushState by animateDpAsState(
                    targetValue = if (checked) 38.dp else (-38).dp,
                    animationSpec = tween(durationMillis = 500)
                )

                // Centred in 102dp of content width (110 minus 4dp padding per side), a 28dp knob
                // shifted by +38dp spans 75dp to 103dp. With the padding that is 79dp to 107dp
                // inside the 110dp box, so it stays within the track.
                Box(
                    modifier = Modifier
                        .size(28.dp)
                        .offset { IntOffset(brushState.roundToPx(), 0) }
                        .background(
                            brush =
                            if (checked && enabled) Brush.radialGradient(
                                colors = listOf(Color(0xFF55FF50), Color(0xFF74CA01)),
                                center = Offset(2f, 2f)
                            ) else Brush.radialGradient(
                                colors = listOf(Color.White, Color.LightGray),
                                center = Offset(2f, 2f)
                            ),
                            shape = CircleShape
                        )
                        .align(Alignment.Center)
                )
            }
        }
    }
}

@Preview
@Composable
fun PreviewCustomSwitch() {

    // `remember` keeps the value across recompositions, so the preview can toggle by writing the
    // callback's value into it.
    val checkedState = remember { mutableStateOf(true) }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        CustomSwitch(
            title = "رله ۱",
            checked = checkedState.value,
            onCheckedChange = { checkedState.value = it},
            textOn = "YES",
            textOff = "NO"
        )
    }

}
