/*
 * Maps a shift level from 1 to 11 to three fixed tables: a list of allowed voltages, a two-element
 * electricity range, and the position of a voltage within that list. Each public method switches
 * on the level and hands off to one of eleven private nested holders. The three methods agree only
 * because each uses the same level-to-holder mapping. The levels share voltage lists in a
 * repeating pattern (48/60/64, then 72/80/84, then 96/108), while their range upper bounds differ.
 * A level outside 1 to 11 gives null from the two array getters and -1 from the index lookup.
 */
package com.telvitor.lande.lvjia.obj;

public class ShiftLevel
{

    /**
     * Returns the holder's own array, not a copy, so a caller that writes into it changes the
     * table for every later caller. Example: level 5 returns {72, 80, 84}. Callers must check for
     * null before indexing.
     */
    public static int[] getVoltages(int shiftLevel)
    {
        // Stays null when no case matches, which is the only way this method signals an unknown
        // level.
        int[] voltages = null;
        switch (shiftLevel)
        {
            case 1:
                voltages = Shift1.VOLTAGE_VALUES;
                break;
            case 2:
                voltages = Shift2.VOLTAGE_VALUES;
                break;
            case 3:
                voltages = Shift3.VOLTAGE_VALUES;
                break;
            case 4:
                voltages = Shift4.VOLTAGE_VALUES;
                break;
            case 5:
                voltages = Shift5.VOLTAGE_VALUES;
                break;
            case 6:
                voltages = Shift6.VOLTAGE_VALUES;
                break;
            case 7:
                voltages = Shift7.VOLTAGE_VALUES;
                break;
            case 8:
                voltages = Shift8.VOLTAGE_VALUES;
                break;
            case 9:
                voltages = Shift9.VOLTAGE_VALUES;
                break;
            case 10:
                voltages = Shift10.VOLTAGE_VALUES;
                break;
            case 11:
                voltages = Shift11.VOLTAGE_VALUES;
                break;
        }

        return voltages;
    }

    /**
     * Returns the holder's own two-element array, lower bound first and upper bound second. The
     * lower bound is 20 for every level, and only the upper bound varies: level 3 gives {20, 30},
     * level 7 gives {20, 55} and level 10 gives {20, 70]. It returns null for an unknown level,
     * the same as getVoltages.
     */
    public static int[] getElectricityRange(int shiftLevel)
    {
        int[] electricityRange = null;
        switch (shiftLevel)
        {
            case 1:
                electricityRange = Shift1.ELECTRICITY_RANGE;
                break;
            case 2:
                electricityRange = Shift2.ELECTRICITY_RANGE;
                break;
            case 3:
                electricityRange = Shift3.ELECTRICITY_RANGE;
                break;
            case 4:
                electricityRange = Shift4.ELECTRICITY_RANGE;
                break;
            case 5:
                electricityRange = Shift5.ELECTRICITY_RANGE;
                break;
            case 6:
                electricityRange = Shift6.ELECTRICITY_RANGE;
                break;
            case 7:
                electricityRange = Shift7.ELECTRICITY_RANGE;
                break;
            case 8:
                electricityRange = Shift8.ELECTRICITY_RANGE;
                break;
            case 9:
                electricityRange = Shift9.ELECTRICITY_RANGE;
                break;
            case 10:
                electricityRange = Shift10.ELECTRICITY_RANGE;
                break;
            case 11:
                electricityRange = Shift11.ELECTRICITY_RANGE;
                break;
        }

        return electricityRange;
    }

    /**
     * Gives the position of voltage within getVoltages(shiftLevel), so the result can index that
     * array directly. Example: level 3 with 108 gives 1. Level 3 with 60 gives -1, because 60
     * appears only in the lists of levels 1, 4, 7 and 10.
     */
    public static int getVoltageIndex(int shiftLevel, int voltage)
    {
        // -1 is returned both for an unknown level and for a voltage missing from that level's
        // list, so callers cannot tell these two cases apart.
        int voltageIndex = -1;
        switch (shiftLevel)
        {
            case 1:
                voltageIndex = Shift1.getIndex(voltage);
                break;
            case 2:
                voltageIndex = Shift2.getIndex(voltage);
                break;
            case 3:
                voltageIndex = Shift3.getIndex(voltage);
                break;
            case 4:
                voltageIndex = Shift4.getIndex(voltage);
                break;
            case 5:
                voltageIndex = Shift5.getIndex(voltage);
                break;
            case 6:
                voltageIndex = Shift6.getIndex(voltage);
                break;
            case 7:
                voltageIndex = Shift7.getIndex(voltage);
                break;
            case 8:
                voltageIndex = Shift8.getIndex(voltage);
                break;
            case 9:
                voltageIndex = Shift9.getIndex(voltage);
                break;
            case 10:
                voltageIndex = Shift10.getIndex(voltage);
                break;
            case 11:
                voltageIndex = Shift11.getIndex(voltage);
                break;
        }

        return voltageIndex;
    }

    /**
     * Holder for level 1. getIndex hard-codes the same order as VOLTAGE_VALUES, so reordering or
     * editing one without the other makes the returned index point at the wrong voltage.
     */
    private static class Shift1
    {
        static final int[] VOLTAGE_VALUES = {48, 60, 64};
        /**
         * Lower and upper electricity bounds, in that order.
         */
        static final int[] ELECTRICITY_RANGE = {20, 35};

        static int getIndex(int voltage)
        {
            int voltageIndex = -1;
            switch (voltage)
            {
                case 48:
                    voltageIndex = 0;
                    break;
                case 60:
                    voltageIndex = 1;
                    break;
                case 64:
                    voltageIndex = 2;
                    break;
            }

            return voltageIndex;
        }
    }

    /**
     * Level 2 uses the same voltage list as levels 5, 8 and 11; only the range differs between
     * them.
     */
    private static class Shift2
    {
        static final int[] VOLTAGE_VALUES = {72, 80, 84};
        static final int[] ELECTRICITY_RANGE = {20, 35};

        static int getIndex(int voltage)
        {
            int voltageIndex = -1;
            switch (voltage)
            {
                case 72:
                    voltageIndex = 0;
                    break;
                case 80:
                    voltageIndex = 1;
                    break;
                case 84:
                    voltageIndex = 2;
                    break;
            }

            return voltageIndex;
        }
    }

    /**
     * Level 3 lists only two voltages, so its getIndex returns 0, 1 or -1 and never 2.
     */
    private static class Shift3
    {
        static final int[] VOLTAGE_VALUES = {96, 108};
        static final int[] ELECTRICITY_RANGE = {20, 30};

        static int getIndex(int voltage)
        {
            int voltageIndex = -1;
            switch (voltage)
            {
                case 96:
                    voltageIndex = 0;
                    break;
                case 108:
                    voltageIndex = 1;
                    break;
            }

            return voltageIndex;
        }
    }

    /**
     * Same voltages as level 1, with a wider range whose upper bound is 45 instead of 35.
     */
    private static class Shift4
    {
        static final int[] VOLTAGE_VALUES = {48, 60, 64};
        static final int[] ELECTRICITY_RANGE = {20, 45};

        static int getIndex(int voltage)
        {
            int voltageIndex = -1;
            switch (voltage)
            {
                case 48:
                    voltageIndex = 0;
                    break;
                case 60:
                    voltageIndex = 1;
                    break;
                case 64:
                    voltageIndex = 2;
                    break;
            }

            return voltageIndex;
        }
    }

    /**
     * Same voltages as level 2, with the upper bound raised to 45.
     */
    private static class Shift5
    {
        static final int[] VOLTAGE_VALUES = {72, 80, 84};
        static final int[] ELECTRICITY_RANGE = {20, 45};

        static int getIndex(int voltage)
        {
            int voltageIndex = -1;
            switch (voltage)
            {
                case 72:
                    voltageIndex = 0;
                    break;
                case 80:
                    voltageIndex = 1;
                    break;
                case 84:
                    voltageIndex = 2;
                    break;
            }

            return voltageIndex;
        }
    }

    /**
     * Two-voltage level like level 3, with an upper bound of 40.
     */
    private static class Shift6
    {
        static final int[] VOLTAGE_VALUES = {96, 108};
        static final int[] ELECTRICITY_RANGE = {20, 40};

        static int getIndex(int voltage)
        {
            int voltageIndex = -1;
            switch (voltage)
            {
                case 96:
                    voltageIndex = 0;
                    break;
                case 108:
                    voltageIndex = 1;
                    break;
            }

            return voltageIndex;
        }
    }

    /**
     * Same voltages as levels 1 and 4, with an upper bound of 55.
     */
    private static class Shift7
    {
        static final int[] VOLTAGE_VALUES = {48, 60, 64};
        static final int[] ELECTRICITY_RANGE = {20, 55};

        static int getIndex(int voltage)
        {
            int voltageIndex = -1;
            switch (voltage)
            {
                case 48:
                    voltageIndex = 0;
                    break;
                case 60:
                    voltageIndex = 1;
                    break;
                case 64:
                    voltageIndex = 2;
                    break;
            }

            return voltageIndex;
        }
    }

    /**
     * Same voltages as levels 2 and 5, with an upper bound of 55.
     */
    private static class Shift8
    {
        static final int[] VOLTAGE_VALUES = {72, 80, 84};
        static final int[] ELECTRICITY_RANGE = {20, 55};

        static int getIndex(int voltage)
        {
            int voltageIndex = -1;
            switch (voltage)
            {
                case 72:
                    voltageIndex = 0;
                    break;
                case 80:
                    voltageIndex = 1;
                    break;
                case 84:
                    voltageIndex = 2;
                    break;
            }

            return voltageIndex;
        }
    }

    /**
     * Two-voltage level like levels 3 and 6, with an upper bound of 45.
     */
    private static class Shift9
    {
        static final int[] VOLTAGE_VALUES = {96, 108};
        static final int[] ELECTRICITY_RANGE = {20, 45};

        static int getIndex(int voltage)
        {
            int voltageIndex = -1;
            switch (voltage)
            {
                case 96:
                    voltageIndex = 0;
                    break;
                case 108:
                    voltageIndex = 1;
                    break;
            }

            return voltageIndex;
        }
    }

    /**
     * Same voltages as levels 1, 4 and 7, with the highest upper bound, 70.
     */
    private static class Shift10
    {
        static final int[] VOLTAGE_VALUES = {48, 60, 64};
        static final int[] ELECTRICITY_RANGE = {20, 70};

        static int getIndex(int voltage)
        {
            int voltageIndex = -1;
            switch (voltage)
            {
                case 48:
                    voltageIndex = 0;
                    break;
                case 60:
                    voltageIndex = 1;
                    break;
                case 64:
                    voltageIndex = 2;
                    break;
            }

            return voltageIndex;
        }
    }

    /**
     * Same voltages as levels 2, 5 and 8, sharing the upper bound of 70 with level 10.
     */
    private static class Shift11
    {
        static final int[] VOLTAGE_VALUES = {72, 80, 84};
        static final int[] ELECTRICITY_RANGE = {20, 70};

        static int getIndex(int voltage)
        {
            int voltageIndex = -1;
            switch (voltage)
            {
                case 72:
                    voltageIndex = 0;
                    break;
                case 80:
                    voltageIndex = 1;
                    break;
                case 84:
                    voltageIndex = 2;
                    break;
            }

            return voltageIndex;
        }
    }
}
