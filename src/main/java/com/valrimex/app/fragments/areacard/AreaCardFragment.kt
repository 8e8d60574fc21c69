/*
 * Shows one area's card and reports its closing to the parent fragment. newInstance stores the
 * area type in the arguments. Once the view exists, that type is read back and posted to the view
 * model, and observed areaCardData fills the title and description. Swiping the card down and
 * tapping the close button both end in the parent's onAreaCardCloseClick.
 */
package com.valrimex.app.fragments.areacard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.valrimex.app.R
import com.valrimex.app.extensions.viewModelFactory
import com.valrimex.app.fragments.BaseFragment
import com.valrimex.app.model.areas.Area
import com.valrimex.app.model.areas.AreaType
import com.valrimex.app.utils.liveData.nonNull
import com.valrimex.app.utils.liveData.observe
import com.valrimex.app.views.SwipeableFrameLayout.SwipeableDirection
import com.valrimex.app.views.SwipeableFrameLayout.SwipeableFrameLayout

class AreaCardFragment : BaseFragment(), SwipeableFrameLayout.SwipeableFrameLayoutListener {
  companion object {
    private const val AREA_TYPE = "AREA_TYPE"

    fun newInstance(area: Area): AreaCardFragment {
      val args = Bundle()
      // Only the area type is stored, and setUpViews reads it back under the same key.
      args.putParcelable(AREA_TYPE, area.type)
      val fragment = AreaCardFragment()
      fragment.arguments = args
      return fragment
    }
  }

  private lateinit var viewModel: AreaCardViewModel
  private var onCloseClickListener: OnCloseClickListener? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Order matters: bindFromViewModel reads the lateinit viewModel, which stays unset when
    // activity or context is null, and then throws.
    initDependencies()
    bindFromViewModel()

    // Null when the parent fragment does not implement OnCloseClickListener, in which case closing
    // does nothing.
    onCloseClickListener = parentFragment as? OnCloseClickListener
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_area_card, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initListeners()
    setUpViews()
  }

  private fun initDependencies() {
    activity?.let {
      context ?: return
      viewModel = ViewModelProviders
          .of(this, viewModelFactory {
            AreaCardViewModel(it.application)
          })
          .get(AreaCardViewModel::class.java)
    }
  }

  private fun bindFromViewModel() {
    // Observed from onCreate, but the block uses requireView(), so a value delivered before the
    // view is created would throw.
    viewModel.areaCardData.nonNull().observe(this) {
      requireView().findViewById<TextView>(R.id.titleAreaCard).text = it.title
      requireView().findViewById<TextView>(R.id.descriptionAreaCard).text = it.description
    }
  }

  /**
   * A completed swipe closes the card the same way the close button does.
   */
  override fun onDismissed() {
    onCloseClickListener?.onAreaCardCloseClick()
  }

  override fun onLayoutPositionChange() {
  }

  override fun onShouldInterceptTouchEvent(): Boolean {
    return true
  }

  private fun initListeners() {
    initAreaCardSwipeableLayoutListener()
    initCloseButtonListener()
  }

  private fun initAreaCardSwipeableLayoutListener() {
    // Swipe callbacks come back to this fragment, and only a downward swipe is set.
    requireView().findViewById<SwipeableFrameLayout>(R.id.areaCardSwipeableLayout).setListener(this)
    requireView().findViewById<SwipeableFrameLayout>(R.id.areaCardSwipeableLayout).setDirection(SwipeableDirection.SWIPE_DOWN)
  }

  private fun initCloseButtonListener() {
    requireView().findViewById<ImageView>(R.id.closeCardButton).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        onCloseClickListener?.onAreaCardCloseClick()
      }
    })
  }

  private fun setUpViews() {
    val areaType = arguments?.get(AREA_TYPE) as? AreaType
    areaType?.let {
      // postValue delivers on the main thread later, after the view exists; when no type was
      // stored, nothing is posted.
      viewModel.areaType.postValue(it)
    }
  }

  // region OnCloseClickListener

  interface OnCloseClickListener {
    fun onAreaCardCloseClick()
  }

  // endregion
}
