package gr.pelviren.apps.android.cydatix.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands the widget list its rows through WidgetFactory.
 */
public class WidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new WidgetFactory(getApplicationContext(), intent);
	}
}
