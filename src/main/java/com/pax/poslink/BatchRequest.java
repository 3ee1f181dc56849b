/*
 * Holds batch request fields, whose numeric fields start at -1, and turns names into numbers by
 * trimmed, exact lookup in the shared tables of the common class.
 */
package com.pax.poslink;

public class BatchRequest {

    public int			TransType = -1;
    public int			EDCType = -1;
    public String		Timestamp = "";
    public String       SAFIndicator = "";

    /**
     * Returns the 1-based position of the match, unlike ParseEDCType's 0-based one; no match gives
     * -1.
     */
    public int ParseTransType(String strTransType)
    {
    	int result = -1;

		for (int i = 0; i < common.slBatchTrans.length; i++)
		{
		    if (strTransType.trim().compareTo(common.slBatchTrans[i].trim()) == 0)
		    {
		    	result = i + 1;
		    	break;
		    }
		}

    	return result;
    }

    public int ParseEDCType(String strEDCType)
    {
    	int result = -1;

		for (int i = 0; i < common.slTrend_x.length; i++)
		{
		    if (strEDCType.trim().compareTo(common.slTrend_x[i].trim()) == 0)
		    {
		    	result = i;
		    	break;
		    }
		}

    	return result;
    }
}
