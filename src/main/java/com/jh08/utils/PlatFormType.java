/*
 * Integer codes for hardware platforms. The base models take even values 0, 2, 4 and 6, and each
 * night-vision variant is one higher. Each IRCUT variant is its base plus PLATFORM_HAVE_IRCUT
 * (100), so IH010_NIGHT_VISION at 5 becomes IH010_NIGHT_VISION_IRCUT at 105. IH009 at 108 follows
 * the IRCUT run, and the value 100 matches both PLATFORM_HAVE_IRCUT and PLATFORM_IH008C_IRCUT.
 */
package com.jh08.utils;

public class PlatFormType {
    public final static int PLATFORM_HAVE_IRCUT = 100;
    public final static int PLATFORM_IH008C = 0;
    public final static int PLATFORM_IH008C_NIGHT_VISION = 1;
    public final static int PLATFORM_IH008E = 2;
    public final static int PLATFORM_IH008E_NIGHT_VISION = 3;
    public final static int PLATFORM_IH010 = 4;
    public final static int PLATFORM_IH010_NIGHT_VISION = 5;
    public final static int PLATFORM_IH018 = 6;
    public final static int PLATFORM_IH018_NIGHT_VISION = 7;
    public final static int PLATFORM_IH009 = 108;
    public final static int PLATFORM_IH008C_IRCUT = 100;
    public final static int PLATFORM_IH008C_NIGHT_VISION_IRCUT = 101;
    public final static int PLATFORM_IH008E_IRCUT = 102;
    public final static int PLATFORM_IH008E_NIGHT_VISION_IRCUT = 103;
    public final static int PLATFORM_IH010_IRCUT = 104;
    public final static int PLATFORM_IH010_NIGHT_VISION_IRCUT = 105;
    public final static int PLATFORM_IH018_IRCUT = 106;
    public final static int PLATFORM_IH018_NIGHT_VISION_IRCUT = 107;
}
