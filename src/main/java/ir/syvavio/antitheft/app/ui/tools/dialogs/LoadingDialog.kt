/*
 * Shows a modal loading dialog that counts down whole seconds, then hides itself and calls
 * onTimeout, or hides and calls onCancel when the optional red button is pressed. Visibility and
 * remaining seconds live in remembered state, and a LaunchedEffect keyed on visibility runs the
 * countdown, so hiding the dialog also ends the count. Its spinner, RotatingCircleBar, draws
 * concentric arcs through drawArcSegment, each turned by its own infinite linear animation. Both
 * composables pin LocalDensity to FIXED_DENSITY, so dp sizes and text map to the same pixels on
 * every device.
 */
package ir.syvavio.antitheft.app.ui.tools.dialogs

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.delay

import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.ui.theme.customTypography
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark

// Fixed density so the dialog looks the same regardless of the device's display settings
private val FIXED_DENSITY = Density(2.625f, 1f)

/**
 * A loading dialog with a rotating multilayered circle, a status text message,
 * a countdown timer, and an optional cancel button.
 */
@Composable
fun LoadingDialog(
    timerDuration: Long = 5000L, // Timer duration in milliseconds
    dialogText: String = "Loading...",
    showCancelButton: Boolean = true, // Optionally show a cancel button
    onTimeout: () -> Unit,
    onCancel: () -> Unit // Callback for the cancel button
) {
    // With the pinned density every dp is converted by the same factor, so the 280 by 220 dp box
    // is always 735 by 577.5 pixels, and the font scale of 1 makes text ignore the user's
    // font-size setting.
    CompositionLocalProvider(LocalDensity provides FIXED_DENSITY) {
        // Integer division drops the remainder: 5000 gives 5 and 1500 gives 1. Any positive value
        // below 1000 gives 0, so the loop below never runs and onTimeout fires at once. The value
        // is remembered without a key, so a later change to timerDuration does not reset the
        // count.
        val timeRemaining = remember { mutableLongStateOf(timerDuration / 1000) } // Convert to seconds
        val showDialog = remember { mutableStateOf(true) }
        var utils = remember {  LatinAndPersian() }
        // Keying on visibility means that setting showDialog to false, from the cancel button or
        // the timeout, restarts this effect and cancels the running loop. The new run then does
        // nothing because the condition is false, so onTimeout cannot fire after a cancel.
        LaunchedEffect(showDialog.value) {
            // Count down once per second, then close the dialog and report the timeout
            if (showDialog.value && timerDuration > 0) {
                while (timeRemaining.longValue > 0) {
                    delay(1000)
                    timeRemaining.longValue--
                }
                // Hiding first changes the effect key, so this coroutine is not resumed after
                // onTimeout returns. The dialog leaves the composition on the next frame.
                showDialog.value = false
                onTimeout()
            }
        }

        // Nothing in the shown code sets showDialog back to true, so once it is hidden the dialog
        // stays gone for the life of this composition.
        if (showDialog.value) {
            Dialog(
                onDismissRequest = {}, // Disable back dismissal
                properties = DialogProperties(
                    dismissOnBackPress = true,
                    dismissOnClickOutside = false
                )
            ) {
                Box(
                    modifier = Modifier
                        .height(280.dp)
                        .width(220.dp)
                        .background(if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor, shape = RoundedCornerShape(16.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(color = Color.Transparent,shape = RoundedCornerShape(16.dp))
                            .padding(24.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The 120 dp column holds both the spinner box, sized from the largest
                        // radius, and the status text under it.
                        RotatingCircleBar(modifier = Modifier.size(120.dp), text = dialogText)
                        Spacer(modifier = Modifier.height(16.dp))

                        // Conditionally show the timer
                        if (timerDuration > 0) {
                            // Reading timeRemaining here makes this text recompose every second.
                            // The count is passed through utils.engToPersian and then formatted
                            // into R.string.time_remaining together with R.string.second.
                            Text(
                                text = stringResource(
                                    R.string.time_remaining,
                                    utils.engToPersian(timeRemaining.longValue.toString()),
                                    stringResource(R.string.second)
                                ),
                                color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                style = customTypography.bodySmall,
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                        }

                        if (showCancelButton) {
                            // Only onCancel is called here, never onTimeout, and the countdown
                            // coroutine is cancelled by the key change on showDialog.
                            Button(
                                onClick = {
                                    showDialog.value = false
                                    onCancel()
                                },
                                colors = ButtonDefaults.buttonColors(containerColor = Color.Red),
                                content = { Text(text = "Cancel") }
                            )
                        }
                    }
                }
            }
        }
    }
}



/**
 * Draws one rotating arc per entry in radii, with the status text beneath. Each index selects its
 * speed, stroke width, color and starting angle from the parallel lists. colors, speeds and
 * strokeWidths must have at least as many entries as radii, and initialAngles at least as many as
 * speeds, or the indexing throws.
 */
@Composable
fun RotatingCircleBar(
    modifier: Modifier = Modifier,
    text: String = "Loading...",
    radii: List<Float> = listOf(100f, 80f, 60f, 40f), // Radii for each circle
    colors: List<Color> = listOf(Color(0xFF476F54), Color(0xFF39A057), Color(0xFF93DDAC), Color(0xFF48C76C)),
    speeds: List<Float> = listOf(120f, 90f, 60f,30f),
    strokeWidths: List<Float> = listOf(20f, 18f, 16f, 14f),
    initialAngles: List<Float> = listOf(0f, 45f, 90f, 135f)
) {
    CompositionLocalProvider(LocalDensity provides FIXED_DENSITY) {
        // An empty radii list falls back to 100, giving a 100 dp box in which nothing is drawn.
        val maxRadius = radii.maxOrNull() ?: 100f

        // Animate rotation angles for all segments
        val infiniteTransition = rememberInfiniteTransition(label = "circle_rotation")
        // Speed is in degrees per second, so one full turn takes 1000 × 360 / speed ms: 120 gives
        // 3000 ms and 30 gives 12000 ms. Each animation runs from its start angle to that angle
        // plus 360, so a start of 45 loops from 45 to 405 without a visible jump.
        val rotationAngles = speeds.mapIndexed { index, speed ->
            infiniteTransition.animateFloat(
                initialValue = initialAngles[index],
                targetValue = initialAngles[index] + 360f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = (1000 * (360f / speed)).toInt(), easing = LinearEasing)
                ),
                label = "arc_rotation_$index"
            )
        }

        // UI Layout
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Radii are used in pixels on the canvas but as dp for the box. 100 dp is 262.5 px, so
            // the half-width of 131.25 px holds the largest default ring, which reaches 110 px
            // from the center including half of its 20 px stroke.
            Box(
                modifier = Modifier.size(maxRadius.dp),
                contentAlignment = Alignment.Center
            ) {
                Canvas(
                    modifier = Modifier.fillMaxSize()
                ) {
                    // The pivot and the arcs share this center, so each ring spins in place
                    // instead of orbiting.
                    val centerX = size.width / 2
                    val centerY = size.height / 2
                    val center = Offset(centerX, centerY)

                    // Rings are drawn in list order, so later, smaller rings paint over earlier
                    // ones where they overlap. Each rotate block only affects its own ring's
                    // transform.
                    radii.forEachIndexed { index, radius ->
                        val rotationAngle = rotationAngles[index].value
                        // Rotate the canvas around the center for this layer
                        rotate(degrees = rotationAngle, pivot = center) {
                            drawArcSegment(
                                radius = radius,
                                strokeWidth = strokeWidths[index],
                                center = center,
                                color = colors[index]
                            )
                        }
                    }
                }
            }
            // The theme check matches the timer text, so both lines switch color together in dark
            // mode.
            Text(
                text = text,
                color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                style = customTypography.bodySmall
            )
        }
    }
}

/**
 * Draws a single 120-degree arc, starting at 0 degrees, at the given radius, center, color, and stroke width.
 * The rotation is applied by the caller through the draw transform.
 */
private fun DrawScope.drawArcSegment(
    radius: Float,
    strokeWidth: Float,
    center: Offset,
    color: Color
) {
    // The bounding square is centered on center. For radius 60 and center (131.25, 131.25) it
    // starts at (71.25, 71.25) and measures 120 by 120. The stroke straddles that circle, and the
    // 120-degree sweep runs clockwise from the 3 o'clock position.
    drawArc(
        color = color,
        startAngle = 0f,
        sweepAngle = 120f,
        useCenter = false,
        topLeft = Offset(center.x - radius, center.y - radius), // Ensure correct placement
        size = Size(radius * 2, radius * 2),
        style = Stroke(width = strokeWidth)
    )
}
