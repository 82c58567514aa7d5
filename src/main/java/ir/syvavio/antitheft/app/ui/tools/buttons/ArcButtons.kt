/*
 * Draws a round clickable button made of concentric open arcs with a text label underneath, in a
 * spinning variant and a fixed variant. Both variants stack a square box, sized from the largest
 * radius, above the label in a Column. Each ring is painted on one Canvas by a local helper that
 * rotates the canvas about its center and then calls the shared top-level arc drawer. Per-ring
 * settings come as parallel lists matched by index. The spinning variant keeps one remembered
 * angle per ring and, depending on isAnimating, either spins the rings forever or animates them to
 * those stored angles.
 */
package ir.syvavio.antitheft.app.ui.tools.buttons

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.dp

import ir.syvavio.antitheft.app.ui.theme.customTypography
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark
import ir.syvavio.antitheft.app.ui.theme.TextColor2

/**
 * Strokes a 140 degree arc with rounded ends, starting at the 3 o'clock direction and sweeping
 * clockwise around center. For example, radius 40 at center (50,50) gives an 80 by 80 bounding
 * square whose top-left corner is (10,10).
 */
fun DrawScope.drawArcSegment(radius: Float,strokeWidth:Float,center: Offset,color: Color){
    val topLeft = Offset(center.x - radius, center.y - radius)
    val size = Size(radius * 2f, radius * 2f)
    drawArc(
        color = color,
        startAngle = 0f,
        sweepAngle = 140f,
        useCenter = false,
        topLeft = topLeft,
        size = size,
        style = Stroke(
            width = strokeWidth,
            cap = StrokeCap.Round
        )
    )
}

/**
 * The number of animations comes from speeds, and each one reads initialAngles at the same index.
 * Drawing walks radii and reads strokeWidths, colors and the animated angles by the same index.
 * Every list must therefore be at least as long as the one that drives it.
 */
@Composable
fun RotatingArcButton(
    modifier: Modifier = Modifier,
    startText: String = "Start",
    stopText: String = "Stop",
    radii: List<Float> = listOf(100f, 80f, 60f, 40f),
    colors: List<Color> = listOf(
        Color(0xFF476F54),
        Color(0xFF39A057),
        Color(0xFF93DDAC),
        Color(0xFF48C76C)
    ),
    speeds: List<Float> = listOf(120f, 90f, 60f, 30f),
    strokeWidths: List<Float> = listOf(20f, 18f, 16f, 14f),
    initialAngles: List<Float> = listOf(0f, 45f, 90f, 135f),
    isAnimating:Boolean,
    onClick: () -> Unit
) {
    // An empty radii list falls back to 100 for the box size, and nothing is drawn.
    val maxRadius = radii.maxOrNull() ?: 100f
    // Created only on the first composition, so later changes to initialAngles are not picked up.
    val rotationAngles = remember { initialAngles.map { mutableFloatStateOf(it) } }

    val infiniteTransition = rememberInfiniteTransition(label = "arc_rotation")
    val animatedAngles = speeds.mapIndexed { index, speed ->
        if(isAnimating){
            // The speed is in degrees per second, and each turn lasts 360/speed seconds. For
            // example, 120 gives 3000 ms and 30 gives 12000 ms. A speed of 0 makes the float
            // division infinite, and toInt clamps that to Int.MAX_VALUE.
            infiniteTransition.animateFloat(
                initialValue = rotationAngles[index].floatValue,
                targetValue = rotationAngles[index].floatValue + 360f,
                animationSpec = infiniteRepeatable(
                    animation = tween(
                        durationMillis = ((360f / speed) * 1000).toInt(),
                        easing = LinearEasing
                    )
                ),
                label = "arc_rotation_$index"
            )
        }else{
            // Targets the stored angle, so the value settles there.
            animateFloatAsState(targetValue = rotationAngles[index].floatValue, label = "arc_stop_$index")
        }
    }

    // Store the settled angles while not animating
    if (!isAnimating) {
        // Keeps the stored angle within one turn. For example, 405 becomes 45.
        animatedAngles.forEachIndexed { index, animatedAngle ->
            rotationAngles[index].floatValue = animatedAngle.value % 360f
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ){
        Box(
            modifier = Modifier.size(maxRadius.dp),
            contentAlignment = Alignment.Center
        ) {
            // The transparent circular surface makes the click and its ripple follow the circle,
            // and only the arcs are visible.
            Surface(
                onClick = onClick,
                modifier = Modifier.size(maxRadius.dp),
                shape = CircleShape,
                color = Color.Transparent
            ) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // Same name as the top-level drawer but takes an index and an angle. It looks
                    // up that ring's radius, width and color and centers the arc in the canvas.
                    fun DrawScope.drawArcSegment(
                        index: Int,
                        rotationAngle: Float
                    ) {
                        val radius = radii[index]
                        val strokeWidth = strokeWidths[index]
                        val color = colors[index]
                        val center = Offset(size.width / 2, size.height / 2)

                        rotate(rotationAngle, pivot = center) {
                            // This four-argument call matches the top-level extension, not this
                            // local overload.
                            this.drawArcSegment(radius,strokeWidth,center,color)
                        }
                    }

                    // Rings are drawn in list order, so later entries paint over earlier ones
                    // where they overlap.
                    radii.forEachIndexed { index, _ ->
                        drawArcSegment(index, animatedAngles[index].value)
                    }
                }
            }
        }
        // Shows stopText while spinning and startText otherwise, colored for the current system
        // theme.
        Text(
            text = if(isAnimating) stopText else startText,
            color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
            style = customTypography.bodySmall
        )
    }
}

/**
 * Uses the same layout and ring drawing as the spinning button, with no animation or remembered
 * state. Each ring is drawn at its initialAngles entry.
 */
@Composable
fun StaticArcButton(
    modifier: Modifier = Modifier,
    text: String = "Press",
    radii: List<Float> = listOf(100f, 80f, 60f, 40f),
    colors: List<Color> = listOf(
        Color(0xFF476F54),
        Color(0xFF39A057),
        Color(0xFF93DDAC),
        Color(0xFF48C76C)
    ),
    strokeWidths: List<Float> = listOf(20f, 18f, 16f, 14f),
    initialAngles: List<Float> = listOf(0f, 45f, 90f, 135f),
    onClick: () -> Unit
) {
    val maxRadius = radii.maxOrNull() ?: 100f

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ){
        Box(
            modifier = Modifier.size(maxRadius.dp),
            contentAlignment = Alignment.Center
        ) {
            Surface(
                onClick = onClick,
                modifier = Modifier.size(maxRadius.dp),
                shape = CircleShape,
                color = Color.Transparent
            ) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    fun DrawScope.drawArcSegment(
                        index: Int,
                        rotationAngle: Float
                    ) {
                        val radius = radii[index]
                        val strokeWidth = strokeWidths[index]
                        val color = colors[index]
                        val center = Offset(size.width / 2, size.height / 2)

                        rotate(rotationAngle, pivot = center) {
                            this.drawArcSegment(radius,strokeWidth,center,color)
                        }
                    }

                    // Reads initialAngles, strokeWidths and colors at each radii index, so these
                    // lists must be at least as long as radii.
                    radii.forEachIndexed { index, _ ->
                        drawArcSegment(index, initialAngles[index])
                    }
                }
            }
        }
        // The label uses the splash background colors for the current theme, unlike the spinning
        // variant's text colors.
        Text(
            text = text,
            color = if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor,
            style = customTypography.bodySmall
        )
    }
}
