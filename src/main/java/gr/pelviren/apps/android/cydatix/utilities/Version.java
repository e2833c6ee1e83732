package gr.pelviren.apps.android.cydatix.utilities;

public class Version implements Comparable<Version> {

    /**
     * Stays null when the constructor string fails checkVersionIntegrity.
     */
    private String version = null;

    /**
     * @param version A string with a version number. If it is not valid,
     *  the stored version stays {@code null}.
     */
    public Version (String version) {
        if( checkVersionIntegrity(version) )
            this.version = version;
    }

    /**
     * @return The version.
     */
    public String get () {
        return version;
    }

    @Override
    /**
     * @param that Another Version object.
     * @return 0, if the two objects have equal version strings, a negative number if this object
     *  is older than <var>that</var>, a positive number otherwise.
     */
    public int compareTo(Version that) {

        int result = 0;

        if(that == null)
            result = 1; // "this" is greater than an undefined object.

        else if(this.get() == null || that.get() == null)
            // An invalid version is older than a valid one; two invalid versions are equal.
            result = (this.get() != null ? 1 : 0) - (that.get() != null ? 1 : 0);

        else {

            String[] thisParts = this.get().split("\\.");
            String[] thatParts = that.get().split("\\.");
            // Missing trailing parts count as 0, so "1.2" equals "1.2.0". Parts compare as
            // numbers, so "1.10" is newer than "1.9".
            int length = Math.max(thisParts.length, thatParts.length);

            for(int index = 0; index < length; index++) {

                int thisPart = index < thisParts.length ?
                        Integer.parseInt(thisParts[index]) : 0;
                int thatPart = index < thatParts.length ?
                        Integer.parseInt(thatParts[index]) : 0;
                if(thisPart < thatPart) {
                    return -1; // This part is smaller
                }
                if(thisPart > thatPart) {
                    return 1; // This part is greater
                }
            }
        }

        return result;
    }

    @Override
    public boolean equals(Object that) {
        if(this == that) {
            return true;
        }
        if(that == null) {
            return false;
        }
        if(this.getClass() != that.getClass()) {
            return false;
        }
        return (this.compareTo( (Version) that ) == 0);
    }

    /**
     * @param version A string containing the version number.
     * @return {@code true}, if the string is a valid version number,
     *  {@code false} otherwise.
     */
    public static boolean checkVersionIntegrity (String version) {
        // Digits separated by single dots, with no sign and no leading or trailing dot. "2.10.3"
        // passes; "2." and "v2" do not.
        return version != null && version.matches("[0-9]+(\\.[0-9]+)*");
    }

}
