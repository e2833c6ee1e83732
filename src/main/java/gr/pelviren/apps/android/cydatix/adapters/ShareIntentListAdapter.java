package gr.pelviren.apps.android.cydatix.adapters;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the share chooser: the icon and label of each app that takes the share intent. The
 * items are ResolveInfo objects, and getItem returns them as such.
 */
public class ShareIntentListAdapter extends ArrayAdapter<Object> {

	private PackageManager pm;

	public ShareIntentListAdapter(Activity act, Object[] items) {
		super(act, android.R.layout.activity_list_item, items);
		pm = act.getPackageManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated with the dialog's own theme, so the label keeps its colours.
		if (convertView == null)
			convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.activity_list_item, parent, false);
		ResolveInfo info = (ResolveInfo) getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(info.loadLabel(pm));
		((ImageView) convertView.findViewById(android.R.id.icon)).setImageDrawable(info.loadIcon(pm));
		return convertView;
	}
}
