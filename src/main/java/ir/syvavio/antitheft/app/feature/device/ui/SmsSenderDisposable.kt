package ir.syvavio.antitheft.app.feature.device.ui

import androidx.compose.runtime.DisposableEffectResult

import ir.syvavio.antitheft.app.tools.sms.SmsSender

/**
 * Helper class to cleanup SmsSender when effect is disposed
 */
public class SmsSenderDisposable(
  private val smsSender: SmsSender,
) : DisposableEffectResult {
  public override fun dispose() {
    // Runs when the effect leaves composition or its keys change, releasing smsSender.
    smsSender.cleanup()
  }
}
