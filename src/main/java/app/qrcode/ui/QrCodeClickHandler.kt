/*
 * Handles QrCodeActivity events by the fixed action code: 0 closes the screen, 1 submits the
 * stored scan through the view model, and any other code applies a barcode scan result.
 */
package app.qrcode.ui

import com.google.mlkit.vision.barcode.common.Barcode

import android.view.View

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import pt.keymaster.fo.qrcode.QrCodeActivity

class QrCodeClickHandler(val activity: QrCodeActivity, val action: Int) : Function1<Any?, Unit> {
	override fun invoke(p0: Any?) {
		when (action) {
			0 -> {
				activity.finish()
			}
			1 -> {
				// Nothing is submitted until a scan fills content; the job runs in viewModelScope,
				// so it outlives this click.
				val qrCodeValue = activity.content ?: return

				val viewModel = activity.viewModel.value
				val workId = activity.workId
				val itemId = activity.itemId

				viewModel.viewModelScope.launch(
					block = SubmitQrCodeJob(
						viewModel = viewModel,
						content = qrCodeValue,
						workId = workId,
						itemId = itemId
					)
				)
			}
			else -> {
				val barcodeList = p0 as List<Barcode>
				// A non-empty scan takes the first barcode's rawValue; an empty one keeps any
				// earlier value, disabling the button only if nothing was captured.
				if (barcodeList.isNotEmpty()) {
					activity.binding.check.visibility = View.GONE
					activity.binding.actionButton.isClickable = true
					activity.content = barcodeList.first().rawValue
					activity.binding.check.visibility = View.VISIBLE
				} else if (activity.content == null) {
					activity.binding.check.visibility = View.GONE
					activity.binding.actionButton.isClickable = false
				}
			}
		}
	}
}
