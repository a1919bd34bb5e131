/*
 * Shows a feedback form with an email field, a free-text field, an optional toolbar with close and
 * send actions, and a notice text with links. newInstance puts a parcelable FeedbackProperties
 * into the fragment arguments, and onViewCreated reads it back and uses it to build the whole
 * screen. Each text edit goes to FeedbackViewModel. Its LiveData streams then set the field
 * errors, show or hide a progress dialog and open a final status dialog. The host learns of cancel
 * and success through fragmentListener, and the same listener supplies the rating that is sent.
 */
package com.sylevel.feedback.ui.feedback

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.sylevel.feedback.ui.feedback.data.FeedbackProperties
import com.sylevel.feedback.ui.feedback.data.FeedbackStatusViewData
import com.sylevel.feedback.utils.FeedbackKeyboardUtils
import com.sylevel.feedback.utils.FeedbackTextUtils
import com.sylevel.feedbacklib.R
import quanovex.biz.pushupcounter.base.ProgressAlertDialog
import quanovex.biz.vmsoftlib.ui.text.TextChangedListener
import quanovex.biz.vmsoftlib.viewmodel.ViewModelFactory

class FeedbackFragment : Fragment() {

    interface IFeedbackFragmentListener {
        /**
         * Hosts that do not override this send a rating of 0.0f.
         */
        fun onGetFeedbackRating(): Float = 0.0f

        fun onFeedbackCancelled()

        fun onFeedbackSend()
    }

    companion object {
        const val TAG = "FeedbackFragment"
        private const val EXTRA_FEEDBACK_PROPERTIES = "com.sylevel.feedback.properties"

        @JvmStatic
        fun newInstance(feedbackProperties: FeedbackProperties): FeedbackFragment {
            return FeedbackFragment().apply {
                // A fragment created just above has no arguments yet, so a Bundle is made before
                // the properties are stored.
                if (arguments == null) {
                    arguments = Bundle()
                }
                arguments?.putParcelable(EXTRA_FEEDBACK_PROPERTIES, feedbackProperties)
            }
        }
    }

    /**
     * Every use goes through a safe call. If no listener is set, cancel and success events are
     * dropped and sendFeedback passes a null rating.
     */
    var fragmentListener: IFeedbackFragmentListener? = null

    /**
     * Assigned in onViewCreated only after the properties are read. onResume and
     * onSaveInstanceState use it, so the arguments must hold FeedbackProperties.
     */
    private lateinit var viewModel: FeedbackViewModel

    /**
     * Created once per view in onViewCreated and reused each time a send starts.
     */
    private lateinit var progressDialog: AlertDialog

    private lateinit var feedbackProperties: FeedbackProperties

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feedback, container, false)
    }

    override fun onResume() {
        super.onResume()
        // On every resume, a low-storage device gets a dialog that cannot be dismissed. Its only
        // button finishes the host activity.
        if (viewModel.isDeviceInLowStorageState()) {
            val builder = AlertDialog.Builder(requireContext())
            builder.setTitle(R.string.feedback_fragment_storage_error_title)
            builder.setMessage(R.string.feedback_fragment_storage_error_message)
            builder.setCancelable(false)
            builder.setPositiveButton(R.string.feedback_action_ok) { _, _ ->
                requireActivity().finish()
            }
            builder.create().show()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel.onSaveInstanceState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // API 33 and later use the typed getParcelable, and older versions use the deprecated
        // untyped call. If the properties are missing, the method returns here and none of the
        // setup below runs.
        feedbackProperties = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(EXTRA_FEEDBACK_PROPERTIES, FeedbackProperties::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable(EXTRA_FEEDBACK_PROPERTIES)
        }) ?: return

        val layoutFeedback: LinearLayout = view.findViewById(R.id.layoutFeedback)
        layoutFeedback.setPadding(
            feedbackProperties.contentPaddingLeft, feedbackProperties.contentPaddingTop,
            feedbackProperties.contentPaddingRight, feedbackProperties.contentPaddingBottom
        )

        // The toolbar with its close icon and send action appears only when headerVisible is set.
        // Otherwise it is GONE, and the host has to call the public sendFeedback itself.
        with(view.findViewById<Toolbar>(R.id.toolBar)) {
            if (feedbackProperties.headerVisible) {
                setNavigationIcon(R.drawable.ic_close_black_24dp)
                setNavigationOnClickListener {
                    fragmentListener?.onFeedbackCancelled()
                }
                menu.add(
                    Menu.NONE,
                    R.id.feedback_fragment_action_send,
                    Menu.NONE,
                    R.string.feedback_action_send
                ).apply {
                    setIcon(R.drawable.ic_feedback_send)
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                }
                // Returns true only for the send item, so any other item is left for other
                // handlers.
                setOnMenuItemClickListener { item: MenuItem? ->
                    item ?: return@setOnMenuItemClickListener false
                    when (item.itemId) {
                        R.id.feedback_fragment_action_send -> {
                            sendFeedback()
                            return@setOnMenuItemClickListener true
                        }
                    }
                    false
                }
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        // ViewModelProvider scopes the view model to this fragment. The factory lambda runs only
        // when no instance exists yet, so an existing view model and its state survive a view
        // recreation.
        viewModel = ViewModelProvider(
            this, ViewModelFactory(this) {
                FeedbackViewModel(requireActivity().application, it)
            }).get(FeedbackViewModel::class.java)

        progressDialog = ProgressAlertDialog.createDialog(
            requireContext(),
            getString(R.string.feedback_progress_dialog_message)
        )

        val editTextEmail = view.findViewById<EditText>(R.id.editTextEmail)

        // Show the keyboard right away if the field is laid out, otherwise after its first layout pass
        if (editTextEmail.isLaidOut && !editTextEmail.isLayoutRequested) {
            FeedbackKeyboardUtils.showKeyboard(requireContext(), editTextEmail)
        } else
            editTextEmail.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself first, so the keyboard is shown only after the
                    // first layout pass.
                    v.removeOnLayoutChangeListener(this)
                    FeedbackKeyboardUtils.showKeyboard(requireContext(), editTextEmail)
                }
            })

        // Each edit sends the new text to the view model and clears any error shown on the field.
        // Because this listener is attached before setText below, the prefilled email also reaches
        // the view model.
        editTextEmail.addTextChangedListener(object : TextChangedListener() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.onEmailTextChanged(s?.toString())
                if (editTextEmail.error != null) {
                    editTextEmail.error = null
                }
            }
        })

        val userEmail = viewModel.getUserEmail()
        editTextEmail.setText(userEmail)
        // Puts the cursor after the prefilled email. A null email gives position 0.
        editTextEmail.setSelection(userEmail?.length ?: 0)

        val editTextFeedback = view.findViewById<EditText>(R.id.editTextFeedback)

        editTextFeedback.addTextChangedListener(object : TextChangedListener() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.onFeedbackTextChanged(s?.toString())
                if (editTextFeedback.error != null) {
                    editTextFeedback.error = null
                }
            }
        })

        // Focus goes to the first field that still needs input: email when none is stored,
        // otherwise the feedback text.
        if (userEmail.isNullOrEmpty()) {
            editTextEmail.requestFocus()
        } else {
            editTextFeedback.requestFocus()
        }

        // A null value from the view model removes the field's error, and a string shows it.
        viewModel.emailValidationErrorLiveData.observe(viewLifecycleOwner) {
            editTextEmail.error = it
        }

        viewModel.feedbackValidationLiveData.observe(viewLifecycleOwner) {
            editTextFeedback.error = it
        }

        // A null state is ignored. The value true hides the keyboard from both fields and shows
        // the progress dialog, dismissing a visible one first so only one is on screen. The value
        // false dismisses it.
        viewModel.feedbackSendInProgress.observe(viewLifecycleOwner) {
            when (it) {
                null -> {
                    return@observe
                }
                true -> {
                    if (progressDialog.isShowing) {
                        progressDialog.dismiss()
                    }
                    FeedbackKeyboardUtils.hideKeyboard(requireContext(), editTextEmail)
                    FeedbackKeyboardUtils.hideKeyboard(requireContext(), editTextFeedback)
                    progressDialog.show()
                }
                else -> {
                    progressDialog.dismiss()
                }
            }
        }

        // Null statuses are skipped, so only a real result opens a dialog.
        viewModel.feedbackStatus.observe(viewLifecycleOwner) { viewData ->
            viewData ?: return@observe
            showStatusDialog(viewData)
        }

        // A missing vendor name or privacy policy URL throws a plain Exception. This happens after
        // the fields and observers are already set up.
        val appVendorName = feedbackProperties.appVendorName
            ?: throw Exception("App vendor name is required!")
        val appVendorPrivacyPolicyUrl = feedbackProperties.appVendorPrivacyPolicyUrl
            ?: throw Exception("App vendor privacy policy is required!")

        // The format arguments are the vendor name twice and then the URL. The formatted string is
        // parsed as HTML before links are set on the notice view.
        FeedbackTextUtils.setTextWithLinks(
            view.findViewById(R.id.textViewNotice),
            FeedbackTextUtils.fromHtml(
                getString(
                    R.string.feedback_fragment_feedback_description,
                    appVendorName,
                    appVendorName,
                    appVendorPrivacyPolicyUrl
        )))
    }

    /**
     * Builds a dialog that cannot be cancelled, so the user has to press OK. Only error results
     * get a title. On success, OK reports onFeedbackSend to the listener. On error, OK only closes
     * the dialog and the form stays open for another try.
     */
    private fun showStatusDialog(viewData: FeedbackStatusViewData) {
        val builder = AlertDialog.Builder(requireContext())
        if (viewData.status != FeedbackStatusViewData.Status.Success) {
            builder.setTitle(getString(R.string.feedback_status_error_dialog_title))
        }
        builder.setMessage(viewData.message)
        builder.setCancelable(false)

        if (viewData.status == FeedbackStatusViewData.Status.Success) {
            builder.setPositiveButton(R.string.feedback_action_ok) { _, _ ->
                fragmentListener?.onFeedbackSend()
            }
        } else {
            builder.setPositiveButton(R.string.feedback_action_ok, null)
        }
        builder.create().show()
    }

    /**
     * Works only after onViewCreated has assigned viewModel and feedbackProperties. The rating
     * comes from the listener, or is null if none is set.
     */
    fun sendFeedback() {
        viewModel.sendFeedback(feedbackProperties, fragmentListener?.onGetFeedbackRating())
    }

}
