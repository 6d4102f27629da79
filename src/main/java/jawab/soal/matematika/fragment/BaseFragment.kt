/*
 * Subclasses that override onViewCreated must call super or initControls never runs; root stays
 * null until onCreateView and is the view subclasses search for their controls.
 */
package jawab.soal.matematika.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates layoutId into root, then calls initControls once the view exists.
 */
abstract class BaseFragment : Fragment() {

    var root: View? = null

    abstract val layoutId: Int

    abstract fun initControls()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        root = inflater.inflate(layoutId, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initControls()
    }
}
