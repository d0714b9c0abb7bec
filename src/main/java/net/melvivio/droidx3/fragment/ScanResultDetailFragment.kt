/*
 * Shows the details of one scan finding, picked by the target path in the navigation arguments.
 * Collection of the view model's detail flow starts before the load request, so the fragment is
 * already listening when the result for that path arrives. A non-null detail fills the app, path
 * and virus labels, and a null detail shows a snackbar saying the item is already deleted. Without
 * a context the load never starts and the fragment pops itself off the back stack.
 */
package net.melvivio.droidx3.fragment

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.google.android.material.snackbar.Snackbar

import kotlinx.coroutines.launch

import net.melvivio.d3o.ap.AppInfoUtils
import net.melvivio.d3o.ap.ScanResultDetail
import net.melvivio.d3o.ap.ScanViewModel
import net.melvivio.droidx3.apk_service.R
import net.melvivio.droidx3.apk_service.databinding.FragmentScanresultDetailBinding

/**
 * 스캔 결과 상세 프래그먼트
 */
class ScanResultDetailFragment :
    BaseFragment<FragmentScanresultDetailBinding, ScanViewModel>(R.layout.fragment_scanresult_detail) {
    override val viewModelStoreOwnerId: Int = R.id.nav_scanresult
    override val viewModelClass: Class<ScanViewModel> = ScanViewModel::class.java
    /**
     * Label shown for scan types other than 0 or 1.
     */
    private val initialText: String = ""

    private val args: ScanResultDetailFragmentArgs by navArgs()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val targetPath = args.targetPath

        // 화면 값 초기화
        startLifecycleJob()

        // The package manager and raw description resource both need a context, so without one the
        // screen leaves instead of loading.
        context?.let { ctx ->
            viewModel.loadScanResult(
                ctx.packageManager,
                ctx.resources.openRawResource(R.raw.virus_type_description),
                targetPath
            )
        } ?: findNavController().popBackStack()
    }

    private fun startLifecycleJob() {
        // Scoped to the view lifecycle, so collection is cancelled when the view is destroyed and
        // binding is not touched afterwards.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.scanResultDetail.collect { detail ->
                val ctx = context ?: return@collect
                // A null detail is treated as the scanned item no longer existing.
                if (detail != null) {
                    bindScanResult(ctx, detail)
                } else {
                    showAlreadyDeletedSnackbar()
                }
            }
        }
    }

    private fun bindScanResult(context: Context, result: ScanResultDetail) {
        val scanResult = result.scanResult
        val virusType = result.virusType
        val virusDescription = result.virusDescription

        binding.apply {
            tvAppName.text = AppInfoUtils.loadAppLabel(context, scanResult)
            ivAppIcon.setImageDrawable(AppInfoUtils.loadAppIcon(context, scanResult))
            // A null or blank package name falls back to the not-found message; otherwise the name
            // is wrapped by the parentheses format string.
            tvPackageName.text =
                if (!scanResult.packageName.isNullOrBlank()) context.getString(
                    R.string.common_parentheses,
                    scanResult.packageName
                )
                else context.getString(R.string.dx_detect_malware_package_not_found)
            tvThreatTypeValue.text = scanResult.description
            tvTargetPathValue.text = scanResult.targetPath
            // Type 0 labels the path as an app location and 1 as a file location; any other value
            // leaves the label empty.
            tvTargetPath.text = when (scanResult.type) {
                0 -> getString(R.string.dx_detect_malware_app_location)
                1 -> getString(R.string.dx_detect_malware_file_location)
                else -> initialText
            }
        }

        binding.tvVirusType.text = virusType

        // When no description was loaded, the generic trojan text is shown instead.
        virusDescription?.let {
            binding.tvVirusDescription.text = it
        } ?: run {
            binding.tvVirusDescription.text = getString(R.string.dx_trojan_description)
        }

    }


    private fun showAlreadyDeletedSnackbar() {
        // The view is null once it is destroyed, and then no snackbar is shown.
        view?.let { v ->
            Snackbar
                .make(v, getString(R.string.dx_detect_malware_already_deleted), Snackbar.LENGTH_SHORT)
                .show()
        }
    }

}
