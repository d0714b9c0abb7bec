/*
 * A generic fragment base that inflates a data-binding layout from the constructor's resource id,
 * ties the binding to the view lifecycle and releases it when the view is destroyed. Its view
 * model is created lazily on first access and comes from the navigation back stack entry whose id
 * is viewModelStoreOwnerId. It is built with viewModelFactory if one was assigned, otherwise with
 * NewInstanceFactory.
 */
package net.melvivio.droidx3.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

abstract class BaseFragment<BINDING : ViewDataBinding, VM : ViewModel> (
    private val layoutResId: Int
) : Fragment() {

    /**
     * Must be assigned before viewModel is first read, because the lazy block reads it once and
     * caches the result.
     */
    var viewModelFactory: ViewModelProvider.Factory? = null

    private var _binding: BINDING? = null

    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView.
     */
    val binding: BINDING
        get() = _binding!!

    abstract val viewModelStoreOwnerId: Int

    abstract val viewModelClass: Class<VM>

    // The view model is scoped to the navigation back stack entry with the given id.
    private val viewModelLazy = lazy {
        // findNavController throws if the fragment is not inside a navigation host, so the first
        // access must come after attachment.
        ViewModelProvider(findNavController().getViewModelStoreOwner(viewModelStoreOwnerId),
            viewModelFactory ?: ViewModelProvider.NewInstanceFactory())
                .get(viewModelClass)
    }

    val viewModel: VM
        get() = viewModelLazy.value

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = DataBindingUtil.inflate<BINDING>(inflater, layoutResId, container, false)
        // Lets LiveData in the layout update the views only while the view lifecycle is active.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the destroyed views can be collected while the fragment instance
        // lives on.
        _binding = null
    }
}
