/*
 * Shows a modal loading dialog whose circular indicator drains over a fixed timeout, driven by an
 * Android CountDownTimer kept across recompositions. On each tick the timer writes the remaining
 * seconds into Compose state, and the indicator reads that state as a fraction of the timeout.
 * When the timer finishes, a flag flips, a toast is shown and the cancel callback fires. A dismiss
 * request (only when cancelable), the Cancel button and the timeout all call the same callback
 * with true, and the caller then closes the dialog.
 */
package ir.syvavio.antitheft.app.ui.tools

import android.content.Context
import android.os.CountDownTimer
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark

@Composable
fun CustomLoadingDialog(
    context: Context,
    msg: String?,
    cancelable: Boolean,
    cancelButton: Boolean,
    timeOutSecond: Int,
    onCancelClicked: (Boolean) -> Unit
) {
    // Set only by the timer's onFinish, and it gates the timeout branch at the bottom of the
    // layout.
    var timerFinished by remember { mutableStateOf(false) }
    // Starts at the full timeout so the indicator is full before the first tick; for timeOutSecond
    // 10 this is 10f, a ratio of 1.0.
    var progress by remember { mutableStateOf(timeOutSecond.toFloat()) }

    // remember has no keys, so the timer and its duration are fixed at first composition; a later
    // change to timeOutSecond does not resize or restart it.
    val countDownTimer = remember {
        object : CountDownTimer((timeOutSecond * 1000L), 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // For example, 7500 ms left gives 7.5f, which the indicator shows as 7.5 / 10 =
                // 0.75 when the timeout is 10 seconds.
                progress = millisUntilFinished / 1000f
            }

            override fun onFinish() {
                timerFinished = true
            }
        }
    }

    // The Unit key starts the timer once, on first composition only; it stops when the dialog leaves.
    DisposableEffect(Unit) { countDownTimer.start(); onDispose { countDownTimer.cancel() } }

    // A back press or outside tap is ignored unless cancelable is true, so the dialog stays open
    // until the button or the timeout reports.
    Dialog(
        onDismissRequest = {
            if (cancelable) onCancelClicked(true)
        }
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth(0.8f)
                .wrapContentHeight()
                .padding(16.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
        ) {
            Column(
                modifier = Modifier
                    .padding(16.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The lambda reads the progress state each time the indicator needs a value.
                CircularProgressIndicator(
                    progress = {
                        progress / timeOutSecond // Normalize progress range
                    },
                    modifier = Modifier.size(50.dp),
                    color = MaterialTheme.colorScheme.primary, // Color of progress
                    trackColor = ProgressIndicatorDefaults.circularIndeterminateTrackColor
                )
                Spacer(modifier = Modifier.height(16.dp))
                // When msg is null, the text row is left out entirely, leaving the indicator alone
                // above any button.
                msg?.let {
                    Text(
                        text = msg,
                        color = Color.Black,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
                // Only hides or shows the button; the same callback with true is reached through
                // dismissal and the timeout as well.
                if (cancelButton) {
                    Spacer(modifier = Modifier.height(16.dp))
                    TextButton(onClick = { onCancelClicked(true) }) {
                        Text("Cancel")
                    }
                }
                if (timerFinished) {
                    // The effect runs once when this branch enters composition, so the toast
                    // appears once rather than on every recomposition; the caller then closes the dialog.
                    LaunchedEffect(Unit) {
                        ToastMaker.show(context, "Timeout reached")
                        onCancelClicked(true)
                    }
                }
            }
        }
    }
}
