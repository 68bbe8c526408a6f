/*
 * onCreate inflates the binding, reads the two ids from the intent, hooks up the preview image's
 * click, posts ActionRunnable kind 15 to the preview view, and collects the view model's state in
 * lifecycleScope. Helper objects receive the activity itself and work on its public fields. The
 * executor is shut down on destroy, but only if it was ever set.
 */
package pt.keymaster.fo.qrcode

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.ImageAnalysis
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.media2.bind
import app.qrcode.ui.QrCodeClickHandler
import app.qrcode.ui.QrCodeFlowCollector
import app.qrcode.ui.QrCodeStoreLambda
import app.qrcode.ui.QrCodeViewModel
import app.qrcode.ui.QrCodeViewModelFactoryLambda
import app.ui.util.ActionRunnable
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import pt.keymaster.fo.qrcode.databinding.ActivityQrCodeBinding
import java.util.concurrent.ExecutorService

/**
 * Scans a QR code with the back camera and sends its text as AutoData for the work item given in
 * the extras work_id and item_id.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class QrCodeActivity : Hilt_QrCodeActivity() {

    lateinit var binding: ActivityQrCodeBinding

    /**
     * The view model is created on first access, from its store, factory and extras lambdas; the
     * casts only retype those objects.
     */
    @Suppress("UNCHECKED_CAST")
    val viewModel: Lazy<QrCodeViewModel> = ViewModelLazy(
        QrCodeViewModel::class,
        QrCodeStoreLambda(this, 0) as () -> ViewModelStore,
        QrCodeViewModelFactoryLambda(this) as () -> ViewModelProvider.Factory,
        QrCodeStoreLambda(this, 1) as () -> CreationExtras
    )

    /**
     * Both ids are set in onCreate from the intent and are never null.
     */
    lateinit var workId: String
    lateinit var itemId: String

    /** The text of the last QR code read; null until one is read. */
    var content: String? = null
    /** The same text under the name that the QR state collector clears. */
    var pendingResult by ::content

    var dialog: Dialog? = null
    lateinit var executor: ExecutorService
    var cameraProvider: ProcessCameraProvider? = null
    var imageAnalysis: ImageAnalysis? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityQrCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A missing extra becomes an empty string instead of leaving the lateinit unset.
        workId = intent.getStringExtra("work_id") ?: ""
        itemId = intent.getStringExtra("item_id") ?: ""
        binding.previewImage.bind(QrCodeClickHandler(this, 0))
        // post defers the runnable until the preview view is attached and the UI thread reaches
        // it.
        binding.previewView.post(ActionRunnable(this, 15))
        lifecycleScope.launch(block = QrCodeFlowCollector(this))
    }

    /** The analysis thread ends with the screen. */
    override fun onDestroy() {
        super.onDestroy()
        // This check avoids a lateinit exception when the executor was never created.
        if (::executor.isInitialized) executor.shutdown()
    }
}
