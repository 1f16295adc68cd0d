package support;

import android.widget.TextView;

/**
 * Title state of a PromptDialog. titleView stays null unless a custom title view is set.
 */
public final class DialogController {
    public CharSequence title;
    public TextView titleView;
}
