/*
 * Shows a rating prompt in a bottom sheet and lets an InstantFeedback.Controller drive it.
 * onCreate reads the speed test id and the serialized model from the arguments and builds the
 * controller. onViewCreated registers the fragment as a lifecycle observer, so the controller is
 * attached on every START and detached on every STOP. The controller then calls show,
 * showQuestion, updateProgressIndicator, showThankYou and the hide methods. One Handler schedules
 * all delayed work (expanding, hiding and forwarding ratings), and onDestroyView clears it.
 */
package com.ixvoza.questionnaireLib.instantfeedback

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.appseleration.speedtest.R
import com.ixvoza.questionnaireLib.ui.components.RatingView

class InstantFeedbackFragment : Fragment(),
        RatingView.RatingChangedListener,
        InstantFeedback.View,
        LifecycleObserver {

    private lateinit var ratingBackground: View
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private lateinit var progressIndicator: TextView
    private lateinit var ratingView: RatingView
    private val handler = Handler()
    private lateinit var controller: InstantFeedback.Controller
    /**
     * Stays -1 when the fragment is built through the model-only newInstance overload.
     */
    private var speedTestId: Long = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The field is set inside the run block as a side effect. The IllegalArgumentException
        // covers only a missing arguments bundle; a missing or mistyped MODEL fails at the cast
        // instead.
        val model = arguments?.run {
            speedTestId = getLong("SPEED_TEST_ID", -1)
            getSerializable("MODEL") as InstantFeedbackModel
        } ?: throw IllegalArgumentException("No survey model provided!")

        controller = InstantFeedbackController(speedTestId, model)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    @Suppress("unused")
    internal fun attachController() = controller.attach(this)

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    @Suppress("unused")
    internal fun detachController() = controller.detach()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_instant_feedback, container, false)
    }

    override fun onRatingChanged(value: Int) {
        // Each change posts its own delayed call, so every rating reaches the controller 600 ms
        // later. Calls still pending are dropped if the view is destroyed first.
        handler.postDelayed({ controller.onRatingChanged(value) }, 600)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.btnClose)!!.setOnClickListener { hideSheetAfter(300) }

        ratingView = view.findViewById(R.id.ratingView)!!
        ratingView.setRatingChangedListener(this)

        ratingBackground = view.findViewById(R.id.rating_background)!!
        progressIndicator = view.findViewById(R.id.tv_progress)!!

        bottomSheetBehavior = BottomSheetBehavior.from(view.findViewById<View>(R.id.bottom_sheet)!!)
        // The sheet starts collapsed; show expands it 300 ms later.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        
        // Any collapse fades the dim background out (alpha 1 to 0), the reverse of the fade-in in
        // show.
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    animateBackground(1, 0)
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        // Without this registration attachController and detachController never run, and the
        // controller never reaches this view.
        lifecycle.addObserver(this)
    }


    override fun show() {
        handler.postDelayed({
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }, 300)

        // The colour is set before the fade from alpha 0 to 1, so it appears gradually.
        ratingBackground.setBackgroundColor(resources.getColor(R.color.dialog_background))
        animateBackground(0, 1)
    }

    private fun animateBackground(from: Int, to: Int) {
        val anim = AlphaAnimation(from.toFloat(), to.toFloat())
        anim.duration = 300
        // fillAfter keeps the final alpha once the 300 ms animation ends, so a faded-out
        // background stays hidden.
        anim.fillAfter = true
        anim.isFillEnabled = true
        ratingBackground.startAnimation(anim)
    }

    override fun hideDelayed() {
        hideSheetAfter(delay = 1500)
    }

    override fun hideImmediately() {
        hideSheetAfter(delay = 0)
    }

    private fun hideSheetAfter(delay: Long) {
        handler.postDelayed({
            // The callback is added before the state change so it sees the collapse and removes
            // this fragment. commitAllowingStateLoss lets the removal go through even after state
            // has been saved.
            bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED)
                        fragmentManager?.beginTransaction()
                                ?.remove(this@InstantFeedbackFragment)
                                ?.commitAllowingStateLoss()
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })

            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        }, delay)
    }

    override fun onDestroyView() {
        // Drops pending expand, hide and rating posts so none of them touches views after this
        // point.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun updateProgressIndicator(current: Int, total: Int) {
        // Fills the progress template with both numbers, for example current 2 and total 5.
        progressIndicator.text = resources.getString(R.string.tpl_poll_progress, current, total)
    }

    override fun showThankYou() {
        view?.run {
            findViewById<View>(R.id.pollContent)!!
                    .animate()
                    .setDuration(100)
                    .alpha(0f)
                    .start()

            findViewById<View>(R.id.thankyou)!!.run {
                visibility = View.VISIBLE
                alpha = 0f
                animate()
                        .setDuration(200)
                        .alpha(1f)
                        .start()
            }
        }
    }

    override fun showQuestion(question: String, transition: Boolean) {
        // With a transition the rating view animates to the new text; without one the rating is
        // reset and the text is replaced at once.
        if (transition) {
            ratingView.animateNewQuestion(question)
        } else {
            ratingView.resetRating()
            ratingView.setRatingText(question)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(model: InstantFeedbackModel): InstantFeedbackFragment {
            return newInstance(speedTestId = -1, model = model)
        }

        @JvmStatic
        fun newInstance(speedTestId: Long, model: InstantFeedbackModel): InstantFeedbackFragment {
            InstantFeedbackFragment().let {
                val args = Bundle().apply {
                    putLong("SPEED_TEST_ID", speedTestId)
                    putSerializable("MODEL", model)
                }
                it.arguments = args
                return it
            }
        }
    }

    /**
     * The lifecycle methods read this field, so later START and STOP events go to the new
     * controller.
     */
    fun replaceController(newController: InstantFeedback.Controller) {
        this.controller = newController
    }

}
