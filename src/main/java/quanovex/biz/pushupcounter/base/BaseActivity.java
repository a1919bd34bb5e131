/*
 * Applies one theme and colour scheme to every activity that extends it, and pads the content
 * above the system bars on newer Android. onCreate sets the theme from the overridable
 * getThemeResId before the superclass builds the window, layers dynamic colours on top, caches the
 * application instance and paints the status and navigation bars with the SURFACE_2 colour.
 * onPostCreate runs after the subclass has set its layout, so it can find the app bar and content
 * container by id and give them the same colour and the bottom inset padding.
 */
package quanovex.biz.pushupcounter.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.color.DynamicColors;
import com.google.android.material.elevation.SurfaceColors;

import quanovex.biz.pushupcounter.PushUpCounterApp;
import quanovex.biz.pushupcounter.R;

public abstract class BaseActivity extends AppCompatActivity
{
    /// Reference to app instance
    protected PushUpCounterApp mPushUpCounterApp;

    ///------------------------------------------------------------------------

    /**
     * Called from onCreate()
     *
     * @return Switch theme res Id
     */
    @StyleRes
    public int getThemeResId()
    {
        // Subclasses override this to pick another theme; the result must be a style resource
        // because onCreate passes it straight to setTheme.
        return R.style.AppTheme;
    }

    // ------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Must be called before super.onCreate()
        setTheme(getThemeResId());

        // This runs after setTheme so the dynamic colour overlay sits on top of the chosen theme;
        // where dynamic colours are unavailable the theme is left as set.
        DynamicColors.applyToActivityIfAvailable(this);

        super.onCreate(savedInstanceState);

        // The cast requires the application class to be PushUpCounterApp, and subclasses can use
        // this field only after their call to super.onCreate returns.
        mPushUpCounterApp = (PushUpCounterApp) getApplication();

        // Set the status bar color to SURFACE_2, same as toolbar
        // This results in toolbar and status bar displayed in one contiguous bar
        Window window = getWindow();
        // The colour is resolved from this activity's themed context, so it follows the theme and
        // dynamic colours applied above.
        int barColor = SurfaceColors.SURFACE_2.getColor(this);
        window.setStatusBarColor(barColor);

        // We also have to set the color on the navigation bar on API 27+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
        {
            window.setNavigationBarColor(barColor);
        }
    }

    // ------------------------------------------------------------------------

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // Same as status bar color, we also apply to background
        AppBarLayout toolbar = findViewById(R.id.appBarLayout);
        // Layouts without an appBarLayout view skip the colouring.
        if (toolbar != null)
        {
            toolbar.setBackgroundColor(SurfaceColors.SURFACE_2.getColor(this));
        }

        // Handle edge-to-edge insets for API 35 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
        {
            // Apply the bottom system bar inset as a padding to the container of app content
            final View contentContainer = findViewById(R.id.contentContainer);
            // Only layouts that contain a contentContainer view get the inset handling.
            if (contentContainer != null)
            {
                contentContainer.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener()
                {
                    @NonNull
                    @Override
                    public WindowInsets onApplyWindowInsets(@NonNull View view, @NonNull WindowInsets windowInsets)
                    {
                        final Insets inset = WindowInsetsCompat.toWindowInsetsCompat(windowInsets).getInsets(WindowInsetsCompat.Type.systemBars());
                        // Taking the max keeps whichever bottom padding is larger, for example an
                        // existing padding of 8 and an inset of 48 gives 48; later dispatches read
                        // 48 back as the padding, so the value only grows and never shrinks.
                        contentContainer.setPadding(
                                contentContainer.getPaddingLeft(),
                                contentContainer.getPaddingTop(),
                                contentContainer.getPaddingRight(),
                                Math.max(contentContainer.getPaddingBottom(), inset.bottom)
                        );
                        // The insets are returned unchanged, so this listener does not mark them
                        // consumed.
                        return windowInsets;
                    }
                });
            }
        }
    }

    // ------------------------------------------------------------------------
}
