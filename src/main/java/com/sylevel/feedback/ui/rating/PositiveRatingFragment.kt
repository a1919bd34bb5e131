/*
 * Shows the screen for a rating above the threshold. It reads RatingProperties from its arguments,
 * puts the app icon above a fixed title and fills a thank-you message with the app name. It
 * forwards the toolbar close click and the rate-now click to IPositiveRatingFragmentListener.
 * Create it through newInstance so the properties are in the arguments, and the host must set
 * fragmentListener before any click reaches it.
 */
package com.sylevel.feedback.ui.rating

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.sylevel.feedback.ui.rating.data.RatingProperties
import com.sylevel.feedbacklib.R

/**
 * Fragment for display positive rating.
 */
class PositiveRatingFragment : Fragment() {

    /**
     * Set by the host after creation and held only in this field, so a recreated fragment starts
     * without it; while it is null, both clicks are ignored.
     */
    var fragmentListener: IPositiveRatingFragmentListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_positive_rating, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without the parcelled properties the method returns here, which leaves the layout's
        // default views and attaches no click handlers.
        val ratingProperties = arguments?.getParcelable<RatingProperties>(EXTRA_RATING_PROPERTIES)
            ?: return

        // Set up toolbar
        val toolbar: Toolbar = view.findViewById(R.id.toolBar)
        toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp)
        toolbar.setNavigationOnClickListener {
            fragmentListener?.onButtonCancelClick()
        }

        // Set up views
        // apply icon to title
        val textViewTitle: TextView = view.findViewById(R.id.textViewTitle)
        textViewTitle.text = getString(R.string.fragment_rating_positive_title)
        // The icon resource id goes in the top slot, so the icon is drawn above the title text; a
        // zero id leaves that side empty.
        textViewTitle.setCompoundDrawablesWithIntrinsicBounds(
            0,
            ratingProperties.appIcon,
            0,
            0
        )

        // set thank you text
        val textViewThankYouText: TextView = view.findViewById(R.id.textViewThankYouText)
        textViewThankYouText.text = getString(
            R.string.fragment_rating_positive_thank_you_text,
            ratingProperties.appName
        )

        val buttonRateNow: Button = view.findViewById(R.id.buttonRateNow)
        buttonRateNow.setOnClickListener {
            fragmentListener?.onButtonRateNowClick()
        }
    }

    interface IPositiveRatingFragmentListener {

        fun onButtonRateNowClick()

        fun onButtonCancelClick()

    }

    companion object {

        const val TAG = "PositiveRatingFragment"

        private const val EXTRA_RATING_PROPERTIES = "com.sylevel.feedback.rating.properties"

        /**
         * The properties go into the arguments bundle rather than a field, so the fragment manager
         * restores them when it recreates the fragment.
         */
        fun newInstance(ratingProperties: RatingProperties): PositiveRatingFragment {
            val fragment = PositiveRatingFragment()
            if (fragment.arguments == null) {
                fragment.arguments = Bundle()
            }

            fragment.arguments?.putParcelable(EXTRA_RATING_PROPERTIES, ratingProperties)
            return fragment
        }
    }
}
