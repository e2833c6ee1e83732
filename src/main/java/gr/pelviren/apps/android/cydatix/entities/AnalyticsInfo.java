package gr.pelviren.apps.android.cydatix.entities;

/**
 * Class that stores the generic analytics info
 */
public class AnalyticsInfo {

	/**
	 * The category to store the event.
	 */
	public String category;

	/**
	 * The action of the event.
	 */
	public String action;

	/**
	 * Either the a specific action or response of an Activity to be controlled
	 * by the Analytics engine
	 */
	public String ActivityName;
	/**
	 * Stored as given, with no range check.
	 */
	public long value;

	public AnalyticsInfo(String category, String action, String ActivityName, long value) {
		super();
		this.category = category;
		this.action = action;
		this.ActivityName = ActivityName;
		this.value = value;
	}
	
}
