// Stand-in for the maker's UI library.
package yo.lib.ui

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseFragment : Fragment() {
    abstract fun doCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    open fun doDestroy() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        doCreateView(inflater, container, savedInstanceState)

    override fun onDestroy() {
        doDestroy()
        super.onDestroy()
    }
}
