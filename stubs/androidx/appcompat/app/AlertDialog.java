// Stand-in for androidx.appcompat.app.AlertDialog (AndroidX is not served here): a framework
// AlertDialog, filled by a Builder with the same setters; setItems shows a ListView as its content.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class AlertDialog extends android.app.AlertDialog {

    private ListView items;

    protected AlertDialog(Context context) {
        super(context);
    }

    @Override
    public ListView getListView() {
        return items;
    }

    /**
     * This stub adds the item list as the dialog's custom view, so a later setView replaces it and
     * a later setItems replaces a custom view. AndroidX shows items in the content area, separate
     * from a custom view.
     */
    private void setItems(CharSequence[] labels, DialogInterface.OnClickListener listener) {
        items = new ListView(getContext());
        items.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        items.setOnItemClickListener((parent, row, position, id) -> {
            listener.onClick(this, position);
            dismiss();
        });
        setView(items);
    }

    public static class Builder {
        private final Context context;
        private final List<Consumer<AlertDialog>> steps = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        private Builder then(Consumer<AlertDialog> step) {
            steps.add(step);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            return then(dialog -> dialog.setTitle(title));
        }

        public Builder setMessage(CharSequence message) {
            return then(dialog -> dialog.setMessage(message));
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setIcon(int iconId) {
            return then(dialog -> dialog.setIcon(iconId));
        }

        public Builder setView(View view) {
            return then(dialog -> dialog.setView(view));
        }

        public Builder setItems(CharSequence[] labels, DialogInterface.OnClickListener listener) {
            return then(dialog -> dialog.setItems(labels, listener));
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return then(dialog -> dialog.setButton(BUTTON_POSITIVE, text, listener));
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return then(dialog -> dialog.setButton(BUTTON_NEGATIVE, text, listener));
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            // The steps run in the order the setters were called. AndroidX applies its stored
            // parameters in a fixed order of its own.
            steps.forEach(step -> step.accept(dialog));
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
