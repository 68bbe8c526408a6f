/*
 * Returns the activity's default ViewModelProvider.Factory, read from the activity on every call
 * with nothing cached here.
 */
package app.qrcode.ui

import androidx.lifecycle.ViewModelProvider

import pt.keymaster.fo.qrcode.QrCodeActivity

class QrCodeViewModelFactoryLambda(val activity: QrCodeActivity) : Function0<ViewModelProvider.Factory> {
	override fun invoke(): ViewModelProvider.Factory {
		val defViewModelProviderFactory: ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
		return defViewModelProviderFactory
	}
}
