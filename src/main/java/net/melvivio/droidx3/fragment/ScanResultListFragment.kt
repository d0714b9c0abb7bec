/*
 * Shows scan results from ScanViewModel in a RecyclerView and reacts to them for the hosting
 * activity. onViewCreated starts collecting results, installs a double-press back handler, sets up
 * the list, saves any ScanResult carried in the activity intent into GlobalValues, and then asks
 * the view model to load results using the navigation arguments. Each emitted list goes to the
 * adapter, and its size goes to the activity: an empty list finishes it, any other size changes
 * the title. Tapping a row opens its detail screen; the row button either deletes a file and
 * refreshes, or starts an activity for the package and refreshes when that activity returns.
 */
package net.melvivio.droidx3.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.coroutines.launch

import net.melvivio.d3o.ap.ScanResultListFragmentDirections
import net.melvivio.d3o.ap.ScanViewModel
import net.melvivio.d3o.ap.StringDecoder
import net.melvivio.d3o.ap.TextDecoder
import net.melvivio.droidx3.apk.adapter.ScanResultRecyclerAdapter
import net.melvivio.droidx3.apk.moduleinterface.IActivityController
import net.melvivio.droidx3.apk_service.R
import net.melvivio.droidx3.apk_service.databinding.FragmentScanresultListBinding
import net.melvivio.droidx3.common.ContextUtil
import net.melvivio.droidx3.common.DXLog
import net.melvivio.droidx3.common.GlobalValues
import net.melvivio.droidx3.engine.ScanResult

class ScanResultListFragment : BaseFragment<FragmentScanresultListBinding, ScanViewModel>(R.layout.fragment_scanresult_list) {
    override val viewModelClass: Class<ScanViewModel> = ScanViewModel::class.java
    /**
     * This is a getter, so navId is read at call time rather than during construction.
     */
    override val viewModelStoreOwnerId: Int get() = navId
    
    private val tag: String = ""
    private val navId: Int = R.id.nav_scanresult
    

    private val argsLazy = navArgs<ScanResultListFragmentArgs>()
    private val args get() = argsLazy.value
    /**
     * Lazy, so the adapter and its click lambdas are only built when the list is first set up;
     * findNavController is called when a row is tapped, not here.
     */
    private val adapterLazy = lazy { 
        ScanResultRecyclerAdapter(onItemClickListener = { scanResult ->
            val action = ScanResultListFragmentDirections.actionToScanResultDetail(scanResult.targetPath)
            findNavController().navigate(action)
        }, onButtonClickListener = { scanResult ->
            handleScanResult(scanResult = scanResult)
        })
    }
    
    private val adapter get() = adapterLazy.value
    
    /**
     * Registered as a property initializer because result launchers must be registered before the
     * fragment reaches STARTED. The result code is ignored: any return refreshes the list.
     */
    private val launcher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        val ctx = context

        if (ctx == null) {
            activity?.finish()
            return@registerForActivityResult
        }

        viewModel.refreshScanResults(ctx.applicationContext.packageManager)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // The collector starts before the load request at the end of this method.
        launchScanCollector()

        registerBackPressHandler()
        
        val isApiScan = args.isApiScan
        val isPackageScan = args.isPackageScan
        DXLog.LOGD(tag, StringBuilder().insert(0, StringDecoder.decode("")).append(isApiScan).append(TextDecoder.decode("")).append(isPackageScan).toString())

        val ctx = context
        if (ctx == null) {
            activity?.finish()
            return
        }

        setupRecyclerView(context = ctx)

        val scanResult = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity?.intent?.getSerializableExtra(StringDecoder.decode(""), ScanResult::class.java)
        } else {
            @Suppress("DEPRECATION")
            activity?.intent?.getSerializableExtra(TextDecoder.decode("")) as? ScanResult
        }

        if (scanResult != null) {
            // A missing packageName becomes the decoded prefix followed by the current time in
            // milliseconds, for example prefix + "1700000000000".
            val pkgName = scanResult.packageName ?: (StringBuilder().insert(0, StringDecoder.decode("")).append(System.currentTimeMillis()).toString())
            GlobalValues.initMalwareStore(3)
            // The store is first set up with 3; a name with this prefix stores the result at 4,
            // any other name stores it at 3.
            if (pkgName.startsWith(TextDecoder.decode(""))) {
                GlobalValues.setMalwareStore(scanResult, (3 + 1))
            } else {
                GlobalValues.setMalwareStore(scanResult, 3)
            }
        }

        viewModel.loadScanResults(ctx.applicationContext.packageManager, isApiScan, isPackageScan)
    }

    private fun setupRecyclerView(context: Context) {
        binding.rvScanresultList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ScanResultListFragment.adapter
        }
    }
    
    /**
     * code is the number of results. With 0 the activity is asked to finish; with 5 the title is
     * formatted with 5. A host that is not an IActivityController gets neither.
     */
    private fun handleResultCode(code: Int) {
        val activityController = activity as? IActivityController ?: return
        
        if(code == 0) {
            activityController.requestFinish()
        } else {
            activityController.updateTitle(getString(R.string.dx_detect_malware_code, code))
        }
    }

    private fun registerBackPressHandler() {
        // Captured by the callback and starting at 0, so the first press only records its time. A
        // press 1500 ms after the previous one finishes the activity; one 2500 ms later only
        // records the new time.
        var lastClickTime: Long = 0
        val backPressInterval = 2000L
        // Finishes the activity on a second back press within the interval
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner, 
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val now = System.currentTimeMillis()
                    if (now - lastClickTime < backPressInterval) {
                        activity?.finish()
                    } else {
                        lastClickTime = now
                    }
                }
            }
        )
    }
    
    private fun handleScanResult(scanResult: ScanResult) {
        // Type 1 deletes targetPath and reloads the list. Type 0 opens an activity for the package
        // and reloads when it returns. Other types do nothing.
        when (scanResult.type) {
            1 -> {
                ContextUtil.removeFile(scanResult.targetPath)
                val ctx = context

                if (ctx == null) {
                    activity?.finish()
                    return
                }

                viewModel.refreshScanResults(ctx.applicationContext.packageManager)
            }
            0 -> {
                val intent = Intent(TextDecoder.decode("")).apply {
                    // The package name is the scheme-specific part of the URI, with no fragment.
                    data = Uri.fromParts(StringDecoder.decode(""), scanResult.packageName, null)
                }
                launcher.launch(intent)
            }
            else -> { }
        }
    }

    private fun launchScanCollector() {
        // Runs in the view's lifecycle scope, so collection stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.scanResults.collect { scanResults ->
                DXLog.LOGD(tag, "scan results: ${scanResults.size}")
                adapter.submitList(scanResults)
                // An empty list passes 0 here and ends the activity.
                handleResultCode(scanResults.size)
            }
        }
    }
}
