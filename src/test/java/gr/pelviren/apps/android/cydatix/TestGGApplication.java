package gr.pelviren.apps.android.cydatix;

import com.parse.ParseTestReset;

/** The app's own Application, with Parse reset first so that every Robolectric test can start it. */
public class TestGGApplication extends GGApplication {
	@Override
	public void onCreate() {
		ParseTestReset.reset();
		super.onCreate();
	}
}
