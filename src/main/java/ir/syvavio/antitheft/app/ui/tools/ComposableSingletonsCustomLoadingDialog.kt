/*
 * Provides one shared composable lambda that shows a "Cancel" label inside a button's row scope.
 * composableLambdaInstance wraps the body so that the Compose runtime can reuse the earlier output
 * when nothing has changed.
 */
package ir.syvavio.antitheft.app.ui.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.jvm.functions.Function3

/**
 * Holds the composable lambda singletons used by the custom loading dialog.
 */
internal object ComposableSingletonsCustomLoadingDialog {
  /**
   * Content of the dialog's text button: a "Cancel" label drawn in the
   * theme's error color.
   */
  @Suppress("UNCHECKED_CAST")
  internal val cancelButtonContent: Function3<RowScope, Composer,
      Int, Unit> = composableLambdaInstance(
      -2020965811,
      false, {
          textButtonScope: RowScope,
          composer: Composer,
          changed: Int,
        ->
        sourceInformation(composer, "C113@4535L11,113@4498L55:CustomLoadingDialog.kt#diuy2m")
        // The first argument is false only when changed masked with 0x11 equals 0x10. For example,
        // changed = 0x10 lets the composer skip the body, while 0x11 or 0x01 makes it run.
        if (composer.shouldExecute(changed and
              0x11 != 0x10, changed and 1)) {
          // Trace start and end are both checked against isTraceInProgress, so tracing costs
          // nothing when no trace is active.
          if (isTraceInProgress()) {
            traceEventStart(-2020965811, changed, -1, "ir.syvavio.antitheft.app.ui.tools.ComposableSingletons\$CustomLoadingDialogKt.lambda\$-2020965811.<anonymous> (CustomLoadingDialog.kt:113)")
          }
          Text(
            text = "Cancel",
            color = MaterialTheme.colorScheme.error,
          )
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          // Skipping the group keeps the composer's position consistent and reuses the Text
          // emitted on the previous pass.
          composer.skipToGroupEnd()
        }
        return@composableLambdaInstance Unit
      }) as Function3<RowScope, Composer, Int, Unit>
}
