/*
 * Shows the active goals as a list. When the view is created, it builds three goal use cases from
 * AppProvider, gets a GoalsViewModel through a factory, and sets up the root view as a vertical
 * RecyclerView with item spacing and a GoalsRecyclerAdapter. The adapter is refilled from the view
 * model's active-goals flow while the view is resumed, and each onResume asks the view model to
 * reset and reload.
 */
package quanovex.biz.pushupcounter.goals.presentation.view

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sylevel.billing.ui.ProductsRecyclerItemDecoration
import kotlinx.coroutines.launch
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.base.AppProvider
import quanovex.biz.pushupcounter.goals.domain.usecase.IGetActiveGoalsUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.init.IInitGoalsUseCase
import quanovex.biz.pushupcounter.goals.domain.usecase.reset.IResetGoalsUseCase
import quanovex.biz.vmsoftlib.viewmodel.ViewModelFactory

class GoalsViewFragment : Fragment(R.layout.fragment_recycler) {
    private lateinit var goalsViewModel: GoalsViewModel

    /**
     * goalsViewModel is set in onViewCreated, which the fragment lifecycle runs before onResume,
     * so the lateinit property is ready here.
     */
    override fun onResume() {
        super.onResume()
        goalsViewModel.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val getActiveGoalsUseCase = AppProvider.getInstance().buildGetActiveGoalsUseCase()
        val resetGoalsUseCase = AppProvider.getInstance().buildResetGoalsUseCase()
        val initGoalsUseCase = AppProvider.getInstance().buildInitGoalsUseCase()
        // ViewModelProvider returns the stored instance when one already exists for this fragment,
        // so the factory lambda, and with it the view model's init work, runs only when none
        // exists yet.
        goalsViewModel = ViewModelProvider(
            this,
            ViewModelFactory(this) { GoalsViewModel(getActiveGoalsUseCase, resetGoalsUseCase, initGoalsUseCase) })[GoalsViewModel::class.java]
        // The layout's root view must be a RecyclerView, otherwise this cast throws.
        val recyclerView = view as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.addItemDecoration(ProductsRecyclerItemDecoration(resources.getDimensionPixelSize(R.dimen.fragment_goals_view_recycler_item_padding)))
        val recyclerViewAdapter = GoalsRecyclerAdapter(requireContext())
        recyclerView.setAdapter(recyclerViewAdapter)

        // Observe the data using lifecycleScope
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Collects the active goals while the view lifecycle is RESUMED
                // and stops collecting when it drops below RESUMED
                goalsViewModel.activeGoalsFlow.collect { goalRecords -> recyclerViewAdapter.setData(goalRecords) }
            }
        }
    }

    companion object {
        fun newInstance(): GoalsViewFragment {
            return GoalsViewFragment()
        }
    }
}
