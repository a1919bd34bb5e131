/*
 * Shows an undimmed dialog without a title bar, with an optional title, message and percentage
 * text. The style field decides whether the percentage view is visible. setupStyle applies it once
 * in the constructor and again after every setDialogStyle call. The setters return the dialog so
 * calls can be chained, ending with showDialog.
 */
package quanovex.biz.vmsoftlib.ui.dialogs.progress;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import quanovex.biz.vmsoftandrolibrary.R;

@SuppressWarnings({"unused"})
public class VMProgressDialog extends Dialog {
    private final TextView m_titleTextView, m_progressTextView, m_messageTextView;
    private final LinearLayout m_contentView;
    private CircleViewStyle mStyle = CircleViewStyle.LOADING;

    public static VMProgressDialog newInstance(Context context) {
        return new VMProgressDialog(context);
    }

    public VMProgressDialog(final Context context) {
        super(context);

        // Must run before setContentView, because Android rejects window feature requests once
        // content is set. A dim amount of zero leaves the screen behind the dialog fully visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.DialogAnimation);
            window.setDimAmount(0);
        }
        setContentView(R.layout.dialog_progress);

        m_contentView = findViewById(R.id.contentContainer);
        m_titleTextView = findViewById(R.id.tv_title);
        m_progressTextView = findViewById(R.id.tv_progress);
        m_messageTextView = findViewById(R.id.tv_message);

        setupStyle();
    }

    // Three quarters of the screen width, with integer division done first: 1080 px gives 810, and
    // 1079 px gives 807.
    private int getMaxWidth() {
        return (this.getContext().getResources().getDisplayMetrics().widthPixels / 4 * 3);
    }

    private void setWidth(int width) {
        ViewGroup.LayoutParams params = m_contentView.getLayoutParams();
        params.width = width;
        m_contentView.setLayoutParams(params);
    }

    private void setupStyle() {
        switch (mStyle) {
            case LOADING:
                // Switching to PROGRESS resets the text to 0% only when the view was GONE, so
                // applying PROGRESS again keeps the current percentage.
                if (m_progressTextView.getVisibility() == View.VISIBLE) {
                    m_progressTextView.setVisibility(View.GONE);
                }
                break;
            case PROGRESS:
                if (m_progressTextView.getVisibility() == View.GONE) {
                    m_progressTextView.setVisibility(View.VISIBLE);
                    setDialogProgress(0);
                }
                break;
        }
    }

    public VMProgressDialog setDialogCancelable(boolean cancelable) {
        this.setCancelable(cancelable);
        // The same flag controls both back-press cancelling and cancelling by a touch outside the
        // dialog.
        this.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public VMProgressDialog setDialogMessage(CharSequence message) {
        // A null or empty message hides the view, and any other text shows it.
        m_messageTextView.setVisibility(!TextUtils.isEmpty(message) ? View.VISIBLE : View.GONE);
        m_messageTextView.setText(message);
        return this;
    }

    public VMProgressDialog setDialogProgress(int progress) {
        // The value is clamped to 0..100, so 150 shows 100% and -5 shows 0%; %% prints a literal
        // percent sign.
        progress = Math.min(Math.max(0, progress), 100);
        m_progressTextView.setText(String.format(Locale.US, "%d%%", progress));
        return this;
    }

    public VMProgressDialog setDialogStyle(CircleViewStyle style) {
        mStyle = style;
        setupStyle();
        return this;
    }

    public VMProgressDialog setDialogTitle(CharSequence title) {
        m_titleTextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        m_titleTextView.setText(title);
        return this;
    }

    public VMProgressDialog setMaxWidth() {
        setWidth(getMaxWidth());
        return this;
    }

    public VMProgressDialog showDialog() {
        // Any exception from show is printed and swallowed, so the caller still gets the dialog
        // back even if it never appeared.
        try {
            this.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return this;
    }

    public enum CircleViewStyle {
        LOADING,
        PROGRESS,
    }
}
