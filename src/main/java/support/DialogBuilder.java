/*
 * Keeps one context and makes a new PromptDialog from it on every create call.
 */
package support;

import android.content.Context;

/**
 * Builds PromptDialogs for one context.
 */
public final class DialogBuilder {
    public final Context context;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public PromptDialog create() {
        return new PromptDialog(context);
    }
}
