/*
 * Shows every tracking method as a selectable list and stores the user's choice in the settings
 * repository. A pick goes through the adapter callback set in onViewCreated. Most methods are
 * saved at once, but face detection first needs the camera permission. The fragment asks for it
 * with a runtime request, or, once the user has chosen never to be asked again, with a dialog that
 * opens the system app settings. Both result launchers store face detection or the default method
 * depending on the outcome and then reload the list, so the check mark follows the stored setting.
 * The optional start button forwards to trackingMethodFragmentCallback.
 */
package quanovex.biz.pushupcounter.settings.tracking

import android.Manifest
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.base.AppProvider
import quanovex.biz.pushupcounter.settings.ISettingsRepository
import quanovex.biz.pushupcounter.settings.tracking.data.TrackingMethod
import quanovex.biz.pushupcounter.utils.PermissionUtils
import quanovex.biz.vmsoftlib.utils.Utils
import quanovex.biz.vmsoftlib.utils.permissions.NeverAskAgainPermissionHelper

class TrackingMethodFragment : Fragment(R.layout.fragment_tracking_method) {

    companion object {
        const val TAG = "TrackingMethodFragment"

        private const val EXTRA_CTA_VISIBLE = "extra_cta_visible"
        private const val EXTRA_DESCRIPTION_RES_ID = "extra_description_res_id"

        /**
         * Both values travel in the arguments bundle, so they survive when the system recreates
         * the fragment.
         */
        @JvmStatic
        fun newInstance(ctaVisible: Boolean, @StringRes descriptionResId: Int): TrackingMethodFragment {
            return TrackingMethodFragment()
                .apply {
                    arguments = Bundle()
                        .apply {
                            putBoolean(EXTRA_CTA_VISIBLE, ctaVisible)
                            putInt(EXTRA_DESCRIPTION_RES_ID, descriptionResId)
                        }
                }
        }
    }

    /**
     * Assigned in onViewCreated, which must run before setupAdapter uses it.
     */
    private lateinit var trackingMethodRecyclerAdapter: TrackingMethodRecyclerAdapter

    private val settingsRepository: ISettingsRepository = AppProvider.getInstance()
        .provideSettingsRepository()

    /**
     * Registered as a property initializer, so registration happens while the fragment is being
     * created, as the Activity Result API requires. On denial the default method is stored and the
     * refusal is recorded, so a later pick can be recognised as never-ask-again.
     */
    private val cameraPermissionActivityResultContract = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            settingsRepository.trackingMethod = TrackingMethod.FACE_DETECTION
        } else {
            settingsRepository.setDefaultTrackingMethod()

            NeverAskAgainPermissionHelper.setPermissionDeclined(
                requireContext(),
                Manifest.permission.CAMERA
            )
        }

        setupAdapter(settingsRepository)
    }

    /**
     * The result code from the settings screen is ignored. The permission is checked again because
     * the user may or may not have granted it there.
     */
    private val settingsScreenActivityResultContract = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (PermissionUtils.hasCameraPermission(requireContext())) {
            settingsRepository.trackingMethod = TrackingMethod.FACE_DETECTION
        } else {
            settingsRepository.setDefaultTrackingMethod()
        }

        setupAdapter(settingsRepository)
    }

    /**
     * Set by the host activity; while it is null the start button does nothing.
     */
    var trackingMethodFragmentCallback: TrackingMethodFragmentCallback? = null

    /**
     * Builds one row per TrackingMethod entry in declaration order and marks as selected each row
     * whose id equals the stored method's id.
     */
    private fun loadTrackingMethods(
        settingsRepository: ISettingsRepository
    ): ArrayList<TrackingMethodViewData> {
        val selectedTrackingMethod = settingsRepository.trackingMethod

        return ArrayList<TrackingMethodViewData>().apply {
            TrackingMethod.entries.forEach {
                add(TrackingMethodViewData(it, it.id == selectedTrackingMethod.id))
            }
        }
    }

    /**
     * Replaces the whole list, so each change to the stored method is followed by this call to
     * redraw the check marks.
     */
    private fun setupAdapter(settingsRepository: ISettingsRepository) {
        trackingMethodRecyclerAdapter.setData(loadTrackingMethods(settingsRepository))
    }

    private fun showNeverAskAgainDialogForCameraPermission(
        dialogOnClickListener: DialogInterface.OnClickListener
    ) {
        AlertDialog.Builder(requireContext())
            .apply {
                setTitle(R.string.app_name)
                setPositiveButton(R.string.action_allow_access, dialogOnClickListener)
                setMessage(
                    getString(
                        R.string.camera_permision_never_ask_again_message,
                        getString(R.string.app_name)
                    )
                )
                setNegativeButton(R.string.cancel, dialogOnClickListener)

                create().show()
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The short description is used only when arguments is null; newInstance always stores
        // both keys.
        val ctaVisible = arguments?.getBoolean(EXTRA_CTA_VISIBLE, false) ?: false
        val descriptionResId = arguments?.getInt(
            EXTRA_DESCRIPTION_RES_ID,
            -1
        ) ?: R.string.pref_tracking_method_description_short

        view.findViewById<TextView>(R.id.textViewDescription)
            .setText(descriptionResId)

        view.findViewById<RecyclerView>(R.id.recyclerView)
            .apply {
                layoutManager = LinearLayoutManager(requireContext())

                trackingMethodRecyclerAdapter = TrackingMethodRecyclerAdapter(requireContext())
                    .apply {
                        onTrackingMethodSelectedCallback = object : TrackingMethodRecyclerAdapter
                        .OnTrackingMethodSelectedCallback {
                            override fun onTrackingMethodSelected(
                                trackingMethod: TrackingMethod
                            ) {
                                when (trackingMethod) {
                                    TrackingMethod.FACE_DETECTION -> {
                                        // If the permission is already granted, face detection is
                                        // saved straight away.
                                        if (PermissionUtils.hasCameraPermission(requireContext())) {
                                            settingsRepository.trackingMethod = trackingMethod
                                        } else if (NeverAskAgainPermissionHelper
                                                .isNeverAskAgainSelected(
                                                    requireActivity(),
                                                    Manifest.permission.CAMERA
                                                )
                                        ) {
                                            // Here the system will not show the request again, so
                                            // the dialog offers the app settings screen. Cancel,
                                            // or any other button, stores the default method.
                                            showNeverAskAgainDialogForCameraPermission { _, which ->
                                                when (which) {
                                                    DialogInterface.BUTTON_POSITIVE -> {
                                                        settingsScreenActivityResultContract
                                                            .launch(
                                                                Utils.getAppSettingsScreenIntent(
                                                                    requireContext()
                                                                )
                                                            )
                                                    }
                                                    else -> {
                                                        settingsRepository.setDefaultTrackingMethod()
                                                        setupAdapter(settingsRepository)
                                                    }
                                                }
                                            }
                                        } else {
                                            // Otherwise the runtime request is shown, and its
                                            // callback decides what gets stored.
                                            cameraPermissionActivityResultContract
                                                .launch(Manifest.permission.CAMERA)
                                        }
                                    }
                                    else -> {
                                        settingsRepository.trackingMethod = trackingMethod
                                    }
                                }

                                // This runs right after the branch above, so while a permission
                                // request or the dialog is pending the list still shows the
                                // previous choice. The result callbacks refresh it again.
                                setupAdapter(settingsRepository)
                            }
                        }
                    }
                trackingMethodRecyclerAdapter.setData(loadTrackingMethods(settingsRepository))

                adapter = trackingMethodRecyclerAdapter
            }

        view.findViewById<Button>(R.id.buttonStart)
            .apply {
                // GONE rather than INVISIBLE, so the button takes no space when the host wants no
                // call to action.
                visibility = if (ctaVisible) View.VISIBLE else View.GONE
                setOnClickListener {
                    trackingMethodFragmentCallback?.onStartWorkoutClick()
                }
            }
    }

    interface TrackingMethodFragmentCallback {

        fun onStartWorkoutClick()
    }
}
