package gr.pelviren.apps.android.cydatix.customwidgets;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A settings row whose title wraps onto more lines, so the sizes that SettingsActivity writes
 * into the title stay readable.
 */
public class CustomPreference extends Preference {

    public CustomPreference(Context ctx, AttributeSet attrSet) {
        super(ctx, attrSet);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ((TextView) view.findViewById(android.R.id.title)).setSingleLine(false);
    }
}
