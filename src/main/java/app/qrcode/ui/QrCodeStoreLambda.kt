/*
 * Supplies the activity's ViewModelStore when method is 0 and its default CreationExtras for any
 * other value; callers must cast the Any result to the type they asked for.
 */
package app.qrcode.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras

import pt.keymaster.fo.qrcode.QrCodeActivity

class QrCodeStoreLambda(val activity: QrCodeActivity, val method: Int) : Function0<Any> {
	override fun invoke(): Any {
		when (method) {
			0 -> {
				val viewModelStore: ViewModelStore = activity.viewModelStore
				return viewModelStore
			}
			else -> {
				val viewModelCreationExtras: CreationExtras = activity.defaultViewModelCreationExtras
				return viewModelCreationExtras
			}
		}
	}
}
