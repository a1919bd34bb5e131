/*
 * Lets the user enter or edit a manual workout: start date, start time, duration and push-up
 * count. Each input goes to a fragment-scoped view model, and that view model's LiveData writes
 * the formatted values back into the fields. Save enablement, a completed save and discarding are
 * passed on to the activity-scoped view model. The view model must be assigned before any listener
 * or observer is wired, and pickers restored by the child fragment manager have their listeners
 * attached again after recreation.
 */
package quanovex.biz.pushupcounter.workout.manual

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.base.AppProvider
import quanovex.biz.pushupcounter.db.types.LogRecord
import quanovex.biz.pushupcounter.utils.AppUtils
import quanovex.biz.vmsoftlib.ui.VKeyboardHider
import quanovex.biz.vmsoftlib.ui.dialogs.VMDurationPickerDialog
import quanovex.biz.vmsoftlib.ui.listeners.MisClickPreventionClickListener
import quanovex.biz.vmsoftlib.ui.text.TextChangedListener
import quanovex.biz.vmsoftlib.viewmodel.ViewModelFactory

class ManualWorkoutFragment: Fragment(R.layout.fragment_manual_workout) {

	companion object {
		const val TAG = "ManualWorkoutFragment"

		private const val EXTRA_WORKOUT_RECORD = "extra-workout"

		private const val DATE_PICKER_TAG = "DatePicker"
		private const val TIME_PICKER_TAG = "TimePicker"

		/**
		 * Caps for the duration dialog, so the longest duration that can be entered is 23:59:59.
		 */
		private const val DURATION_MAX_HOURS = 23
		private const val DURATION_MAX_MINUTES = 59
		private const val DURATION_MAX_SECONDS = 59


		@JvmStatic
		fun newInstance(workoutRecord: LogRecord?) = ManualWorkoutFragment().apply {
			arguments = Bundle().apply {
				putSerializable(EXTRA_WORKOUT_RECORD, workoutRecord)
			}
		}
	}

	private lateinit var viewModel: IManualWorkoutViewModel
	private val activityViewModel: ManualWorkoutActivityViewModel by activityViewModels()

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// From API 33 the typed getSerializable is used; on older versions the safe cast yields
		// null when the stored value is not a LogRecord.
		val workoutRecord =
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				arguments?.getSerializable(EXTRA_WORKOUT_RECORD, LogRecord::class.java)
			else
				@Suppress("DEPRECATION")
				arguments?.getSerializable(EXTRA_WORKOUT_RECORD) as? LogRecord

		val appProvider = AppProvider.getInstance()
		val goalsUseCase = appProvider.buildUpdateGoalsCurrentValuesUseCase()

		// The factory lambda runs only when no view model exists for this fragment yet, so after
		// recreation the existing instance is kept and the record from the arguments is not
		// applied again.
		viewModel = ViewModelProvider(this, ViewModelFactory(this) { savedStateHandle -> ManualWorkoutViewModel(appProvider, goalsUseCase, workoutRecord, savedStateHandle) })
			.get(ManualWorkoutViewModel::class.java)

		val editTextStartDate = view.findViewById<TextInputEditText>(R.id.editTextStartDate)
		editTextStartDate.setOnClickListener(MisClickPreventionClickListener{
			VKeyboardHider.hideKeyboard(requireActivity())
			// DateValidatorPointBackward.now() allows only today and earlier dates, so a workout
			// cannot be dated in the future.
			val calendarConstraints = CalendarConstraints.Builder()
				.setValidator(DateValidatorPointBackward.now())
				.build()
			val datePicker = MaterialDatePicker.Builder
				.datePicker()
				.setTitleText(R.string.action_select_date)
				.setSelection(viewModel.selectedDateUtc)
				.setCalendarConstraints(calendarConstraints)
				.build()
			datePicker.addOnPositiveButtonClickListener {
				viewModel.onDateSet(it)
			}
			datePicker.show(childFragmentManager, DATE_PICKER_TAG)
		})
		// A picker restored after recreation gets its listener back.
		@Suppress("UNCHECKED_CAST")
		(childFragmentManager.findFragmentByTag(DATE_PICKER_TAG) as? MaterialDatePicker<Long>)
			?.addOnPositiveButtonClickListener { viewModel.onDateSet(it) }
		viewModel.selectedDateLiveData.observe(viewLifecycleOwner) {
			editTextStartDate.setText(AppUtils.formatDate(requireContext(), it))
		}
		val editTextStartTime = view.findViewById<TextInputEditText>(R.id.editTextStartTime)
		editTextStartTime.setOnClickListener(MisClickPreventionClickListener {
			VKeyboardHider.hideKeyboard(requireActivity())
			val hour = viewModel.startTimeHour
			val minute = viewModel.startTimeMinute
			val timePicker = MaterialTimePicker.Builder().setTitleText(R.string.action_select_time)
				.setTimeFormat(if (AppUtils.is24HoursFormat(requireContext())) TimeFormat.CLOCK_24H else TimeFormat.CLOCK_12H)
				.setHour(hour)
				.setMinute(minute)
				.build()
			timePicker.addOnPositiveButtonClickListener {
				// The hour and minute are read from the picker when the positive button is
				// clicked, not from the values it was opened with.
				viewModel.onTimeSet(timePicker.hour, timePicker.minute)
			}
			timePicker.show(childFragmentManager, TIME_PICKER_TAG)
		})
		(childFragmentManager.findFragmentByTag(TIME_PICKER_TAG) as? MaterialTimePicker)?.let { timePicker ->
			timePicker.addOnPositiveButtonClickListener { viewModel.onTimeSet(timePicker.hour, timePicker.minute) }
		}
		viewModel.selectedTimeLiveData.observe(viewLifecycleOwner) {
			editTextStartTime.setText(AppUtils.formatTime(requireContext(), it))
		}

		val editTextDuration = view.findViewById<TextInputEditText>(R.id.editTextDuration)
		editTextDuration.setOnClickListener(MisClickPreventionClickListener {
			VKeyboardHider.hideKeyboard(requireActivity())
			val dialog = VMDurationPickerDialog(requireContext(), DURATION_MAX_HOURS, DURATION_MAX_MINUTES, DURATION_MAX_SECONDS) {
					hours,
				minutes,
				seconds ->
				viewModel.onDurationSet(hours, minutes, seconds)
			}
			val duration = viewModel.duration
			// The duration parts are converted to Int for the dialog, for example 1 h 5 min 30 s
			// becomes 1, 5, 30.
			dialog.setSelection(duration.hours.toInt(), duration.minutes.toInt(), duration.seconds.toInt())
			dialog.show()
		})
		viewModel.selectedDurationLiveData.observe(viewLifecycleOwner) {
			editTextDuration.setText(AppUtils.formatDurationHHMMSS(it))
		}

		val editTextPushUpsCount = view.findViewById<TextInputEditText>(R.id.editTextPushUpsCount)
		editTextPushUpsCount.addTextChangedListener(object: TextChangedListener() {
			override fun onTextChanged(
				s: CharSequence?,
				start: Int,
				before: Int,
				count: Int
			) {
				// Called on every edit, and also by the setText below, with null when the text is
				// null.
				viewModel.onPushUpsCountTextChanged(s?.toString())
			}
		})
		// Runs after the listener is attached, so restoring the count also reaches
		// onPushUpsCountTextChanged and updates save enablement.
		editTextPushUpsCount.setText(viewModel.getPushUpsCount())

		val saveButton = view.findViewById<Button>(R.id.buttonSave)
		saveButton.setOnClickListener { viewModel.onSaveButtonClick() }
		viewModel.saveButtonEnabledLiveData.observe(viewLifecycleOwner) {
			saveButton.isEnabled = it
			// The same flag that enables Save is reported to the activity as the "modified" state.
			activityViewModel.onWorkoutModified(it)
		}

		// The event content is handed out only once, so an observer re-attached after rotation
		// does not report the save again.
		viewModel.workoutSavedLiveData.observe(viewLifecycleOwner) { event ->
			event.getContentIfNotHandledOrReturnNull()?.let {
				// Only a result above zero counts as a successful save; any other value is ignored
				// here.
				if (it > 0)
					activityViewModel.onWorkoutSaved()
			}
		}


		val discardButton = view.findViewById<Button>(R.id.buttonDiscard)
		discardButton.setOnClickListener { discardWorkout() }

		viewModel.errorLiveData.observe(viewLifecycleOwner) { event ->
			event.getContentIfNotHandledOrReturnNull()?.let {
				// Error codes other than the two below show nothing.
				when(it) {
					ManualWorkoutViewModel.ERROR_DB ->
						AlertDialog.Builder(requireContext())
							.setTitle(R.string.error_title)
							.setMessage(R.string.something_went_wrong_message)
							.setPositiveButton(R.string.OK, null)
							.create()
							.show()
					ManualWorkoutViewModel.ERROR_NO_PUSH_UPS ->
						AlertDialog.Builder(requireContext())
							.setTitle(R.string.error_title)
							.setMessage(R.string.error_no_push_ups)
							.setPositiveButton(R.string.OK, null)
							.create()
							.show()
				}
			}

		}
	}

	private fun discardWorkout() {
		// Discarding clears no local state; it only notifies the activity view model.
		activityViewModel.onWorkoutDiscarded()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// Called after the framework has saved its own state, so the view model can store its
		// current values before the fragment may be destroyed.
		viewModel.onSaveInstanceState()
	}
}
