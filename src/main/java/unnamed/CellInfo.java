/*
 * Reads the country code, network id, location area code and cell id from vendor system
 * properties. Each getter returns -1 when its property is absent or can't be parsed as an int, and
 * hasCellInfo is true only when all four are available.
 */
package unnamed;

public final class CellInfo
{
    public static int getCountryCode()
    {
        int countryCode = -1;
        if (System.getProperty("com.nokia.mid.countrycode") != null)
        {
            try
            {
                countryCode = Integer.parseInt(System.getProperty("com.nokia.mid.countrycode"));
            }
            catch (Exception e)
            {
                countryCode = -1;
            }
        }

        return countryCode;
    }

    /**
     * Example: a property value of "12 X" yields 12, while a value with no space is parsed whole.
     */
    public static int getNetworkId()
    {
        int networkId = -1;
        String property;
        if ((property = System.getProperty("com.nokia.mid.networkid")) != null)
        {
            try
            {
                // only the part before the first space, if any, is parsed as the number
                StringBuffer buffer = new StringBuffer(3);
                buffer.append(property.indexOf(" ") < 0 ? property : property.substring(0, property.indexOf(" ")));
                networkId = Integer.parseInt(buffer.toString());
            }
            catch (Exception e)
            {
                networkId = -1;
            }
        }

        return networkId;
    }

    /**
     * A value that is not a number is reported as -1, the same as an absent property, so a caller
     * can't tell the two apart.
     */
    public static int getLac()
    {
        int lac = -1;
        if (System.getProperty("com.nokia.mid.lac") != null)
        {
            try
            {
                lac = Integer.parseInt(System.getProperty("com.nokia.mid.lac"));
            }
            catch (Exception e)
            {
                lac = -1;
            }
        }

        return lac;
    }

    public static int getCellId()
    {
        int cellId = -1;
        if (System.getProperty("com.nokia.mid.cellid") != null)
        {
            try
            {
                cellId = Integer.parseInt(System.getProperty("com.nokia.mid.cellid"));
            }
            catch (Exception e)
            {
                cellId = -1;
            }
        }

        return cellId;
    }

    /**
     * Calls all four getters on every call, so each property is read again; any -1 makes the
     * result false.
     */
    public static boolean hasCellInfo()
    {
        int countryCode = getCountryCode();
        int networkId = getNetworkId();
        int lac = getLac();
        int cellId = getCellId();
        return countryCode != -1 && networkId != -1 && lac != -1 && cellId != -1;
    }
}
