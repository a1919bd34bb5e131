package quanovex.biz.pushupcounter.billing;

import android.os.Bundle;

import com.sylevel.billing.ui.ProductsFragment;

import quanovex.biz.pushupcounter.R;
import quanovex.biz.pushupcounter.base.BaseActivity;

/**
 * Store screen: shows the remove-ads product and subscriptions with their purchase actions.
 */
public class SubscriptionsActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // After a recreation the fragment manager restores the fragment itself
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentContainer, ProductsFragment.newInstance(
                            getPackageName(),
                            getString(R.string.app_name),
                            R.drawable.abc_ic_ab_back_material,
                            ProductsFragment.Filter.SHOW_ALL))
                    .commit();
        }
    }
}
