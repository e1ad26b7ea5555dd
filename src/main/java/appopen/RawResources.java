/*
 * Declares fixed int resource ids for a set of raw assets as static constants of an abstract
 * class, so they are read without creating an instance. The values are written out as literals
 * here instead of being read from the generated R class.
 */
package appopen;

public abstract class RawResources {
    /**
     * The 31 ids run consecutively, each one higher than the one before, from bell through nsh28.
     * The numeric suffixes carry on from nda09 to nsh10.
     */
    public static final int bell = 2131820544;
    public static final int bell_ring = 2131820545;
    public static final int conch_sound = 2131820546;
    public static final int nda01 = 2131820547;
    public static final int nda02 = 2131820548;
    public static final int nda03 = 2131820549;
    public static final int nda04 = 2131820550;
    public static final int nda05 = 2131820551;
    public static final int nda06 = 2131820552;
    public static final int nda07 = 2131820553;
    public static final int nda08 = 2131820554;
    public static final int nda09 = 2131820555;
    public static final int nsh10 = 2131820556;
    public static final int nsh11 = 2131820557;
    public static final int nsh12 = 2131820558;
    public static final int nsh13 = 2131820559;
    public static final int nsh14 = 2131820560;
    public static final int nsh15 = 2131820561;
    public static final int nsh16 = 2131820562;
    public static final int nsh17 = 2131820563;
    public static final int nsh18 = 2131820564;
    public static final int nsh19 = 2131820565;
    public static final int nsh20 = 2131820566;
    public static final int nsh21 = 2131820567;
    public static final int nsh22 = 2131820568;
    public static final int nsh23 = 2131820569;
    public static final int nsh24 = 2131820570;
    public static final int nsh25 = 2131820571;
    public static final int nsh26 = 2131820572;
    public static final int nsh27 = 2131820573;
    public static final int nsh28 = 2131820574;
}
