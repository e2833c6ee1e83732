/*
 * Holder for an image's name, remote path, local file and resource id.
 */
package gr.pelviren.apps.android.cydatix.entities;

import java.io.File;

/* Image File Entity Class. */
public class Image {
	public String name;
	public String remotePath;
	public File file;
	public int fileResourceId;
}
