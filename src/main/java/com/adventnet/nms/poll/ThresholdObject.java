/*
 * Serializable bean holding one threshold definition: its severities, limits, messages, allowed
 * and disallowed values, and OID target. setProperties updates fields from string keys, validating
 * some values, and getProperties writes the current state back out as strings under the same keys
 * plus name.
 */
package com.adventnet.nms.poll;

import com.adventnet.nms.severity.SeverityInfo;

import java.io.Serializable;
import java.util.Properties;
import java.util.StringTokenizer;

public class ThresholdObject  implements Serializable
{

	//======================================================================
	// Properties associated with the object
	//======================================================================
	private String  name               =    "";
	public  String  getName()          { return name;   }
	public  void    setName(String value)  { name = value;  }

	//======================================================================
	// Properties associated with the object
	//======================================================================
	private String kind               =    "";
	public  String  getKind()          { return kind;   }
	public  void    setKind(String value)  { kind = value;  }

	public ThresholdObject(String name)
	{
		this.name = name;
	}

	/**
	 * Field initializers run before the constructor body, so every instance starts with the
	 * special-purpose severity from the SeverityInfo singleton.
	 */
	private int   severity            =    SeverityInfo.getInstance().getSpecialPurposeSeverity();
	public  int   getSeverity()       { return severity;   }
	public  void  setSeverity(int value) { severity = value;  }

	private int   triggerSeverity            =    SeverityInfo.getInstance().getSpecialPurposeSeverity();
	public  int   getTriggerSeverity()       { return triggerSeverity;   }
	public  void  setTriggerSeverity(int value) { triggerSeverity = value;  }

	/**
	 * The reset severity defaults to the clear severity.
	 */
	private int   resetSeverity            =    SeverityInfo.getInstance().getClear();
	public  int   getResetSeverity()       { return resetSeverity;   }
	public  void  setResetSeverity(int value) { resetSeverity = value;  }

	private String   thresholdType   =  "";
	public String     getThresholdType()  { return thresholdType; }
	public  void      setThresholdType(String value)  { thresholdType = value;   }

	private String   category   =  "Threshold";
	public String     getCategory()  { return category; }
	public  void      setCategory(String value)  { category = value;   }

	private long  thresholdValue  =  0;
	public long   getThresholdValue() { return thresholdValue; }
	public void   setThresholdValue(long value)  { thresholdValue = value;  }

	private long  rearmValue  =  0;
	public long   getRearmValue() {  return rearmValue;  }
	public void   setRearmValue(long value)  { rearmValue = value;  }

	private String   message   =  "Threshold exceeded : ";
	public String     getMessage() { return message;  }
	public void       setMessage(String value) { message = value;  }

	private String   clrMessage   =  "Threshold reset : ";
	public String     getClrMessage() { return clrMessage;  }
	public void       setClrMessage(String value) {  clrMessage = value;  }

	private boolean sendClear = false;
	public boolean getSendClearStatus() { return sendClear;  }
	public void    setSendClearStatus(boolean value) { sendClear = value;  }

	/**
	 * The allowed and disallowed lists stay null until set, and getProperties omits them while
	 * they are null.
	 */
	private String  allowed             =  null;
	public void     setAllowedValues( String  value ) { allowed = value ;  }
	public String   getAllowedValues()  { return allowed ;  }

	private String  disAllowed             =  null;
	public void     setDisAllowedValues( String  value ) { disAllowed = value ;  }
	public String   getDisAllowedValues() { return disAllowed ;  }

	private String oid  =  "";
	public void setOidValue(String value) { this.oid = value; }
	public String getOidValue() { return oid;}

	private String oidType  =  "";
	public void setOidType(String value) { this.oidType = value; }
	public String getOidType() { return oidType;}


	/**
	 * StringTokenizer skips empty tokens, so "a,,b" yields the two-element array [a, b].
	 */
	private String[] getArrayFromString(String values)
	{
		StringTokenizer st = new StringTokenizer(values,",");
		String[] retValue = new String[st.countTokens()];

		int val=0;

		while(st.hasMoreTokens())
		{
			retValue[val] = st.nextToken();
			val++;
		}

		return retValue;
	}

	/**
	 * Appends a comma after each element and strips the last one, so [a, b] gives "a,b" and an
	 * empty array gives "".
	 */
	private String getStringFromArray(String[] args)
	{
		StringBuffer sb = new StringBuffer();

		for(int cnt=0; cnt< args.length; cnt++ )
		{
			sb.append(args[cnt]);
			sb.append(",");
		}

		String str = sb.toString();

		if(str.endsWith(","))
			str = str.substring(0,str.length()-1);

		return str;

	}

	/**
	 * Only keys that are present change their fields. A number that fails to parse returns false,
	 * but any fields already assigned earlier in the same call keep their new values. The name key
	 * is not read here.
	 */
	public boolean setProperties(Properties prop)
	{
		if (prop == null)
			return false;

		String str = null;

		try
		{

			if ((str = prop.getProperty("severity")) != null)
			{
				severity = Integer.parseInt(str);
			}

			if ((str = prop.getProperty("kind")) != null)
                        {
				// Accepts long, string or percentage ignoring case, but stores the text as given;
				// other values leave kind unchanged.
				if ((str.equalsIgnoreCase("long")) || (str.equalsIgnoreCase("string")) || (str.equalsIgnoreCase("percentage")))
					kind = str ;
			}
			if ((str = prop.getProperty("triggerSeverity")) != null)
			{
				triggerSeverity = Integer.parseInt(str);
			}

			if ((str = prop.getProperty("resetSeverity")) != null)
			{
				resetSeverity = Integer.parseInt(str);
			}

			if ((str = prop.getProperty("allowed")) != null)
			{
				allowed = str;
			}

			if ((str = prop.getProperty("disAllowed")) != null)
			{
				disAllowed = str;
			}

			if ((str = prop.getProperty("thresholdValue")) != null)
			{
				thresholdValue = Long.parseLong(str);
			}

			if ((str = prop.getProperty("rearmValue")) != null)
			{
				rearmValue = Long.parseLong(str);
			}

			if ((str = prop.getProperty("sendClear")) != null)
			{
				// Boolean parsing gives true only for "true" ignoring case; any other text gives
				// false.
				sendClear = new Boolean(str).booleanValue();
			}

			if ((str = prop.getProperty("thresholdType")) != null)
			{
				// Only max, min or equal are accepted, and they are stored in lower case.
				if((str.toLowerCase().equals("max")) || (str.toLowerCase().equals("min")) || (str.toLowerCase().equals("equal")))
					thresholdType = str.toLowerCase();
			}

			if ((str = prop.getProperty("category")) != null)
			{
				category = str;
			}

			if ((str = prop.getProperty("message")) != null)
			{
				message = str;
			}

			if ((str = prop.getProperty("clrMessage")) != null)
			{
				clrMessage = str;
			}

			if ((str = prop.getProperty("oid")) != null)
			{
				oid = str;
			}

			if ((str = prop.getProperty("oidType")) != null)
			{
				// Only interface, node or multiple are accepted (case ignored); other values leave
				// oidType unchanged.
				if((str.equalsIgnoreCase("interface")) || (str.equalsIgnoreCase("node")) || (str.equalsIgnoreCase("multiple")))
					oidType = str;
			}
		}
		catch (Exception e)
		{
			return false;
		}

		return true;
	}

	public Properties getProperties()
	{
		Properties prop = new Properties();

		prop.put("name",name);
		prop.put("kind",kind);
		prop.put("severity",Integer.toString(severity));
		prop.put("thresholdValue", Long.toString(thresholdValue));
		prop.put("rearmValue", Long.toString(rearmValue));
		prop.put("sendClear",String.valueOf(sendClear));
		prop.put("thresholdType",thresholdType);
		prop.put("category",category);
		prop.put("message",message);
		prop.put("clrMessage",clrMessage);
		prop.put("triggerSeverity",Integer.toString(triggerSeverity));
		prop.put("resetSeverity",Integer.toString(resetSeverity));
		prop.put("oid", oid);
		prop.put("oidType", oidType);

		// Properties, being a Hashtable, rejects null values, so these two keys are written only
		// when they are set.
		if (allowed != null) 
			prop.put("allowed",allowed);
		if (disAllowed != null)
			prop.put("disAllowed",disAllowed);

		return prop;
	}
}
